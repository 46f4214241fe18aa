/*
 * Holds one store record parsed by Gson, with each property read from the JSON key in its
 * SerializedName annotation; since every parameter has a default, Kotlin adds a no-argument
 * constructor, so keys missing from the JSON keep these defaults.
 */
package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * All thirteen properties are var, so a parsed instance can be changed in place, and the generated
 * equals and hashCode compare every field, select included.
 */
data class MPStoreM (
    @SerializedName("address") var address: String = "",
    @SerializedName("fz") var fz: Int = 0,
    @SerializedName("regionId") var regionId: Int = 0,
    @SerializedName("createTime") var createTime: String = "",
    @SerializedName("integral") var integral: Int = 0,
    @SerializedName("latitude") var latitude: Double = 0.0,
    @SerializedName("name") var name: String = "",
    @SerializedName("mobile") var mobile: String = "",
    @SerializedName("updateTime") var updateTime: String = "",
    @SerializedName("id") var id: Int = 0,
    @SerializedName("integralTime") var integralTime: String = "",
    @SerializedName("longitude") var longitude: Double = 0.0,
    @SerializedName("select") var select: Boolean = false)
