/*
 * Holds a certificate's common name, which is an empty string until assigned.
 */
package unnamed;

public class CertificateInfo
{
    public String commonName = "";
}
