/*
 * Holds one page of a paged list as Gson maps it from JSON: paging counters and first/last flags
 * sit beside that page's entries.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing keys keep zero, false or an empty list.
 */
data class MPTotalProTypeM(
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
        var list: List<TypeM> = emptyList()
) {

        /**
         * Each entry pairs an Int id with a number held as a String.
         */
        data class TypeM(
                @SerializedName("number")
                var number: String = "",
                @SerializedName("id")
                var id: Int = 0
        )
}
