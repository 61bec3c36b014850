/*
 * Keeps a text field or a chosen view above the soft keyboard by scrolling scrollView, and scrolls
 * it back when the keyboard hides. Callers set activity, scrollView and the tracked views, then
 * report keyboard changes through keyboardVisibleChanged and focus changes through focusChanged.
 * The keyboard state is stored, so later focus events can act on it. In landscape the root jumps
 * straight to the focused EditText; in portrait the helper waits 100 ms, measures how far
 * lastVisibleViewOpenedKeyboard sits below the visible frame, and animates the scroll.
 */
package com.ixriza.sdk.user.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.EditText

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.util.ScreenUtil

class ScrollerViewHelper {
    /**
     * Used for the orientation and focus checks; focusChanged does nothing while this is null.
     */
    var activity: Activity? = null

    /**用来延迟滚动的handler */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The view whose scroll offset is moved; every entry point does nothing while it is null.
     */
    var scrollView: View? = null
    /**
     * Stores the last state passed to keyboardVisibleChanged; focusChanged scrolls on gaining
     * focus only when this is true.
     */
    private var keyboardVisible: Boolean = false

    /**
     * In portrait, the bottom of this view must stay above the keyboard; if it is null,
     * computeOpenedKeyboardScrollY returns null and nothing scrolls.
     */
    var lastVisibleViewOpenedKeyboard: View? = null

    /**
     * In portrait, focusChanged ignores views other than this one, and keyboard-show scrolling
     * stops unless this is the activity's current focus.
     */
    var lastEditText: View? = null

