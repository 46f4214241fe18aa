/*
 * Holds one page of messages parsed with Gson, where each property is bound to the JSON key given
 * in its SerializedName. The outer class carries the paging counters and first/last flags, and its
 * list holds the Message entries for that page.
 */
package com.dravavia.marcopolo.user.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Any key
 * missing from the JSON leaves zero, false or an empty list rather than null.
 */
data class MPMessageTotalM(
    @SerializedName("totalRow")
    var totalRow: Int = 0,
    @SerializedName("pageNumber")
    var pageNumber: Int = 0,
    @SerializedName("firstPage")
    var firstPage: Boolean = false,
    @SerializedName("lastPage")
    var lastPage: Boolean = false,
    @SerializedName("totalPage")
    var totalPage: Int = 0,
    @SerializedName("pageSize")
    var pageSize: Int = 0,
    @SerializedName("list")
    var list: List<Message> = listOf()
) {
    /**
     * ids is typed Any, so Gson picks its runtime type from the JSON value, such as a list, a map,
     * a string or a number. Callers must check that type before using it.
     */
    data class Message(
        @SerializedName("relationType")
        var relationType: Int = 0,
        @SerializedName("read")
        var read: Int = 0,
        @SerializedName("crowd")
        var crowd: String = "",
        @SerializedName("updateTime")
        var updateTime: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("content")
        var content: String = "",
        @SerializedName("fz")
        var fz: Int = 0,
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("genre")
        var genre: Int = 0,
        @SerializedName("ids")
        var ids: Any = Any(),
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("bid")
        var bid: Int = 0
    )
}
