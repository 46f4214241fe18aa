/*
 * Stores the logged-in user's profile, mobile, password, remember flag and login time in a private
 * "userutils" SharedPreferences file. Each property passes through the generic get and set
 * helpers, which choose the typed preference call from the runtime type of the value or default.
 * The user profile is kept as a Gson JSON string.
 */
package com.dravavia.marcopolo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.marcopolo.MPApp
import com.dravavia.marcopolo.register.model.MPLoginUserM

object UserUtils {

    /**
     * A new object is decoded on every read, so changing its fields is not saved until the whole
     * object is assigned back; with nothing stored, "{}" decodes to an object with no fields
     * filled in.
     */
    var loginUser : MPLoginUserM
        get() = get("userutils_login_user", "{}").run {
            Gson().fromJson<MPLoginUserM>(this, object: TypeToken<MPLoginUserM>(){}.type)
        }
        set(value) {
            val str = Gson().toJson(value)
            set("userutils_login_user", str)
        }

    var loginMobile : String
        get() = get("userutils_login_mobile", "")
        set(value) {
            set("userutils_login_mobile", value)
        }

    var loginPwd : String
        get() = get("userutils_login_password", "")
        set(value) {
            set("userutils_login_password", value)
        }

    var rememberPwd : Boolean
        get() = get("remember_password", false)
        set(value) {
            set("remember_password", value)
        }

    var loginTime : Long
        get() = get("userutils_login_time", 0L)
        set(value) {
            set("userutils_login_time", value)
        }


    private fun prefs() : SharedPreferences = MPApp.instance.getSharedPreferences("userutils", Context.MODE_PRIVATE)

    /**
     * Values of any type other than the five listed are dropped, yet commit still runs and writes
     * synchronously on the calling thread.
     */
    @SuppressLint("ApplySharedPref")
    private fun set(key : String, value : Any){
        val editor = prefs().edit()

        when(value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
        }
        editor.commit()
    }

    /**
     * The default's runtime type picks the getter, so 0 reads an Int and 0L reads a Long; a
     * default of any other type is returned without reading the file.
     */
    fun <T> get(key : String, defaultValue : T) : T {
        val preferences = prefs()
        @Suppress("UNCHECKED_CAST")

        return when(defaultValue) {
            is String -> preferences.getString(key, defaultValue)
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            is Float -> preferences.getFloat(key, defaultValue)
            is Long -> preferences.getLong(key, defaultValue)
            else -> defaultValue
        } as T
    }

}
