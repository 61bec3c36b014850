/*
 * Callback type that list adapters, such as the third-party sign-in adapter, call on a tap.
 */
package com.ixriza.sdk.user.ui

/** A click on the item at [position] of a list. */
interface ItemClickListener<T> {
    fun onItemClicked(position: Int, data: T)
}
