/*
 * Adapts the shared about screen to this app by supplying the about activity class to open and a
 * TasksSettings instance as its settings helper.
 */
package com.pelbefen.tasks.preference.screen;

import android.content.Context;

import com.pelbefen.preference.screen.BaseAboutPreferenceFragment;

import unnamed.AppSettings;
import unnamed.TasksSettings;

public class AboutPreferenceFragment extends BaseAboutPreferenceFragment {

    @Override
    protected Class<?> getAboutActivityClass() {
        return TasksAboutActivity.class;
    }

    @Override
    protected AppSettings createSettingsHelper(Context context) {
        return new TasksSettings(context);
    }
}
