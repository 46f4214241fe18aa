/*
 * Shows the inflated navigation_bar layout with a left icon, a title, and a right icon or text,
 * set from nb_* XML attributes or from the public properties. The init block inflates the layout
 * and binds the child views before any constructor body runs. This order lets the
 * attribute-reading constructor call the property setters, which write straight to those views.
 * Clicks go to lambdas stored through setLeftListener and addRightListener.
 */
package com.dravavia.marcopolo.utils.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravavia.marcopolo.R
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

/**
 * A custom navigationBar. You can easily customize navigationBar.
 */
class BLNavigationBar : RelativeLayout {

    private val view : View by lazy {
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, false)
    }

    private lateinit var ivLeft : ImageView
    private lateinit var ivRight : ImageView
    private lateinit var tvTitle : TextView
    private lateinit var tvRight : TextView

    private var leftListener : (() -> Unit)? = null
    private var rightListener : (() -> Unit)? = null

    /**
     * Declared initial values go to the backing fields without running the setters, so nothing
     * touches the views before initViews binds them.
     */
    var title : String? = null
        set(value) {
            tvTitle.text = value
            field = value
        }
    var showLeft : Boolean = false
        set(value) {
            ivLeft.visibility = if (value) VISIBLE else GONE
            field = value
        }

    var rightTitle : String? = null
        set(value) {
            // A null or empty value hides the right text instead of showing it blank.
            if (value.isNullOrEmpty()) {
                tvRight.visibility = GONE
            } else {
                tvRight.visibility = VISIBLE
                tvRight.text = value
            }
            field = value
        }

    private var rightImageId = 0
        set(value) {
            // Id 0 means no image: the right icon is hidden and its old image is kept.
            ivRight.visibility = if (value == 0) GONE else VISIBLE
            if (value != 0) ivRight.imageResource = value
            field = value
        }

    private var leftImageId = 0
        set(value) {
            // Visibility is not changed here; only showLeft shows the left icon.
            if (value != 0) ivLeft.imageResource = value
            field = value
        }

    private var titleColor = 0
        set(value) {
            field = value
            tvTitle.textColorResource = value
        }

    /**
     * Right title text color
     */
    private var rightColor = 0
        set(value) {
            field = value
            tvRight.textColorResource = value
        }




    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Only this constructor reads attributes; the other two keep the defaults, so the left
        // icon and the right text stay hidden.
        val array : TypedArray? = resources.obtainAttributes(attrs, R.styleable.BLNavigationBar)
        this.title = array?.getString(R.styleable.BLNavigationBar_nb_title)
        this.showLeft = array?.getBoolean(R.styleable.BLNavigationBar_nb_show_left, false)?: false
        this.rightTitle = array?.getString(R.styleable.BLNavigationBar_nb_right_title)
        this.rightImageId = array?.getResourceId(R.styleable.BLNavigationBar_nb_right_image, 0)?:0
        // Both text colours fall back to gp_text_3 when the attribute is missing.
        this.titleColor = array?.getResourceId(R.styleable.BLNavigationBar_nb_title_color, R.color.gp_text_3)?:R.color.gp_text_3
        this.rightColor = array?.getResourceId(R.styleable.BLNavigationBar_nb_right_color, R.color.gp_text_3)?:R.color.gp_text_3
        // The left icon defaults to nav_back. A tint colour (nb_left_tint) replaces it with a tinted
        // copy.
        array?.run {
            val leftIcon = getResourceId(R.styleable.BLNavigationBar_nb_left_icon, R.drawable.nav_back)
            this@BLNavigationBar.leftImageId = leftIcon

            val leftTintColor = getResourceId(R.styleable.BLNavigationBar_nb_left_tint, 0)

            if (leftTintColor != 0) {
                // mutate gives the wrapped drawable its own state, so the tint does not reach
                // other users of the same resource; the tinted copy replaces the image leftImageId
                // just set.
                val drawable : Drawable = DrawableCompat.wrap(this@BLNavigationBar.resources.getDrawable(leftImageId)).mutate()
                DrawableCompat.setTintList(drawable, this@BLNavigationBar.resources.getColorStateList(leftTintColor))
                this@BLNavigationBar.ivLeft.setImageDrawable(drawable)
            }

            recycle()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        initViews()
    }

    private fun initViews(){
        addView(view)
        ivLeft = view.findViewById(R.id.iv_left_bar)
        ivRight = view.findViewById(R.id.iv_right_bar)
        tvTitle = view.findViewById(R.id.iv_title_bar)
        tvRight = view.findViewById(R.id.tv_right_bar)
        // At this point showLeft and rightTitle still hold false and null, so both views start
        // hidden until a setter or attribute changes them.
        ivLeft.visibility = if (showLeft) VISIBLE else GONE
        tvRight.visibility = if (rightTitle.isNullOrEmpty()) GONE else VISIBLE

        setupClick()
    }

    fun setLeftListener(listener : () -> Unit){
        leftListener = listener
    }

    /**
     * Replaces any earlier listener; this one lambda serves both the right icon and the right
     * text.
     */
    fun addRightListener(listener : () -> Unit){
        rightListener = listener
    }

    /**
     * Set left and right listener for navigation bar
     */
    private fun setupClick(){
        // The listener fields are read at click time, so listeners set after construction still
        // work, and clicks do nothing while none is set.
        ivLeft.setOnClickListener {
            leftListener?.invoke()
        }

        ivRight.setOnClickListener {
            rightListener?.invoke()
        }
        tvRight.setOnClickListener {
            rightListener?.invoke()
        }

    }





}
