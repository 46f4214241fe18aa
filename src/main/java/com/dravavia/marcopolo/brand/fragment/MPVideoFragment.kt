/*
 * Shows a paged list of videos for one label id, loaded from a server the first time the fragment
 * becomes visible to the user. setUserVisibleHint starts the first request, and onViewCreated
 * wires up LoadSir, the refresh and load-more listeners and the list adapter over the shared
 * dataList. requestForVideos posts the current page and typeId, parses the JSON reply with Gson,
 * merges new items into dataList, and updates the LoadSir state and the refresh footer. The
 * refresh, load-more and error paths all change the shared page counter. Tapping a row opens the
 * player activity with that row's url.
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
import com.dravavia.marcopolo.brand.activity.MPVideoPlayerActivity
import com.dravavia.marcopolo.brand.model.MPVideoListM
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

class MPVideoFragment : Fragment() {

    /** LoadSir 实例  */
    private var loadService: LoadService<Any>? = null

    /** 网络请求返回的模型  */
    private var mVideoListM: MPVideoListM? = null

    /** 列表适配器  */
    private lateinit var mAdapter: CommonAdapter<MPVideoListM.VideoM>

    /** Type ID  */
    var typeId = 0

    /** 数据列表  */
    private var dataList = mutableListOf<MPVideoListM.VideoM>()

    /** 请求页码  */
    private var page = 1

    /** 标志是否已经加载过数据  */
    private var mhasLoadedOnce: Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the first visibility fires a request; after that, new data comes from
        // pull-to-refresh, load-more or the reload listener.
        if (isVisibleToUser && !mhasLoadedOnce) {
            requestForVideos()
            mhasLoadedOnce = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sub_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化 LoadSir
        loadService = LoadSir.getDefault().register(requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout),
                Callback.OnReloadListener { _: View? ->
                    loadService?.showCallback(LoadingCallback::class.java)
                    // The loading state is shown before asking again, so the error or empty screen
                    // is replaced while the request runs.
                    requestForVideos()
                })
        // 初始化刷新控件
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Refresh restarts at page 1 and turns load-more back on, because a last-page reply
            // may have turned it off.
            page = 1
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
                    true)
            requestForVideos()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // The page is advanced before the request is sent, so with page at 2 a pull-up asks
            // for page 3 with pageSize 10.
            page++
            requestForVideos()
        }
        // 刷新布局的底部状态
        if (mVideoListM?.lastPage == true) {
            // If the model from an earlier reply marked the last page, the footer is set back to
            // no-more-data when the view is created again.
            requireView().findViewById<SmartRefreshLayout>(
                    R.id.refresh_layout).finishLoadMoreWithNoMoreData()
        }
        // 初始化 listview
        mAdapter = object : CommonAdapter<MPVideoListM.VideoM>(context, R.layout.item_brand_news,
                dataList) {
            override fun convert(viewHolder: ViewHolder?, item: MPVideoListM.VideoM?, position: Int) {
                viewHolder?.getView<ImageView>(R.id.iv_news_head)?.url(item?.image)
                viewHolder?.setText(R.id.iv_news_title, item?.title)
            }
        }
        requireView().findViewById<ListView>(R.id.lv_videos).adapter = mAdapter
        // Position i indexes dataList directly, which is the same list the adapter shows.
        requireView().findViewById<ListView>(R.id.lv_videos).setOnItemClickListener { _, _, i, _ ->
            gp_startActivity(this, MPVideoPlayerActivity::class.java, dataList[i].url)
        }
    }

    private fun requestForVideos() {
        MPNetwork.postAsyn("http://app.brand.example:9080/api/video/page",
                mapOf("labelId" to typeId, "pageNumber" to page, "pageSize" to 10)) {
            onSuccess { string ->
                if (string.startsWith("{")) {
                    // Clearing only for page 1 lets a refresh replace the list while later pages
                    // append to it.
                    if (page == 1) {
                        dataList.clear()
                    }
                    mVideoListM = Gson().fromJson<MPVideoListM>(string, MPVideoListM::class.java)
                    // Each incoming item is checked against the whole current list by id. For
                    // example, if page 2 repeats id 7 from page 1, only its other items are added.
                    mVideoListM?.let { videoListM ->
                        // 只添加列表中尚未存在的视频
                        dataList.addAll(videoListM.list.filter { item ->
                            dataList.firstOrNull { item.id == it.id } == null
                        })
                        if (videoListM.lastPage) {
                            // 刷新布局的底部状态
                            view?.findViewById<SmartRefreshLayout>(
                                    R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                        }
                        // The empty screen depends on the merged list rather than on this reply,
                        // so an empty later page keeps the success view.
                        if (dataList.size > 0) {
                            loadService?.showSuccess()
                        } else {
                            loadService?.showCallback(EmptyCallback::class.java)
                        }
                    }
                    // 更新 listview
                    mAdapter.notifyDataSetChanged()
                }
            }
            onError { errMsg ->
                // A failed later page steps back, so the next load-more asks for it again.
                if (page == 1) {
                    // Only a failed first page replaces the content with the error screen; a
                    // failed later page keeps the list and only shows the toast.
                    loadService?.showCallback(ErrorCallback::class.java)
                } else page--
                context?.showToast(errMsg)
            }
            // Both finish calls run here, whichever gesture started the request, so neither the
            // refresh nor the load-more animation is left running.
            onAfter {
                // 完成上拉、下拉刷新
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
        }
    }
}
