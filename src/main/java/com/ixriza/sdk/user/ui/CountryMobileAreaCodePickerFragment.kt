/*
 * Shows a searchable list of countries with mobile area codes and passes the picked entry back
 * through the mobile view model. setup wires the search box, list and view-model observers; typed
 * text goes into a BehaviorSubject, is debounced, and becomes either a full reload or a search in
 * the country view model, whose list LiveData refills the adapter. Tapping an item or the back
 * icon runs dismissWithAnimation, which publishes selectedInfo and finishes, in some cases after a
 * slide-out animation. In landscape, or when fragmentSource matches, the content is drawn as a
 * sized dialog over a mask.
 */
package com.ixriza.sdk.user.ui

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.screenHeight
import com.ixriza.sdk.user.base.util.screenWidth
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.ui.adapter.CountryPickerAdapter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.uc_coutry_mobile_area_code_picker.*
import java.util.concurrent.TimeUnit

class CountryMobileAreaCodePickerFragment : BaseUCFragment() {

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Receives the raw text after every edit; an empty string stands for a cleared box, so null
     * text is mapped to "".
     */
    private val searchSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private var countryAdapter: CountryPickerAdapter? = null
    /**
     * LATEST backpressure keeps only the newest query if the subscriber falls behind, so a stale
     * search is never run after a newer one.
     */
    private var searchFlowable: Flowable<String> = searchSubject.toFlowable(BackpressureStrategy.LATEST)
    /**
     * Guards dismissWithAnimation so a second tap during the exit animation cannot publish or
     * finish twice; it is reset in onDestroyView.
     */
    private var dismissing: Boolean = false
    /**
     * Holds the list's previous scroll state, which ScrollListener compares before storing the new
     * one.
     */
    private var scrollState: Int = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Stays null when the picker is closed with the back icon, so selectAndFinish may publish
     * null.
     */
    private var selectedInfo: CountryMobileAreaCodeInfo? = null
    private val scrollListener = ScrollListener()

    private val fragmentSource by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    override fun layoutId(): Int = R.layout.uc_coutry_mobile_area_code_picker

    override fun onDestroyView() {
        super.onDestroyView()
        dismissing = false
        // clear (not dispose) cancels the search subscription while letting the same
        // CompositeDisposable accept a new one if the view is created again.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Slides the root view back to scroll offset 0 when it was pushed off screen in setup, and
        // animates the decrypted property to 1 alongside.
        if (tag == StringFog.decrypt("")) {
            val rootView = mRootView
            if (rootView != null && rootView.scrollY != 0) {
                ScrollerViewHelper.startScrollByY(rootView, 0,
                        otherObjectAnimator = arrayOf(ObjectAnimator.ofFloat(rootView, StringFog.decrypt(""), 1f)))
            }
        }
    }

    override fun resetDimension() {
        // Makes the content area square; for example a portrait screenWidth of 1080 gives 1080 *
        // 0.91 = 982.8, truncated to 982 px for both height and width, and a landscape
        // screenHeight of 1080 gives 1026.
        if (StringFog.decrypt("") == fragmentSource || isLandscape()) {
            val width = if (isLandscape()) {
                (requireActivity().screenHeight * 0.95).toInt()
            } else {
                (requireActivity().screenWidth * 0.91).toInt()
            }

            llContent?.apply {
                layoutParams?.height = width
            }

            llContent?.apply {
                layoutParams?.width = width
            }

            setContentBackground(R.drawable.uc_login_dialog_bg)
            setRootBackgroundColor(R.color.uc_dialog_mask)
        }
    }

