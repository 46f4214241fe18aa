/*
 * Holds a JSON payload that Gson maps into five lists of entries sharing one shape. Every
 * constructor parameter has a default, so a missing key leaves an empty list, zero, empty string
 * or false.
 */
package com.dravavia.marcopolo.product.model

import com.google.gson.annotations.SerializedName

/**
 * All five lists use the same EventM type, so code can handle any of them the same way.
 */
data class MPProductEvenM(
    @SerializedName("textureList") var textureList: List<EventM> = listOf(),
    @SerializedName("spaceList") var spaceList: List<EventM> = listOf(),
    @SerializedName("styleList") var styleList: List<EventM> = listOf(),
    @SerializedName("normsList") var normsList: List<EventM> = listOf(),
    @SerializedName("priceList") var priceList: List<EventM> = listOf()
) {
    /**
     * sectionMin and sectionMax are typed Any, so Gson keeps whatever JSON value arrives, for
     * example a number as Double. The select field is a var and can be toggled after parsing.
     */
    data class EventM(
        @SerializedName("parent") var parent: Int = 0,
        @SerializedName("fz") var fz: Int = 0,
        @SerializedName("createTime") var createTime: String = "",
        @SerializedName("series") var series: Int = 0,
        @SerializedName("name") var name: String = "",
        @SerializedName("clickNum") var clickNum: Int = 0,
        @SerializedName("id") var id: Int = 0,
        @SerializedName("sort") var sort: Int = 0,
        @SerializedName("type") var type: Int = 0,
        @SerializedName("sectionMin") var sectionMin: Any = Any(),
        @SerializedName("sectionMax") var sectionMax: Any = Any(),
        @SerializedName("select") var select: Boolean = false
    )
}
