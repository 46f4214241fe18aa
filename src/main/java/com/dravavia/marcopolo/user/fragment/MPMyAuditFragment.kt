/*
 * Shows a paged list of audit entries, filtered by status, in a ListView inside a pull-to-refresh
 * layout, with a LoadSir overlay for the loading, empty and error states. Data is first fetched
 * when the fragment first becomes visible. It is fetched again on pull-to-refresh, on load-more,
 * on reload from an overlay, on reloadData, or when the detail screen returns result 10002. Every
 * fetch goes through requestForList, which reads the shared page and status fields and writes into
 * myAuditList, the list the adapter renders. loadService and mAdapter are lateinit fields assigned
 * in onViewCreated, and the request callbacks use both.
 */
package com.dravavia.marcopolo.user.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.activity.MPMyAuditActivity
import com.dravavia.marcopolo.user.activity.MPRegisterAuditActivity
import com.dravavia.marcopolo.user.model.MPAuditTotalM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivityForResult
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.L
import com.dravavia.marcopolo.utils.requireView
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class MPMyAuditFragment : Fragment() {

    lateinit var loadService: LoadService<Any>
    lateinit var mAdapter: CommonAdapter<MPAuditTotalM.UserM>
    /**
     * Makes sure that becoming visible triggers only one fetch; later fetches come from refresh,
     * load-more or reload.
     */
    private var mhasLoadedOnce = false
    /**
     * Sent unchanged as the state request parameter, so it must be set before the first fetch to
     * take effect.
     */
    var status = -1
    /**
     * One-based page number. Refresh and reload reset it to 1, load-more increments it, and a
     * failed load-more steps it back.
     */
    var page = 1
    /**
     * The adapter keeps this exact list object, so it must be changed in place and never
     * reassigned.
     */
    var myAuditList = mutableListOf<MPAuditTotalM.UserM>()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !mhasLoadedOnce) {
            requestForList()
            mhasLoadedOnce = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_regist_audit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reload listener runs when the user taps the empty or error overlay; it shows loading
        // and refetches the current page.
        loadService = LoadSir.getDefault().register(requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout), object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                loadService.showCallback(LoadingCallback::class.java)
                requestForList()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            page = 1
            requestForList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // Incremented before the request; onError undoes this, so a failed page 3 sets page
            // back to 2 and the next load-more asks for 3 again.
            page++
            requestForList()
        }
        setupViews()
    }

    private fun setupViews() {
        mAdapter = object : CommonAdapter<MPAuditTotalM.UserM>(context, R.layout.item_regist_audit, myAuditList) {
            override fun convert(holder: ViewHolder?, item: MPAuditTotalM.UserM?, position: Int) {
                val title = holder?.getView<TextView>(R.id.tv_audit_state)
                holder?.setText(R.id.tv_name, item?.name)
                // Keeps only the text before the first space; a value with no space is shown
                // whole.
                holder?.setText(R.id.tv_time, item?.createTime?.split(" ")?.first())
                // Unreviewed entries (state 0) use the highlight colour; all other states use
                // grey.
                title?.setTextColor(Color.parseColor(when {
                    item?.state == 0 -> {
                        "#B83A48"
                    }
                    else -> {
                        "#515151"
                    }
                }))
                // A null item or any state other than 0 or 1 falls through to the rejected label.
                title?.text = when {
                    item?.state == 0 -> {
                        "状态：未审核"
                    }
                    item?.state == 1 -> {
                        "状态：通过"
                    }
                    else -> {
                        "状态：不通过"
                    }
                }
            }
        }
        requireView().findViewById<ListView>(R.id.lv_apply).adapter = mAdapter
        // Opens the detail screen with the tapped entry's id under request code 10001, which
        // onActivityResult matches.
        requireView().findViewById<ListView>(R.id.lv_apply).setOnItemClickListener { _, _, i, _ ->
            gp_startActivityForResult<Int>(
                this@MPMyAuditFragment,
                MPRegisterAuditActivity::class.java,
                myAuditList[i].id,
                10001
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.e("resultCode=" + resultCode)
        // Only result 10002 for that request reloads, and only when the host is MPMyAuditActivity.
        if (requestCode == 10001 && resultCode == 10002) {
            (activity as? MPMyAuditActivity)?.reloadData()
        }
    }

    fun reloadData() {
        loadService.showCallback(LoadingCallback::class.java)
        page = 1
        requestForList()
    }

    private fun requestForList() {
        val params = mutableMapOf<String, Any>()
        params.put("state", status)
        params.put("pageSize", 10)
        params.put("pageNumber", page)
        params.put("sessionId", UserUtils.loginUser.sessionId)

        MPNetwork.postAsyn(
            "http://app.example:9080/api/audit",
            params
        ) {
            onSuccess {
                // Clearing happens only on success, so a failed refresh keeps the old rows
                // visible.
                if (page == 1) myAuditList.clear()
                val m = Gson().fromJson(it, MPAuditTotalM::class.java)
                // Stops further load-more once the server marks this page as the last one.
                if (m.lastPage) view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                // only add entries whose id is not already in the list
                myAuditList.addAll(m.list.filter {
                    // Each new entry is checked against the list as it was before addAll, so
                    // duplicates within one response are not filtered out.
                    myAuditList.none { p ->
                        it.id == p.id
                    }
                })
                // The empty overlay appears only when the merged list, not just this page, has no
                // entries.
                if (myAuditList.size == 0)
                    loadService.showCallback(EmptyCallback::class.java)
                else {
                    loadService.showSuccess()
                }
                mAdapter.notifyDataSetChanged()
            }
            onError {
                // A failed first page replaces the list with the error overlay; a failed later
                // page keeps the current rows.
                if (page == 1) loadService.showCallback(ErrorCallback::class.java) else page--
                context?.showToast(it)
            }
            onAfter {
                // view is null after the view is destroyed, so the safe calls skip the spinner
                // updates for late responses.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            }
        }
    }
}
