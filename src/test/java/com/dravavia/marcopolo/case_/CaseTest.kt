/*
 * Tests the case library tab after logging in: paging, search, reload on an upload result, the
 * filter popup with its chips, and the case detail screen's data, collecting, sharing and links.
 * caseTab taps tab 1 and waits for both the first 10 cases and mRootEven, so every test starts
 * from the same loaded state. ids reduces the list to a set, so checks ignore order.
 */
package com.dravavia.marcopolo.case_

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.activity.MPCaseDetailActivity
import com.dravavia.marcopolo.product.activity.MPProDetailActivity
import com.dravavia.marcopolo.user.activity.MPCaseCreateActivity
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CaseTest : AppTest() {

    private fun caseTab(): MPCaseRootFragment {
        val f = login().tab<MPCaseRootFragment>(1)
        waitUntil("cases") { f.caseList.size == 10 && f.mRootEven != null }
        return f
    }

    private fun MPCaseRootFragment.ids() = caseList.map { it.id }.toSet()

    @Test
    fun caseLibraryPagesSearchesAndReloadsAfterUpload() {
        val f = caseTab()
        val root = f.view!!
        // The failed load-more must not advance the page, so the next pull still adds page 2's 3
        // cases.
        failLoadMore(root.findViewById(R.id.refresh_layout))
        pull(root.findViewById(R.id.refresh_layout), up = true)
        waitUntil("page 2") { f.caseList.size == 13 }
        pull(root.findViewById(R.id.refresh_layout))
        waitUntil("refresh") { f.caseList.size == 10 }
        // The search runs from the keyboard's search action and must narrow the list to ids 1, 5,
        // 9 and 13.
        root.findViewById<EditText>(R.id.et_nav_search).run { setText("北京"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil("search") { f.ids() == setOf(1, 5, 9, 13) }
        // After clearing the search, result code 10002 from the create screen must reload the
        // first 10 cases.
        root.findViewById<View>(R.id.iv_clear).performClick()
        root.findViewById<View>(R.id.iv_upload_case).performClick()
        val started = shadowOf(f.activity).nextStartedActivityForResult
        assertEquals(MPCaseCreateActivity::class.java.name, started.intent.component!!.className)
        shadowOf(f.activity).receiveResult(started.intent, 10002, null)
        waitUntil("reload") { f.caseList.size == 10 }
    }

    @Test
    fun filterChipsNarrowTheListAndRemovingOneClearsOnlyThatFilter() {
        val f = caseTab()
        f.view!!.findViewById<View>(R.id.iv_nav_menu).performClick()
        val pop = shadowOf(app).latestPopupWindow.contentView
        val groups = pop.findViewById<ListView>(R.id.lv_search)
        waitUntil("filter groups") { groups.childCount == 4 }
        // A row 1 option chosen then reset must leave every acreageList entry unselected; rows 0
        // and 3 then give the two chips in that order.
        groups.choose(1, 0)
        pop.findViewById<View>(R.id.tv_reset).performClick()
        assert(f.mRootEven!!.acreageList.none { it.select })
        groups.choose(0, 0)
        groups.choose(3, 0)
        pop.findViewById<View>(R.id.tv_submit).performClick()
        val chips = f.view!!.findViewById<ViewGroup>(R.id.tfl_type)
        assertEquals(listOf("现代简约", "北京"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text })
        waitUntil("style and city") { f.ids() == setOf(1, 5, 9) }
        // Tapping a chip drops only its filter: removing chip 1 widens 1, 5, 9 to 1, 5, 9, 12 and
        // leaves one chip; removing that restores all 10.
        chips.getChildAt(1).performClick()
        waitUntil("style only") { f.ids() == setOf(1, 5, 9, 12) }
        assertEquals(1, chips.childCount)
        chips.getChildAt(0).performClick()
        waitUntil("all") { f.caseList.size == 10 }
    }

    @Test
    fun caseDetailShowsTheCaseCollectsSharesAndOpensProductsAndCases() {
        val f = caseTab()
        f.view!!.findViewById<RecyclerView>(R.id.rv_case).clickItem(0)
        // Peeked before follow consumes it, so the same case can be opened again as a second
        // screen.
        val intent = shadowOf(app).peekNextStartedActivity()
        val detail = follow(MPCaseDetailActivity::class.java)
        waitUntil("detail") { detail.view<TextView>(R.id.tv_title).text == "北京朝阳现代客厅" }
        assertEquals(listOf("北京", "60-120㎡", "客厅", "现代简约"),
            listOf(R.id.tv_city, R.id.tv_area, R.id.tv_space, R.id.tv_style).map { detail.view<TextView>(it).text })
        assertEquals(5f, detail.view<MaterialRatingBar>(R.id.ratingBar).rating)
        assertEquals(3, (detail.view<ViewGroup>(R.id.banner_case).getChildAt(0) as ViewPager).adapter!!.count)

        detail.click(R.id.iv_collect)
        waitForToast("收藏成功")
        // The fresh screen must read state 1 and show the filled icon; tapping it uncollects and
        // switches to the outline icon.
        val again = Robolectric.buildActivity(MPCaseDetailActivity::class.java, intent).setup().get()
        waitUntil("collected") { again.caseDetail?.state == 1 }
        assertEquals(R.drawable.collect_fill, shadowOf(again.view<ImageView>(R.id.iv_collect).drawable).createdFromResId)
        again.click(R.id.iv_collect)
        waitForToast("取消收藏成功")
        assertEquals(R.drawable.collect_stroke, shadowOf(again.view<ImageView>(R.id.iv_collect).drawable).createdFromResId)

        detail.shareByQrCodeAndWeChat()
        assertEquals("http://app-server.example:9080/api/cases/share?id=1", detail.shareUrl)

        // Chip 1 opens the product detail with model "type-MP8002"; a recommended case opens
        // another case and finishes this one.
        detail.view<ViewGroup>(R.id.tfl_type).getChildAt(1).performClick()
        val product = follow(MPProDetailActivity::class.java)
        assertEquals("type-MP8002", product.intent.getStringExtra("model"))
        waitUntil("product") { product.view<TextView>(R.id.tv_title).text == "MP8002" }
        detail.view<RecyclerView>(R.id.rv_recommend).clickItem(0)
        val other = follow(MPCaseDetailActivity::class.java)
        waitUntil("recommended case") { other.caseDetail != null }
        assert(other.caseDetail!!.id != 1 && detail.isFinishing)
    }
}
