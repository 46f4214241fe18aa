/*
 * Shows the signed-in user's profile screen: profile fields, score and ranking, sign-in days, a
 * sign-in button and a list of option entries that each open another activity. When the view is
 * created it builds the option list from the user type, wires the taps and fetches the home data.
 * Each fetch posts the session id, shows a progress dialog until the call finishes, parses a JSON
 * object reply into mHomeUserM and redraws the views from it. A successful sign-in request
 * triggers another fetch. Showing the fragment again re-fetches the data and recomputes the option
 * titles.
 */
package com.dravavia.marcopolo.user

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.activity.MPCaseManagerActivity
import com.dravavia.marcopolo.user.activity.MPDaySignActivity
import com.dravavia.marcopolo.user.activity.MPMessageActivity
import com.dravavia.marcopolo.user.activity.MPMyAuditActivity
import com.dravavia.marcopolo.user.activity.MPMyCollectActivity
import com.dravavia.marcopolo.user.activity.MPRankingActivity
import com.dravavia.marcopolo.user.activity.MPSettingActivity
import com.dravavia.marcopolo.user.activity.MPUserInfoActivity
import com.dravavia.marcopolo.user.model.MPHomeUserM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.makeramen.roundedimageview.RoundedImageView
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class MPUserRootFragment : Fragment() {

    /**
     * Created in onViewCreated, so onHiddenChanged must not run before the view exists.
     */
    private lateinit var mAdapter: CommonAdapter<Any>

    /**
     * Holds two or three titles depending on the user type. It is reassigned, not mutated, on each
     * recompute.
     */
    private var optionTitles = listOf("我的收藏", "案例管理", "注册审核")
    /**
     * Always three icons, matched to titles by position. The optional third entry is last, so both
     * title lists line up with it.
     */
    private val optionImages = listOf(R.drawable.mine_collect, R.drawable.mine_case_manager, R.drawable.mine_regist_audit)

    /**
     * Stays null until the first fetch that returns a JSON object. Every read goes through safe
     * calls.
     */
    private var mHomeUserM: MPHomeUserM? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_root_mine, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // This reads the fragment's current state rather than the hidden parameter. Both reflect
        // the same show/hide change.
        if (!isHidden) {

            requestForUserInfo()

            // Example: userType 0 or 4 keeps all three titles, while 2 drops the last one.
            val userType = UserUtils.loginUser.userType
            // the registration audit entry is only offered outside user types 1..3
            if (1 > userType || 3 < userType) {
                optionTitles = listOf("我的收藏", "案例管理", "注册审核")
            } else {
                optionTitles = listOf("我的收藏", "案例管理")
            }

            mAdapter.notifyDataSetChanged()

        }
    }

    /**
     * Both score rows open the same ranking activity. The sign button only acts when the latest
     * fetched data allows signing.
     */
    private fun setupTaps() {
        view.findViewById<LinearLayout>(R.id.ll_total_score).setOnClickListener {
            gp_startActivity(this, MPRankingActivity::class.java)
        }
        view.findViewById<LinearLayout>(R.id.ll_score_ranking).setOnClickListener {
            gp_startActivity(this, MPRankingActivity::class.java)
        }

        view.findViewById<LinearLayout>(R.id.ll_day_sign).setOnClickListener {
            gp_startActivity(this, MPDaySignActivity::class.java)
        }

        view.findViewById<TextView>(R.id.tv_sign_btn).setOnClickListener {

            // A missing model or a null canSign counts as false, so taps before the first fetch do
            // nothing.
            if (mHomeUserM?.canSign?:false) {
                requestForSign()
            }
        }

        // This is the initial data load for a freshly created view.
        requestForUserInfo()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userType = UserUtils.loginUser.userType
        if (1 > userType || 3 < userType) {
            optionTitles = listOf("我的收藏", "案例管理", "注册审核")
        } else {
            optionTitles = listOf("我的收藏", "案例管理")
        }

        // The adapter is bound to the title list that exists at this moment. convert reads
        // optionTitles and optionImages by row position.
        mAdapter = object: CommonAdapter<Any>(getContext(), R.layout.item_mine_root_option, optionTitles) {
            override fun convert(helper: ViewHolder?, item: Any?, position: Int) {
                helper?.getView<ImageView>(R.id.iv_option_icon)?.imageResource = optionImages[position]
                helper?.getView<TextView>(R.id.tv_option_title)?.setText(optionTitles[position])
            }

        }
        view.findViewById<ListView>(R.id.lv_options).setAdapter(mAdapter)

        // Dispatch matches on the title text rather than the position, so dropping the third title
        // leaves the other targets unchanged.
        view.findViewById<ListView>(R.id.lv_options).setOnItemClickListener { parent, view, position, id ->
            when(optionTitles[position]) {
                "我的收藏" -> gp_startActivity(this, MPMyCollectActivity::class.java)
                "案例管理" -> gp_startActivity(this, MPCaseManagerActivity::class.java)
                "注册审核" -> gp_startActivity(this, MPMyAuditActivity::class.java)
            }
        }

        view.findViewById<ImageView>(R.id.iv_mine_message).setOnClickListener {
            gp_startActivity(this, MPMessageActivity::class.java)
        }

        view.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            gp_startActivity(this, MPSettingActivity::class.java)
        }

        view.findViewById<ImageView>(R.id.iv_day_sign).setOnClickListener {
            gp_startActivity(this, MPUserInfoActivity::class.java)
        }

        setupTaps()

    }

    /**
     * getContext()!! throws if the fragment is not attached when this is called.
     */
    private fun requestForSign() {

        val dialog = MPProgressDialog.Builder(getContext()!!)
        dialog.show()

        MPNetwork.postAsyn("http://api.example:9080/api/sign/add",
                mapOf("sessionId" to UserUtils.loginUser.sessionId)
        ) {

            // The dialog is dismissed whatever the outcome, which keeps it from staying on screen
            // after an error.
            onAfter {
                dialog.dismiss()
            }


            onSuccess {

                // Only a reply that starts with "{" counts as success and triggers a re-fetch. Any
                // other text is ignored silently.
                if (it.startsWith("{"))
                requestForUserInfo()

            }

            // The context is checked because the reply can arrive after the fragment has detached.
            onError { message ->
                getContext()?.let { context -> showToast(context, message) }
            }

        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Called on view creation, after a successful sign-in and whenever the fragment is shown
     * again. Each call opens its own dialog.
     */
    private fun requestForUserInfo() {

        val dialog = MPProgressDialog.Builder(getContext()!!)
        dialog.show()

        MPNetwork.postAsyn("http://api.example:9080/api/user/home",
                mapOf("sessionId" to UserUtils.loginUser.sessionId)
        ) {

            onError { message ->
                getContext()?.let { context -> showToast(context, message) }
            }

            onAfter {
                dialog.dismiss()
            }


            onSuccess {
                if (it.startsWith("{")) {
                    // A new Gson instance is used on each reply, and the previous model is
                    // replaced wholesale.
                    mHomeUserM = Gson().fromJson(it, MPHomeUserM::class.java);
                    refreshView()
                }
            }

        }


    }

    /**
     * Runs only after mHomeUserM has been assigned. It writes every field from that model.
     */
    private fun refreshView() {

        view.findViewById<TextView>(R.id.tv_user_name).text = mHomeUserM?.name
        view.findViewById<TextView>(R.id.tv_user_job).text = mHomeUserM?.storeName

        view.findViewById<RoundedImageView>(R.id.iv_mine_head).url(mHomeUserM?.head)

        // A suffix is appended to the ranking and to the sign-in day count. A null number becomes
        // the text "null" through toString.
        view.findViewById<TextView>(R.id.tv_score_ranking).text = mHomeUserM?.personalRanking.toString() + "名"
        view.findViewById<TextView>(R.id.tv_total_score).text = mHomeUserM?.integralAll.toString()

        view.findViewById<TextView>(R.id.tv_sign_days).text = mHomeUserM?.signNum.toString() + "天"
        // The button turns red when signing is allowed and gray otherwise, matching the check in
        // the tap handler.
        view.findViewById<TextView>(R.id.tv_sign_btn).backgroundResource = if (mHomeUserM?.canSign?:false) R.drawable.shape_cor_red_15 else R.drawable.shape_cor_gray_15
    }

}
