/*
 * Holds shared empty-iteration constants and static UTF-8 checks over byte arrays.
 * validateUtf8Span scans a range, and when the range ends inside a multi-byte code point it calls
 * partialCodePoint, which uses utf8Pair in the two-byte case, to pack the bytes seen so far into
 * an int state that a caller can hand on. The values 0 and -1 are kept for complete and malformed
 * input.
 */
package app.bytes;

public abstract class ByteStringSupport {

    public static final java.util.Iterator EMPTY_ITERATOR = java.util.Collections.emptyIterator();
    public static final EmptyIterable EMPTY_ITERABLE = new EmptyIterable();

    /**
     * Packs a lead byte and one continuation byte into a state: the lead sits in the low bits and
     * the second byte is shifted by 8. The comparisons are signed, so -12 is 0xF4 and -65 is 0xBF;
     * a larger lead or a non-continuation second byte gives -1.
     */
    public static int utf8Pair(int byte1, int byte2){
        return byte1 <= -12 && byte2 <= -65 ? byte1 ^ (byte2 << 8) : -1;
    }

    // Returns the pending state of a code point cut off by the end of the buffer, or -1 if malformed.
    public static int partialCodePoint(int i, int end, byte[] bytes){
        byte first = bytes[i-1];
        // Counts the bytes after the lead byte at i-1. Callers reach here only with 0 to 2 of
        // them, so the default case marks a broken precondition.
        int mask =end - i;
        switch(mask){
            case 0:
                return first > -12 ? -1 : first;
            case 1:
                return utf8Pair(first,bytes[i]);
            case 2:
                byte second = bytes[i];
                byte third = bytes[i + 1];
                return
                        (first <= -12) &&
                        (second <= -65) &&
                        (third <= -65) ? first ^ (second << 8)  ^ (third << 16) : -1;
            default:
                throw new AssertionError();
        }
    }

    // Returns 0 when the span is complete UTF-8, -1 when malformed, else the state of a trailing partial code point.
    public static int validateUtf8Span(int i, int size, byte[] bytes) {
        while(i < size && bytes[i] >= 0){
            i++;
        }
        while(i < size){
            int byte0 = bytes[i ++];
            if(byte0 < 0){
                // This comparison is signed, so the branch takes two-byte leads and also bare
                // continuation bytes; when another byte follows, the 0xC2 test rejects those along
                // with the overlong leads 0xC0 and 0xC1.
                if(byte0 < (byte)0xE0){
                    if(i >= size) return byte0;
                    if(byte0 < (byte)0xC2 ||
                            bytes[i ++] > (byte)0xBF){
                        return -1;
                    }
                }else if(byte0 < (byte)0xF0){
                    if(i >= size - 1)return partialCodePoint(i, size, bytes);
                    int byte1 = bytes[i ++];
                    // Rejects a second byte that is not a continuation byte, overlong forms (0xE0
                    // followed by less than 0xA0) and encoded surrogates (0xED followed by 0xA0 or
                    // more).
                    if( byte1 > (byte) 0xBF ||
                            (byte0 == (byte)0xE0 && byte1 < (byte)0xA0) ||
                            (byte0 == (byte)0xED && byte1 >= (byte)0xA0) ||
                            bytes[i ++] > (byte) 0xBF) {

                        return -1;
                    }
                } else{
                    if(i >= size - 2) return partialCodePoint(i, size, bytes);
                    int byte1 = bytes[i ++];
                    // The shift test bounds the second byte. For lead 0xF0 (-16) the shifted lead
                    // is 0, so 0x90 sums to 0 and is kept while 0x8F gives -1 and is rejected. For
                    // 0xF4 the shifted lead is 0x40000000, so 0x8F passes and 0x90 yields 1 and is
                    // rejected.
                    if(byte1 > (byte)0xBF ||
                            (((byte0 << 28) + (byte1 + 0x70)) >> 30) != 0 ||
                            bytes[i ++] > (byte)0xBF ||
                            bytes[i ++] > (byte)0xBF) {

                        return -1;
                    }
                }
            }
        }
        return 0;
    }
}
