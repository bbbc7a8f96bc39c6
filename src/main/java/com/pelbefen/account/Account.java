/*
 * Bound service that, on each bind, creates a new authenticator from an account config and returns
 * its binder to the caller.
 */
package com.pelbefen.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class Account extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AccountConfig accountConfig = createAccountConfig();
        return new AccountAuthenticator(this, accountConfig).getIBinder();
    }

    @NonNull
    protected AccountConfig createAccountConfig() {
        // The account type is the app's package name.
        return new AccountConfig(getPackageName());
    }
}
