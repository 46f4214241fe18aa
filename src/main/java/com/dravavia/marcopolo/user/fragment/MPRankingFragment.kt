/*
 * Shows a ranked list of users or stores, plus a panel with the current user's own rank, name and
 * score. A caller sets rankingType, then rankingM with the rows and userInfoM with the user's
 * details. The rankingM setter copies the rows into mRankingM, appends a placeholder and refreshes
 * the adapter. The userInfoM setter calls refreshBottom to fill the user's panel. Ranks 1 to 3 get
 * medal images and later ranks get numbers, and store mode finds the user's store among the loaded
 * rows to show its province and city.
 */
package com.dravavia.marcopolo.user.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.model.MPHomeUserM
import com.dravavia.marcopolo.user.model.MPRankingM
import com.dravavia.marcopolo.utils.url
import com.dravavia.marcopolo.utils.views.L
import com.dravavia.marcopolo.utils.requireView
import com.makeramen.roundedimageview.RoundedImageView
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import org.jetbrains.anko.imageResource

class MPRankingFragment : Fragment() {
    private lateinit var mAdapter: CommonAdapter<Any>

    /**
     * Rows are expected to be MPRankingM.User or MPRankingM.Store, and the adapter renders any
     * other element invisible.
     */
    var rankingM: List<Any>? = null
        set(value) {
            field = value

            // Clearing first makes each assignment replace the rows rather than add to them. A
            // null value leaves the list empty, with no placeholder, and the adapter still
            // refreshes to a blank list.
            mRankingM.clear()
            if (value != null) {
                mRankingM.addAll(value)

                mRankingM.add(1) // placeholder row, rendered invisible
            }
            // mAdapter exists only after onViewCreated, so setting rankingM before then throws.
            mAdapter.notifyDataSetChanged()

            // Only type 2 refreshes the sub-title here, while refreshBottom's store branch runs
            // for every type other than 1. The loop stops at the first row whose Store name equals
            // userInfoM's storeName.
            if (rankingType == 2) {
                var store: MPRankingM.Store? = null
                for (rank in mRankingM) {
                    L.e(rank.toString())

                    L.e(userInfoM?.storeName ?: "")
                    if ((rank as? MPRankingM.Store)?.name == userInfoM?.storeName) {
                        store = rank as? MPRankingM.Store
                        break
                    }
                }
                L.e(store.toString())

                // When no row matches, both parts fall back to "", leaving the sub-title empty. A
                // view destroyed before the answer came has nothing to fill.
                view?.findViewById<TextView>(R.id.tv_sub_title)?.text = (store?.region?.province
                        ?: "") + (store?.region?.city ?: "")
            }
        }

    /**
     * The value is read when refreshBottom runs, and again whenever rankingM is later set in type
     * 2.
     */
    var userInfoM: MPHomeUserM? = null
        set(value) {
            field = value
            // A null value, or a view not yet made or already destroyed, returns early.
            refreshBottom()
        }

    /**
     * Both setters read this at the moment they run, so it should be set before rankingM and
     * userInfoM. In refreshBottom, 1 selects personal mode and any other value selects store mode.
     */
    var rankingType = 1

