/*
 * Gives pages a fixed lifecycle: onCreateView inflates the layout from layoutId, and onViewCreated
 * then calls setup once the view exists. Navigation goes through RouteUtil on the hosting
 * activity. The remaining hooks are empty here for subclasses to override.
 */
package com.ixriza.sdk.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * A page of the user center: inflates {@link #layoutId()}, then {@link #setup()} binds it.
 */
public abstract class BaseFragment extends Fragment {
    /** Time for the keyboard to come up before the focused field is scrolled to. */
    public static final long SCROLL_DELAY_MILLIS = 300L;

    public abstract int layoutId();

    /** Binds the page's views, once they are created. */
    public void setup() {
    }

    /** The page's enter or exit animation ended. */
    public void onAnimationEnd(Animation animation) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached, as the fragment manager adds the returned view itself.
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup runs after super, so the views and the view lifecycle owner are ready.
        setup();
    }

    /** Opens the page of {@code route} over this one. */
    public void openFragment(String route) {
        openFragment(route, null);
    }

    public void openFragment(String route, Bundle bundle) {
        // Throws when the fragment is not attached, since requireActivity then has no activity to
        // give.
        RouteUtil.open(requireActivity(), route, bundle, true);
    }

    /** Once the keyboard is up: a page with a sub-page asks the sign-in page to keep the sub-page's last visible view in sight. */
    public void delayComputeScrollY() {
    }
}
