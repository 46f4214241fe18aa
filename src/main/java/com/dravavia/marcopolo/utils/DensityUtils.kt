/*
 * Converts dp to pixels by the display density: 10dp at density 2 is 20.
 */
package com.dravavia.marcopolo.utils

import android.content.Context

object DensityUtils {
    fun dip2px(context: Context, dpValue: Float): Float = dpValue * context.resources.displayMetrics.density
}
