/*
 * Single-pane settings activity for phones that shows SettingsFragment, runs AppPrefs.setup after
 * the base onCreate, and points account setup and passlock at this app's activities.
 */
package com.pelbefen.tasks.preference.screen;

import android.content.Intent;
import android.os.Bundle;

import com.pelbefen.preference.screen.BasePreferenceActivity;
import com.pelbefen.preference.screen.BaseSettingsFragment;

import unnamed.AppPrefs;

public class TasksPhonePreferenceActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPrefs.setup(this);
    }

    @Override
    protected BaseSettingsFragment createPreferenceFragment() {
        return new SettingsFragment();
    }

    public Class<?> getAccountSetupClass() {
        return TasksAccountSetupActivity.class;
    }

    @Override
    protected Intent createLogoutIntent() {
        Intent intent = new Intent(this, getAccountSetupClass());
        // Put logout extra for restarting account setup activity.
        intent.putExtra("isCommingAfterLogout", true);
        // These flags clear the existing task, so after logout account setup starts as the only
        // activity and back does not return to settings.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public Class<?> getPasslockActivityClass() {
        return TasksPasslockInputActivity.class;
    }

    @Override
    protected boolean isTwoPane() {
        return false;
    }
}
