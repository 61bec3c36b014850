/*
 * Bundles what a login page switch needs: the target page number plus an optional check result,
 * selected user, account and password, each null by default.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.StringFog

internal data class LoginSwitchPageChangeOptions(
    val page: Int,
    val checkResult: PassportAccountCheckResult? = null,
    val selectedUser: UserListInfo? = null,
    val account:String? = null,
    val password:String? = null
) {
    /**
     * Each field is joined between StringFog.decrypt labels; unset fields print as null.
     */
    override fun toString(): String {
        return StringFog.decrypt("") + page +
                StringFog.decrypt("") + checkResult +
                StringFog.decrypt("") + selectedUser +
                StringFog.decrypt("") + account +
                StringFog.decrypt("") + password +
                StringFog.decrypt("")
    }
}
