/*
 * Gson maps a ranking response into two independent lists: store entries, each with a nested
 * region, and user entries, each with a store name and id.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

data class MPRankingM(
    @SerializedName("store")
    var store: List<Store> = listOf(),
    @SerializedName("user")
    var user: List<User> = listOf()
) {
    data class Store(
        @SerializedName("regionId")
        var regionId: Int = 0,
        @SerializedName("integral")
        var integral: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("region")
        var region: Region = Region()
    ) {
        data class Region(
            @SerializedName("province")
            var province: String = "",
            @SerializedName("city")
            var city: String = ""
        )
    }

    /**
     * Each user entry carries its store's name and id as plain fields instead of nesting a Store
     * object.
     */
    data class User(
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
