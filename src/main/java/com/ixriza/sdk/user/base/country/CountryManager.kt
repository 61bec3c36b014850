/*
 * Loads the country list from a JSON asset until one read succeeds, keeps it in memory, and stores
 * the last picked country as JSON in SharedPreferences. defaultCountry prefers that saved pick;
 * otherwise it loads the list itself to find a hot country. The preferences come from the SDK's
 * application context or from the one kept by loadCountries, so nothing is read or saved before
 * one of them exists.
 */
package com.ixriza.sdk.user.base.country

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import java.io.IOException

/**
 * The countries and mobile area codes (shipped with the app in the asset [ASSET]) and the one last picked.
 */
class CountryManager private constructor() {
    /**
     * Volatile, so a list set on one thread is seen by the others.
     */
    @Volatile
    var countries: List<CountryMobileAreaCodeInfo> = emptyList()
        private set

    /** The app, from the SDK's start or from the context the countries were loaded with. */
    private var appContext: Context? = null

    private val prefs get() = (IxriZaCore.getApplicationContext() ?: appContext)?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The country picked last, else the first hot one. */
    val defaultCountry: CountryMobileAreaCodeInfo?
        get() {
            // A saved pick is returned as it was stored; otherwise the list is loaded if it is
            // still empty, so the hot-country search can run.
            prefs?.getString(KEY_LAST, null)?.let { return Gson().fromJson(it, CountryMobileAreaCodeInfo::class.java) }
            (IxriZaCore.getApplicationContext() ?: appContext)?.let { loadCountries(it) {} }
            return countries.firstOrNull { it.hotFlag == 1 }
        }

    fun saveLastSelectCountry(info: CountryMobileAreaCodeInfo) {
        prefs?.edit()?.putString(KEY_LAST, Gson().toJson(info))?.apply()
    }

    /** Reads the country list once from the app's assets; [onLoaded] gets it (empty when it can't be read). */
    fun loadCountries(context: Context, onLoaded: (List<CountryMobileAreaCodeInfo>) -> Unit) {
        appContext = context.applicationContext
        // A failed read leaves the list empty, so the next call tries again.
        if (countries.isEmpty()) {
            try {
                countries = context.assets.open(ASSET).reader().use {
                    Gson().fromJson(it, object : TypeToken<List<CountryMobileAreaCodeInfo>>() {}.type)
                }
            } catch (e: IOException) {
                LogUtil.e("countries: $e")
            }
        }
        onLoaded(countries)
    }

    companion object {
        const val ASSET = "uc_countries.json"
        private const val PREFS = "uc_country"
        private const val KEY_LAST = "last_select_country"
        private val holder by lazy { CountryManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}
