package com.dravavia.marcopolo.register.model

import com.google.gson.annotations.SerializedName

/*************************************
 *
 * @Title: 区域类Model
 *
 ************************************/
data class MPAddressCodeM(@SerializedName("zipcode") var zipcode: String = "",
                          
                          @SerializedName("pinyin") var pinyin: String = "",
                          
                          @SerializedName("citycode") var citycode: String = "",
                          
                          @SerializedName("lng") var lng: String = "",
                          
                          @SerializedName("name") var name: String = "",
                          
                          @SerializedName("leveltype") var leveltype: Int = 0,
                          
                          @SerializedName("id") var id: Int = 0,
                          
                          @SerializedName("shortname") var shortname: String = "",
                          
                          @SerializedName("parentid") var parentid: Int = 0,
                          
                          @SerializedName("lat") var lat: String = "",
                          
                          @SerializedName("status") var status: String = "",
                          
                          @SerializedName("select") var select: Boolean = false)
