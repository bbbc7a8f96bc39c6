package com.pelbefen.preference.screen;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/**
 * A short list of entries built in code, shown under the headers.
 */
public abstract class PreferenceListFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        addEntries(screen);
        setPreferenceScreen(screen);
    }

    protected abstract void addEntries(PreferenceScreen screen);
}
