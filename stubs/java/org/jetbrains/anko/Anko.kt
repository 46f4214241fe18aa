// Stand-in for Anko (org.jetbrains.anko) written for this app: the view properties and doAsync that it calls.
package org.jetbrains.anko

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var ImageView.imageURI: Uri?
    get() = noGetter()
    set(value) = setImageURI(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = noGetter()
    set(value) = setTextColorResource(value)

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

@JvmName("applyTextColorResource")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(resources.getColor(colorId))

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(resources.getColor(colorId))

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()

/** Runs the task off the main thread; weakRef holds the receiver. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    // A failing task's exception stays in the returned Future; Anko's doAsync also catches it and
    // passes it to a handler that by default prints its stack trace.
    return executor.submit<Unit> { context.task() }
}
