/*
 * Checks the tab bar after login: one tab root visible at a time, visits counted by the statistics
 * endpoint, a two-step back exit, and restored tabs after recreation. counted counts successful
 * statistics posts in the server log, which both tests of the class share.
 */
package com.dravavia.marcopolo.main

import android.support.v4.view.ViewPager
import android.view.ViewGroup
import com.dravavia.marcopolo.AppTest
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.MPBrandRootFragment
import com.dravavia.marcopolo.case_.MPCaseRootFragment
import com.dravavia.marcopolo.product.MPProductRootFragment
import com.dravavia.marcopolo.user.MPUserRootFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class TabBarTest : AppTest() {

    private fun counted() = serverLog.count { it.startsWith("POST /api/statistics/last -> 200 {\"code\":\"1\"") }

    @Test
    fun tabsSwitchFragmentsVisitsAreCountedAndBackTwiceExits() {
        val bar = login()
        // Logging in brings 3 counted posts; the four tab taps below add 3 more.
        waitUntil("the start's visits") { counted() == 3 }
        val roots = listOf(MPBrandRootFragment::class.java, MPCaseRootFragment::class.java,
                MPProductRootFragment::class.java, MPUserRootFragment::class.java)
        listOf(1, 2, 3, 0).forEach { i ->
            bar.view<ViewGroup>(R.id.tab_bar).getChildAt(i).performClick()
            waitUntil("tab $i") { bar.supportFragmentManager.findFragmentByTag("$i")?.isVisible == true }
            // Only fragments tagged with a tab index count, and each tap must leave exactly its
            // root unhidden.
            val tabs = bar.supportFragmentManager.fragments.filter { it.tag in listOf("0", "1", "2", "3") }
            assertEquals(listOf(roots[i]), tabs.filter { !it.isHidden }.map { it.javaClass })
        }
        waitUntil("the tabs' visits") { counted() == 6 }

        // The first back only toasts and keeps the screen; after the second every tracked
        // activity, this bar included, must be finishing.
        bar.onBackPressed()
        assertEquals("再按一次，确认退出程序", toast())
        assertFalse(bar.isFinishing)
        bar.onBackPressed()
        assertTrue(app.activities.contains(bar) && app.activities.all { it.isFinishing })
    }

    @Test
    fun recreatedTabBarReusesItsRestoredTabs() {
        login()
        val bar = Robolectric.buildActivity(MPTabBarActivity::class.java).setup()
        // Answers are held so the case tab's requests stay pending while the activity is
        // recreated.
        serverHeld {
            bar.get().tab<MPCaseRootFragment>(1)
            bar.recreate()
        }
        // Only tabs 0 and 1 must exist after recreation, with only tab 0 shown, and the brand
        // pager must hold two pages.
        val tabs = bar.get().supportFragmentManager.fragments.filter { it.tag in listOf("0", "1", "2", "3") }
        assertEquals(listOf("0", "1"), tabs.map { it.tag })
        assertEquals(listOf("0"), tabs.filter { !it.isHidden }.map { it.tag })
        assertEquals(2, bar.get().tab<MPBrandRootFragment>(0).view!!.findViewById<ViewPager>(R.id.view_pager).childCount)
    }
}
