/*
 * Shows one image full screen in a zoomable PhotoView, loading it from the URL passed as the
 * launching intent's "model" extra; the close icon finishes the activity.
 */
package com.dravavia.marcopolo.product.activity

import android.os.Bundle
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoView
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.url
import com.zhy.autolayout.AutoLayoutActivity

class MPPhotoActivity : AutoLayoutActivity() {

    var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos)
        this.intent.extras?.apply {
            if (this.containsKey("model")) {
                imageUrl = this.getString("model", "")
            }
        }
        // Without a "model" extra, imageUrl stays null and the PhotoView is given no image.
        imageUrl?.also {
            findViewById<PhotoView>(R.id.pv_image).url(it)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }

}
