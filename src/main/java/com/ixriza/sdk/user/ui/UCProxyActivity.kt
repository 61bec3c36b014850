/*
 * Activity with no layout of its own. It hands the route from its intent to RouteUtil.open and
 * finishes as soon as its back stack is empty; with no route, it finishes at once.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.util.RouteUtil

/**
 * Hosts a user-center page opened from a context that is no FragmentActivity: the route and its
 * arguments come as the extras RouteUtil.KEY_TAG and RouteUtil.KEY_EXTRA. It closes with its last page.
 */
class UCProxyActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the first page opens, so popping the last back stack entry closes the
        // activity.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        // Only on a fresh start; after recreation, the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            val route = intent.getStringExtra(RouteUtil.KEY_TAG)
            if (route == null) {
                finish()
                return
            }
            RouteUtil.open(this, route, intent.getBundleExtra(RouteUtil.KEY_EXTRA), false)
        }
    }
}
