/*
 * Shows the logged-in user's collected products in a two-column grid, loaded page by page from a
 * server. The first fetch runs the first time the fragment becomes visible. After that,
 * pull-to-refresh, load-more and the LoadSir reload action all call requestForList. The page
 * counter and myProList are shared state: the request handlers change them, and the adapter reads
 * the list directly. Responses use loadService and mAdapter, which are only assigned once
 * onViewCreated has run.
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
import com.dravavia.marcopolo.product.activity.MPProDetailActivity
import com.dravavia.marcopolo.user.model.MPCollectProTotalM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import com.google.gson.Gson
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback

class MPMyCollectProFragment : Fragment() {
  /**
   * Ensures visibility triggers the initial fetch once; later visibility changes do not refetch.
   */
  private var mhasLoadedOnce: Boolean = false
  private lateinit var loadService: LoadService<Any>
  /**
   * One-based page index, sent as both page and pageNumber with a fixed size of 10.
   */
  private var page = 1
  /**
   * The adapter renders this same list instance, so changes appear only after
   * notifyDataSetChanged.
   */
  private var myProList = mutableListOf<MPCollectProTotalM.ProM>()

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser && !this.mhasLoadedOnce) {
      this.requestForList()
      this.mhasLoadedOnce = true
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_product_collect, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // LoadSir wraps the refresh layout to swap between loading, empty, error and content views;
    // its reload action shows loading and requests the current page again.
    loadService =
        LoadSir.getDefault().register(this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout), Callback.OnReloadListener {
          loadService.showCallback(LoadingCallback::class.java)
          requestForList()
        })
    this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
      // Resetting to 1 makes onSuccess clear the list, so a refresh replaces the content instead
      // of appending to it.
      page = 1
      this.requestForList()
    }
    this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
      // Incremented before the request; onError rolls it back if this page fails.
      page++
      this.requestForList()
    }

    this.setupViews()
  }

  private lateinit var mAdapter: CommonAdapter<MPCollectProTotalM.ProM>
  private fun setupViews() {
    mAdapter = object : CommonAdapter<MPCollectProTotalM.ProM>(this.context, R.layout.item_pro_content, myProList) {
      override fun convert(holder: ViewHolder?, t: MPCollectProTotalM.ProM?, position: Int) {
        holder?.setText(R.id.tv_title, t?.name)
        holder?.getView<ImageView>(R.id.iv_pro)?.apply {
          url(t?.thumbnail)
        }
      }
    }
    // Two columns laid out vertically.
    this.view!!.findViewById<RecyclerView>(R.id.rv_product).layoutManager =
        GridLayoutManager(this.context, 2, LinearLayoutManager.VERTICAL, false)
    this.view!!.findViewById<RecyclerView>(R.id.rv_product).adapter = mAdapter
    mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
      override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // The position indexes myProList directly, which works because the adapter displays that
        // list; the product id is passed as an "id-" prefixed string.
        this@MPMyCollectProFragment.gp_startActivity(MPProDetailActivity::class.java, "id-${myProList[position].id}")
      }

      override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
      }

    })
  }

  private fun requestForList() {
    val params = mutableMapOf<String, Any?>()
    params["page"] = page
    params["pageSize"] = 10
    params["pageNumber"] = page
    params["sessionId"] = UserUtils.loginUser.sessionId
    MPNetwork.postAsyn("http://app.example:9080/api/enshrine/product", params) {
      // Stops both the refresh and load-more indicators, whichever gesture started the request.
      onAfter {
        this@MPMyCollectProFragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        this@MPMyCollectProFragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
      }
      onSuccess {
        if (page == 1) {
          myProList.clear()
        }
        val result = Gson().fromJson(it, MPCollectProTotalM::class.java)
        // A last-page response disables further load-more until a refresh.
        if (result.lastPage) {
          this@MPMyCollectProFragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            ?.finishLoadMoreWithNoMoreData()
        }
        // only add products whose id is not already in the list
        myProList.addAll(result.list.filter { m -> myProList.firstOrNull { it.id == m.id } == null })
        // The empty view appears only when nothing has accumulated, for example when page 1
        // returns no items.
        if (myProList.size == 0) {
          loadService.showCallback(EmptyCallback::class.java)
        } else {
          loadService.showSuccess()
        }
        mAdapter.notifyDataSetChanged()
      }
      onError {
        // A failure on page 1 shows the error view, whose reload retries. A failure on a later
        // page keeps the items already shown and steps the page back, so if page 3 fails, page
        // becomes 2 and the next load-more asks for 3 again.
        if (page == 1) {
          loadService.showCallback(ErrorCallback::class.java)
        } else page--
        this@MPMyCollectProFragment.context?.apply { showToast(it) }
      }
    }
  }
}
