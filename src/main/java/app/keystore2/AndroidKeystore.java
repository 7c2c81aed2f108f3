/*
 * Wraps the Android Keystore to create 256-bit AES keys for GCM with no padding, check whether
 * such a key exists, and open one as an AEAD object that is tested before it is returned. Each
 * caller name goes through KeyAliasEncoder.toAlias before any keystore use, so one name always
 * reaches the same stored alias. Key creation checks and generates under a class-wide lock, while
 * the instance methods synchronize on the instance.
 */
package app.keystore2;

import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import cryptoutil.KeyAliasEncoder;
import cryptoutil.RandomBytes;

/**
 * Creates, checks and opens AES-GCM keys kept in the Android Keystore.
 */
public final class AndroidKeystore {
    /**
     * Guards the check-then-generate sequence of {@link #createKeyIfMissing(String)}.
     */
    public static final Object lock = new Object();

    /**
     * containsKey replaces this after a NullPointerException, so it may not be the instance loaded
     * in the constructor.
     */
    public KeyStore keyStore;

    public AndroidKeystore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
            KeyStore keyStore;
            try {

                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // Loading with null opens the Android Keystore; it takes no stream or password.
                keyStore.load(null);
            } catch (GeneralSecurityException | IOException ex) {
                // Every load failure is wrapped unchecked, so the checked exceptions this
                // constructor declares do not escape from here.
                throw new IllegalStateException(ex);
            }
            this.keyStore = keyStore;
    }



    /**
     * Returns true only when this call generated the key, and false when the alias already
     * existed.
     */
    public static boolean createKeyIfMissing(String str)
            throws GeneralSecurityException {
            AndroidKeystore manager;
            try {
                // A new keystore view is opened on every call.
                manager = new AndroidKeystore();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            // Check and generate run under one lock, so two callers of this method with the same
            // name cannot both see the key missing and both generate it.
            synchronized (lock) {
                if (manager.containsKey(str)) {
                    return false;
                }
                generateKey(str);
                return true;
            }

    }

    public static void generateKey(String str)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException {

            String name = KeyAliasEncoder.toAlias(str);
            KeyGenerator generate = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Purposes 1 | 2 are the platform's encrypt and decrypt flags combined.
            generate.init(
                    new KeyGenParameterSpec.Builder(name, 1 | 2)
                            .setKeySize(256)
                            .setBlockModes("GCM")
                            .setEncryptionPaddings("NoPadding")
                            .build());
            generate.generateKey();
    }

    public final synchronized AddressWidget getAead(String str)
            throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        AddressWidget aead = new AddressWidget(KeyAliasEncoder.toAlias(str),keyStore);
        // A 10-byte random message with empty associated data is encrypted and decrypted once. If
        // the round trip does not return the same bytes, the key is rejected with
        // KeyStoreException instead of being handed out.
        byte[] hello = RandomBytes.randBytes(10);
        byte[] aad = new byte[0];
        byte[] result=aead.decrypt(aead.encrypt(hello, aad), aad);
        if (!Arrays.equals(hello, result)) {
            throw new KeyStoreException("cannot use Android Keystore: encryption/decryption of non-empty message and empty aad returns an incorrect result");
        }
        return aead;
    }

    public final synchronized boolean containsKey(String str)
            throws GeneralSecurityException {
            String alias = KeyAliasEncoder.toAlias(str);
            try {
                // A NullPointerException from this lookup triggers exactly one reopen and retry.
                return this.keyStore.containsAlias(alias);
            } catch (NullPointerException unused) {
                // Wait a short random time, then reopen the key store and ask again.
                try {
                    // The delay is 0 to 39 ms, because Math.random() is below 1, so multiplying by
                    // 40 and truncating gives at most 39.
                    int random = (int) (Math.random() * 40.0d);
                    try {
                        Thread.sleep(random);
                    } catch (InterruptedException ex) {
                        // The interrupt flag is kept; the key store is reopened either way.
                        Thread.currentThread().interrupt();
                    }
                    this.keyStore = KeyStore.getInstance("AndroidKeyStore");
                    this.keyStore.load(null);
                } catch (IOException e) {
                    // Only IOException is wrapped here; security exceptions from reopening
                    // propagate as declared.
                    throw new GeneralSecurityException(e);
                }
                // The retry is not guarded, so a second failure propagates to the caller.
                return this.keyStore.containsAlias(alias);
            }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
