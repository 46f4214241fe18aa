/*
 * Builds a tabbed news screen in which the pager's page count, page titles and fragments all read
 * from the shared titles list, and a tab strip is bound to the same pager. Both adapters report
 * zero items until requestForTypes gets a reply. When the reply is a JSON array, the list is
 * replaced with the parsed types plus a leading entry with id 0. Both adapters are then refreshed
 * so the tabs and pages stay in step.
 */
package com.dravavia.marcopolo.brand.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.fragment.MPNewsFragment
import com.dravavia.marcopolo.brand.model.MPNewsTypeM
import com.dravavia.marcopolo.utils.DensityUtils
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_brand_news.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MPBrandNewsActivity : AutoLayoutActivity() {

    private val titles = mutableListOf<MPNewsTypeM>()
    /**
     * Cache of created fragments keyed by page position. getItem fills it lazily, and no entry is
     * ever removed.
     */
    private val fragments = mutableMapOf<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_news)

        navigation_bar.setLeftListener { finish() }

        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Each position gets one fragment, built with the news type id of the title at
                // that index. After loading, position 0 is the entry with id 0.
                if (fragments[position] == null) {
                    val fragment = MPNewsFragment()
                    fragment.newsType = titles[position].id
                    fragments[position] = fragment
                }
                return fragments[position]!!
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position].name
            }
        }

        // The indicator is wired before the request starts, so the refresh at the end of the
        // request only has to notify the adapters.
        setupIndicator()
        requestForTypes()
    }

    private fun setupIndicator() {
        var commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.text = titles[index].name
                titleView.normalColor = Color.parseColor("#9b9b9b")
                titleView.selectedColor = Color.parseColor("#333333")
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Clicking a tab scrolls the pager. ViewPagerHelper.bind forwards pager
                        // scrolling back to the indicator, so both directions stay in sync.
                        view_pager.setCurrentItem(index, true)
                    }
                })
                return titleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val pagerIndicator = LinePagerIndicator(context)
                pagerIndicator.setLineWidth(DensityUtils.dip2px(this@MPBrandNewsActivity, 30f))
                pagerIndicator.setColors(Color.parseColor("#333333"))
                // MODE_EXACTLY draws the underline at the fixed 30dp width set above rather than
                // matching the title's width.
                pagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                pagerIndicator.setLineHeight(DensityUtils.dip2px(this@MPBrandNewsActivity, 3f))
                return pagerIndicator
            }
        }
        tab_layout.navigator = commonNavigator
        ViewPagerHelper.bind(tab_layout, view_pager)
    }

    private fun requestForTypes() {
        val dialog = MPProgressDialog.Builder(this)
        // The dialog is shown before the call and dismissed in onAfter, not in onSuccess or
        // onError.
        dialog.show()
        MPNetwork.postAsyn("http://news.example:9080/api/ifm/label", emptyMap()) {
            onAfter {
                dialog.dismiss()
            }
            onSuccess { result ->
                if (result.startsWith("[")) {
                    // The list is cleared first so that a repeated request replaces the types
                    // instead of appending duplicates.
                    titles.clear()
                    titles.addAll(Gson().fromJson(result, object : TypeToken<List<MPNewsTypeM>>() {}.type))

                    // leading "all" tab with id 0
                    val allType = MPNewsTypeM()
                    allType.name = "全部"
                    allType.id = 0
                    // Inserting at index 0 shifts every server type one position to the right. For
                    // example, three types from the server become four tabs, with the server's
                    // first type at position 1.
                    titles.add(0, allType)

                    // Both adapters must be notified, or the tab count and the page count would
                    // disagree.
                    tab_layout.navigator.notifyDataSetChanged()
                    view_pager.adapter?.notifyDataSetChanged()
                }
            }
            onError {
                // On error the text is shown as a toast and the titles list is left unchanged.
                showToast(this@MPBrandNewsActivity, it)
            }
        }
    }

}
