/*
 * Main settings fragment for this app, built on the shared settings base. It inflates two
 * preference XML resources, labels the screen and download categories and their preferences from
 * string lookups, and wires change listeners that save new values through static TasksSettings
 * setters. A screen change is saved and then applied to the current activity window, while a
 * download change is only saved. The download preference is handed to the base remover for hidden
 * preferences, and resetting app data also sends a broadcast.
 */
package com.pelbefen.tasks.preference.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.pelbefen.preference.screen.BaseAccountPreferenceFragment;
import com.pelbefen.preference.screen.BaseSettingsFragment;
import com.pelbefen.tasks.R;

import unnamed.AppSettings;
import unnamed.PreferenceDialogs;
import unnamed.ScreenHelper;
import unnamed.Strings;
import unnamed.TasksSettings;

public class SettingsFragment extends BaseSettingsFragment implements DialogInterface.OnCancelListener {

    @Override
    public void refreshSummaries() {
        // The base refresh runs first, so these titles are set after whatever it applies.
        super.refreshSummaries();

        // Texts for the screen category and its preference.
        PreferenceCategory screenCategory = findPreference(TasksSettings.SCREEN_CATEGORY_KEY);
        if (screenCategory != null) {
            screenCategory.setTitle(Strings.getString(requireContext(), 173));
        }
        Preference screenPreference = findPreference(TasksSettings.SCREEN_ON_KEY);
        if (screenPreference != null) {
            screenPreference.setTitle(Strings.getString(requireContext(), 174));
        }

        // Texts for the download category and its preference.
        PreferenceCategory downloadCategory = findPreference(TasksSettings.DOWNLOAD_CATEGORY_KEY);
        if (downloadCategory != null) {
            downloadCategory.setTitle(Strings.getString(requireContext(), 171));
        }
        Preference downloadPreference = findPreference(TasksSettings.DOWNLOAD_KEY);
        if (downloadPreference != null) {
            downloadPreference.setTitle(Strings.getString(requireContext(), 177));
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Both lookups expect the preferences to exist, which depends on the XML resources listed
        // in getXmlResources.
        findPreference(TasksSettings.SCREEN_ON_KEY).setOnPreferenceChangeListener((preference, newValue) ->
                onPreferenceChanged(preference, newValue)
        );
        findPreference(TasksSettings.DOWNLOAD_KEY).setOnPreferenceChangeListener((preference, newValue) ->
                onBooleanChanged(preference, newValue)
        );
    }

    private boolean onPreferenceChanged(Preference preference, Object newValue) {
        // The cast requires the preference to deliver a String; returning true lets the preference
        // accept the new value.
        TasksSettings.setScreenOn((String) newValue);
        // Change screen setting appropriately.
        ScreenHelper.applyWindowSettings(requireActivity().getWindow());
        return true;
    }

    private static boolean onBooleanChanged(Preference preference, Object newValue) {
        // The value must be a non-null Boolean or the unboxing cast throws.
        TasksSettings.setDownload((boolean) newValue);
        return true;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Dialog preferences on this screen are shown through PreferenceDialogs; the library's
        // default dialog handling is not called.
        PreferenceDialogs.create(getContext(), preference).show();
    }

    @Override
    protected void updateSettingSummaries() {
        Preference screenPreference = findPreference(TasksSettings.SCREEN_ON_KEY);
        if (screenPreference != null) {
            // A new TasksSettings is created on each call to read the stored screen value for the
            // summary.
            TasksSettings settings = new TasksSettings(requireContext());
            screenPreference.setSummary(settings.getScreenOn());
        }
    }

    @Override
    protected void removeHiddenPreferences() {
        super.removeHiddenPreferences();
        Preference[] preferences = {findPreference(TasksSettings.DOWNLOAD_KEY)};
        preferenceRemover.remove(preferences);
    }

    @Override
    protected AppSettings createSettingsHelper(Context context) {
        return new TasksSettings(context);
    }

    @Override
    protected BaseAccountPreferenceFragment createSubFragment() {
        return new AccountPreferenceFragment();
    }

    @Override
    protected Class<?> getAboutActivityClass() {
        return TasksAboutActivity.class;
    }

    @Override
    protected int[] getXmlResources() {
        int[] xmlResources = {
                R.xml.preference_show_task_groups_expanded_when,
                R.xml.preference_download,
        };
        return xmlResources;
    }

    @Override
    protected void resetAppData() {
        super.resetAppData();

        Context context = getContext();
        if (context != null) {
            // Sent only when a context is available; a detached fragment skips the broadcast after
            // the base reset has already run.
            Intent refreshIntent = new Intent("com.pelbefen.RESET_DATA");
            context.sendBroadcast(refreshIntent);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
