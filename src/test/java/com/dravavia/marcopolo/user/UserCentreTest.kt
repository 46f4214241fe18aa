/*
 * Checks the Me tab and the screens it opens. It covers the profile header and sign button, the
 * options each user type sees, rankings, daily sign-in, settings with cache clearing and logout,
 * feedback, user info edits, and the email editor. me() returns the tab fragment's root view. The
 * small extensions read texts, tap and idle the looper, and consume the next started activity, so
 * most assertions compare whole lists of texts at once.
 */
package com.dravavia.marcopolo.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.register.MPLoginTypeActivity
import com.dravavia.marcopolo.user.activity.*
import com.dravavia.marcopolo.user.fragment.MPRankingFragment
import com.dravavia.marcopolo.utils.UserUtils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UserCentreTest : AppTest() {

    /** Logs in and opens the Me tab. */
    private fun me(mobile: String): View {
        val tabs = login(mobile)
        tabs.view<ViewGroup>(R.id.tab_bar).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The looper is idled before the lookup so the fragment tagged "3" has been attached.
        return (tabs.supportFragmentManager.findFragmentByTag("3") as MPUserRootFragment).view!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)

    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Takes the next started activity from the application shadow. Consecutive calls each see one
     * newer start, in the order the starts happened.
     */
    private fun opened(cls: Class<*>) = assertEquals(cls.name, shadowOf(app).nextStartedActivity?.component?.className)

    /**
     * Presses the positive button of the latest dialog. This fails with ClassCastException if that
     * dialog is not a MaterialDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

    /**
     * Renders each row through the adapter, so rows off screen are read as well.
     */
    private fun ListView.rows(textId: Int) = (0 until adapter.count).map { adapter.getView(it, null, this).text(textId) }

    @Test
    fun meShowsTheUserSignsWhenAllowedAndOpensItsScreens() {
        val me = me("13800000000")
        waitUntil("home") { me.text(R.id.tv_user_name) == "陈晓东" }
        assertEquals(listOf("马可波罗北京朝阳旗舰店", "2名", "260", "0天"),
            listOf(R.id.tv_user_job, R.id.tv_score_ranking, R.id.tv_total_score, R.id.tv_sign_days).map { me.text(it) })
        val sign = me.findViewById<View>(R.id.tv_sign_btn)
        // Before signing, the button uses the red shape. Signing adds 5 points (260 becomes 265),
        // sets the day count to 1 and switches the button to the gray shape.
        assertEquals(R.drawable.shape_cor_red_15, shadowOf(sign.background).createdFromResId)
        me.tap(R.id.tv_sign_btn)
        waitUntil("signed") { me.text(R.id.tv_total_score) == "265" }
        assertEquals("1天", me.text(R.id.tv_sign_days))
        assertEquals(R.drawable.shape_cor_gray_15, shadowOf(sign.background).createdFromResId)
        // A second tap after signing shows no new dialog, because the latest dialog is still the
        // same object.
        val progress = ShadowDialog.getLatestDialog()
        me.tap(R.id.tv_sign_btn)
        assertSame(progress, ShadowDialog.getLatestDialog())

        val options = me.findViewById<ListView>(R.id.lv_options)
        // A type-4 user sees three options, and each one, tapped in order, starts its own screen.
        assertEquals(listOf("我的收藏", "案例管理", "注册审核"), options.rows(R.id.tv_option_title))
        listOf(MPMyCollectActivity::class.java, MPCaseManagerActivity::class.java, MPMyAuditActivity::class.java).forEachIndexed { i, cls ->
            options.performItemClick(null, i, 0)
            opened(cls)
        }
        // Both ll_score_ranking and ll_total_score open the ranking screen.
        listOf(R.id.ll_day_sign to MPDaySignActivity::class.java, R.id.iv_mine_message to MPMessageActivity::class.java,
            R.id.iv_setting to MPSettingActivity::class.java, R.id.ll_score_ranking to MPRankingActivity::class.java,
            R.id.ll_total_score to MPRankingActivity::class.java, R.id.iv_day_sign to MPUserInfoActivity::class.java).forEach { (id, cls) ->
            me.tap(id)
            opened(cls)
        }
    }

    @Test
    fun registrationAuditIsNotOfferedToUserTypes1To3() {
        val me = me("13800000001")
        waitUntil("home") { me.text(R.id.tv_user_name) == "李娜" }
        // This user sees two options and no audit row.
        assertEquals(listOf("我的收藏", "案例管理"), me.findViewById<ListView>(R.id.lv_options).rows(R.id.tv_option_title))
    }

    @Test
    fun rankingShowsNationalAndStoreRanksWithTheUsersOwn() {
        me("13800000004").tap(R.id.ll_score_ranking)
        val ranking = follow(MPRankingActivity::class.java)
        waitUntil("ranking") { ranking.text(R.id.tv_score) == "150" }
        assertEquals("4", ranking.text(R.id.tv_ranking_no))
        // The fragments are found by rankingType 1 and 2 and split into users and stores.
        val (users, stores) = listOf(1, 2).map { type ->
            ranking.supportFragmentManager.fragments.filterIsInstance<MPRankingFragment>().first { it.rankingType == type }.view!!
        }
        waitUntil("lists") { users.findViewById<ListView>(R.id.lv_list).adapter.count == 6 && stores.findViewById<ListView>(R.id.lv_list).adapter.count == 6 }
        // Each list has six rows, and the last user row has an empty name.
        assertEquals(listOf("张伟", "陈晓东", "李娜", "赵敏", "刘洋", ""), users.findViewById<ListView>(R.id.lv_list).rows(R.id.tv_user_name))
        // The users header shows the logged-in user's own entry, rank 4 with 150 points.
        assertEquals(listOf("赵敏", "马可波罗深圳南山店", "150", "4"), listOf(R.id.tv_title, R.id.tv_sub_title, R.id.tv_score, R.id.tv_ranking_no).map { users.text(it) })
        assertEquals("马可波罗北京朝阳旗舰店", stores.findViewById<ListView>(R.id.lv_list).rows(R.id.tv_user_name)[0])
        assertEquals(listOf("马可波罗深圳南山店", "广东省深圳市", "150"), listOf(R.id.tv_title, R.id.tv_sub_title, R.id.tv_score).map { stores.text(it) })
        // The stores header uses the rank-3 icon in iv_ranking_no.
        assertEquals(R.drawable.icon_ranking_3, shadowOf(stores.findViewById<android.widget.ImageView>(R.id.iv_ranking_no).drawable).createdFromResId)

        // A ranking screen is built and destroyed inside serverHeld. A fresh one must then load
        // six rows in both lists, and again after recreate.
        serverHeld { Robolectric.buildActivity(MPRankingActivity::class.java).setup().pause().stop().destroy() }
        val again = Robolectric.buildActivity(MPRankingActivity::class.java).setup()
        waitUntil("ranking") { again.get().text(R.id.tv_score) == "150" }
        fun rows() = again.get().supportFragmentManager.fragments.filterIsInstance<MPRankingFragment>()
            .map { it.view!!.findViewById<ListView>(R.id.lv_list).adapter.count }
        waitUntil("lists") { rows() == listOf(6, 6) }
        again.recreate()
        waitUntil("lists after recreation") { rows() == listOf(6, 6) }
    }

    @Test
    fun daySignAddsFivePointsOnceADay() {
        me("13800000003").tap(R.id.ll_day_sign)
        val first = follow(MPDaySignActivity::class.java)
        // The first screen shows a popup and 95 points. A second launch toasts that today is
        // already signed, shows 100 and opens no new popup.
        waitUntil("sign popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow
        assertEquals("95", first.text(R.id.tv_total_score))
        val again = launch(MPDaySignActivity::class.java)
        waitForToast("今天已经签到过了，明天再来吧")
        assertEquals("100", again.text(R.id.tv_total_score))
        assertSame(popup, shadowOf(app).latestPopupWindow)
    }

    @Test
    fun settingsClearTheCacheOpenTheirScreensAndLogOut() {
        val me = me("13800000001")
        // A 4096-byte file in the cache directory shows as 4KB. Confirming the clear dialog shows
        // 0KB and deletes the file.
        val cached = File(app.cacheDir, "cached").apply { writeBytes(ByteArray(4096)) }
        me.tap(R.id.iv_setting)
        val settings = follow(MPSettingActivity::class.java)
        assertEquals("4KB", settings.text(R.id.tv_cache_size))
        settings.click(R.id.ll_cache)
        confirm()
        assertEquals("0KB", settings.text(R.id.tv_cache_size))
        assertFalse(cached.exists())
        settings.click(R.id.ll_feedback)
        opened(MPFeedbackActivity::class.java)
        settings.click(R.id.ll_user_info)
        opened(MPUserInfoActivity::class.java)
        // Confirming logout empties the sessionId and opens the start screen. It also finishes
        // both the settings screen and the activity hosting the Me tab, and logs a POST to the
        // logout endpoint with status 200.
        settings.click(R.id.tv_logout)
        confirm()
        waitUntil("logged out") { UserUtils.loginUser.sessionId.isEmpty() }
        follow(MPLoginTypeActivity::class.java)
        assertTrue(settings.isFinishing && (me.context as Activity).isFinishing)
        assertTrue(serverLog.any { it.startsWith("POST /api/account/logout -> 200") })
    }

    @Test
    fun feedbackCountsCharactersAndIsStoredOnTheServer() {
        me("13800000002").tap(R.id.iv_setting)
        follow(MPSettingActivity::class.java).click(R.id.ll_feedback)
        val feedback = follow(MPFeedbackActivity::class.java)
        // Whitespace-only content is refused. The nine-character input with one leading and one
        // trailing space counts as 7 characters, and the server log line ends with the trimmed
        // text.
        feedback.type(R.id.et_content, "  ")
        feedback.click(R.id.tv_submit)
        assertEquals("内容不能为空", toast())
        feedback.type(R.id.et_content, " 砖面再防滑一些 ")
        assertEquals("7/200", feedback.text(R.id.tv_text_count))
        feedback.click(R.id.tv_submit)
        waitForToast("反馈成功")
        assertTrue(serverLog.any { it.startsWith("problem ") && it.endsWith(" 砖面再防滑一些") })
        waitUntil("closed") { feedback.isFinishing }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun userInfoSavesEmailBirthdayAndHead() {
        me("13800000000").tap(R.id.iv_day_sign)
        val info = follow(MPUserInfoActivity::class.java)
        waitUntil("user") { info.text(R.id.tv_user_name) == "陈晓东" }
        assertEquals(listOf("13800000000", "马可波罗北京朝阳旗舰店", "1980-03-12", "chenxd@example.com"),
            listOf(R.id.tv_user_mobile, R.id.tv_user_store, R.id.tv_user_birth, R.id.tv_user_email).map { info.text(it) })

        info.click(R.id.ll_user_email)
        val edit = follow(MPEmailEditActivity::class.java)
        edit.type(R.id.et_email, "chen.new@example.com")
        edit.click(R.id.tv_submit)
        shadowOf(info).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitUntil("email") { info.text(R.id.tv_user_email) == "chen.new@example.com" }

        info.click(R.id.ll_user_birth)
        // The date picker is found by its tag in the platform fragment manager. Its month argument
        // is zero-based, so 4 shows as the fifth month.
        val picker = info.fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        picker.onDateSetListener.onDateSet(picker, 1991, 4, 6)
        waitUntil("birthday") { info.text(R.id.tv_user_birth) == "1991-05-06" }

        info.click(R.id.iv_user_head)
        opened(AlbumActivity::class.java)
        // uploadImage is private, so reflection calls it with a file path and the album is
        // skipped.
        MPUserInfoActivity::class.java.getDeclaredMethod("uploadImage", String::class.java).apply { isAccessible = true }
            .invoke(info, "stubs/server/files/teal.png")
        waitUntil("head") { serverLog.any { it.startsWith("POST /api/user/updateHead -> 200") } }

        // A new user info screen reloads the data: the email and birthday keep their new values,
        // and head points at an uploaded png.
        val again = launch(MPUserInfoActivity::class.java)
        waitUntil("reloaded") { again.mUserDetail != null }
        again.mUserDetail!!.run {
            assertEquals(listOf("chen.new@example.com", "1991-05-06"), listOf(email, birthDay))
            assertTrue(head, head.matches(Regex(".*/files/upload\\d+\\.png")))
        }
    }

    @Test
    fun emailEditRefusesEmptyAndUnchanged() {
        // The editor starts with the current email from the "model" extra. An unchanged submit is
        // refused first, then a blank one, and the screen stays open.
        val intent = Intent(app, MPEmailEditActivity::class.java).putExtra("model", "lina@example.com")
        val edit = Robolectric.buildActivity(MPEmailEditActivity::class.java, intent).setup().get()
        edit.click(R.id.tv_submit)
        assertEquals("未做任何修改，无需提交", toast())
        edit.type(R.id.et_email, " ")
        edit.click(R.id.tv_submit)
        assertEquals("邮箱不能为空", toast())
        assertFalse(edit.isFinishing)
    }
}
