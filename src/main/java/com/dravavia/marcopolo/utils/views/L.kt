/*
 * Writes error-level log messages under one fixed tag.
 */
package com.dravavia.marcopolo.utils.views

import android.util.Log

object L {
    private const val TAG = "MarcoPolo"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
