/*
 * Opens a player screen whose navigation bar's left control finishes it; on creation the VideoView
 * gets a MediaController and starts playing the URI parsed from the "model" extra.
 */
package com.dravavia.marcopolo.brand.activity

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.autolayout.AutoLayoutActivity

/**
 * Plays the video whose URL is given as "model".
 */
class MPVideoPlayerActivity : AutoLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener { finish() }

        // A missing extras bundle or key gives an empty string, which is still parsed and handed
        // to the VideoView.
        val url = intent.extras?.getString("model", "") ?: ""
        findViewById<VideoView>(R.id.video_view).run {
            setMediaController(MediaController(this@MPVideoPlayerActivity))
            setVideoURI(Uri.parse(url))
            start()
        }
    }
}
