/*
 * Gives LoadSir the layout_empty layout to show for its empty state.
 */
package com.dravavia.marcopolo.utils.callback

import com.dravavia.marcopolo.R
import com.kingja.loadsir.callback.Callback

class EmptyCallback : Callback() {
    override fun onCreateView(): Int  = R.layout.layout_empty

}
