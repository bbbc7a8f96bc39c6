/*
 * Header list for the settings screen with two entries. A click on position 0 or 1 asks the
 * fragment host to show the matching settings fragment, and the base class then handles the click
 * as well. The titles at those two indexes are filled from string lookups before the base class
 * refreshes the headers, and the list, fragment factory and about fragment are supplied as
 * app-specific subclasses.
 */
package com.pelbefen.tasks.preference.screen;

import android.view.View;
import android.widget.ListView;

import com.pelbefen.preference.screen.BaseAboutPreferenceFragment;
import com.pelbefen.preference.screen.BasePreferenceHeadersFragment;
import com.pelbefen.preference.screen.PreferenceFragmentFactory;
import com.pelbefen.preference.screen.PreferenceListFragment;

import unnamed.Strings;

public class PreferenceHeadersFragment extends BasePreferenceHeadersFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
            case 0:
                fragmentHost.showFragment(new ShowTaskGroupsExpandedWhenFragment(),
                        "ShowTaskGroupsExpandedWhenFragment");
                break;
            case 1:
                fragmentHost.showFragment(new DownloadPreferenceFragment(),
                        "DownloadPreferenceFragment");
                break;
        }
        // Runs for every position, including ones not matched above, so the base handling is never
        // skipped.
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected int getHeaderCount() {
        return 2;
    }

    @Override
    protected PreferenceListFragment createListFragment() {
        return new TasksPreferenceListFragment();
    }

    @Override
    protected PreferenceFragmentFactory createFragmentFactory() {
        return new TasksPreferenceFragmentFactory();
    }

    @Override
    protected BaseAboutPreferenceFragment createAboutFragment() {
        return new AboutPreferenceFragment();
    }

    @Override
    public void updateHeaderTitles() {
        headerTitles[0] = Strings.getString(requireContext(), 173);
        headerTitles[1] = Strings.getString(requireContext(), 171);
        super.updateHeaderTitles();
    }
}
