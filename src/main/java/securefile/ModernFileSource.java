package securefile;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The input stream of an encrypted file (androidx.security.crypto EncryptedFile's
 * EncryptedFileInputStream): a stream on the file's descriptor whose reads come from the
 * decrypting stream.
 */
public final class ModernFileSource extends FileInputStream {
    private final InputStream decryptingInput;
    private final Object lock = new Object();

    public ModernFileSource(FileDescriptor fd, InputStream decryptingInput) {
        super(fd);
        this.decryptingInput = decryptingInput;
    }

    @Override
    public int read() throws IOException {
        return decryptingInput.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return decryptingInput.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return decryptingInput.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return decryptingInput.skip(n);
    }

    @Override
    public int available() throws IOException {
        return decryptingInput.available();
    }

    @Override
    public void close() throws IOException {
        decryptingInput.close();
    }

    @Override
    public void mark(int readLimit) {
        synchronized (lock) {
            decryptingInput.mark(readLimit);
        }
    }

    @Override
    public void reset() throws IOException {
        synchronized (lock) {
            decryptingInput.reset();
        }
    }

    @Override
    public boolean markSupported() {
        return decryptingInput.markSupported();
    }
}
