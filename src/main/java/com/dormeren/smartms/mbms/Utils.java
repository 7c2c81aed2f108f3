/*
 * Converts TMGIs between a 48-bit value held in a long and a 6-byte big-endian array, and formats
 * them for logs. tmgiToLongs splits a longer array into consecutive 6-byte TMGIs.
 */
package com.dormeren.smartms.mbms;

import java.security.InvalidParameterException;

/**
 * Utility class containing some low-level methods.
 *
 */
public class Utils
    {
    /**
     * Byte length of one TMGI.
     */
    static final int TMGI_LENGTH=6;

    /**
     * Converts a TMGI long into its 6-byte array.
     */
    public static byte[] tmgiToBytes(long tmgi)
        {
        // Keeps only the low 48 bits, most significant byte first; for example, 0x010203040506
        // gives {01,02,03,04,05,06}.
        return new byte[]{(byte) (tmgi >> 40), (byte) (tmgi >> 32), (byte) (tmgi >> 24), (byte) (tmgi >> 16), (byte) (tmgi >> 8), (byte) tmgi};
        }

    public static long tmgiToLong(byte[] tmgi) throws InvalidParameterException
        {
        // A null array, or any length other than 6, is rejected.
        if ((tmgi == null) || (tmgi.length != TMGI_LENGTH))
            {
            throw new InvalidParameterException("Invalid byte array");
            }
        long ret = 0;
        for (byte b : tmgi)
            {
            // Masking with 0xFF stops a negative byte such as 0x80 from sign-extending over the
            // bits already shifted in.
            ret = (ret << 8) | (b & 0xFF);
            }
        return ret;
        }

    public static long[] tmgiToLongs(byte[] tmgi) throws InvalidParameterException
        {
        if ((tmgi == null) || ((tmgi.length % TMGI_LENGTH) != 0))
            {
            throw new InvalidParameterException("Invalid byte array");
            }

        // Holds one long per 6-byte group; for example, 12 bytes give 2 TMGIs, and an empty array
        // gives an empty result.
        final long[] tmgis = new long[tmgi.length / TMGI_LENGTH];
        for (int i = 0; i < tmgi.length; i++)
            {
            // i / 6 selects the TMGI that the byte belongs to, so bytes 0 to 5 fill the first
            // entry and bytes 6 to 11 the second.
            tmgis[i / TMGI_LENGTH] = (tmgis[i / TMGI_LENGTH] << 8) | (tmgi[i] & 0xFF);
            }
        return tmgis;
        }

    public static String tmgiToString(long tmgi)
        {
        byte[] bytes = tmgiToBytes(tmgi);
        // The hex form drops leading zeros, while the byte form always shows six bytes.
        return "'0x" + Long.toHexString(tmgi) + "' / " + tmgiToString(bytes);
        }

    public static String tmgiToString(byte[] tmgi)
        {
        String res = "";
        for (int i = 0; i < tmgi.length; i++)
            {
            // The %02x format prints a negative byte as its unsigned value, so -1 becomes "ff";
            // every byte is followed by a space, including the last one.
            res += String.format("%02x ", tmgi[i]);
            }
        return res;
        }
    }