    override fun setup() {
        // Called before the LiveData observer and loadCountryLists below so the view model is
        // ready when they use it.
        countryViewModel.prepare()

        if (isLandscape()) {
            hideTitle()
            if (tag == StringFog.decrypt("")) {
                // Starts the root scrolled a full screen height away and transparent, so onResume
                // can animate it into place.
                mRootView?.scrollY = -requireActivity().screenHeight
                mRootView?.alpha = 0f
            }
            // Content consumes its own touches so they never reach the root listener below.
            llContent?.setOnTouchListener(ClickConsumingTouchListener)
            // Touches outside the content are all consumed; a press only drops the keyboard and
            // search focus, it never closes the picker.
            mRootView?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (keyboardVisible) {
                        if (event?.action == MotionEvent.ACTION_DOWN) {
                            clearSearchFocus()
                        }
                    }
                    return true
                }
            })
        }

        // Setup Title
        setTitle(getStringById(R.string.sdk_uc_picker_area_code_title))
        ivBack?.setOnClickListener {
            dismissWithAnimation()
        }

        searchView?.editText?.hint = getStringById(R.string.sdk_choose_country_search_placeholder_title)
        searchView?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
            override fun onAfterTextChanged(s: String?) {
                searchSubject.onNext(s ?: "")
            }
        })
        searchView?.setImeActionSearch(object : BaseInputView.EditTextImeActionListener {
            override fun onEditorAction() {
                closeInput()
                // The keyboard search action bypasses the 300 ms debounce and searches at once;
                // search ignores an empty box.
                search(searchView?.text)
            }
        })

        rvCountry?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            countryAdapter = CountryPickerAdapter(requireContext(), object : ItemClickListener<CountryMobileAreaCodeInfo> {
                override fun onItemClicked(position: Int, item: CountryMobileAreaCodeInfo) {
                    // The item is stored before dismissing, because selectAndFinish reads
                    // selectedInfo once the animation ends.
                    selectedInfo = item
                    dismissWithAnimation()
                    CountryManager.getInstance().saveLastSelectCountry(item)
                }
            })
            adapter = countryAdapter
            apply {
                // Removing first keeps a single listener attached if setup runs again on the same
                // list.
                removeOnScrollListener(scrollListener)
                addOnScrollListener(scrollListener)
            }
        }

        countryViewModel.countryList().observe(viewLifecycleOwner, Observer { countryList ->
            countryAdapter?.replaceItems(countryList)
            // The empty hint follows whichever list the view model last emitted, whether from a
            // full load or a search.
            tvEmptyHint?.visibility = if (countryList.isEmpty()) View.VISIBLE else View.GONE
        })

        disposables.add(searchFlowable
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { param ->
                    if (TextUtils.isEmpty(param)) {
                        // No filter applied
                        loadCountryLists()
                    } else {
                        // A non-empty, debounced query becomes a view-model search; a blank one
                        // restores the full hot and all lists.
                        search(param)
                    }
                })
        )
        // Fills the list immediately, since the debounced stream emits nothing until the user
        // types.
        loadCountryLists()
    }

    private fun selectAndFinish() {
        // Writes synchronously through LiveData's value, so this must run on the main thread,
        // which both callers do.
        mobileViewModel.selectedCountry().value = selectedInfo
        finish()
    }

    private fun dismissWithAnimation() {
        if (dismissing) {
            return
        }
        dismissing = true
        countryViewModel.onDismiss()
        clearSearchFocus()


        // When opened from the matching source, the previous fragment is brought back from the
        // back stack before this one finishes.
        if (StringFog.decrypt("") == fragmentSource) {
            showPreviousFromBackStack()
        }
        if (tag == StringFog.decrypt("") && mRootView != null) {
            val start = ObjectAnimator.ofFloat(mRootView, StringFog.decrypt(""), 0f)
            // Scrolls the root a full screen height away while animating the decrypted property to
            // 0; the selection is published only at the end of the animation.
            ScrollerViewHelper.startScrollByY(mRootView!!, -requireActivity().screenHeight, animatorListener = object : ScrollerViewHelper.ScrollerAnimatorListener {
                override fun onAnimationStart() {
                }

                override fun onAnimationEnd() {
                    selectAndFinish()
                }
            }, otherObjectAnimator = arrayOf(start))
        } else {
            selectAndFinish()
        }
    }

    private fun loadCountryLists() {
        val hotTitle = getStringById(R.string.sdk_choose_country_hot_title)
        val allTitle = getStringById(R.string.sdk_choose_country_all_title)
        countryViewModel.loadCountries(hotTitle, allTitle)
    }

    private fun search(query: String?) {
        if (query.isNullOrEmpty()) {
            return
        }
        countryViewModel.searchCountries(query)
    }

    private fun clearSearchFocus() {
        closeInput()
        searchView?.editText?.clearFocus()
    }

    private object ClickConsumingTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            v?.performClick()
            // Consumes the touch event
            return true
        }
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Scrolling the list while the keyboard is up closes it, but only when the scroll
            // begins from rest, so later state changes in the same gesture do nothing.
            if (keyboardVisible) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    this@CountryMobileAreaCodePickerFragment.clearSearchFocus()
                }
            }
            scrollState = newState
        }
    }
}
