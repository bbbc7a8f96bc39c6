package com.pelbefen.preference.screen;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.pelbefen.tasks.R;

import unnamed.AppSettings;

/**
 * The about entry: opens the about activity and names the account in use.
 */
public abstract class BaseAboutPreferenceFragment extends PreferenceListFragment {

    @Override
    protected void addEntries(PreferenceScreen screen) {
        Context context = requireContext();
        Preference about = new Preference(context);
        about.setKey("about");
        about.setTitle(R.string.settings_about);
        about.setSummary(createSettingsHelper(context).getDefaultAccount());
        about.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(requireContext(), getAboutActivityClass()));
            return true;
        });
        screen.addPreference(about);
    }

    protected abstract Class<?> getAboutActivityClass();

    protected abstract AppSettings createSettingsHelper(Context context);
}
