/*
 * Shows one registration application for review and lets the reviewer pass or reject it. onCreate
 * reads the application id from the intent extras, wires up the navigation bar and the two action
 * buttons, then requests the detail. A successful detail response is parsed into userM and
 * rendered by refreshView. Pass or reject posts the chosen state with the id and the mobile from
 * userM, then returns result code 10002 after a one-second pause.
 */
package com.dravavia.marcopolo.user.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.model.MPAuditUserDetailM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.autolayout.AutoLayoutActivity
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor

/**
 * 注册申请审核
 */
class MPRegisterAuditActivity : AutoLayoutActivity() {

    /**
     * Null until the detail request succeeds, so an audit sent before then carries a null mobile.
     */
    internal var userM: MPAuditUserDetailM? = null
    /**
     * Stays empty when the "model" extra is absent, and both requests still run with that empty
     * id.
     */
    private var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_audit)

        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("model")) {
            userId = bundle.getString("model", "")
        }

        setupViews()

        requestForDetail()
    }

    private fun setupViews() {
        val navigationBar = findViewById(R.id.navigation_bar) as BLNavigationBar
        navigationBar.setLeftListener { finish() }

        val passView = findViewById(R.id.tv_pass) as TextView
        // State 1 means pass and 2 means reject, matching the labels refreshView shows for those
        // values.
        passView.setOnClickListener { requestToAudit(1) }

        val cancelView = findViewById(R.id.tv_cancel) as TextView
        cancelView.setOnClickListener { requestToAudit(2) }
    }

    private fun requestToAudit(state: Int) {
        val progressBuilder = MPProgressDialog.Builder(this)
        progressBuilder.show()
        val params = mapOf(
                "state" to state,
                "id" to userId,
                "mobile" to userM?.mobile
        )
        MPNetwork.postAsyn("http://app.example:9080/api/audit/update",params) {
            onAfter {
                progressBuilder.dismiss()
            }
            onSuccess {
                showToast("审核成功")
                // Give the toast time to show before closing the screen
                doAsync {
                    Thread.sleep(1000)
                    runOnUiThread {
                        // The caller receives 10002 as the result code rather than RESULT_OK.
                        setResult(10002)
                        finish()
                    }
                }
            }
            onError {showToast(it)  }
        }
    }

    private fun requestForDetail() {
        val progressBuilder = MPProgressDialog.Builder(this)
        progressBuilder.show()
        val params = mapOf(
                "id" to userId
        )
        MPNetwork.postAsyn("http://app.example:9080/api/audit/detail",params) {
            onAfter {
                progressBuilder.dismiss()
            }
            onError {showToast(it)}
            onSuccess {
                // Only bodies starting with "{" are parsed; any other successful body is ignored,
                // leaving the views unchanged.
                if (it.startsWith("{")) {
                    userM = Gson().fromJson(it, MPAuditUserDetailM::class.java)
                    refreshView()

                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun refreshView() {
        val userNameView = findViewById(R.id.tv_user_name) as TextView
        // A null name still yields the suffix alone, for example "的申请".
        userNameView.text = "${userM?.name ?: ""}的申请"

        // State 0 gets the first color; every other state, including a null userM, gets the
        // second.
        val statusDeal = findViewById(R.id.tv_status) as TextView?
        statusDeal?.textColor = Color.parseColor(if (userM?.state == 0) "#B83A48" else "#515151")

        val statusView = findViewById(R.id.tv_status) as TextView
        // Any state other than 0 or 1, including null, is shown as not passed.
        statusView.text = if (userM?.state == 0) "状态：未审核" else if (userM?.state == 1) "状态：通过" else "状态：不通过"

        val createTimeView = findViewById(R.id.tv_date) as TextView
        createTimeView.text = userM?.createTime

        val nameView = findViewById(R.id.tv_name) as TextView
        nameView.text = userM?.name

        val mobileView = findViewById(R.id.tv_mobile) as TextView
        mobileView.text = userM?.mobile

        val storeView = findViewById(R.id.tv_store) as TextView
        storeView.text = userM?.storeName

        val actionsView = findViewById(R.id.ll_actions) as LinearLayout
        // Only a passed application hides the buttons, so a rejected one can be reviewed again;
        // INVISIBLE keeps the row's space in the layout.
        actionsView.visibility = if (userM?.state == 1) View.INVISIBLE else View.VISIBLE
    }
}
