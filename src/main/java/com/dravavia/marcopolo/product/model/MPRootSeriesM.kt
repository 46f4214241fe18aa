/*
 * Holds one series entry read from JSON by Gson; selected defaults to true, unlike the other
 * fields, which default to empty or zero.
 */
package com.dravavia.marcopolo.product.model

import com.google.gson.annotations.SerializedName

data class MPRootSeriesM(
    @SerializedName("image")var image:String="",
    @SerializedName("createTime")var createTime:String="",
    @SerializedName("name")var name:String="",
    @SerializedName("id")var id:Int=0,
    @SerializedName("selected")var selected:Boolean=true
) {
}
