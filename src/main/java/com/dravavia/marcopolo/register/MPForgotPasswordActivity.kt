/*
 * Password-reset screen: the user enters a mobile number and requests a verification code, then
 * submits the code and a new password. A successful code request records the number it was sent
 * for and starts a one-second countdown that locks the get-code button. The next button checks
 * that the number is unchanged since that request before posting the reset. The timer and the
 * seconds counter are shared between the countdown, the button state and onDestroy.
 */
package com.dravavia.marcopolo.register

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.isMobile
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.autolayout.AutoLayoutActivity
import org.jetbrains.anko.backgroundResource
import java.util.Timer
import java.util.TimerTask

class MPForgotPasswordActivity : AutoLayoutActivity() {

  // 是否正在倒计时、计时器、倒计时秒数；
  private var isTiming = false
  private var mTimer: Timer? = null
  var seconds = 60

  // 手机号、验证码、新密码、确认新密码；
  private var mMobile = ""
    /**
     * Each read fetches the current text of the view, so the initial value is never returned.
     */
    private get() {
      val et = findViewById<EditText>(R.id.et_account)
      return et.text.toString().trim()
    }
  private var verifyCode = ""
    private get() {
      val et = findViewById<EditText>(R.id.et_verify_code)
      return et.text.toString().trim()
    }
  private var password = ""
    private get() {
      val et = findViewById<EditText>(R.id.et_password)
      return et.text.toString()
    }
  private var passwordAgain = ""
    private get() {
      val et = findViewById<EditText>(R.id.et_password_again)
      return et.text.toString()
    }
  /**
   * Set only after a successful code request, so submitting requires a code to have been sent to
   * the number now entered.
   */
  var tempMobile = ""
    private set

  // 设置是否正在倒计时中；
  fun setTiming(isTiming: Boolean) {
    this.isTiming = isTiming
    val tvCode = findViewById<TextView>(R.id.tv_get_code)
    // Gray background with the remaining seconds while counting down; red background with the
    // default label otherwise.
    tvCode.backgroundResource = if (isTiming) R.drawable.shape_login_cor_gray_solid_5 else R.drawable.shape_login_cor_red_5
    tvCode.setText(if (isTiming) seconds.toString() else "获取验证码")
  }

  //   生命周期：初始化相关视图；
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_forgot_password)
    setupViews()
  }

  // 设置相关视图：导航栏、下一步按钮、获取验证码按钮；
  private fun setupViews() {
    // 导航栏；
    val navigationBar = findViewById(R.id.navigation_bar) as BLNavigationBar
    navigationBar.setLeftListener {
      finish()
    }
    // 下一步按钮；
    val tvNext = findViewById(R.id.tv_next) as TextView
    tvNext.setOnClickListener {
      // Editing the number after requesting a code makes it differ from tempMobile, so the old
      // code is rejected before any network call.
      if (mMobile != tempMobile) {
        showToast("手机号码变更，请重新获取验证码")
        return@setOnClickListener
      } else if (verifyCode.length < 4) {
        showToast("请输入正确的验证码")
        return@setOnClickListener
      } else if (password.length < 6) {
        showToast("请输入6-20位的新密码")
        return@setOnClickListener
      } else if (password != passwordAgain) {
        showToast("两次密码输入不一致")
        return@setOnClickListener
      }
      requestForModifyPassword()
    }
    // 获取验证码；
    val tvGetCode = findViewById(R.id.tv_get_code) as TextView
    tvGetCode.setOnClickListener {
      // The button does nothing while a countdown runs, which blocks repeat code requests.
      if (isTiming) return@setOnClickListener
      if (!mMobile.isMobile()) {
        showToast("请输入正确的手机号码")
        return@setOnClickListener
      }
      requestForCode()
    }
  }

  // 请求修改密码的网络接口；
  private fun requestForModifyPassword() {
    val dialog = MPProgressDialog.Builder(this)
    dialog.show()
    val params = linkedMapOf<String, String>()
    params["mobile"] = mMobile
    params["code"] = verifyCode
    params["password"] = password
    MPNetwork.postAsyn("http://app.example:9080/api/user/forget", params) {
      onAfter {
        dialog.dismiss()
      }
      // The error is shown and the screen stays open for another try.
      onError {
        showToast(it)
      }
      onSuccess {
        // Saves the mobile number and the new password in UserUtils before closing.
        UserUtils.loginMobile = mMobile
        UserUtils.loginPwd = password
        showToast("密码重置成功")
        finish()
      }
    }
  }

  // 开始倒计时；
  fun startTiming() {
    // Any earlier timer is cancelled first, so two timers never decrement the same seconds
    // counter.
    mTimer?.cancel()
    mTimer = null
    mTimer = Timer()
    // Runs at once, then every 1000 ms. Ticks show 60, 59, … 1. On the tick showing 1 the timer
    // stops, the button is restored and seconds goes back to 60 for the next request.
    mTimer?.schedule(object : TimerTask() {
      override fun run() {
        runOnUiThread {
          val tv = findViewById<TextView>(R.id.tv_get_code)
          tv.setText(seconds.toString())
          setTiming(true)
        }
        if (seconds == 1) {
          mTimer?.cancel()
          this@MPForgotPasswordActivity.runOnUiThread { setTiming(false) }
          seconds = 60
        } else seconds--
      }
    }, 0, 1000)
  }

  // 请求验证码的网络接口；
  private fun requestForCode() {
    val dialog = MPProgressDialog.Builder(this)
    dialog.show()
    MPNetwork.postAsyn("http://app.example:9080/api/account/code2",
        mapOf(Pair("mobile", mMobile))) {
      // No onError here, so a failed request only closes the dialog and no countdown starts.
      onAfter {
        dialog.dismiss()
      }
      onSuccess {
        tempMobile = mMobile
        startTiming()
      }
    }
  }

  // 生命周期：取消计时器；
  override fun onDestroy() {
    super.onDestroy()
    // Stops the ticks so they no longer post view updates after the activity is destroyed.
    mTimer?.cancel()
    mTimer = null
  }
}
