/*
 * Application object that resets the static loggedOut flag to false when the process starts and
 * runs AppCleanup.cleanup when onTerminate is called.
 */
package com.pelbefen.tasks.screen;

import unnamed.AppCleanup;
import unnamed.BaseApplication;

public class MainApplication extends BaseApplication {
    public static boolean loggedOut = false;

    @Override
    public void onCreate() {
        super.onCreate();
        loggedOut = false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppCleanup.cleanup();
    }
}
