/*
 * Works out which login types the SDK configuration enables and supplies their display resources
 * and ordering. A fixed table maps each known config key to a LoginTypeInfo. The configured
 * ucLoginType list is filtered through that table once, lazily, and sorted, and the lookup and
 * third-party methods read that cached result. The has checks instead scan the raw config on every
 * call, so they also see keys with no table entry.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.model.LoginTypeInfo

object LoginTypeMananger {
    // Display order and resources for each supported login type
    private val loginTypeOrder = mapOf(
        StringFog.decrypt("") to LoginTypeInfo(
            1f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_email,
            R.string.sdk_uc_login_btn_email,
            R.string.sdk_uc_reg_btn_email
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            2f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_fb,
            R.string.sdk_uc_login_btn_fb,
            R.string.sdk_uc_reg_btn_fb,
            R.drawable.uc_icon_fb,
            R.drawable.uc_icon_fb_white,
            R.drawable.uc_bind_facebook_button_bg_selector,
            R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            3f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_gg,
            R.string.sdk_uc_login_btn_gg,
            R.string.sdk_uc_reg_btn_gg,
            R.drawable.uc_icon_gg,
            R.drawable.uc_icon_gg
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            4f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_tw,
            R.string.sdk_uc_login_btn_tw,
            R.string.sdk_uc_reg_btn_tw,
            R.drawable.uc_icon_twitter,
            R.drawable.uc_icon_twitter
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            5f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_qq,
            R.string.sdk_uc_login_btn_qq,
            R.string.sdk_uc_reg_btn_qq,
            R.drawable.uc_icon_qq,
            R.drawable.uc_icon_qq
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            6f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_wx,
            R.string.sdk_uc_login_btn_wx,
            R.string.sdk_uc_reg_btn_wx,
            R.drawable.uc_icon_wx,
            R.drawable.uc_icon_wx_white,
            R.drawable.uc_bind_wechat_button_bg_selector,
            R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            7f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_hw,
            R.string.sdk_uc_login_btn_hw,
            R.string.sdk_uc_reg_btn_hw,
            R.drawable.uc_icon_hw,
            R.drawable.uc_icon_hw
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            8f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_ins,
            R.string.sdk_uc_login_btn_ins,
            R.string.sdk_uc_reg_btn_ins
        ),
        StringFog.decrypt("") to LoginTypeInfo(
            9f, StringFog.decrypt(""),
            R.string.sdk_uc_bind_btn_gc,
            R.string.sdk_uc_login_btn_gc,
            R.string.sdk_uc_reg_btn_gc,
            R.drawable.uc_icon_gc,
            R.drawable.uc_icon_gc
        ),
    )
    /**
     * Built on first access from SDKConfigManager.sdkConfig.ucLoginType and then kept, so config
     * changes after that first read are not reflected here.
     */
    val integratedLoginTypeInfoList by lazy {
        val ucLoginTypes = SDKConfigManager.sdkConfig.ucLoginType
        val integratedLoginTypeInfoList = ArrayList<LoginTypeInfo>()
        // Keys missing from loginTypeOrder are skipped, a null ucLoginType gives an empty list,
        // and a key repeated in the config adds its entry twice.
        ucLoginTypes?.map { loginType ->
            loginTypeOrder[loginType]?.let {
                integratedLoginTypeInfoList.add(it)
            }
        }
        // Sorting makes the result independent of config order: a config listing the entries with
        // order values 9 and 2 yields them as 2 then 9.
        integratedLoginTypeInfoList.sortedBy { it.order }
    }

    fun getIntegratedLoginTypeByName(loginType: String): LoginTypeInfo? {
        // Returns the first integrated entry whose platform equals loginType, or null when that
        // type is unknown or not enabled in the config.
        integratedLoginTypeInfoList.find { it.platform == loginType }?.let { return it }
        return null
    }

    fun getIntegratedThirdParties(): List<LoginTypeInfo> {
        return integratedLoginTypeInfoList
            .filter {
                // Removes two platforms from the integrated list, and the remaining entries keep
                // ascending order.
                it.platform != StringFog.decrypt("")
                        && it.platform != StringFog.decrypt("")
            }.sortedBy { it.order }
    }

    fun hasEmailIntegrated(): Boolean {
        val ucLoginTypes = SDKConfigManager.sdkConfig.ucLoginType
        // Reads the raw config rather than the cached list, so the result is false only when
        // ucLoginType is null or has no matching key.
        return ucLoginTypes?.any { loginType ->
            loginType == StringFog.decrypt("")
        } ?: false
    }

    fun hasMobileIntegrated(): Boolean {
        val ucLoginTypes = SDKConfigManager.sdkConfig.ucLoginType
        // Uses the same raw-config scan as hasEmailIntegrated, with a different key.
        return ucLoginTypes?.any { loginType ->
            loginType == StringFog.decrypt("")
        } ?: false
    }

    fun hasPassportIntegrated(): Boolean {
        val ucLoginTypes = SDKConfigManager.sdkConfig.ucLoginType
        // True when either of two keys is configured.
        return ucLoginTypes?.any { loginType ->
            loginType == StringFog.decrypt("") || loginType == StringFog.decrypt("")
        } ?: false

    }

    fun hasThirdPartyIntegrated(): Boolean {
        val ucLoginTypes = SDKConfigManager.sdkConfig.ucLoginType
        // True when any configured key is neither of the two excluded values, including keys
        // absent from loginTypeOrder; a null or empty list gives false.
        return ucLoginTypes?.any { loginType ->
            !(loginType == StringFog.decrypt("") || loginType == StringFog.decrypt(""))
        } ?: false
    }
}
