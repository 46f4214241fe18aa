package com.dravavia.marcopolo.main

import android.os.Bundle
import android.support.v4.app.Fragment
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.MPBrandRootFragment
import com.dravavia.marcopolo.case_.MPCaseRootFragment
import com.dravavia.marcopolo.product.MPProductRootFragment
import com.dravavia.marcopolo.user.MPUserRootFragment
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.exitAll
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLTabBarView
import com.dravavia.marcopolo.utils.views.L
import com.zhy.autolayout.AutoLayoutActivity

class MPTabBarActivity : AutoLayoutActivity() {
    private var lastTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tabbar)

        setupTabbar()
        showFragment(0)
        L.e("${windowManager.defaultDisplay.width} ---> ${windowManager.defaultDisplay.height}")

        MPNetwork.postStatistics(MPNetwork.type_module, 0)
        MPNetwork.postStatistics(MPNetwork.type_module, 1)
    }

    private fun setupTabbar() {
        (findViewById(R.id.tab_bar) as BLTabBarView)
                .setupColors(arrayOf(R.color.gp_text_9, R.color.gp_text_9, R.color.gp_text_9, R.color.gp_text_9))
                .setupSelectColors(arrayOf(R.color.gp_text_3, R.color.gp_text_3, R.color.gp_text_3, R.color.gp_text_3))
                .setupImages(arrayOf(R.drawable.table_brand_center_unselected,
                        R.drawable.table_case_center_unselected,
                        R.drawable.table_product_center_unselected,
                        R.drawable.table_user_center_unselected))
                .setupSelectImages(arrayOf(R.drawable.table_brand_center_selected,
                        R.drawable.table_case_center_selected,
                        R.drawable.table_product_center_selected,
                        R.drawable.table_user_center_selected))
                .setupTitles(arrayOf("品牌中心", "案例中心", "产品中心", "个人中心"))
                .refresh()

        (findViewById(R.id.tab_bar) as BLTabBarView).setCallback {
            L.e(it.toString())
            showFragment(it)
        }
    }

    /**
     * Each root fragment is created on the first selection of its tab, unless the fragment manager
     * restored it under its tag.
     */
    private val caseFragment by lazy { supportFragmentManager.findFragmentByTag("1") ?: MPCaseRootFragment() }

    private val brandFragment by lazy { supportFragmentManager.findFragmentByTag("0") ?: MPBrandRootFragment() }

    private val userFragment by lazy { supportFragmentManager.findFragmentByTag("3") ?: MPUserRootFragment() }

    private val productFragment by lazy { supportFragmentManager.findFragmentByTag("2") ?: MPProductRootFragment() }

    private var currentFragment: Fragment? = null

    /**
     * Each tab fragment is added once, tagged with its index, then only hidden and shown, so it
     * keeps its state across tab switches. Index 0 posts module 1, index 1 posts module 2, any other
     * index except 3 posts 5, and 3 posts nothing.
     */
    private fun showFragment(index: Int) {

        if (index != 3) {
            val moduleId = when (index) {
                0 -> 1
                1 -> 2
                else -> 5
            }

            MPNetwork.postStatistics(MPNetwork.type_module, moduleId)
        }

        val transaction = supportFragmentManager.beginTransaction()

        val fragment = getFragment(index)

        // Hiding the previous fragment keeps only one visible in the container. It is null on the
        // first call, when the fragments that the manager restored are hidden instead.
        (currentFragment?.let { listOf(it) } ?: supportFragmentManager.fragments).forEach { transaction.hide(it) }

        // Adding an already-added fragment again makes the fragment manager throw, so later visits
        // only show it.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.tab_fragment, fragment, index.toString())
        }

        currentFragment = fragment
        transaction.commit()
    }

    /**
     * Any index other than 0 to 2 falls through to the user fragment.
     */
    private fun getFragment(index: Int): Fragment {
        return when (index) {
            0 -> brandFragment
            1 -> caseFragment
            2 -> productFragment
            else -> userFragment
        }
    }

    /**
     * A second press within 10 s exits. For example, a press at t+4000 ms exits, while one at
     * t+12000 ms shows the toast again.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastTime >= 10 * 1000) {
            lastTime = System.currentTimeMillis()
            showToast(this, "再按一次，确认退出程序")
        } else if (System.currentTimeMillis() - lastTime < 10 * 1000) {
            lastTime = 0
            exitAll(this)
        }
    }
}
