/*
 * Models one page of a paged video listing for Gson: page counters and first/last flags sit beside
 * the VideoM entries of that page.
 */
package com.dravavia.marcopolo.brand.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and Gson leaves any key
 * missing from the JSON at 0, false, "" or an empty list.
 */
data class MPVideoListM(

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
    var list: List<VideoM> = emptyList()

) {
    /**
     * One entry of the page; its fields keep their defaults in the same way when keys are absent.
     */
    data class VideoM(

        @SerializedName("image")
        var image: String = "",

        @SerializedName("fz")
        var fz: Int = 0,

        @SerializedName("createTime")
        var createTime: String = "",

        @SerializedName("author")
        var author: String = "",

        @SerializedName("updateTime")
        var updateTime: String = "",

        @SerializedName("id")
        var id: Int = 0,

        @SerializedName("title")
        var title: String = "",

        @SerializedName("userId")
        var userId: Int = 0,

        @SerializedName("url")
        var url: String = "",

        @SerializedName("introduction")
        var introduction: String = ""


    )
}
