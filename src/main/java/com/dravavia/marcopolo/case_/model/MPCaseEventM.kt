/*
 * Holds JSON that Gson maps into four lists of Even entries, whose keys are named by the
 * SerializedName annotations.
 */
package com.dravavia.marcopolo.case_.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Gson then leaves
 * any list absent from the JSON empty instead of null.
 */
data class MPCaseEventM(
    @SerializedName("spaceList")
    var spaceList: List<Even> = emptyList(),
    @SerializedName("styleList")
    var styleList: List<Even> = emptyList(),
    @SerializedName("acreageList")
    var acreageList: List<Even> = emptyList(),
    @SerializedName("cityList")
    var cityList: List<Even> = emptyList()
){
    /**
     * sectionMin and sectionMax are typed Any, so Gson stores whatever JSON value arrives in its
     * generic form; a number such as 50 becomes 50.0 as a Double.
     */
    data class Even(
        @SerializedName("parent")
        var parent: Int = 0,
        @SerializedName("fz")
        var fz: Int = 0,
        @SerializedName("createTime")
        var createTime: String = "",
        @SerializedName("series")
        var series: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("clickNum")
        var clickNum: Int = 0,
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("sort")
        var sort: Int = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("sectionMin")
        var sectionMin: Any = Any(),
        @SerializedName("sectionMax")
        var sectionMax: Any = Any(),
        @SerializedName("select")
        var select: Boolean = false
    )
}
