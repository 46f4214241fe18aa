/*
 * Login screen that fills in the phone number, and the password when the remember flag is on, from
 * UserUtils. It checks the inputs locally and posts them to the login endpoint. On a JSON reply it
 * stores the parsed user and the credentials in UserUtils, then opens the tab bar screen. The
 * remember toggle flips a flag that onResume also reads. A progress dialog is shown before the
 * request and dismissed in onAfter.
 */
package com.dravavia.marcopolo.register

import android.os.Bundle
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.main.MPTabBarActivity
import com.dravavia.marcopolo.register.model.MPLoginUserM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_login.*

class MPLoginActivity : AutoLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupViews()
    }

    // This runs on every return to the screen, so the fields show UserUtils as it is at that
    // moment; when remembering is off, the password field keeps whatever was typed.
    override fun onResume() {
        super.onResume()
        et_account.setText(UserUtils.loginMobile)
        if (UserUtils.rememberPwd)
            et_password.setText(UserUtils.loginPwd)
    }

    private fun setupViews(){
        navigation_bar.setLeftListener { finish() }

        // 记住密码按钮
        iv_remember.setImageResource(if (UserUtils.rememberPwd) R.drawable.icon_case_selected else R.drawable.icon_case_unselected)

        ll_forget.setOnClickListener {
            gp_startActivity(MPForgotPasswordActivity::class.java)
        }

        ll_remember.setOnClickListener {
            // This flips the shared flag that onResume reads, and the icon is redrawn from the new
            // value so the two stay in step.
            UserUtils.rememberPwd = !UserUtils.rememberPwd
            iv_remember.setImageResource(if (UserUtils.rememberPwd) R.drawable.icon_case_selected else R.drawable.icon_case_unselected)
        }

        tv_register.setOnClickListener {
            gp_startActivity(MPRegisterActivity::class.java)
        }

        tv_login.setOnClickListener {
            requestToLogin()
        }
    }

    /**
     * 登录
     */
    private fun requestToLogin(){
        // The checks run in order and stop at the first failure; only the phone is trimmed, so a
        // password of six spaces passes all three.
        if (et_account.text.toString().trim().isEmpty()) {
            showToast("登录手机号不能为空")
            return
        }
        if (et_password.text.toString().isEmpty()) {
            showToast("登录密码不能为空")
            return
        }
        if (et_password.text.toString().length < 6) {
            showToast("登录密码必须大于5位")
            return
        }
        val progressDialog = MPProgressDialog.Builder(this)
        progressDialog.show()

        // Sends the trimmed mobile, the untrimmed password and keepLogin as true.
        MPNetwork.postAsyn("http://api.example:9080/api/account/login", mutableMapOf<String, Any>("mobile" to et_account.text.toString().trim(),
                "password" to et_password.text.toString(),
                "keepLogin" to true)){
            onAfter {
                progressDialog.dismiss()
            }
            onSuccess {
                // Only a reply starting with "{" is parsed; any other text shows the format toast
                // and leaves all login state unchanged.
                if (it.startsWith("{")) {
                    showToast("登录成功")

                    val gson = Gson()
                    gson.fromJson(it, MPLoginUserM::class.java).let {
                        UserUtils.loginUser = it
                        UserUtils.loginMobile = et_account.text.toString().trim()
                        // The stored password is trimmed, although the request sent it untrimmed.
                        UserUtils.loginPwd = et_password.text.toString().trim()
                        UserUtils.loginTime = System.currentTimeMillis()
                        // This activity is not finished, so pressing back from the tab bar returns
                        // here.
                        gp_startActivity(MPTabBarActivity::class.java)
                    }
                } else showToast("数据解析失败，请检查接口返回格式")
            }
            onError {
                // The error value is shown directly as the toast text.
                showToast(it)
            }
        }
    }

}
