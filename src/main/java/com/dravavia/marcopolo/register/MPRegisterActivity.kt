/*
 * Collects name, mobile, password twice and a store, checks them in a fixed order and posts them
 * to the register endpoint. The store comes from MPAddressUtils, whose finish listener saves the
 * chosen store's id in storeId and writes the province, city and store names into tv_store. Each
 * failed check shows one toast and returns, so only the first problem is reported. A progress
 * dialog covers the request; onAfter dismisses it, success toasts and finishes the screen, and an
 * error toasts the message the network layer passes.
 */
package com.dravavia.marcopolo.register

import android.os.Bundle
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.isMobile
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册：姓名、手机号、密码、所属门店；提交后等待审核
 */
class MPRegisterActivity : AutoLayoutActivity() {

    // 0 means no store has been chosen yet; requestToRegister refuses to submit while it stays 0.
    private var storeId = 0

    private lateinit var addressUtils: MPAddressUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // The provinces are requested now, so they are there when the dialog opens.
        addressUtils = MPAddressUtils(this)
        addressUtils.setFinishListener { province, city, store ->
            storeId = store.id
            tv_store.text = "${province.name} ${city.name} ${store.name}"
        }

        navigation_bar.setLeftListener { finish() }
        tv_store.setOnClickListener { addressUtils.show() }
        tv_submit.setOnClickListener { requestToRegister() }
    }

    private fun requestToRegister() {
        val name = et_name.text.toString().trim()
        val mobile = et_account.text.toString().trim()
        // Name and mobile are trimmed but the password is taken as typed, so spaces count toward
        // its length and must match the repeat exactly.
        val password = et_password.text.toString()
        if (name.isEmpty()) {
            showToast("请输入姓名")
            return
        }
        if (!mobile.isMobile()) {
            showToast("请输入正确的手机号码")
            return
        }
        if (password.length < 6) {
            showToast("请输入6-20位的新密码")
            return
        }
        if (password != et_password_again.text.toString()) {
            showToast("两次密码输入不一致")
            return
        }
        if (storeId == 0) {
            showToast("请选择所属门店")
            return
        }
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        MPNetwork.postAsyn("http://app.example:9080/api/user/register",
                mapOf("name" to name, "mobile" to mobile, "password" to password, "storeId" to storeId)) {
            onAfter { dialog.dismiss() }
            onSuccess {
                showToast("注册成功，请等待审核")
                finish()
            }
            onError { showToast(it) }
        }
    }
}
