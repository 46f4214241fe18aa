/*
 * Holds a user record read from JSON by Gson, each mutable property bound to the key named in its
 * SerializedName annotation and given a default value.
 */
package com.dravavia.marcopolo.register.model

import com.google.gson.annotations.SerializedName

data class MPLoginUserM (

    @SerializedName("serialLogin")
    var serialLogin : Int = 0,
    @SerializedName("serialLineAll")
    var serialLineAll : Int = 0,
    @SerializedName("birthDay")
    var birthDay : String = "",
    @SerializedName("serialLine")
    var serialLine : Int = 0,
    @SerializedName("sex")
    var sex : Any = Any(),
    @SerializedName("notRead")
    var notRead : Int = 0,
    @SerializedName("sessionId")
    var sessionId : String = "",
    @SerializedName("userId")
    var userId : Int = 0,
    @SerializedName("nick")
    var nick : Any = Any(),
    @SerializedName("head")
    var head : String = "",
    @SerializedName("name")
    var name : String = "",
    @SerializedName("id")
    var id : Int = 0,
    @SerializedName("userType")
    var userType : Int = 0,
    @SerializedName("email")
    var email : String = ""
)
