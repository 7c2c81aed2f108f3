/*
 * Holds the JCA names used for cryptographic lookups: plain AES, AES in CTR or GCM mode without
 * padding, HMAC with SHA-256, and SHA-256.
 */
package com.dormeren.smartms.lib.crypto.crypto;

public class AlgorithmConstants {
    public static final String ALGORITHM_AES = "AES";
    public static final String ALGORITHM_AES_CTR_NO_PADDING = "AES/CTR/NoPadding";
    public static final String ALGORITHM_AES_GCM_NO_PADDING = "AES/GCM/NoPadding";

    public static final String HMAC_SHA_256 = "HmacSHA256";
    public static final String SHA_256="SHA-256";
}
