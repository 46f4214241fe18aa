/*
 * Holds one user's record as plain numeric and text fields for Gson to fill from JSON, with each
 * property bound by @SerializedName to the JSON key of the same spelling.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call. Any
 * key missing from the JSON then leaves its field at 0 or an empty string, and birthDay and
 * integralTime stay as unparsed text.
 */
data class MPUserDetailM(
    @SerializedName("serialLogin")
    var serialLogin: Int = 0,

    @SerializedName("serialLineAll")
    var serialLineAll: Int = 0,

    @SerializedName("integralMonth")
    var integralMonth: Int = 0,

    @SerializedName("birthDay")
    var birthDay: String = "",

    @SerializedName("serialLine")
    var serialLine: Int = 0,

    @SerializedName("sex")
    var sex: String = "",

    @SerializedName("mobile")
    var mobile: String = "",

    @SerializedName("storeId")
    var storeId: Int = 0,

    @SerializedName("userId")
    var userId: Int = 0,

    @SerializedName("nick")
    var nick: String = "",

    @SerializedName("head")
    var head: String = "",

    @SerializedName("udFlag")
    var udFlag: Int = 0,

    @SerializedName("regionId")
    var regionId: Int = 0,

    @SerializedName("integral")
    var integral: Int = 0,

    @SerializedName("name")
    var name: String = "",

    @SerializedName("integralSeason")
    var integralSeason: Int = 0,

    @SerializedName("storeName")
    var storeName: String = "",

    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("userType")
    var userType: Int = 0,

    @SerializedName("integralAll")
    var integralAll: Int = 0,

    @SerializedName("email")
    var email: String = "",

    @SerializedName("integralTime")
    var integralTime: String = ""
)
