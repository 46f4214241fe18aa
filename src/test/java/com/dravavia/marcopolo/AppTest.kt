package com.dravavia.marcopolo

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import apiserver.ApiServer
import com.dravavia.marcopolo.main.MPTabBarActivity
import com.dravavia.marcopolo.register.MPLoginActivity
import com.dravavia.marcopolo.register.MPLoginTypeActivity
import com.dravavia.marcopolo.utils.UserUtils
import okhttp3.HttpUrl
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

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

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
