/*
 * Decodes a string from a two-row byte array. Row 0 holds the data, and the first byte of row 1
 * gives how many bytes to skip before each kept byte. Each kept byte is shifted by the number of
 * kept bytes, added at even positions and subtracted at odd ones, and the result is read as UTF-8.
 */
package com.dormeren.smartms.lib.crypto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CipheringUtil {
    private CipheringUtil() {

    }

    /**
     * A null or empty source returns null, and a source with only one row throws
     * ArrayIndexOutOfBoundsException at source[1]. A salt of zero or less keeps every byte.
     */
    public static String decode(byte[][] source) throws UnsupportedEncodingException {
        if (source != null && source.length != 0) {
            byte[] decodedData = source[0];
            byte salt = source[1][0];
            ArrayList<Byte> raw = new ArrayList<>();
            int index = 0;
            boolean isFiltered = true;
            // Example: data 10,20,30,40,50,60 with salt 2 skips to index 2 and keeps 30, then
            // skips to 5 and keeps 60. That gives two kept bytes, which become 30+2=32 and
            // 60-2=58. If a skip lands exactly on the end, the loop stops without reading.
            do {
                if (!isFiltered) {
                    raw.add(decodedData[index]);
                    index++;
                    isFiltered = true;
                    continue;
                }

                for (int i = 0; i < salt; i++) {
                    index++;
                }
                isFiltered = false;
            } while (index < decodedData.length);
            int rawLength = raw.size();
            byte[] rawArray = new byte[rawLength];
            for (int i = 0; i < raw.size(); i++) {
                rawArray[i] = raw.get(i);
            }
            for (int i = 0; i < rawLength; i++) {
                if (i % 2 == 0) {
                    // Casting back to byte keeps only the low 8 bits, so sums past the byte range
                    // wrap.
                    rawArray[i] = (byte) (rawArray[i] + rawLength);
                } else {
                    rawArray[i] = (byte) (rawArray[i] - rawLength);
                }
            }
            return new String(rawArray, "UTF-8");
        }
        return null;


    }
}
