package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * 说明: 品牌介绍实体
 */
data class MPBrandInfoM(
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
