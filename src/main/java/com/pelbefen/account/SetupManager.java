package com.pelbefen.account;

import android.app.ProgressDialog;
import android.content.Intent;

import com.pelbefen.preference.screen.BaseAccountSetupActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.AuthorizationHelper;
import unnamed.ErrorMessages;
import unnamed.HybridFlowSettings;
import unnamed.HybridFlowSettingsTask;
import unnamed.IdsParameters;
import unnamed.IdsParametersTask;
import unnamed.LoginFragment;
import unnamed.PreferencesProvider;
import unnamed.SessionObservable;
import unnamed.TasksStepCheckTask;
import unnamed.WebserviceClient;

/**
 * Runs the account setup of a typed server address: the step check (about call), the IDS parameters and
 * hybrid-flow settings, then the browser sign-in (or the credentials login when the server has no hybrid
 * flow), the code exchange, the account registration and a last step check before the main screen opens.
 */
public class SetupManager {

    private static final String WEBSERVICE_URL_KEY = "setupWebserviceUrl";

    public WebserviceClient webservice;
    public final StepsStatus stepsStatus = new StepsStatus();
    public int currentAsyncTaskId;
    public boolean active;
    public int webserviceVersion;

    private final BaseAccountSetupActivity activity;
    private final AccountConfig accountConfig;
    private final LoginFragment loginFragment;
    private final String redirectScheme;
    private final AuthorizationHelper authorizationHelper = new AuthorizationHelper();
    private ProgressDialog progressDialog;
    private int currentStep;

    public SetupManager(BaseAccountSetupActivity activity, AccountConfig accountConfig, LoginFragment loginFragment,
                        String redirectScheme) {
        this.activity = activity;
        this.accountConfig = accountConfig;
        this.loginFragment = loginFragment;
        this.redirectScheme = redirectScheme;
        webserviceVersion = AppPrefs.getWebserviceVersion(activity);
    }

    /**
     * Starts the setup of the server at the given address.
     */
    public void start(String webserviceUrl) {
        PreferencesProvider.Instance.getPreferences(activity).edit().putString(WEBSERVICE_URL_KEY, webserviceUrl).apply();
        webservice = new WebserviceClient(webserviceUrl);
        stepsStatus.reset();
        runStepCheck(0);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, null, null, true);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideProgress() {
        dismissProgressDialog();
        loginFragment.setInputEnabled(true);
    }

    public void prepareNextStep() {
        stepsStatus.setStepStatus(currentStep, StepsStatus.NOT_VERIFIED);
        loginFragment.showStatus("");
    }

    public void onStepCheckStarted() {
        loginFragment.setInputEnabled(false);
    }

    public void onFirstStepVerified() {
        stepsStatus.setStepStatus(0, StepsStatus.OK);
        new IdsParametersTask(activity, webservice, this).execute();
    }

    public void showStepStatus(String status) {
        boolean ok = status.equals("OK");
        stepsStatus.setStepStatus(currentStep, ok ? StepsStatus.OK : StepsStatus.NOT_OK);
        loginFragment.showStatus(status);
        if (ok && currentStep == 1) {
            new AppSettings(activity).setLoggedIn(true);
            activity.onLoginCompleted();
        }
    }

    public void onIdsParametersResult(Object data) {
        new HybridFlowSettingsTask(activity, webservice, this, accountConfig).execute();
    }

    public void onHybridFlowSettingsResult(Object data) {
        IdsParameters idsParameters = AppPrefs.getIdsParameters(activity);
        HybridFlowSettings hybridFlowSettings = AppPrefs.getHybridFlowSettings(activity);
        hideProgress();
        if (idsParameters != null && hybridFlowSettings != null) {
            configureAuthorization(idsParameters, hybridFlowSettings);
            authorizationHelper.authorize(activity, activity.getClass(), activity.getClass(), null, null, null,
                    this::onTokenResponse);
        } else {
            activity.startActivity(new Intent(activity, accountConfig.getActivityClass()));
        }
    }

    public void onAuthenticationError() {
        loginFragment.showStatus(String.format("%s: %s", "NOT OK", ErrorMessages.getMessage(activity, 37)));
    }

    /**
     * The browser's answer to the sign-in: the code is exchanged at the token endpoint.
     */
    public void onAuthorizationResult(AuthorizationResponse response, AuthorizationException exception) {
        if (response != null) {
            webservice = new WebserviceClient(getWebserviceUrl());
            configureAuthorization(AppPrefs.getIdsParameters(activity), AppPrefs.getHybridFlowSettings(activity));
            showProgressDialog();
            authorizationHelper.authorize(activity, activity.getClass(), activity.getClass(),
                    response.authorizationCode, response.request.codeVerifier, null, this::onTokenResponse);
        } else {
            showAuthorizationError(exception);
        }
    }

    public void dispose() {
        dismissProgressDialog();
        authorizationHelper.disposeAuthService();
    }

    private void onTokenResponse(TokenResponse response, AuthorizationException exception) {
        if (response == null) {
            hideProgress();
            showAuthorizationError(exception);
            SessionObservable.getInstance().notifySessionEvent(exception);
            return;
        }
        AccountAuthenticator authenticator = new AccountAuthenticator(activity, accountConfig);
        String accountName = authenticator.getAppName();
        new AppSettings(activity).setDefaultAccount(accountName);
        if (authenticator.findAccount(accountName) == null) {
            authenticator.registerAccount(accountName, getWebserviceUrl(), null, null, "", "",
                    response.accessToken, response.request.authorizationCode, response.refreshToken);
        } else {
            authenticator.updateAccount(accountName, getWebserviceUrl(), null, null, "", null,
                    response.accessToken, response.request.authorizationCode, response.refreshToken);
        }
        SessionObservable.getInstance().notifySessionEvent(null);
        runStepCheck(1);
    }

    private void runStepCheck(int step) {
        currentStep = step;
        currentAsyncTaskId++;
        new TasksStepCheckTask(activity, this, step, currentAsyncTaskId).execute();
    }

    private void configureAuthorization(IdsParameters idsParameters, HybridFlowSettings hybridFlowSettings) {
        AppPrefs.saveRedirectScheme(activity, redirectScheme);
        authorizationHelper.configureClient(idsParameters.url, idsParameters.tenant, idsParameters.scope,
                hybridFlowSettings.clientId, hybridFlowSettings.clientSecret, redirectScheme);
    }

    private void showAuthorizationError(AuthorizationException exception) {
        loginFragment.showStatus(String.format("%s: %s", "NOT OK",
                exception.errorDescription != null ? exception.errorDescription : exception.error));
    }

    private String getWebserviceUrl() {
        return PreferencesProvider.Instance.getPreferences(activity).getString(WEBSERVICE_URL_KEY, null);
    }

    /**
     * The state of each setup step: OK, NOT OK or not verified yet.
     */
    public static class StepsStatus {
        public static final int OK = 0;
        public static final int NOT_OK = 1;
        public static final int NOT_VERIFIED = 2;

        private final int[] status = {NOT_VERIFIED, NOT_VERIFIED};

        public int getStepStatus(int step) {
            return status[step];
        }

        void setStepStatus(int step, int value) {
            status[step] = value;
        }

        void reset() {
            setStepStatus(0, NOT_VERIFIED);
            setStepStatus(1, NOT_VERIFIED);
        }
    }
}
