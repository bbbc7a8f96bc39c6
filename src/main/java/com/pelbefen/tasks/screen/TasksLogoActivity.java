/*
 * Splash screen that fixes orientation by device type and chooses the first real screen. It opens
 * account setup when not logged in, the passlock screen when a passlock is needed, and otherwise
 * the tablet or phone main activity.
 */
package com.pelbefen.tasks.screen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelbefen.tasks.R;
import com.pelbefen.tasks.preference.screen.TasksAccountSetupActivity;
import com.pelbefen.tasks.preference.screen.TasksPasslockInputActivity;

import unnamed.AppPrefs;
import unnamed.ScreenHelper;
import unnamed.SplashActivity;
import unnamed.StartupChecks;
import unnamed.TasksSettings;

public class TasksLogoActivity extends SplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force screen orientation for splash screen.
        setRequestedOrientation(ScreenHelper.isTablet(this) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Intent getLaunchIntent() {
        Intent intent;

        // Runs before the checks below, each time the launch intent is built.
        AppPrefs.prepare(this);

        if (!isLoggedIn()) {
            intent = new Intent(this, TasksAccountSetupActivity.class);
        } else if (StartupChecks.needsPasslock(this)) {
            intent = new Intent(this, TasksPasslockInputActivity.class);
            // This extra marks the passlock screen as opened during app start.
            intent.putExtra("isLaunchedWhenStartingApp", true);
        } else if (ScreenHelper.isTablet(this)) {
            intent = new Intent(this, TabletMainActivity.class);
        } else {
            intent = new Intent(this, PhoneMainActivity.class);
        }
        return intent;
    }

    private boolean isLoggedIn() {
        TasksSettings settings = new TasksSettings(this);
        // Both conditions must hold; when isReady is false, the && skips reading the stored login
        // state.
        return StartupChecks.isReady(this) &&
                settings.isLoggedIn(false);
    }

    @Override
    protected int getSplashImageResId() {
        return R.drawable.splash_screen;
    }

}
