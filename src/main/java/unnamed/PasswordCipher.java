/*
 * Encrypts and decrypts strings with AES in CBC mode. The key is derived by PBKDF2 with
 * HMAC-SHA512 from a scrambled SHA-256 hash of the app's password seed, using a caller-supplied
 * salt. Callers keep the hex IV and salt from generateIv and generateSalt and must pass decrypt
 * the same pair they gave encrypt. Failures are logged and become an empty string instead of an
 * exception. A separate helper creates a random database password on first use and stores it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCipher {
    /**
     * Returns the ciphertext as uppercase hex. The result is an empty string if hex parsing, key
     * derivation or encryption fails, because crypt reports a failure as null.
     */
    public static String encrypt(String s, String ivHex, String saltHex, Context context) {
        byte[] encrypted;
        String encryptedHex = "";
        try {
            encrypted = crypt(s.getBytes(), deriveKey(fromHex(saltHex), context), fromHex(ivHex), true);
            if (encrypted != null) {
                encryptedHex = toHex(encrypted);
            }
        } catch (Exception e) {
            AppLog.error("PasswordFunctionality", e.toString());
        }

        return encryptedHex;
    }

    /**
     * Takes hex as produced by encrypt; a padding failure in crypt yields null, and so an empty
     * string.
     */
    public static String decrypt(String s, String ivHex, String saltHex, Context context) {
        byte[] decrypted;
        String decryptedString = "";
        try {
            decrypted = crypt(fromHex(s), deriveKey(fromHex(saltHex), context), fromHex(ivHex), false);

            if (decrypted != null) {
                decryptedString =  new String(decrypted, StandardCharsets.UTF_8);
            }

        } catch (Exception e) {
            AppLog.error("PasswordFunctionality", e.toString());
        }

        return decryptedString;
    }

    /**
     * 16 random bytes, the AES block size that CBC requires for its IV, returned as 32 hex
     * characters.
     */
    public static String generateIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return toHex(iv);
    }

    /**
     * 32 random bytes, returned as 64 hex characters, to be stored alongside the IV for later
     * decryption.
     */
    public static String generateSalt() {
        byte[] salt = new byte[32];
        new SecureRandom().nextBytes(salt);
        return toHex(salt);
    }

    /**
     * The first call stores a random UUID string under dbPassword and later calls return it. apply
     * writes to disk asynchronously, but the in-memory preferences hold the value at once.
     */
    public static String getDatabasePassword(Context context) {
        SharedPreferences preferences = PreferencesProvider.Instance.getPreferences(context);
        if (preferences.contains("dbPassword")) {
            return preferences.getString("dbPassword", "");
        }
        String dbPassword = UUID.randomUUID().toString();
        preferences.edit().putString("dbPassword", dbPassword).apply();
        return dbPassword;
    }

    /**
     * Serves both directions, with the flag choosing the cipher mode. Any security exception,
     * including bad padding on decrypt or a null key from deriveKey, is logged and returned as
     * null.
     */
    private static byte[] crypt(byte[] bytes, SecretKey key, byte[] iv, boolean encrypt) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            result = cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            AppLog.error("PasswordFunctionality", e.toString());
        }

        return result;
    }

    /**
     * 10000 iterations with a 256-bit output give an AES-256 key. Returns null if the algorithm is
     * missing, and crypt then fails to initialise with it.
     */
    private static SecretKey deriveKey(byte[] salt, Context context) {
        PBEKeySpec spec = new PBEKeySpec(hashSecret(context).toCharArray(), salt, 10000, 256);
        SecretKeyFactory pbkdf2;
        try {
            pbkdf2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
            byte[] bytes = pbkdf2.generateSecret(spec).getEncoded();
            return new SecretKeySpec(bytes, "AES");
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            AppLog.error("PasswordFunctionality", e.toString());
        }

        return null;
    }

    /**
     * Hashes the seed with SHA-256, writes the digest as 64 lowercase hex characters, then swaps
     * pairs of characters. If hashing throws, the raw seed is returned unchanged.
     */
    private static String hashSecret(Context context) {
        String original = AppPrefs.getPasswordSeed(context);
        try {
            String resultHashString;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] result = digest.digest(original.getBytes(StandardCharsets.UTF_8));
            StringBuilder resultBuilder = new StringBuilder();
            for (byte aResult : result) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair:
                // byte 0x0A becomes 0x10A, then "10a", then "0a".
                resultBuilder.append(Integer.toString((aResult & 0xff) + 0x100, 16).substring(1));
            }
            resultHashString = resultBuilder.toString();
            byte[] resultArray = resultHashString.getBytes();
            // Each even index swaps with the one before it, so positions 1 and 2, 3 and 4 and so
            // on trade places, while index 0 and the last index 63 stay put; "abcdef" would become
            // "acbedf".
            for (int i = 1; i < resultArray.length; i++) {
                if (i % 2 == 0) {
                    byte temp = resultArray[i];
                    resultArray[i] = resultArray[i - 1];
                    resultArray[(i - 1)] = temp;
                }
            }
            resultHashString = new String(resultArray, StandardCharsets.UTF_8);
            return resultHashString;

        }catch (Exception e) {
            AppLog.error("PasswordFunctionality", e.toString());
        }
        return original;
    }

    private static String toHex(byte[] array) {
        if (array == null) {
            return "";
        }

        StringBuffer hex = new StringBuffer(2 * array.length);
        for (byte b : array) {
            appendHexByte(hex, b);
        }
        return hex.toString();
    }

    /**
     * Writes the high nibble first. The mask after the shift drops sign-extended bits, so byte -1
     * gives "FF".
     */
    private static void appendHexByte(StringBuffer hex, byte b) {
        hex.append("0123456789ABCDEF".charAt((b >> 4 & 0xF)));
        hex.append("0123456789ABCDEF".charAt((b & 0xF)));
    }

    /**
     * Reads two characters per byte and ignores a trailing odd character. byteValue wraps values
     * above 127, so "FF" becomes -1. A non-hex pair throws NumberFormatException, which encrypt
     * and decrypt catch.
     */
    private static byte[] fromHex(String hexString) {
        byte[] buffer = new byte[hexString.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = Integer.valueOf(hexString.substring(2 * i, (2 * i) + 2), 16).byteValue();
        }
        return buffer;
    }
}
