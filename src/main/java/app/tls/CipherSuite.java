/*
 * Interns cipher suite names so that each distinct name maps to one shared CipherSuite, held in a
 * static TreeMap ordered by CipherSuiteComparator. The four constants are made through intern
 * while the class initializes, so they are the first entries in the cache.
 */
package app.tls;

import java.util.TreeMap;

public final class CipherSuite {
    /**
     * Must stay declared above the constants, since static fields initialize in textual order and
     * intern would otherwise find cache still null.
     */
    public static final TreeMap cache = new TreeMap(new CipherSuiteComparator());
    public static final CipherSuite ecdsaAes128GcmSha256 =
            intern("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
    // TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384
    public static final CipherSuite ecdsaAes256GcmSha384 =
            intern("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
    // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
    public static final CipherSuite rsaAes128GcmSha256 =
            intern("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
    // tls ecdhe rsa with aes 256 gcm sha384
    public static final CipherSuite rsaAes256GcmSha384 =
            intern("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
    public final String name;

    public CipherSuite(String str) {
        this.name = str;
    }

    /**
     * Lookup and insert run under the class lock, so two threads interning one name get the same
     * object. The comparator skips the first four characters, so "SSL_X" and "TLS_X" share one
     * entry, and whichever is interned first keeps its name.
     */
    public static CipherSuite intern(String str) {
        synchronized (CipherSuite.class) {
            TreeMap treeMap = cache;
            CipherSuite cipherSuite = (CipherSuite) treeMap.get(str);
            if (cipherSuite != null) {
                return cipherSuite;
            }
            CipherSuite cipherSuite2 = new CipherSuite(str);
            treeMap.put(str, cipherSuite2);
            return cipherSuite2;
        }
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
