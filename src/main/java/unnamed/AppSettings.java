/*
 * Typed accessors over the preferences from PreferencesProvider, each with its own default when
 * its key is unset.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, in the app's default preferences.
 */
public class AppSettings
{
    /**
     * Static, so every AppSettings instance reads the store set by the most recently constructed
     * one.
     */
    protected static SharedPreferences store;

    public AppSettings(Context context)
    {
        store = PreferencesProvider.Instance.getPreferences(context);
    }

    /** Refresh from the server needs a logged-in user and a server. */
    public boolean canRefresh(boolean isLocalMode)
    {
        // False in local mode, and otherwise false until loggedIn is stored as true.
        return !isLocalMode && isLoggedIn(false);
    }

    /** The logged-in flag. */
    public boolean isLoggedIn(boolean defaultValue)
    {
        return store.getBoolean("loggedIn", defaultValue);
    }

    public void setLoggedIn(boolean loggedIn)
    {
        store.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public String getDefaultAccount()
    {
        return store.getString("defaultAccount", "");
    }

    public void setDefaultAccount(String accountName)
    {
        store.edit().putString("defaultAccount", accountName).apply();
    }

    public boolean isCustomHostnameVerificationEnabled()
    {
        // Defaults to true when never set.
        return store.getBoolean("customHostnameVerification", true);
    }

    public String getClientCertificatePassword()
    {
        return store.getString("clientCertificatePassword", "");
    }
}
