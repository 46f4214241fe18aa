/*
 * Ties its height to its width: each measure pass forces an exact height equal to the content
 * width divided by wh_ratio, which is read from XML.
 */
package com.dravavia.marcopolo.utils.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dravavia.marcopolo.R

class BLScaleLinearLayout : LinearLayout {

    /**
     * Width over height, so 1 gives a square; a new value is used on the next measure pass.
     */
    var wh_ratio = 1F// w/h

    constructor(context: Context?) : super(context){

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        val array : TypedArray? = context?.resources?.obtainAttributes(attrs, R.styleable.BLScaleLinearLayout)
        wh_ratio = array?.getFloat(R.styleable.BLScaleLinearLayout_wh_ratio, 1F) ?: 1F
        array?.recycle()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        val array : TypedArray? = context?.resources?.obtainAttributes(attrs, R.styleable.BLScaleLinearLayout)
        wh_ratio = array?.getFloat(R.styleable.BLScaleLinearLayout_wh_ratio, 1F) ?: 1F
        array?.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: width 1080 with 20 px padding on each side gives 1040; ratio 1.5 gives 693.3
        // plus 0.5, truncated to 693. The parent's height spec is ignored, and vertical padding
        // falls inside this height.
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val height = width / wh_ratio + 0.5F

        val sizeHeight = height.toInt()
        val modeHeight = View.MeasureSpec.EXACTLY

        val exactHeightSpec = View.MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight)

        super.onMeasure(widthMeasureSpec, exactHeightSpec)
    }

}
