package com.dravavia.marcopolo.utils

import android.content.Context

object DensityUtils {
    fun dip2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
