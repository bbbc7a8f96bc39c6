package com.pelbefen.preference.screen;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

/**
 * Creates the fragments of the headers pane when the fragment manager rebuilds them.
 */
public abstract class PreferenceFragmentFactory extends FragmentFactory {

    @NonNull
    @Override
    public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
        Fragment fragment = create(className);
        return fragment != null ? fragment : super.instantiate(classLoader, className);
    }

    /** Returns the fragment of the given class, or null to leave it to the default way. */
    protected abstract Fragment create(String className);
}
