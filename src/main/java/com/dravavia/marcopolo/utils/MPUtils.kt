/*
 * Gathers app-wide helpers for main-thread posting, toasts, starting activities with a "model"
 * extra, Glide image loading, mobile number checks and finishing all activities. Every start
 * helper builds its intent through modelIntent, so a started screen always reads "model" as a
 * string. The JvmName annotations give the top-level overloads JVM names apart from the extension
 * functions of the same name, which would otherwise compile to the same static signature.
 */
package com.dravavia.marcopolo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.dravavia.marcopolo.MPApp
import com.google.gson.Gson

/**
 * Lazy, so the Handler is made on first use; bound to the main looper, so posts from any thread
 * run there.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Posts the block to the main thread, in the order of the calls.
 */
fun runOnUiThread(block: () -> Unit) {
    mainHandler.post(block)
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastIn")
fun showToast(context: Context, content: String) = context.showToast(content)

/**
 * The model goes under the extra "model": a String as it is, anything else as Gson JSON.
 */
private fun modelIntent(context: Context, cls: Class<*>, model: Any?): Intent {
    val intent = Intent(context, cls)
    // A String is stored unchanged rather than as a JSON string; any other object becomes its Gson
    // JSON, and a null model adds no extra.
    if (model != null) intent.putExtra("model", model as? String ?: Gson().toJson(model))
    return intent
}

fun Context.gp_startActivity(cls: Class<*>, model: Any? = null) = startActivity(modelIntent(this, cls, model))

fun Fragment.gp_startActivity(cls: Class<*>, model: Any? = null) = startActivity(modelIntent(requireContext(), cls, model))

@JvmName("gp_startActivityFrom")
fun gp_startActivity(context: Context, cls: Class<*>, model: Any? = null) = context.gp_startActivity(cls, model)

@JvmName("gp_startActivityFrom")
fun gp_startActivity(fragment: Fragment, cls: Class<*>, model: Any? = null) = fragment.gp_startActivity(cls, model)

fun <T> Activity.gp_startActivityForResult(cls: Class<*>, model: T?, requestCode: Int) =
        startActivityForResult(modelIntent(this, cls, model), requestCode)

fun <T> gp_startActivityForResult(fragment: Fragment, cls: Class<*>, model: T?, requestCode: Int) =
        fragment.startActivityForResult(modelIntent(fragment.requireContext(), cls, model), requestCode)

/**
 * The fragment's view; support-fragment 28.0.0 has no requireView of its own.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

fun ImageView.url(url: String?) {
    Glide.with(context).load(url).into(this)
}

/**
 * Eleven digits, starting 1 then 3 to 9: "13800000001" passes, "12800000001" and "1380000000"
 * fail.
 */
fun String.isMobile(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)

/**
 * Closes every running activity.
 */
fun exitAll(context: Context) {
    (context.applicationContext as MPApp).activities.toList().forEach { it.finish() }
}
