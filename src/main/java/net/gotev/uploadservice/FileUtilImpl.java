package net.gotev.uploadservice;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureFileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Class that manipulates files
 */
@SuppressWarnings("WeakerAccess")
public class FileUtilImpl {

    private static final String TAG = "FileUtilImpl";

    /**
     * Remove a file from the Android file system.
     * @param context the context
     * @param nativePath  {@link String} the file path
     * @return true or false
     */
    public static boolean deleteQuietly(Context context, String nativePath) {

        if (TextUtils.isEmpty(nativePath)) {
            Logger.error(TAG, "Path is empty!");
            return false;
        }

        try {
            // If validation throws an IOException the error is logged and nothing is deleted.
            if (!SecureFileUtil.validateFilePath(context, nativePath, true)) {
                Logger.error(TAG, "path not valid, symbolic link");
                return false;
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException occurred");
            return false;
        }

        // On API 26 and above java.nio Files is used; any failure, including a missing file,
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence modifiableCharSequence = new SpannableString(nativePath);

            try {
                Files.delete(Paths.get(modifiableCharSequence.toString()));
                return true;
            } catch (Exception ignored) {
            }

            return false;
        } else {
            File file = SecureFile.createSecureFile(nativePath);
            if (file != null) {
                // Below API 26 it goes through the File-based delete, which also clears the direct
                // children of a directory.
                return FileUtil.deleteQuietly(context, file);
            }

            return false;
        }
    }

    /**
     * Returns the size of the requested file.
     *
     * @param context the context
     * @param nativePath the file path
     * @return a long representing the file size
     */
    public static long getFileSize(Context context, String nativePath) {
        // Null, invalid, missing or non-regular paths all report size 0, so callers cannot tell
        // them apart from an empty file.
        if (nativePath == null) {
            return 0;
        }

        try {
            if (!SecureFileUtil.validateFilePath(context, nativePath, true)) {
                Logger.error(TAG, "path not valid, symbolic link");
                return 0;
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException occurred");
        }
        if (!isExist(context, nativePath)) {
            return 0;
        }

        // file exists, if its a directory, return 0
        if (!isFile(nativePath)) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence modifiableCharSequence = new SpannableString(nativePath);

            try {
                return Files.size(Paths.get(modifiableCharSequence.toString()));
            } catch (Exception ignored) {
                File file = SecureFile.createSecureFile(nativePath);
                if (file != null) {
                    return file.length();
                }
            }
        } else {
            File file = SecureFile.createSecureFile(nativePath);
            if (file != null) {
                return file.length();
            }
        }
        return 0;
    }

    /**
     * Check to see if the file exists.
     *
     * @param context the context
     * @param nativePath the path to the file
     * @return true if it exists, false otherwise
     */
    public static boolean isExist(Context context, String nativePath) {

        if (TextUtils.isEmpty(nativePath)) {
            return false;
        }

        try {
            if (!SecureFileUtil.validateFilePath(context, nativePath, true)) {
                Logger.error(TAG, "path not valid, symbolic link");
                return false;
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException occurred");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence modifiableCharSequence = new SpannableString(nativePath);

            // Files.exists follows symbolic links by default.
            return Files.exists(Paths.get(modifiableCharSequence.toString()));


        } else {
            File file = SecureFile.createSecureFile(nativePath);
            return (file != null && file.exists());
        }
    }

    /**
     * Check to see if the nativepath is a file
     *
     * @param nativePath the path to check
     * @return true if it is a file, false otherwise
     */
    public static boolean isFile(String nativePath) {
        // Unlike the other checks, this path is not validated and a null path is not handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence modifiableCharSequence = new SpannableString(nativePath);

            return Files.isRegularFile(Paths.get(modifiableCharSequence.toString()));
        } else {
            File file = SecureFile.createSecureFile(nativePath);
            if (file != null) {
                return file.isFile();
            }
        }
        return false;
    }

}
