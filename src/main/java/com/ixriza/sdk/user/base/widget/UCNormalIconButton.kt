package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A button of an icon and a label. */
class UCNormalIconButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
