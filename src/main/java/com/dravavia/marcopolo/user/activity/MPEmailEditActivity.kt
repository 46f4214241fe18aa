/*
 * Lets the user edit an email address passed in through the "model" extra and returns the trimmed
 * new value to the calling screen. Submitting rejects blank or unchanged input with a toast, and
 * the back button closes without setting a result.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Intent
import android.os.Bundle
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_email_edit.*

class MPEmailEditActivity: AutoLayoutActivity() {

    // Original address from the "model" extra, kept for the unchanged-input check; stays null when
    // no such extra was passed.
    var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_edit)

        val bundle = this.intent.extras
        if (bundle != null && bundle.containsKey("model")) {
            this.email = bundle.getString("model", "")
        }

        et_email.setText(email)

        tv_submit.setOnClickListener {
            if (et_email.text.toString().trim().isEmpty()) {
                showToast(this, "邮箱不能为空")
            } else if (et_email.text.toString().trim() == email) {
                showToast(this, "未做任何修改，无需提交")
            } else {
                // Hand the edited address back to the caller under result code 10002
                val intent = Intent()
                intent.putExtra("model", et_email.text.toString().trim())
                // The caller must test for 10002 rather than RESULT_OK to pick up the new address.
                this.setResult(10002, intent)
                finish()
            }
        }

        navigation_bar.setLeftListener {
            finish()
        }
    }
}
