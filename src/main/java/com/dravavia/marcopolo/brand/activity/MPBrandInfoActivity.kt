/*
 * Shows the brand story screen. onCreate sets the layout, wires the back button and the video row,
 * starts the intro request and fills tv_memo with fixed bilingual text. requestForIntroduce shows
 * a progress dialog and posts to the intro endpoint. On success it parses the reply into info,
 * which the video row then reads. Until that succeeds, info stays null and tapping the video row
 * does nothing.
 */
package com.dravavia.marcopolo.brand.activity

import android.annotation.SuppressLint
import android.os.Bundle

import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.model.MPBrandInfoM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.L
import com.zhy.autolayout.AutoLayoutActivity

import kotlinx.android.synthetic.main.activity_brand_info.*

/**
 * 品牌故事
 */

class MPBrandInfoActivity : AutoLayoutActivity() {

    // This is written only by a successful reply in requestForIntroduce and read only by the video
    // row's click handler.
    private var info: MPBrandInfoM? = null

    // The suppression covers the hardcoded literal assigned to tv_memo below.
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_info)

        navigation_bar.setLeftListener { finish() }
        // The request runs after setContentView, so the views exist before any callback can touch
        // them.
        requestForIntroduce()

        rv_video_info.setOnClickListener {
            // The tap starts the player only when both info and its videoUrl are non-null, so it
            // is silently ignored while the request is pending, has failed, or returned no URL.
            info?.videoUrl?.let { gp_startActivity(MPVideoPlayerActivity::class.java, it) }
        }

        // This text is built into the code and does not depend on the reply, so it shows even when
        // the request fails.
        tv_memo.text = "公元 1295 年，马可·波罗返回阔别 25 年之久的故乡威尼斯，拜会当地王公贵族，讲述东方见闻，并赠予瓷器、葡萄美酒、茶叶与丝绸等礼品。贵族们尽情享用葡萄美酒香醇的同时对盛装葡萄酒的精美陶罐赞不绝口，萌生制作陶罐贮藏葡萄酒的想法。在马可波罗的参与和指导下，在意大利威尼斯、佛罗伦萨、米兰相继开设了多个手工陶瓷作坊，以制作贮藏葡萄酒的器皿为主。艺术大师把藏酒陶罐破碎成块，拼贴成各种装饰图案来装饰皇宫、教堂与别墅。带有美酒的芬芳、精美绝伦的碎铺拼图，纯手工韵味的装饰风格成为欧洲上流社会的挚爱，一直流传至今。\nIn 1295, Marco Polo returned to Venice after 25 years and visited the localaristocrats, telling what he saw in the East and giving people gifts such as porcelain,wine, tea and silk. When Aristocrats enjoyed the wine, they highly praised thedelicate winebottles and came up with the idea of making porcelain bottles tostorage wine. Under the participation and guidance of Marco Polo, a number ofporcelain workshops that mainly producing porcelain winebottles were establishedin Venice, Florence, Milan etc. Art masters broke the porcelain winebottles intopieces, collaged them into a variety of patterns to decorate the palaces, churchesand villas. Delicate and exquisite, this handcraft enjoys a great popularity amongEuropean upper-classes and has been spread until present.\n" + "作为中国复古砖的鼻祖，马可波罗 1295 是一个有着纯正东西方血统的品牌，起源于欧洲，扎根中国。自 2005 年诞生以来，1295 作为马可波罗子品牌秉承意大利原创设计精髓，赋予了“Rustic”复古砖原汁原味的呈现。2011 年起，1295 融入的意大利原产，为经典复古注入了时尚品味。\nAs the originator in China’s rustic tiles, Marco Polo 1295 is a brand combinedwith oriental and occidental style. It originated from Europe, but rooted in China.Since established in 2005, 1295 has been regarded as the sub-brand that adheresto the quintessence of Italian designs and presents an original look of the \"Rustic\"tiles. After 2011, 1295 blends with the origin of Italy, which injects a fashionablestyle into the classical vintage."
    }

    private fun requestForIntroduce() {
        // The dialog is shown before the post, so it covers the whole request and is closed by the
        // onAfter callback.
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        // The body is an empty map, so the request carries no parameters.
        MPNetwork.postAsyn("http://brand-app.example:9080/api/file/brandIntroduce", mapOf<String, Any>()) {
            onAfter { dialog.dismiss() }
            onSuccess {
                // Each successful reply replaces info with a fresh Gson parse of the raw response
                // string into MPBrandInfoM.
                info = Gson().fromJson(it, MPBrandInfoM::class.java)
                L.e(info.toString())
            }
            // The error value is passed straight to showToast, and info keeps its previous value,
            // which is null if no earlier request succeeded.
            onError { showToast(it) }
        }
    }
}
