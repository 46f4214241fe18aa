/*
 * Runs a daily sign-in screen that shows a five-cell grid of days and then signs the logged-in
 * user in automatically. The flow goes onCreate, then setupViews, which builds the grid and calls
 * `requestForUserInfo`. When that request succeeds, its JSON is parsed into `mHomeUserM`,
 * `requestForSign` is posted, and the total score is refreshed. When the sign request succeeds,
 * `showSign` shows a popup that is built once and then reused. Each request shows its own progress
 * dialog, and any error is shown as a toast.
 */
package com.dravavia.marcopolo.user.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.model.MPHomeUserM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity

class MPDaySignActivity : AutoLayoutActivity() {

    /**
     * Assigned in `setupRecyclerView`, and because it is lateinit, reading it before that throws.
     */
    private lateinit var mAdapter : CommonAdapter<Any>
    /**
     * Stays null until the user home response is parsed; `refreshView` shows "0" while it is null.
     */
    internal var mHomeUserM : MPHomeUserM? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_sign)

        setupViews()
    }

    private fun setupViews() {
        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_total_score)
        // 排行榜
        findViewById<ImageView>(R.id.iv_goto_sort).setOnClickListener {
            // The ranking icon opens MPRankingActivity.
            gp_startActivity(this, MPRankingActivity::class.java)
        }
        // 签到分数
        findViewById<TextView>(R.id.tv_sign_score)
        //签到天数
        findViewById<TextView>(R.id.tv_continue_days)

        // setup recycler view
        setupRecyclerView()
        requestForUserInfo()

    }

    private fun setupRecyclerView() {
        // The grid data is fixed at 1 to 5, so each cell shows its number and a constant "+5"
        // rather than server values.
        mAdapter = object : CommonAdapter<Any>(this, R.layout.item_day_sign, listOf(1, 2, 3, 4, 5)) {
            override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
                holder?.setText(R.id.tv_days, t?.toString())
                holder?.setText(R.id.tv_day_score, "+5")
            }
        }
        // With a span count of 5 and five items, all the days fit in a single row.
        val layoutManager = GridLayoutManager(this, 5, LinearLayout.VERTICAL, false).apply {
            isAutoMeasureEnabled = true
        }
        findViewById<RecyclerView>(R.id.rv_day_sign).apply {
            setLayoutManager(layoutManager)
            adapter = mAdapter
        }
    }

    private fun requestForUserInfo() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        // Both requests identify the user by the session id of `UserUtils.loginUser`.
        val params = mapOf("sessionId" to UserUtils.loginUser.sessionId)
        MPNetwork.postAsyn("http://app.client.example:9080/api/user/home", params) {
            onAfter { dialog.dismiss() }
            onSuccess {
                // Only a body that begins with "{" is parsed; any other body silently skips the
                // sign request and the refresh, and shows no toast.
                if (it.startsWith("{")) {
                    mHomeUserM = Gson().fromJson(it, MPHomeUserM::class.java)
                    // The sign request is chained here, so a sign-in is posted every time the
                    // screen opens and the user info loads.
                    requestForSign()
                    refreshView()
                }
            }
            onError {
                showToast(this@MPDaySignActivity, it)
            }
        }
    }

    internal fun refreshView()
    {
        // Shows `integralAll`; a null model or a null field both display "0".
        findViewById<TextView>(R.id.tv_total_score).text= mHomeUserM?.integralAll?.toString() ?: "0"
    }

    internal fun requestForSign()
    {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        val params = mapOf("sessionId" to UserUtils.loginUser.sessionId)
        MPNetwork.postAsyn("http://app.client.example:9080/api/sign/add", params) {
            onAfter { dialog.dismiss() }
            onSuccess {
                // The response body is ignored, and any successful reply shows the popup.
                showSign()
            }
            onError {
                showToast(this@MPDaySignActivity, it)
            }
        }

    }

    /**
     * Built on the first `showSign` call and kept, so later calls show the same window again.
     */
    private var signPopWindow : CustomPopWindow? = null
    internal fun showSign()
    {
        // The view is inflated and the dismiss listener is attached only once, when the window is
        // first built.
        if(signPopWindow == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_day_sign, null)

            val tvSign = view.findViewById<TextView>(R.id.tv_sign_score_pop)
            val tvScore = view.findViewById<TextView>(R.id.tv_score_pop)
            val tvDismiss = view.findViewById<TextView>(R.id.tv_dismiss)
            signPopWindow = CustomPopWindow.PopupWindowBuilder(this)
                    .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                    .setView(view)
                    .enableOutsideTouchableDissmiss(false)//点 flase外部不消失 true外部消失
                    .create()//popupwindow created
            // Outside taps do not close the popup, so this text view is what closes it.
            tvDismiss.setOnClickListener {
                popToDismiss()
            }
        }
        // The navigation bar serves only as the anchor view, and centre gravity with zero offsets
        // places the popup in the middle of the window.
        signPopWindow?.showAtLocation(findViewById<BLNavigationBar>(R.id.navigation_bar), Gravity.CENTER, 0, 0)

    }
    private fun popToDismiss()
    {
        // Does nothing if the popup was never built.
        signPopWindow?.dissmiss()
    }
}
