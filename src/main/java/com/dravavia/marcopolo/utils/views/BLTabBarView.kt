/*
 * A horizontal tab bar built from parallel arrays of titles, normal and selected images, and
 * normal and selected text colors. Callers store the arrays with the chained setup methods, then
 * call refresh, which creates one ItemView per title and wires its click. A click or
 * setCurrentIndex marks one item selected and gives every item its matching image and color, then
 * passes the index to the callback. Every array needs at least as many entries as titles, because
 * the same position indexes them all.
 */
package com.dravavia.marcopolo.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource

class BLTabBarView : LinearLayout {
    private var titles : Array<String>? = null
    private var images : Array<Int>? = null
    private var colors : Array<Int>? = null
    private var selectImages : Array<Int>? = null
    private var selectColors : Array<Int>? = null
    private var onItemClickCallback: ((position: Int) -> Unit)? = null

    /**
     * Filled by refresh in title order, so a position in this list equals the tab index.
     */
    private var items = arrayListOf<ItemView>()

    constructor(context: Context?) : super(context) { initViews() }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { initViews() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initViews() }

    private fun initViews() {
        orientation = HORIZONTAL
        setPadding(8,8,8,8)
    }

    /**
     * Each setup method only stores its array and returns this for chaining; nothing is drawn
     * until refresh or a selection change.
     */
    fun setupImages(images : Array<Int>) : BLTabBarView {
        this.images = images
        return this
    }

    fun setupTitles(titles : Array<String>) : BLTabBarView {
        this.titles = titles
        return this
    }

    fun setupColors(colors : Array<Int>) : BLTabBarView {
        this.colors = colors
        return this
    }

    fun setupSelectColors(colors: Array<Int>) : BLTabBarView {
        this.selectColors = colors
        return this
    }

    fun setupSelectImages(images : Array<Int>) : BLTabBarView {
        this.selectImages = images
        return this
    }

    fun setCallback(callback: ((position: Int) -> Unit)?) {
        onItemClickCallback = callback
    }

    /**
     * Returns early when the item is already selected, so the callback fires only on a change; for
     * example, setCurrentIndex(0) right after refresh does nothing because item 0 starts selected.
     * Needs refresh first, or items[index] throws.
     */
    fun setCurrentIndex(index : Int) {
        if(items[index].status) return
        titles!!.indices.forEach { i ->
            val view = items[i]
            view.status = i == index
            view.imageView.imageResource = if(view.status) selectImages!![i] else images!![i]
            view.textView.textColorResource = if(view.status) selectColors!![i] else colors!![i]
        }
        this.onItemClickCallback?.invoke(index)
    }

    fun refresh(){
        titles?.indices!!.forEach { i ->
            val view = ItemView(context)
            // The first tab starts selected without invoking the callback.
            if(i==0) view.status = true
            view.textView.text = titles!![i]
            view.imageView.imageResource = if(view.status) selectImages!![i] else images!![i]
            view.textView.textColorResource = if(view.status) selectColors!![i] else colors!![i]
            // Zero width with weight 1 splits the bar's width equally among the items.
            addView(view, LayoutParams(0, matchParent, 1f))
            view.setOnClickListener{
                it as ItemView
                if(it.status) return@setOnClickListener
                items.indices.forEach { i ->
                    val view = items[i]
                    // Compares each view with the clicked one, so only the clicked item ends up
                    // selected.
                    view.status = view == it
                    view.imageView.imageResource = if(view.status) selectImages!![i] else images!![i]
                    view.textView.textColorResource = if(view.status) selectColors!![i] else colors!![i]
                }
                // This i is the outer loop's index, captured when the listener was made, so it is
                // this item's own position.
                this.onItemClickCallback?.invoke(i)
            }
            items.add(view)
        }
    }

    class ItemView : LinearLayout {
        lateinit var textView : TextView
        lateinit var imageView: ImageView
        /**
         * True while this item shows its selected image and color.
         */
        var status: Boolean = false

        constructor(context: Context?) : super(context) { initViews() }
        constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { initViews() }
        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initViews() }

        private fun initViews() {
            imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

            textView = TextView(context)
            textView.textSize = 10f
            textView.gravity = Gravity.CENTER

            orientation = VERTICAL
            // Weights 2 and 1 give the icon two thirds of the item's height and the label one
            // third.
            addView(imageView, LayoutParams(matchParent, 0, 2f))
            addView(textView, LayoutParams(matchParent, 0, 1f))
        }
    }
}
