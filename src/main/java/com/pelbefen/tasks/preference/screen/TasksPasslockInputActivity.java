/*
 * Passlock entry screen for this app: it builds a session handler bound to itself with the given
 * timeout and migration data, takes account details from the tasks web service, and names itself
 * as the passlock activity class.
 */
package com.pelbefen.tasks.preference.screen;

import android.os.Bundle;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.preference.screen.BasePasslockInputActivity;
import com.pelbefen.tasks.webservice.TasksWebservice;

import unnamed.SessionHandler;

public class TasksPasslockInputActivity extends BasePasslockInputActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createSessionHandler(int timeout, String migrationData) {
        sessionHandler = new SessionHandler(this, timeout, migrationData);
    }

    @Override
    protected AccountConfig getAccountConfig() {
        return TasksWebservice.getAccountConfig();
    }

    @Override
    public Class<?> getPasslockActivityClass() {
        return TasksPasslockInputActivity.class;
    }

}
