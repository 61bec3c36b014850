/*
 * Extension properties that look up the picker layout's views on a Fragment's view each time they
 * are read. Each returns null while the fragment has no view or the layout lacks the id.
 */
package kotlinx.android.synthetic.main.uc_coutry_mobile_area_code_picker

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.widget.SearchInputView

// The views of layout uc_coutry_mobile_area_code_picker that its page uses, by id (as the
// kotlin-android-extensions plugin, which does not exist for this build, would give them)

val Fragment.llContent: LinearLayout? get() = view?.findViewById(R.id.llContent)

val Fragment.ivBack: ImageView? get() = view?.findViewById(R.id.ivBack)

val Fragment.searchView: SearchInputView? get() = view?.findViewById(R.id.searchView)

val Fragment.rvCountry: RecyclerView? get() = view?.findViewById(R.id.rvCountry)

/**
 * The lookup is untyped and then cast, so a view with that id that is not a TextView throws
 * ClassCastException.
 */
val Fragment.tvEmptyHint: TextView? get() = view?.findViewById<View>(R.id.tvEmptyHint) as TextView?
