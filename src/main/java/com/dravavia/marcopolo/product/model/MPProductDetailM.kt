/*
 * Holds one product's detail record for Gson to fill from JSON, each property bound to its JSON
 * key by @SerializedName; the vars let callers change fields after parsing.
 */
package com.dravavia.marcopolo.product.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * keys missing from the JSON keep these defaults. textureClaId is typed Any, so Gson fills it with
 * whatever JSON type arrives, for example a number becomes a Double.
 */
data class MPProductDetailM(
    @SerializedName("image")
    var image: String = "",
    @SerializedName("thumbnail")
    var thumbnail: String = "",
    @SerializedName("spaceClaId")
    var spaceClaId: Int = 0,
    @SerializedName("styleClaId")
    var styleClaId: Int = 0,
    @SerializedName("updateTime")
    var updateTime: String = "",
    @SerializedName("textureClaId")
    var textureClaId: Any = Any(),
    @SerializedName("space")
    var space: String = "",
    @SerializedName("number")
    var number: String = "",
    @SerializedName("fz")
    var fz: Int = 0,
    @SerializedName("createTime")
    var createTime: String = "",
    @SerializedName("norms")
    var norms: String = "",
    @SerializedName("price")
    var price: Double = 0.0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("clickNum")
    var clickNum: Int = 0,
    @SerializedName("style")
    var style: String = "",
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("describe")
    var describe: String = "",
    @SerializedName("normsClaId")
    var normsClaId: Int = 0,
    @SerializedName("state")
    var state: Int = 0
)
