package com.ixriza.sdk.user.base.country

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.PassportClient
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo

/**
 * The countries and mobile area codes (from the account server) and the one last picked.
 */
class CountryManager private constructor() {
    @Volatile
    var countries: List<CountryMobileAreaCodeInfo> = emptyList()
        private set

    private val prefs get() = IxriZaCore.getApplicationContext()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The country picked last, else the first hot one. */
    val defaultCountry: CountryMobileAreaCodeInfo?
        get() = prefs?.getString(KEY_LAST, null)?.let { Gson().fromJson(it, CountryMobileAreaCodeInfo::class.java) }
            ?: countries.firstOrNull { it.hotFlag == 1 }

    fun saveLastSelectCountry(info: CountryMobileAreaCodeInfo) {
        prefs?.edit()?.putString(KEY_LAST, Gson().toJson(info))?.apply()
    }

    /** Loads the country list once; [onLoaded] gets it (empty when the server can't be reached). */
    fun loadCountries(onLoaded: (List<CountryMobileAreaCodeInfo>) -> Unit) {
        if (countries.isNotEmpty()) return onLoaded(countries)
        PassportClient.request("country/list", emptyMap()) { code, _, data ->
            if (code == PassportClient.CODE_SUCCESS && data != null && data.isJsonArray) {
                countries = Gson().fromJson(data, object : TypeToken<List<CountryMobileAreaCodeInfo>>() {}.type)
            }
            onLoaded(countries)
        }
    }

    companion object {
        private const val PREFS = "uc_country"
        private const val KEY_LAST = "last_select_country"
        private val holder by lazy { CountryManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}
