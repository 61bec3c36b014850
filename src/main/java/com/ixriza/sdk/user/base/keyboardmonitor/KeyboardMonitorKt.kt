/*
 * Keeps a shared registry that pairs each EditText with a view to scroll. registerAutoScroll adds
 * at most one ScrollInfo per EditText, resetByDetach passes the registered scroll view to
 * KeyboardMonitor.reset, and unRegisterAutoScroll drops the entry. getParentView walks up the view
 * hierarchy.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View
import android.widget.EditText
import java.util.concurrent.CopyOnWriteArrayList

//KeyboardMonitor工具方法合集

internal val editScrolls = CopyOnWriteArrayList<ScrollInfo>()

// 向上查找包含 childId 对应控件的父布局，找不到时返回最顶层的 View
internal fun View.getParentView(childId:Int) : View{
    var view : View = this
    // findViewById also matches the view itself, so a view whose own id is childId is returned
    // unchanged.
    val childView = view.findViewById<View>(childId)
    if (childView == null) {
        if (view.parent is View) {
            view = (view.parent as View).getParentView(childId)
        }
    }
    return view
}

internal fun EditText.registerAutoScroll(scrollView: View , lastVisibleViewOpenedKeyboard : View) {
    val isRegistered = editScrolls.find { it.currentView == this }
    // A repeat call for the same EditText is ignored, so the first scrollView and
    // lastVisibleViewOpenedKeyboard stay in effect.
    if(isRegistered != null) return
    editScrolls.add(ScrollInfo(this, scrollView, lastVisibleViewOpenedKeyboard))
}


internal fun EditText.resetByDetach() : EditText{
    editScrolls.find { info ->
        this == info.currentView
    }?.also { info ->
        KeyboardMonitor.reset(info.scrollView)
    }
    // Returns the same EditText so calls can be chained, whether or not it was registered.
    return this
}


internal fun EditText.unRegisterAutoScroll() {
    editScrolls.find { it.currentView == this  }?.also {
        editScrolls.remove(it)
    }

}
