/*
 * Covers password reset and registration from end to end. It checks the reset screen's code
 * request and field checks, then registers a store user and has a type-4 user pass one pending
 * application and reject another in the audit tabs. Finally it logs in as the approved user.
 * Verification codes are read back from serverLog, so getCode only reads the log after the
 * countdown has started.
 */
package com.dravavia.marcopolo.register

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.register.model.MPLoginUserM
import com.dravavia.marcopolo.user.MPUserRootFragment
import com.dravavia.marcopolo.user.activity.MPMyAuditActivity
import com.dravavia.marcopolo.user.activity.MPRegisterAuditActivity
import com.dravavia.marcopolo.user.fragment.MPMyAuditFragment
import com.dravavia.marcopolo.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PasswordAndRegisterTest : AppTest() {

    private fun forgotScreen(): MPForgotPasswordActivity {
        launch(MPLoginActivity::class.java).click(R.id.ll_forget)
        return follow(MPForgotPasswordActivity::class.java)
    }

    /**
     * Requests a code and returns the last word of the newest serverLog line that starts with
     * "code <mobile> ". Waiting for a countdown value between 1 and 60 ensures the request was
     * made before the log is read.
     */
    private fun MPForgotPasswordActivity.getCode(mobile: String): String {
        type(R.id.et_account, mobile)
        click(R.id.tv_get_code)
        waitUntil("countdown") { view<TextView>(R.id.tv_get_code).text.toString().toIntOrNull() in 1..60 }
        return serverLog.last { it.startsWith("code $mobile ") }.substringAfterLast(' ')
    }

    private fun Activity.tvText(id: Int) = view<TextView>(id).text.toString()

    /** Clicks the row of a list that the list's own adapter draws with this name. */
    private fun ListView.pick(name: String, textId: Int) {
        // at(i) builds a fresh row view from the adapter, so rows that are not on screen can still
        // be matched by their text.
        fun at(i: Int) = adapter.getView(i, null, this).findViewById<TextView>(textId).text.toString()
        // Waits until some row shows the name, then clicks the first position whose text matches.
        waitUntil(name) { (0 until adapter.count).any { at(it) == name } }
        performItemClick(null, (0 until adapter.count).first { at(it) == name }, 0)
    }

    @Test
    fun forgottenPasswordIsResetWithTheCodeAndThenLogsIn() {
        val screen = forgotScreen()
        // The code from getCode is typed as returned. The reset succeeds and the screen finishes,
        // after which the new password logs in.
        screen.type(R.id.et_verify_code, screen.getCode("13800000002"))
        screen.type(R.id.et_password, "654321")
        screen.type(R.id.et_password_again, "654321")
        screen.click(R.id.tv_next)
        waitForToast("密码重置成功")
        assertTrue(screen.isFinishing)
        login("13800000002", "654321")
        assertEquals("登录成功", toast())
    }

    @Test
    fun forgottenPasswordChecksItsFields() {
        val screen = forgotScreen()
        fun next(message: String) = screen.click(R.id.tv_next).also { assertEquals(message, toast()) }
        // A ten-digit number is refused before any code is requested.
        screen.type(R.id.et_account, "1380000000")
        screen.click(R.id.tv_get_code)
        assertEquals("请输入正确的手机号码", toast())
        val code = screen.getCode("13800000003")
        // Changing the number after a code was sent is refused, even though the code itself is
        // correct.
        screen.type(R.id.et_account, "13800000004")
        next("手机号码变更，请重新获取验证码")
        screen.type(R.id.et_account, "13800000003")
        screen.type(R.id.et_verify_code, "123")
        next("请输入正确的验证码")
        screen.type(R.id.et_verify_code, code)
        screen.type(R.id.et_password, "12345")
        next("请输入6-20位的新密码")
        screen.type(R.id.et_password, "123456")
        screen.type(R.id.et_password_again, "1234567")
        next("两次密码输入不一致")
        // Builds a wrong code that keeps six digits by adding one and wrapping with % 1000000, so
        // 999999 becomes 000000. It passes every local check and is refused only by the server's
        // answer.
        screen.type(R.id.et_verify_code, "%06d".format((code.toInt() + 1) % 1000000))
        screen.type(R.id.et_password_again, "123456")
        screen.click(R.id.tv_next)
        waitForToast("验证码错误")
    }

    @Test
    fun registrationIsAuditedAndThenLogsIn() {
        launch(MPLoginTypeActivity::class.java).click(R.id.tv_register)
        // lateinit is needed because reg is assigned inside the serverHeld lambda but used after
        // it.
        lateinit var reg: MPRegisterActivity
        serverHeld {
            reg = follow(MPRegisterActivity::class.java)
            reg.click(R.id.tv_store)
        }
        reg.type(R.id.et_name, "王芳")
        reg.type(R.id.et_account, "13900000009")
        reg.type(R.id.et_password, "123456")
        reg.type(R.id.et_password_again, "123456")
        // addressUtils is private, so reflection reads it. The province list's row count must
        // equal its provinceList size.
        val address = reg.javaClass.getDeclaredField("addressUtils").apply { isAccessible = true }.get(reg) as MPAddressUtils
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(address.provinceList.size, dialog.findViewById<ListView>(R.id.lv_province).count)
        // Province, city and store are picked in that order. The store field then shows all three
        // joined by single spaces.
        dialog.findViewById<ListView>(R.id.lv_province).pick("广东省", R.id.tv_address)
        dialog.findViewById<ListView>(R.id.lv_city).pick("佛山市", R.id.tv_address)
        dialog.findViewById<ListView>(R.id.lv_store).pick("马可波罗佛山禅城店", R.id.tv_address)
        assertEquals("广东省 佛山市 马可波罗佛山禅城店", reg.tvText(R.id.tv_store))
        reg.click(R.id.tv_submit)
        waitForToast("注册成功，请等待审核")
        assertTrue(reg.isFinishing)

        // Logs in as the type-4 user. Tab child 3 is clicked and the looper idled so that the
        // fragment tagged "3" exists, and option row 2 opens the audit screen.
        val tabs = login("13800000000")
        tabs.view<ViewGroup>(R.id.tab_bar).getChildAt(3).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (tabs.supportFragmentManager.findFragmentByTag("3") as MPUserRootFragment).view!!
            .findViewById<ListView>(R.id.lv_options).performItemClick(null, 2, 0)
        val audit = follow(MPMyAuditActivity::class.java)
        // Finds an audit fragment by its status. The tabs use 3 for all, 0 for pending and 1 for
        // audited. Row states read 0 while pending, 1 after a pass and 2 after a rejection.
        fun list(state: Int) = audit.supportFragmentManager.fragments.filterIsInstance<MPMyAuditFragment>().firstOrNull { it.status == state }
        fun tab(title: String, state: Int, names: String) {
            audit.view<View>(R.id.tab_layout).withText(title)!!.performClick()
            // Rows are rendered as name plus state digit and joined with ", ", so the wait also
            // checks their order.
            waitUntil("$title $names") { list(state)?.myAuditList?.joinToString { it.name + it.state } == names }
        }
        tab("全部", 3, "王芳0, 孙丽0, 周强2, 刘洋1")
        tab("待审核", 0, "王芳0, 孙丽0")
        val all = list(3)!!
        // Inside serverHeld the all tab is pulled and then the audited tab is selected. At that
        // point the all fragment's view is already null, and the tab checks that follow must still
        // pass.
        serverHeld {
            pull(all.view!!.findViewById(R.id.refresh_layout))
            audit.view<View>(R.id.tab_layout).withText("已审核")!!.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(null, all.view)
        }
        tab("已审核", 1, "周强2, 刘洋1")
        tab("待审核", 0, "王芳0, 孙丽0")
        fun decide(name: String, mobile: String, button: Int) {
            val pending = list(0)!!
            // Clicks the applicant's row by its index in myAuditList. The detail must then show
            // the unaudited status, the mobile and the store.
            pending.view!!.findViewById<ListView>(R.id.lv_apply).performItemClick(null, pending.myAuditList.indexOfFirst { it.name == name }, 0)
            val detail = follow(MPRegisterAuditActivity::class.java)
            waitUntil("detail") { detail.tvText(R.id.tv_name) == name }
            assertEquals("状态：未审核 $mobile 马可波罗佛山禅城店", listOf(R.id.tv_status, R.id.tv_mobile, R.id.tv_store).joinToString(" ") { detail.tvText(it) })
            detail.click(button)
            waitUntil("audited") { detail.isFinishing }
            // Robolectric does not deliver activity results by itself, so the detail's result code
            // and intent are handed to the audit screen here.
            shadowOf(audit).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        }
        decide("王芳", "13900000009", R.id.tv_pass)
        // After a pass, the applicant heads the audited list with state 1.
        waitUntil("reload after pass") { list(1)!!.myAuditList.joinToString { it.name + it.state } == "王芳1, 周强2, 刘洋1" }
        tab("待审核", 0, "孙丽0")
        decide("孙丽", "13900000001", R.id.tv_cancel)
        // A rejection sets state 2. The pending list becomes empty, and the all list keeps its
        // order with the new states.
        waitUntil("reload after reject") { list(0)!!.myAuditList.isEmpty() && list(3)!!.myAuditList.joinToString { it.name + it.state } == "王芳1, 孙丽2, 周强2, 刘洋1" }

        // Replaces the stored user with a new MPLoginUserM before logging in as the newly approved
        // account.
        UserUtils.loginUser = MPLoginUserM()
        login("13900000009")
        assertEquals("登录成功", toast())
    }
}
