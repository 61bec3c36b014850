/*
 * Inflates the dialog frame and puts one sign-in page into it as a child fragment, chosen by
 * whether e-mail sign-in is integrated.
 */
package com.ixriza.sdk.user.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.ui.LoginDialogEmailFragment
import com.ixriza.sdk.user.ui.LoginDialogMobileFragment

/**
 * The sign-in dialog: hosts the e-mail sign-in page, or the mobile one when e-mail is not integrated.
 */
class LoginDialogHostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.uc_login_dialog_host, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only on first creation; after recreation the fragment manager restores the child itself,
        // and replacing it again would drop that child's state.
        if (savedInstanceState == null) {
            val page = if (LoginTypeMananger.hasEmailIntegrated()) LoginDialogEmailFragment() else LoginDialogMobileFragment()
            childFragmentManager.beginTransaction().replace(R.id.flLoginDialogContent, page).commit()
        }
    }
}
