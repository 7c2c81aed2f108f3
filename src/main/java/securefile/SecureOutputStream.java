package securefile;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of an encrypted file (androidx.security.crypto EncryptedFile's
 * EncryptedFileOutputStream): a stream on the file's descriptor whose writes go to the encrypting
 * stream.
 */
public final class SecureOutputStream extends FileOutputStream {
    private final OutputStream encryptingOutput;

    public SecureOutputStream(FileDescriptor fd, OutputStream encryptingOutput) {
        super(fd);
        this.encryptingOutput = encryptingOutput;
    }

    @Override
    public void write(int b) throws IOException {
        encryptingOutput.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        encryptingOutput.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        encryptingOutput.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        encryptingOutput.flush();
    }

    @Override
    public void close() throws IOException {
        encryptingOutput.close();
    }
}
