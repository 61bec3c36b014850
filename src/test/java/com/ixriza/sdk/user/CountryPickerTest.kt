/*
 * Drives the country and area-code picker on a phone-sized screen. The test opens the picker
 * fragment and reads its RecyclerView adapter to check the grouped rows. It then filters the rows
 * through the search box, by name and by area code. Last, it clicks a row and checks three things:
 * the pick reaches the shared MobileViewModel, it reaches CountryManager, and the picker closes.
 * The route table's "" entry is captured when the test object is built and put back after the
 * test, because opening the picker registers a fragment under that route.
 */
package com.ixriza.sdk.user

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.SearchInputView
import com.ixriza.sdk.user.ui.CountryMobileAreaCodePickerFragment
import com.ixriza.sdk.user.ui.adapter.CountryPickerAdapter
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CountryPickerTest : UCTestBase() {
    /**
     * Read before open("") replaces the entry; the !! in restore requires the table to hold a ""
     * route already.
     */
    private val emptyRoute = RouteUtil.routeMap[""]

    @After
    fun restore() {
        RouteUtil.routeMap[""] = emptyRoute!!
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi") // a phone's screen: the search recycles the rows that were shown
    fun pickerListsSearchesAndPicks() {
        // the picker's route is "" (hidden), which the route table gives its last entry: registered here
        val picker = open("", CountryMobileAreaCodePickerFragment::class.java)
        val list = picker.requireView().findViewById<RecyclerView>(R.id.rvCountry)
        val adapter = list.adapter as CountryPickerAdapter
        // Rows are either country objects, shown by their name, or header labels, passed through
        // unchanged. The lambda is re-run after each search, so it always reflects the adapter's
        // current items.
        val names = { adapter.items.map { (it as? CountryMobileAreaCodeInfo)?.countryName ?: it } }
        // the app's own country data (assets/uc_countries.json): hot countries, then all by name
        assertEquals(listOf("Popular", "United States", "China", "Saudi Arabia", "All countries and regions",
            "China", "Egypt", "Germany", "Saudi Arabia", "United States"), names())
        val flag = { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_flag) }
        await { flag().drawable != null } // the flag, a local image, through Glide

        val search = picker.requireView().findViewById<SearchInputView>(R.id.searchView)
        val hint = picker.requireView().findViewById<View>(R.id.tvEmptyHint)
        search.editText.setText("states")
        // The search waits for a pause, so right after setText the adapter still holds all ten
        // rows: the header and three countries of the first group, then the header and five of the
        // full list.
        assertEquals(10, adapter.itemCount) // not before a 300 ms pause
        await { names() == listOf("United States") }
        search.editText.setText("zz")
        await { adapter.itemCount == 0 }
        assertEquals(View.VISIBLE, hint.visibility)
        search.editText.setText("")
        await { adapter.itemCount == 10 }
        assertEquals(View.GONE, hint.visibility)
        idle(100) // a layout pass for the new rows
        // One row matches by its area code alone, since no country name contains these digits.
        search.editText.setText("96") // area codes match too
        await { names() == listOf("Saudi Arabia") }
        idle(100) // the rows that went are recycled

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // picked from the search's rows
        idle(1000) // the picker closes: its recycled rows are released
        // The adapter still holds the filtered list, so index 0 is the very object that was
        // clicked. assertSame checks that the view model received that instance itself, not an
        // equal one.
        val picked = adapter.items[0]
        assertSame(picked, ViewModelProvider(activity)[MobileViewModel::class.java].selectedCountry().value)
        assertEquals("Saudi Arabia", CountryManager.getInstance().defaultCountry!!.countryName)
        assertFalse(picker.isAdded)
    }
}
