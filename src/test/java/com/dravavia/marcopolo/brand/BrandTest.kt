/*
 * Drives the brand screens under Robolectric against the test server: each test launches or builds
 * a screen, waits on the main looper for server data, acts through clicks, touches and pulls, and
 * checks each started screen through follow. The local helpers gather shown texts, repeat a click
 * until some screen is started, and read the URI a started player was given.
 */
package com.dravavia.marcopolo.brand

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import com.baidu.mapapi.map.MapView
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.activity.*
import com.dravavia.marcopolo.brand.fragment.MPNewsFragment
import com.dravavia.marcopolo.brand.fragment.MPVideoFragment
import com.dravavia.marcopolo.brand.model.MPNewsListM
import com.dravavia.marcopolo.brand.model.MPVideoListM
import com.dravavia.marcopolo.main.MPTabBarActivity
import com.dravavia.marcopolo.product.activity.MPPhotoActivity
import com.dravavia.marcopolo.register.MPLoginTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BrandTest : AppTest() {

    /**
     * Only shown views count, and every TextView adds its text even when blank, so expected lists
     * must match exactly and in order.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> listOf()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> listOf()
    }

    /**
     * The click is repeated on each poll because a click before the data arrives starts nothing;
     * peeking leaves the intent queued for follow.
     */
    private fun Activity.clickUntilStarted(id: Int) =
            waitUntil("a screen to open") { click(id); shadowOf(app).peekNextStartedActivity() != null }

    /**
     * Consumes the next started activity, which must be the player, and returns the URI set on its
     * VideoView.
     */
    private fun played(): String =
            shadowOf(follow(MPVideoPlayerActivity::class.java).view<VideoView>(R.id.video_view)).videoURIString

    @Test
    fun brandPagesSlideAndOpenTheFiveScreens() {
        // The tab bar opens here with no login; the brand pager starts on page 0 and iv_next moves
        // it to page 1.
        launch(MPLoginTypeActivity::class.java).click(R.id.tv_guess)
        val bar = follow(MPTabBarActivity::class.java)
        val pager = bar.view<ViewPager>(R.id.view_pager)
        assertEquals(0, pager.currentItem)
        bar.click(R.id.iv_next)
        assertEquals(1, pager.currentItem)
        // follow consumes each row's intent, so every row must start exactly its own screen.
        mapOf(R.id.rl_brand_memo to MPBrandInfoActivity::class.java, R.id.rl_brand_news to MPBrandNewsActivity::class.java,
                R.id.rl_brand_product to MPProductLineActivity::class.java, R.id.rl_brand_video to MPVideoMenuActivity::class.java,
                R.id.rl_brand_store to MPStoreMapActivity::class.java).forEach { (id, cls) ->
            bar.click(id)
            follow(cls)
        }
    }

    @Test
    fun brandStoryPlaysItsVideo() {
        launch(MPBrandInfoActivity::class.java).clickUntilStarted(R.id.rv_video_info)
        assertTrue(played().endsWith("/files/brand.mp4"))
    }

    @Test
    fun productLineToastsBeforeItsVideoArrivesThenPlaysIt() {
        // Only created, and the click is checked for its toast before anything is waited for;
        // clickUntilStarted then polls until the video screen starts.
        val line = Robolectric.buildActivity(MPProductLineActivity::class.java).create().get()
        line.view<View>(R.id.rl_video).performClick()
        assertEquals("获取视频资源资源失败", toast())
        line.clickUntilStarted(R.id.rl_video)
        assertTrue(played().endsWith("/files/productline.mp4"))
    }

    @Test
    fun newsTabsPageTheirNewsAndAnArticleOpensItsImages() {
        val screen = Robolectric.buildActivity(MPBrandNewsActivity::class.java).setup()
        val news = screen.get()
        val tabs = news.view<View>(R.id.tab_layout)
        waitUntil("tabs") { tabs.texts() == listOf("全部", "品牌动态", "行业资讯") }
        fun page(type: Int) = news.supportFragmentManager.fragments.filterIsInstance<MPNewsFragment>().firstOrNull { it.newsType == type }
        fun list(type: Int) = page(type)?.view?.findViewById<ListView>(R.id.lv_news)
        val all = list(0)!!
        waitUntil("page 1") { all.count == 20 }
        // A failed load-more must not advance the page: the next pull still brings page 2 (20 to
        // 22 items), and a further pull leaves the page at 2.
        failLoadMore(all.parent as View)
        pull(all.parent as View, up = true)
        waitUntil("page 2") { all.count == 22 }
        pull(all.parent as View, up = true)
        assertEquals(2, page(0)!!.page)
        pull(all.parent as View)
        waitUntil("refresh") { all.count == 20 }

        tabs.withText("行业资讯")!!.performClick()
        waitUntil("label 102") { list(102)?.count == 10 }
        val rows = list(102)!!
        val item = rows.adapter.getItem(0) as MPNewsListM.NewsM
        rows.performItemClick(rows.getChildAt(0), 0, 0)
        val web = follow(MPNewsWebActivity::class.java).view<WebView>(R.id.web_news)
        // lastLoadDataWithBaseURL stays null until the article is loaded; the safe calls keep
        // waitUntil polling instead of throwing.
        waitUntil("article") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains(item.title) == true }
        // The first img src of the loaded HTML is passed to the "imageListener" object and must
        // reach the photo screen unchanged.
        val src = Regex("<img[^>]* src=\"([^\"]+)\"").find(shadowOf(web).lastLoadDataWithBaseURL.data)!!.groupValues[1]
        (shadowOf(web).getJavascriptInterface("imageListener") as MPNewsWebActivity.JavaScriptObject).openImage(src)
        assertEquals(src, follow(MPPhotoActivity::class.java).imageUrl)
        // The refresh answer is held while the screen is paused, stopped and destroyed, so it is
        // delivered only after destruction.
        serverHeld { pull(rows.parent as View); screen.pause().stop().destroy() }
    }

    @Test
    fun videoTabsPageTheirVideosAndAnItemPlays() {
        val menu = launch(MPVideoMenuActivity::class.java)
        val tabs = menu.view<View>(R.id.tab_layout)
        waitUntil("tabs") { tabs.texts() == listOf("产品视频", "工艺视频") }
        fun list(type: Int) = menu.supportFragmentManager.fragments.filterIsInstance<MPVideoFragment>()
                .firstOrNull { it.typeId == type }?.view?.findViewById<ListView>(R.id.lv_videos)
        // Type 201's first page has 10 videos and page 2 adds 2; type 202 shows 2.
        waitUntil("page 1") { list(201)?.count == 10 }
        failLoadMore(list(201)!!.parent as View)
        pull(list(201)!!.parent as View, up = true)
        waitUntil("page 2") { list(201)?.count == 12 }
        tabs.withText("工艺视频")!!.performClick()
        waitUntil("label 202") { list(202)?.count == 2 }
        val rows = list(202)!!
        val item = rows.adapter.getItem(1) as MPVideoListM.VideoM
        rows.performItemClick(rows.getChildAt(1), 1, 1)
        assertEquals(item.url, played())
    }

    @Test
    fun storesBecomeMarkersThatShowTheirStore() {
        val map = launch(MPStoreMapActivity::class.java).view<MapView>(R.id.store_map)
        // Five child views once the stores arrive; clicking child 1 adds child 5, whose texts are
        // that store's name, phone and address.
        waitUntil("markers") { map.childCount == 5 }
        map.getChildAt(1).performClick()
        assertEquals(listOf("马可波罗上海静安店", "电话：021-62880002", "地址：上海市静安区南京西路1266号"), map.getChildAt(5).texts())
    }

    @Test
    fun photoShowsItsImageAndCloses() {
        // The image URL is built from the app's api_server string, so it points at the test
        // server.
        val photo = Robolectric.buildActivity(MPPhotoActivity::class.java, Intent(app, MPPhotoActivity::class.java)
                .putExtra("model", app.getString(R.string.api_server) + "/files/teal.png")).setup().get()
        waitUntil("the image") { photo.view<ImageView>(R.id.pv_image).drawable != null }
        photo.click(R.id.iv_close)
        assertTrue(photo.isFinishing)
    }
}
