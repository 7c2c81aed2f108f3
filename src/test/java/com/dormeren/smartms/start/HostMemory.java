package com.dormeren.smartms.start;

import android.os.Handler;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.os.storage.StorageManager;
import android.system.ErrnoException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The device's shared memory and proxy file descriptors, through which the app hands a decrypted file to a reader
 * (its content provider copies the file into a MemoryFile and serves it through StorageManager.openProxyFileDescriptor).
 * Robolectric's shared memory reaches into java.io internals a JDK 17 test JVM keeps closed, and it has no proxy file
 * descriptors: here a memory file is a byte array, and a proxy descriptor a temporary file holding what the callback reads.
 */
public final class HostMemory {

    private HostMemory() {
    }

    @Implements(MemoryFile.class)
    public static class Memory {
        private byte[] bytes;

        @Implementation
        protected void __constructor__(String name, int length) {
            bytes = new byte[length];
        }

        @Implementation
        protected int length() {
            return bytes.length;
        }

        @Implementation
        protected int readBytes(byte[] buffer, int srcOffset, int destOffset, int count) {
            int n = Math.max(0, Math.min(count, bytes.length - srcOffset));
            System.arraycopy(bytes, srcOffset, buffer, destOffset, n);
            return n;
        }

        @Implementation
        protected void writeBytes(byte[] buffer, int srcOffset, int destOffset, int count) {
            System.arraycopy(buffer, srcOffset, bytes, destOffset, count);
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(StorageManager.class)
    public static class ProxyFiles extends ShadowStorageManager {
        @Implementation
        protected ParcelFileDescriptor openProxyFileDescriptor(int mode, ProxyFileDescriptorCallback callback, Handler handler)
                throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try {
                for (long size = callback.onGetSize(); out.size() < size; ) {
                    int n = callback.onRead(out.size(), (int) Math.min(chunk.length, size - out.size()), chunk);
                    if (n <= 0) {
                        break;
                    }
                    out.write(chunk, 0, n);
                }
            } catch (ErrnoException e) {
                throw new IOException(e);
            }
            callback.onRelease();
            File file = File.createTempFile("proxy", null);
            file.deleteOnExit();
            Files.write(file.toPath(), out.toByteArray());
            return ParcelFileDescriptor.open(file, mode);
        }
    }
}
