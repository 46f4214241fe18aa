/*
 * Shows a centered loading dialog that can only be created through the companion Builder. show and
 * dismiss start and stop the indicator animation together with the dialog, and a touch outside
 * does not cancel it.
 */
package com.dravavia.marcopolo.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater

import com.dravavia.marcopolo.R
import com.wang.avi.AVLoadingIndicatorView

class MPProgressDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private lateinit var avi: AVLoadingIndicatorView

    override fun show() {
        super.show()
        avi.show()
    }

    override fun dismiss() {
        super.dismiss()
        avi.hide()
    }

    companion object {
        /**
         * The constructor is private, so avi is always assigned here before show or dismiss can
         * use it.
         */
        fun Builder(context: Context): MPProgressDialog {
            val dialog = MPProgressDialog(context, R.style.CustomProgressDialog)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
            dialog.setContentView(view)
            dialog.avi = view.findViewById(R.id.avi)
            val window = dialog.window
            window.attributes.gravity = Gravity.CENTER
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }
}
