/*
 * Shows a video's detail screen. It reads the video id from the "model" intent extra and posts
 * that id to the video endpoint when the screen is created. A progress dialog covers the request,
 * and network errors appear as a toast.
 */
package com.dravavia.marcopolo.brand.activity

import android.os.Bundle
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.showToast
import com.zhy.autolayout.AutoLayoutActivity

class MPVideoDetailActivity : AutoLayoutActivity() {
    private var videoId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)

        if (null != intent.extras && intent.extras.containsKey("model")) {
            // Without this extra, videoId stays empty and the request is still sent with an empty
            // id.
            videoId = intent.extras.getString("model","")
        }

        requestForDetail()
    }

    private fun requestForDetail() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        MPNetwork.postAsyn("http://app.example:9080/api/video/get", mapOf("id" to videoId)) {
            onAfter { dialog.dismiss() }
            onError {
                showToast(this@MPVideoDetailActivity,it)
            }
        }
    }
}
