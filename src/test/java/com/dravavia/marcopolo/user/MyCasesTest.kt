/*
 * Exercises the case and collection screens reached from the Me tab. It covers uploading a case
 * with an image, a product type and four attributes, the upload form's checks in order, the case
 * manager's state tabs, collections with load-more, and paged messages. ViewPager.page takes a
 * page from the FragmentPagerAdapter and selects it. texts scrolls a RecyclerView one row at a
 * time so each row is bound before it is read. The album and type-picker results are fed back by
 * hand instead of through real screens.
 */
package com.dravavia.marcopolo.user

import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.activity.MPCaseDetailActivity
import com.dravavia.marcopolo.product.activity.MPProDetailActivity
import com.dravavia.marcopolo.user.activity.MPCaseCreateActivity
import com.dravavia.marcopolo.user.activity.MPCaseManagerActivity
import com.dravavia.marcopolo.user.activity.MPMessageActivity
import com.dravavia.marcopolo.user.activity.MPMyCollectActivity
import com.dravavia.marcopolo.user.activity.MPProTypeActivity
import com.dravavia.marcopolo.user.fragment.MPCaseManagerFragment
import com.dravavia.marcopolo.user.views.MPCaseStyleView
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

class MyCasesTest : AppTest() {

    /**
     * Logs in, opens tab 3 and, if an option is given, clicks that row. The tests use 0 for
     * collections and 1 for the case manager.
     */
    private fun me(option: Int? = null, mobile: String = "13800000001"): MPUserRootFragment {
        val me = login(mobile).tab<MPUserRootFragment>(3)
        if (option != null) me.view!!.findViewById<ListView>(R.id.lv_options).performItemClick(null, option, 0)
        return me
    }

    /**
     * Returns the adapter's fragment for position i and also makes it the current page.
     */
    private fun ViewPager.page(i: Int) = (adapter as FragmentPagerAdapter).getItem(i).also { currentItem = i }

    /**
     * Selects the tab and waits for a non-empty case list, then returns the IDs in list order. A
     * tab with no cases never satisfies this wait.
     */
    private fun ids(manager: MPCaseManagerActivity, tab: Int) = (manager.view<ViewPager>(R.id.view_pager).page(tab) as MPCaseManagerFragment)
        .run { waitUntil("tab $tab") { myCaseList.isNotEmpty() }; myCaseList.map { it.id } }

