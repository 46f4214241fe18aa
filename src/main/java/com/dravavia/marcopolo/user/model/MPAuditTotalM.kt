/*
 * Holds one page of a Gson-parsed paged result: page counters and first/last flags, plus that
 * page's rows as UserM entries.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so JSON keys that are missing keep 0, false or an empty list.
 */
data class MPAuditTotalM(
    @SerializedName("totalRow") var totalRow: Int = 0,
    @SerializedName("pageNumber") var pageNumber: Int = 0,
    @SerializedName("firstPage") var firstPage: Boolean = false,
    @SerializedName("lastPage") var lastPage: Boolean = false,
    @SerializedName("totalPage") var totalPage: Int = 0,
    @SerializedName("pageSize") var pageSize: Int = 0,
    @SerializedName("list") var list: List<UserM> = listOf()
) {
    /**
     * One row of the page; state stays a raw integer and both times stay unparsed strings.
     */
    data class UserM(
        @SerializedName("createTime") var createTime: String = "",
        @SerializedName("name") var name: String = "",
        @SerializedName("id") var id: Int = 0,
        @SerializedName("state") var state: Int = 0,
        @SerializedName("examineTime") var examineTime: String = ""
    )
}
