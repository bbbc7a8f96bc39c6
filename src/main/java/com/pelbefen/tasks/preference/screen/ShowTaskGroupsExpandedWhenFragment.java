/*
 * Shows the single screen setting from its XML resource, keeps its summary in step with the stored
 * value, and applies a change to the activity window at once. While resumed it listens to the
 * shared preferences, so any key change refreshes the summary; onResume also sets the host title,
 * relabels the preference and binds its change listener. The attaching activity must implement
 * PreferenceHost, and settings is created in onCreate before onResume reads it.
 */
package com.pelbefen.tasks.preference.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.pelbefen.preference.screen.BasePreferenceFragment;
import com.pelbefen.tasks.R;

import unnamed.PreferenceDialogs;
import unnamed.PreferenceHost;
import unnamed.ScreenHelper;
import unnamed.Strings;
import unnamed.TasksSettings;

public class ShowTaskGroupsExpandedWhenFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in onCreate and read in refreshSummary, which is called from onResume and from the
     * listener registered there.
     */
    private TasksSettings settings;
    private PreferenceHost host;

    @Override
    protected void onContextAttached(Context context) {
        attachHost(context);
    }

    // Used by onContextAttached() for using activity as host.
    private void attachHost(Context context) {
        host = (PreferenceHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new TasksSettings(requireContext());
        addPreferencesFromResource(R.xml.preference_show_task_groups_expanded_when);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        PreferenceDialogs.create(getContext(), preference).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause(). Both must stay so the fragment does not keep
        // receiving changes while it is not shown.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        updateTitle();

        bindSettingListener();
        refreshSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key argument is ignored, so every preference change refreshes the summary, not only
        // the screen key.
        refreshSummary();
    }

    private void bindSettingListener() {
        findPreference(TasksSettings.SCREEN_ON_KEY).setOnPreferenceChangeListener((preference, newValue) ->
                applyScreenSetting(preference, newValue)
        );
    }

    private boolean applyScreenSetting(Preference preference, Object newValue) {
        // Saved first, then the current activity's window is updated; returning true lets the
        // preference accept the value.
        TasksSettings.setScreenOn((String) newValue);
        ScreenHelper.applyWindowSettings(requireActivity().getWindow());
        return true;
    }

    private void updateTitle() {
        host.setTitle(Strings.getString(requireContext(), 173),
                host.getTitleSource(this));

        Preference screenPreference = findPreference(TasksSettings.SCREEN_ON_KEY);
        if (screenPreference != null) {
            screenPreference.setTitle(Strings.getString(requireContext(), 174));
        }
    }

    private void refreshSummary() {
        Preference screenPreference = findPreference(TasksSettings.SCREEN_ON_KEY);
        if (screenPreference != null) {
            // The summary shows the value as read back through TasksSettings.
            screenPreference.setSummary(settings.getScreenOn());
        }
    }
}
