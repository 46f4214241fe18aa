/*
 * Shows one news article in a WebView. The article id comes from the launching intent's "model"
 * extra. The article is fetched by a POST, parsed with Gson, and its HTML content is loaded into
 * the page. After every finished load, two injected scripts fit each img to the page width and
 * send image taps through the "imageListener" bridge, which opens the tapped source in
 * MPPhotoActivity. The lazily built dialog field covers page loading and is closed on finish or
 * after a ten-second fallback.
 */
package com.dravavia.marcopolo.brand.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.model.MPNewsListM
import com.dravavia.marcopolo.product.activity.MPPhotoActivity
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.dravavia.marcopolo.utils.views.L
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_news_web.*
import org.jetbrains.anko.doAsync

class MPNewsWebActivity : AutoLayoutActivity() {

    /**
     * Holds the parsed article; it stays null until the detail request succeeds with a body
     * starting with "{".
     */
    var news : MPNewsListM.NewsM? = null
    /**
     * Stays empty unless the intent carries a "model" extra, and an empty id is still posted as
     * the request's "id".
     */
    private var newsId = ""
    val dialog : MPProgressDialog by lazy { MPProgressDialog.Builder(this) }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_web)
        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener { finish() }

        if (intent != null && intent.extras != null && intent.extras.containsKey("model")) {
            newsId = intent.extras.getString("model","")
        }

        requestForNewsDetail()

         val webSettings = web_news.settings
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setSupportZoom(true)

        web_news.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?)
            {
                super.onPageFinished(view, url)
                // Both scripts run after each load because they act on the img elements of the
                // document just loaded.
                dialog.dismiss()
                imageReset()
                addImageClickListener()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                dialog.show()
                // Fallback: dismiss the dialog after 10 seconds
                this@MPNewsWebActivity.doAsync {
                    Thread.sleep(10000)
                    // weakRef does not keep the activity alive during the sleep, and if it has
                    // been collected the dismiss is skipped.
                    weakRef.get()?.runOnUiThread {
                        dialog.dismiss()
                    }
                }
            }
        }


        // This name must match window.imageListener in the script built by addImageClickListener,
        // or image taps reach no Kotlin code.
        web_news.addJavascriptInterface(JavaScriptObject(this),"imageListener")
    }

    fun imageReset()
    {
        web_news.loadUrl(
                "javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for(var i=0;i<objs.length;i++)" +
                        "{"
                        + "var img = objs[i];" +
                        "img.style.maxWidth = '100%';img.style.height = 'auto';" +
                        "}" +
                        "})()")
    }

    fun addImageClickListener() {
        web_news.loadUrl(
                "javascript:(function(){"
                        + "var objs = document.getElementsByTagName('img');"
                        + "for(var i = 0; i < objs.length; i++)" + "{"
                        + "objs[i].onclick=function()" + "{"
                        + "window.imageListener.openImage(this.src)" + "}" + "}" + "})()");
    }

    /**
     * Uses its own local progress dialog, separate from the lazy field, and onAfter dismisses it.
     */
    private fun requestForNewsDetail() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        MPNetwork.postAsyn("http://api-host.example:9080/api/ifm/get", mapOf("id" to newsId)) {
            onAfter {
                dialog.dismiss()
            }
            onSuccess { result ->
                if (result.startsWith("{")) {
                    news = Gson().fromJson(result, MPNewsListM.NewsM::class.java)
                    // Loading this HTML fires onPageStarted and onPageFinished, which drive the
                    // field dialog and the image scripts.
                    web_news.loadDataWithBaseURL(null, news?.content, "text/html", "utf-8", null)
                } else {
                    showToast("error")
                }
            }
            onError {  showToast(it) }
        }
    }


    class JavaScriptObject(val context: Context) {
        @JavascriptInterface
        fun openImage(img: String?) {
            // Called from page JavaScript on a WebView thread. It logs the source (an empty string
            // when null) and opens MPPhotoActivity only for a non-null source.
            L.e(img ?: "")
            if (img != null) {
                context.gp_startActivity(MPPhotoActivity::class.java, img)
            }
        }
    }

}
