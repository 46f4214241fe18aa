/*
 * Shows one case's detail page: onCreate reads the case id from the "model" extra, starts the
 * detail request and wires the views, and when the JSON response arrives refreshView fills the
 * banner, texts, rating, recommendation row and type tags. The recommendation and type lists are
 * the adapters' own backing lists, so they are changed in place and the adapters are then
 * notified. The collect button posts to a save or cancel endpoint chosen by caseDetail.state and
 * flips that state locally. Sharing opens a popup that leads either to a web share or to a QR code
 * of shareUrl, which is set only by refreshView.
 */
package com.dravavia.marcopolo.case_.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner

import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.model.MPCaseDetailM
import com.dravavia.marcopolo.case_.model.MPPushCaseTotalM
import com.dravavia.marcopolo.product.activity.MPPhotoActivity
import com.dravavia.marcopolo.product.activity.MPProDetailActivity
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import kotlinx.android.synthetic.main.activity_case_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource

class MPCaseDetailActivity : AutoLayoutActivity() {

    /**
     * Case id sent to the detail and collect requests; it stays empty when the intent has no
     * "model" extra.
     */
    private var id = ""

    /**
     * Same list instance the recommendation adapter was built with, so refreshView clears and
     * refills it rather than replacing it.
     */
    private var mPushList: MutableList<MPCaseDetailM.Recommend> = mutableListOf()
    /**
     * Backing list of the tag adapter, filled from the comma-separated nos field.
     */
    private var typeList: MutableList<String> = mutableListOf()

    /**
     * Null until a response starting with "{" is parsed, so every use goes through safe calls; a
     * state of 1 is shown as collected.
     */
    var caseDetail: MPCaseDetailM? = null
    var shareUrl: String? = null

