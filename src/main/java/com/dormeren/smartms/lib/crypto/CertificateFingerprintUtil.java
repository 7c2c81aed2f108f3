/*
 * Builds call identifiers tied to a package's signing certificate. getCertificateFingerprint reads
 * the package's signatures by reflection, using method and field names that CipheringUtil decodes
 * from ByteArrayTable entries. It turns them into certificates and hashes bytes taken from the
 * first one into uppercase hex with the given algorithm. generateCallID hashes a random UUID
 * joined with that fingerprint, and returns the UUID and the hash. Any failure is logged and turns
 * into a null result.
 */
package com.dormeren.smartms.lib.crypto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dormeren.smartms.lib.crypto.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Locale;
import java.util.UUID;

import app.keystore.ByteArrayTable;

public class CertificateFingerprintUtil {

    private static final String CLASS_NAME = "CFpU";
    private static final String MINUS_PREFIX = "-";
    private static final String EMPTY_CONTENT = "";

    private CertificateFingerprintUtil() {
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept, and
     * single digits get a leading zero. Example: byte -1 gives "ffffffff" and then "FF", while
     * byte 5 gives "05". The output is always two characters per byte.
     */
    private static String toHexString(byte[] sha1Bytes) {
        StringBuilder hex = new StringBuilder(2 * sha1Bytes.length);
        for (int i = 0; i < sha1Bytes.length; i++) {
            String hexa = Integer.toHexString(sha1Bytes[i]);
            int len = hexa.length();
            if (len == 1) {
                hexa = "0" + hexa;
            }
            if (len > 2) {
                hexa = hexa.substring(len - 2, len);
            }
            hex.append(hexa.toUpperCase(Locale.getDefault()));
        }
        return hex.toString();
    }

    private static String getCertificateFingerprint(Context c, String pn, String algo) {
        if (TextUtils.isEmpty(pn)) {
            Logger.warn(CLASS_NAME, "packageName is empty");
            return null;
        }
        if (TextUtils.isEmpty(algo)) {
            Logger.warn(CLASS_NAME, "algorithm is empty");
            return null;
        }

        // Stays null when the signatures could not be read; a failure while
        // generating the certificates keeps the ones generated so far
        Object[] certificates = null;
        String fingerprint;
        try {
            SparseArray table = ByteArrayTable.entries;
            // Each reflective name comes from a table entry. A missing entry makes decode return
            // null, getMethod then throws, and the catch below leaves the fingerprint null.
            Object pm = c.getClass().getMethod(CipheringUtil.decode((byte[][]) table.get(10))).invoke(c);
            Method pManager = pm.getClass().getMethod(CipheringUtil.decode((byte[][]) table.get(9)), String.class, int.class);
            CertificateFactory cf = CertificateFactory.getInstance(CipheringUtil.decode((byte[][]) table.get(12)));
            Object packageInfo;
            Object signatures;
            Field packageField;
            // From API 28 on, the signing-certificates flag is passed, and the array comes from a
            // method of an object held in a field of the result. Older versions read the array
            // straight from a field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = pManager.invoke(pm, pn, PackageManager.GET_SIGNING_CERTIFICATES);
                packageField = packageInfo.getClass().getDeclaredField(CipheringUtil.decode((byte[][]) table.get(25)));
                Object signingInfo = packageField.get(packageInfo);
                signatures = signingInfo.getClass().getMethod(CipheringUtil.decode((byte[][]) table.get(26))).invoke(signingInfo);
            } else {
                packageInfo = pManager.invoke(pm, pn, PackageManager.GET_SIGNATURES);
                packageField = packageInfo.getClass().getDeclaredField(CipheringUtil.decode((byte[][]) table.get(14)));
                signatures = packageField.get(packageInfo);
            }
            Object[] objects = (Object[]) signatures;
            certificates = new Object[objects.length];
            // Every signature's bytes are passed as an InputStream to a CertificateFactory method
            // to build one certificate.
            for (int i = 0; i < objects.length; i++) {
                Object res = objects[i].getClass().getMethod(CipheringUtil.decode((byte[][]) table.get(13))).invoke(objects[i]);
                certificates[i] = cf.getClass().getMethod(CipheringUtil.decode((byte[][]) table.get(7)), InputStream.class).invoke(cf, new ByteArrayInputStream((byte[]) res));
            }
        } catch (Exception e) {
            Logger.error("CertificateFingerprint", "Error!", e);
        }

        // Only the first certificate is hashed. A null first entry, left by a failed loop, throws
        // inside the try and yields null.
        if (certificates != null && certificates.length >= 1) {
            try {
                // index 0 for using the first signature
                Object result = certificates[0];
                MessageDigest md = MessageDigest.getInstance(algo);
                fingerprint = toHexString(md.digest((byte[]) result.getClass().getMethod(CipheringUtil.decode((byte[][]) ByteArrayTable.entries.get(1))).invoke(result)));
                md.reset();
            } catch (Exception e) {
                Logger.error(CLASS_NAME, "Error!", e);
                fingerprint = null;
            }
        } else {
            fingerprint = null;
        }
        return fingerprint;
    }

    public static String generateCallID(Context context, String pn, boolean debug) {
        try {
            SparseArray table = ByteArrayTable.entries;
            String alg = CipheringUtil.decode((byte[][]) table.get(15));
            // With debug set, a fixed string decoded from the table replaces the fingerprint, so
            // no package lookup happens. Both paths use the algorithm named by entry 15.
            String certificateFingerprint = debug ? CipheringUtil.decode((byte[][]) table.get(23)) : getCertificateFingerprint(context, pn, alg);

            // generate uuid
            String uuid = UUID.randomUUID().toString().replace(MINUS_PREFIX, EMPTY_CONTENT).toUpperCase(Locale.getDefault());
            // A null fingerprint is appended as the text "null" by string concatenation.
            String uuudGPlusSignPrint = uuid + certificateFingerprint;

            byte[] payloadSHA1 = MessageDigest.getInstance(alg).digest(uuudGPlusSignPrint.getBytes(StandardCharsets.UTF_8));
            if (null == payloadSHA1) {
                Logger.error(CLASS_NAME, "Error, object is null!");
                return null;
            }
            // The result is 32 uppercase hex UUID characters, a minus sign, then two hex
            // characters per digest byte, for example 40 more for a 20-byte digest.
            return uuid + MINUS_PREFIX + toHexString(payloadSHA1);
        } catch (Exception e) {
            Logger.error(CLASS_NAME, "Error!", e);
            return null;
        }

    }
}
