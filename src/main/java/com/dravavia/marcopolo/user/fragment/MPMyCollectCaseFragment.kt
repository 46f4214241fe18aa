/*
 * Shows the logged-in user's collected cases in a two-column grid with pull-to-refresh and
 * load-more paging. The first request is sent the first time the fragment becomes visible. After
 * that, refresh resets page to 1 and load-more increments it, and both then call requestForList.
 * Each response is parsed with Gson and merged into myCaseList, replacing it on page 1 and
 * appending new ids otherwise, and then the adapter is notified. LoadSir wraps the refresh layout
 * to switch between the loading, error, empty and content states.
 */
package com.dravavia.marcopolo.user.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.activity.MPCaseDetailActivity
import com.dravavia.marcopolo.user.model.MPCollectCaseTotalM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.google.gson.Gson
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class MPMyCollectCaseFragment : Fragment() {

    /**
     * Makes setUserVisibleHint request the list only the first time the fragment becomes visible;
     * later visibility changes do nothing.
     */
    private var mhasLoadedOnce: Boolean = false
    /**
     * Created in onViewCreated. The request callbacks use it to swap the refresh layout for the
     * error, empty or content state.
     */
    private lateinit var loadService: LoadService<Any>

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !mhasLoadedOnce) {
            requestForList()
            mhasLoadedOnce = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap on the error or empty page shows the loading state and repeats the request with
        // the current page value.
        loadService = LoadSir.getDefault().register(this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout), object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                loadService.showCallback(LoadingCallback::class.java)
                requestForList()
            }
        })

        this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting page to 1 makes onSuccess clear the list, so the refreshed first page
                // replaces the old items.
                page = 1
                requestForList()
            }
        })
        this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request; onError steps it back if the load fails, so the
                // next load-more asks for the same page again.
                page++
                requestForList()
            }
        })

        setupViews()
    }


    private lateinit var mAdapter: CommonAdapter<MPCollectCaseTotalM.CaseM>

    private fun setupViews() {
        // The adapter is given the same myCaseList instance that requestForList mutates, so
        // notifyDataSetChanged is enough to show new items.
        mAdapter = object : CommonAdapter<MPCollectCaseTotalM.CaseM>(context, R.layout.item_case_root, myCaseList) {
            override fun convert(holder: ViewHolder?, item: MPCollectCaseTotalM.CaseM?, position: Int) {
                if (holder != null) {
                    holder.setText(R.id.tv_case_title, item?.name)
                }

                if (holder != null) {
                    val imageView = holder.getView<ImageView>(R.id.iv_case)
                    if (imageView != null) {
                        imageView.url(item?.thumbnail)
                    }
                }

                if (holder != null) {
                    val ratingView = holder.getView<MaterialRatingBar>(R.id.rating_case)
                    if (ratingView != null) {
                        // A missing star value gives a rating of 0f.
                        ratingView.setRating(item?.star?.toFloat() ?: 0f)
                    }
                }
            }
        }

        // Two columns per row, scrolling vertically.
        view!!.findViewById<RecyclerView>(R.id.rv_case).setLayoutManager(GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false))
        view!!.findViewById<RecyclerView>(R.id.rv_case).setAdapter(mAdapter)

        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // position indexes myCaseList directly because the adapter shows that list in the
                // same order.
                this@MPMyCollectCaseFragment.gp_startActivity(MPCaseDetailActivity::class.java, myCaseList[position].id)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves long presses unhandled.
                return false
            }

        })
    }

    /**
     * 1-based page counter shared by refresh, load-more and the request. It is sent as both page
     * and pageNumber.
     */
    var page = 1
    private var myCaseList = mutableListOf<MPCollectCaseTotalM.CaseM>()
    private fun requestForList() {
        val map = mutableMapOf<String, Any?>()
        map.put("page", page)
        // Asks for 10 cases per request.
        map.put("pageSize", 10)
        map.put("pageNumber", page)
        map.put("sessionId", UserUtils.loginUser.sessionId)

        MPNetwork.postAsyn("https://collect.example:9080/api/enshrine/cases", map) {
            // Runs after either outcome, so both the refresh and the load-more spinners stop,
            // whichever gesture started the request.
            onAfter {
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            }

            // On page 1 the whole area turns into the error page. On later pages the loaded cases
            // stay on screen, a toast is shown and page steps back for the next load-more.
            onError { msg ->
                if (page == 1) {
                    loadService.showCallback(ErrorCallback::class.java)
                } else page--
                context?.showToast(msg)
            }

            onSuccess { json ->
                if (page == 1) {
                    // Clearing on page 1 means a refresh drops cases that are no longer in the
                    // response.
                    myCaseList.clear()
                }

                // The filter below skips ids already shown. For example, a list holding ids 1..10
                // that receives ids 9..18 grows to 18 items, not 20.
                val m = Gson().fromJson<MPCollectCaseTotalM>(json, MPCollectCaseTotalM::class.java)
                // Marks the footer as having no more data so load-more stops asking for pages.
                if (m.lastPage) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                }
                // only append cases whose id is not already in the list
                myCaseList.addAll(m.list.filter { myCaseList.find { old -> old.id == it.id } == null })
                // An empty merged list, such as a first page with no cases, shows the empty page;
                // otherwise the content is shown.
                if (myCaseList.size == 0) {
                    loadService.showCallback(EmptyCallback::class.java)
                } else {
                    loadService.showSuccess()
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
