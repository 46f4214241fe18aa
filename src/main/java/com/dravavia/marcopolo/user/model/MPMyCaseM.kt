/*
 * Gson maps one page of a paged JSON response: the outer class holds paging counters and
 * first/last flags, and list holds that page's CaseM entries.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and keys absent
 * from the JSON keep these values.
 */
data class MPMyCaseM(
    @SerializedName("totalRow")
    var totalRow: Int = 0,
    @SerializedName("pageNumber")
    var pageNumber: Int = 0,
    @SerializedName("lastPage")
    var lastPage: Boolean = false,
    @SerializedName("firstPage")
    var firstPage: Boolean = false,
    @SerializedName("totalPage")
    var totalPage: Int = 0,
    @SerializedName("pageSize")
    var pageSize: Int = 0,
    @SerializedName("list")
    var list: List<CaseM> = listOf()
) {
    data class CaseM(
        @SerializedName("thumbnail")
        var thumbnail: String = "",
        @SerializedName("star")
        var star: Int = 0,
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("state")
        var state: Int = 0
    )
}
