/*
 * Shows a paged product list in a two-column grid and narrows it by a search keyword, an optional
 * series passed in as JSON under the "model" extra, and up to five filters picked in a side popup.
 * Every change of keyword, filter, refresh or scroll-to-end goes through requestForProductList,
 * which sends the current filter ids, keyword and page number and merges the reply into mProlist.
 * The chosen series and filters live both in their own fields and as tags in mTypeList, and the
 * popup's onComplete and a tag tap keep the two in step and restart from page 1. The filter
 * categories come from requestForEvents, and the popup can only open once that reply has arrived.
 */
package com.dravavia.marcopolo.product.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.product.model.MPProductEvenM
import com.dravavia.marcopolo.product.model.MPProductM
import com.dravavia.marcopolo.product.model.MPRootSeriesM
import com.dravavia.marcopolo.product.popupwindow.MPProSearchPop
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_pro_series_list.*

import org.jetbrains.anko.sdk25.coroutines.textChangedListener

class MPProductListActivity : AutoLayoutActivity() {
    private var seriesAdapter: CommonAdapter<Any>? = null
    /**
     * Series the list is limited to. Its id is sent as "id", and while it is set it also shows as
     * the first tag.
     */
    var seriesM: MPRootSeriesM? = null
    var productEventM: MPProductEvenM? = null
    /**
     * One-based page number shared by refresh, load-more and every filter change. It is reset to 1
     * before a fresh query and stepped back by one when a load-more fails.
     */
    var page: Int = 1

    /**
     * Each of these five filter fields holds the chosen option, or null for none, and its id goes
     * into the request under its own key.
     */
    var style: MPProductEvenM.EventM? = null
    var space: MPProductEvenM.EventM? = null
    var texture: MPProductEvenM.EventM? = null
    var price: MPProductEvenM.EventM? = null
    var norms: MPProductEvenM.EventM? = null
    /**
     * Created on the first menu tap and reused afterwards, so its callbacks are set only once.
     */
    var mPop: MPProSearchPop? = null

