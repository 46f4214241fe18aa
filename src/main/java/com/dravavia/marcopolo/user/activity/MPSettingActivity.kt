/*
 * Builds the settings screen, with a back button, links to the feedback and user-info screens, a
 * cache-size row that can clear the cache, and a logout action. onCreate inflates the layout
 * first, then setupViews wires the click handlers. The cache and logout rows each ask for
 * confirmation in a dialog before doing anything. Logout posts the current sessionId, then resets
 * the stored user, opens the login-type screen and calls exitAll.
 */
package com.dravavia.marcopolo.user.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.DataCleanManager
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.dravavia.marcopolo.utils.exitAll
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.register.MPLoginTypeActivity
import com.dravavia.marcopolo.register.model.MPLoginUserM
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zhy.autolayout.AutoLayoutActivity

class MPSettingActivity : AutoLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // setupViews must run after setContentView, because every findViewById call in it looks up
        // views from the layout inflated here.
        this.setupViews()
    }

    private fun setupViews() {
        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener {
            this.finish()
        }
        findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            gp_startActivity(this, MPFeedbackActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener {
            gp_startActivity(this, MPUserInfoActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // Only the positive button starts logout; the negative button does nothing, and a
            // touch outside cannot dismiss the dialog.
            MaterialDialog.Builder(this)
                    .title("提示")
                    .content("确认退出当前账号？")
                    .negativeText("取消")
                    .positiveText("确定")
                    .onAny { dialog, which ->
                        if (which == DialogAction.POSITIVE) {
                           this.requestForLogout()
                        }
                    }
                    .canceledOnTouchOutside(false)
                    .autoDismiss(true)
                    .show()
        }
        val tvCacheSize = findViewById<TextView>(R.id.tv_cache_size)
        // The size is read once, when the screen is built, so the label is not refreshed if the
        // cache changes later.
        tvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
        findViewById<LinearLayout>(R.id.ll_cache).setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("提示")
                    .content("确认删除所有缓存？")
                    .negativeText("取消")
                    .positiveText("确定")
                    .onAny { dialog, which ->
                        if (which == DialogAction.POSITIVE) {
                            DataCleanManager.clearAllCache(this)
                            // The label is set to a fixed text rather than measured again after
                            // clearing.
                            tvCacheSize.text = "0KB"
                        }
                    }
                    .canceledOnTouchOutside(false)
                    .autoDismiss(true)
                    .show()
        }
    }

    fun requestForLogout() {
        // The progress dialog stays up for the whole request and is dismissed in onAfter.
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        // The sessionId is read from UserUtils.loginUser at the moment of the call, before that
        // user is replaced.
        MPNetwork.postAsyn("http://api.example:9080/api/account/logout", mapOf(Pair("sessionId", UserUtils.loginUser.sessionId))) {
            // The local session is cleared once the request finishes, whatever its result
            onAfter {
                dialog.dismiss()
                // After this, any later read of UserUtils.loginUser gets a newly constructed
                // MPLoginUserM instead of the logged-in user.
                UserUtils.loginUser = MPLoginUserM()
                // Inside this callback lambda, the activity has to be named as
                // this@MPSettingActivity.
                gp_startActivity(this@MPSettingActivity, MPLoginTypeActivity::class.java)
                exitAll(this@MPSettingActivity)
            }
        }
    }
}
