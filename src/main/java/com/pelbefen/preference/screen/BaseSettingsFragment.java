/*
 * Builds the main settings screen from the subclass's XML resources followed by the shared main
 * XML, then wires the account, about, reset and logout entries. The AppSettings helper is created
 * first in onCreatePreferences because the summaries and click handlers read from it. While
 * resumed, the fragment listens to the shared preferences and lets the subclass refresh its
 * summaries on each change. Reset clears the stored values of the subclass preferences and
 * rebuilds the screen through the same load path.
 */
package com.pelbefen.preference.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.pelbefen.tasks.R;

import unnamed.AppSettings;
import unnamed.PreferenceHost;

/**
 * The main settings screen: the app's own XML screens followed by account, about, reset and logout.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String ACCOUNT_KEY = "account";
    private static final String ABOUT_KEY = "about";
    private static final String RESET_KEY = "reset";
    private static final String LOGOUT_KEY = "logout";

    protected final PreferenceRemover preferenceRemover = new PreferenceRemover();
    private AppSettings settings;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        settings = createSettingsHelper(requireContext());
        loadPreferences();
    }

    private void loadPreferences() {
        // The subclass screens are added first, so their preferences sit above the shared main
        // entries.
        for (int xmlResource : getXmlResources()) {
            addPreferencesFromResource(xmlResource);
        }
        addPreferencesFromResource(R.xml.preference_main);
        // Needs the main XML loaded just above: before that, findPreference returns null for the
        // four keys and setting a listener on null throws.
        bindListeners();
        // Must come after bindListeners: once the logout entry is taken off, findPreference no
        // longer finds it and binding its listener would throw.
        removeHiddenPreferences();
        refreshSummaries();
        updateSettingSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and dropped in onPause, so changes reach this fragment only while it is
        // resumed.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        refreshSummaries();
        updateSettingSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSettingSummaries();
    }

    public void refreshSummaries() {
        Preference account = findPreference(ACCOUNT_KEY);
        if (account != null) {
            // The summary is empty when no default account is stored, since getDefaultAccount
            // returns "" then.
            account.setSummary(settings.getDefaultAccount());
        }
    }

    protected void bindListeners() {
        findPreference(ACCOUNT_KEY).setOnPreferenceClickListener(preference -> {
            ((PreferenceHost) requireActivity()).showFragment(createSubFragment(),
                    "AccountPreferenceFragment");
            return true;
        });
        findPreference(ABOUT_KEY).setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(requireContext(), getAboutActivityClass()));
            return true;
        });
        findPreference(RESET_KEY).setOnPreferenceClickListener(preference -> {
            resetAppData();
            return true;
        });
        findPreference(LOGOUT_KEY).setOnPreferenceClickListener(preference -> {
            settings.setLoggedIn(false);
            // The cast holds because removeHiddenPreferences keeps this entry only when the host
            // is a BasePreferenceActivity.
            startActivity(((BasePreferenceActivity) requireActivity()).createLogoutIntent());
            return true;
        });
    }

    protected abstract void updateSettingSummaries();

    protected void removeHiddenPreferences() {
        // Only a settings activity knows where logging out leads.
        FragmentActivity activity = requireActivity();
        if (!(activity instanceof BasePreferenceActivity)) {
            preferenceRemover.remove(new Preference[]{findPreference(LOGOUT_KEY)});
        }
    }

    protected abstract AppSettings createSettingsHelper(Context context);

    protected abstract BaseAccountPreferenceFragment createSubFragment();

    protected abstract Class<?> getAboutActivityClass();

    protected abstract int[] getXmlResources();

    /**
     * Puts the settings of this screen back to their defaults, hidden ones too, and shows them again.
     */
    protected void resetAppData() {
        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        // Drops the shown screen so the next inflation builds a fresh one holding only the
        // subclass preferences, not the main entries.
        setPreferenceScreen(null);
        for (int xmlResource : getXmlResources()) {
            addPreferencesFromResource(xmlResource); // every setting, before any is hidden
        }
        clearValues(getPreferenceScreen(), editor);
        // commit writes synchronously, so the values are gone before loadPreferences reads them
        // again for the summaries.
        editor.commit();
        // Cleared again so loadPreferences starts from an empty screen instead of adding a second
        // copy of each preference.
        setPreferenceScreen(null);
        loadPreferences();
    }

    private static void clearValues(PreferenceGroup group, SharedPreferences.Editor editor) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Only leaf preferences that persist under a key lose their stored value; for example
            // a category holding a keyed switch and a keyless entry clears just the switch's key.
            if (preference instanceof PreferenceGroup) {
                clearValues((PreferenceGroup) preference, editor);
            } else if (preference.isPersistent() && preference.getKey() != null) {
                editor.remove(preference.getKey());
            }
        }
    }

    /** Takes preferences off the screen. */
    protected static class PreferenceRemover {
        public void remove(Preference[] preferences) {
            for (Preference preference : preferences) {
                // Null or already detached entries are skipped, so removing a key the screen
                // lacks, or removing twice, does nothing.
                if (preference != null && preference.getParent() != null) {
                    preference.getParent().removePreference(preference);
                }
            }
        }
    }
}
