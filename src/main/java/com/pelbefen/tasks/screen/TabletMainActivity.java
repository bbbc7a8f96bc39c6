package com.pelbefen.tasks.screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelbefen.tasks.R;
import com.pelbefen.tasks.preference.screen.TasksTabletPreferenceActivity;

public class TabletMainActivity extends BaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new TaskGroupsFragment(), "TaskGroupsFragment");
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
        // Settings fragments are moved past the offset. For example, with position 2 and
        // indexOffset 5 the result is 5 + 2 + 1 = 8.
        int position = super.getFragmentPosition(fragment);
        if (fragment instanceof PasslockSettingsFragment ||
                fragment instanceof TaskGroupsExpandedFragment ||
                fragment instanceof DownloadSettingsFragment ||
                fragment instanceof HeadersFragment ||
                fragment instanceof AccountSettingsFragment ||
                fragment instanceof MainSettingsFragment ||
                fragment instanceof AboutFragment) {
            return indexOffset + position + 1;
        }
        return position;
    }

    @Override
    public void showFragment(Fragment f, String Tag) {
        // Only TaskGroupsFragment goes to the left pane, and everything else, including settings,
        // replaces the right pane.
        if (f instanceof TaskGroupsFragment) {
            showInLeftPane(f, Tag);
        } else {
            showInRightPane(f, Tag);
        }
    }

    @Override
    public int getFragmentIndex(Fragment fragment) {
        // Unlike the phone mapping, passlock shares index 0 with the task groups, and
        // AboutFragment falls through to super.
        if (fragment instanceof TaskGroupsFragment ||
                fragment instanceof PasslockSettingsFragment) {
            return 0;
        }
        if (fragment instanceof TaskGroupsExpandedFragment) {
            return 1;
        }
        if (fragment instanceof AccountSettingsFragment ||
                fragment instanceof DownloadSettingsFragment) {
            return 2;
        }
        if (fragment instanceof HeadersFragment) {
            return 3;
        }
        if (fragment instanceof MainSettingsFragment) {
            return 1 + indexOffset;
        }
        return super.getFragmentIndex(fragment);
    }

    @Override
    protected Class<?> getPreferenceActivityClass() {
        return TasksTabletPreferenceActivity.class;
    }
}
