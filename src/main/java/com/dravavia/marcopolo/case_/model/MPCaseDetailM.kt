/*
 * Holds one case detail as read from JSON by Gson, with each property bound to its JSON key
 * through SerializedName and a nested list of recommended entries. Because every constructor
 * parameter has a default, Kotlin emits a no-argument constructor, so keys missing from the JSON
 * keep these defaults.
 */
package com.dravavia.marcopolo.case_.model

import com.google.gson.annotations.SerializedName

/**
 * effectId is typed Any, so Gson fills it with whatever JSON shape arrives, such as a number, a
 * string or a map, and its default is a bare Object.
 */
data class MPCaseDetailM(
    @SerializedName("styleName")
    var styleName: String = "",
    @SerializedName("acreageClaId")
    var acreageClaId: Int = 0,
    @SerializedName("spaceName")
    var spaceName: String = "",
    @SerializedName("effectId")
    var effectId: Any = Any(),
    @SerializedName("nos")
    var nos: String = "",
    @SerializedName("fz")
    var fz: Int = 0,
    @SerializedName("top")
    var top: String = "",
    @SerializedName("cityName")
    var cityName: String = "",
    @SerializedName("clickNum")
    var clickNum: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("state")
    var state: Int = 0,
    @SerializedName("imgs")
    var imgs: String = "",
    @SerializedName("thumbnail")
    var thumbnail: String = "",
    @SerializedName("star")
    var star: Int = 0,
    @SerializedName("introduce")
    var introduce: String = "",
    @SerializedName("acreageName")
    var acreageName: String = "",
    @SerializedName("spaceClaId")
    var spaceClaId: Int = 0,
    @SerializedName("styleClaId")
    var styleClaId: Int = 0,
    @SerializedName("updateTime")
    var updateTime: String = "",
    @SerializedName("cityClaId")
    var cityClaId: Int = 0,
    @SerializedName("userId")
    var userId: Int = 0,
    @SerializedName("createTime")
    var createTime: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("recommend")
    var recommend: List<Recommend> = listOf()
){
    /**
     * Each element of recommend carries only a thumbnail, a name and an id.
     */
    data class Recommend(
        @SerializedName("thumbnail")
        var thumbnail: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("id")
        var id: Int = 0
    )
}
