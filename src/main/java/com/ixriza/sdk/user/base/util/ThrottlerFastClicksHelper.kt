/*
 * Rejects a repeat of the same tag within MIN_CLICK_INTERVAL milliseconds, using one shared record
 * of the last accepted tag and time.
 */
package com.ixriza.sdk.user.base.util

import android.os.SystemClock

/**
 * 防重复点击处理器
 */
object ThrottlerFastClicksHelper {

    /**
     * 最小点击间隔
     */
    const val MIN_CLICK_INTERVAL = 1000

    /**
     * 上一次点击的按钮类型 tag
     */
    @JvmField
    var previousTag: String = ""

    /**
     * 上一次点击的系统时间
     */
    @JvmField
    var lastClickTime: Long = 0

    /**
     * 判断当前点击是否有效或是快速点击
     * @param currentTag    当前点击的按钮 tag
     */
    fun isEffectiveClick(currentTag: String): Boolean {
        val uptimeMillis = SystemClock.elapsedRealtime()
        // A rejected call leaves lastClickTime unchanged, so the window counts from the last
        // accepted click: the same tag at 0, 600 and 1100 ms gives true, false, true. A different
        // tag is always accepted.
        return if (previousTag == currentTag && uptimeMillis - lastClickTime < MIN_CLICK_INTERVAL) {
            false
        } else {
            previousTag = currentTag
            lastClickTime = uptimeMillis
            true
        }
    }
}
