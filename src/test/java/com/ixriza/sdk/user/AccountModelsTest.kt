/*
 * Robolectric tests for the user module's models and helpers. They cover AccountInfo and
 * ChannelInfo JSON forms, AccountInfo's status checks, IxriZaUserInfo built from an AccountInfo,
 * LoginTypeMananger reading the config's ucLoginType, click throttling, string helpers and
 * encrypt. The tests share process-wide state: SDKConfigManager.sdkConfig.ucLoginType,
 * IxriZaCore's private static application and the default Locale. The @Before and @After methods
 * put these back, so any order of tests sees the same start. sdkStarted sets only the application,
 * for the code that needs the SDK started.
 */
package com.ixriza.sdk.user

import android.os.Bundle
import android.os.SystemClock
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.identifier.IxriZaIdentifier
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.ChannelInfo
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform
import com.ixriza.sdk.user.base.model.IxriZaUserInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.convertNullToEmpty
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.util.forceLTRInRTLLanguage
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.security.NoSuchAlgorithmException
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountModelsTest {
    /**
     * A getter, so each use reads the current test run's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L
    /**
     * IxriZaCore keeps the application in a private static field, opened here by reflection so a
     * test can set and restore it; get and set take null because the field is static.
     */
    private val core = IxriZaCore::class.java.getDeclaredField("application").apply { isAccessible = true }
    /**
     * Read when the test instance is built, before any test sets it; reset writes it back.
     */
    private val started = core.get(null)

    @Before
    fun noLoginTypes() {
        // ucLoginType is process-wide config, and null means no login types, the start state the
        // tests expect.
        SDKConfigManager.sdkConfig.ucLoginType = null
    }

    @After
    fun reset() {
        noLoginTypes()
        core.set(null, started)
        // helpers switches the default locale to Arabic; this restores it for later tests.
        Locale.setDefault(Locale.US)
    }

    /** The SDK's start (IxriZaCore.init) keeps the application: here only that part of it. */
    private fun sdkStarted() = core.set(null, app)

    @Test
    fun accountInfoForms() {
        val json = """{"userid":"u1","sessionid":"s1","usertype":"1","email":"a@b.c","name":"a@b.c","lastLoginTime":5}"""
        // userName comes from the JSON's name key, and usertype comes through as the string "1".
        val info = AccountInfo.parseAccountInfo(json)
        assertEquals(listOf("u1", "s1", "1", "a@b.c"), listOf(info.userId, info.sessionId, info.userType, info.name))
        // Serialising adds isCanAutoLogin true and four false flags that are absent from the
        // input. With those removed, the text matches the input key for key.
        assertEquals(json, AccountInfo.parseAccountInfoToJsonStr(info).replace(""","isCanAutoLogin":true""", "")
            .replace(""""passportcreated":false,"projectExisted":false,"validflag":false,"bindflag":false,""", ""))
        val map = AccountInfo.parseAccountInfoToMap(info)
        assertEquals("u1", map["userid"])
        // Numbers in the map come back as Double, so 5 reads as 5.0.
        assertEquals(5.0, map["lastLoginTime"])
        // clone gives a separate object: clearing name on the copy leaves the original's value.
        val copy = info.clone()
        assertNotSame(info, copy)
        copy.name = null
        assertEquals("a@b.c", info.name)
        // a broken text: null, reported under a hidden event name with its three hidden keys in one
        assertNull(AccountInfo.parseAccountInfo("{"))
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).single().msg.startsWith("info  {=com.google.gson.JsonSyntaxException"))
        assertNull(AccountInfo.parseAccountInfo(""))

        val channel = ChannelInfo.parseChannelInfo("""{"userId":"u","channelUser":"c","channelCode":"gp"}""")
        assertEquals(listOf("u", "c", "gp"), listOf(channel.userId, channel.channelUser, channel.channelCode))
        // ChannelInfo writes its fields back in the same order they were read.
        assertEquals("""{"userId":"u","channelUser":"c","channelCode":"gp"}""", ChannelInfo.parseChannelInfoToJsonStr(channel))
        // An array where an object is expected gives null.
        assertNull(ChannelInfo.parseChannelInfo("["))
    }

    @Test
    fun accountInfoChecks() {
        val info = AccountInfo()
        assertTrue(info.isGuest && !info.isNormalUser)
        info.userType = "" // the hidden guest and normal types are both "": such a user is both
        assertTrue(info.isGuest && info.isNormalUser)
        info.userType = "x"
        assertFalse(info.isGuest || info.isNormalUser)
        // 30 days ago is overdue and 29 days is not, so the limit lies between the two.
        info.lastLoginTime = System.currentTimeMillis() - 30 * day
        assertTrue(info.isLocalSessionIdOverdue)
        info.lastLoginTime += day
        assertFalse(info.isLocalSessionIdOverdue)

        assertFalse(info.hasBoundAnyThirdParty() || info.hasBoundToChannel() || info.hasBoundTo(""))
        info.email = "a@b.c"
        // An email alone does not count as a bound email. Setting name to the same address on the
        // next line makes it count as bound and verified.
        assertTrue(info.hasBoundAnyThirdParty() && !info.hasBoundEmail() && !info.hasEmailVerified())
        info.name = "a@b.c"
        assertTrue(info.hasBoundEmail() && info.hasEmailVerified() && !info.hasBoundOtherThirdParty())
        info.googleName = "g" // every third-party name is "": hasBoundTo asks for the first, Facebook
        assertTrue(info.hasBoundOtherThirdParty() && !info.hasBoundTo(""))
        info.facebookName = "f"
        assertTrue(info.hasBoundTo(""))
        assertEquals("f", info.getThirdPartyName(""))
        // gcname counts as a channel binding but not as a third party.
        assertTrue(AccountInfo().apply { gcname = "gc" }.hasBoundToChannel())
        assertFalse(AccountInfo().apply { gcname = "gc" }.hasBoundAnyThirdParty())

        // the red dot: e-mail (and mobile, the same hidden name) integrated but not bound or verified
        assertFalse(info.isShowRedHot)
        SDKConfigManager.sdkConfig.ucLoginType = listOf("")
        assertTrue(info.isShowRedHot) // no mobile
        info.mobile = "86138"
        assertTrue(info.hasBoundMobile() && !info.isShowRedHot)
        info.email = null
        assertTrue(info.isShowRedHot)
        SDKConfigManager.sdkConfig.ucLoginType = listOf("google")
        assertFalse(info.isShowRedHot)
    }

    @Test
    fun userInfoFromAccount() {
        // IxriZaIdentifier and parse need the application that IxriZaCore.init would keep.
        sdkStarted()
        val ids = IxriZaIdentifier.getInstance(app)
        val account = AccountInfo().apply {
            userId = "u"; userType = "1"; mobile = "86138"
            facebookId = "fb"; facebookName = "F"; googleId = "gg"; huaWeiPlayerId = "hw"
            twitterId = "tw"; wechatOpenId = "wx"; wechatUnionId = "union"; qqOpenId = "qq"; qqAvatar = "qa"
        }
        var user = IxriZaUserInfo.parse(account)
        // With no name, the mobile becomes userName. originalId comes from the identifier, and so
        // does authId for this account, which has no session id.
        assertEquals(listOf("u", "1", "86138", ids.sdIdSync, ids.authIdSync, "fb", "F"),
            listOf(user.userId, user.userType, user.userName, user.originalId, user.authId, user.facebookUserid, user.facebookUsername))
        // There is one bind platform per set id, in a fixed order with these codes: Facebook 2,
        // Google 10, Huawei 11, Twitter 5, WeChat 3, QQ 4. Only Facebook carries a name.
        assertEquals(listOf(2, 10, 11, 5, 3, 4), user.bindPlatforms.map { it.platformCode })
        assertEquals(listOf("fb", "gg", "hw", "tw", "wx", "qq"), user.bindPlatforms.map { it.userId })
        assertEquals(listOf("F", "", "", "", "", ""), user.bindPlatforms.map { it.userName })
        assertEquals("qa", user.bindPlatforms[5].userAvatar)
        assertEquals("""{"":"union"}""", user.bindPlatforms[4].extension) // the union id's key is hidden
        assertNull(user.bindPlatforms[0].extension)

        user = IxriZaUserInfo.parse(AccountInfo().apply { name = "n"; mobile = "m"; sessionId = "s" })
        // Here name wins over mobile and the session id becomes authId; facebookUserid defaults to
        // an empty string, and the unset userType stays null.
        assertEquals(listOf("n", "s", "", null), listOf(user.userName, user.authId, user.facebookUserid, user.userType))
        assertTrue(user.bindPlatforms.isEmpty())
        // A null account gives a user whose platform list is null rather than empty.
        assertNull(IxriZaUserInfo.parse(null).bindPlatforms)

        val platform = IxriZaBindPlatform()
        platform.setExtensionFromMap(null)
        assertNull(platform.extension)
        // The map becomes JSON in insertion order, with numbers left unquoted.
        platform.setExtensionFromMap(mapOf("k" to 1, "l" to "v"))
        assertEquals("""{"k":1,"l":"v"}""", platform.extension)
    }

    @Test
    fun loginTypesFromTheConfig() {
        // With ucLoginType null, as set in @Before, nothing counts as integrated.
        assertFalse(LoginTypeMananger.hasPassportIntegrated() || LoginTypeMananger.hasThirdPartyIntegrated())
        // every login type's name is "": "" stands for e-mail and mobile at once, any other name is third party
        SDKConfigManager.sdkConfig.ucLoginType = listOf("")
        assertTrue(LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated())
        assertTrue(LoginTypeMananger.hasPassportIntegrated() && !LoginTypeMananger.hasThirdPartyIntegrated())
        SDKConfigManager.sdkConfig.ucLoginType = listOf("google", "facebook")
        assertFalse(LoginTypeMananger.hasEmailIntegrated() || LoginTypeMananger.hasMobileIntegrated())
        assertTrue(!LoginTypeMananger.hasPassportIntegrated() && LoginTypeMananger.hasThirdPartyIntegrated())
        // the order table holds one entry, "", whose platform is "": passport, never a third party
        assertTrue(LoginTypeMananger.getIntegratedThirdParties().isEmpty())
        assertTrue(LoginTypeMananger.integratedLoginTypeInfoList.all { it.isPassport && it.order == 9f })
        assertNull(LoginTypeMananger.getIntegratedLoginTypeByName("google"))
    }

    @Test
    fun helpers() {
        // The throttler's last tag is static; resetting it keeps a click from an earlier test from
        // blocking the first "a".
        ThrottlerFastClicksHelper.previousTag = "-"
        assertTrue(ThrottlerFastClicksHelper.isEffectiveClick("a"))
        assertFalse(ThrottlerFastClicksHelper.isEffectiveClick("a"))
        assertTrue(ThrottlerFastClicksHelper.isEffectiveClick("b"))
        assertTrue(ThrottlerFastClicksHelper.isEffectiveClick("a")) // only the latest tag is throttled
        // Under Robolectric, SystemClock.sleep advances the test clock, so the throttle interval
        // is at most one second.
        SystemClock.sleep(1000) // the interval passes
        assertTrue(ThrottlerFastClicksHelper.isEffectiveClick("a"))

        assertEquals(listOf("", "", "a"), listOf(null, "", "a").map { it.convertNullToEmpty() })
        assertEquals("a", "a".forceLTRInRTLLanguage())
        Locale.setDefault(Locale("ar"))
        // In an Arabic default locale the text is wrapped in U+200E left-to-right marks. In US it
        // stays unchanged, and null gives an empty string.
        assertEquals("\u200ea\u200e", "a".forceLTRInRTLLanguage())
        assertEquals("", null.forceLTRInRTLLanguage())

        sdkStarted()
        try { // no app key: the code's own error, its message hidden
            "x".encrypt(); fail()
        } catch (e: Exception) {
            assertEquals("", e.message)
        }
        // Writes a 32-character app key into the shadow package manager's meta-data. With the key
        // present, encrypt gets past the missing-key error.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString(IxriZaDaemonUtil.META_APP_KEY, "0123456789abcdefFEDCBA9876543210") }
        // null gives an empty string, while "x" goes on to the cipher lookup and fails there.
        assertEquals("", null.encrypt())
        try { // the cipher's name is hidden (""): no such cipher
            "x".encrypt(); fail()
        } catch (e: NoSuchAlgorithmException) {
        }
    }
}
