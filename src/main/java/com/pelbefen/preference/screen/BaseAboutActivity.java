package com.pelbefen.preference.screen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.BaseFragment;
import unnamed.ScreenHelper;
import unnamed.SessionHandler;

/**
 * Shows the app's about page.
 */
public abstract class BaseAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenHelper.applyWindowSettings(getWindow());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createFragment(), "AboutPage")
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

    protected abstract BaseFragment createFragment();

    public abstract Class<?> getPasslockActivityClass();
}
