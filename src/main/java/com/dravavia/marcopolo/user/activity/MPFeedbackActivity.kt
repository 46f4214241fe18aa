/*
 * Collects free-text feedback with a live character counter and posts the trimmed text, with the
 * logged-in user's session id, to the feedback endpoint. A progress dialog stays up until the
 * request's onAfter callback runs. On success a toast is shown and the screen closes after a
 * pause; on error the error is shown as a toast.
 */
package com.dravavia.marcopolo.user.activity

import android.os.Bundle
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_feedback.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.textChangedListener

class MPFeedbackActivity: AutoLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        navigation_bar.setLeftListener {
            finish()
        }

        et_content.textChangedListener {
            afterTextChanged {
                val content = it?.toString()?.trim()
                if (content != null) {
                    // The count uses the trimmed length, so "  hi " shows 2/200; the 200 is only
                    // displayed and nothing here caps the input.
                    tv_text_count.text = "${content.length}/200"
                }
            }
        }

        tv_submit.setOnClickListener {
            val content = et_content.text.toString().trim()
            if (content.isEmpty()) {
                showToast(this, "内容不能为空")
                // Leaves only the click lambda, so no dialog is shown and no request is sent.
                return@setOnClickListener
            }
            val dialog = MPProgressDialog.Builder(this)
            dialog.show()
            // The session id is read from the logged-in user at click time, not when the screen
            // opened.
            MPNetwork.postAsyn("http://api.example:9080/api/problem/add", mapOf("sessionId" to UserUtils.loginUser.sessionId, "content" to content)) {
                onAfter {
                    dialog.dismiss()
                }
                onSuccess { _ ->
                    showToast(this@MPFeedbackActivity, "反馈成功")
                    // Let the toast show briefly before closing the screen
                    doAsync {
                        // The sleep runs on the doAsync background thread so the UI stays
                        // responsive, and finish is moved back onto the UI thread afterwards.
                        Thread.sleep(1500)
                        runOnUiThread {
                            finish()
                        }
                    }
                }
                // The error value goes straight into the toast as its text.
                onError { error ->
                    showToast(this@MPFeedbackActivity, error)
                }
            }
        }
    }
}
