/*
 * Shows a paged two-column grid of cases loaded from the server, with keyword search, four
 * optional filters, pull-to-refresh and load-more. onViewCreated wires up every view.
 * requestForList sends the current filters, keyword and page, and its callbacks replace or extend
 * caseList, which the grid adapter reads directly. The filter options are fetched once by
 * requestForEven. The popup writes the chosen filters into style, acreage, space and city and
 * mirrors them as removable chips in mTypeList. Filter changes, keyword searches, refreshes and a
 * returned upload all reset page to 1 before requesting, while load-more moves it forward.
 */
package com.dravavia.marcopolo.case_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.activity.MPCaseDetailActivity
import com.dravavia.marcopolo.case_.model.MPCaseEventM
import com.dravavia.marcopolo.case_.model.MPCaseRootM
import com.dravavia.marcopolo.case_.popwindow.MPSearchPopupWindow
import com.dravavia.marcopolo.user.activity.MPCaseCreateActivity
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.fragment_root_case.*

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import org.jetbrains.anko.sdk25.coroutines.textChangedListener

class MPCaseRootFragment: Fragment() {

    /**
     * Wraps refresh_layout with the loading, error and empty screens. Its retry action reloads the
     * current page.
     */
    lateinit var loadService: LoadService<Any>
    var caseRootM: MPCaseRootM? = null
    var caseList = mutableListOf<MPCaseRootM.Case>()
    /**
     * The page that the next or current list request asks for. It is decremented again when a
     * later page fails, so it always points at the last page asked for successfully or in flight.
     */
    var page = 1
    lateinit var mAdapter: CommonAdapter<MPCaseRootM.Case>
    /**
     * Filter options parsed by requestForEven. While this is still null, the filter button does
     * nothing.
     */
    var mRootEven: MPCaseEventM? = null
    var mPop: MPSearchPopupWindow? = null
    /**
     * Backs the chip row. It holds the non-null selected filters in the order style, acreage,
     * space, city.
     */
    var mTypeList = mutableListOf<MPCaseEventM.Even>()
    /**
     * The selected filters, whose ids go into every list request. Null sends a null id for that
     * field.
     */
    var style: MPCaseEventM.Even? = null
    var acreage: MPCaseEventM.Even? = null
    var space: MPCaseEventM.Even? = null
    var city: MPCaseEventM.Even? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_root_case, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The retry lambda leaves page unchanged, so after a failed first page it asks for page 1
        // again.
        loadService = LoadSir.getDefault().register(refresh_layout) {
            loadService.showCallback(LoadingCallback::class.java)
            requestForList()
        }
        page = 1
        requestForList()
        requestForEven()
        refresh_layout.setOnRefreshListener { page = 1; requestForList() }
        refresh_layout.setOnLoadMoreListener{ page += 1; requestForList() }