    /**
     * The adapter is built over this list, and the rankingM setter changes it in place rather than
     * replacing it, so notifyDataSetChanged shows the new rows.
     */
    private val mRankingM = mutableListOf<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_ranking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This keeps the head circular: a width of 120 gives a radius of 60. The listener is never
        // removed and reapplies on every layout pass, to this view even after it is destroyed.
        requireView().findViewById<RoundedImageView>(R.id.iv_user_head)
                .viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.findViewById<RoundedImageView>(R.id.iv_user_head)
                        .cornerRadius = (view.findViewById<RoundedImageView>(R.id.iv_user_head).width / 2).toFloat()
            }
        })

        // Each row is drawn from item_ranking_no, and convert fills it according to its list
        // position and the type of its item.
        mAdapter = object : CommonAdapter<Any>(context, R.layout.item_ranking_no, mRankingM) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: ViewHolder?, item: Any?, position: Int) {
                val mIvUserHead = holder?.getView<RoundedImageView>(R.id.iv_user_head)
                val mIvUserHeadLittle = holder?.getView<RoundedImageView>(R.id.iv_user_head_little)
                val mTvUserName = holder?.getView<TextView>(R.id.tv_user_name)
                val mTvUserCompany = holder?.getView<TextView>(R.id.tv_user_company)
                val mTvIntegralAll = holder?.getView<TextView>(R.id.tv_integral_all)
                val mIvTopNo = holder?.getView<ImageView>(R.id.iv_top_no)
                val mTvNo = holder?.getView<TextView>(R.id.tv_no)

                // Positions 0 to 2 show the large head and a medal image, while later positions
                // show the small head and a number. Because rows are recycled, both settings are
                // rewritten on every call.
                mIvUserHead?.visibility = if (position <= 2) View.VISIBLE else View.GONE
                mIvUserHeadLittle?.visibility = if (position > 2) View.VISIBLE else View.GONE

                mIvTopNo?.visibility = if (position <= 2) View.VISIBLE else View.GONE
                mTvNo?.visibility = if (position > 2) View.VISIBLE else View.GONE

                // Numbered rows show position plus one, so position 3 displays "4", following the
                // three medals.
                when (position) {
                    0 -> mIvTopNo?.imageResource = R.drawable.icon_ranking_1
                    1 -> mIvTopNo?.imageResource = R.drawable.icon_ranking_2
                    2 -> mIvTopNo?.imageResource = R.drawable.icon_ranking_3
                    else -> mTvNo?.apply {
                        text = (position + 1).toString()
                    }
                }

                // A recycled view may have been made invisible by the placeholder branch, so each
                // real row sets itself back to VISIBLE.
                when (item) {
                    is MPRankingM.User -> {
                        holder?.apply {
                            getConvertView()?.visibility = View.VISIBLE

                            mIvUserHead?.url(item.head)
                            mIvUserHeadLittle?.url(item.head)

                            mTvUserName?.text = item.name

                            mTvUserCompany?.text = item.storeName

                            mTvIntegralAll?.text = item.integralAll.toString()
                        }
                    }
                    is MPRankingM.Store -> {
                        holder?.apply {
                            getConvertView()?.visibility = View.VISIBLE

                            // 企业排行 不显示
                            mIvUserHead?.visibility = View.GONE
                            mIvUserHeadLittle?.visibility = View.GONE

                            mTvUserName?.text = item.name
                            mTvUserCompany?.apply {
                                // Province and city are joined with no separator.
                                text = item.region.province + item.region.city
                            }
                            mTvIntegralAll?.text = item.integral.toString()
                        }
                    }
                    else -> {
                        // INVISIBLE rather than GONE keeps the placeholder's space at the end of
                        // the list.
                        holder?.getConvertView()?.visibility = View.INVISIBLE
                    }
                }
            }
        }

        requireView().findViewById<ListView>(R.id.lv_list).adapter = mAdapter
    }

    // region 导航栏 我的昵称 / 积分 等信息填充
    @SuppressLint("SetTextI18n")
    private fun refreshBottom() {
        // The later !! uses depend on this check.
        if (userInfoM == null || view == null) return

        if (rankingType == 1) {
            // A rank above 3 hides the medal and shows the number, so rank 7 shows the text "7".
            // Ranks 1 to 3 show the matching medal image instead.
            requireView().findViewById<ImageView>(R.id.iv_ranking_no).visibility = if (userInfoM!!.personalRanking > 3) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ranking_no).visibility = if (userInfoM!!.personalRanking > 3) View.VISIBLE else View.GONE

            when (userInfoM!!.personalRanking) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.iv_ranking_no)?.imageResource = R.drawable.icon_ranking_1
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.iv_ranking_no)?.imageResource = R.drawable.icon_ranking_2
                }
                3 -> {
                    requireView().findViewById<ImageView>(R.id.iv_ranking_no)?.imageResource = R.drawable.icon_ranking_3
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv_ranking_no)?.apply {
                        text = userInfoM!!.personalRanking.toString()
                    }
                }
            }

            // Personal mode shows the user's head, name, store name and integralAll.
            requireView().findViewById<RoundedImageView>(R.id.iv_user_head).url(userInfoM?.head)
            requireView().findViewById<RoundedImageView>(R.id.iv_user_head).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title).text = userInfoM?.name
            requireView().findViewById<TextView>(R.id.tv_sub_title).text = userInfoM?.storeName
            requireView().findViewById<TextView>(R.id.tv_score).text = userInfoM?.integralAll?.toString()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_ranking_no).visibility = if (userInfoM!!.storeRanking > 3) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ranking_no).visibility = if (userInfoM!!.storeRanking > 3) View.VISIBLE else View.GONE

            when (userInfoM!!.storeRanking) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.iv_ranking_no)?.imageResource = R.drawable.icon_ranking_1
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.iv_ranking_no)?.imageResource = R.drawable.icon_ranking_2
                }
                3 -> {
                    requireView().findViewById<ImageView>(R.id.iv_ranking_no)?.imageResource = R.drawable.icon_ranking_3
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv_ranking_no)?.apply {
                        text = userInfoM!!.storeRanking.toString()
                    }
                }
            }

            // Store mode hides the head and shows the store name with integral instead of
            // integralAll.
            requireView().findViewById<RoundedImageView>(R.id.iv_user_head).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_title).text = userInfoM?.storeName
            requireView().findViewById<TextView>(R.id.tv_score).text = userInfoM?.integral?.toString()

            // This search reads the already loaded rows. If userInfoM arrives before rankingM, no
            // row matches and the sub-title is empty until the rankingM setter fills it in type 2.
            var store: MPRankingM.Store? = null
            for (rank in mRankingM) {
                L.e(rank.toString())

                L.e(userInfoM?.storeName ?: "")
                if ((rank as? MPRankingM.Store)?.name == userInfoM?.storeName) {
                    store = rank as? MPRankingM.Store
                    break
                }
            }
            L.e(store.toString())

            requireView().findViewById<TextView>(R.id.tv_sub_title).text = (store?.region?.province ?: "") + (store?.region?.city ?: "")
        }
    }
    // endregion


}