    /**
     * Scrolls to each position and idles the main looper so its view holder is bound. mapNotNull
     * drops rows that lack the given text view.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).mapNotNull {
        scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id)?.text?.toString()
    }

    private fun createScreen(mobile: String = "13800000001"): MPCaseCreateActivity {
        me(1, mobile)
        follow(MPCaseManagerActivity::class.java).click(R.id.ll_case_upload)
        // Reaches the create screen through the case manager's upload button, and waits for
        // mRootEven before returning it.
        return follow(MPCaseCreateActivity::class.java).also { c -> waitUntil("classes") { c.mRootEven != null } }
    }

    private fun MPCaseCreateActivity.row(part: Int) = view<RecyclerView>(R.id.rv_case_image).run {
        // Clicks the given part inside the image row at adapter position 0.
        findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(part).performClick()
    }

    private fun MPCaseCreateActivity.pickImage() {
        row(R.id.ll_image)
        // Delivers the album choice straight through AlbumActivity.sResult as one file from
        // stubs/server/files. The looper is then idled so the row updates.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = File("stubs/server/files/red.png").absolutePath }))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MPCaseCreateActivity.returnType(result: Intent) =
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, 10002, result)

    /**
     * Picks the first entry of an attribute view's rv_style list.
     */
    private fun MPCaseCreateActivity.choose(id: Int) = view<MPCaseStyleView>(id).findViewById<RecyclerView>(R.id.rv_style).clickItem(0)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uploadedCaseShowsInTheCaseManager() {
        val create = createScreen("13800000000")
        create.type(R.id.et_case_name, "上海新天地样板间")
        create.type(R.id.et_case_detail, "整屋大理石")
        create.pickImage()
        create.row(R.id.ll_type)
        val types = follow(MPProTypeActivity::class.java)
        // The type list shows 20 entries, then 22 after load-more, then only the searched number.
        waitUntil("numbers") { types.proTypeList.size == 20 }
        failLoadMore(types.view(R.id.refresh_layout))
        pull(types.view(R.id.refresh_layout), up = true)
        waitUntil("page 2") { types.proTypeList.size == 22 }
        types.view<EditText>(R.id.et_nav_search).run { setText("MP8003"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil("search") { types.proTypeList.map { it.number } == listOf("MP8003") }
        types.view<RecyclerView>(R.id.rv_product_type).clickItem(0)
        // Clicking a type sets result code 10002, and its result intent is passed on to the create
        // screen.
        assertEquals(10002, shadowOf(types).resultCode)
        create.returnType(shadowOf(types).resultIntent)
        listOf(R.id.mp_case_style, R.id.mp_case_area, R.id.mp_case_space, R.id.mp_case_city).forEach { create.choose(it) }
        create.click(R.id.tv_submit)
        waitForToast("上传成功")
        waitUntil("result") { create.isFinishing }
        assertEquals(10002, shadowOf(create).resultCode)
        // The server records the upload as case 15 with one image, and tab 1 of the case manager
        // then lists only that case.
        assert(serverLog.contains("case 15 uploaded by 13800000000 with 1 images"))
        me(1, "13800000000")
        assertEquals(listOf(15), ids(follow(MPCaseManagerActivity::class.java), 1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uploadChecksEachFieldWithItsMessage() {
        val create = createScreen()
        // refused clicks submit and asserts the toast. Each step supplies one more field, so the
        // checks appear in the form's order: name, description, image, image and type together,
        // style, space, area, then city.
        fun refused(message: String) = create.click(R.id.tv_submit).also { assertEquals(message, toast()) }
        refused("案例名不能为空")
        create.type(R.id.et_case_name, "样板间")
        refused("案例描述不能为空")
        create.type(R.id.et_case_detail, "描述")
        refused("案例图片不能为空")
        create.row(R.id.ll_type)
        // The type is returned before any image is picked, which triggers the message for an image
        // and type that are both required.
        create.returnType(Intent().putExtra("model", """{"id":3,"number":"MP8003"}"""))
        refused("选择的案例图片和型号均不能为空")
        create.pickImage()
        refused("请选择风格属性")
        create.choose(R.id.mp_case_style)
        refused("请选择空间属性")
        create.choose(R.id.mp_case_space)
        refused("请选择面积属性")
        create.choose(R.id.mp_case_area)
        refused("请选择城市属性")
    }

    @Test
    fun caseManagerShowsOwnCasesByStateAndOpensUpload() {
        me(1)
        val manager = follow(MPCaseManagerActivity::class.java)
        // Tab 0 lists all of the user's own cases. Tab 1 holds case 14, and tab 2 holds 1, 5 and
        // 9.
        assertEquals(listOf(14, 1, 5, 9), ids(manager, 0))
        assertEquals(listOf(14), ids(manager, 1))
        assertEquals(listOf(1, 5, 9), ids(manager, 2))
        // A second manager is built and destroyed inside serverHeld, and the first manager must
        // still open the upload screen afterwards.
        serverHeld { Robolectric.buildActivity(MPCaseManagerActivity::class.java).setup().pause().stop().destroy() }
        manager.click(R.id.ll_case_upload)
        follow(MPCaseCreateActivity::class.java)
    }

    @Test
    fun collectionsListProductsAndCasesThatOpenTheirDetail() {
        me(0)
        val collect = follow(MPMyCollectActivity::class.java)
        val pager = collect.view<ViewPager>(R.id.view_pager)
        val products = pager.page(0).view!!.findViewById<RecyclerView>(R.id.rv_product)
        // Collections start with one product and one case, and each opens its own detail.
        waitUntil("products") { products.adapter!!.itemCount == 1 }
        products.clickItem(0)
        val product = follow(MPProDetailActivity::class.java)
        waitUntil("product") { product.mProDetail?.number == "MW6001" }
        val cases = pager.page(1).view!!.findViewById<RecyclerView>(R.id.rv_case)
        waitUntil("cases") { cases.adapter!!.itemCount == 1 }
        cases.clickItem(0)
        val case = follow(MPCaseDetailActivity::class.java)
        waitUntil("case") { case.caseDetail?.id == 2 }
        // The case's first chip opens a product. Collecting that product makes the products page
        // reload with two entries.
        case.view<ViewGroup>(R.id.tfl_type).getChildAt(0).performClick()
        val chosen = follow(MPProDetailActivity::class.java)
        waitUntil("MP8001") { chosen.mProDetail != null }
        chosen.click(R.id.iv_collect)
        waitForToast("收藏成功")
        pager.currentItem = 0
        pull(products.parent as View)
        waitUntil("collected") { products.adapter!!.itemCount == 2 }
        // Both the titles and their order are checked, not just the count.
        assertEquals(listOf("爵士白", "北欧橡木"), products.texts(R.id.tv_title))
    }

    @Test
    fun loadMoreSkipsItemsAlreadyShownWhenPagesShift() {
        me(0, "13800000002")
        // Builds a detail activity for product "id-<n>", waits for it to load, taps collect and
        // expects the success toast.
        fun collect(id: Int) = Robolectric.buildActivity(MPProDetailActivity::class.java, Intent().putExtra("model", "id-$id")).setup().get()
            .also { d -> waitUntil("product $id") { d.mProDetail != null }; d.click(R.id.iv_collect); waitForToast("收藏成功") }
        (1..11).forEach { collect(it) }
        val collect = follow(MPMyCollectActivity::class.java)
        val products = collect.view<ViewPager>(R.id.view_pager).page(0).view!!.findViewById<RecyclerView>(R.id.rv_product)
        // Eleven products are collected before the list opens, so page one shows ten of them.
        waitUntil("products") { products.adapter!!.itemCount == 10 }
        // Collecting a twelfth product after page one has loaded shifts later pages by one, so
        // page two repeats an item that is already shown. Skipping that item yields 11 rows with
        // 11 distinct titles, and the new product is not shown.
        collect(12)
        pull(products.parent as View, up = true)
        waitUntil("page 2") { products.adapter!!.itemCount > 10 }
        assertEquals(11, products.texts(R.id.tv_title).distinct().size)
        assertEquals(11, products.adapter!!.itemCount)
    }

    @Test
    fun messagesArePagedUnderMonthHeadsWithTheirReadState() {
        me().view!!.findViewById<View>(R.id.iv_mine_message).performClick()
        val messages = follow(MPMessageActivity::class.java)
        val list = messages.view<RecyclerView>(R.id.rv_message)
        // The first page gives 12 adapter items, and month head rows count among them.
        waitUntil("notices") { list.adapter!!.itemCount == 12 }
        fun item(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // Position 0 is a month head TextView and position 1 is the first notice. The tv_status
        // backgrounds of positions 1 and 2 use the gray shape and the red shape respectively.
        assertEquals("2024-06", (item(0) as TextView).text)
        assertEquals("系统升级通知", item(1).findViewById<TextView>(R.id.tv_message).text)
        assertEquals(listOf(R.drawable.shape_login_cor_gray_solid_5, R.drawable.shape_login_cor_red_5),
            (1..2).map { shadowOf(item(it).findViewById<View>(R.id.tv_status).background).createdFromResId })
        failLoadMore(messages.view(R.id.refresh_layout))
        pull(messages.view(R.id.refresh_layout), up = true)
        // Page 2 adds three items. The head rows across both pages are three different months with
        // no repeat, in descending order.
        waitUntil("page 2") { list.adapter!!.itemCount == 15 }
        assertEquals(listOf("2024-06", "2024-05", "2024-04"), list.texts(R.id.item_message_head).filter { it.startsWith("2024") })
    }
}
