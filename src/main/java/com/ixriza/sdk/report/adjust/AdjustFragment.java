/*
 * Reads only the launch intent's data, and only once, when the fragment is created; with no intent
 * or no data, nothing is sent.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

/**
 * Headless fragment added to the game's activity: hands the deeplink the activity was opened
 * with to Adjust, for reattribution.
 */
public class AdjustFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is already set here, because onCreate runs after the fragment is attached.
        Activity activity = getActivity();
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (data != null) {
            Adjust.appWillOpenUrl(data, activity.getApplicationContext());
        }
    }
}
