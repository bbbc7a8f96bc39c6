package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The PIN session: the PIN is kept as a salted SHA-256 hash, and an unlocked session locks again once
 * its timeout has passed. A new process starts locked.
 */
public class SessionHandler
{
    /** Milliseconds an unlocked session lasts. */
    public static final int DEFAULT_TIMEOUT = 5 * 60 * 1000;
    /** Intent extra or fragment argument with a PIN from an earlier store, moved into the hash. */
    public static final String EXTRA_MIGRATION_DATA = "migrationData";

    private static final String PIN_HASH_KEY = "passlockPinHash";
    private static final String PIN_SALT_KEY = "passlockPinSalt";

    // Process-wide: 0 until the PIN has been entered in this process.
    private static long unlockedAt;
    private static int sessionTimeout = DEFAULT_TIMEOUT;

    private final Context context;

    public SessionHandler(Context context, int timeout, String migrationData)
    {
        this.context = context.getApplicationContext();
        sessionTimeout = timeout;
        if (migrationData != null && !isPinSet(this.context))
        {
            setPin(migrationData);
        }
    }

    public SessionHandler(Fragment fragment, int timeout, String migrationData)
    {
        this(fragment.requireContext(), timeout, migrationData);
    }

    /** True when a PIN is set and the session is locked. */
    public static boolean isPinDue(Context context)
    {
        return isPinSet(context) && isSessionExpired();
    }

    public static boolean isPinSet(Context context)
    {
        return prefs(context).getString(PIN_HASH_KEY, null) != null;
    }

    public boolean isLocked()
    {
        return isPinDue(context);
    }

    /** Stores the new PIN and starts an unlocked session with it. */
    public void setPin(String pin)
    {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        prefs(context).edit()
                .putString(PIN_SALT_KEY, Base64.encodeToString(salt, Base64.NO_WRAP))
                .putString(PIN_HASH_KEY, hash(pin, salt))
                .commit();
        unlockedAt = SystemClock.elapsedRealtime();
    }

    /** Unlocks the session when the PIN is the stored one. */
    public boolean unlock(String pin)
    {
        SharedPreferences prefs = prefs(context);
        String storedHash = prefs.getString(PIN_HASH_KEY, null);
        String salt = prefs.getString(PIN_SALT_KEY, null);
        if (storedHash == null || salt == null
                || !MessageDigest.isEqual(storedHash.getBytes(StandardCharsets.US_ASCII),
                hash(pin, Base64.decode(salt, Base64.NO_WRAP)).getBytes(StandardCharsets.US_ASCII)))
        {
            return false;
        }
        unlockedAt = SystemClock.elapsedRealtime();
        return true;
    }

    private static boolean isSessionExpired()
    {
        return unlockedAt == 0 || SystemClock.elapsedRealtime() - unlockedAt > sessionTimeout;
    }

    private static String hash(String pin, byte[] salt)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return Base64.encodeToString(digest.digest(pin.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context)
    {
        return PreferencesProvider.Instance.getPreferences(context);
    }
}
