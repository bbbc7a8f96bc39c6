package com.pelbefen.account;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import unnamed.R;

public class AddAccountActivity extends BaseAccountActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the window throws; the left icon
        // is set between the two.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        AccountConfig accountConfig = createAccountConfig();
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, accountConfig.getLockIcon());
        setContentView(R.layout.login);
        // Step 0 opens the start page, with zero style, theme and color resources; a recreated
        // activity keeps the restored page and hands it the config and listener again.
        LoginFlow loginFlow = new LoginFlow(this, accountConfig, false, 0, 0, 0);
        if (savedInstanceState == null) {
            loginFlow.showStep(0);
        } else {
            BaseLoginFragment page = (BaseLoginFragment) getSupportFragmentManager().findFragmentById(R.id.loginContainer);
            page.config = accountConfig;
            page.listener = loginFlow;
        }
    }

    @NonNull
    protected AccountConfig createAccountConfig() {
        return new AccountConfig(getPackageName());
    }
}
