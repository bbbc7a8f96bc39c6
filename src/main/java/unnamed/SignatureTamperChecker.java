/*
 * Checks whether the running package carries an expected signing certificate. Each certificate is
 * hashed with SHA-1, Base64-encoded and compared with a stored string. The API level decides where
 * the certificates come from, and any exception gives false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;

public class SignatureTamperChecker implements TamperCheck {
    /**
     * Base64.DEFAULT output ends in a newline, so the stored value must keep its trailing newline
     * for equals to match.
     */
    private final String ORIGINAL_SIGNATURE_HASH = "n1YlrKxOtaZD1FgI+RtAk5fehwY=\n";

    @Override
    public boolean isSignatureValid(Context context) {
        boolean verifyResult = false;

        try {
            Signature[] signatures;

            // From API 28 the signing info is used: every current signer when there are several,
            // otherwise the rotation history, so any past certificate in it can match. Older
            // releases read the signatures field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }

            for (Signature signature : signatures) {
                byte[] signatureBytes = signature.toByteArray();
                // "SHA" is the standard Java alias for SHA-1, which gives a 20-byte digest.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatureBytes);
                final String currentSignatureHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                // One matching certificate is enough, so the loop stops at the first match.
                if (ORIGINAL_SIGNATURE_HASH.equals(currentSignatureHash)) {
                    verifyResult = true;
                    break;
                }
            }

        } catch (Exception e) {
            AppLog.error("TamperDetector", e.toString());
            return false;
        }

        return verifyResult;
    }
}
