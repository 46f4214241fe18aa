/*
 * Holds one page of a paged JSON response read through Gson: the page metadata (row and page
 * totals, page number and size, first/last flags) sits beside the list of CaseM entries for that
 * page. Because every parameter has a default, Kotlin generates a no-argument constructor, so JSON
 * keys that are absent keep these defaults.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

data class MPCollectCaseTotalM(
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
    var list: List<CaseM> = emptyList()
) {
    /**
     * One entry in list; unlike ProM, its id is numeric and defaults to 0.
     */
    data class CaseM(
        @SerializedName("thumbnail")
        var thumbnail: String = "",
        @SerializedName("star")
        var star: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("id")
        var id: Int = 0
    )
}
