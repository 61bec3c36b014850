/*
 * Base for the Robolectric tests. Before each test it starts a PassportServer, points
 * PassportClient at it through a system property, signs in an account and builds a plain
 * FragmentActivity; after each test it closes the server. Pages open by route just as the program
 * opens them. idle only runs the main looper, while await keeps running it until a condition that
 * depends on the server's answer holds.
 */
package com.ixriza.sdk.user

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.PassportClient
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import passport.PassportServer
import java.time.Duration

/** A FragmentActivity signed in to a local passport server, where pages open through RouteUtil. */
abstract class UCTestBase {
    lateinit var server: PassportServer
    lateinit var activity: FragmentActivity
    val email = "player@example.com"

    @Before
    fun start() {
        server = PassportServer()
        // The property is set before any request, so the client talks to this test's own fresh
        // server.
        System.setProperty(PassportClient.BASE_URL_PROPERTY, server.baseUrl())
        // addAccount returns the session id that signIn stores on the current account.
        signIn(server.addAccount(email, "8613800000000", "secret1", "abc123"))
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun stop() = server.close()

    fun signIn(session: String) {
        // Replaces the global current account. Inside apply, the bare email is the new
        // AccountInfo's property, so name gets the address assigned just before.
        LoginManager.getInstance().currentAccount = AccountInfo().apply {
            sessionId = session; this.email = this@UCTestBase.email; name = email; mobile = "8613800000000"
        }
    }

    /** Opens [page] as the program does: a route of RouteUtil (every route is "" here, so each test registers its own). */
    fun <T : Fragment> open(route: String, page: Class<T>, extra: Bundle? = null): T {
        RouteUtil.registerRoute(route, page)
        RouteUtil.open(activity, route, extra, false)
        // Running the looper lets the open transaction finish, so the page can be found by its
        // route, which is used as its tag.
        idle()
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentByTag(route) as T
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; with 0 it runs
     * only what is already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for the server's answer to reach the main thread. */
    fun await(done: () -> Boolean) {
        // Polls at most 1500 times with a 10 ms sleep between, roughly 15 seconds, before failing.
        // The looper runs each round because the server's answer is posted to the main thread.
        repeat(1500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no answer from the passport server")
    }
}
