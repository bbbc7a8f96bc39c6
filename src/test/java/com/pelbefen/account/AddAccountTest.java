/*
 * Drives the add-account flow as the system's account settings do. It binds an authenticator
 * service and calls addAccount, then opens the page named by the returned intent and moves to the
 * credentials page. One test checks field validation, storing the four fields, and that
 * resubmitting the same server, user and client updates the account instead of adding one. The
 * other checks that the Coda service opens its own page and stores under its own account type.
 * openAddAccountPage must run first, because it sets the result, activity and screen fields that
 * the helpers read.
 */
package com.pelbefen.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.CodaAccount;
import unnamed.CodaAccountType;
import unnamed.CodaAddAccountActivity;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
    /**
     * The bundle passed to the response's onResult; it stays null until addAccount answers.
     */
    private Bundle result;
    private AddAccountActivity activity;
    private ActivityController<? extends AddAccountActivity> screen;

    // As the system's account settings do: bind the type's authenticator service, addAccount, start its intent.
    private void openAddAccountPage(Class<? extends Account> serviceClass, Class<?> pageClass) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Account service = Robolectric.buildService(serviceClass).create().get();
        // The binder call is made from the test's own application, so it is given the
        // AccountManager permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    public void onResult(Bundle value) { result = value; }
                    public void onRequestContinued() { }
                    // Any error reported by the authenticator fails the test with its message.
                    public void onError(int code, String message) { fail(message); }
                }, service.getPackageName(), null, null, new Bundle());
        // The answer is read right after addAccount returns, so the flow relies on onResult being
        // called synchronously; KEY_INTENT names the page to open.
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        // The page is built from that intent so it receives whatever extras the authenticator put
        // into it.
        screen = Robolectric.buildActivity(pageClass.asSubclass(AddAccountActivity.class), intent).setup();
        activity = screen.get();
        assertTrue(page() instanceof LoginStartFragment);
        // The start button leads to the credentials page; click drains the looper so the fragment
        // transaction has finished.
        click(R.id.loginStartButton);
        assertTrue(page() instanceof CredentialsFragment);
    }

    @Test
    public void systemSettingsAddAccountRegistersTypedCredentials() throws Exception {
        openAddAccountPage(Account.class, AddAccountActivity.class);
        activity = screen.recreate().get(); // a rotation keeps the credentials page
        assertTrue(page() instanceof CredentialsFragment);

        AccountAuthenticator auth = new AccountAuthenticator(activity, new AccountConfig(activity.getPackageName()));
        // An empty client leaves an error on the client field and registers nothing.
        type("https://x.example", "anna", "", "pw1");
        assertNotNull(((EditText) activity.findViewById(R.id.loginClient)).getError());
        assertTrue(auth.getAccountNames().isEmpty());

        type("https://x.example", "anna", "ACME", "pw1");
        // The account name is generated by the page, so it is read back rather than assumed.
        String name = auth.getAccountNames().get(0);
        assertEquals(Arrays.asList("https://x.example", "anna", "ACME", "pw1"), Arrays.asList(auth.getWebserviceUrl(name),
                auth.getUsername(name), auth.getClient(name), auth.getPassword(name)));

        // The same server, user and client with a new password updates the existing account, so
        // the count stays at 1.
        type("https://x.example", "anna", "ACME", "n3w");
        assertEquals(1, auth.getAccountNames().size());
        assertEquals("n3w", auth.getPassword(name));
    }

    @Test
    public void codaServiceOpensCodaPageAndStoresUnderCodaType() throws Exception {
        openAddAccountPage(CodaAccount.class, CodaAddAccountActivity.class);
        type("https://x.example", "anna", "ACME", "pw1");
        // The account is found only under the Coda account type, not under the default
        // package-based type.
        assertEquals(1, new AccountAuthenticator(activity, new CodaAccountType()).getAccountNames().size());
        assertTrue(new AccountAuthenticator(activity, new AccountConfig(activity.getPackageName()))
                .getAccountNames().isEmpty());
    }

    /**
     * Returns the fragment that is currently in the login container.
     */
    private Object page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.loginContainer);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills server, user, client and password in that order, then submits, so at least four values
     * must be passed.
     */
    private void type(String... values) {
        int[] ids = {R.id.loginServer, R.id.loginUser, R.id.loginClient, R.id.loginPassword};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        click(R.id.loginButton);
    }
}
