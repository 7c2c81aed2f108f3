/*
 * Builds a shared default TLS configuration holding four ECDHE GCM cipher suite names, with the
 * AES-256 suites first, and supplies the protocol version names to enable, adding a second version
 * on API 29 and above. The names reach the configuration through a KeyStoreCipher's lock field,
 * which the constructor reads back as a String array.
 */
package app.tls;

import android.os.Build;

import java.util.ArrayList;

public final class TlsConfiguration {
    public static final TlsConfiguration defaultConfig;
    public final String[] cipherSuites;

    static {
        CipherSuite[] suites = new CipherSuite[] {
            CipherSuite.ecdsaAes256GcmSha384,
            CipherSuite.rsaAes256GcmSha384,
            CipherSuite.ecdsaAes128GcmSha256,
            CipherSuite.rsaAes128GcmSha256
        };
        // Only the lock field of this object is used, as a carrier for a copy of the suite names.
        KeyStoreCipher builder = new KeyStoreCipher();

        String[] cipherNames = new String[suites.length];
        for (int i = 0; i < suites.length; i++)
            cipherNames[i] = suites[i].name;

        builder.lock = cipherNames.clone();

        // This version list is only checked for emptiness here; tlsVersions works it out again for
        // each socket.
        int[] versions;
        if (Build.VERSION.SDK_INT >= 29) {
            versions = new int[] {2, 1};
        } else {
            versions = new int[] {2};
        }

        String[] versionNames = new String[versions.length];
        for (int i = 0; i < versions.length; i++)
            versionNames[i] = RemoteSettingsKey.INSTANCE.tlsVersionName(versions[i]);

        // Cannot trigger with the fixed lists above, which hold one or two entries.
        if (versionNames.length == 0)
            throw new IllegalArgumentException("At least one TLS version is required");

        defaultConfig =
                new TlsConfiguration(builder);
    }

    /**
     * An object whose lock is not a String[] makes this cast throw ClassCastException.
     */
    public TlsConfiguration(KeyStoreCipher builder ) {
        cipherSuites = (String[]) builder.lock;
    }

    /**
     * API 29 and above yields the names for codes 2 then 1, and older levels yield only the name
     * for code 2, as mapped by RemoteSettingsKey.
     */
    public static String[] tlsVersions() {
        int[] versions;
        if (Build.VERSION.SDK_INT >= 29) {
            versions = new int[] {2, 1};
        } else {
            versions = new int[] {2};
        }
        ArrayList result = new ArrayList(versions.length);
        for (int i = 0, count = versions.length; i < count; i++) {
            int version = versions[i];
            result.add(RemoteSettingsKey.INSTANCE.tlsVersionName(version));
        }
        return (String[]) result.toArray(new String[0]);
    }
}
