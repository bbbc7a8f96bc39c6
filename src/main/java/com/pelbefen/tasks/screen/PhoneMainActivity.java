/*
 * Phone main screen with a single fragment container: every fragment goes into that one pane, and
 * the task groups list is added only on first creation. getFragmentIndex maps each known screen to
 * a fixed index, places SettingsFragment relative to indexOffset, and leaves unknown fragments to
 * the base class.
 */
package com.pelbefen.tasks.screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelbefen.tasks.R;
import com.pelbefen.tasks.preference.screen.AboutPreferenceFragment;
import com.pelbefen.tasks.preference.screen.AccountPreferenceFragment;
import com.pelbefen.tasks.preference.screen.DownloadPreferenceFragment;
import com.pelbefen.tasks.preference.screen.PasslockPreferenceScreen;
import com.pelbefen.tasks.preference.screen.PreferenceHeadersFragment;
import com.pelbefen.tasks.preference.screen.SettingsFragment;
import com.pelbefen.tasks.preference.screen.ShowTaskGroupsExpandedWhenFragment;
import com.pelbefen.tasks.preference.screen.TasksPhonePreferenceActivity;

public class PhoneMainActivity extends BaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades between the previous activity and this one instead of using the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // A recreated screen has its list back already.
        if (savedInstanceState == null) {
            showFragment(new TaskGroupsFragment(), "TaskGroupsFragment");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.one_fragment;
    }

    @Override
    protected boolean isTwoPane() {
        return false;
    }

    @Override
    public void showFragment(Fragment f, String tag) {
        // Bypasses any pane choice the base class might make, matching the one_fragment layout and
        // isTwoPane returning false.
        showInSinglePane(f, tag);
    }

    @Override
    public int getFragmentIndex(Fragment fragment) {
        // Checks run in order, so a fragment matching several listed types gets the first match's
        // index; for example an AccountPreferenceFragment returns 3 and a SettingsFragment returns
        // indexOffset + 1.
        if (fragment instanceof TaskGroupsFragment) {
            return 0;
        } else if (fragment instanceof PasslockPreferenceScreen) {
            return 1;
        } else if (fragment instanceof ShowTaskGroupsExpandedWhenFragment) {
            return 2;
        } else if (fragment instanceof AccountPreferenceFragment ||
                fragment instanceof DownloadPreferenceFragment) {
            return 3;
        } else if (fragment instanceof PreferenceHeadersFragment ||
                fragment instanceof AboutPreferenceFragment) {
            return 4;
        } else if (fragment instanceof SettingsFragment) {
            return 1 + indexOffset;
        }
        return super.getFragmentIndex(fragment);
    }

    @Override
    protected Class<?> getPreferenceActivityClass() {
        return TasksPhonePreferenceActivity.class;
    }
}
