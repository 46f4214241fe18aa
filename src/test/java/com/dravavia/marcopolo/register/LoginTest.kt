/*
 * Tests the entry screens. It covers the start screen's register and guest buttons, a login that
 * fills UserUtils, the login form's checks in their order, and the remember-password toggle.
 * login() with no argument leaves the account and password that the remember test expects to find
 * refilled.
 */
package com.dravavia.marcopolo.register

import android.widget.ImageView
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.main.MPTabBarActivity
import com.dravavia.marcopolo.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    @Test
    fun startOffersLogInRegisterAndGuest() {
        val start = launch(MPLoginTypeActivity::class.java)
        start.click(R.id.tv_register)
        follow(MPRegisterActivity::class.java)
        // The start screen is still open after the register screen is followed, so its second
        // button can be clicked on the same instance.
        start.click(R.id.tv_guess)
        follow(MPTabBarActivity::class.java)
    }

    @Test
    fun logInStoresTheUserAndOpensTheTabBar() {
        login("13800000000")
        // A successful login for this number stores user type 4 and the mobile in UserUtils.
        assertEquals(4, UserUtils.loginUser.userType)
        assertEquals("13800000000", UserUtils.loginMobile)
        assertEquals("登录成功", toast())
    }

    @Test
    fun logInChecksItsFieldsAndShowsTheServersMessage() {
        val screen = launch(MPLoginActivity::class.java)
        // Each click shows only the first failing check, in this order: empty account, empty
        // password, then a password of five characters or fewer.
        screen.click(R.id.tv_login)
        assertEquals("登录手机号不能为空", toast())
        screen.type(R.id.et_account, "13800000001")
        screen.click(R.id.tv_login)
        assertEquals("登录密码不能为空", toast())
        screen.type(R.id.et_password, "12345")
        screen.click(R.id.tv_login)
        assertEquals("登录密码必须大于5位", toast())
        screen.type(R.id.et_password, "654321")
        screen.click(R.id.tv_login)
        // A six-character password passes the local checks, so the next toast comes from the
        // server. After a refusal the sessionId stays empty and no activity is started.
        waitUntil("the server's answer") { toast() != "登录密码必须大于5位" }
        assertTrue(toast()!!.isNotEmpty())
        assertEquals("", UserUtils.loginUser.sessionId)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun rememberPasswordTogglesAndRefills() {
        // After login, a new form shows an empty password. Toggling ll_remember selects its icon,
        // and a fresh form then refills both the account and the password.
        login()
        val screen = launch(MPLoginActivity::class.java)
        assertEquals("", screen.view<android.widget.EditText>(R.id.et_password).text.toString())
        screen.click(R.id.ll_remember)
        assertEquals(R.drawable.icon_case_selected, shadowOf(screen.view<ImageView>(R.id.iv_remember).drawable).createdFromResId)
        val again = launch(MPLoginActivity::class.java)
        assertEquals("13800000001", again.view<android.widget.EditText>(R.id.et_account).text.toString())
        assertEquals("123456", again.view<android.widget.EditText>(R.id.et_password).text.toString())
    }
}
