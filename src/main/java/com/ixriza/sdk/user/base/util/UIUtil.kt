/*
 * Gives fragments and activities small helpers for strings, orientation, the keyboard, delayed
 * tasks, the back stack, screen size and autofill, most of them forwarding to ScreenUtil or the
 * framework.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

// The page helpers, also in the static form (fragment first) that some pages call

fun Fragment.getStringById(@StringRes id: Int): String = getString(id)

/**
 * The JvmName is needed because the extension and this function would share one JVM signature,
 * (Fragment, int).
 */
@JvmName("getStringByIdOf")
fun getStringById(fragment: Fragment, @StringRes id: Int): String = fragment.getStringById(id)

fun Fragment.isLandscape(): Boolean = ScreenUtil.isLandscape(context)

@JvmName("isLandscapeOf")
fun isLandscape(fragment: Fragment): Boolean = fragment.isLandscape()

fun finish(fragment: Fragment) = fragment.finish()

fun closeInput(fragment: Fragment) = fragment.closeInput()

fun hide(fragment: Fragment) = fragment.hide()

/** Shows the soft keyboard for [editText]. */
fun Fragment.openInput(editText: EditText?) {
    editText ?: return
    // Without an activity or an input service, nothing happens.
    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/** Runs [task] on the main thread after [delayMillis], unless the page's view is gone by then. */
fun Fragment.postDelayed(delayMillis: Long, task: () -> Unit) {
    // Unlike the helper form below, this task can't be cancelled; it is only skipped when the view
    // is gone at run time.
    Handler(Looper.getMainLooper()).postDelayed({ if (view != null) task() }, delayMillis)
}

/** Runs [task] after [delayMillis] through the page's [helper], which drops it when the page goes. */
fun Fragment.postDelayed(delayMillis: Long, task: () -> Unit, helper: RunnableTaskHelper) =
    helper.postDelayed(delayMillis, task)

@JvmName("postDelayedOf")
fun postDelayed(fragment: Fragment, delayMillis: Long, task: () -> Unit, helper: RunnableTaskHelper) =
    fragment.postDelayed(delayMillis, task, helper)

/** Shows the page of the back stack entry [tag] again when it is hidden. */
fun Fragment.showPreviousFromBackStack(tag: String) {
    val fm = parentFragmentManager
    // Only a hidden fragment with that tag other than this one is shown; a visible one, this page
    // itself or no match leaves the stack as it is.
    fm.findFragmentByTag(tag)?.takeIf { it !== this && it.isHidden }?.let {
        // commit is asynchronous, so the page shows once the manager runs its pending
        // transactions.
        fm.beginTransaction().show(it).commit()
    }
}

val Activity.screenHeight: Int get() = ScreenUtil.getScreenHeight(this)

val Activity.screenWidth: Int get() = ScreenUtil.getScreenWidth(this)

@JvmName("getScreenWidthOf")
fun getScreenWidth(activity: Activity): Int = activity.screenWidth

/** The activity's autofill setting (of its content view). */
fun getDefaultImportantForAutofill(activity: Activity): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.window.decorView.importantForAutofill
    else View.IMPORTANT_FOR_AUTOFILL_AUTO

fun setImportantForAutofillNo(activity: Activity, mode: Int?) {
    // Sets the decor view's autofill importance to mode, for example a value from
    // getDefaultImportantForAutofill, which gives the auto value below API 26; a null mode or an
    // API below 26 changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mode != null) {
        activity.window.decorView.importantForAutofill = mode
    }
}
