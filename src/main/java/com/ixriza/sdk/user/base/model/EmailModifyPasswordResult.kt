/*
 * Holds three flags that default to false, so callers pass only those that apply; toString joins
 * them with decrypted pieces.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

data class EmailModifyPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
) {

    override fun toString(): String {
        return "${StringFog.decrypt("")}${isStart}${StringFog.decrypt("")}${isCompleted}${StringFog.decrypt("")}${isSuccess}${StringFog.decrypt("")}"
    }
}
