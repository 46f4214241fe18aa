package com.dravavia.marcopolo

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import apiserver.ApiServer
import com.dravavia.marcopolo.main.MPTabBarActivity
import com.dravavia.marcopolo.register.MPLoginActivity
import com.dravavia.marcopolo.register.MPLoginTypeActivity
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.UserUtils
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/**
 * Runs the app under Robolectric against the API server replacement, started where the app's setting points
 * with a fresh copy of its seed data for each test class.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private var server: ApiServer? = null
        val serverLog: List<String> get() = server!!.log

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            server = null
        }
    }

    val app: MPApp get() = RuntimeEnvironment.getApplication() as MPApp

    @Before
    fun startServer() {
        if (server == null) server = ApiServer.start(HttpUrl.get(app.getString(R.string.api_server)).port())
    }

    /** Idles the main looper, where the responses arrive, until the condition holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    fun <T : Activity> launch(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /** Starts the activity the app last asked for, with the intent it made, and checks its class. */
    fun <T : Activity> follow(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity was started")
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

    fun Activity.click(id: Int) {
        assert(view<View>(id).performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Scrolls a refresh layout's list to its start and drags down (refresh), or to its end and drags up (load more). */
    fun pull(layout: View, up: Boolean = false) {
        when (val list = (layout as ViewGroup).getChildAt(0)) {
            is RecyclerView -> list.scrollToPosition(if (up) list.adapter!!.itemCount - 1 else 0)
            is ListView -> list.setSelection(if (up) list.count - 1 else 0)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val (from, to) = if (up) 400f to 0f else 0f to 400f
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps a tab of the tab bar and returns the fragment it shows. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> MPTabBarActivity.tab(index: Int): T {
        view<ViewGroup>(R.id.tab_bar).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag("$index") as T
    }

    fun RecyclerView.clickItem(position: Int) {
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens a group of a filter popup and taps one of its options. */
    fun ListView.choose(row: Int, option: Int) {
        getChildAt(row).findViewById<View>(R.id.ll_title).performClick()
        waitUntil("options") { getChildAt(row).findViewById<RecyclerView>(R.id.rv_content).childCount > option }
        getChildAt(row).findViewById<RecyclerView>(R.id.rv_content).clickItem(option)
    }

    /** The view of this tree that shows the text. */
    fun View.withText(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    /** Opens the share popup's QR code, then its WeChat share, which asks for permissions first. */
    fun Activity.shareByQrCodeAndWeChat() {
        click(R.id.iv_share)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_qr_code).performClick()
        val qr = shadowOf(app).latestPopupWindow.contentView.findViewById<ImageView>(R.id.iv_qrcode)
        waitUntil("QR code") { qr.drawable != null }
        click(R.id.iv_share)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_wx_share).performClick()
        assertEquals(123, shadowOf(this).lastRequestedPermission.requestCode)
        onRequestPermissionsResult(123, arrayOf(), intArrayOf())
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private val httpClient = MPNetwork::class.java.getDeclaredField("mHttpClient").apply { isAccessible = true }

    /** Runs the block while the server holds back its answers, then lets the app take them all. */
    fun serverHeld(block: () -> Unit) {
        synchronized(server!!) { block() }
        waitUntil("the held answers") { (httpClient.get(null) as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the block with every call of the app's HTTP client failing, as when the network is down. */
    fun offline(block: () -> Unit) {
        val client = httpClient.get(null) as OkHttpClient
        httpClient.set(null, client.newBuilder().addInterceptor { throw IOException("offline") }.build())
        try { block() } finally { httpClient.set(null, client) }
    }

    /** Pulls up to load more while the network is down, so that page fails. */
    fun failLoadMore(layout: View) = offline {
        pull(layout, up = true)
        waitForToast("网络请求错误")
    }

    fun waitForToast(text: String) = waitUntil("toast $text") { toast() == text }

    /** Logs in through the launcher and the log-in screen, as a person would, and opens the tab bar. */
    fun login(mobile: String = "13800000001", password: String = "123456"): MPTabBarActivity {
        launch(MPLoginTypeActivity::class.java).click(R.id.tv_login)
        follow(MPLoginActivity::class.java).run {
            type(R.id.et_account, mobile)
            type(R.id.et_password, password)
            click(R.id.tv_login)
        }
        waitUntil("log in") { UserUtils.loginUser.sessionId.isNotEmpty() }
        return follow(MPTabBarActivity::class.java)
    }
}
