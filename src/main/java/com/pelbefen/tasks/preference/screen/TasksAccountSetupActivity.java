/*
 * Account setup screen that locks orientation to landscape on tablets and portrait otherwise. It
 * supplies a login fragment built from the tasks web service's account configuration and app
 * images. Each time it pauses, it starts a background fetch of titles whose results are passed to
 * Strings.setTitles as the callback.
 */
package com.pelbefen.tasks.preference.screen;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelbefen.preference.screen.BaseAccountSetupActivity;
import com.pelbefen.tasks.R;
import com.pelbefen.tasks.asynctask.TaskGetTitlesAsyncTask;
import com.pelbefen.tasks.webservice.TasksWebservice;

import unnamed.AppLog;
import unnamed.LoginConfig;
import unnamed.LoginFragment;
import unnamed.ScreenHelper;
import unnamed.Strings;

public class TasksAccountSetupActivity extends BaseAccountSetupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ScreenHelper.isTablet(this) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        // Any exception thrown while creating or starting the task is logged, so super.onPause
        // still runs.
        try {
            new TaskGetTitlesAsyncTask(this, Strings.TITLE_CONFIG, Strings::setTitles)
                    .execute();
        } catch (Exception e) {
            AppLog.logError(getClass().getName(), "Problem when launching GetTitlesAsynctask: " + e);
        }
        super.onPause();
    }

    @Override
    protected LoginFragment createLoginFragment() {
        LoginConfig loginConfig = new LoginConfig();

        // The third argument is false and loginConfig is passed with its default state.
        return new LoginFragment(this,
                TasksWebservice.getAccountConfig(),
                false,
                loginConfig,
                R.drawable.ic_login_top_image,
                R.drawable.ic_tablet_top_image,
                R.drawable.ic_logo_image,
                "oauth-swift-bw-tasks");
    }

    @Override
    public Class<?> getPasslockActivityClass() {
        return TasksPasslockInputActivity.class;
    }
}