    /**
     * 横屏时输入框被遮挡的处理
     */
    private fun scrollRootViewWhenKeyBoardShow(onEnd:(()->Unit)?) {
        scrollView?.let { root ->
            if (ScreenUtil.isLandscape(root.context)) {
                // Below API P this returns without scrolling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return
                }
                try {
                    val focusEditText = root.findFocus()
                    if(focusEditText is EditText) {
                        val decorFrame = Rect()
                        root.getWindowVisibleDisplayFrame(decorFrame)
                        val editLoc = IntArray(2)
                        focusEditText.getLocationInWindow(editLoc)
                        val editTextHeight = focusEditText.height
                        // The overlap below the visible frame plus the current offset gives an
                        // absolute target. Example: field top 900, height 100, frame bottom 800,
                        // scrollY 50 gives 250, and half the height makes it 300.
                        var scrollY = editLoc[1] + editTextHeight - decorFrame.bottom + root.scrollY
                        scrollY += if (ScreenUtil.isLandscape(root.context)) {
                            editTextHeight / 2
                        } else {
                            editTextHeight / 2 + ScreenUtil.getVirtualNavigationBarHeight(
                                activity
                            )
                        }
                        // scrollTo jumps with no animation, and onEnd runs only when a positive
                        // target is applied.
                        if (scrollY > 0) {
                            root.scrollTo(0, scrollY)
                            onEnd?.invoke()
                        }
                    }
                }catch(e:Exception) {
                    // Any exception is logged and swallowed, so onEnd is not called.
                    LogUtil.e(StringFog.decrypt("") + e)
                }
            }
        }
    }

    private fun scrollInnerViewWhenKeyBoardShow(onEnd:(()->Unit)?) {
        if (activity == null || scrollView == null) {
            return
        }
        if (ScreenUtil.isLandscape(activity!!)) {
            return
        }
        // Returns when the tracked edit text does not hold the activity's focus.
        if (lastEditText != activity!!.currentFocus) {
            return
        }
        // Positions and the visible frame are read when the delayed task runs, not at the time of
        // the call.
        handler.postDelayed(object : Runnable {
            override fun run() {
                scrollView?.let {
                    val scrollY =
                        computeOpenedKeyboardScrollY(activity, it, lastVisibleViewOpenedKeyboard)
                            ?: 0
                    if (scrollY > 0) {
                        startScrollByY(
                            view = it,
                            dy = scrollY, otherObjectAnimator = arrayOf(), onEnd = onEnd
                        )
                    }
                }
            }
        }, 100L)
    }

    private fun resetScrollWhenKeyBoardHide(onEnd:(()->Unit)?) {
        scrollView?.let {
            if (!ScreenUtil.isLandscape(it.context)) {
                // Animates back to offset 0 in portrait; in landscape nothing is reset and onEnd
                // is not called.
                startScrollByY(view = it, dy = 0, otherObjectAnimator = arrayOf(), onEnd=onEnd)
            }
        }
    }

    fun keyboardVisibleChanged(isVisible: Boolean, onEnd:(()->Unit)?) {
        // The state is stored before scrolling so that later focusChanged calls see it.
        this.keyboardVisible = isVisible
        scrollView?.let {
            if (isVisible) {
                if (ScreenUtil.isLandscape(it.context)) {
                    scrollRootViewWhenKeyBoardShow(onEnd)
                } else {
                    scrollInnerViewWhenKeyBoardShow(onEnd)
                }
            } else {
                resetScrollWhenKeyBoardHide(onEnd)
            }
        }
    }

    fun focusChanged(view: View, hasFocus: Boolean, onEnd: (()->Unit)?) {
        val safeActivity = activity ?: return
        val isLandscape = ScreenUtil.isLandscape(safeActivity)
        if (isLandscape) {
            //横屏模式下 输入框获取焦点且键盘显示时 调整被遮挡的输入框
            if (hasFocus) {
                if (keyboardVisible) {
                    scrollRootViewWhenKeyBoardShow(onEnd)
                }
            }
            return
        }
        if (lastEditText == view) {
            if (hasFocus) {
                if (keyboardVisible) {
                    scrollInnerViewWhenKeyBoardShow(onEnd)
                }
            } else {
                // Losing focus on the tracked view resets the scroll even if the keyboard stays
                // open.
                resetScrollWhenKeyBoardHide(onEnd)
            }
        }
    }

    interface ScrollerAnimatorListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    companion object {
        @JvmStatic
        var buttonKeyboardTopMargin: Int = 0

        @JvmStatic
        fun computeOpenedKeyboardScrollY(
            activity: Activity?,
            scrollView: View?,
            lastVisibleViewOpenedKeyboard: View?
        ): Int? {
            try {
                if (scrollView == null || lastVisibleViewOpenedKeyboard == null) {
                    return null
                }
                //keyboardVisible时有需要访问的输入框 输入框不能遮挡
                val decorFrame = Rect()
                scrollView.getWindowVisibleDisplayFrame(decorFrame)
                val buttonLoc = IntArray(2)
                lastVisibleViewOpenedKeyboard.getLocationOnScreen(buttonLoc)
                val measuredHeight = lastVisibleViewOpenedKeyboard.measuredHeight
                // Example: top 1500, height 120, margin 20, frame bottom 1400 gives 240. A value
                // of zero or less means the view is already visible, and callers scroll only when
                // the value is positive.
                return buttonLoc[1] + measuredHeight + buttonKeyboardTopMargin - decorFrame.bottom
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
                return null
            }
        }

        @JvmStatic
        fun startScrollByY(
            view: View,
            dy: Int,
            duration: Long = 300L,
            animatorListener: ScrollerAnimatorListener? = null,
            vararg otherObjectAnimator: ObjectAnimator,
            onEnd:(()->Unit)? = null
        ) {
            val animator =
                ObjectAnimator.ofInt(view, StringFog.decrypt(""), view.scrollY, dy).apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        // Android also calls onAnimationEnd after a cancel, so onEnd still runs
                        // when the animation is cancelled.
                        override fun onAnimationEnd(animation: Animator) {
                            animatorListener?.onAnimationEnd()
                            onEnd?.invoke()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            animatorListener?.onAnimationStart()
                        }
                    })
                }
            // Extra animators run together with the scroll and share its duration; the listener is
            // attached only to the scroll animator.
            if (otherObjectAnimator.isNotEmpty()) {
                AnimatorSet().apply {
                    playTogether(animator, *otherObjectAnimator)
                    this.duration = duration
                    start()
                }
            } else {
                animator.duration = duration
                animator.start()
            }
        }
    }
}
