/*
 * Describes one login option by its sort order, a platform string and Android resource ids for its
 * bind, login and register texts, icons, background and text color. The four appearance ids
 * default to shared drawables and a color selector, and they are var, so they can be swapped after
 * construction.
 */
package com.ixriza.sdk.user.base.model

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog

data class LoginTypeInfo(
    val order: Float,
    val platform: String,
    val bindTextRes: Int,
    val loginTextRes: Int,
    val registerTextRes: Int,
    var iconRes: Int = R.drawable.uc_icon_email,
    var unBindIconRes: Int = R.drawable.uc_icon_email,
    var normalBackground:Int = R.drawable.uc_bind_button_bg_selector,
    var normalTextColor:Int = R.color.uc_bind_thirdparty_vertical_list_item_text_selector
) {

    /**
     * These getters compare platform with decrypted constants on every read; nothing is cached.
     */
    val isEmailPassport: Boolean
        get() = platform == StringFog.decrypt("")

    val isMobilePassport: Boolean
        get() = platform == StringFog.decrypt("")

    val isPassport: Boolean
        get() = platform == StringFog.decrypt("") || platform == StringFog.decrypt("")

    val isThirdParty: Boolean
        get() = platform != StringFog.decrypt("") && platform != StringFog.decrypt("")

    override fun toString(): String {
        return "${StringFog.decrypt("")}${order}${StringFog.decrypt("")}${platform}${StringFog.decrypt("")}${bindTextRes}${StringFog.decrypt("")}${loginTextRes}${StringFog.decrypt("")}${registerTextRes}${StringFog.decrypt("")}${iconRes}${StringFog.decrypt("")}${unBindIconRes}${StringFog.decrypt("")}${normalBackground}${StringFog.decrypt("")}${normalTextColor}${StringFog.decrypt("")}"
    }


}
