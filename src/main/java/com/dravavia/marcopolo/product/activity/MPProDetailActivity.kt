/*
 * Shows one product's details, using the "model" intent extra to choose an id or number lookup
 * that requestForDetail posts to one of two endpoints. The JSON reply fills mProDetail, and
 * refreshView then populates the banner, text fields, favourite icon and shareUrl. The share,
 * QR-code and favourite actions all read mProDetail and shareUrl, so before the reply arrives they
 * work with null or empty values. The share popup leads either to the QR-code popup or to a WeChat
 * web share. The favourite button flips state between 0 and 1 after each successful request.
 */
package com.dravavia.marcopolo.product.activity

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.product.model.MPProductDetailM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.dravavia.marcopolo.utils.views.L
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.zhy.autolayout.AutoLayoutActivity

import kotlinx.android.synthetic.main.activity_activity_pro_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource

class MPProDetailActivity : AutoLayoutActivity() {

    private var sharePop: CustomPopWindow? = null
    private var qrPop: CustomPopWindow? = null

    var mProDetail: MPProductDetailM? = null
    var shareUrl : String? = null
    /**
     * Holds the text after the last '-' of the "model" extra; it stays empty when the extra is
     * missing, and requests then send an empty value.
     */
    private var idOrNumber = ""
    /**
     * Defaults to true when there is no extra; it picks both the request key and the endpoint in
     * requestForDetail.
     */
    private var isId : Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activity_pro_detail)

        intent?.let {
            it.extras?.let {
                if (it.containsKey("model"))
                    // For example, "id-42" gives isId true and idOrNumber "42", and "no-A7" gives
                    // false and "A7". A value without '-' is kept whole, because split returns a
                    // single element.
                    it.getString("model", "").apply {
                        isId = startsWith("id")
                        split("-").lastOrNull()?.let {
                            idOrNumber = it
                        }
                    }
            }
        }

        // The request is asynchronous, so setupView wires the views first and refreshView fills
        // them when the reply comes.
        requestForDetail()
        setupView()
    }

    private fun setupView() {
        // Each banner item is an ImageView loaded from its string model; a model that is not a
        // String passes null to url.
        banner_case.setAdapter { banner, itemView, model, _ ->
            (itemView as? ImageView)?.apply {
                this.url(model as? String)
            }
        }

        banner_case.setDelegate(BGABanner.Delegate<View, Any> { banner, itemView, model, position ->
            model?.apply {
                // Tapping a banner image opens MPPhotoActivity with that item's model.
                gp_startActivity(this@MPProDetailActivity, MPPhotoActivity::class.java, this)
            }
        })

        iv_back.setOnClickListener { finish() }
        // Passes idOrNumber as it stands, which is a number rather than an id when isId is false.
        tv_other_case.setOnClickListener { gp_startActivity(this, MPProductCaseActivity::class.java, idOrNumber) }
        // 收藏
        iv_collect.setOnClickListener { requestForCollect() }
        // 分享
        iv_share.setOnClickListener { openSharePop() }
    }

    private fun openSharePop() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null)
        val ivLogo: ImageView = view.findViewById(R.id.iv_image)
        val tvName: TextView = view.findViewById(R.id.tv_title)
        val llWxShare: LinearLayout = view.findViewById(R.id.ll_wx_share)
        val llQrCode: LinearLayout = view.findViewById(R.id.ll_qr_code)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)

        // Uses the first comma-separated thumbnail entry as the logo.
        ivLogo.url(mProDetail?.thumbnail?.split(",")?.first())
        tvName.text = mProDetail?.name

        // Outside touches do not close the popup; only the close button or one of the two actions
        // dismisses it.
        sharePop = CustomPopWindow.PopupWindowBuilder(this)
                .enableBackgroundDark(true)
            .setView(view)
            .enableOutsideTouchableDissmiss(false)
            .create()

        // 关闭分享框
        ivClose.setOnClickListener { sharePopDismiss() }
        // 打开二维码框（二维码分享）
        llQrCode.setOnClickListener { sharePopDismiss(); openQrCodePop() }
        // 分享给微信好友
        llWxShare.setOnClickListener { sharePopDismiss(); gotoShare() }
        sharePop?.showAtLocation(iv_share, Gravity.CENTER, 0, 0)
    }

    private fun sharePopDismiss() {
        sharePop?.dissmiss()
    }

    private fun gotoShare() {
        // On API 23 and above the share waits for the permission dialog, whose callback does the
        // sharing. Below that, the callback is called directly with empty arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mPermissionList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS)
            ActivityCompat.requestPermissions(this, mPermissionList, 123)
        } else onRequestPermissionsResult(123, arrayOf(), intArrayOf())
    }


    /**
     * Runs the WeChat share for any request code and any grant results, using the loaded product's
     * id, name and description.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UMWeb("http://app.catalog.example:9080/api/product/share?id=${mProDetail?.id}").apply {
            title = mProDetail?.name
            setThumb(UMImage(this@MPProDetailActivity, R.drawable.icon_login_thumb))
            description = mProDetail?.describe
            ShareAction(this@MPProDetailActivity)
                    .withMedia(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .share()
        }

    }

    private fun openQrCodePop() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_code, null)
        val ivQrcode: ImageView = view.findViewById(R.id.iv_qrcode)
        val ivQrSave: ImageView = view.findViewById(R.id.iv_qr_save)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)

        // Encodes only a non-empty shareUrl, which refreshView sets. Before that, the popup opens
        // with an empty image.
        if (shareUrl?.length?:0 > 0) {
            doAsync {
                // Builds a 300-pixel QR bitmap with no logo on a background thread.
                val bitmap = QRCodeEncoder.syncEncodeQRCode(shareUrl!!, 300, Color.parseColor("#ffffff"), Color.parseColor("#666666"), null)

                // The image is set on the UI thread, and only while the activity referenced by
                // doAsync's weak reference still exists.
                weakRef.get()?.runOnUiThread {
                    L.e(bitmap.toString())
                    ivQrcode.setImageBitmap(bitmap)
                }
            }
        }
        qrPop = CustomPopWindow.PopupWindowBuilder(this)
                .enableBackgroundDark(true)
            .setView(view)
            .enableOutsideTouchableDissmiss(false)
            .create()

        // 关闭二维码框
        ivClose.setOnClickListener { qrPopDismiss() }
        qrPop?.showAtLocation(iv_share, Gravity.CENTER, 0, 0)
    }

    private fun qrPopDismiss() {
        qrPop?.dissmiss()
    }


    private fun requestForDetail() {
        val progress = MPProgressDialog.Builder(this)
        progress.show()
        // The parameter name matches the endpoint chosen below: "id" for the first, "number" for
        // the second.
        val key = if (isId) "id" else "number"
        MPNetwork.postAsyn(if (isId) "http://app.catalog.example:9080/api/product/get" else "http://app.catalog.example:9080/api/product2/get", params = mapOf(key to idOrNumber)) {
            // Dismisses the progress dialog after success and after error alike.
            onAfter {
                progress.dismiss()
            }

            onSuccess {
                // Parses only bodies starting with "{"; any other body leaves mProDetail and the
                // views unchanged, with no toast.
                if (it.startsWith("{")) {
                    mProDetail = Gson().fromJson(it, MPProductDetailM::class.java)
                    refreshView()
                }
            }

            onError {
                showToast(this@MPProDetailActivity, it)
            }
        }
    }

    fun refreshView() {
        mProDetail?.let {
            val aModelImages:MutableList<String> = arrayListOf()
            // "a.jpg,null" splits to ["a.jpg","null"], and the remove below leaves ["a.jpg"]. A
            // bare "null" ends up empty and becomes [""], so the banner always has at least one
            // item.
            aModelImages.addAll(it.thumbnail.split(","))
            aModelImages.remove("null")
            if (aModelImages.isEmpty()) aModelImages.add("")
            banner_case.setData(aModelImages,null)
            banner_case.setAutoPlayAble(true)
            tv_space.text = it.space
            tv_style.text = it.style
            tv_title.text = it.number
            tv_norms.text = it.norms
            tv_describe.text = it.describe
            // State 1 shows the filled icon; any other value shows the outline.
            iv_collect.imageResource = if (it.state == 1) R.drawable.collect_fill else R.drawable.collect_stroke
            // Stored so openQrCodePop has something to encode.
            shareUrl = "http://app.catalog.example:9080/api/product/share?id=${mProDetail?.id}"
        }
    }

    private fun requestForCollect() {
        val progress = MPProgressDialog.Builder(this)
        progress.show()
        // State 0 calls save and any other value, including null before loading, calls cancel. The
        // id falls back to idOrNumber.
        MPNetwork.postAsyn(if (mProDetail?.state == 0) "http://app.catalog.example:9080/api/enshrine/save"
        else "http://app.catalog.example:9080/api/enshrine/cancel", params = mapOf("id" to (mProDetail?.id ?: idOrNumber), "sessionId" to UserUtils.loginUser.sessionId, "type" to 0)) {
            onAfter { progress.dismiss() }
            onSuccess {
                // The message is chosen from the state before it is flipped below.
                showToast(this@MPProDetailActivity, if (mProDetail?.state == 0) "收藏成功" else "取消收藏成功")
                // Flips 1 to 0 and 0 to 1, reading a null state as 0. Nothing changes when
                // mProDetail is null.
                mProDetail?.state = 1 - (mProDetail?.state?:0)
                iv_collect.imageResource = if (mProDetail?.state == 1) R.drawable.collect_fill else R.drawable.collect_stroke
            }

            onError {
                showToast(this@MPProDetailActivity, it)
            }
        }
    }
}
