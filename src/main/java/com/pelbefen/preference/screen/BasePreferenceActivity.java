package com.pelbefen.preference.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelbefen.tasks.R;

import unnamed.PreferenceHost;
import unnamed.ScreenHelper;
import unnamed.SessionHandler;

/**
 * Hosts the settings screens: one pane on a phone, headers beside the shown screen when two-pane.
 */
public abstract class BasePreferenceActivity extends AppCompatActivity implements PreferenceHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenHelper.applyWindowSettings(getWindow());
        setContentView(R.layout.preference_activity);
        if (!isTwoPane()) {
            findViewById(R.id.preference_headers).setVisibility(View.GONE);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preference_content, createPreferenceFragment(), "SettingsFragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SessionHandler.isPinDue(this)) {
            startActivity(new Intent(this, getPasslockActivityClass()));
        }
    }

    @Override
    public void showFragment(Fragment f, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.preference_content, f, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void setTitle(String title, int source) {
        // Only the screen in the content pane names the activity; the headers pane keeps quiet.
        if (source == R.id.preference_content) {
            setTitle(title);
        }
    }

    @Override
    public int getTitleSource(Fragment fragment) {
        return fragment.getId();
    }

    protected abstract BaseSettingsFragment createPreferenceFragment();

    protected abstract Intent createLogoutIntent();

    public abstract Class<?> getPasslockActivityClass();

    protected abstract boolean isTwoPane();
}