        // The adapter holds caseList itself, so changes made in requestForList appear after
        // notifyDataSetChanged. A missing star value shows as a rating of 0.
        mAdapter = object : CommonAdapter<MPCaseRootM.Case>(context, R.layout.item_case_root, caseList) {
            override fun convert(holder: ViewHolder?, t: MPCaseRootM.Case?, position: Int) {
                holder?.setText(R.id.tv_case_title, t?.name)
                holder?.getView<ImageView>(R.id.iv_case)?.url(t?.thumbnail)
                holder?.getView<MaterialRatingBar>(R.id.rating_case)?.rating = t?.star?.toFloat() ?: 0F
            }
        }
        rv_case.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        rv_case.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Both the detail screen and the statistics call get the case id at the tapped
                // position in caseList.
                gp_startActivity(this@MPCaseRootFragment, MPCaseDetailActivity::class.java, caseList[position].id)
                MPNetwork.postStatistics(MPNetwork.type_case, caseList[position].id)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })

        // 打开筛选弹窗
        iv_nav_menu.setOnClickListener {
            val root = mRootEven ?: return@setOnClickListener
            // The popup is built once and reused, so onComplete is set only once. refresh() runs
            // on every opening.
            if (mPop == null) {
                mPop = MPSearchPopupWindow(context!!, root)
                // Replaces all four filters at once, including clearing any the popup returns as
                // null. It then rebuilds the chips, hides the chip row when none are left and
                // reloads from page 1.
                mPop?.onComplete = { newStyle, newAcreage, newSpace, newCity ->
                    style = newStyle
                    acreage = newAcreage
                    space = newSpace
                    city = newCity
                    mTypeList.clear()
                    newStyle?.let { mTypeList.add(it) }
                    newAcreage?.let { mTypeList.add(it) }
                    newSpace?.let { mTypeList.add(it) }
                    newCity?.let { mTypeList.add(it) }
                    tfl_type.adapter.notifyDataChanged()
                    ll_type.visibility = if (mTypeList.size == 0) View.GONE else View.VISIBLE
                    loadService.showCallback(LoadingCallback::class.java)
                    page = 1
                    requestForList()
                }
            }
            mPop?.refresh()
            mPop?.showAtLocation(iv_nav_menu, Gravity.RIGHT, 0, 0)
        }

        // Returning false leaves the editor action unconsumed. The keyword is read from the field
        // when the request is built.
        et_nav_search.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 1
                requestForList()
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS)
            }
            false
        }

        et_nav_search.textChangedListener {
            afterTextChanged {
                // The clear icon shows only when the text is not blank after trimming.
                iv_clear.visibility = if (et_nav_search.text.toString().trim().isEmpty()) View.GONE else View.VISIBLE
            }
        }

        iv_clear.setOnClickListener {
            // Clearing the text does not reload. The empty keyword is used only on the next
            // request.
            et_nav_search.setText("")
        }

        // Tapping a chip removes that filter rather than toggling a selection.
        tfl_type.adapter = object : TagAdapter<MPCaseEventM.Even>(mTypeList) {
            override fun getView(parent: FlowLayout?, position: Int, t: MPCaseEventM.Even?): View {
                val view = LayoutInflater.from(context).inflate(R.layout.item_search_type, parent, false)
                view.findViewById<TextView>(R.id.tv_type).text = t?.name
                return view
            }

            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                // removeAt returns the removed option, and its select flag is cleared. when
                // compares it with the four fields by equality and nulls the one that matches. For
                // example, with chips [style, city], tapping position 1 removes city, and the next
                // request sends a null cityId.
                mTypeList.removeAt(position).apply {
                    select = false
                    when (this) {
                        style -> style = null
                        space -> space = null
                        city -> city = null
                        acreage -> acreage = null
                    }
                }
                ll_type.visibility = if (mTypeList.size == 0) View.GONE else View.VISIBLE
                loadService.showCallback(LoadingCallback::class.java)
                page = 1
                requestForList()
                // The chip view is refreshed only after mTypeList has changed.
                tfl_type.adapter.notifyDataChanged()
            }
        }

        iv_upload_case.setOnClickListener {
            startActivityForResult(Intent(context, MPCaseCreateActivity::class.java), 10001)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code together with result code 10002 triggers a reload from page 1.
        // Any other result is ignored.
        if (requestCode == 10001 && resultCode == 10002) {
            loadService.showCallback(LoadingCallback::class.java)
            page = 1
            requestForList()
        }
    }

    private fun requestForEven() {
        MPNetwork.postAsyn("http://app.example:9080/api/cases/claList", emptyMap()) {
            onSuccess {
                // A body that does not start with "{" is dropped, and mRootEven stays null. There
                // is no error handler, so a failure also leaves the filter button inactive.
                if (!it.startsWith("{")){ return@onSuccess }
                mRootEven = Gson().fromJson(it, MPCaseEventM::class.java)
            }
        }
    }

    /**
     * Builds its parameters from the fields as they are at call time, with 10 items per page.
     */
    fun requestForList() {
        val map = mutableMapOf<String, Any?>(
                Pair("styleId", style?.id)
                ,Pair("spaceId", space?.id)
                ,Pair("cityId", city?.id)
                ,Pair("acreageId", acreage?.id)
                ,Pair("keyword", et_nav_search.text.toString().trim())
                ,Pair("pageSize", 10)
                ,Pair("pageNumber",page))

        MPNetwork.postAsyn("http://app.example:9080/api/cases/page", map) {
            // Runs on success and on failure, and stops both the refresh and load-more indicators
            // whichever one started the request, if the view is still there.
            onAfter {
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
            onError {
                // Only a failed first page swaps in the error screen. A failed later page keeps
                // the loaded items, shows the toast and steps back, so the next load-more asks
                // for it again.
                if (page == 1) {
                    loadService.showCallback(ErrorCallback::class.java)
                } else page--
                context?.let { ctx -> showToast(context = ctx, content = it) }
            }
            onSuccess {
                // Page 1 replaces the list and later pages append to it, by the page this request
                // asked for. The clear happens before parsing, so a page-1 response with no list
                // shows the empty state.
                if (map["pageNumber"] == 1) {
                    caseList.clear()
                }

                // A lastPage value of true switches load-more to its no-more-data state until a
                // refresh resets it.
                caseRootM = Gson().fromJson(it, MPCaseRootM::class.java)
                if (caseRootM?.lastPage == true) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMoreWithNoMoreData()
                }

                caseRootM?.list?.forEach {  case ->
                    // 去重
                    if (caseList.firstOrNull { it.id == case.id } == null) {
                        caseList.add(case)
                    }
                }

                // The empty screen appears only when nothing at all is loaded, not when a later
                // page adds nothing new.
                if (caseList.size != 0)
                    loadService.showSuccess() else
                    loadService.showCallback(EmptyCallback::class.java)

                mAdapter.notifyDataSetChanged()
            }
        }
    }

}
