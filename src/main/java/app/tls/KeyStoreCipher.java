/*
 * Encrypts and decrypts strings with an AES-GCM key kept in the Android keystore under an alias
 * from SdkConfigurationManager, and ensureKey creates or replaces that key when needed. encrypt
 * returns Base64 text and blanks the cached plaintext, while decrypt turns Base64 text back into a
 * string and keeps it in a static field so later calls return it without the keystore. clearKeys
 * and the decrypt failure path delete the key entry and clear the EncryptedKeysSharedPreferences
 * file. decrypt and clearKeys synchronize on the lock object that getInstance sets up.
 */
package app.tls;

import app.async.tasks.SdkConfigurationManager;
import app.media.StringUtil;
import core.SdkEnvironment;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.dormeren.smartms.lib.logger.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

public final class KeyStoreCipher {
  /**
   * Built lazily by getInstance; the constructor alone leaves lock null.
   */
  public static KeyStoreCipher instance = null;
  /**
   * Used by both encrypt and decrypt, which must pass the same nonce for a ciphertext to decrypt.
   */
  public static final byte[] gcmIv;
  /**
   * Holds the last decrypted plaintext, with a blank value meaning nothing is cached. It is static
   * and shared by every instance, while lock belongs to each instance.
   */
  public static String cachedValue;
  // Also used by TlsConfiguration to carry the cipher suite names.
  public Object lock;

  static {
    gcmIv = new byte[]{55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44};
    cachedValue = "";
  }

  /**
   * Every caller checks and assigns under the class lock, so no caller can receive the instance
   * before its lock is set.
   */
  public static KeyStoreCipher getInstance() {
    synchronized (KeyStoreCipher.class) {
      if (instance == null) {
        instance = new KeyStoreCipher();
        instance.lock = new Object();
      }
    }
    return instance;
  }

  public static String encrypt(String data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
    KeyStore ks = null;
    // ensureKey runs before the null check, so a null argument can still create a key before the
    // IllegalArgumentException is thrown.
    ensureKey();
    if (data != null) {
      Cipher cipher =  Cipher.getInstance("AES/GCM/NoPadding");
      ks = KeyStore.getInstance("AndroidKeyStore");
      ks.load(null);
      String alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
      Key key = null;
      if (!StringUtil.isBlank(alias)) key = ks.getKey(alias, null);
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, gcmIv));
      // Blanking the cache makes the next decrypt read the keystore and its argument again, rather
      // than return the earlier plaintext.
      cachedValue = "";
      // Flag 0 is Base64.DEFAULT, which inserts line breaks in long output; decrypt decodes with
      // the same flag.
      return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), 0);
    } else {
      throw new IllegalArgumentException("Data to be decrypted must be non null");
    }
  }

  /**
   * There are three outcomes. A secret or private key entry under the alias is left alone. A
   * missing entry, including the case where a blank alias skips the lookup, leads to a new key. An
   * entry of any other type is deleted, the preferences file is cleared and a new key is
   * generated. In every case, no key is generated while the alias is blank.
   */
  public static void ensureKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
    KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
    ks.load(null);
    String alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
    KeyStore.Entry entry = null;
    if (!StringUtil.isBlank(alias)) {
      entry = ks.getEntry(alias, null);
    }
    if (entry == null) {
      KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
      if (!StringUtil.isBlank(alias)) {
        // The key is limited to GCM without padding, matching the AES/GCM/NoPadding transformation
        // used elsewhere in this class. With randomized encryption turned off, the keystore
        // accepts the nonce that encrypt supplies.
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
        keyGenerator.generateKey();
      }
    } else if (!(entry instanceof KeyStore.SecretKeyEntry || (entry instanceof KeyStore.PrivateKeyEntry))) {
      // The entry is deleted only when the keystore holds at least one alias.
      if(ks.aliases() != null && ks.aliases().hasMoreElements()) {
        alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
        if (!StringUtil.isBlank(alias)) {
          ks.deleteEntry(alias);
        }
      }
      // The preferences file is cleared together with the removed entry, before the new key is
      // made.
      SdkEnvironment.sdkState.context.getSharedPreferences("EncryptedKeysSharedPreferences", 0).edit().clear().commit();
      KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
      if (!StringUtil.isBlank(alias)) {
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
        keyGenerator.generateKey();
      }
    }
  }

  /**
   * Once a value is cached, any later call returns it whatever the argument is, until encrypt or
   * clearKeys blanks the cache. A cache hit skips the lock, and the second check inside the lock
   * keeps two waiting threads from both decrypting.
   */
  public String decrypt(String encrypted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
    if (!StringUtil.isBlank(cachedValue))
      return cachedValue;
    synchronized (lock) {
      if (StringUtil.isBlank(cachedValue)) {
        ensureKey();
        if (encrypted != null) {
          // Base64.decode throws IllegalArgumentException on malformed input, before any keystore
          // work.
          byte[] encryptedValueBytes = Base64.decode(encrypted, 0);
          KeyStore ks = null;
          Cipher cipher = null;
          try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            String alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
            Key key = null;
            if (!StringUtil.isBlank(alias)) {
              key = ks.getKey(alias, null);
            }

            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, gcmIv));
          } catch (InvalidKeyException | IOException e) {
            ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            String alias = null;
            if(ks.aliases() != null && ks.aliases().hasMoreElements()) {
              alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
              if (!StringUtil.isBlank(alias)) {
                ks.deleteEntry(alias);
              }
            }
            SdkEnvironment.sdkState.context.getSharedPreferences("EncryptedKeysSharedPreferences", 0).edit().clear().commit();
            throw e;
          }
          // doFinal checks the 128-bit GCM tag, so a wrong key or altered data throws here,
          // outside the cleanup above, and nothing is cached.
          byte[] results = cipher.doFinal(encryptedValueBytes);
          cachedValue = new String(results, "UTF-8");
          return cachedValue;
        } else {
          throw new IllegalArgumentException("Data to be decrypted must be non null");
        }
      }
      // Reached when another thread filled the cache while this one waited for the lock.
      return cachedValue;
    }
  }

  public void clearKeys() {
    synchronized (lock) {
      // The cache is blanked first, so even if keystore access fails, the next decrypt reads its
      // argument again.
      cachedValue = "";
      try {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        if(ks.aliases() != null && ks.aliases().hasMoreElements()) {
          String alias = SdkConfigurationManager.getInstance().getKeystoreAlias(SdkEnvironment.sdkState.context);
          if (!StringUtil.isBlank(alias)) {
            ks.deleteEntry(alias);
          }
        }
        SdkEnvironment.sdkState.context.getSharedPreferences("EncryptedKeysSharedPreferences", 0).edit().clear().commit();

      } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
        // Failures are only logged; when the keystore step throws, the preferences file is left as
        // it is.
        Logger.e(null, e, "Error when trying to remove keys!");
      }
    }
  }

}
