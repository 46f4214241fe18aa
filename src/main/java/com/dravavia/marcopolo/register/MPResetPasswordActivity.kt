/*
 * Reset password screen that, on submit, checks the new password and its repeat before calling
 * requestForModifyPassword. Both checks read the text fields at click time and stop at the first
 * failure with a toast.
 */
package com.dravavia.marcopolo.register

import android.os.Bundle
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_reset_password.*

class MPResetPasswordActivity : AutoLayoutActivity() {

    private var password = ""
    private var passwordAgain = ""

    // This reads the field on each call, so every check sees the current text rather than a cached
    // copy.
    private fun getPasswordInput(): String {
        return et_password.text.toString()
    }

    private fun getPasswordAgainInput(): String {
        return et_password_again.text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        setupViews()
    }

    private fun setupViews(){
        navigation_bar.setLeftListener { finish() }
        tv_submit.setOnClickListener {
            // Only a lower bound is checked, and spaces count toward it: "abc12" (5 characters) is
            // rejected, while any entry of 6 or more passes.
            if (getPasswordInput().length < 6){
                showToast("请输入6-20位的新密码")
                return@setOnClickListener
            }
            // The comparison is exact with no trimming, so "abcdef" and "abcdef " count as
            // different.
            if (getPasswordInput() != getPasswordAgainInput()){
                showToast("两次密码输入不一致")
                return@setOnClickListener
            }

            requestForModifyPassword()
        }
    }

    private fun requestForModifyPassword(){

    }
}
