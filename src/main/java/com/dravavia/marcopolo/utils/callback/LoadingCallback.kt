/*
 * Supplies LoadSir's loading layout and starts its avi spinner each time the view is attached.
 */
package com.dravavia.marcopolo.utils.callback

import android.content.Context
import android.view.View
import com.dravavia.marcopolo.R
import com.kingja.loadsir.callback.Callback
import com.wang.avi.AVLoadingIndicatorView

class LoadingCallback : Callback() {

    override fun onCreateView(): Int = R.layout.layout_loading

    /**
     * Returning true consumes reload taps, so none reach the reload listener while loading.
     */
    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }

    override fun onAttach(context: Context?, view: View?) {
        super.onAttach(context, view)
        view?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.show()
    }



}
