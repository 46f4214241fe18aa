/*
 * Holds one product-line record mapped from JSON by Gson through its SerializedName keys. Keys
 * missing from the JSON get the same empty-string and zero defaults.
 */
package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * The properties are mutable vars, so an instance can still be changed after Gson fills it.
 */
data class MPProductLineM(
        @SerializedName("pdfUrl")
        var pdfUrl: String = "",
        @SerializedName("videoUrl")
        var videoUrl: String = "",
        @SerializedName("fz")
        var fz: Int = 0,
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("updateTime")
        var updateTime: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("type")
        var type: Int = 0
)
