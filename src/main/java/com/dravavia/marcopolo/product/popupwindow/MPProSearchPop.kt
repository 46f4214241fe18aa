/*
 * Shows a filter panel as a full-height popup: a list of collapsible category rows, each opening a
 * three-column grid of options taken from the shared event model. The constructor builds the row
 * titles, adding a series row at the top only when a series is given. setupViews then wires the
 * list adapter and the reset and submit buttons. Tapping options changes the select flags directly
 * on the event lists, so the popup keeps no selection state of its own. Submit reports the first
 * selected entry of each list through onComplete and then closes the popup.
 */
package com.dravavia.marcopolo.product.popupwindow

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
import com.dravavia.marcopolo.product.model.MPProductEvenM
import com.dravavia.marcopolo.product.model.MPRootSeriesM
import com.zhy.adapter.abslistview.MultiItemTypeAdapter
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter as RecyclerMultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder as RecyclerViewHolder
import org.jetbrains.anko.setTextColorResource

/**
 * When seriesM is null, no series row is ever created, and refresh or the series click handler
 * have nothing to remove.
 */
class MPProSearchPop(
        val context: Context,
        val event: MPProductEvenM,
        val seriesM: MPRootSeriesM?
) : PopupWindow() {
    /**
     * code is the title's index in the list built at construction. open tells whether the row's
     * option grid is shown; it starts collapsed.
     */
    internal data class TitleM(val title: String, val code: Int, var open: Boolean = false)

    private val lvSearch: ListView
    private val tvReset: TextView
    private val tvSubmit: TextView


    /**
     * Arguments come in the order style, texture, space, norms, price. Each one is null when
     * nothing in that list is selected.
     */
    var onComplete: ((MPProductEvenM.EventM?, MPProductEvenM.EventM?, MPProductEvenM.EventM?, MPProductEvenM.EventM?, MPProductEvenM.EventM?) -> Unit)? = null
    /**
     * Called after the series row has been removed from the list by a tap on its name.
     */
    var onDeleteSeries: (() -> Unit)? = null

    /**
     * The adapter holds this same list instance, so adding or removing rows shows up after
     * notifyDataSetChanged.
     */
    internal val titleList = arrayListOf<TitleM>()
    private lateinit var mAdapter: MultiItemTypeAdapter<TitleM>

    init {
        // Inflated without a parent. The width wraps the content while the height fills the
        // screen.
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_search, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //设置动画
        animationStyle = R.style.MPSearchPopupWindow

        // ColorDrawable() with no colour is transparent, so the window gets a background without
        // showing one.
        setBackgroundDrawable(ColorDrawable())
	    //设置能否获取焦点
	    isFocusable = true
	    //设置点击外部消失
	    isOutsideTouchable = true
	    //设置能否点击
	    isTouchable = true
        // These lookups must happen after contentView is set and before setupViews, which uses all
        // three views.
        lvSearch = contentView.findViewById(R.id.lv_search)
        tvReset = contentView.findViewById(R.id.tv_reset)
        tvSubmit = contentView.findViewById(R.id.tv_submit)

        // Example: with a series there are six rows and the series row sits at index 0 with code
        // 0. Without one there are five rows, coded 0 to 4.
        if (seriesM == null) {
            titleList.addAll(listOf("风格类型", "纹理", "使用空间", "产品规格", "价格区间").mapIndexed { index, s ->
                TitleM(s, index)
            })
        } else {
            titleList.addAll(listOf("产品系列", "风格类型", "纹理", "使用空间", "产品规格", "价格区间").mapIndexed { index, s ->
                TitleM(s, index)
            })
        }
        // Runs last, because the adapter needs the filled titleList and the views found above.
        setupViews()

    }

    /**
     * Drops the series row when there is no series or it is not selected. This method never adds
     * the row back.
     */
    fun refresh() {
        val m = titleList.firstOrNull { it.title == "产品系列" }
        if (m != null) {
            if (seriesM == null || !seriesM.selected) {
                titleList.remove(m)
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun setupViews() {
        // Each row picks one of two delegates by its title: the series title uses the series
        // layout, and every other title uses the collapsible layout.
        mAdapter = MultiItemTypeAdapter(context, titleList)
                .apply {
	                addItemViewDelegate(object : ItemViewDelegate<TitleM> {

		                override fun isForViewType(item: TitleM?, position: Int): Boolean {
			                return item?.title == "产品系列"
		                }

		                override fun getItemViewLayoutId(): Int {
			                return R.layout.item_pro_pop_series
		                }

		                override fun convert(holder: ViewHolder?, t: TitleM?, position: Int) {
			                // Shows the series name. The click handler below removes row 0 and
			                // rebinds the whole list.
			                holder?.getView<TextView>(R.id.tv_current_series)
			                        ?.apply {
				                        text = seriesM?.name
			                        }
			                        ?.apply {
				                        // the series item is always the first entry
				                        setOnClickListener {
					                        // After removal the list has the same rows as the
					                        // no-series case. onDeleteSeries lets the owner react
					                        // to the series being cleared.
					                        titleList.removeAt(0)
					                        mAdapter.notifyDataSetChanged()
					                        onDeleteSeries?.invoke()
				                        }
			                        }


		                }
	                })
	                addItemViewDelegate(object : ItemViewDelegate<TitleM> {

                        override fun isForViewType(item: TitleM?, position: Int): Boolean {
                            return item?.title != "产品系列"
                        }

                        override fun getItemViewLayoutId(): Int {
                            return R.layout.item_pop_search_title
                        }

                        override fun convert(viewHolder: ViewHolder?, item: TitleM?, position: Int) {

                            // Flips open, then rebinds every row so this one redraws with its grid
                            // shown or hidden.
                            viewHolder?.getView<LinearLayout>(R.id.ll_title)?.setOnClickListener {
                                item?.open = !item!!.open
                                mAdapter.notifyDataSetChanged()
                            }

                            viewHolder?.setText(R.id.tv_title, item?.title)

                            val rvContent = viewHolder?.getView<RecyclerView>(R.id.rv_content)
                            if (item != null && item.open) {
                                rvContent!!.visibility = View.VISIBLE
                                // The row title selects the event list. Any title not matched by
                                // the first four branches falls through to priceList.
                                val optionList = when (item.title) {
                                    "风格类型" -> event.styleList
                                    "纹理" -> event.textureList
                                    "使用空间" -> event.spaceList
                                    "产品规格" -> event.normsList
                                    else -> event.priceList
                                }

                                // A new grid adapter is made on every bind. It wraps the event
                                // list itself, so select flags changed here stay in event after
                                // the row is collapsed.
                                val adapter = object : CommonAdapter<Any>(
                                        context,
                                        R.layout.item_pop_sub,
                                        optionList
                                ) {
                                    override fun convert(holder: RecyclerViewHolder?, t: Any?, position: Int) {
                                        val tvSubTitle = holder!!.getView<TextView>(R.id.tv_title)
                                        val ivStatus = holder.getView<ImageView>(R.id.iv_status)


                                        if (t is MPProductEvenM.EventM) {
                                            tvSubTitle.text = t.name
                                            // A selected option shows the status icon, a gradient
                                            // background and white text. An unselected one shows a
                                            // grey outline and grey text.
                                            ivStatus.visibility = if (t.select) View.VISIBLE else View.GONE
                                            tvSubTitle.setBackgroundResource(
                                                    if (t.select) R.drawable.gradient_search_cor_6 else R.drawable.shape_login_cor_gray_stroke_5
                                            )
                                            tvSubTitle.setTextColorResource(if (t.select) R.color.gp_color_white else R.color.gp_text_9)
                                        }
                                    }
                                }
                                // Auto-measure, together with turning off nested scrolling, lets
                                // the grid take the height of its content inside the list row
                                // instead of scrolling by itself.
                                val manager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                                manager.isAutoMeasureEnabled = true
                                rvContent.layoutManager = manager
                                rvContent.adapter = adapter
                                rvContent.isNestedScrollingEnabled = false
                                // Keeps at most one option per list. Example: A is selected and B
                                // is tapped, so A turns off and B turns on. Tapping B again leaves
                                // nothing selected.
                                adapter.setOnItemClickListener(object : RecyclerMultiItemTypeAdapter.OnItemClickListener {
                                    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                                        // single choice: toggle the clicked entry, clear the others
                                        optionList.forEachIndexed { index, eventM ->
                                            if (index == position) {
                                                eventM.select = !eventM.select
                                                adapter.notifyItemChanged(index)
                                            } else if (eventM.select) {
                                                eventM.select = false
                                                adapter.notifyItemChanged(index)
                                            }
                                        }
                                    }

                                    override fun onItemLongClick(
                                            view: View?,
                                            holder: RecyclerView.ViewHolder?,
                                            position: Int
                                    ): Boolean {
                                        // Returning false leaves long presses unhandled.
                                        return false
                                    }

                                })

                            } else {
                                // Collapsed rows only hide the grid. Their earlier selections stay
                                // in the event lists.
                                rvContent!!.visibility = View.GONE
                            }
                        }

                    })
                }
        lvSearch.adapter = mAdapter

        // Clears every option in all five lists and redraws, but keeps the popup open and leaves
        // the series row as it is.
        tvReset.setOnClickListener {
            event.textureList.forEach { it.select = false }
            event.normsList.forEach { it.select = false }
            event.spaceList.forEach { it.select = false }
            event.styleList.forEach { it.select = false }
            event.priceList.forEach { it.select = false }
            mAdapter.notifyDataSetChanged()
        }
        // firstOrNull takes the earliest selected entry in each list. The single-choice click rule
        // normally leaves at most one.
        tvSubmit.setOnClickListener {
            onComplete?.invoke(
                    event.styleList.firstOrNull { it.select },
                    event.textureList.firstOrNull { it.select },
                    event.spaceList.firstOrNull { it.select },
                    event.normsList.firstOrNull { it.select },
                    event.priceList.firstOrNull { it.select }
            )
            // Dismisses only after onComplete has returned.
            dismiss()
        }
    }
}
