/*
 * An in-memory Writer that collects every written character in a StringBuilder and returns the
 * text through toString. Both close and flush do nothing, so the text stays readable after close.
 */
package app.util;

import java.io.Serializable;
import java.io.Writer;

public final class CharBufferWriter extends Writer implements Serializable {
    public final int kind;
    public final StringBuilder buffer;

    public CharBufferWriter(int kind) {
        this.kind = kind;
        this.buffer = new StringBuilder();
    }

    private final void closeBuffer() {
    }

    private final void flushBuffer() {
    }

    private final void releaseBuffer() {
    }

    private final void resetBuffer() {
    }

    @Override
    public final Writer append(char c) {
        this.buffer.append(c);
        return this;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final String toString() {
        return this.buffer.toString();
    }

    @Override
    public final void write(String str) {
        // A null string is ignored here, whereas append(CharSequence) hands null to StringBuilder,
        // which adds the four characters "null".
        if (str != null) {
            this.buffer.append(str);
        }

    }

    @Override
    public final void write(char[] cbuf, int off, int len) {
        // A null array is skipped. StringBuilder checks off and len itself and throws for a range
        // outside the array.
        if (cbuf != null) {
            this.buffer.append(cbuf, off, len);
        }

    }

    @Override
    public final Writer append(CharSequence sequence) {
        this.buffer.append(sequence);
        return this;
    }

    @Override
    public final Writer append(CharSequence sequence, int start, int end) {
        this.buffer.append(sequence, start, end);
        return this;
    }
}
