/*
 * Shifts content up when the soft keyboard would cover a focused edit field in landscape, and
 * scrolls it back when the keyboard closes, telling registered IInputMonitor listeners once each
 * scroll animation ends. injectMonitor registers fragment lifecycle callbacks, and the first
 * resumed BaseFragment triggers initMonitor. initMonitor stops the window from adjusting itself
 * and listens to a KeyboardMonitorWindow for keyboard height changes. Each height change cancels
 * any running scroll, then scrolls editScrolls entries into view with computeDy or back to zero.
 * When fragments stop, destroyMonitor restores the saved soft input mode and clears all listeners
 * and entries; all state lives in this singleton.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.ScreenUtil
import com.ixriza.sdk.user.ui.BaseFragment
import java.lang.ref.WeakReference

object KeyboardMonitor {
    val TAG = StringFog.decrypt("")

    /**
     * Notified in registration order after a show or hide animation ends, or at once when a
     * running animation is cancelled.
     */
    private val monitors = arrayListOf<IInputMonitor>()
    /**
     * Saved by initMonitor before it is overwritten, and put back by destroyMonitor.
     */
    private var oriSoftInputMode = 0
    private var inputMethodMonitorWindow: WeakReference<KeyboardMonitorWindow>? = null

    private var fragmentLifecycle: FragmentManager.FragmentLifecycleCallbacks? = null
    /**
     * Last height reported by the window; zero means hidden. keyboardShow reads it, so it is set
     * before any scroll starts.
     */
    private var keyboardHeight = 0

    const val SCROLL_EXECUTE_TIME = 300L

    /**
     * Gap in pixels kept between the bottom of the visible view and the top of the keyboard,
     * loaded from a dimension resource in initMonitor.
     */
    var buttonKeyboardTopMargin = 0

    /**
     * Only the latest animator is kept, because each startScrollTo replaces it, so
     * cancelWhenRunning can stop only the newest scroll.
     */
    private var objectAnimator: ObjectAnimator? = null
    private var listener: Animator.AnimatorListener? = null

    private var heightListener: KeyboardMonitorWindow.HeightListener? = null

    /**
     * True from initMonitor until destroyMonitor. It blocks a second injection and repeated init
     * on later fragment resumes.
     */
    private var isInjected = false

    interface IInputMonitor {
        fun onKeyboardChanged(visible: Boolean)
    }

    /**
     * Cancelling fires onAnimationEnd, which runs the old onEnd first, so monitors hear the old
     * state and then the new one.
     */
    internal fun cancelWhenRunning(visible: Boolean) {
        if (objectAnimator?.isRunning != true) {
            return
        }
        LogUtil.e(StringFog.decrypt(""))
        objectAnimator?.cancel()
        monitors.forEach {
            it.onKeyboardChanged(visible)
        }
    }

    /**
     * Animates a view property named by the decrypted string from the current scrollY to dy. With
     * withAni false the duration is zero, so the view jumps, but onEnd still runs through
     * onAnimationEnd.
     */
    private fun startScrollTo(view: View, dy: Int, duration: Long = SCROLL_EXECUTE_TIME, withAni: Boolean = true, onEnd: (() -> Unit)? = null) {
        objectAnimator = ObjectAnimator.ofInt(view, StringFog.decrypt(""), view.scrollY, dy).setDuration(if (withAni) duration else 0L)
        listener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                // onAnimationEnd follows a cancel and runs onEnd
            }

            override fun onAnimationStart(animation: Animator) {
            }

        }
        objectAnimator!!.addListener(listener)
        objectAnimator!!.start()
    }

    private lateinit var layoutParams: ViewGroup.MarginLayoutParams

    /**
     * 返回需要滑动的距离
     */
    private fun computeDy(view: View, keyboardHeight: Int): Int {
        val locationInWindow = IntArray(2)
        // Screen coordinates are used so the y value can be compared with the screen height below.
        view.getLocationOnScreen(locationInWindow)
        val visibleViewHeight = if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            view.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
        } else {
            view.measuredHeight
        }

        val screenHeight = ScreenUtil.getScreenHeight(view.context)
        val visibleViewBottomY = locationInWindow[1] + visibleViewHeight

        val keyboardTopMonitor = screenHeight - keyboardHeight

        // Example: screen 1080, keyboard 400, so the keyboard top is 680; view top 560, height
        // with margins 150, gap 20 gives 560+150+20-680 = 50 to scroll. With the view top at 500
        // the sum is 670, below 680, so the result is 0.
        return if (keyboardTopMonitor > visibleViewBottomY + buttonKeyboardTopMargin) {
            // 无需滚动
            0
        } else {
            locationInWindow[1] + visibleViewHeight + buttonKeyboardTopMargin - (screenHeight - keyboardHeight)
        }
    }


    /**
     * 初始化锁定窗口
     */
    @Suppress("DEPRECATION")
    internal fun initMonitor(activity: Activity) {
        LogUtil.d(StringFog.decrypt("") + activity)
        buttonKeyboardTopMargin = activity.resources.getDimension(R.dimen.uc_common_button_keyboard_top_margin).toInt()
        oriSoftInputMode = activity.window.attributes.softInputMode

        // The window neither resizes nor pans for the keyboard, so this class shifts the content
        // itself.
        activity.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        heightListener = object : KeyboardMonitorWindow.HeightListener {
            override fun onHeightChanged(height: Int, byFocusChanged: Boolean) {

                keyboardHeight = height
                // The new height is stored before cancelling and scrolling, so computeDy in
                // keyboardShow sees it.
                cancelWhenRunning(keyboardHeight > 0)

                if (height > 0) {
                    // 这里可以处理键盘打开的逻辑，height 为键盘高度
                    val lastVisibleViewOpenedKeyboard = editScrolls.filter {
                        // 所有有焦点或者已经被滚动过的需要复位的编辑框
                        it.currentView.hasFocus() || it.scrollView.scrollY != 0
                    }
                    // A field that is still scrolled but has lost focus, for example after focus
                    // moved between fields while the keyboard stayed open, jumps back to zero
                    // first. The focused field is then shown 100 ms later.
                    val scrollInfo = lastVisibleViewOpenedKeyboard.firstOrNull {
                        // 正在滚动的无焦点编辑框
                        it.scrollView.scrollY != 0 && !it.currentView.hasFocus()
                    }
                    if (scrollInfo != null) {
                        reset(scrollInfo.scrollView, {
                            val lastFocus = lastVisibleViewOpenedKeyboard.firstOrNull { it.currentView.hasFocus() }
                            lastFocus?.let {
                                it.scrollView.postDelayed({
                                    keyboardShow(it)
                                }, 100)
                            }
                        })
                    } else {
                        val lastFocus = lastVisibleViewOpenedKeyboard.firstOrNull { it.currentView.hasFocus() }
                        lastFocus?.let {
                            keyboardShow(it)
                        }
                    }
                } else {
                    val scrolled = editScrolls.filter {
                        // 强制复位
                        it.scrollView.scrollY != 0
                    }
                    scrolled.forEach {
                        // When the hide came from a focus change, byFocusChanged is true and the
                        // reset jumps without animation.
                        keyboardHide(it, !byFocusChanged)
                    }

                    // 这里可以处理键盘关闭的逻辑
                }
            }
        }
        // Held weakly, so removeListener in destroyMonitor runs only if the window object is still
        // alive.
        inputMethodMonitorWindow = WeakReference(KeyboardMonitorWindow(activity).setHeightListener(heightListener))
        isInjected = true
    }

    /**
     * 将界面复位
     */
    internal fun keyboardHide(scrollInfo: ScrollInfo, withAni: Boolean = true) {
        LogUtil.d(StringFog.decrypt(""))// 隐藏键盘
        // 恢复原始滚动位置
        startScrollTo(scrollInfo.scrollView, 0, SCROLL_EXECUTE_TIME, withAni, {
            monitors.forEach {
                it.onKeyboardChanged(false)
            }
        })
    }

    internal fun keyboardShow(scrollInfo: ScrollInfo) {
        LogUtil.d(StringFog.decrypt(""))// 显示键盘
        // 计算并应用滚动动画
        val dy = computeDy(scrollInfo.lastVisibleViewOpenedKeyboard, keyboardHeight)
        val location = IntArray(2)
        scrollInfo.currentView.getLocationInWindow(location)
        // If the shift is larger than the field's window y, it would push the field above the top.
        // When the scroll view's parent has id llContent, that parent is scrolled instead. The
        // swap is stored in scrollInfo, so a later hide resets the parent.
        if (dy > location[1]) {
            val parent = scrollInfo.scrollView.parent as View
            if (parent.id == R.id.llContent) {
                scrollInfo.scrollView = parent
            }
        }
        startScrollTo(scrollInfo.scrollView, dy, SCROLL_EXECUTE_TIME, true, {
            monitors.forEach {
                it.onKeyboardChanged(true)
            }
        })
    }

    internal fun destroyMonitor(activity: Activity) {
        if (!isInjected) {
            LogUtil.d(StringFog.decrypt(""))
            return
        }
        LogUtil.d(StringFog.decrypt("") + activity)
        activity.window.setSoftInputMode(oriSoftInputMode)
        // Stops further height callbacks before the entries and monitors are cleared.
        inputMethodMonitorWindow?.get()?.removeListener()
        inputMethodMonitorWindow = null
        editScrolls.clear()
        monitors.clear()
        isInjected = false
    }

    /**
     * 仅在横屏时，为 Activity 注册 Fragment 生命周期监听
     */
    fun injectMonitor(activity: Activity?) {
        // Outside landscape nothing is registered at all.
        if (!ScreenUtil.isLandscape(activity)) {
            LogUtil.e(StringFog.decrypt(""))
            return
        }

        if (isInjected) {
            LogUtil.e(StringFog.decrypt(""))
            return
        }
        if (activity != null) {
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
            // Drops a callback left over from an earlier injection, so a manager never holds two.
            fragmentLifecycle?.let { fragmentManager.unregisterFragmentLifecycleCallbacks(it) }
            fragmentLifecycle = object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    super.onFragmentResumed(fm, f)
                    if ((f is BaseFragment) && !isInjected) {
                        initMonitor(activity)
                    }
                }

                override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
                    super.onFragmentStopped(fm, f)
                    // With no fragments left, or the activity finishing, it tears down and
                    // unregisters. Otherwise it tears down only when no BaseFragment remains and
                    // stays registered, so a later resume can init again.
                    if (fm.fragments.isEmpty() || activity.isFinishing) {
                        destroyMonitor(activity)
                        fm.unregisterFragmentLifecycleCallbacks(this)
                        if (fragmentLifecycle === this) fragmentLifecycle = null
                    } else {
                        val list = fm.fragments.filterIsInstance<BaseFragment>()
                        if (list.isEmpty()) {
                            destroyMonitor(activity)
                        }
                    }
                }
            }
            // False limits the callbacks to this manager's own fragments, not child fragments.
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycle!!, false)
        }
    }


    fun registerWatching(iInputMonitor: IInputMonitor) {
        // No duplicate check: a listener added twice is notified twice, and each
        // unRegisterWatching removes one copy.
        monitors.add(iInputMonitor)
    }

    fun unRegisterWatching(iInputMonitor: IInputMonitor) {
        monitors.remove(iInputMonitor)
    }

    fun reset(view: View, onEnd: (() -> Unit)? = null) {
        // Jumps to scroll 0 without animation; onEnd still runs once the zero-length animation
        // ends.
        startScrollTo(view, 0, SCROLL_EXECUTE_TIME, false, onEnd)
    }

}
