package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet

/** The search box of the country picker. */
class SearchInputView(context: Context, attrs: AttributeSet?) : BaseInputView(context, attrs)
