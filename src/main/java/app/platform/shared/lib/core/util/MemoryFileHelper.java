package app.platform.shared.lib.core.util;

import android.os.MemoryFile;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Access to the descriptor of a MemoryFile's shared memory region, which the platform keeps
 * hidden (MemoryFile.getFileDescriptor()); used before Android O, where no proxy descriptor exists.
 */
public final class MemoryFileHelper {

    private MemoryFileHelper() {
    }

    public static FileDescriptor getFileDescriptor(MemoryFile memoryFile) throws IOException {
        try {
            final Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            method.setAccessible(true);
            return (FileDescriptor) method.invoke(memoryFile);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
