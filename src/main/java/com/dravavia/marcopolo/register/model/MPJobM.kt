package com.dravavia.marcopolo.register.model

import com.google.gson.annotations.SerializedName

/*************************************
 *
 * @Title: 工作地址类数据Model
 *
 ************************************/
data class MPJobM(@SerializedName("name") var name: String = "",
                  @SerializedName("id") var id: Int = 0)
