/*
 * Small string helpers: null-to-empty normalization, encryption with a key taken from the app key
 * and returned as Base64, and wrapping text in left-to-right marks under a right-to-left UI.
 */
package com.ixriza.sdk.user.base.util

import android.util.Base64

import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.StringFog

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Null and empty both become "", anything else is returned unchanged.
 */
internal fun String?.convertNullToEmpty(): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else {
        this
    }
}

@Throws(Exception::class)
internal fun String?.encrypt(): String {
    val key = IxriZaDaemonUtil.getOriginAppKey()
    // The key check runs before the input check, so even null or empty input throws when no app
    // key is available.
    if (key.isNullOrEmpty()) {
        throw Exception(StringFog.decrypt(""))
    }
    if (this.isNullOrEmpty()) {
        return ""
    }
    // Key and IV are the first and last 16 characters: a 32-character key splits into characters
    // 0–15 and 16–31, while a key shorter than 16 makes substring throw.
    val encryptKey: String = key.substring(0, 16)
    val encryptIV: String = key.substring(key.length - 16)

    val cipher = Cipher.getInstance(StringFog.decrypt(""))
    val skeySpec = SecretKeySpec(encryptKey.toByteArray(charset(StringFog.decrypt(""))), StringFog.decrypt(""))
    val iv = IvParameterSpec(encryptIV.toByteArray(charset(StringFog.decrypt(""))))
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
    val temp = cipher.doFinal(this.toByteArray(charset(StringFog.decrypt(""))))
    // NO_WRAP keeps the Base64 text on a single line.
    return String(Base64.encode(temp, Base64.NO_WRAP))
}

/**
 * 在语言从右往左时，强制给文本加LTR符号
 */
fun String?.forceLTRInRTLLanguage(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    // U+200E marks on both ends keep the text left-to-right inside RTL layouts.
    return if (IxriZaCore.isRTL()) {
        "\u200e$this\u200e"
    } else {
        this
    }
}
