/*
 * Shows a paged, searchable list of product types fetched from the server and hands the tapped one
 * back to the calling screen as JSON. setupViews routes reload, search, pull-to-refresh and
 * load-more into requestForTypes, and all of them share the page counter and proTypeList. setupRv
 * has to run before the first request, because the success handler notifies mAdapter. A response
 * for page 1 replaces the list, and later pages append only ids not yet present.
 */
package com.dravavia.marcopolo.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.model.MPTotalProTypeM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.showToast
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_product_type.*

class MPProTypeActivity: AutoLayoutActivity() {

    // This is a 1-based page number. Search and refresh reset it to 1 and load-more raises it, and
    // the network callbacks read it again when the response arrives.
    var page = 1
    // The adapter is built over this same list, so edits show up only after notifyDataSetChanged.
    val proTypeList = mutableListOf<MPTotalProTypeM.TypeM>()
    lateinit var mAdapter: CommonAdapter<MPTotalProTypeM.TypeM>
    lateinit var loadService: LoadService<Any>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_type)

        setupViews()
    }


    private fun setupViews() {
        // The placeholder screens cover refresh_layout. A reload re-requests the current page,
        // which stays 1 after a page-1 error because onError does not step it back there.
        loadService = LoadSir.getDefault().register(refresh_layout, Callback.OnReloadListener {
            loadService.showCallback(LoadingCallback::class.java)
            requestForTypes()
        })

        et_nav_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other editor actions are ignored. Returning false leaves the widget's default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1
                    requestForTypes()
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                return false
            }
        })
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                // The keyword is read from this field, so clearing it makes a refresh load the
                // unfiltered list.
                et_nav_search.setText("")
                requestForTypes()
            }
        })
        refresh_layout.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request, and onError lowers it again if this load
                // fails.
                page++
                requestForTypes()
            }
        })

        setupRv()

        requestForTypes()
    }


    private fun setupRv() {
        mAdapter = object: CommonAdapter<MPTotalProTypeM.TypeM>(this, R.layout.item_case_pro_type,
                proTypeList) {
            override fun convert(holder: ViewHolder?, t: MPTotalProTypeM.TypeM?, position: Int) {
                // The holder is assumed non-null. A null item leaves the name text null.
                val tvName = holder!!.getView<TextView>(R.id.tv_name)
                tvName.text = t?.number
                holder.convertView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent()
                        val gson = Gson()
                        // The tapped item is read from proTypeList by its bound position and sent
                        // back under the key "model" with result code 10002.
                        intent.putExtra("model", gson.toJson(proTypeList[position]))
                        setResult(10002, intent)
                        finish()
                    }
                })
            }
        }
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_product_type.layoutManager = manager
        rv_product_type.adapter = mAdapter
    }

    private fun requestForTypes() {
        val params = mutableMapOf<String, Any>()
        params.put("pageNumber", page)
        params.put("pageSize", 20)
        // The keyword is trimmed, so whitespace-only input sends an empty keyword.
        params.put("keyword", et_nav_search.text.toString().trim())
        MPNetwork.getAsyn("http://app.example:9080/api/product/nos", params) {
            // Both indicators are stopped here whatever the outcome, so a finished load-more also
            // ends any running refresh animation.
            onAfter {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
            }

            onError {
                // A failure on page 1 swaps in the error screen. On later pages the rows already
                // loaded stay visible, a toast appears and page steps back for the next load-more.
                if (page == 1) loadService.showCallback(ErrorCallback::class.java) else page--
                showToast(this@MPProTypeActivity, it)
            }

            onSuccess { result ->
                if (result.startsWith("{")) {
                    val gson = Gson()
                    val model = gson.fromJson(result, MPTotalProTypeM::class.java)
                    // Clearing on page 1 makes search and refresh replace the rows instead of
                    // adding to them. For example, a search that returns 3 types leaves exactly
                    // those 3.
                    if (page == 1) proTypeList.clear()
                    // only add types whose id is not already in the list
                    proTypeList.addAll(model.list.filter{ element ->
                        proTypeList.find{ existingElement -> existingElement.id == element.id } == null
                    })
                    // The check runs after the merge, so only an empty combined list shows the
                    // empty screen. A later page with no new ids keeps the rows already loaded.
                    if (proTypeList.isEmpty()) {
                        loadService.showCallback(EmptyCallback::class.java)
                    } else {
                        loadService.showSuccess()
                    }
                    // When the server marks the last page, further load-more gestures stop asking
                    // for data.
                    if (model.lastPage) {
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
