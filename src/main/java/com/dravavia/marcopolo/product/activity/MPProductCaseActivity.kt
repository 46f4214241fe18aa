/*
 * Lists the cases for one product id in a two-column grid, fetched ten per page. onCreate reads
 * the id from the "model" extra, builds the views, then requests page 1. Pull-to-refresh resets to
 * page 1, load-more moves one page on, and the LoadSir reload retries the current page. Each
 * response is parsed with Gson and merged into the list the adapter shows, and the outcome picks
 * the screen state: error, empty or content.
 */
package com.dravavia.marcopolo.product.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.activity.MPCaseDetailActivity
import com.dravavia.marcopolo.case_.model.MPCaseRootM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_product_case.*
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class MPProductCaseActivity : AutoLayoutActivity() {

    /**
     * Holds only the most recently parsed page and is overwritten on every successful response.
     */
    var caseRootM: MPCaseRootM? = null

    /**
     * Assigned in setupView, which onCreate calls before the first request, because every request
     * callback uses it.
     */
    lateinit var loadService: LoadService<Any>

    lateinit var mAdapter: CommonAdapter<MPCaseRootM.Case>

    /**
     * This same list object is handed to the adapter, so it is changed in place rather than
     * reassigned, or the grid would stop seeing updates.
     */
    var caseList = mutableListOf<MPCaseRootM.Case>()

    /**
     * One-based page number sent as pageNumber; the error handler steps it back when a later page
     * fails.
     */
    var page = 1

    /**
     * Stays empty when the extra is missing, and is sent to the server either way.
     */
    private var pid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_case)
        this.intent?.extras?.apply {
            if (this.containsKey("model")) {
                pid = this.getString("model", "")
            }
        }
        setupView()
        page = 1
        requestForList()
    }

    private fun setupView() {
        loadService = LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                // Retries with the current page value rather than resetting it. After a failed
                // first load, page is still 1, so the reload fetches page 1 again.
                loadService.showCallback(LoadingCallback::class.java)
                requestForList()
            }
        })
        refresh_layout.setOnRefreshListener {
            page = 1
            requestForList()
        }
        refresh_layout.setOnLoadMoreListener {
            // Incremented before the request, so from page 2 the call asks for page 3.
            page += 1
            requestForList()
        }
        mAdapter = object : CommonAdapter<MPCaseRootM.Case>(this, R.layout.item_case_root, caseList) {
            override fun convert(holder: ViewHolder?, t: MPCaseRootM.Case?, position: Int) {
                holder?.setText(R.id.tv_case_title, t?.name)
                holder?.getView<ImageView>(R.id.iv_case)?.url(t?.thumbnail)
                // A missing star value shows as a zero rating.
                holder?.getView<MaterialRatingBar>(R.id.rating_case)?.rating = t?.star?.toFloat() ?: 0f
            }
        }
        rv_case.layoutManager = GridLayoutManager(this, 2)
        rv_case.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The click position indexes caseList directly, which matches the grid because the
                // adapter renders that same list.
                this@MPProductCaseActivity.gp_startActivity(MPCaseDetailActivity::class.java, caseList[position].id)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener {
            this.finish()
        }
    }

    private fun requestForList() {
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = 10
        params["pageNumber"] = page
        params["pid"] = pid
        MPNetwork.getAsyn("http://api.example:9080/api/cases/pageByPid", params) {
            // Stops both the refresh and the load-more indicators, whichever one started this
            // request.
            onAfter {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
            }
            onError {
                // Failures on later pages keep the loaded items, show a toast and step back, so the
                // next load-more asks for the failed page again.
                if (page == 1) {
                    loadService.showCallback(ErrorCallback::class.java)
                } else page--
                this@MPProductCaseActivity.showToast(it)
            }
            onSuccess {
                // The list is cleared only once page 1 succeeds, so a failed refresh leaves the
                // old items in place under the error view.
                if (page == 1) {
                    caseList.clear()
                }
                caseRootM = Gson().fromJson(it, MPCaseRootM::class.java)
                caseRootM?.apply {
                    if (this.lastPage) {
                        // Disables further load-more once the server reports the last page.
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                    // only add cases whose id is not already in the list
                    caseList.addAll(this.list.filter { item -> caseList.none { it.id == item.id } })
                }
                // Decides the screen state after merging. For example, if page 1 returns no cases,
                // the empty view is shown.
                if (caseList.size != 0) {
                    loadService.showSuccess()
                } else {
                    loadService.showCallback(EmptyCallback::class.java)
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
