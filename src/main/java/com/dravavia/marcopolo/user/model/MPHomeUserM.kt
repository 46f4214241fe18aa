/*
 * Holds a user record that Gson fills from JSON, with each property bound to the key in its
 * @SerializedName annotation. The nested Ranking type describes each element of the "ranking"
 * array. Every constructor parameter has a default, so Kotlin also generates a no-argument
 * constructor, which Gson can use.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

/**
 * The nick and sex properties are typed Any, so Gson reads whatever JSON value arrives in its
 * generic form: a string, a Double for numbers, or a map or list for nested JSON. Callers must
 * check the runtime type before using these values.
 */
data class MPHomeUserM(
    @SerializedName("integralMonth")
    var integralMonth: Int = 0,
    @SerializedName("serialLine")
    var serialLine: String = "",
    @SerializedName("storeRanking")
    var storeRanking: Int = 0,
    @SerializedName("nick")
    var nick: Any = Any(),
    @SerializedName("head")
    var head: String = "",
    @SerializedName("udFlag")
    var udFlag: Int = 0,
    @SerializedName("integral")
    var integral: Int = 0,
    @SerializedName("personalRanking")
    var personalRanking: Int = 0,
    @SerializedName("storeName")
    var storeName: String = "",
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("email")
    var email: String = "",
    @SerializedName("serialLogin")
    var serialLogin: Int = 0,
    @SerializedName("serialLineAll")
    var serialLineAll: Int = 0,
    @SerializedName("birthDay")
    var birthDay: String = "",
    @SerializedName("sex")
    var sex: Any = Any(),
    @SerializedName("canSign")
    var canSign: Boolean = false,
    @SerializedName("storeId")
    var storeId: Int = 0,
    @SerializedName("userId")
    var userId: Int = 0,
    @SerializedName("signNum")
    var signNum: Int = 0,
    @SerializedName("regionId")
    var regionId: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("integralSeason")
    var integralSeason: Int = 0,
    @SerializedName("ranking")
    var ranking: List<Ranking> = listOf(),
    @SerializedName("integralAll")
    var integralAll: Int = 0,
    @SerializedName("integralTime")
    var integralTime: String = "") {

    // Each element of the JSON "ranking" array is read into one Ranking, keeping head, name,
    // storeName, storeId and integralAll.
    data class Ranking(
        @SerializedName("head")
        var head: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("storeName")
        var storeName: String = "",
        @SerializedName("storeId")
        var storeId: Int = 0,
        @SerializedName("integralAll")
        var integralAll: Int = 0
    )
}
