/*
 * Lets the fragment manager recreate this app's list and about fragments by exact class name; any
 * other name returns null, leaving it to the default instantiation.
 */
package com.pelbefen.tasks.preference.screen;

import androidx.fragment.app.Fragment;

import com.pelbefen.preference.screen.PreferenceFragmentFactory;

public class TasksPreferenceFragmentFactory extends PreferenceFragmentFactory {

    @Override
    protected Fragment create(String className) {
        if (TasksPreferenceListFragment.class.getName().equals(className)) {
            return new TasksPreferenceListFragment();
        }
        if (AboutPreferenceFragment.class.getName().equals(className)) {
            return new AboutPreferenceFragment();
        }
        return null;
    }
}
