/*
 * Keeps each posted runnable in a list until it runs, so cancelAll knows which ones to remove from
 * the main-thread handler.
 */
package com.ixriza.sdk.user.base.util

import android.os.Handler
import android.os.Looper

/**
 * Delayed tasks of one page, on the main thread; [cancelAll] drops those not run yet.
 */
class RunnableTaskHelper {
    private val handler = Handler(Looper.getMainLooper())
    private val tasks = ArrayList<Runnable>()

    fun postDelayed(delayMillis: Long, task: () -> Unit) {
        val runnable = object : Runnable {
            override fun run() {
                // Removing itself first leaves only pending tasks in the list.
                tasks.remove(this)
                task()
            }
        }
        tasks.add(runnable)
        handler.postDelayed(runnable, delayMillis)
    }

    fun cancelAll() {
        tasks.forEach { handler.removeCallbacks(it) }
        tasks.clear()
    }
}
