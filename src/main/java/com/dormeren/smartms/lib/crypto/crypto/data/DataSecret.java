package com.dormeren.smartms.lib.crypto.crypto.data;

import java.io.IOException;

public class DataSecret {

  private final byte[] mKey;
  private final String mEncoded;

  public DataSecret(final String encoded) throws IOException {
    // From H to byte[]
    final char[] H = encoded.toCharArray();
    final int len = H.length;

    // Two hex characters make one byte, so an odd length cannot be decoded.
    if ((len & 0x01) != 0) {
      throw new IOException("Odd number of characters.");
    }

    final byte[] result = new byte[len >> 1];
    for (int i = 0, j = 0; j < len; i++) {
      // Character.digit returns -1 for a non-hex character, which is not rejected here and
      // corrupts the byte.
      int f = Character.digit(H[j], 16) << 4;
      j++;
      f = f | Character.digit(H[j], 16);
      j++;
      result[i] = (byte) (f & 0xFF);
    }

    mKey = result;
    mEncoded = encoded;
  }

  /**
   * The array is cloned on the way in and in asBytes, so callers cannot change the stored key.
   */
  public DataSecret(final byte[] key) {
    // Create H and keep key.
    // From byte[] to H
    mKey = key.clone();

    // The hex digit table of commons-codec's Hex.encodeHex (lowercase), which R8 had merged away.
    final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    final StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < key.length; i++) {
      // Masking with 0x0F after the shift drops the sign extension of negative bytes, e.g.
      // (byte)0xA5 gives "a5" if the table holds lowercase digits.
      buffer.append(DIGITS[(key[i] >> 4) & 0x0F]);
      buffer.append(DIGITS[(key[i]) & 0x0F]);
    }
    mEncoded = buffer.toString();
  }

  /** Return the secret. */
  public byte[] asBytes() { return mKey.clone(); }

  /** Return the secret as String. */
  public String asString() { return mEncoded; }
}
