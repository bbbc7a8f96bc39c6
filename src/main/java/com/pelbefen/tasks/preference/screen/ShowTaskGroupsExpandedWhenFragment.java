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
     * Created once per fragment, and refreshSummary() reads the screen-on value from it on every
     * change.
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
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        settings = new TasksSettings(w());
        d(R.xml.preference_show_task_groups_expanded_when);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        PreferenceDialogs.create(u(), preference).show();
    }

    @Override
    public void M() {
        super.M();
        // Paired with the unregister call in N(). Both must stay so the fragment does not keep
        // receiving changes while it is not shown.
        a().I().registerOnSharedPreferenceChangeListener(this);

        updateTitle();

        bindSettingListener();
        refreshSummary();
    }

    @Override
    public void N() {
        super.N();
        a().I().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored, so a change to any shared preference refreshes the screen summary.
        refreshSummary();
    }

    private void bindSettingListener() {
        a(TasksSettings.SCREEN_ON_KEY).a((preference, newValue) ->
                applyScreenSetting(preference, newValue)
        );
    }

    /**
     * Reapplies the window settings to the hosting activity's window. The returned true is the
     * same for every value.
     */
    private boolean applyScreenSetting(Preference preference, Object newValue) {
        ScreenHelper.applyWindowSettings(x().getWindow());
        return true;
    }

    private void updateTitle() {
        // String ids 173 and 174 match the screen category and screen preference texts in
        // SettingsFragment.
        host.setTitle(Strings.getString(w(), 173),
                host.getTitleSource(this));

        Preference ScreenPref = a(TasksSettings.SCREEN_ON_KEY);
        if (ScreenPref != null) {
            ScreenPref.b(Strings.getString(w(), 174));
        }
    }

    private void refreshSummary() {
        Preference screenPreference = a(TasksSettings.SCREEN_ON_KEY);
        if (screenPreference != null) {
            screenPreference.a(settings.isScreenOn());
        }
    }
}
