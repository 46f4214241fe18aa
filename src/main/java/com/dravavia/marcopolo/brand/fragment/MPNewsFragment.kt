/*
 * Shows a paged, pull-to-refresh news list fetched from a server, and opens a web screen for the
 * tapped item. The first request waits until the fragment becomes visible. Refresh resets page to
 * 1 and load-more increments it, and every request goes through requestForNewsList, which merges
 * the response into the dataList behind the adapter. LoadSir placeholders cover the refresh layout
 * for the loading, empty and error states.
 */
package com.dravavia.marcopolo.brand.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.activity.MPNewsWebActivity
import com.dravavia.marcopolo.brand.model.MPNewsListM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.dravavia.marcopolo.utils.requireView
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class MPNewsFragment : Fragment(){
    lateinit var mAdapter : CommonAdapter<MPNewsListM.NewsM>
    var mNewsList : MPNewsListM? = null
    /**
     * Guards the deferred first load so that becoming visible again does not refetch; nothing
     * resets it.
     */
    private var mhasLoadedOnce: Boolean = false
    /**
     * 0 means no label filter; any other value is sent as labelId.
     */
    var newsType:Int = 0
    var dataList: MutableList<MPNewsListM.NewsM> = mutableListOf()
    /**
     * 1-based page number, sent as pageNumber; only a page-1 success clears dataList.
     */
    var page = 1
    var loadService: LoadService<Any>? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !mhasLoadedOnce) {
            requestForNewsList()
            mhasLoadedOnce = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering wraps the refresh layout in a placeholder container; tapping a placeholder
        // shows loading and requests the current page again.
        loadService = LoadSir.getDefault().register(requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout), Callback.OnReloadListener({
            loadService?.showCallback(LoadingCallback::class.java)
            requestForNewsList()
        }))

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { _ ->
            page = 1
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            requestForNewsList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            page++
            requestForNewsList()
        }

        // When the view is rebuilt while mNewsList from an earlier response is still set, its
        // last-page state is applied again.
        mNewsList?.let {
            if(it.lastPage) requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
        }
        // The adapter is given dataList itself, so the request callback changes that list and
        // calls notifyDataSetChanged rather than building a new adapter.
        mAdapter = object : CommonAdapter<MPNewsListM.NewsM>(context, R.layout.item_brand_news, dataList) {
            override fun convert(viewHolder: ViewHolder?, item: MPNewsListM.NewsM?, position: Int) {
                val ivHead = viewHolder?.getView<ImageView>(R.id.iv_news_head)
                viewHolder?.setText(R.id.iv_news_title, item?.title)
                ivHead?.let { it.url(item?.image) }
            }
        }
        requireView().findViewById<ListView>(R.id.lv_news).adapter = mAdapter
        // Position i indexes dataList directly, and the item's id is passed to the web screen.
        requireView().findViewById<ListView>(R.id.lv_news).setOnItemClickListener { _, _, i, _ ->
            gp_startActivity(MPNewsWebActivity::class.java,dataList[i].id)
        }
    }


    private fun requestForNewsList() {
        val params = mutableMapOf<String, Any>()
        params["pageNumber"] = page
        params["pageSize"] = 20
        if(newsType !=0 ) params["labelId"] = newsType
        MPNetwork.postAsyn("http://app.example:9080/api/ifm/page",params) {
            onAfter {
                // Both spinners are stopped because the same request serves pull-to-refresh and
                // load-more; view is null-checked because the fragment's view may be gone when the
                // response arrives.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }

            onSuccess {
                // A body that does not start with { is ignored, and the list and placeholder stay
                // as they were.
                if (it.startsWith("{")) {
                    // Clearing only on page 1 makes a refresh replace the list, while later pages
                    // append to it.
                    if (page == 1) dataList.clear()
                    mNewsList = Gson().fromJson(it, MPNewsListM::class.java)
                    mNewsList?.let {
                        // Drops items whose id is already in dataList, so rows shared by two pages
                        // appear once. Example: with ids 1–20 loaded and a page returning 19–38,
                        // only 21–38 are appended.
                        var newList = it.list.filter { news -> dataList.find { savedNews -> savedNews.id == news.id } == null }
                        dataList.addAll(newList)
                        if (!dataList.isEmpty()) {
                            loadService?.showSuccess()
                        } else {
                            loadService?.showCallback(EmptyCallback::class.java)
                        }

                        if (it.lastPage) view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }

            onError {
                // The error placeholder replaces the content only on page 1. A failed later page
                // keeps loaded rows, shows the toast and steps back, so the next load-more asks
                // for it again.
                if (page == 1)
                loadService?.showCallback(ErrorCallback::class.java)
                else page--
                context?.showToast(it)
            }
        }
    }

}
