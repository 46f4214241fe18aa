/*
 * Shows and edits the signed-in user's profile. onCreate sets up image loading for the album
 * picker, fetches the profile once and wires the row taps: the avatar opens the picker and then a
 * multipart upload, birthday opens a date picker, and email starts an editor activity for a
 * result. The fetched detail is held in mUserDetail, which refreshView reads and updateUserInfo
 * uses as a fallback. Successful edits write back to both the label and that field. Each request
 * shows a progress dialog that onAfter dismisses.
 */
package com.dravavia.marcopolo.user.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.model.MPUserDetailM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivityForResult
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import com.yanzhenjie.album.api.widget.Widget
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.imageURI
import java.io.File

class MPUserInfoActivity : AutoLayoutActivity(){

    /**
     * Null until the get request succeeds. Any edit made before then sends null for the value it
     * isn't changing.
     */
    var mUserDetail: MPUserDetailM? = null

    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        // Both loader overloads end in Glide. The file variant forwards its path to the URL
        // variant, and a null or empty URL leaves the view untouched.
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(object : AlbumLoader {
                    override fun load(imageView: ImageView?, albumFile: AlbumFile?) {
                        load(imageView, albumFile?.path)
                    }

                    override fun load(imageView: ImageView?, url: String?) {
                        imageView?.let {
                            if (url != null && url.isNotEmpty())
                                Glide.with(imageView.context).load(url).into(imageView)
                        }
                    }
                }).build())

        setupViews()
        requestForUserInfo()
        iv_user_head.setOnClickListener { openImagePicker() }
        ll_user_name.setOnClickListener {  }
        ll_user_mobile.setOnClickListener {  }
        ll_user_job.setOnClickListener {  }
        ll_user_store.setOnClickListener {  }
        ll_user_sex.setOnClickListener {  }
        ll_user_birth.setOnClickListener {
            val dpd = DatePickerDialog.newInstance(
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        // the picker reports months starting at 0
                        val birthday = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                        // Passing null email makes updateUserInfo resend the current email. For
                        // example, year 1990, monthOfYear 0 and day 5 give "1990-01-05".
                        updateUserInfo(birthday, null)
                    }
            )
            dpd.show(fragmentManager, "Datepickerdialog")
            dpd.setAccentColor("#B83A48")
        }

        ll_user_email.setOnClickListener {
            // The current email, or an empty string, goes to the editor under request code 10001.
            // onActivityResult matches on result code 10002, not on this request code.
            gp_startActivityForResult(MPEmailEditActivity::class.java, mUserDetail?.email ?: "", 10001)
        }
    }

    private fun setupViews() {
        navigation_bar.setLeftListener { finish() }
    }

    /**
     * Both fields are posted every time, and a null argument is filled from mUserDetail so the
     * server gets the unchanged value. On success only the non-null argument updates its label and
     * its field in mUserDetail.
     */
    fun updateUserInfo(birth: String?, email: String?) {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        MPNetwork.postAsyn("http://api.example:9080/api/user/update",
                mapOf("birthday" to (birth ?: mUserDetail?.birthDay),
                        "email" to (email ?: mUserDetail?.email),
                        "sessionId" to UserUtils.loginUser.sessionId)){
            onAfter {
                dialog.dismiss()
            }
            onSuccess {
                showToast("修改成功")
                if (birth != null) { tv_user_birth.text = birth; mUserDetail?.birthDay = birth }
                if (email != null) { tv_user_email.text = email; mUserDetail?.email = email }
            }
            onError { showToast(it) }
        }
    }

    private fun requestForUserInfo() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        MPNetwork.postAsyn("http://api.example:9080/api/user/get",
                mapOf("sessionId" to UserUtils.loginUser.sessionId)){
            onSuccess {
                // Replaces the whole detail with the parsed response, then refreshView copies
                // every field into its view.
                mUserDetail = Gson().fromJson(it, MPUserDetailM::class.java)
                refreshView()
            }
            onAfter { dialog.dismiss() }
            onError { showToast(it) }
        }
    }

    private fun openImagePicker(){
        Album.image(this)
                .singleChoice()
                .camera(true)
                .columnCount(4)
                .onResult {
                    // With singleChoice the result list holds the one picked file. Its path is
                    // kept in imagePath and uploaded right away.
                    it.first()?.let { file ->
                        this.imagePath = file.path
                        uploadImage(file.path)
                    }
                }
                .onCancel { }
                .widget(
                        Widget.newDarkBuilder(this)
                                .title("相册选择")
                                .build()
                )
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode. RESULT_OK does nothing, while 10002 is read as a new email in
        // the "model" extra and saved with birthday left null.
        when (resultCode) {
            Activity.RESULT_OK -> {

            }
            10002 -> updateUserInfo( null, data?.getStringExtra("model"))
            else -> {}
        }

    }

    private fun uploadImage(path: String) {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        // The avatar goes as the file part "head", with sessionId sent as a separate parameter
        // map.
        var body = mapOf("head" to File(path))
        var para = mapOf("sessionId" to UserUtils.loginUser.sessionId)
        MPNetwork.postMultFile("http://api.example:9080/api/user/updateHead", body, para){
            onAfter { dialog.dismiss() }
            onError { showToast(it) }
            onSuccess {
                showToast("修改成功")
                // Shows the local file on success, so the new avatar appears without fetching the
                // server copy.
                iv_user_head.imageURI = Uri.fromFile(File(path))
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    fun refreshView() {
        // Null fields in mUserDetail set null text, and the head value is passed to the url
        // extension as is.
        iv_user_head.url(mUserDetail?.head)
        tv_user_name.text = mUserDetail?.name
        tv_user_mobile.text = mUserDetail?.mobile
        tv_user_store.text = mUserDetail?.storeName
        tv_sex.text = mUserDetail?.sex
        tv_user_birth.text = mUserDetail?.birthDay
        tv_user_email.text = mUserDetail?.email
    }
}