    private var sharePop: CustomPopWindow? = null
    private var qrPop: CustomPopWindow? = null
    private var mPushCaseTotalM: MPPushCaseTotalM? = null
    /**
     * Set in setupView, and refreshView calls notifyDataSetChanged on it, so the detail response
     * must be handled after setupView has run.
     */
    private lateinit var mAdapter: CommonAdapter<MPCaseDetailM.Recommend>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_detail)
        // Checks extras before reading them; a missing key leaves id as "".
        if(intent!=null&&intent.extras!=null&&intent.extras.containsKey("model")){
            id=intent.extras.getString("model","")
        }
        requestForDetail()
        setupView()
    }

    private fun setupView() {
        // Banner items are image URL strings from imgs; the same string is the click model, which
        // is passed on to the photo screen.
        banner_case.setAdapter(BGABanner.Adapter<View, Any> { _, view, model, _ -> (view as? ImageView)?.url(model as? String) })
        banner_case.setDelegate(object : BGABanner.Delegate<View, Any> {
            override fun onBannerItemClick(banner: BGABanner?, p1: View?, model: Any?, position: Int) {
                if (model != null) gp_startActivity(MPPhotoActivity::class.java, model)
            }
        })

        // Each row shows the thumbnail and name of one recommended case.
        mAdapter =  object:CommonAdapter<MPCaseDetailM.Recommend>(this, R.layout.item_recommend_case, mPushList) {
            override fun convert(holder: ViewHolder?, t: MPCaseDetailM.Recommend?, position: Int) {
                holder?.getView<ImageView>(R.id.iv_case)?.url(t?.thumbnail)
                holder?.setText(R.id.tv_title, t?.name)
            }
        }
        rv_recommend.adapter=mAdapter


        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_recommend.layoutManager = manager


        mAdapter.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Opens a new detail screen for the tapped case, and finish() closes this one, so
                // stacked detail screens are not kept.
                gp_startActivity(MPCaseDetailActivity::class.java, mPushList[position].id)
                finish()
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })

        iv_back.setOnClickListener { finish() }
        iv_collect.setOnClickListener {
            // Whether this saves or cancels is decided inside requestForCollect from
            // caseDetail.state, not by this argument.
            requestForCollect(1)
        }
        iv_share.setOnClickListener {
            openSharePop()
        }
        // Each tag value is both shown and used as a product type.
        tfl_type.adapter=object : TagAdapter<String>(typeList) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val view = LayoutInflater.from(this@MPCaseDetailActivity).inflate(R.layout.item_string_type, parent!!, false)
                view.findViewById<TextView>(R.id.tv_type).text = t
                return view
            }

            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                // The type is passed as "type-" plus the tag, and the statistics call gets the tag
                // as an integer, e.g. "12" gives 12 while a non-numeric tag gives 0.
                gp_startActivity(MPProDetailActivity::class.java,"type-"+typeList[position])
                MPNetwork.postStatistics(MPNetwork.type_pro,typeList[position].toIntOrNull()?:0)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun openSharePop() {
        val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_share, null)
        val iv_image = dialog.findViewById<ImageView>(R.id.iv_image)
        val tv_title = dialog.findViewById<TextView>(R.id.tv_title)
        val ll_wx_share = dialog.findViewById<LinearLayout>(R.id.ll_wx_share)
        val ll_qr_code = dialog.findViewById<LinearLayout>(R.id.ll_qr_code)
        val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)

        // Takes the first entry of the comma-separated image list, e.g. "a.jpg,b.jpg" gives
        // "a.jpg".
        val firstImage=caseDetail?.imgs?.split(",")?.first()
        iv_image.url(firstImage)
        tv_title.text=caseDetail?.name
        // Outside touches do not dismiss the popup, so only the close, QR or share buttons close
        // it.
        sharePop = CustomPopWindow.PopupWindowBuilder(this)
                .enableBackgroundDark(true)
                .setView(dialog)
                .enableOutsideTouchableDissmiss(false)
                .create()
        iv_close.setOnClickListener {  sharePopDismiss() }
        ll_qr_code.setOnClickListener {
            sharePopDismiss()
            openQrCodePop()
        }
        ll_wx_share.setOnClickListener {
            sharePopDismiss()
            gotoShare()
        }
        sharePop?.showAtLocation(iv_share,Gravity.CENTER, 0, 0)
    }

    @SuppressLint("InflateParams")
    private fun openQrCodePop() {
        val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_qr_code, null)
        val iv_qrcode = dialog.findViewById<ImageView>(R.id.iv_qrcode)
        val iv_qr_save = dialog.findViewById<ImageView>(R.id.iv_qr_save)
        val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)
        // shareUrl is set only after the detail loads, so before that the QR image stays empty.
        if (shareUrl?.isNotEmpty() == true) {
            doAsync {
                // Encodes a 300-pixel code off the main thread with the colours given here.
                val qrCode = QRCodeEncoder.syncEncodeQRCode(shareUrl!!, 300, Color.parseColor("#ffffff"), Color.parseColor("#666666"), null)
                // The bitmap is set back on the UI thread only if the activity is still reachable
                // through the weak reference.
                weakRef.get()?.runOnUiThread {
                    iv_qrcode.setImageBitmap(qrCode)
                }
            }
        }
        qrPop = CustomPopWindow.PopupWindowBuilder(this)
                .enableBackgroundDark(true)
                .setView(dialog)
                .enableOutsideTouchableDissmiss(false)
                .create()
        iv_close.setOnClickListener {  qrPopDismiss() }
        qrPop?.showAtLocation(iv_share,Gravity.CENTER, 0, 0)
    }

    private fun gotoShare() {
        // From Android M on, sharing waits for the permission result callback; on older versions
        // that callback is called directly with empty arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_LOGS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.SET_DEBUG_APP, android.Manifest.permission.SYSTEM_ALERT_WINDOW, android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_APN_SETTINGS)
            ActivityCompat.requestPermissions(this, permissions, 123)
        } else onRequestPermissionsResult(123, arrayOf(), intArrayOf())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Builds and sends the WEIXIN web share for the current case from any permission result,
        // using its name, introduction and a fixed thumbnail.
        val web = UMWeb("http://app-server.example:9080/api/cases/share?id=${caseDetail?.id}")
        web.title = caseDetail?.name
        web.setThumb(UMImage(this, R.drawable.icon_login_thumb))
        web.description = caseDetail?.introduce
        ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).share()
    }

    private fun sharePopDismiss() {
        sharePop?.dissmiss()
    }

    private fun qrPopDismiss() {
        qrPop?.dissmiss()
    }


    /**
     * 网络请求
     */
    private fun requestForDetail() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        // Posts the id and the logged-in session id; the progress dialog is closed in onAfter.
        MPNetwork.postAsyn("http://app-server.example:9080/api/cases/get", mapOf(
                "id" to id,
                "sessionId" to UserUtils.loginUser.sessionId))
        {
            onSuccess { t ->
                if (t.startsWith("{")) {
                    caseDetail = Gson().fromJson(t,MPCaseDetailM::class.java)
                    refreshView()
                }
            }
            onError { showToast(it) }
            onAfter { dialog.dismiss() }
        }
    }

    private fun requestForCollect(type:Int){
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        // A state of 1 means the case is collected, so the cancel endpoint is called; any other
        // state, or no detail at all, calls save.
        val url = if(caseDetail?.state==1)"http://app-server.example:9080/api/enshrine/cancel" else "http://app-server.example:9080/api/enshrine/save"
        MPNetwork.postAsyn(url, mapOf(
                "id" to id,
                "sessionId" to UserUtils.loginUser.sessionId,
                "type" to type))
        {
            onAfter {
                dialog.dismiss()
            }
            onError {
                showToast(it)
            }
            onSuccess {
                // The message is chosen from the state before it is flipped, so a state of 0 gives
                // the saved text.
                showToast(if(caseDetail?.state==0){"收藏成功"}else{"取消收藏成功"})
                // Flips 0 to 1 and 1 to 0; a null state counts as 0 and becomes 1.
                caseDetail?.run { caseDetail?.state=1-(caseDetail?.state ?: 0) }
                iv_collect.imageResource = if (caseDetail?.state==1) R.drawable.collect_fill else R.drawable.collect_stroke
            }
        }

    }


    /**
     * 更新页面
     */
    internal fun refreshView() {
        caseDetail?.run {
            // Splits the comma-separated image string into the banner's URL list.
            banner_case.setData(imgs.split(","), null)
            banner_case.setAutoPlayAble(true)

            tv_city.text = cityName
            tv_area.text = acreageName
            tv_space.text = spaceName
            tv_style.text = styleName
            tv_title.text = name

            iv_collect.imageResource = if (state == 1) R.drawable.collect_fill else R.drawable.collect_stroke
            ratingBar.rating = star.toFloat()
            // Refills the shared list in place so the adapter sees the new recommendations after
            // notifyDataSetChanged.
            mPushList.clear()
            mPushList.addAll( recommend)

            tv_describe.text = introduce

            // Entries are added to typeList without clearing it first.
            typeList.addAll(nos.split(","))
            tfl_type.adapter?.notifyDataChanged()
            mAdapter.notifyDataSetChanged()
            // Stores the share link built from the case id; openQrCodePop encodes this value.
            shareUrl = "http://app-server.example:9080/api/cases/share?id=${caseDetail?.id}"
        }
    }
}
