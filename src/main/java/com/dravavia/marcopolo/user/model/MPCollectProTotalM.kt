/*
 * Holds one page of a paged JSON response read through Gson, with the same paging fields as
 * MPCollectCaseTotalM but a list of ProM entries. All parameters have defaults, so keys missing
 * from the JSON keep them.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

data class MPCollectProTotalM(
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
    var list: List<ProM> = emptyList()
) {
    /**
     * One entry in list; id is text here and defaults to an empty string.
     */
    data class ProM(
        @SerializedName("thumbnail")
        var thumbnail: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("id")
        var id: String = ""
    )
}
