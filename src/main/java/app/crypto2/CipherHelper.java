/*
 * Builds AES-GCM ciphers with 128-bit tags from raw key bytes and uses them to turn strings into
 * unpadded Base64 text and back. The static getters log and return null on any failure. Encrypt
 * and decrypt turn such a null, or a caught crypto or format error, into returning their input
 * unchanged. Both instance methods go through the modern getters, which pair a fresh random
 * 12-byte IV with each encryption and store it at the front of the output.
 */
package app.crypto2;

import android.util.Base64;
import android.util.Pair;

import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants;
import com.dormeren.smartms.lib.crypto.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.keystore.CipherPreferencesBase;

public final class CipherHelper extends CipherPreferencesBase {
    public static CipherHelper instance = null;
    public static CipherHelper altInstance = null;

    /**
     * Builds an AES-GCM decrypt cipher for the given key and IV; any failure, such as a key length
     * AES rejects, is logged and yields null.
     */
    public static Cipher getClassicDecryptCipher(byte[] secretKeyBytes, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_GCM_NO_PADDING);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, AlgorithmConstants.ALGORITHM_AES);
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, spec);
            return cipher;
        } catch (Exception exception) {
            Logger.error("ClassicCipherPreferences", "getDecryptCipher", exception);
            return null;
        }
    }

    /**
     * Same construction as the classic decrypt getter, logged under a different tag; decrypt
     * treats its null as a reason to return the input.
     */
    public static Cipher getModernDecryptCipher(byte[] secretKeyBytes, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_GCM_NO_PADDING);
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, AlgorithmConstants.ALGORITHM_AES);
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            return cipher;
        } catch (Exception e) {
            Logger.error("ModernCipherPreferences", "getDecryptCipher", e);
            return null;
        }
    }

    /**
     * Returns only the cipher, since the IV is fixed here rather than generated, so there is
     * nothing for the caller to store; errors are logged and give null.
     */
    public static Cipher getClassicEncryptCipherWithIv(byte[] secretKeyBytes) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_GCM_NO_PADDING);
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, AlgorithmConstants.ALGORITHM_AES);
            // Classic format: fixed all-zero IV that is not stored with the output
            byte[] staticIV = new byte[12];
            GCMParameterSpec spec = new GCMParameterSpec(128, staticIV);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
            return cipher;
        } catch (Exception exception) {
            Logger.error("ClassicCipherPreferences", "getEncryptCipherWithIv", exception);
            return null;
        }
    }

    /**
     * Draws a new 12-byte IV from SecureRandom on every call and returns it with the cipher,
     * because the caller must write it into the output for decryption to rebuild the same
     * GCMParameterSpec.
     */
    public static Pair<Cipher, byte[]> getModernEncryptCipherWithIv(byte[] secretKeyBytes) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_GCM_NO_PADDING);
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, AlgorithmConstants.ALGORITHM_AES);
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
            return Pair.create(cipher, iv);
        } catch (Exception exception) {
            Logger.error("ModernCipherPreferences", "getEncryptCipherWithIv", exception);
            return null;
        }
    }

    @Override
    public String decrypt(String cipherText, byte[] secretKeyBytes) {
        // Null and empty input pass straight through without building a cipher.
        if (cipherText == null || cipherText.length() == 0)
            return cipherText;

        try {
            // Layout: 12-byte IV, 16-byte tag, then the encrypted data
            byte[] decoded = Base64.decode(cipherText, Base64.NO_PADDING | Base64.NO_WRAP);
            byte[] iv = new byte[12];
            System.arraycopy(decoded, 0, iv, 0, iv.length);
            byte[] tag = new byte[16];
            System.arraycopy(decoded, 12, tag, 0, tag.length);

            Cipher cipher = getModernDecryptCipher(secretKeyBytes, iv);
            if (cipher == null)
                return cipherText;

            // With fewer than 28 decoded bytes this size goes negative or the copies above run
            // past the end; both exceptions are caught below and the input is returned.
            byte[] encryptedData = new byte[decoded.length - 28];
            System.arraycopy(decoded, 28, encryptedData, 0, encryptedData.length);

            // Java's GCM decryption expects the tag after the data, so the pieces are passed as
            // data then tag, reversing the stored tag-first order.
            byte[] encryptedWithTag = CipherPreferencesBase.combine(new byte[][]{encryptedData, tag});
            // doFinal checks the tag; a wrong key or altered text throws AEADBadTagException, a
            // BadPaddingException, which is caught below.
            byte[] clear = cipher.doFinal(encryptedWithTag);
            return new String(clear, StandardCharsets.UTF_8);
        } catch (BadPaddingException | IllegalBlockSizeException | IllegalArgumentException
                 | IndexOutOfBoundsException | NegativeArraySizeException e) {
            // Every caught decode, layout or tag failure ends here and hands back the original
            // text, so callers always get a string.
            Logger.error("ModernCipherPreferences", "decrypt", e);
            return cipherText;
        }
    }

    @Override
    public String encrypt(String cipherText, byte[] secretKeyBytes) {
        if (cipherText.length() == 0)
            return cipherText;
        try {
            byte[] clear = cipherText.getBytes(StandardCharsets.UTF_8);
            // A null pair means cipher setup failed; the input is then returned as given.
            Pair<Cipher, byte[]> cipherWithIv = getModernEncryptCipherWithIv(secretKeyBytes);
            if (cipherWithIv == null)
                return cipherText;

            Cipher cipher = cipherWithIv.first;
            byte[] iv = cipherWithIv.second;
            // doFinal returns the ciphertext followed by the 16-byte tag, so 5 UTF-8 bytes come
            // back as 21.
            byte[] encryptedWithTag = cipher.doFinal(clear);

            // Layout: 12-byte IV, 16-byte tag, then the encrypted data
            byte[] encryptedData = new byte[encryptedWithTag.length - 16];
            System.arraycopy(encryptedWithTag, 0, encryptedData, 0, encryptedData.length);
            byte[] tag = new byte[16];
            System.arraycopy(encryptedWithTag, encryptedData.length, tag, 0, tag.length);

            // Continuing the example: 12 IV bytes, 16 tag bytes and 5 data bytes make 33 bytes,
            // which encode to 44 Base64 characters with no padding or line breaks.
            byte[] output = CipherPreferencesBase.combine(new byte[][]{iv, tag, encryptedData});
            return Base64.encodeToString(output, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            Logger.error("ModernCipherPreferences", "encrypt", e);
            return cipherText;
        }
    }
}
