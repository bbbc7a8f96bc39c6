package com.pelbefen.tasks.preference.screen;

import android.os.Bundle;

import com.pelbefen.tasks.R;

/**
 * The tablet settings: the phone's settings activity with the headers list beside the screens.
 */
public class TasksTabletPreferenceActivity extends TasksPhonePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preference_headers, new PreferenceHeadersFragment(),
                            "PreferenceHeadersFragment")
                    .commit();
        }
    }

    @Override
    protected boolean isTwoPane() {
        return true;
    }
}
