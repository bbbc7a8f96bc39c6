/*
 * Reads and writes app state in the preferences from PreferencesProvider, storing object values as
 * Gson JSON strings under fixed keys. Each save uses apply, so the disk write happens in the
 * background while later reads in the process already see the new value. The pinned certificate is
 * read from a raw resource each time it is needed and feeds both the pinned public key and the
 * trusted host set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import com.pelbefen.parser.X509CertificateParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The app's stored state beside the user's settings: server answers of the login and the secrets' seed.
 */
public class AppPrefs
{
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context)
    {
        return PreferencesProvider.Instance.getPreferences(context);
    }

    /** Called at start: makes sure the seed of the account secrets exists. */
    public static void prepare(Context context)
    {
        // The returned seed is dropped; the call is made only to create the seed if it is missing.
        getPasswordSeed(context);
    }

    /** Called by the settings screens: applies the stored window settings to the shown activity. */
    public static void setup(android.app.Activity activity)
    {
        prepare(activity);
        ScreenHelper.applyWindowSettings(activity.getWindow());
    }

    public static String getPasswordSeed(Context context)
    {
        // On first use no seed exists yet, so a random UUID string is made and stored; later calls
        // return that same value.
        String seed = prefs(context).getString("passwordSeed", null);
        if (seed == null)
        {
            seed = UUID.randomUUID().toString();
            prefs(context).edit().putString("passwordSeed", seed).apply();
        }
        return seed;
    }

    public static void saveWebserviceVersion(Context context, int version)
    {
        prefs(context).edit().putInt("webserviceVersion", version).apply();
    }

    public static int getWebserviceVersion(Context context)
    {
        // 0 when no version was ever saved.
        return prefs(context).getInt("webserviceVersion", 0);
    }

    /** The scheme of the sign-in's redirect, kept for the session's renewal. */
    public static void saveRedirectScheme(Context context, String redirectScheme)
    {
        prefs(context).edit().putString("redirectScheme", redirectScheme).apply();
    }

    public static String getRedirectScheme(Context context)
    {
        return prefs(context).getString("redirectScheme", null);
    }

    public static void saveIdsParameters(Context context, IdsParameters parameters)
    {
        prefs(context).edit().putString("idsParameters", gson.toJson(parameters)).apply();
    }

    public static IdsParameters getIdsParameters(Context context)
    {
        // With nothing stored the JSON is null and Gson returns null, as in the other object
        // getters here, so callers must handle a missing value.
        return gson.fromJson(prefs(context).getString("idsParameters", null), IdsParameters.class);
    }

    public static void clearIdsParameters(Context context)
    {
        prefs(context).edit().remove("idsParameters").apply();
    }

    public static void saveHybridFlowSettings(Context context, HybridFlowSettings settings)
    {
        prefs(context).edit().putString("hybridFlowSettings", gson.toJson(settings)).apply();
    }

    public static HybridFlowSettings getHybridFlowSettings(Context context)
    {
        return gson.fromJson(prefs(context).getString("hybridFlowSettings", null), HybridFlowSettings.class);
    }

    public static void clearHybridFlowSettings(Context context)
    {
        prefs(context).edit().remove("hybridFlowSettings").apply();
    }

    public static PinConfig getPinConfig(Context context)
    {
        return gson.fromJson(prefs(context).getString("pinConfig", null), PinConfig.class);
    }

    public static void savePinConfig(Context context, PinConfig pinConfig)
    {
        prefs(context).edit().putString("pinConfig", gson.toJson(pinConfig)).apply();
    }

    /** The hex public key of the pinned certificate, in the form that SslUtilities compares. */
    public static String getPinnedPublicKey(Context context)
    {
        X509Certificate certificate = loadPinnedCertificate(context);
        // The encoded key is read as an unsigned number and written in lower-case hex without
        // leading zeros; for example key bytes 00 0A give "a". An unreadable certificate gives an
        // empty string.
        return certificate == null ? "" : new BigInteger(1, certificate.getPublicKey().getEncoded()).toString(16);
    }

    /** The pinned certificate's domain, the pin configuration's hosts and, if it says so, this device's own. */
    public static Set<String> getTrustedHosts(Context context)
    {
        Set<String> hosts = new HashSet<>();
        X509Certificate certificate = loadPinnedCertificate(context);
        if (certificate != null)
        {
            // Every "*." in the common name is removed, so a wildcard name "*.host.test" becomes
            // "host.test".
            hosts.add(X509CertificateParser.parseX509Certificate(certificate).commonName.replace("*.", ""));
        }
        PinConfig pinConfig = getPinConfig(context);
        if (pinConfig != null)
        {
            // The set drops duplicates between the certificate's host and the configured hosts.
            hosts.addAll(pinConfig.trustedHosts);
            if (pinConfig.localHostsTrusted)
            {
                hosts.add("127.0.0.1");
                hosts.add("localhost");
            }
        }
        return hosts;
    }

    public static void setSslInitialized(Context context, boolean initialized)
    {
        prefs(context).edit().putBoolean("sslInitialized", initialized).apply();
    }

    private static X509Certificate loadPinnedCertificate(Context context)
    {
        // try-with-resources closes the stream on every path; a certificate that fails to read or
        // parse is logged and gives null instead of an exception.
        try (InputStream in = context.getResources().openRawResource(R.raw.ubwunit4cloudcom))
        {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        catch (IOException | CertificateException e)
        {
            AppLog.error("AppPrefs", e.toString());
            return null;
        }
    }
}
