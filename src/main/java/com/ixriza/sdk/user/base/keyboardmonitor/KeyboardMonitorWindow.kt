/*
 * Measures the soft keyboard height with an invisible popup that is zero wide, full height and set
 * to adjust-resize. On each global layout of its content view, or each focus change into or out of
 * an EditText, it compares the bottom of the visible frame with the largest bottom seen so far. It
 * reports the difference to the HeightListener. setHeightListener registers both observers and
 * shows the popup, which is posted to the decor view. removeListener clears the listener,
 * unregisters the observers and dismisses the popup.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import java.lang.ref.WeakReference

internal class KeyboardMonitorWindow(activity: Activity) : PopupWindow(activity),
    ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Held weakly so the popup does not keep the Activity alive; once it is collected, the
     * decor-view calls below are skipped.
     */
    private val mActivity = WeakReference(activity)

    private val rootView = View(activity).also {contentView = it }

    private var listener: HeightListener? = null
    private var heightMax = 0 //记录可见区域底部的最大值

    interface HeightListener {
        fun onHeightChanged(height: Int, byFocusChanged: Boolean)
    }

    init {
        setBackgroundDrawable(ColorDrawable(0))

        //宽度为0，高度铺满
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        // Adjust-resize makes the popup shrink when the keyboard opens, so the bottom of its
        // visible frame rises by the keyboard height.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED  // 设置Input选项
    }

    /**
     * 当 布局发生变化或者 edittext 获取焦点失去焦点 时回调
     * @param byFocusChanged 回调的来源，是因为布局变化 or 编辑框焦点改变 导致的
     */
    private fun notifyKeyboardHeightChanged(byFocusChanged: Boolean){
        // 可见区域底部与其最大值之差即为软键盘高度
        val rectangle = Rect()
        rootView.getWindowVisibleDisplayFrame(rectangle)

        val bottom = rectangle.bottom
        if (bottom > heightMax) {
            heightMax = bottom
        }

        // For example, a heightMax of 2000 and a bottom of 1200 give 800; when the keyboard
        // closes, bottom returns to 2000 and the height is 0.
        val height = heightMax - rectangle.bottom

        this.listener?.onHeightChanged(height, byFocusChanged)
    }

    override fun onGlobalLayout() {
        notifyKeyboardHeightChanged(false)
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {

        // TargetClass must be a sub-class of android.widget.EditText

        if (newFocus is EditText || oldFocus is EditText) {
            notifyKeyboardHeightChanged(true)
        }
    }

    private fun show() {
        if (isShowing) {
            return
        }

        // Showing is posted to the decor view's queue rather than run at once, and nothing happens
        // if the Activity is gone.
        mActivity.get()?.window?.decorView?.also {decorView ->
            decorView.post {
                // removeListener before this runs leaves the window unshown
                if (listener != null) showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    fun setHeightListener(listener: HeightListener?) : KeyboardMonitorWindow{
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        mActivity.get()?.window?.decorView?.viewTreeObserver?.addOnGlobalFocusChangeListener(this)
        this.listener = listener
        show()
        return this
    }

    fun removeListener() {
        this.listener = null
        val viewTreeObserver = rootView.viewTreeObserver
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        mActivity.get()?.window?.decorView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(
            this
        )
        dismiss()
    }
}
