/*
 * Holds one news-type record read from JSON by Gson. Each property is bound to the key named in
 * its SerializedName annotation.
 */
package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Keys missing from
 * the JSON then keep an empty string or zero.
 */
data class MPNewsTypeM(
        @SerializedName("image")
        var image: String = "",
        @SerializedName("parent")
        var parent: Int = 0,
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("series")
        var series: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("sort")
        var sort: Int = 0,
        @SerializedName("url")
        var url: String = "",
        @SerializedName("desc")
        var desc: String = ""
)
