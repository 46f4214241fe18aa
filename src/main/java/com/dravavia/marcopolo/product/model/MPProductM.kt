/*
 * Holds one page of a paged product listing read from JSON by Gson, with the paging counters and
 * flags on the outer class and each entry as a nested ProM.
 */
package com.dravavia.marcopolo.product.model

import com.google.gson.annotations.SerializedName

data class MPProductM(
    @SerializedName("totalRow")var totalRow: Int=0,
    @SerializedName("pageNumber")var pageNumber:Int=0,
    @SerializedName("lastPage")var lastPage:Boolean=false,
    @SerializedName("firstPage")var firstPage:Boolean=false,
    @SerializedName("totalPage")var totalPage:Int=0,
    @SerializedName("pageSize")var pageSize:Int=0,
    @SerializedName("list")var list:List<ProM> = emptyList()
    ) {
    data class ProM(
        @SerializedName("number")var number:String="",
        @SerializedName("thumbnail")var thumbnail:String="",
        @SerializedName("name")var name:Any= Any(),
        @SerializedName("id")var id:Int=0
    )
}
