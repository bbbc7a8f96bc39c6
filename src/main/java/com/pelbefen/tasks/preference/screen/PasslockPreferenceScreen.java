/*
 * Plugs this app into the shared passlock settings screen: the session handler it builds is bound
 * to this screen, and account details come from the tasks web service's static account
 * configuration.
 */
package com.pelbefen.tasks.preference.screen;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.preference.screen.BasePasslockPreferenceScreen;
import com.pelbefen.tasks.webservice.TasksWebservice;

import unnamed.SessionHandler;

public class PasslockPreferenceScreen extends BasePasslockPreferenceScreen {

    @Override
    protected void createSessionHandler(int timeout, String migrationData) {
        sessionHandler = new SessionHandler(this, timeout, migrationData);
    }

    @Override
    protected AccountConfig getAccountConfig() {
        return TasksWebservice.getAccountConfig();
    }
}
