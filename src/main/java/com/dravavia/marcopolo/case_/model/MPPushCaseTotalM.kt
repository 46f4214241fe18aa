/*
 * Mirror the same paged case listing for Gson, without a nested style object on each case. A plain
 * @SerializedName lands on the backing field, because the annotation cannot target a Kotlin
 * parameter or property.
 */
package com.dravavia.marcopolo.case_.model

import com.google.gson.annotations.SerializedName

data class MPPushCaseTotalM(
    @SerializedName("totalRow") var totalRow: Int = 0,
    @SerializedName("pageNumber") var pageNumber: Int = 0,
    @SerializedName("firstPage") var firstPage: Boolean = false,
    @SerializedName("lastPage") var lastPage: Boolean = false,
    @SerializedName("totalPage") var totalPage: Int = 0,
    @SerializedName("pageSize") var pageSize: Int = 0,
    @SerializedName("list") var list: List<CaseM> = listOf()
) {
    data class CaseM(
        @SerializedName("thumbnail") var thumbnail: String = "",
        @SerializedName("star") var star: Int = 0,
        @SerializedName("top") var top: String = "",
        @SerializedName("name") var name: String = "",
        @SerializedName("styleClaId") var styleClaId: Any = Any(),
        @SerializedName("id") var id: Int = 0
    )
}
