/*
 * Shows a case management screen with three swipeable pages and a tab strip kept in step with
 * them. Each page is an MPCaseManagerFragment that is given a status value, and the pages are
 * built lazily and cached by position. `titles` and `statusArray` are parallel lists indexed by
 * page position, and `titles` alone sets the page count. `setupIndicator` binds a MagicIndicator
 * to the ViewPager, so swipes and title taps keep both views in sync.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.LinearLayout
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.MPSlideView
import com.dravavia.marcopolo.user.fragment.MPCaseManagerFragment
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.autolayout.AutoLayoutActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 案件管理
 */
class MPCaseManagerActivity : AutoLayoutActivity() {

    /**
     * Both adapters read this size as the page count, so every title needs a matching
     * `statusArray` entry, or `getItem` goes out of range.
     */
    val titles = listOf("全部","待审核","已发布")
    /**
     * Status handed to each page by position: position 0 gets -1, position 1 gets 0, position 2
     * gets 1.
     */
    private val statusArray  = listOf(-1,0,1)
    /**
     * Filled by `getItem` and keyed by page position, so the pager gets back the same fragment
     * instance for a position it has already seen.
     */
    private val fragments = mutableMapOf<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_manager)
        // 导航条返回事件
        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener {
            finish()
        }

        // 分页
        findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // The fragment is created only on the first request for a position, and its
                    // status is set before the pager receives it.
                    if (fragments[position] == null) {
                        fragments[position] = MPCaseManagerFragment().apply {
                            status = statusArray[position]
                        }
                    }
                    // If the entry was missing, it was stored just above, so the lookup here has a
                    // value.
                    return fragments[position]!!
                }

                override fun getCount(): Int {
                    return titles.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }
            }
        }
        // This runs after the pager's adapter is set, because `ViewPagerHelper.bind` ties the tabs
        // to that pager's page events.
        setupIndicator()

        requestForTypes()
        // Tapping the upload row opens MPCaseCreateActivity.
        findViewById<LinearLayout>(R.id.ll_case_upload).setOnClickListener {
            gp_startActivity(this@MPCaseManagerActivity, MPCaseCreateActivity::class.java)
        }
    }

    // 使用magic indicators, 设置tabs
    private fun setupIndicator() {
        // set up cmd
        val commonNavigator = CommonNavigator(this).apply {
            // Adjust mode spreads the three titles across the available width instead of letting
            // them scroll.
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    val titleView = ColorTransitionPagerTitleView(context).apply {
                        text = titles[index]
                        // ColorTransitionPagerTitleView blends between these two colours as the
                        // selection moves between titles.
                        normalColor = Color.parseColor("#9b9b9b")
                        selectedColor = Color.parseColor("#333333")
                        setOnClickListener {
                            // Tapping a title smooth-scrolls the pager to that index, and the
                            // binding then moves the indicator to match.
                            this@MPCaseManagerActivity.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(index, true)
                        }
                    }
                    return titleView
                }

                override fun getIndicator(context: Context?): IPagerIndicator? {
                    // MPSlideView is used as the indicator drawn for the selected tab.
                    return MPSlideView(this@MPCaseManagerActivity)
                }
            }
        }
        findViewById<MagicIndicator>(R.id.tab_layout).navigator = commonNavigator

        // Forwards the pager's scroll and selection callbacks to the tab strip, so swiping also
        // moves the highlighted title.
        ViewPagerHelper.bind(findViewById(R.id.tab_layout), findViewById(R.id.view_pager))
    }

    private fun requestForTypes() {
    }
}
