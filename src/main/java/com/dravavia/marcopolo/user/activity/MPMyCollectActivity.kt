/*
 * Shows a two-page swipeable screen with a tab strip kept in step with the pager. onCreate sets up
 * the back action and installs an adapter that creates each page's fragment once and caches it by
 * position. setupIndicator then builds the title strip from the same titles list and binds it to
 * the pager. Both adapters take their count from titles, so an added title would also add a page
 * to the pager.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.MPSlideView
import com.dravavia.marcopolo.user.fragment.MPMyCollectCaseFragment
import com.dravavia.marcopolo.user.fragment.MPMyCollectProFragment
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_my_collect.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MPMyCollectActivity : AutoLayoutActivity() {

    private val titles =listOf("产品收藏", "案例收藏")

    /**
     * The cache is keyed by page position and typed as plain Fragment because it holds two
     * different fragment classes.
     */
    private val fragments = mutableMapOf<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)

        navigation_bar.setLeftListener {
          finish()
        }

        view_pager.adapter = object: FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                if (fragments.get(position) == null){
                    // Position 0 gets MPMyCollectProFragment, and every other position, including
                    // 1, gets MPMyCollectCaseFragment.
                    if (position == 0){
                        val proColFrag = MPMyCollectProFragment()
                        fragments.put(position, proColFrag)
                    }else {
                        val caseColFrag = MPMyCollectCaseFragment()
                        fragments.put(position, caseColFrag)
                    }
                }
                // The !! cannot throw, because the branch above fills any missing position before
                // this line runs.
                return fragments.get(position)!!
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles.get(position)
            }
        }
        this.setupIndicator()

    }

    private fun setupIndicator() {
        val commonNavi = CommonNavigator(this)
        // Adjust mode spreads the two titles so that they share the width of the strip.
        commonNavi.isAdjustMode = true
        commonNavi.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                titleTransitionPagerTitleView.text = titles[index]
                titleTransitionPagerTitleView.normalColor = Color.parseColor("#9b9b9b")
                titleTransitionPagerTitleView.selectedColor = Color.parseColor("#333333")
                // Tapping a title switches the pager to that page with animation.
                titleTransitionPagerTitleView.setOnClickListener {
                    view_pager.setCurrentItem(index, true)
                }
                return titleTransitionPagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator=MPSlideView(this@MPMyCollectActivity)
                return indicator
            }
        }
        tab_layout.navigator = commonNavi
        // Binding passes the pager's scroll and selection changes to the strip, so swiping moves
        // the indicator and the title colours.
        ViewPagerHelper.bind(tab_layout, view_pager)
    }

}
