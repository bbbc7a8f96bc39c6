/*
 * Verifies an RSA signature over a UTF-8 message with SHA512withRSA. The public key comes from an
 * XML resource whose Exponent and Modulus elements hold Base64 big-endian numbers, and the
 * signature is Base64 too. Parser, key and verification exceptions are printed and reported as
 * false.
 */
package unnamed;

import android.content.res.XmlResourceParser;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignatureVerifier {

    /**
     * Scans forward from the parser's current position to the next start tag with the given name
     * and returns its text. At end of document it closes the parser and returns null. It never
     * rewinds, so verifySignature finds Modulus only when it comes after Exponent in the XML.
     */
    public static String findTextValue(XmlResourceParser parser, String name) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event != XmlPullParser.START_TAG || !parser.getName().equals(name))
                event = parser.next();
            else
                return parser.nextText();
        }
        parser.close();

        return null;
    }


    public static boolean verifySignature(String message, String signature, XmlResourceParser publicKeyXml) {
        try {
            String exponentString = findTextValue(publicKeyXml, "Exponent");
            String moduloString = findTextValue(publicKeyXml, "Modulus");

            // Two empty elements mean no key is configured, so verification fails before any
            // decoding.
            if (exponentString.isEmpty() && moduloString.isEmpty())
                return false;

            byte[] exponent = android.util.Base64.decode(exponentString, android.util.Base64.DEFAULT);
            byte[] modulus = android.util.Base64.decode(moduloString, android.util.Base64.DEFAULT);
            // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte of 0x80 or more
            // does not make the number negative.
            BigInteger exponentBigInt = new BigInteger(1, exponent);
            BigInteger moduleBigInt = new BigInteger(1, modulus);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(moduleBigInt, exponentBigInt);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pub = factory.generatePublic(spec);

            // The name selects a SHA-512 digest with PKCS#1 v1.5 RSA signature padding.
            Signature sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(pub);
            sig.update(message.getBytes(StandardCharsets.UTF_8));
            return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException | IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }
}
