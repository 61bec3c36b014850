/*
 * prepare must run first. It stores the countries CountryManager loads, and both list methods
 * filter that stored list, which is empty until then.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo

/**
 * The country picker's list: header strings followed by their countries.
 */
class CountryViewModel(application: Application) : AndroidViewModel(application) {
    private val countryList = MutableLiveData<List<Any>>()
    private var countries: List<CountryMobileAreaCodeInfo> = emptyList()

    fun countryList(): LiveData<List<Any>> = countryList

    /** Reads the countries that ship with the app. */
    fun prepare() {
        CountryManager.getInstance().loadCountries(getApplication()) { countries = it }
    }

    fun loadCountries(hotTitle: String, allTitle: String) {
        val hot = countries.filter { it.hotFlag == 1 }
        // Example: countries A (hot), B and C give [hotTitle, A, allTitle, A, B, C], sorted by
        // name, so a hot country appears twice. A title is left out when its section is empty.
        countryList.value = (if (hot.isEmpty()) emptyList() else listOf(hotTitle) + hot) +
                (if (countries.isEmpty()) emptyList() else listOf(allTitle) + countries.sortedBy { it.countryName })
    }

    fun searchCountries(query: String) {
        // The results have no header strings. The name match ignores case; the area code match
        // does not.
        countryList.value = countries.filter {
            it.countryName?.contains(query, true) == true || it.areaCode?.contains(query) == true
        }
    }

    /** The picker closes; the countries were read at once, so nothing waits for them. */
    fun onDismiss() {
    }
}
