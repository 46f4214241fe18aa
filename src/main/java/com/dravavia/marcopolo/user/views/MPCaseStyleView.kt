/*
 * Shows a titled panel holding a three-column grid of selectable options that can be expanded or
 * collapsed. Constructors inflate the layout, look up its child views and wire the adapter in a
 * fixed order. Assigning dataList copies the items into the list the adapter renders. Taps on grid
 * cells keep at most one item selected, and selectedM reads that choice back. Tapping the arrow
 * row toggles isOpen, which shows or hides the grid and rotates the arrow.
 */
package com.dravavia.marcopolo.user.views

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.case_.model.MPSelectorM
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLinearLayout

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

class MPCaseStyleView : AutoLinearLayout {
    var isOpen = false
        set(value) {
            field = value
            // 更新UI
            rvCaseStyle.visibility = if (value) View.VISIBLE else View.GONE
            // isOpen already holds the new value here, so the arrow turns to 180 degrees when open
            // and back to 0 when closed.
            ivArrow.animate().rotation(if (isOpen) 180f else 0f)
        }

    var title: String? = null
        set(value) {
            field = value
            tvTitle.text = title
        }
    var dataList: List<MPSelectorM>? = null
        set(value) {
            // The items are copied into mDataList rather than replacing it, because the adapter
            // was built with that same list instance. A null value just empties the grid.
            field = value
            mDataList.clear()
            value?.let { mDataList.addAll(it) }
            mAdapter.notifyDataSetChanged()
        }
    var totalSelected = false

    /**
     * Returns the first selected item, or null when none is selected. Taps leave at most one item
     * selected, but a list passed in with several selected items yields the first of them.
     */
    val selectedM: MPSelectorM?
        get() = mDataList.firstOrNull { it.isSelected }

    private lateinit var llArrow: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var ivArrow: ImageView
    private lateinit var rvCaseStyle: RecyclerView

    private lateinit var mDataList: MutableList<MPSelectorM>
    private lateinit var mAdapter: CommonAdapter<MPSelectorM>
    private lateinit var mLayoutManager: GridLayoutManager

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Inflated without attaching to this view; initViews adds it explicitly.
     */
    private val view by lazy {
        LayoutInflater.from(context).inflate(R.layout.case_style_create, this, false)
    }

    /**
     * mDataList must exist before setupViews, because the adapter takes it as its backing list,
     * and the child views must be found before their listeners are set.
     */
    private fun initViews() {
        addView(view)
        mDataList = mutableListOf()
        llArrow = view.findViewById(R.id.ll_arrow)
        tvTitle = view.findViewById(R.id.tv_title)
        ivArrow = view.findViewById(R.id.iv_arrow)
        rvCaseStyle = view.findViewById(R.id.rv_style)
        setupViews()
    }

    private fun setupViews() {
        mAdapter = object : CommonAdapter<MPSelectorM>(context, R.layout.item_pop_sub, mDataList) {
            override fun convert(holder: ViewHolder?, t: MPSelectorM?, position: Int) {
                holder!!.getView<TextView>(R.id.tv_title).apply {
                    text = t?.title
                    // A null item is styled like a selected one, with the status icon visible, the
                    // gradient background and white text.
                    holder.getView<ImageView>(R.id.iv_status).visibility = if (t != null && !t.isSelected) View.GONE else View.VISIBLE
                    backgroundResource = if (t != null && !t.isSelected) R.drawable.shape_login_cor_gray_stroke_5 else R.drawable.gradient_search_cor_6
                    textColorResource = if (t != null && !t.isSelected) R.color.gp_text_9 else R.color.gp_color_white
                }
            }
        }
        // Three columns, laid out top to bottom.
        mLayoutManager = GridLayoutManager(context, 3, OrientationHelper.VERTICAL, false)
        mLayoutManager.isAutoMeasureEnabled = true
        mLayoutManager.isSmoothScrollbarEnabled = true
        rvCaseStyle.layoutManager = mLayoutManager
        rvCaseStyle.setHasFixedSize(true)
        // Nested scrolling is turned off so the grid scrolls along with its parent.
        rvCaseStyle.isNestedScrollingEnabled = false
        rvCaseStyle.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The tapped item's selection is flipped and any other selected item is cleared.
                // For example, with A selected, tapping B leaves only B selected, and tapping B
                // again leaves nothing selected.
                mDataList.forEachIndexed { i, m ->
                    if (i == position) {
                        // 取反保存的selected状态
                        m.isSelected = !m.isSelected
                        mAdapter.notifyItemChanged(i)
                    } else {
                        if (m.isSelected) {
                            m.isSelected = false
                            mAdapter.notifyItemChanged(i)
                        }
                    }
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves long presses unhandled.
                return false
            }
        })
        llArrow.setOnClickListener {
            isOpen = !isOpen
        }
    }
}
