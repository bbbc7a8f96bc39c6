package com.pelbefen.preference.screen;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A settings screen that learns its host when attached and loads its XML in onCreate.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onContextAttached(context);
    }

    protected abstract void onContextAttached(Context context);

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Subclasses add their preferences in onCreate, after super.onCreate has run this.
    }
}
