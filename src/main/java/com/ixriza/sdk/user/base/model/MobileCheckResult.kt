/*
 * Holds three check flags; passportcreated and projectExisted are fixed, validflag is var, and
 * toString joins them with decrypted pieces.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

data class MobileCheckResult(
    val passportcreated: Boolean,
    val projectExisted: Boolean,
    var validflag: Boolean
) {

    override fun toString(): String {
        return "${StringFog.decrypt("")}${passportcreated}${StringFog.decrypt("")}${projectExisted}${StringFog.decrypt("")}${validflag}${StringFog.decrypt("")}"
    }
}
