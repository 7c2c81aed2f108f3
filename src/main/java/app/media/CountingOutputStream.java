package app.media;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.network.ProgressRequestBody;
import text.StringFormatter;

/**
 * A utility class which implements a counting output stream.
 * Modes 0 and 1 also copy the written bytes into a buffer, mode 2 reports
 * the write progress to a request body.
 */
public final class CountingOutputStream extends FilterOutputStream {

    /**
     * 0 and 1 mirror written bytes into the ByteArrayOutputStream "buffer". 2 holds a
     * ProgressRequestBody in "buffer" and reports progress.
     */
    public final int mode;
    public final Object buffer;
    /**
     * Total bytes written. In modes 0 and 1 it is updated under the instance lock. In mode 2 it is
     * updated without the lock.
     */
    public long count;

    public CountingOutputStream(ByteArrayOutputStream out) {
        super(out);
        mode = 0;
        buffer = new ByteArrayOutputStream();
        count = 0L;
    }

    public CountingOutputStream(final OutputStream out) {
        super(out);
        mode = 1;
        buffer = new ByteArrayOutputStream();
        count = 0;
    }

    public CountingOutputStream(ProgressRequestBody requestBody, OutputStream out) {
        super(out);
        mode = 2;
        buffer = requestBody;
        count = 0L;
    }

    /**
     * Returns a copy of the mirrored bytes. This only applies to modes 0 and 1, where "buffer" is
     * a ByteArrayOutputStream.
     */
    public byte[] getBufferedData() {
        ByteArrayOutputStream data = (ByteArrayOutputStream) buffer;
        return data == null ? null : data.toByteArray();
    }

    public byte[] getWrittenData() {
        ByteArrayOutputStream data = (ByteArrayOutputStream) buffer;
        return data == null ? null : data.toByteArray();
    }

    @Override
    public final void close() throws IOException {
        // In modes 0 and 1 the wrapped stream is closed first, then the mirror buffer.
        switch (mode) {
            case 0:
            case 1:
                out.close();
                ((ByteArrayOutputStream) buffer).close();
                return;
            default:
                out.close();
                return;
        }
    }

    /**
     * Writes the next byte of data to this output stream.
     *
     * @param value the next byte of data.
     * @throws IOException if an I/O error occurs. @see java.io.FilterOutputStream
     */
    public void writeSingleByteCounted(int value) throws IOException {
        // Counts the byte after it was written, so a failed write is not counted.
        out.write(value);
        count++;
    }

    @Override
    public void flush() throws IOException {
        switch (mode) {
            case 0:
            case 1:
                out.flush();
                ((ByteArrayOutputStream) buffer).flush();
                return;
            default:
                super.flush();
                return;
        }
    }

    /**
     * Returns the number of bytes written.
     * @return  the value of the {@code count} field, which is the number
     * of bytes that have been written.
     */
    public int getCount() {
        // The count is read under the lock to match the synchronized updates in modes 0 and 1.
        long result;
        synchronized (this) {
            result = this.count;
        }
        // Counts above Integer.MAX_VALUE, about 2 GiB, fail instead of wrapping to a negative int.
        if (result > Integer.MAX_VALUE) {
            throw new ArithmeticException(StringFormatter.format(result, "The byte count ",
                    " is too large to be converted to an int"));
        }
        return (int) result;
    }

    /**
     * Writes {@code len} bytes from the specified byte array
     * starting at offset {@code off} to this output stream.
     *
     * @param data the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     * @throws IOException if an I/O error occurs. In particular,
     *             an {@code IOException} is thrown if the output
     *             stream is closed.
     */
    public void writeBytesCounted(byte[] data, int off, int len) throws IOException {
        // The count grows only after the wrapped write succeeds.
        out.write(data, off, len);
        count += len;
    }

    @Override
    public void write(byte[] data) throws IOException {
        switch (mode) {
            case 0:
            case 1: {
                // A null array counts as 0 bytes.
                int length = data == null ? 0 : data.length;
                synchronized (this) {
                    count += (long) length;
                }
                out.write(data);
                ((ByteArrayOutputStream) buffer).write(data);
                return;
            }
            default:
                // In mode 2 this goes through FilterOutputStream, which calls write(data, 0,
                // length) and so reports progress there.
                super.write(data);
                return;
        }
    }

    @Override
    public final void write(byte[] data, int off, int len) throws IOException {
        switch (mode) {
            case 0:
            case 1:
                synchronized (this) {
                    // In modes 0 and 1 the count is raised before writing, so it includes bytes
                    // whose write then throws.
                    this.count += (long) len;
                }
                out.write(data, off, len);
                ((ByteArrayOutputStream) this.buffer).write(data, off, len);
                return;
            default: {
                writeBytesCounted(data, off, len);
                long written = this.count;
                ProgressRequestBody requestBody = (ProgressRequestBody) this.buffer;
                long contentLength = requestBody.contentLength();
                // Progress is marked done only when the count exactly equals the content length.
                // For example, 100 of 100 bytes is done.
                boolean done = written == contentLength;
                requestBody.listener.onProgress(written, contentLength, done);
                return;
            }
        }
    }

    @Override
    public final void write(int value) throws IOException {
        switch (mode) {
            case 0:
            case 1:
                synchronized (this) {
                    this.count += (long) 1;
                }
                out.write(value);
                ((ByteArrayOutputStream) this.buffer).write(value);
                return;
            default: {
                // Each single byte produces its own progress callback.
                writeSingleByteCounted(value);
                long written = this.count;
                ProgressRequestBody requestBody = (ProgressRequestBody) this.buffer;
                long contentLength = requestBody.contentLength();
                boolean done = written == contentLength;
                requestBody.listener.onProgress(written, contentLength, done);
                return;
            }
        }
    }
}
