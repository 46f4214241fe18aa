/*
 * Shows a popup with four collapsible filter sections, each offering options from the given
 * event's style, acreage, space or city list in a three-column grid. Tapping a section header
 * flips its open flag and rebinds the list, which shows or hides that section's grid. Tapping an
 * option toggles it and deselects the rest of its section. Selection state lives on the event's
 * Even objects, so it is shared with whoever holds the event and outlasts a dismiss. Reset clears
 * all four lists; submit hands the first selected option of each list to onComplete, then
 * dismisses.
 */
package com.dravavia.marcopolo.case_.popwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.model.MPCaseEventM
import com.dravavia.marcopolo.utils.MPNetwork
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

class MPSearchPopupWindow(val context: Context, val event: MPCaseEventM) : PopupWindow() {

    private val lvSearch: ListView
    private val tvReset: TextView
    private val tvSubmit: TextView

    /**
     * Invoked on submit with the first selected option of each list, or null for a list with none
     * selected; if unset, submit only dismisses.
     */
    var onComplete: ((styleEvent: MPCaseEventM.Even?, acreageEvent: MPCaseEventM.Even?, spaceEvent: MPCaseEventM.Even?, cityEvent: MPCaseEventM.Even?) -> Unit)? = null

    /**
     * The row adapter picks option lists by position, so this order must match styleList,
     * acreageList, spaceList, cityList.
     */
    private val titleList = listOf("风格类型", "面积", "使用空间", "城市").mapIndexed { i, s ->
        TitleM(s, i)
    }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_search, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.MPSearchPopupWindow
        // Paired with isOutsideTouchable so that a touch outside the popup can dismiss it.
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = true
        isTouchable = true

        // The content view must be inflated first, and setupViews must run after these lookups
        // because it uses all three views.
        lvSearch = contentView.findViewById(R.id.lv_search)
        tvReset = contentView.findViewById(R.id.tv_reset)
        tvSubmit = contentView.findViewById(R.id.tv_submit)

        setupViews()
    }

    data class TitleM(
            val title: String,
            val code: Int,
            var open: Boolean = false
    )

    /**
     * Assigned in setupViews, which init calls, so it is set before any outside call to refresh.
     */
    private lateinit var mAdapter: CommonAdapter<TitleM>

    /**
     * Rebinds every section row, so open grids pick up selection changes made to the event's lists
     * elsewhere.
     */
    fun refresh() {
        mAdapter.notifyDataSetChanged()
    }

    private fun setupViews() {
        mAdapter = object : CommonAdapter<TitleM>(context, R.layout.item_pop_search_title, titleList) {
            override fun convert(viewHolder: ViewHolder?, item: TitleM?, position: Int) {
                val llTitle: LinearLayout? = viewHolder?.getView(R.id.ll_title)
                // Notifying the whole list rebinds this row, and the rebind shows or hides its
                // grid.
                llTitle?.setOnClickListener { item?.open = !item!!.open; mAdapter.notifyDataSetChanged() }
                viewHolder?.setText(R.id.tv_title, item?.title)
                val rv = viewHolder?.getView<RecyclerView>(R.id.rv_content)

                // An open section builds a new grid adapter each time its row is bound; a closed
                // one only hides the grid.
                if (item?.open == true) {
                    rv!!.visibility = View.VISIBLE

                    // Positions 0, 1 and 2 pick style, acreage and space; every other position
                    // falls through to cityList.
                    val optionList = if (position == 0)
                        event.styleList
                    else if (position == 1)
                        event.acreageList
                    else if (position == 2)
                        event.spaceList
                    else
                        event.cityList

                    val adapter = object : com.zhy.adapter.recyclerview.CommonAdapter<MPCaseEventM.Even>(context, R.layout.item_pop_sub, optionList) {
                        override fun convert(holder: com.zhy.adapter.recyclerview.base.ViewHolder?, t: MPCaseEventM.Even?, position: Int) {
                            val tvSubTitle = holder!!.getView<TextView>(R.id.tv_title)
                            val ivStatus = holder.getView<ImageView>(R.id.iv_status)
                            if (t is MPCaseEventM.Even) {
                                tvSubTitle.text = t.name
                                // A selected option shows the status icon, gradient background and
                                // white text; an unselected one shows a gray stroke and gray text.
                                ivStatus.visibility = if (t.select) View.VISIBLE else View.GONE
                                tvSubTitle.backgroundResource = if (t.select) R.drawable.gradient_search_cor_6 else R.drawable.shape_login_cor_gray_stroke_5
                                tvSubTitle.textColorResource = if (t.select) R.color.gp_color_white else R.color.gp_text_9
                            }
                        }
                    }

                    val manager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                    // Auto-measure lets the grid size itself to its content inside the list row,
                    // and nested scrolling is off so it does not scroll on its own.
                    manager.setAutoMeasureEnabled(true)
                    rv.layoutManager = manager
                    rv.adapter = adapter
                    rv.isNestedScrollingEnabled = false

                    adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                            // Example: with options A, B, C and A selected, clicking C deselects A
                            // and selects C; clicking C again deselects it, leaving none selected.
                            optionList.forEachIndexed { index, even ->
                                if (index == position) {
                                    even.select = !even.select
                                    adapter.notifyItemChanged(index)

                                    // Statistics are posted only when an option becomes selected,
                                    // using that option's id.
                                    if (even.select) MPNetwork.postStatistics(MPNetwork.type_class, even.id)
                                } else {
                                    if (even.select) {
                                        even.select = !even.select
                                        adapter.notifyItemChanged(index)
                                    }
                                }
                            }
                        }

                        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                            // Returning false leaves long clicks unhandled.
                            return false
                        }
                    })
                } else {
                    rv!!.visibility = View.GONE
                }
            }
        }
        lvSearch.adapter = mAdapter


        tvReset.setOnClickListener {
            // Clearing the shared lists means the next submit reports null for every section, and
            // the rebind redraws any open grid.
            event.acreageList.forEach { it.select = false }
            event.cityList.forEach { it.select = false }
            event.spaceList.forEach { it.select = false }
            event.styleList.forEach { it.select = false }
            mAdapter.notifyDataSetChanged()
        }

        tvSubmit.setOnClickListener {
            onComplete?.apply {
                // If several options in one list are selected, only the first in list order is
                // reported.
                val style = event.styleList.firstOrNull { it.select }
                val acreage = event.acreageList.firstOrNull { it.select }
                val space = event.spaceList.firstOrNull { it.select }
                val city = event.cityList.firstOrNull { it.select }
                this(style, acreage, space, city)
            }
            // The popup closes whether or not onComplete was set.
            dismiss()
        }
    }
}