    /**
     * Assigned in setupView. Requests must not start before that, because their callbacks switch
     * between the loading, empty, error and content views through it.
     */
    lateinit var loadService: LoadService<Any>
    val typeList = mutableListOf<MPProductEvenM.EventM>()
    /**
     * Product rows in display order. The grid adapter reads this list directly, so every change to
     * it is followed by a notify call.
     */
    val mProlist = mutableListOf<Any>()
    /**
     * Tags shown in tfl_type, with the series first and then the chosen filters. The tag adapter
     * holds this same list instance, so it is cleared and refilled rather than replaced.
     */
    var mTypeList = mutableListOf<Any>()
    lateinit var multiAdapter: MultiItemTypeAdapter<Any>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_series_list)
        intent?.extras?.apply {
            if (containsKey("model")) {
                // The key is checked first, so the "{}" default is used only when the stored value
                // is null. The parsed series is added as a tag so it appears before any filter.
                seriesM = Gson().fromJson(
                    getString("model", "{}"),
                    MPRootSeriesM::class.java
                )
                seriesM?.let {
                    mTypeList.add(it)
                }
            }
        }
        // Runs before the requests because it creates loadService and multiAdapter, which both
        // response handlers use.
        setupView()

        page = 1
        requestForEvents()
        requestForProductList()
    }

    private fun setupView() {
        // The retry tap on the error or empty view reloads with the current page number, which is
        // 1 whenever the error view is showing.
        loadService =
            LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
                override fun onReload(v: View?) {
                    loadService.showCallback(LoadingCallback::class.java)
                    requestForProductList()
                }
            })
        et_nav_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 1
                requestForProductList()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }

            // Returning false lets the default handling of the search action run as well.
            false
        }
        et_nav_search.textChangedListener {
            afterTextChanged {
                // The clear button appears only when the trimmed text is non-empty. Clearing the
                // field does not start a new search by itself.
                iv_clear.visibility = if (et_nav_search.text.toString().trim().isEmpty()) View.GONE else View.VISIBLE
            }
        }
        iv_clear.setOnClickListener {
            et_nav_search.setText("")
        }
        refresh_layout.setOnRefreshListener {
            page = 1
            requestForProductList()
        }
        refresh_layout.setOnLoadMoreListener {
            // On load-more the page is advanced first. If that page fails, onError in
            // requestForProductList steps it back.
            page += 1
            requestForProductList()
        }
        setupPro()
        iv_nav_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing until requestForEvents has filled productEventM, because the popup
                // is built from those categories.
                productEventM?.let { model ->
                    if (mPop == null) {
                        mPop = MPProSearchPop(this@MPProductListActivity, model, seriesM)
                        // Rebuilds the tags from scratch in a fixed order (series, style, texture,
                        // space, norms, price), so picking again replaces a tag rather than
                        // duplicating it. It then shows the loading view and reloads from page 1.
                        mPop?.onComplete = { style, texture, space, norms, price ->
                            this@MPProductListActivity.style = style
                            this@MPProductListActivity.texture = texture
                            this@MPProductListActivity.space = space
                            this@MPProductListActivity.norms = norms
                            this@MPProductListActivity.price = price
                            mTypeList.clear()

                            seriesM?.let {
                                mTypeList.add(it)
                            }
                            style?.let {
                                mTypeList.add(it)
                            }
                            texture?.let {
                                mTypeList.add(it)
                            }
                            space?.let {
                                mTypeList.add(it)
                            }
                            norms?.let {
                                mTypeList.add(it)
                            }
                            price?.let {
                                mTypeList.add(it)
                            }
                            tfl_type.adapter.notifyDataChanged()

                            ll_type.visibility = if (mTypeList.size == 0) View.GONE else View.VISIBLE
                            loadService.showCallback(LoadingCallback::class.java)
                            page = 1
                            requestForProductList()
                        }

                        // Clears the series from both the tags and the field. No redraw or request
                        // is started in this callback.
                        mPop?.onDeleteSeries = {
                            seriesM?.let {
                                mTypeList.remove(it)
                            }
                            seriesM = null
                        }

                    }
                    // refresh runs before every showing, including the first.
                    mPop?.refresh()
                    mPop?.showAtLocation(iv_nav_menu, Gravity.RIGHT, 0, 0)
                }
            }
        })
        iv_nav_back.setOnClickListener {
            finish()
        }

        tfl_type.adapter = object : TagAdapter<Any>(mTypeList) {
            override fun getView(parent: FlowLayout?, position: Int, tag: Any?): View {
                val view =
                    LayoutInflater.from(this@MPProductListActivity)
                        .inflate(
                            R.layout.item_search_type, parent, false
                        )
                val tv = view.findViewById(R.id.tv_type) as TextView
                // Tags of any other type keep the layout's default text.
                when (tag) {
                    is MPRootSeriesM -> {
                        tv.text = tag.name
                    }
                    is MPProductEvenM.EventM -> {
                        tv.text = tag.name

                    }
                }
                return view
            }

            override fun onSelected(position: Int, view: View?) {
                super.onSelected(position, view)
                // Tapping a tag removes that filter: the tag leaves mTypeList and the matching
                // field or selection flag is cleared.
                val p = mTypeList.removeAt(position)

                if (p is MPRootSeriesM) {
                    seriesM?.selected = false
                    seriesM = null
                } else if (p is MPProductEvenM.EventM) {
                    p.select = false
                    // The fields are compared with == in the order style, space, texture, price,
                    // norms, and only the first match is cleared.
                    if (p == style) {
                        style = null
                    } else if (p == space) {
                        space = null
                    } else if (p == texture) {
                        texture = null
                    } else if (p == price) {
                        price = null
                    } else if (p == norms) {
                        norms = null
                    }
                }

                ll_type.visibility = if (mTypeList.size == 0) View.GONE else View.VISIBLE
                loadService.showCallback(LoadingCallback::class.java)
                page = 1
                requestForProductList()
                tfl_type.adapter.notifyDataChanged()
            }
        }
    }

    private fun setupPro() {
        multiAdapter = MultiItemTypeAdapter(this, mProlist)
        multiAdapter.addItemViewDelegate(object : ItemViewDelegate<Any> {
            // One delegate matches every item, so all rows use item_pro_content. Only ProM items
            // get an image and a title bound.
            override fun isForViewType(item: Any?, position: Int): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_pro_content
            }

            override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
                if (t is MPProductM.ProM) {
                    holder?.getView<ImageView>(R.id.iv_pro)
                        ?.url(t.thumbnail)
                    holder?.setText(R.id.tv_title, t.number)
                }
            }
        })

        // Two columns laid out vertically, where item heights may differ.
        val mLayoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        rv_product.layoutManager = mLayoutManager
        rv_product.adapter = multiAdapter
        multiAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(
                view: View?,
                holder: RecyclerView.ViewHolder?,
                position: Int
            ): Boolean {
                return false
            }

            override fun onItemClick(v: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                mProlist[position].let { item ->
                    if (item is MPProductM.ProM) {
                        // Opens the detail screen with the argument "id-<id>", for example "id-42"
                        // for id 42, and posts a product view statistic.
                        gp_startActivity(
                            this@MPProductListActivity,
                            MPProDetailActivity::class.java,
                            "id-${item.id}"
                        )
                        MPNetwork.postStatistics(MPNetwork.type_pro, item.id)
                    }
                }
            }
        })

    }

    fun requestForProductList() {
        val mParams = mutableMapOf<String, Any?>()

        // Unset filters stay in the map as null values rather than being left out.
        mParams["id"] = seriesM?.id
        mParams["styleId"] = style?.id
        mParams["spaceId"] = space?.id
        mParams["normsId"] = norms?.id
        mParams["textureId"] = texture?.id
        mParams["priceId"] = price?.id
        mParams["keyword"] = et_nav_search.text.toString().trim()

        // Ten items per page, with pageNumber starting at 1.
        mParams["pageSize"] = 10
        mParams["pageNumber"] = page

        MPNetwork.postAsyn("http://app.example:9080/api/product2/page", mParams) {
            onSuccess {
                // A body that does not start with "{" is ignored, and the list stays as it was.
                if (it.startsWith("{")) {
                    // The list is cleared only when a first-page reply arrives, so old rows stay
                    // visible while it loads.
                    if (page == 1) mProlist.clear()
                    Gson().fromJson(it, MPProductM::class.java).let { model ->
                        if (model.lastPage) refresh_layout.finishLoadMoreWithNoMoreData()
                        // Keeps only products whose id is not already in mProlist. For example,
                        // with ids 3 and 4 shown and a reply of 4 and 5, only 5 is added. Reply
                        // items are checked against the list as it was before this page, not
                        // against each other.
                        mProlist.addAll(model.list.filter { pm ->
                            var isHas = false
                            mProlist.any { p ->
                                isHas = p is MPProductM.ProM && pm.id == p.id
                                isHas
                            }
                            !isHas
                        })
                        // The empty view appears only when no product is held at all after the
                        // merge.
                        if (mProlist.size > 0) {
                            loadService.showSuccess()
                        } else {
                            loadService.showCallback(EmptyCallback::class.java)
                        }
                        multiAdapter.notifyDataSetChanged()
                    }
                }
            }
            onError {
                // Only a first-page failure swaps in the error view. A failed load-more keeps the
                // list, shows a toast and steps back, so the next load-more asks for it again.
                if (page == 1) loadService.showCallback(ErrorCallback::class.java) else page--
                showToast(this@MPProductListActivity, it)
            }
            onAfter {
                // Both indicators are stopped whichever gesture started the request.
                refresh_layout.finishLoadMore()
                refresh_layout.finishRefresh()
            }
        }

    }

    // 请求产品分类
    private fun requestForEvents() {
        MPNetwork.postAsyn(
            "http://app.example:9080/api/product/claList",
            emptyMap<String, Any>()
        ) {
            onSuccess {
                if (it.startsWith("{")) {
                    // The categories are stored for the popup, and the style options are appended
                    // to typeList. If the request fails or the body is not a JSON object,
                    // productEventM stays null and the menu tap does nothing.
                    productEventM =
                        Gson().fromJson(it, MPProductEvenM::class.java)
                    productEventM?.let { m -> typeList.addAll(m.styleList) }
                }
            }
        }
    }
}
