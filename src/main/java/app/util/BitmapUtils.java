package app.util;

import android.graphics.Bitmap;

import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import app.async.tasks.SdkConfigurationManager;
import app.mybusiness.helper.MyBusinessFileStorage;
import app.storage2.AppStorage;
import app.tls.KeyStoreCipher;
import core.SdkEnvironment;
import serialization.BytesPair;

/**
 * The helpers R8 gathered under the name BitmapUtils (its callers import it under a dozen
 * packages): the secrets sealed with the app's Android Keystore key, the MyBusiness paths, the
 * emergency message settings kept by the messaging and upgrade code, and the bitmaps of the
 * MyBusiness attachments and of the photo editor.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Seals the bytes with the app's AES-GCM key of the Android Keystore (the alias of the SDK
     * configuration, made by KeyStoreCipher when missing): the IV the keystore picked first, the
     * encrypted bytes second.
     */
    public static BytesPair encrypt(byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
            byte[] data = cipher.doFinal(input);
            return new BytesPair(cipher.getIV(), data);
        } catch (GeneralSecurityException | IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the bytes that {@link #encrypt(byte[])} sealed. */
    public static byte[] decrypt(BytesPair sealed) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new GCMParameterSpec(128, sealed.getFirstBytes()));
            return cipher.doFinal(sealed.getSecondBytes());
        } catch (GeneralSecurityException | IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Key getSecretKey() throws GeneralSecurityException, IOException {
        KeyStoreCipher.ensureKey();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore.getKey(SdkConfigurationManager.getKeystoreAlias(SdkEnvironment.sdkState.context), null);
    }

    /** The folder of one process's files (AppStorage.getProcessFolderPath). */
    public static String getProcessDirectory(String processUUID) {
        return AppStorage.getProcessFolderPath(processUUID);
    }

    /** The folder of one template's package (MyBusinessFileStorage.getTemplatesFolderPath). */
    public static String templateFilePath(String templateUUID) {
        return MyBusinessFileStorage.getTemplatesFolderPath(templateUUID);
    }

    /** Stores the thread of the emergency alert just sent as the current emergency thread. */
    public static void saveEmergencyThreadId(String threadId) {
        EmergencyMessageSettings.putEmergencyMessageCurrentThreadId(threadId);
    }

    /** Copies the former "EmergencyAlertStatus" value into the emergency message type. */
    public static void copyEmergencyAlertStatus(long emergencyAlertStatus) {
        EmergencyMessageSettings.putEmergencyMessageType(emergencyAlertStatus);
    }

    /** The attachment thumbnail of the bitmap (BitmapUtil.createThumbnail); null for a null bitmap. */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        return BitmapUtil.createThumbnail(SdkEnvironment.sdkState.context, bitmap);
    }

    /**
     * The photo editor's drawing cache cut to the bounds of its non-transparent pixels, as a new
     * bitmap (the cache itself is dropped when the view's drawing cache is turned off). A fully
     * transparent image is returned whole.
     */
    public static Bitmap toBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return source.copy(source.getConfig(), false);
        }
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
    }
}
