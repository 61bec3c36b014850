/*
 * Carries the outcome of sending a verification email: an integer result and an optional error
 * message.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

internal data class EmailSendVerifyResult(val result: Int, val errorMsg: String? = null) {

    override fun toString(): String {
        return StringFog.decrypt("") + result +
                StringFog.decrypt("") + errorMsg + StringFog.decrypt("")
    }
}
