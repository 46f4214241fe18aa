package com.dravavia.marcopolo.brand.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravavia.marcopolo.R

/**
 * The brand's first page. Its next control hands over to onNextClick, which the root fragment
 * sets to slide to the right page.
 */
class MPBrandRootLeftFragment : Fragment() {

    var onNextClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_brand_root_left, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_next).setOnClickListener { onNextClick?.invoke() }
    }
}
