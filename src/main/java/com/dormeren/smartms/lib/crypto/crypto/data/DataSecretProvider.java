package com.dormeren.smartms.lib.crypto.crypto.data;

import android.content.Context;

import java.io.IOException;
import java.security.SecureRandom;

import app.util.StringUtils;

import serialization.BytesPair;

import app.util.BitmapUtils;

/**
 * High-level class to get a saved data secret or create and save a brand
 * new one.
 */
public class DataSecretProvider {

    private final Context mContext;

    public DataSecretProvider(Context context) {
        // The application context is kept so a short-lived component is not held by this provider.
        mContext = context.getApplicationContext();
    }


    private DataSecret getEncryptedDataSecret(String encryptedSecretJson) {
        BytesPair encryptedData = BytesPair.gson.fromJson(encryptedSecretJson, BytesPair.class);
        byte[] secret = BitmapUtils.decrypt(encryptedData);
        // Secret is in the form of a byte array.
        return new DataSecret(secret);
    }

    /**
     * Helper method to get the secret from the unencrypted pref, store it
     * encrypted and erase the unencrypted pref.
     */
    private DataSecret getUnencryptedDataSecret(Context context, String unencryptedSecret) {
        try {
            // A stored value with an odd number of characters makes this throw, which is turned
            // into an AssertionError below.
            DataSecret secret = new DataSecret(unencryptedSecret);

            // Create and store and encrypted secret.
            byte[] bytes = secret.asBytes();
            BytesPair crypt = BitmapUtils.encrypt(bytes);
            String encryptedString = BytesPair.gson.toJson(crypt);
            // The encrypted copy is written before the plain one is erased, so an interruption
            // between the two leaves the secret recoverable.
            StringUtils.getUserSharedPreference(context).edit().putString("pref_data_encrypted_secret", encryptedString).apply();

            //Erase unencrypted
            StringUtils.getUserSharedPreference(context).edit().putString("pref_data_unencrypted_secret", null).apply();
            return secret;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private DataSecret createAndStoreDataSecret(Context context) {
        // Makes a new 32-byte random secret, which is only stored in encrypted form.
        SecureRandom random = new SecureRandom();
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        DataSecret dataSecret = new DataSecret(secret);

        // Create and store an encrypted secret.
        byte[] bytes = dataSecret.asBytes();
        BytesPair bytesPair = BitmapUtils.encrypt(bytes);
        String encryptedString = BytesPair.gson.toJson(bytesPair);
        StringUtils.getUserSharedPreference(context).edit().putString("pref_data_encrypted_secret", encryptedString).apply();

        return dataSecret;
    }

    public DataSecret getOrCreateDataSecret() {
        String encrypted = StringUtils.getUserSharedPreference(mContext).getString("pref_data_encrypted_secret", null);
        String unencrypted = StringUtils.getUserSharedPreference(mContext).getString("pref_data_unencrypted_secret", null);

        // A plain secret takes priority over an encrypted one, so it is migrated on the first call
        // that finds it.
        if (unencrypted != null) {
            // The encrypted secret is created from the unencrypted secret,
            // then the unencrypted secret pref is erased.
            return getUnencryptedDataSecret(mContext, unencrypted);
        } else if (encrypted != null) {
            return getEncryptedDataSecret(encrypted);
        } else {
            // No current secret found in preferences, lets create one
            return createAndStoreDataSecret(mContext);
        }
    }

}
