package net.gotev.uploadservice;

import android.content.Context;
import android.text.TextUtils;

import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureFileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * General File system operations.
 */
public class FileUtil {
    /**
     * Copies bytes from an {@code InputStream} to an {@code OutputStream} using an internal buffer
     * of 8192 bytes.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * {@code BufferedInputStream}.
     * <p>
     *
     * @param input  {@link java.io.InputStream} the {@code InputStream} to read from
     * @param output  {@link java.io.OutputStream} the {@code OutputStream} to write to
     * @return  the number of bytes copied
     * @throws  java.io.IOException if an I/O error occurs
     */
    @SuppressWarnings("WeakerAccess")
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyLarge(input, output, new byte[8192]);
    }

    /**
     * Deletes a file, never throwing an exception. If file is a directory, the files it directly
     * contains are deleted first.
     * <p>
     * You get no exceptions when a file or directory cannot be deleted.
     *
     * @param context the context
     * @param file  {@link java.io.File} logical file to delete, can be null
     * @return true if the file or directory was deleted, otherwise
     * false
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean deleteQuietly(Context context, File file) {
        // A null file counts as not deleted.
        if (file == null) {
            return false;
        }
        try {
            // A path the validator rejects is never deleted; if validation itself throws, the
            // error is logged and nothing is deleted.
            if (!SecureFileUtil.validateFilePath(context, file.getPath(), true)) {
                Logger.error("FileUtil", "path not valid, symbolic link");
                return false;
            }
        } catch (IOException e) {
            Logger.error("FileUtil", "IOException occurred");
            return false;
        }

        try {
            // Only the direct children are removed, so a directory with nested subdirectories is
            // not emptied and the delete below returns false.
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
        } catch (final Exception ignored) {
        }

        try {
            return file.delete();
        } catch (final Exception ignored) {
            return false;
        }
    }

    /**
     * Copies bytes from an {@code InputStream} to an {@code OutputStream} using the given buffer.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * {@code BufferedInputStream}.
     * <p>
     *
     * @param input  {@link java.io.InputStream} the {@code InputStream} to read from
     * @param output  {@link java.io.OutputStream} the {@code OutputStream} to write to
     * @param buffer the buffer to use for the copy
     * @return  the number of bytes copied
     * @throws  java.io.IOException if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        // The loop runs until end of stream; a read of 0 bytes just loops again.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Deletes a file, never throwing an exception.
     *
     * @param context the context
     * @param path  {@link String} logical file to delete, can be null
     * @return true if the file was deleted, otherwise
     * false
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean deleteQuietly(Context context, String path) {
        return FileUtilImpl.deleteQuietly(context, path);
    }

    /**
     * Deletes the files directly contained in a directory without deleting the directory.
     *
     * @param directory directory to clean
     * @throws IllegalArgumentException if {@code directory} does not exist or is not a directory
     * @throws IOException if the directory contents cannot be listed
     */
    public static void cleanDirectory(File directory) throws IllegalArgumentException, IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error or when access is denied.
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + directory.getPath());
        }

        for (File file : files) {
            // Failures are logged and the loop goes on, so one file that cannot be deleted does
            // not stop the rest.
            if (!file.delete()) {
                Logger.error("FileUtil", "an error occurred when trying to delete file");
            }
        }
    }

    /**
     * Unconditionally close an {@link Closeable}.
     * <p>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     *
     * @param closeable the objects to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Copies bytes from an {@code InputStream} to an {@code OutputStream}.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * {@code BufferedInputStream}.
     * <p>
     * Large streams (over 2GB) will return a bytes copied value of -1.
     *
     * @param input  {@link java.io.InputStream} the {@code InputStream} to read from
     * @param output  {@link java.io.OutputStream} the {@code OutputStream} to write to
     * @return  the number of bytes copied, or -1 if the length of the data copied is greater
     * than (Integer.MAX_VALUE)
     * @throws  java.io.IOException if an I/O error occurs
     */
    @SuppressWarnings("WeakerAccess")
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Counts above Integer.MAX_VALUE cannot be cast to int without wrapping, so -1 signals the
        // overflow; the bytes have still been copied.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Returns the size in bytes of the requested file.
     *
     * @param context the context
     * @param nativePath  {@link String} path to the file whose size is required
     * @return requested file's size in bytes
     */
    @SuppressWarnings("WeakerAccess")
    public static long getFileSize(Context context, String nativePath) {
        return FileUtilImpl.getFileSize(context, nativePath);
    }

    /**
     * Test if a nativepath exists in the file system.
     *
     * @param context the context
     * @param nativePath  {@link String} Filesystem path
     * @return true if nativePath exists otherwise false
     */
    public static boolean isExist(Context context, String nativePath) {
        return FileUtilImpl.isExist(context, nativePath);
    }

    /**
     * New temp file.
     *
     * @param attachmentId the id of attached file
     * @return the temp file, or null if the id is empty or the temp directory is not available
     */
    public static File newTempAttachmentFile(Context context, String attachmentId) {
        // An empty id gives null, and callers take null to mean no temp file.
        if (TextUtils.isEmpty(attachmentId)) {
            return null;
        }
        File file = SecureFile.createSecureFile(context.getCacheDir().getPath(), "binary_tmp");
        // mkdirs is false when the directory already exists, so isDirectory is also checked.
        if (file.mkdirs() || file.isDirectory()) {
            // The temp file is named from the id, so the same id maps to the same file on every
            // run and the download can resume.
            return SecureFile.createSecureFile(file.getAbsolutePath(), attachmentId + ".stw");
        }
        return null;

    }

}
