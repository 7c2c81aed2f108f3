/*
 * A ByteArrayOutputStream whose internal buffer is borrowed from one of two pool classes that
 * share the simple name ByteArrayPool. poolType is 0 for app.net.request.ByteArrayPool and 1 for
 * app.util.buffer.ByteArrayPool, and it is fixed by the constructor used. Every write, close and
 * finalize switches on poolType to cast pool to the matching class. When a write needs more room,
 * a larger array is taken from the pool, the written bytes are copied across, and the old array
 * goes back to the pool. close returns the buffer and nulls it, so the stream must not be written
 * to after closing.
 */
package app.net.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.util.buffer.ByteArrayPool;

public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * Typed as Object because it holds either pool class; poolType says which one.
     */
    public final Object pool;
    public final int poolType;

    public PooledByteArrayOutputStream(app.net.request.ByteArrayPool byteArrayPool, int initialSize) {
        super();
        this.poolType = 0;
        this.pool = byteArrayPool;
        // At least 256 bytes are requested, and the pool may hand back a longer array.
        this.buf = byteArrayPool.obtainBuffer(Math.max(initialSize, 256));
    }

    public PooledByteArrayOutputStream(ByteArrayPool byteArrayPool, int initialSize) {
        super();
        this.poolType = 1;
        this.pool = byteArrayPool;
        // Same as the other constructor, but the buffer comes from the app.util.buffer pool.
        this.buf = byteArrayPool.getBuf(Math.max(initialSize, 256));
    }

    /**
     * Grows the buffer only through the app.util.buffer pool, to twice the needed size: with count
     * 300 and required 100 on a 256-byte buffer, it asks for 800. Only the first count bytes are
     * copied.
     */
    public void ensureCapacity(int required) {
        if (this.count + required > this.buf.length) {
            ByteArrayPool applicableBp = (ByteArrayPool)this.pool;
            byte[] newBuffer = applicableBp.getBuf((this.count + required) * 2);
            System.arraycopy(this.buf, 0, newBuffer, 0, this.count);
            applicableBp.returnBuf(this.buf);
            this.buf = newBuffer;
        }

    }

    @Override
    public final void close() throws IOException {
        switch(this.poolType) {
        case 0:
            ((app.net.request.ByteArrayPool)this.pool).returnBuffer(this.buf);
            // With buf nulled, a later finalize gives the pool null, which the type-0 pool
            // ignores, instead of handing in the same array twice.
            this.buf = null;
            super.close();
            return;
        default:
            ((ByteArrayPool)this.pool).returnBuf(this.buf);
            this.buf = null;
            super.close();
            return;
        }
    }

    @Override
    public final void finalize() {
        switch(this.poolType) {
        case 0:
            ((app.net.request.ByteArrayPool)this.pool).returnBuffer(this.buf);
            return;
        default:
            ((ByteArrayPool)this.pool).returnBuf(this.buf);
        }
    }

    @Override
    public final void write(byte[] data, int offset, int len) {
        switch(this.poolType) {
        case 0:
            synchronized(this) {
                // The same growth rule as ensureCapacity, written out for the type-0 pool.
                if (this.count + len > this.buf.length) {
                    byte[] buffer = ((app.net.request.ByteArrayPool)this.pool).obtainBuffer((this.count + len) * 2);
                    System.arraycopy(this.buf, 0, buffer, 0, this.count);
                    ((app.net.request.ByteArrayPool)this.pool).returnBuffer(this.buf);
                    this.buf = buffer;
                }

                // The buffer already has room for len more bytes, so the superclass write does not
                // reallocate it.
                super.write(data, offset, len);
                return;
            }
        default:
            synchronized(this) {
                this.ensureCapacity(len);
                super.write(data, offset, len);
                return;
            }
        }
    }

    @Override
    public final void write(int b) {
        switch (this.poolType) {
        case 0:
            synchronized(this) {
                // A full 256-byte buffer asks for (256+1)*2=514 bytes.
                if (this.count + 1 > this.buf.length) {
                    byte[] buffer = ((app.net.request.ByteArrayPool)this.pool).obtainBuffer((this.count + 1) * 2);
                    System.arraycopy(this.buf, 0, buffer, 0, this.count);
                    ((app.net.request.ByteArrayPool)this.pool).returnBuffer(this.buf);
                    this.buf = buffer;
                }

                super.write(b);
            }
            break;
        default:
            synchronized(this) {
                // Makes room for the single byte before the superclass writes it.
                this.ensureCapacity(1);
                super.write(b);
            }
        }

    }
}
