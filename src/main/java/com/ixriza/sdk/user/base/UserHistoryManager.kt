/*
 * Keeps the accounts signed in on this device as one JSON array in private SharedPreferences, and
 * rewrites the whole array on every save.
 */
package com.ixriza.sdk.user.base

import android.content.Context
import com.google.gson.Gson
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.UserListInfo

/**
 * The accounts this device signed in with, newest first: the account lists of the sign-in pages.
 */
object UserHistoryManager {
    private const val PREFS = "uc_user_history"
    private const val KEY_USERS = "users"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Puts [account] first in the list (named by its name, else its mobile), once per user id. */
    @JvmStatic
    fun save(context: Context?, account: AccountInfo?) {
        val userId = account?.userId ?: return
        // Nothing is saved without a user id or a context.
        context ?: return
        val info = UserListInfo(userId, account.name?.takeIf { it.isNotEmpty() } ?: account.mobile, account.mobile)
        // An older entry with the same id is dropped, so signing in again moves that account to
        // the front: [B, A] saved with A becomes [A, B].
        val users = listOf(info) + getUserList(context).filter { it.userid != userId }
        prefs(context).edit().putString(KEY_USERS, Gson().toJson(users)).apply()
    }

    /**
     * Empty when nothing was ever saved.
     */
    @JvmStatic
    fun getUserList(context: Context): List<UserListInfo> =
        prefs(context).getString(KEY_USERS, null)?.let { Gson().fromJson(it, Array<UserListInfo>::class.java).toList() }
            ?: emptyList()
}
