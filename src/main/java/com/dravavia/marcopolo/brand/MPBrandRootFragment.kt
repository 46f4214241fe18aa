/*
 * Shows a two-page ViewPager of child fragments, with MPBrandRootLeftFragment at index 0 and
 * MPBrandRootRightFragment at index 1. The left page's onNextClick callback animates the pager to
 * page 1. It reaches the pager through the viewpager field, which is assigned in onViewCreated.
 */
package com.dravavia.marcopolo.brand

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.fragment.MPBrandRootLeftFragment
import com.dravavia.marcopolo.brand.fragment.MPBrandRootRightFragment

class MPBrandRootFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_brand_root, container, false)
    }

    private var viewpager: ViewPager? = null
    /**
     * The list is built once, when this fragment instance is constructed, so the adapter hands out
     * these same two objects for its whole life.
     */
    private val fragments = MPBrandRootLeftFragment()
            .apply {
                // viewpager is read when the click happens, not at construction; a click before
                // onViewCreated assigns it hits the safe call and does nothing.
                onNextClick = {
                    viewpager?.setCurrentItem(1, true)
                }
            }
            .let {
                listOf(it, MPBrandRootRightFragment())
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewpager = getView()!!.findViewById(R.id.view_pager) as ViewPager
        val pager = getView()!!.findViewById(R.id.view_pager) as ViewPager
        // childFragmentManager keeps the pages nested under this fragment, and the adapter's count
        // of 2 comes from the fragments list.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
    }
}
