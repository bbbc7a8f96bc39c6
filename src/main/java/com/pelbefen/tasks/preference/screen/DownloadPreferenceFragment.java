/*
 * Shows the download preference screen from its XML resource and, each time it resumes, sets the
 * host's title and the download preference's title from string lookups. The activity it attaches
 * to must implement PreferenceHost, since onContextAttached casts the context to it and onResume
 * relies on that host.
 */
package com.pelbefen.tasks.preference.screen;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import com.pelbefen.preference.screen.BasePreferenceFragment;
import com.pelbefen.tasks.R;

import unnamed.PreferenceHost;
import unnamed.Strings;
import unnamed.TasksSettings;

public class DownloadPreferenceFragment extends BasePreferenceFragment {
    private PreferenceHost host;

    @Override
    protected void onContextAttached(Context context) {
        attachHost(context);
    }

    // Used by onContextAttached() for using activity as host.
    private void attachHost(Context context) {
        // A context that is not a PreferenceHost makes this cast throw ClassCastException.
        host = (PreferenceHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_download);
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setTitle(Strings.getString(requireContext(), 171), host.getTitleSource(this));
        updateSummary();
    }

    private void updateSummary() {
        // Null when the inflated XML has no preference with this key, in which case the title is
        // left unchanged.
        Preference downloadPreference = findPreference(TasksSettings.DOWNLOAD_KEY);
        if (downloadPreference != null) {
            downloadPreference.setTitle(Strings.getString(requireContext(), 177));
        }
    }
}
