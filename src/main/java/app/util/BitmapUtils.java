package app.util;

import android.graphics.Bitmap;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import app.async.tasks.SdkConfigurationManager;
import serialization.BytesPair;

/**
 * The helpers R8 gathered under the name BitmapUtils (its callers import it under a dozen
 * packages): the secrets sealed with the app's Android Keystore key and the bitmap of the photo
 * editor.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Seals the bytes with the app's AES-GCM key of the Android Keystore (getSecretKey): the IV
     * the keystore picked first, the encrypted bytes second.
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

    /**
     * The Keystore key of the sealed secrets, under an alias of its own, made when missing: a new
     * registration clears the account's key (KeyStoreCipher.clearKeys) but the database secret it
     * sealed must still open.
     */
    private static Key getSecretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = SdkConfigurationManager.SDK_KEYSTORE_ALIAS + "_data_secret";
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            generator.generateKey();
        }
        return keyStore.getKey(alias, null);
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

    /**
     * The search highlight: every occurrence of the query in the view's current text, matched
     * without regard to case and without overlaps, gets a background of the given colour (as
     * ViewHelper.highlightAllOccurrences marks its search results with its fixed colour). The callers
     * set the text first. A null or empty query, or an empty text, leaves the view as it is. The last
     * argument (10, and 8 for the message bubble) is passed by every caller, but what it stands for
     * is not readable from them, so it is not used.
     */
    public static void highlightText(TextView view, String query, @ColorInt int color, int unused) {
        if (view == null || query == null || query.isEmpty()) {
            return;
        }
        CharSequence text = view.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        String upperText = text.toString().toUpperCase(Locale.getDefault());
        String upperQuery = query.toUpperCase(Locale.getDefault());
        SpannableString spannable = new SpannableString(text);
        boolean found = false;
        int from = 0;
        while (from < upperText.length()) {
            int start = upperText.indexOf(upperQuery, from);
            int end = start + upperQuery.length();
            if (start == -1 || end > text.length()) {
                break;
            }
            spannable.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
            from = end;
        }
        if (found) {
            view.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }
}
