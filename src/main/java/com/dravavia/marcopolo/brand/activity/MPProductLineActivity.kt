/*
 * Fetches product line data with a POST that sends no parameters, parses it with Gson into
 * mProductLineM and then calls refreshView. A progress dialog covers the request. Tapping the
 * video row opens MPVideoPlayerActivity with the fetched videoUrl, or shows a toast when no usable
 * URL is available.
 */
package com.dravavia.marcopolo.brand.activity

import android.os.Bundle
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.model.MPProductLineM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_product_line.*

class MPProductLineActivity : AutoLayoutActivity(){

    // Stays null until the request succeeds, and the video click handler reads it.
    var mProductLineM : MPProductLineM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_line)

        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener { finish() }

        rl_video.setOnClickListener {
            // True when the model is null, videoUrl is null or the URL is empty. For example, a
            // null model gives null != false, which is true, so the toast shows. Only a non-empty
            // URL gives false, so the else branch always has a model and a URL.
            if (mProductLineM?.videoUrl?.isEmpty() != false) {
                showToast("获取视频资源资源失败")
            } else {
                gp_startActivity(MPVideoPlayerActivity::class.java, mProductLineM!!.videoUrl)
            }

        }

        requestForLine()
    }

    private fun requestForLine() {

        val dialog = MPProgressDialog.Builder(this).apply { show() }
        MPNetwork.postAsyn("http://api-host.example:9080/api/file/productLine", mapOf()) {
            onAfter {
                dialog.dismiss()
            }
            onSuccess {
                mProductLineM = Gson().fromJson(it, MPProductLineM::class.java)
                refreshView()
            }
            onError { showToast(it) }
        }
    }

    fun refreshView() {


    }

}
