/*
 * Carries a single success flag; toString places it between decrypted text pieces.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

data class EmailBindResult(
    val isSuccess: Boolean
) {
    override fun toString(): String {
        return "${StringFog.decrypt("")}${isSuccess}${StringFog.decrypt("")}"
    }

}
