/*
 * Shows a two-tab points ranking screen under a header with the signed-in user's rank, score, name
 * and avatar. onCreate wires a ViewPager of MPRankingFragment pages to a MagicIndicator tab strip,
 * then initData shows a progress dialog and starts two asynchronous posts at once. Each request's
 * onAfter bumps the shared requestCount, so the dialog closes only when the second one completes,
 * in either order. Parsed results are kept in mHomeUserM and mRankingM and pushed only into the
 * fragments already held in the fragments map at that moment.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.MPSlideView
import com.dravavia.marcopolo.user.fragment.MPRankingFragment
import com.dravavia.marcopolo.user.model.MPHomeUserM
import com.dravavia.marcopolo.user.model.MPRankingM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.makeramen.roundedimageview.RoundedImageView
import com.zhy.autolayout.AutoLayoutActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MPRankingActivity : AutoLayoutActivity() {
    /**
     * The list size sets the page count for both the pager adapter and the tab adapter, so the two
     * stay in step.
     */
    private var titles = listOf("全国积分榜", "门店积分榜")
    /**
     * Keyed by page position; filled by getItem or instantiateItem and read by refreshList and
     * refreshView.
     */
    private val fragments = mutableMapOf<Int, MPRankingFragment>()

    private var mHomeUserM: MPHomeUserM? = null
    private var mRankingM: MPRankingM? = null
    /**
     * Number of finished requests; initData resets it to zero before starting both.
     */
    private var requestCount: Int = 0
    private var dialog: MPProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)

        findViewById<RoundedImageView>(R.id.iv_user_head).apply {
            viewTreeObserver.addOnGlobalLayoutListener {
                // Width is zero before layout, so the radius is set in the listener; it runs again
                // on each global layout and stays half the width, making the image round.
                cornerRadius = (width / 2).toFloat()
            }
        }

        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener {
            finish()
        }

        setupView()
        initData()
    }

    private fun setupView() {
        findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // Reuses the cached fragment so each position keeps one instance that the
                    // refresh methods can reach.
                    if (fragments[position] == null) {
                        fragments[position] = MPRankingFragment().apply {
                            // Position 0 becomes type 1 and position 1 becomes type 2.
                            rankingType = position + 1
                        }
                    }
                    return fragments[position]!!
                }

                // A recreated activity gets its restored fragments here, without getItem.
                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                        super.instantiateItem(container, position).also { fragments[position] = it as MPRankingFragment }

                override fun getCount(): Int {
                    return titles.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }
            }
        }
        setupIndicator()
    }

    private fun setupIndicator() {
        findViewById<MagicIndicator>(R.id.tab_layout).navigator = CommonNavigator(this).apply {
            isAdjustMode = true

            adapter = object : CommonNavigatorAdapter() {
                override fun getTitleView(context: Context?, position: Int): IPagerTitleView {
                    return ColorTransitionPagerTitleView(context).apply {
                        text = titles[position]
                        paint.isFakeBoldText = true
                        normalColor = Color.parseColor("#9b9b9b")
                        selectedColor = Color.parseColor("#333333")
                        setOnClickListener {
                            // Tapping a title scrolls the pager to that page with animation; the
                            // pager then moves the indicator through the binding below.
                            this@MPRankingActivity.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
                        }
                    }
                }

                override fun getCount(): Int {
                    return titles.size
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    // Throws if the navigator passes a null context.
                    return MPSlideView(context!!)
                }
            }
        }

        // Links pager scroll and page-change events to the tab strip so the titles and slider
        // follow swipes.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.tab_layout),
            findViewById<ViewPager>(R.id.view_pager)
        )
    }

    private fun initData() {
        requestCount = 0

        // A fresh dialog is built on each call; the previous reference is replaced.
        dialog = MPProgressDialog.Builder(this)
        dialog?.show()

        requestForUserInfo()
        requestForRanking()
    }

    private fun requestForUserInfo() {
        MPNetwork.postAsyn("http://app.example:9080/api/user/home", mapOf(
            "sessionId" to UserUtils.loginUser.sessionId
        )) {
            // The dialog is dismissed once both requests have finished
            onAfter {
                // Two requests run, so the count reaches 2 only when the later one finishes; for
                // example user info done gives 1, ranking done gives 2 and dismisses.
                requestCount++
                if (requestCount > 1) {
                    dialog?.dismiss()
                }
            }

            onSuccess {
                // A body that does not start with a brace is ignored, leaving mHomeUserM as it was
                // and the header unrefreshed.
                if (it.startsWith("{")) {
                    mHomeUserM = Gson().fromJson(it, MPHomeUserM::class.java)
                    refreshView()
                }
            }

            onError {
                // Only the user info request reports failures; a failed ranking request still
                // counts in onAfter but shows nothing.
                this@MPRankingActivity.showToast(it)
            }
        }
    }

    private fun requestForRanking() {
        MPNetwork.postAsyn("http://app.example:9080/api/lb/ranking", mapOf(
        )) {
            onAfter {
                requestCount++
                if (requestCount > 1) {
                    dialog?.dismiss()
                }
            }

            onSuccess {
                if (it.startsWith("{")) {
                    mRankingM = Gson().fromJson(it, MPRankingM::class.java)
                    refreshList()
                }
            }

        }
    }

    private fun refreshList() {
        fragments.forEach { (index, fragment) ->
            val m = mRankingM
            // Page 0 receives the user ranking and every other page the store ranking; while
            // mRankingM is null both get null.
            fragment.rankingM = if (index == 0) m?.user else m?.store
        }
    }

    private fun refreshView() {
        // Pages created after this call are not given the user data here.
        fragments.forEach { (_, fragment) ->
            fragment.userInfoM = mHomeUserM
        }
        // A missing rank or score yields null, which leaves the TextView empty.
        findViewById<TextView>(R.id.tv_ranking_no).text = mHomeUserM?.personalRanking?.toString()
        findViewById<TextView>(R.id.tv_score).text = mHomeUserM?.integralAll?.toString()
        findViewById<TextView>(R.id.tv_user_name).text = mHomeUserM?.name
        // An activity left before the answer came takes no image load.
        if (!isDestroyed) findViewById<RoundedImageView>(R.id.iv_user_head).url(mHomeUserM?.head)
    }
}
