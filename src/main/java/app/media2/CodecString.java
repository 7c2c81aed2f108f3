/*
 * Reads a profile and a level from a configuration record and builds a dotted codec string,
 * returning null for profiles it does not map.
 */
package app.media2;

import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Codec string read from a configuration record.
 */
public final class CodecString {

    public static CodecString parse(ParsableByteArray reader) {
        // The reader must be positioned two bytes before the profile byte; those two bytes are
        // skipped unread.
        reader.skipBytes(2);

        int tmp16 = reader.readUnsignedByte();
        int dvProfile = tmp16 >> 1;
        // The level takes the low bit of the first byte as its top bit and the upper five bits of
        // the next byte; bytes 0x10, 0x30 give profile 8 and level 6, so the result is
        // "hev1.08.06".
        int dvLevel = (tmp16 << 5) & 0x20 | (reader.readUnsignedByte() >> 3) & 0x1f;

        String codecPrefix;
        if (dvProfile == 4 || dvProfile == 5 || dvProfile == 7) {
            codecPrefix = "dvhe";
        } else if (dvProfile == 8) {
            codecPrefix = "hev1";
        } else if (dvProfile == 9) {
            codecPrefix = "avc3";
        } else {
            return null; // unrecognized profile
        }

        String codecString = codecPrefix + '.'
                + '0' + dvProfile + '.' // add leading zero to 1-digit
                + (dvLevel < 10 ? "0" : "") + dvLevel; // add leading zero to 1-digit
        return new CodecString(codecString, 1);
    }


    public final String value;
    public final int kind;

    public CodecString(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Only kind 2 prints the raw value; parse builds kind 1, which falls back to Object's default
     * text.
     */
    @Override public String toString() {
        switch(kind) {
            case 2: return value;
            default: return super.toString();
        }
    }
}
