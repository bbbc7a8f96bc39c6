package com.pelbefen.parser;

import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import unnamed.CertificateInfo;

public class X509CertificateParser {

    public static CertificateInfo parseX509Certificate(X509Certificate certificate) {
        CertificateInfo info = new CertificateInfo();
        String subject = certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
        // RFC 2253 separates the name's parts with commas that are not escaped.
        for (String part : subject.split("(?<!\\\\),")) {
            if (part.toUpperCase(Locale.ROOT).startsWith("CN=")) {
                info.commonName = part.substring(3);
                break;
            }
        }
        return info;
    }
}
