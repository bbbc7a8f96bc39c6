/*
 * Exercises AccountAuthenticator against the Robolectric AccountManager. It covers registering
 * plain and token accounts, reading stored fields back, partial updates where null arguments keep
 * stored values, removal, and the UPDATE_ACCOUNTS broadcast. Each test uses one authenticator
 * built over the app's package config. AsyncTask work runs inline, and the main looper is drained
 * where results arrive there.
 */
package com.pelbefen.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountAuthenticator auth = new AccountAuthenticator(app, new AccountConfig(app.getPackageName()));

    @Before
    public void inline() {
        // Runs any AsyncTask body on the calling thread, so stored results are visible right after
        // each call; callbacks posted to the main looper still need an explicit idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void registerListFindRemove() {
        assertTrue(auth.registerAccount("plain", "https://a", "anna", "ACME", "pw", "U"));
        // Registering a name that already exists returns false, and so does registering an empty
        // name.
        assertFalse(auth.registerAccount("plain", "https://b", "bob", "X", "pw", "U"));
        assertFalse(auth.registerAccount("", "https://b", "bob", "X", "pw", "U"));
        // The raw AccountManager password differs from "pw", while getPassword below returns "pw",
        // so the value is transformed on store and turned back on read.
        assertNotEquals("pw", AccountManager.get(app).getPassword(auth.findAccount("plain")));
        assertEquals(Arrays.asList("pw", "anna", "ACME", "U"), Arrays.asList(auth.getPassword("plain"),
                auth.getUsername("plain"), auth.getClient("plain"), auth.getUserType("plain")));
        assertNotNull(auth.getLastChangeDate("plain"));

        assertTrue(auth.registerAccount("oauth", "https://a", "anna", "ACME", "pw", "U", "at", "c", "rt"));
        // Accounts registered through the token overload report no username, even though "anna"
        // was passed.
        assertNull(auth.getUsername("oauth"));
        assertTokens("at", "c", "rt", "pw");
        assertEquals(Arrays.asList("plain", "oauth"), auth.getAccountNames());

        auth.removeAccount("plain");
        // Removing a name that is not registered must not throw.
        auth.removeAccount("missing");
        // Removal results are delivered on the main looper, so it is drained before the account is
        // looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(auth.findAccount("plain"));
        assertEquals(1, auth.getAccounts().length);
    }

    @Test
    public void updatesKeepUnsetFields() {
        auth.registerAccount("oauth", "https://a", "anna", "ACME", "pw", "U", "at", "c", "rt");
        // The arguments are the refresh token, then the access token; a null refresh token keeps
        // the stored one, as the next call shows.
        auth.updateTokens("oauth", "rt2", "at2");
        assertTokens("at2", "c", "rt2", "pw");
        auth.updateTokens("oauth", null, "at3");
        assertTokens("at3", "c", "rt2", "pw");
        // In the nine-argument form only non-null arguments are written, so here only the password
        // and the code change.
        auth.updateAccount("oauth", null, null, null, "pw2", null, null, "c2", null);
        assertTokens("at3", "c2", "rt2", "pw2");
        // The six-argument form leaves every token field as it was.
        auth.updateAccount("oauth", null, null, null, "pw3", null);
        assertTokens("at3", "c2", "rt2", "pw3");
        assertEquals("https://a", auth.getWebserviceUrl("oauth"));
        // clearTokens sets the access token, code and refresh token to empty strings rather than
        // null, and keeps the password.
        auth.clearTokens("oauth");
        assertTokens("", "", "", "pw3");

        auth.updateAccount("oauth", "https://b", "bob", "X", "pw3", "V");
        assertEquals(Arrays.asList("https://b", "bob", "X", "pw3", "V"), Arrays.asList(auth.getWebserviceUrl("oauth"),
                auth.getUsername("oauth"), auth.getClient("oauth"), auth.getPassword("oauth"), auth.getUserType("oauth")));
        // resetAccount empties the password but leaves the other fields, such as the username.
        auth.resetAccount("oauth");
        assertEquals("", auth.getPassword("oauth"));
        assertEquals("bob", auth.getUsername("oauth"));
    }

    @Test
    public void broadcastFlagsDefaultAccount() {
        auth.registerAccount("first", "https://a", "anna", "ACME", "pw", "U");
        // Registering already sends UPDATE_ACCOUNTS, and its IS_DEFAULT extra is false because no
        // default account is set yet.
        assertEquals(false, isDefault());
        new AppSettings(app).setDefaultAccount("first");
        // Once "first" is the default, a token update broadcasts with IS_DEFAULT true.
        auth.updateTokens("first", "rt", "at");
        assertEquals(true, isDefault());
    }

    /**
     * Drains the main looper, checks the action of the latest broadcast, and returns its
     * IS_DEFAULT extra as an Object, so a missing extra compares as null.
     */
    private Object isDefault() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        Intent intent = all.get(all.size() - 1);
        assertEquals(app.getPackageName() + ".UPDATE_ACCOUNTS", intent.getAction());
        return intent.getExtras().get(app.getPackageName() + ".UPDATE_ACCOUNTS.IS_DEFAULT");
    }

    /**
     * Compares the access token, code, refresh token and password of "oauth" as one list, so a
     * failure shows all four values together.
     */
    private void assertTokens(String access, String code, String refresh, String password) {
        assertEquals(Arrays.asList(access, code, refresh, password), Arrays.asList(auth.getAccessToken("oauth"),
                auth.getCode("oauth"), auth.getRefreshToken("oauth"), auth.getPassword("oauth")));
    }
}
