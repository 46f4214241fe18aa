/*
 * Shows a searchable list of product series fetched from the server and opens the product list for
 * a tapped series. onViewCreated wraps the refresh layout in a LoadSir service, binds an adapter
 * to currentTitles, wires the search box and starts requestForTypes. That request fills titles,
 * the full fetched set. refreshCurrentSearch then rebuilds currentTitles from titles using the
 * trimmed search text, so the adapter only ever shows the filtered copy.
 */
package com.dravavia.marcopolo.product

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.product.activity.MPProductListActivity
import com.dravavia.marcopolo.product.model.MPRootSeriesM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.url
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import kotlinx.android.synthetic.main.fragment_root_product.*
import org.jetbrains.anko.sdk25.coroutines.textChangedListener

/**
 * 产品根目录系列
 */
class MPProductRootFragment : Fragment() {
    private lateinit var mAdapter: CommonAdapter<MPRootSeriesM>
    private var loadService: LoadService<Any>? = null
    val titles: MutableList<MPRootSeriesM> = ArrayList()
    /**
     * The adapter is built on this same list object, so it must be cleared and refilled in place
     * rather than reassigned, or the list view would keep showing the old list.
     */
    private var currentTitles: MutableList<MPRootSeriesM> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_root_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda runs when the user taps a non-success page, such as the error page, so it
        // serves as the retry path.
        loadService = LoadSir.getDefault().register(refresh_layout) {
            loadService?.showCallback(LoadingCallback::class.java)
            requestForTypes()
        }
        // The content is shown at once, and the requestForTypes call below switches it straight to
        // the loading page.
        loadService?.showSuccess()
        mAdapter = object : CommonAdapter<MPRootSeriesM>(context, R.layout.item_sub_root_series, currentTitles) {
            override fun convert(viewHolder: ViewHolder?, item: MPRootSeriesM?, position: Int) {
                viewHolder?.getView<ImageView>(R.id.iv_series_head)?.url(item?.image)
                viewHolder?.setText(R.id.tv_series_title, item?.name)
            }
        }
        view.findViewById<ListView>(R.id.lv_root_series).adapter = mAdapter
        // The position is read from currentTitles, so while a filter is active, tapping the second
        // visible row opens the second filtered series, not titles[1].
        view.findViewById<ListView>(R.id.lv_root_series).setOnItemClickListener { _, _, position, _ ->
            gp_startActivity(MPProductListActivity::class.java, currentTitles[position])
        }
        requestForTypes()
        // Pull-to-refresh and load-more are turned off; the refresh layout is only the area
        // LoadSir swaps its pages into.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(false)
        et_nav_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // hide the keyboard when searching
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.toggleSoftInput(
                    0,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            // Returning false leaves the editor's default action handling in place after the
            // keyboard toggle.
            return@setOnEditorActionListener false
        }
        et_nav_search.textChangedListener {
            afterTextChanged {
                // Whitespace-only text counts as empty, so "  " hides the clear button and shows
                // every series.
                iv_clear.visibility = if (et_nav_search.text.toString().trim().isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                refreshCurrentSearch()
            }
        }
        iv_clear.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides the clear button and restores
            // the full list.
            et_nav_search.setText("")
        }
    }

    fun refreshCurrentSearch() {
        currentTitles.clear()
        val key: String = et_nav_search.text.toString().trim()
        if (key.isEmpty()) {
            currentTitles.addAll(titles)
        } else {
            currentTitles.addAll(titles.filter {
                // The match ignores case, so the key "ca" keeps "Cable" and "Arcade" but drops
                // "Lamp".
                it.name.contains(key, true)
            })
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun requestForTypes() {
        loadService?.showCallback(LoadingCallback::class.java)
        MPNetwork.postAsyn("http://app.example:9080/api/series", mapOf()) {
            // On failure both lists keep their previous contents; the toast is skipped when the
            // fragment has no context.
            this.onError {
                context?.let { it1 -> showToast(it1, it) }
                loadService?.showCallback(ErrorCallback::class.java)
            }
            this.onSuccess {
                // A body that does not start with "[" leaves both lists as they were and shows the
                // error page, whose tap retries.
                if (!it.startsWith("[")) {
                    loadService?.showCallback(ErrorCallback::class.java)
                    return@onSuccess
                }
                // Clearing first replaces the earlier results instead of appending duplicates on a
                // retry.
                titles.clear()
                titles.addAll(Gson().fromJson<List<MPRootSeriesM>>(it, object :
                    TypeToken<List<MPRootSeriesM>>() {}.type))
                if (titles.size != 0) {
                    loadService?.showSuccess()
                } else {
                    // An empty array still reaches refreshCurrentSearch below, so currentTitles is
                    // emptied as well.
                    loadService?.showCallback(EmptyCallback::class.java)
                }
                // The current search text is reapplied to the new data, so a filter typed during
                // loading still holds.
                refreshCurrentSearch()
            }
        }
    }
}
