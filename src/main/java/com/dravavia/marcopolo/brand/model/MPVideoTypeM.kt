/*
 * Models one video category read by Gson, taking name, image, url and its numeric fields from the
 * JSON keys named in the annotations.
 */
package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the JSON stay at 0 or "".
 */
data class MPVideoTypeM(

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
