/*
 * Shows a three-page swipeable screen in which each page is an MPMyAuditFragment given its own
 * status value, with a tab strip above it kept in step with the pager. onCreate sets up the back
 * action and then installs a FragmentPagerAdapter that creates one fragment per position and
 * caches it. It then calls setupIndicator, which builds a CommonNavigator from the same titles
 * list and binds it to the pager. Both adapters take their page count from titles, so the strip
 * and the pager always have the same number of entries. reloadData passes the reload on to
 * whichever fragments have been created so far.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.MPSlideView
import com.dravavia.marcopolo.user.fragment.MPMyAuditFragment
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_my_audit.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MPMyAuditActivity : AutoLayoutActivity() {

    private val titles =listOf("全部", "待审核", "已审核")

    /**
     * Caches fragments by page position and is filled only inside getItem, so it holds just the
     * pages the pager has asked for.
     */
    private val fragments = mutableMapOf<Int, MPMyAuditFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_audit)

        navigation_bar.setLeftListener {
            finish()
        }

        view_pager.adapter = object: FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                // A fragment is created only when the position is missing from the cache, so
                // repeated getItem calls return the same instance that reloadData later reaches.
                if (fragments.get(position) == null){
                    val fragment = MPMyAuditFragment()
                    // map the tab position to the fragment's status filter
                    val status = when (position) {
                        // For example, position 0 gets status 3, position 1 gets status 0, and
                        // position 2 (or any other position) gets status 1.
                        0 -> 3
                        1 -> 0
                        else -> 1
                    }
                    fragment.status = status
                    fragments.put(position, fragment)
                }
                // The !! cannot throw, because the branch above stores an entry for any missing
                // position.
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
        // Adjust mode spreads the titles so that they share the width of the strip.
        commonNavi.isAdjustMode = true
        commonNavi.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                titleTransitionPagerTitleView.text = titles[index]
                titleTransitionPagerTitleView.normalColor = Color.parseColor("#9b9b9b")
                titleTransitionPagerTitleView.selectedColor = Color.parseColor("#333333")
                // Tapping a title scrolls the pager to that page with animation, and
                // ViewPagerHelper.bind below carries pager scrolling back to the strip.
                titleTransitionPagerTitleView.setOnClickListener {
                    view_pager.setCurrentItem(index, true)
                }
                return titleTransitionPagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator = MPSlideView(this@MPMyAuditActivity)
                return indicator
            }
        }
        tab_layout.navigator = commonNavi
        ViewPagerHelper.bind(tab_layout, view_pager)
    }

    /**
     * Only fragments already in the map are reloaded, and positions never requested through
     * getItem are skipped.
     */
    public fun reloadData() {
        this.fragments.forEach {
            it.value.reloadData()
        }
    }
}
