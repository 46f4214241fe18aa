/*
 * Builds a MaterialDialog around the share layout when constructed and keeps its custom view;
 * nothing here shows the dialog.
 */
package com.dravavia.marcopolo.main.dialog

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dravavia.marcopolo.R

class MPShareDialogUtils(val context: Context, val wxShareListener: (() -> Unit)?, qrCodeListener: (() -> Unit)?) {
    val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_share, false)
            .build()

    var customView: View?

    init {
        // Property initializers run before this init block, so dialog is already built here.
        customView = dialog.customView
        setupCustomView()
    }

    private fun setupCustomView() {

    }
}
