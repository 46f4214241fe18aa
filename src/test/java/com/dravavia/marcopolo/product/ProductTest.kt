/*
 * Drives the product catalogue through its screens under Robolectric. It logs in, opens the series
 * list on tab 2, searches and filters products, then opens a product's detail and the cases that
 * use it. firstSeries and productDetail are chained setup steps, and each one waits on activity
 * fields before it returns, so every test starts from a loaded screen. The expected ID sets,
 * counts and texts must match the responses the app receives, so changing that data means updating
 * these assertions.
 */
package com.dravavia.marcopolo.product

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
import com.dravavia.marcopolo.product.activity.MPProductCaseActivity
import com.dravavia.marcopolo.product.activity.MPProductListActivity
import com.dravavia.marcopolo.product.model.MPProductM
import com.dravavia.marcopolo.product.model.MPRootSeriesM
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProductTest : AppTest() {

    /**
     * Reaches the product list of the first series. The series list must hold three rows, and the
     * search is asserted to leave exactly one. iv_clear is clicked before position 0 is chosen, so
     * the click lands on the first row after the search has been cleared.
     */
    private fun firstSeries(): MPProductListActivity {
        val root = login().tab<MPProductRootFragment>(2)
        val series = root.view!!.findViewById<ListView>(R.id.lv_root_series)
        waitUntil("series") { series.adapter.count == 3 }
        root.view!!.findViewById<EditText>(R.id.et_nav_search).setText("木纹")
        assertEquals("木纹砖系列", (series.adapter.getItem(0) as MPRootSeriesM).name)
        assertEquals(1, series.adapter.count)
        root.view!!.findViewById<View>(R.id.iv_clear).performClick()
        series.performItemClick(null, 0, 0)
        val list = follow(MPProductListActivity::class.java)
        // Waits for both the first page of ten products and a non-null productEventM, so callers
        // never start from a half-loaded list.
        waitUntil("products") { list.mProlist.size == 10 && list.productEventM != null }
        return list
    }

    /**
     * Collects product IDs into a set, so the assertions ignore order and duplicates. Each entry
     * is cast to MPProductM.ProM, so an entry of any other kind would throw ClassCastException.
     */
    private fun MPProductListActivity.ids() = mProlist.map { (it as MPProductM.ProM).id }.toSet()

    private fun productDetail(): MPProDetailActivity {
        // Always opens the first product of the first series, then waits until mProDetail is set.
        firstSeries().view<RecyclerView>(R.id.rv_product).clickItem(0)
        val detail = follow(MPProDetailActivity::class.java)
        waitUntil("product") { detail.mProDetail != null }
        return detail
    }

    @Test
    fun catalogueSearchesSeriesAndPagesFiltersAndSearchesProducts() {
        val list = firstSeries()
        // failLoadMore is applied to the refresh layout before the upward pull. The next wait
        // requires 12 products, which means the second page adds two items to the first ten.
        failLoadMore(list.view(R.id.refresh_layout))
        pull(list.view(R.id.refresh_layout), up = true)
        waitUntil("page 2") { list.mProlist.size == 12 }
        // The wait compares the whole ID set after the search, so an extra or a missing product
        // fails it, not just a wrong count.
        list.view<EditText>(R.id.et_nav_search).run { setText("白"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil("search") { list.ids() == setOf(1, 2, 3, 4, 8, 10) }
        list.click(R.id.iv_clear)
        list.click(R.id.iv_nav_menu)
        // The filter menu is a popup window, so it is reached through the application shadow's
        // latest popup rather than through the activity's views.
        val pop = shadowOf(app).latestPopupWindow.contentView
        val groups = pop.findViewById<ListView>(R.id.lv_search)
        // All six group rows must be laid out before any choice is made in them.
        waitUntil("filter groups") { groups.childCount == 6 }
        groups.choose(1, 0)
        groups.choose(5, 1)
        pop.findViewById<View>(R.id.tv_submit).performClick()
        val chips = list.view<ViewGroup>(R.id.tfl_type)
        // After submit, the chosen filters appear as chips in tfl_type in the order series, style,
        // price.
        assertEquals(listOf("大理石瓷砖系列", "现代简约", "100-200元"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text })
        waitUntil("series, style and price") { list.ids() == setOf(2, 8, 12) }
        // Clicking a chip drops that filter. Removing the style chip at index 1 widens the result
        // from 3 products to 6.
        chips.getChildAt(1).performClick()
        waitUntil("series and price") { list.ids() == setOf(2, 4, 5, 8, 10, 12) }
        // With the style chip gone, index 0 is still the series chip. Removing it leaves only the
        // price filter and ten products.
        chips.getChildAt(0).performClick()
        waitUntil("price") { list.ids() == setOf(2, 4, 5, 8, 10, 12, 13, 14, 15, 16) }
    }

    @Test
    fun productDetailShowsTheProductCollectsAndShares() {
        val detail = productDetail()
        assertEquals(listOf("MP8001", "客厅", "现代简约", "750×1500"),
            listOf(R.id.tv_title, R.id.tv_space, R.id.tv_style, R.id.tv_norms).map { detail.view<TextView>(it).text })
        // The first child of the banner is a ViewPager, and its adapter must hold two pages.
        assertEquals(2, (detail.view<ViewGroup>(R.id.banner_case).getChildAt(0) as ViewPager).adapter!!.count)
        // Collect toggles on each click. The first click gives the success toast and the filled
        // icon, and the second gives the cancel toast and the stroked icon. Each icon is checked
        // through the resource ID its drawable was created from.
        detail.click(R.id.iv_collect)
        waitForToast("收藏成功")
        assertEquals(R.drawable.collect_fill, shadowOf(detail.view<ImageView>(R.id.iv_collect).drawable).createdFromResId)
        detail.click(R.id.iv_collect)
        waitForToast("取消收藏成功")
        assertEquals(R.drawable.collect_stroke, shadowOf(detail.view<ImageView>(R.id.iv_collect).drawable).createdFromResId)
        detail.shareByQrCodeAndWeChat()
        // The share URL for product 1 must end with the product's ID as its id query parameter.
        assertEquals("http://app.catalog.example:9080/api/product/share?id=1", detail.shareUrl)
    }

    @Test
    fun otherCasesPageTheCasesThatUseTheProduct() {
        productDetail().click(R.id.tv_other_case)
        val cases = follow(MPProductCaseActivity::class.java)
        // The first page holds ten cases. After the upward pull the ID set has eleven entries, so
        // page 2 adds one case, and the set has no 6 or 7.
        waitUntil("cases") { cases.caseList.size == 10 }
        failLoadMore(cases.view(R.id.refresh_layout))
        pull(cases.view(R.id.refresh_layout), up = true)
        waitUntil("page 2") { cases.caseList.map { it.id }.toSet() == setOf(1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13) }
        // Tapping the first case row must start MPCaseDetailActivity.
        cases.view<RecyclerView>(R.id.rv_case).clickItem(0)
        follow(MPCaseDetailActivity::class.java)
    }
}
