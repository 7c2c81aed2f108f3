/*
 * Joins two ByteString2 values into one node of a tree without copying their bytes. The
 * constructor fixes the left length, the total length and the depth. Every ranged operation
 * (writing, copying, hashing, UTF-8 checking) sends a range that lies wholly inside one child to
 * that child, shifting right-side offsets by leftLength, and splits a range that crosses the
 * boundary into a left part and a right part. The hash is computed lazily and cached, and equality
 * walks the pieces of both strings side by side.
 */
package app.bytes;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ConcatenatedByteString extends ByteString2 {

    /**
     * Holds the Fibonacci numbers 1, 2, 3, 5, 8, ... up to the last positive int, followed by
     * Integer.MAX_VALUE; entry d is the minimum length for a balanced node of depth d.
     */
    public final static int[] fibonacciLengths;
    /**
     * 0 means the hash is not computed yet; hashCode never stores 0.
     */
    public int cachedHash = 0;
    public final ByteString2 left, right;
    public final int leftLength, totalLength;
    public final int treeDepth;

    static {
        final ArrayList<Integer> numbers = new ArrayList<Integer>();
        int f1 = 1;
        // The loop stops once the sum overflows int and turns non-positive.
        for (int f2 = 1; f2 > 0; ) {
            numbers.add(f2);
            final int temp = f1 + f2;
            f1 = f2;
            f2 = temp;
        }
        numbers.add(Integer.MAX_VALUE);
        fibonacciLengths = new int[numbers.size()];
        for (int i = 0; i < fibonacciLengths.length; i++) {
            fibonacciLengths[i] = numbers.get(i);
        }
    }

    public ConcatenatedByteString(ByteString2 left, ByteString2 right) {
        this.left = left;
        this.right = right;
        this.leftLength = left.size();
        this.totalLength = leftLength + right.size();
        this.treeDepth = 1 + Math.max(left.getTreeDepth(), right.getTreeDepth());

    }



    @Override
    public final String toUtf8String() throws UnsupportedEncodingException {
        byte[] result;
        if (totalLength == 0) {
            result = ByteArrays.EMPTY;
        } else {
            result = new byte[totalLength];
            copyToBytes(0, 0, totalLength, result);
        }
        return new String(result, "UTF-8");
    }

    @Override
    public final void writeToStream(OutputStream stream, int offset, int length) {
        // Example: with leftLength 10, offset 8 and length 5, the left child writes bytes 8 and 9
        // and the right child writes 3 bytes from its start.
        if (offset + length <= leftLength)
            left.writeToStream(stream, offset, length);
        else if (offset >= leftLength)
            right.writeToStream(stream, offset - leftLength, length);
        else {
            final int leftLength = this.leftLength - offset;
            left.writeToStream(stream, offset, leftLength);
            right.writeToStream(stream, 0, length - leftLength);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ByteString2)) return false;
        final ByteString2 n2 = (ByteString2) o;
        if (this.totalLength != n2.size()) return false;
        if (totalLength == 0) return true;
        // Two different nonzero cached hashes prove inequality without reading any bytes.
        if (this.cachedHash != 0 && n2.getCachedHash() != 0 && cachedHash != n2.getCachedHash())
            return false;

        PieceIterator thisIter = new PieceIterator(this);
        Piece thisPiece = thisIter.next();
        PieceIterator thatIter = new PieceIterator(n2);
        Piece thatPiece = thatIter.next();
        int thisOffset = 0, thatOffset = 0, pos = 0;
        // After each step at least one current piece is used up and restarts at offset 0, so at
        // least one offset is always 0; the piece at offset 0 is the one rangeEquals is called on.
        // Example: pieces of 4 and 6 bytes against pieces of 7 and 3 compare 4, then 3, then 3
        // bytes.
        do {
            int thisByteCount = thisPiece.bytes.length - thisOffset;
            int thatByteCount = thatPiece.bytes.length - thatOffset;
            int bytes2Compare = Math.min(thisByteCount, thatByteCount);

            boolean pieceComparison = (thisOffset == 0) ?
                    thisPiece.rangeEquals(thatPiece, thatOffset, bytes2Compare) :
                    thatPiece.rangeEquals(thisPiece, thisOffset, bytes2Compare);
            if (!pieceComparison) {
                return false;
            }
            pos += bytes2Compare;
            if (pos >= totalLength)
                break;
            if (bytes2Compare == thisByteCount) {
                thisPiece = thisIter.next();
                thisOffset = 0;
            } else {
                thisOffset += bytes2Compare;
            }
            if (bytes2Compare == thatByteCount) {
                thatPiece = thatIter.next();
                thatOffset = 0;
            } else {
                thatOffset += bytes2Compare;
            }
        } while (true);
        if (pos != totalLength) {
            throw new IllegalStateException();
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int h = cachedHash;
        if (h == 0) {
            final int size = this.totalLength;
            // The total length seeds the hash. A result of 0 becomes 1 so that the cache can tell
            // it apart from unset.
            h = this.partialHash(size, 0, size);
            if (h == 0) {
                h = 1;
            }
            cachedHash = h;
        }
        return cachedHash;
    }

    @Override
    public final Iterator iterator() {
        return new ConcatenatedIterator(this);
    }

    @Override
    public final void copyToBytes(int sourceOffset, int targetOffset, int numberToCopy, byte[] target) {
        if (sourceOffset + numberToCopy <= leftLength)
            left.copyToBytes(sourceOffset, targetOffset, numberToCopy, target);
        else if (sourceOffset >= leftLength)
            right.copyToBytes(sourceOffset - leftLength, targetOffset, numberToCopy, target);
        else {
            // Uses the same split as writeToStream. The local leftLength is the number of bytes
            // taken from the left child, and the right part lands right after them in target.
            final int leftLength = this.leftLength - sourceOffset;
            left.copyToBytes(sourceOffset, targetOffset, leftLength, target);
            right.copyToBytes(0, targetOffset + leftLength, numberToCopy - leftLength, target);
        }
    }

    @Override
    public final int size() {
        return totalLength;
    }


    @Override
    public final int getTreeDepth() {
        return treeDepth;
    }

    @Override
    public final boolean isBalanced() {
        // Example: depth 2 needs at least fibonacciLengths[2] = 3 bytes.
        return totalLength >= fibonacciLengths[treeDepth];
    }

    @Override
    public final boolean isValidUtf8() {
        // The state left by a code point cut at the boundary is passed into the right child, so a
        // character split across the two children still validates. The whole is valid only when
        // the final state is 0.
        int leftRemaining = left.partialIsValidUtf8(0, 0, leftLength);
        return right.partialIsValidUtf8(leftRemaining, 0, right.size()) == 0;
    }

    @Override
    public final int partialHash(int h, int offset, int length) {
        if (offset + length <= leftLength)
            return left.partialHash(h, offset, length);
        else if (offset >= leftLength)
            return right.partialHash(h, offset - leftLength, length);
        else {
            final int leftLength = this.leftLength - offset;
            // The left child's result becomes the seed for hashing the right part.
            return right.partialHash(left.partialHash(h, offset, leftLength), 0, length - leftLength);
        }
    }

    @Override
    public final int partialIsValidUtf8(int state, int offset, int length) {
        if (offset + length <= leftLength) {
            return left.partialIsValidUtf8(state, offset, length);
        } else if (offset >= leftLength) {
            return right.partialIsValidUtf8(state, offset - leftLength, length);
        } else {
            int leftLength = this.leftLength - offset;
            // As in isValidUtf8, the end state of the left part is the start state of the right
            // part.
            int leftPartial = left.partialIsValidUtf8(state, offset, leftLength);
            return right.partialIsValidUtf8(leftPartial, 0 ,
                    length - leftLength);
        }
    }

    @Override
    public final int getCachedHash() {
        return cachedHash;
    }

}
