/*
 * Shows the logged-in user's cases in a ListView with pull-to-refresh and load-more, and fetches
 * the first time the fragment becomes visible. requestForList picks an endpoint by status: -2 gets
 * a flat JSON array in a single request, and any other value makes a paged request driven by the
 * page counter that the refresh and load-more listeners change. Both paths write into myCaseList,
 * which the adapter reads directly, and then switch the LoadSir wrapper between its empty, success
 * and error views. The response handlers use loadService and mAdapter, which are only set up in
 * onViewCreated.
 */
package com.dravavia.marcopolo.user.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.activity.MPCaseDetailActivity
import com.dravavia.marcopolo.user.model.MPMyCaseM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class MPCaseManagerFragment : Fragment() {

    /**
     * Set once the first request is made, so later visibility changes don't fetch again.
     */
    private var mhasLoadedOnce = false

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
        return inflater.inflate(R.layout.fragment_case_manager, container, false)
    }
    /**
     * -1 sends no state filter, -2 switches to the not-uploaded endpoint, and any other value is
     * sent as "state".
     */
    var status = -1
    var page = 1
    lateinit var loadService: LoadService<Any>
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda runs when the user taps a callback view such as error or empty: it shows
        // loading and repeats the request with the current page.
        loadService = LoadSir.getDefault().register(view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)) {
            loadService.showCallback(LoadingCallback::class.java)
            requestForList()
        }

        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Going back to page 1 makes the paged onSuccess clear the list before adding.
            page = 1
            requestForList()
        }
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // The page is raised before the request, and the paged onError lowers it again if that
            // page fails.
            page++
            requestForList()
        }
        setupViews()
    }

    lateinit var  mAdapter: CommonAdapter<MPMyCaseM.CaseM>
    var myCaseList = mutableListOf<MPMyCaseM.CaseM>()
    private fun setupViews() {
        // The adapter holds the same list instance, so the handlers only change myCaseList and
        // call notifyDataSetChanged.
        mAdapter = object : CommonAdapter<MPMyCaseM.CaseM>(context, R.layout.item_my_case_manager, myCaseList) {
            override fun convert(viewHolder: ViewHolder?, item: MPMyCaseM.CaseM?, position: Int) {
                viewHolder?.setText(R.id.tv_name, item?.name)
                viewHolder?.setText(R.id.tv_address, item?.createTime)
                viewHolder?.getView<ImageView>(R.id.iv_head)?.url(item?.thumbnail)
                // A missing star value shows as an empty rating (0).
                viewHolder?.getView<MaterialRatingBar>(R.id.rating_bar)?.rating= item?.star?.toFloat() ?: 0.0f
                item?.let {
                    // Only state 1 shows "已审核"; any other state, including unknown ones, shows
                    // "待审核".
                    viewHolder?.setText(R.id.tv_status, if(item.state == 1) "已审核" else "待审核")
                }

            }
        }
        view!!.findViewById<ListView>(R.id.lv_case).adapter = mAdapter

        // The position maps straight into myCaseList because the adapter displays that same list.
        view!!.findViewById<ListView>(R.id.lv_case).setOnItemClickListener { parent, view, position, id ->
            gp_startActivity(MPCaseDetailActivity::class.java, myCaseList[position].id)
        }
    }

    private fun requestForList() {
        // This endpoint takes no paging parameters, so each response replaces the whole list.
        if (status == -2) {
            val params = mapOf(
                "sessionId" to UserUtils.loginUser.sessionId
            )
            MPNetwork.postAsyn("http://cases.example:9080/api/cases/notUpload", params ) {
                onAfter {
                    // The whole list arrives at once, so load-more is closed with no more data.
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                }
                onSuccess {
                    // A body that doesn't start with "[" leaves the list and the load state
                    // unchanged.
                    if (it.startsWith("[")) {
                        myCaseList.clear()
                        val list = Gson().fromJson<List<MPMyCaseM.CaseM>>(it, object : TypeToken<List<MPMyCaseM.CaseM>>() {}.type)
                        // keep only cases whose id is not in the list yet
                        val newList = list.filter {
                            !myCaseList.any { existing -> existing.id == it.id }
                        }
                        myCaseList.addAll(newList)
                        if (myCaseList.size == 0) {
                            loadService.showCallback(EmptyCallback::class.java)
                        } else {
                            loadService.showSuccess()
                        }
                        mAdapter.notifyDataSetChanged()
                    }

                }
                onError {
                    loadService.showCallback(ErrorCallback::class.java)
                }
            }
        } else {
            var params = mutableMapOf<String, Any>()
            if (status != -1) {
                params["state"] = status
            }
            // The same page number is sent as both "page" and "pageNumber", with 10 items per
            // page.
            params["page"] = page
            params["pageSize"] = 10
            params["pageNumber"] = page
            params["sessionId"] = UserUtils.loginUser.sessionId
            MPNetwork.postAsyn("http://cases.example:9080/api/cases/pageMe", params ) {
                onAfter {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                }
                onSuccess {
                    // Page 1 replaces the list, while later pages are appended to it.
                    if (page == 1) {
                        myCaseList.clear()
                    }
                    val obj = Gson().fromJson<MPMyCaseM>(it, MPMyCaseM::class.java)
                    // When the server reports the last page, load-more stops offering further
                    // pages.
                    if (obj.lastPage) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                    }
                    // keep only cases whose id is not in the list yet
                    val newList = obj.list.filter {
                        // If a case moved from page 1 to page 2 between requests, its id is
                        // already listed, so it isn't shown twice.
                        !myCaseList.any { existing -> existing.id == it.id }
                    }
                    myCaseList.addAll(newList)
                    // Empty shows only if nothing is listed after the merge, for example when page
                    // 1 returns no items.
                    if (myCaseList.size == 0) {
                        loadService.showCallback(EmptyCallback::class.java)
                    } else {
                        loadService.showSuccess()
                    }
                    mAdapter.notifyDataSetChanged()
                }
                onError {  message ->
                    // A failed later page steps back, so the next load-more asks for it again.
                    if (page == 1) {
                        // Only a failed first page replaces the list with the error view; on later
                        // pages the cases already loaded stay visible.
                        loadService.showCallback(ErrorCallback::class.java)
                    } else page--
                    context?.let {
                        showToast(it, message)
                    }
                }
            }
        }
    }

}
