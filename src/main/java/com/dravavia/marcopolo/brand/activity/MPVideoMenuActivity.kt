/*
 * Shows video categories as a tab strip bound to a swipeable pager, with one page per category.
 * The pager adapter and the navigator adapter both read the shared titles list. That list starts
 * empty, so nothing appears until requestForTypes fills it and notifies both adapters. Pages are
 * created on demand and cached by position. onCreate installs both adapters before starting the
 * request, because the success callback calls notifyDataSetChanged on them.
 */
package com.dravavia.marcopolo.brand.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.fragment.MPVideoFragment
import com.dravavia.marcopolo.brand.model.MPVideoTypeM
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.DensityUtils
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_video_menu.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MPVideoMenuActivity : AutoLayoutActivity() {

    /**
     * Holds the page count, tab titles and page type ids. It is cleared and refilled on each
     * successful response that starts with an array.
     */
    private var titles = mutableListOf<MPVideoTypeM>()

    /**
     * Caches pages by pager position. An entry is added the first time getItem is called for that
     * position.
     */
    private val fragments = mutableMapOf<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_menu)

        navigation_bar.setLeftListener {
            finish()
        }

        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Builds a page only the first time a position is requested. For example, position
                // 2 gets a fragment with typeId = titles[2].id, and later calls return that same
                // instance.
                if (fragments[position] == null) {
                    fragments[position] = MPVideoFragment().apply {
                        typeId = titles[position].id
                    }
                }

                // The entry was stored just above if it was missing, so the non-null assertion
                // holds here.
                return fragments[position]!!
            }

            // Returns zero while titles is empty, so the pager has no pages before the response
            // arrives.
            override fun getCount(): Int {
                return titles.count()
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position].name
            }
        }

        setupIndicator()

        requestForTypes()
    }

    private fun setupIndicator() {
        val navigator = CommonNavigator(this)
        navigator.adjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.count()
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTitle = ColorTransitionPagerTitleView(context)
                colorTitle.text = titles[index].name
                colorTitle.normalColor = Color.parseColor("#9b9b9b")
                colorTitle.selectedColor = Color.parseColor("#333333")
                // Tapping a tab scrolls the pager to the same index with animation.
                colorTitle.setOnClickListener {
                    view_pager.setCurrentItem(index, true)
                }

                return colorTitle
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Converts 30 dp and 3 dp to pixels for this screen's density.
                indicator.lineWidth = DensityUtils.dip2px(this@MPVideoMenuActivity, 30f)
                indicator.setColors(Color.parseColor("#333333"))
                // MODE_EXACTLY draws the line at the fixed lineWidth set above.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DensityUtils.dip2px(this@MPVideoMenuActivity, 3f)
                return indicator
            }
        }

        tab_layout.navigator = navigator

        // Links pager scrolling to the tab strip so the selected tab and indicator follow the
        // current page.
        ViewPagerHelper.bind(tab_layout, view_pager)
    }

    private fun requestForTypes() {
        // The dialog is shown before the request and dismissed in onAfter.
        val progressDialog = MPProgressDialog.Builder(this)
        progressDialog.show()
        MPNetwork.postAsyn("http://api.example:9080/api/video/label", mapOf()) {
            onAfter {
                progressDialog.dismiss()
            }

            onError {
                showToast(this@MPVideoMenuActivity, it)
            }

            onSuccess {
                // Only a JSON array response carries the type list
                if (it.startsWith("[")) {
                    // Clearing before addAll makes a repeated request replace the list instead of
                    // appending to it.
                    titles.clear()
                    val types = Gson().fromJson<List<MPVideoTypeM>>(it, object : TypeToken<List<MPVideoTypeM>>() {}.type)
                    titles.addAll(types)
                    // Both adapters are notified because each reads its count from titles. For
                    // example, a response with 4 types yields 4 tabs and 4 pages.
                    tab_layout.navigator.notifyDataSetChanged()
                    view_pager.adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
