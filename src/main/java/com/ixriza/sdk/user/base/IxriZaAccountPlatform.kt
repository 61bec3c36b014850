/*
 * An annotation for Int parameters and fields: lint flags values outside these constants. SOURCE
 * retention means the annotation is gone at runtime, so nothing checks the value while the app
 * runs.
 */
package com.ixriza.sdk.user.base

import androidx.annotation.IntDef

/** The platform of a bound account (see IxriZaBindPlatform.platformCode). */
@IntDef(
    IxriZaAccountPlatform.FACEBOOK, IxriZaAccountPlatform.WECHAT, IxriZaAccountPlatform.QQ,
    IxriZaAccountPlatform.TWITTER, IxriZaAccountPlatform.GOOGLE, IxriZaAccountPlatform.HUAWEI
)
@Retention(AnnotationRetention.SOURCE)
annotation class IxriZaAccountPlatform {
    companion object {
        const val FACEBOOK = 2
        const val WECHAT = 3
        const val QQ = 4
        const val TWITTER = 5
        const val GOOGLE = 10
        const val HUAWEI = 11
    }
}
