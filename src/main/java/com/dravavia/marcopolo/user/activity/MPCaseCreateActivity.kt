/*
 * Builds a design case from form input and uploads it. On start it fetches the selector options
 * (style, area, space, city) and fills the four selector views. The user builds a list of rows,
 * each pairing a picked image with a product type, then submits. Validated fields, product numbers
 * and image files go out as one multipart request. Two pieces of state tie the flow together:
 * caseImages always ends with an empty placeholder row, and currentIndex remembers which row
 * started the image picker or type screen until its result comes back.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.model.MPCaseEventM
import com.dravavia.marcopolo.case_.model.MPSelectorM
import com.dravavia.marcopolo.user.model.MPCaseImageM
import com.dravavia.marcopolo.user.model.MPTotalProTypeM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.L
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import com.yanzhenjie.album.api.widget.Widget
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_case_create.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.setBackgroundColorResource
import java.io.File

class MPCaseCreateActivity : AutoLayoutActivity() {

    /**
     * Created in setupViews. The row click listeners call it back to refresh after they change
     * caseImages.
     */
    lateinit var mAdapter: CommonAdapter<MPCaseImageM>

    /**
     * Stays null until the options response parses; refreshViews reads it to fill the selectors.
     */
    var mRootEven: MPCaseEventM? = null

    /**
     * Starts with one placeholder row that has an empty path and a null proType. New rows are
     * inserted at index 0, so the placeholder stays last, and a size of 1 means the user has added
     * nothing.
     */
    var caseImages = mutableListOf(MPCaseImageM("", null))
    /**
     * -1 means no row is waiting for a result. A row click sets it, and the picker or type-screen
     * result uses it and then resets it.
     */
    var currentIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_create)
        requestForEven()
        setupViews()
        // The album library loads thumbnails through Glide. The AlbumFile overload forwards the
        // file's path to the String overload.
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView?, albumFile: AlbumFile?) {
                        load(imageView, albumFile?.path)
                    }

                    override fun load(imageView: ImageView?, url: String?) {
                        // Null or empty paths are skipped, so the ImageView keeps whatever it
                        // showed before.
                        if (imageView != null && url != null && !url.isNullOrEmpty()) {
                            Glide.with(imageView.context).load(url).into(imageView)
                        }
                    }
                })
                .build())
    }

    private fun setupViews() {
        mp_case_style.title = "风格"
        mp_case_area.title = "面积"
        mp_case_space.title = "空间"
        mp_case_city.title = "城市"

        mAdapter = object : CommonAdapter<MPCaseImageM>(this, R.layout.item_create_case_image, caseImages) {
            override fun convert(holder: ViewHolder?, t: MPCaseImageM?, position: Int) {
                holder!!.run {
                    val llImage = getView<LinearLayout>(R.id.ll_image)
                    val ivCaseImage = getView<ImageView>(R.id.iv_case_image)
                    val llType = getView<LinearLayout>(R.id.ll_type)
                    val tvTitle = getView<TextView>(R.id.tv_type)
                    val ivStatus = getView<ImageView>(R.id.iv_status)
                    val ivDelete = getView<ImageView>(R.id.iv_delete)

                    // The last row is the placeholder used to add a new entry
                    if (position == caseImages.size - 1) {
                        ivCaseImage.visibility = View.GONE
                        llType.setBackgroundColorResource(R.color.gp_color_white)
                        ivDelete.visibility = View.GONE
                        ivStatus.visibility = View.INVISIBLE
                        tvTitle.text = "点击添加产品型号"
                    } else {
                        // A row that has a type but no image hides both the preview and the delete
                        // icon.
                        ivCaseImage.visibility = if (t!!.path.isEmpty()) View.GONE else View.VISIBLE
                        ivDelete.visibility = if (t.path.isEmpty()) View.GONE else View.VISIBLE
                        if (t.path.isNotEmpty()) ivCaseImage.setImageURI(Uri.fromFile(File(t.path)))
                        // Without a type, the row shows the plain prompt style; with one, it shows
                        // a bordered box, a status icon and the type's number.
                        if (null == t.proType) {
                            llType.setBackgroundColorResource(R.color.gp_color_white)
                            ivStatus.visibility = View.INVISIBLE
                            tvTitle.text = "点击添加产品型号"
                        } else {
                            llType.setBackgroundResource(R.drawable.shape_login_cor_gray_stroke_5)
                            ivStatus.visibility = View.VISIBLE
                            tvTitle.text = t.proType!!.number
                        }
                    }


                    // Delete clears the image. If the row also has no type, the whole row is
                    // removed, so no row ever keeps neither value. A full refresh rebinds every
                    // row, so each listener's captured position matches the shifted list.
                    ivDelete.setOnClickListener {
                        caseImages[position].path = ""
                        if (caseImages[position].proType == null) {
                            caseImages.removeAt(position)
                        }
                        mAdapter.notifyDataSetChanged()
                    }

                    // The index is stored before the picker opens, because the picker's onResult
                    // uses it to decide which row gets the image.
                    llImage.setOnClickListener {
                        currentIndex = position
                        openImagePicker()
                    }

                    // Clicking a row that already has a type clears it, and removes the row if it
                    // has no image. Otherwise the row's index is stored and MPProTypeActivity
                    // starts with request code 10001.
                    llType.setOnClickListener {
                        if (caseImages[position].proType != null) {
                            caseImages[position].proType = null
                            if (caseImages[position].path.isEmpty()) {
                                caseImages.removeAt(position)
                            }
                            mAdapter.notifyDataSetChanged()
                        } else {
                            currentIndex = position
                            val intent = Intent(this@MPCaseCreateActivity, MPProTypeActivity::class.java)
                            this@MPCaseCreateActivity.startActivityForResult(intent, 10001)
                        }
                    }
                }
            }

        }
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        manager.isAutoMeasureEnabled = true
        rv_case_image.layoutManager = manager
        rv_case_image.isNestedScrollingEnabled = false
        rv_case_image.adapter = mAdapter

        tv_submit.setOnClickListener {
            requestToUpload()
        }

        navigation_bar.setLeftListener {
            finish()
        }
    }

    /**
     * Shows a progress dialog, posts an empty parameter map, and dismisses the dialog in onAfter
     * whatever the outcome. Errors are shown as a toast.
     */
    private fun requestForEven() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()

        MPNetwork.postAsyn("http://api.example:9080/api/cases/claList", mapOf<String, String>()) {
            onAfter {
                dialog.dismiss()
            }
            onSuccess {
                // Only a body starting with "{" is parsed as MPCaseEventM. Any other body leaves
                // the selectors unfilled.
                if (it.startsWith("{")) {
                    mRootEven = Gson().fromJson(it, MPCaseEventM::class.java)
                    refreshViews()
                }
            }
            onError {
                this@MPCaseCreateActivity.showToast(it)
            }
        }
    }

    /**
     * Each option list becomes MPSelectorM(name, id as string), so a selector's selected value is
     * the option id. If mRootEven is null, each dataList is set to null.
     */
    fun refreshViews() {
        mp_case_style.dataList = mRootEven?.styleList?.map { MPSelectorM(it.name, "${it.id}") }
        mp_case_style.isOpen = true

        mp_case_city.dataList = mRootEven?.cityList?.map { MPSelectorM(it.name, "${it.id}") }
        mp_case_city.isOpen = true

        mp_case_space.dataList = mRootEven?.spaceList?.map { MPSelectorM(it.name, "${it.id}") }
        mp_case_space.isOpen = true

        mp_case_area.dataList = mRootEven?.acreageList?.map { MPSelectorM(it.name, "${it.id}") }
        mp_case_area.isOpen = true

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the type screen's request 10001 returning result 10002 while a row is
        // pending.
        if (requestCode == 10001 && resultCode == 10002 && currentIndex != -1) {
            data?.run {
                val typeJson = getStringExtra("model")
                typeJson?.run {
                    val typeModel = Gson().fromJson(this, MPTotalProTypeM.TypeM::class.java)
                    L.e("$currentIndex-----------")
                    // The placeholder was clicked, so a new type-only row goes in at index 0. For
                    // example, [A, placeholder] with currentIndex 1 becomes [new, A, placeholder].
                    // Any other index updates that row in place.
                    if (currentIndex == caseImages.size - 1) {
                        caseImages.add(0, MPCaseImageM("", typeModel))
                        mAdapter.notifyDataSetChanged()
                    } else {
                        caseImages[currentIndex].proType = typeModel
                        mAdapter.notifyItemChanged(currentIndex)
                    }
                    L.e(caseImages[currentIndex].toString())
                    // Reset so a later result with no click behind it is ignored.
                    currentIndex = -1
                }
            }
        }
    }

    /**
     * Checks run in order: name, description, at least one real row, image and type on every real
     * row, then the four selectors. The first failure shows a toast and returns before anything is
     * sent.
     */
    private fun requestToUpload() {
        var name = et_case_name.text.toString().trim()
        if (name.isEmpty()) {
            showToast("案例名不能为空")
            return
        }
        var desc = et_case_detail.text.toString().trim()
        if (desc.isEmpty()) {
            showToast("案例描述不能为空")
            return
        }
        // Size 1 means only the placeholder remains.
        if (caseImages.size == 1) {
            showToast("案例图片不能为空")
            return
        }

        var canUpload = true
        caseImages.forEachIndexed { index, mpCaseImageM ->
            if (index != caseImages.size - 1) {
                if (mpCaseImageM.path.isEmpty()) {
                    canUpload = false
                }
                if (mpCaseImageM.proType == null) {
                    canUpload = false
                }
            }
        }

        if (!canUpload) {
            showToast("选择的案例图片和型号均不能为空")
            return
        }

        if (null == mp_case_style.selectedM) {
            showToast("请选择风格属性")
            return
        }
        if (null == mp_case_space.selectedM) {
            showToast("请选择空间属性")
            return
        }
        if (null == mp_case_area.selectedM) {
            showToast("请选择面积属性")
            return
        }
        if (null == mp_case_city.selectedM) {
            showToast("请选择城市属性")
            return
        }

        // Each selector's value is the option id string set in refreshViews.
        val params = mutableMapOf<String, Any?>()
        params["name"] = name
        params["describe"] = desc
        params["cityId"] = mp_case_city.selectedM?.value
        params["spaceId"] = mp_case_space.selectedM?.value
        params["styleId"] = mp_case_style.selectedM?.value
        params["acreageId"] = mp_case_area.selectedM?.value
        params["sessionId"] = UserUtils.loginUser.sessionId

        // Joins the product numbers with commas in list order, for example "A1,B2". The filter
        // leaves out the placeholder and any rows without a type.
        var productNos = ""
        caseImages.filter { it.proType != null }.forEach {
            if (productNos.isNotEmpty()) {
                productNos += ","
            }
            productNos += it.proType?.number ?: ""
        }

        params["nos"] = productNos

        val dialog = MPProgressDialog.Builder(this)
        dialog.show()

        val files = mutableMapOf<String, File>()

        // The pre-increment makes the keys image1, image2 and so on, following list order. Rows
        // whose image was cleared are skipped.
        var index = 0
        caseImages.filter { it.path.isNotEmpty() }.forEach {
            files["image${++index}"] = File(it.path)
        }

        MPNetwork.postMultFile("http://api.example:9080/api/cases/add", files, params) {
            onAfter {
                dialog.dismiss()
            }
            onSuccess {
                this@MPCaseCreateActivity.showToast("上传成功")
                // The success toast stays visible while a background task waits 1500 ms. It then
                // sets result 10002 and finishes on the UI thread.
                doAsync {
                    Thread.sleep(1500)
                    this@MPCaseCreateActivity.runOnUiThread {
                        this@MPCaseCreateActivity.setResult(10002)
                        this@MPCaseCreateActivity.finish()
                    }
                }
            }
            onError {
                this@MPCaseCreateActivity.showToast(it)
            }
        }


        L.e(params.toString())
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Opens a single-choice album with the camera enabled and four columns. The chosen file is
     * applied to the row stored in currentIndex.
     */
    fun openImagePicker() {
        Album.image(this)
                .singleChoice()
                .widget(
                        Widget.newDarkBuilder(this)
                                .title("相册选择")
                                .build())
                .camera(true)
                .columnCount(4)
                .onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(result: ArrayList<AlbumFile>) {
                        // Uses the first chosen file. If currentIndex is the placeholder, a new
                        // image-only row is inserted at index 0; otherwise the existing row's path
                        // is replaced and only that row is refreshed.
                        result.first()?.run {
                            if (currentIndex != -1) {
                                L.e("$currentIndex========")
                                if (currentIndex == caseImages.size - 1) {
                                    caseImages.add(0, MPCaseImageM(this.path, null))
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    caseImages[currentIndex].path = this.path
                                    mAdapter.notifyItemChanged(currentIndex)
                                }
                                L.e(caseImages[currentIndex].toString())
                                currentIndex = -1
                            }
                        }
                    }
                })
                .onCancel(object : Action<String> {
                    // Cancelling changes nothing. currentIndex keeps its value until the next row
                    // click overwrites it.
                    override fun onAction(result: String) {
                    }
                })
                .start()
    }
}
