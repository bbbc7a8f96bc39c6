/*
 * Holds one account configuration for this app's accounts, created once and returned to every
 * caller.
 */
package com.pelbefen.tasks.webservice;

import com.pelbefen.account.AccountConfig;

public class TasksWebservice {

    private static final AccountConfig ACCOUNT_SELECTOR = new AccountConfig("com.pelbefen.tasks");

    public static AccountConfig getAccountConfig() {
        return ACCOUNT_SELECTOR;
    }
}
