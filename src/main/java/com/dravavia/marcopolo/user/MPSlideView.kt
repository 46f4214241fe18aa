/*
 * Draws one image as a tab indicator for a MagicIndicator navigator, sliding it along the bottom
 * edge between tabs as the pager scrolls. The navigator supplies tab bounds through
 * onPositionDataProvide, and onPageScrolled reads them to place the image, doing nothing while
 * that list is null or empty.
 */
package com.dravavia.marcopolo.user

import android.content.Context
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dravavia.marcopolo.R

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

import org.jetbrains.anko.wrapContent

class MPSlideView(context: Context): RelativeLayout(context), IPagerIndicator {

    private val imageView = ImageView(context)
    private var positionDatas: List<PositionData>? = null
    private val mStartInterpolator = LinearInterpolator()

    init {
        val layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent)
        imageView.layoutParams = layoutParams
        imageView.setImageResource(R.drawable.pager_title_image)
        this.addView(imageView)
    }

    override fun onPageScrollStateChanged(p0: Int) {

    }

    override fun onPositionDataProvide(p0: MutableList<PositionData>?) {
        positionDatas = p0
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionDatas.isNullOrEmpty()) {
            return
        }
        val current = FragmentContainerHelper.getImitativePositionData(positionDatas, position)
        val next = FragmentContainerHelper.getImitativePositionData(positionDatas, position + 1)

        // Centre the image under the tab, moving from the current tab towards the next one
        val leftX = current.mLeft + (current.width() - imageView.width).toFloat() / 2 + (next.mLeft + (next.width() - imageView.width).toFloat() / 2 - (current.mLeft + (current.width() - imageView.width).toFloat() / 2)) * mStartInterpolator.getInterpolation(positionOffset)
        // With the current tab at 0 and 100 wide, the next at 100 and 100 wide, a 20-pixel image
        // and offset 0.5, leftX is 40 + (140 − 40) × 0.5 = 90.
        imageView.x = leftX
        // Pins the image's bottom to this view's bottom, using measured heights, which are zero
        // before layout.
        imageView.y = height.toFloat() - imageView.height
    }

    override fun onPageSelected(p0: Int) {

    }
}
