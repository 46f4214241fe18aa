/*
 * Describes one page of a paginated news response. Gson fills each property from the JSON key
 * named in its @SerializedName, so renaming a Kotlin property keeps the mapping, but changing a
 * key string breaks it. The paging counters and first/last flags place this page in the whole set,
 * and list carries that page's NewsM entries.
 */
package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * 说明: 新闻咨询列表
 */
data class MPNewsListM(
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
    var list: List<NewsM> = listOf()
) {
    data class NewsM(
        @SerializedName("image")
        var image: String = "",
        @SerializedName("fz")
        var fz: Int = 0,
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("author")
        var author: String = "",
        @SerializedName("remark")
        var remark: String = "",
        @SerializedName("updateTime")
        var updateTime: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("state")
        var state: Int = 0,
        @SerializedName("title")
        var title: String = "",
        @SerializedName("userId")
        var userId: Int = 0,
        @SerializedName("content")
        var content: String = ""
    )
}
