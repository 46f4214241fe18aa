/*
 * Carries one user's detail record read by Gson; only storeName maps from a differently spelled
 * key, store_name.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

data class MPAuditUserDetailM(
    @SerializedName("createTime") var createTime: String = "",
    @SerializedName("mobile") var mobile: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("store_name") var storeName: String = "",
    @SerializedName("state") var state: Int = 0,
    @SerializedName("type") var type: Int = 0
)
