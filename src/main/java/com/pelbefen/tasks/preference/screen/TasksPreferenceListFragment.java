/*
 * Fills the list under the headers with one entry that opens a new full SettingsFragment in the
 * host activity.
 */
package com.pelbefen.tasks.preference.screen;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.pelbefen.preference.screen.PreferenceListFragment;
import com.pelbefen.tasks.R;

import unnamed.PreferenceHost;

public class TasksPreferenceListFragment extends PreferenceListFragment {

    @Override
    protected void addEntries(PreferenceScreen screen) {
        // Brings back the whole settings screen after a header has replaced it.
        Preference allSettings = new Preference(requireContext());
        allSettings.setKey("allSettings");
        allSettings.setTitle(R.string.settings_all);
        // Returning true marks the click as handled; the activity must be a PreferenceHost, or the
        // cast throws.
        allSettings.setOnPreferenceClickListener(preference -> {
            ((PreferenceHost) requireActivity()).showFragment(new SettingsFragment(),
                    "SettingsFragment");
            return true;
        });
        screen.addPreference(allSettings);
    }
}
