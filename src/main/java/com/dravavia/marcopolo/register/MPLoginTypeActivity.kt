/*
 * Entry screen offering three routes: sign in, register, or go straight to the tab bar as a guest.
 * Each button only starts the matching activity, and this screen stays on the back stack.
 */
package com.dravavia.marcopolo.register

import android.os.Bundle
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.main.MPTabBarActivity
import com.dravavia.marcopolo.utils.gp_startActivity
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_login_type.*

/**
 * 登录方式的选择
 * 用户可以选择登录/游客登录
 */

class MPLoginTypeActivity : AutoLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_type)
        setupViews()
    }

    private fun setupViews(){
        tv_login.setOnClickListener {
            gp_startActivity(MPLoginActivity::class.java)
        }

        // The guest route skips the login screen and sets no UserUtils state here.
        tv_guess.setOnClickListener {
            gp_startActivity(MPTabBarActivity::class.java)
        }

        tv_register.setOnClickListener {
            gp_startActivity(MPRegisterActivity::class.java)
        }
    }
}
