/*
 * Holds the account type that accounts are registered under, along with the lock icon and the
 * activity class used when adding an account.
 */
package com.pelbefen.account;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import unnamed.R;

public class AccountConfig {

    @NonNull
    private String accountType = "";

    public AccountConfig(@NonNull String accountType) {
        this.accountType = accountType;
    }

    @DrawableRes
    public int getLockIcon() {
        return R.drawable.ic_accountlockicon;
    }

    @NonNull
    public String getAccountType() {
        return accountType;
    }

    @NonNull
    public Class<? extends AddAccountActivity> getActivityClass() {
        // Public and non-final, so a subclass can name another activity.
        return AddAccountActivity.class;
    }
}
