/*
 * Hold one page of a case listing as Gson reads it: paging counters and flags at the root, then
 * the cases on that page. Every parameter has a default, so Kotlin emits a no-argument
 * constructor, and keys absent from the JSON keep these defaults.
 */
package com.dravavia.marcopolo.case_.model

import com.google.gson.annotations.SerializedName

data class MPCaseRootM(
    @field:SerializedName("totalRow")
    var totalRow: Int = 0,
    @field:SerializedName("pageNumber")
    var pageNumber: Int = 0,
    @field:SerializedName("lastPage")
    var lastPage: Boolean = false,
    @field:SerializedName("firstPage")
    var firstPage: Boolean = false,
    @field:SerializedName("totalPage")
    var totalPage: Int = 0,
    @field:SerializedName("pageSize")
    var pageSize: Int = 0,
    @field:SerializedName("list")
    var list: List<Case> = emptyList()
) {
    data class Case(
        @field:SerializedName("thumbnail")
        var thumbnail: String = "",
        @field:SerializedName("star")
        var star: Int = 0,
        @field:SerializedName("top")
        var top: String = "",
        @field:SerializedName("name")
        var name: String = "",
        @field:SerializedName("styleClaId")
        var styleClaId: Int = 0,
        @field:SerializedName("style")
        var style: MPCaseEventM.Even = MPCaseEventM.Even(),
        @field:SerializedName("id")
        var id: Int = 0
    )
}
