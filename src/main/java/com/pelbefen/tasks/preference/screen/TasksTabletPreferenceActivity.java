package com.pelbefen.tasks.preference.screen;

import android.content.Intent;
import android.os.Bundle;

import com.pelbefen.preference.screen.BasePreferenceActivity;
import com.pelbefen.preference.screen.BaseSettingsFragment;
import com.pelbefen.tasks.R;

import unnamed.AppPrefs;

public class TasksTabletPreferenceActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPrefs.setup(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preference_headers, new PreferenceHeadersFragment(),
                            "PreferenceHeadersFragment")
                    .commit();
        }
    }

    @Override
    protected BaseSettingsFragment createPreferenceFragment() {
        return new SettingsFragment();
    }

    @Override
    protected Intent createLogoutIntent() {
        Intent intent = new Intent(this, TasksAccountSetupActivity.class);
        intent.putExtra("isCommingAfterLogout", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public Class<?> getPasslockActivityClass() {
        return TasksPasslockInputActivity.class;
    }

    @Override
    protected boolean isTwoPane() {
        return true;
    }
}
