package app.platform.shared.lib.core.util;

import android.os.MemoryFile;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;

/**
 * Serves a read-only proxy file descriptor from a memory file holding the decrypted content. On
 * release the memory file is closed and the releaser ends the thread the callbacks ran on.
 */
public final class ProxyFileCallback extends ProxyFileDescriptorCallback {

    private final MemoryFile memoryFile;
    private final Runnable releaser;

    public ProxyFileCallback(MemoryFile memoryFile, Runnable releaser) {
        this.memoryFile = memoryFile;
        this.releaser = releaser;
    }

    @Override
    public long onGetSize() {
        return memoryFile.length();
    }

    @Override
    public int onRead(long offset, int size, byte[] data) throws ErrnoException {
        try {
            long length = memoryFile.length();
            if (offset >= length) {
                return 0;
            }
            int count = (int) Math.min(size, length - offset);
            return memoryFile.readBytes(data, (int) offset, 0, count);
        } catch (IOException e) {
            throw new ErrnoException("onRead", OsConstants.EIO);
        }
    }

    @Override
    public void onRelease() {
        memoryFile.close();
        releaser.run();
    }
}
