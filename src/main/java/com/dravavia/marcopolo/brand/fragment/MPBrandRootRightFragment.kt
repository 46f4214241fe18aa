/*
 * Shows the brand root's right-hand panel, where each of five rows opens its own brand screen. The
 * layout is inflated in onCreateView, and the click listeners are attached in onViewCreated, once
 * the view exists for requireView to return.
 */
package com.dravavia.marcopolo.brand.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.activity.MPBrandInfoActivity
import com.dravavia.marcopolo.brand.activity.MPBrandNewsActivity
import com.dravavia.marcopolo.brand.activity.MPProductLineActivity
import com.dravavia.marcopolo.brand.activity.MPStoreMapActivity
import com.dravavia.marcopolo.brand.activity.MPVideoMenuActivity
import com.dravavia.marcopolo.utils.gp_startActivity
import com.dravavia.marcopolo.utils.requireView

class MPBrandRootRightFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_brand_root_right, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row id maps to exactly one activity, and gp_startActivity gets no argument besides
        // the class.
        requireView().findViewById<RelativeLayout>(R.id.rl_brand_memo).setOnClickListener {
            gp_startActivity(MPBrandInfoActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_brand_news).setOnClickListener {
            gp_startActivity(MPBrandNewsActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_brand_product).setOnClickListener {
            gp_startActivity(MPProductLineActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_brand_video).setOnClickListener {
            gp_startActivity(MPVideoMenuActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_brand_store).setOnClickListener {
            gp_startActivity(MPStoreMapActivity::class.java)
        }
    }

}
