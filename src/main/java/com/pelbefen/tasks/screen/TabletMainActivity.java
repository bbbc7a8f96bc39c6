/*
 * Tablet main screen with a two-fragment layout: the task groups list goes to the left pane and
 * every other fragment to the right pane, and the list is added only on first creation.
 * getFragmentPosition moves settings-related fragments past indexOffset, while getFragmentIndex
 * gives each known screen a fixed index and leaves unknown fragments to the base class.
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
import com.pelbefen.tasks.preference.screen.TasksTabletPreferenceActivity;

public class TabletMainActivity extends BaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen has its list back already.
        if (savedInstanceState == null) {
            showFragment(new TaskGroupsFragment(), "TaskGroupsFragment");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.two_fragments;
    }

    @Override
    protected boolean isTwoPane() {
        return true;
    }

    @Override
    public int getFragmentPosition(Fragment fragment) {
        // The base position is always computed and is returned unchanged for fragments outside the
        // list below.
        int position = super.getFragmentPosition(fragment);
        if (fragment instanceof PasslockPreferenceScreen ||
                fragment instanceof ShowTaskGroupsExpandedWhenFragment ||
                fragment instanceof DownloadPreferenceFragment ||
                fragment instanceof PreferenceHeadersFragment ||
                fragment instanceof AccountPreferenceFragment ||
                fragment instanceof SettingsFragment ||
                fragment instanceof AboutPreferenceFragment) {
            // Example: a base position of 2 with an indexOffset of 3 gives 3 + 2 + 1 = 6.
            return indexOffset + position + 1;
        }
        return position;
    }

    @Override
    public void showFragment(Fragment f, String tag) {
        // Because this is an instanceof check, subclasses of TaskGroupsFragment also go to the
        // left pane.
        if (f instanceof TaskGroupsFragment) {
            showInLeftPane(f, tag);
        } else {
            showInRightPane(f, tag);
        }
    }

    @Override
    public int getFragmentIndex(Fragment fragment) {
        // Unlike the phone mapping, passlock shares index 0 with the task groups, and
        // AboutPreferenceFragment falls through to super.
        if (fragment instanceof TaskGroupsFragment ||
                fragment instanceof PasslockPreferenceScreen) {
            return 0;
        }
        if (fragment instanceof ShowTaskGroupsExpandedWhenFragment) {
            return 1;
        }
        if (fragment instanceof AccountPreferenceFragment ||
                fragment instanceof DownloadPreferenceFragment) {
            return 2;
        }
        if (fragment instanceof PreferenceHeadersFragment) {
            return 3;
        }
        if (fragment instanceof SettingsFragment) {
            // SettingsFragment is placed just after the offset; with indexOffset 3 it gets 4.
            return 1 + indexOffset;
        }
        return super.getFragmentIndex(fragment);
    }

    @Override
    protected Class<?> getPreferenceActivityClass() {
        return TasksTabletPreferenceActivity.class;
    }
}
