/*
 * Reads the app's own package info with its signing certificates, hashes the first certificate
 * with MD5 and writes each digest byte as two lower-case hex digits.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class ApkUtils {
    /**
     * The MD5 of the app's signing certificate in lower-case hex, or "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // An app reporting no signatures gives the same empty result as a failure; when there
            // are several, only the first is hashed.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // %02x keeps a leading zero, so byte 0x0a becomes "0a" and the 16 digest bytes
                // always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
