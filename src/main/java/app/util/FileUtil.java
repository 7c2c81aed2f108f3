package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.config5.AppConstants;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureFileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public abstract class FileUtil {
    /**
     * Returned as the size whenever a uri or path cannot be measured.
     */
    public static final int ZERO_VALUE = 0;

    static {
        char separatorChar = File.separatorChar;
        Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");
    }

    public static void closeQuietly(final Closeable closeable) {
        // Close failures are swallowed, which suits cleanup code where an earlier error matters
        // more; a null argument is ignored.
        if (closeable != null) try {
            closeable.close();
        } catch (final IOException e) {
            // ignore
        }
    }

    /**
     * Divides by 1024 at each step and formats with at most one decimal. 1536 bytes gives kilo 1.5
     * and the kilo string with "1.5"; 3145728 bytes passes the kilo and mega thresholds and gives
     * the mega string with "3". Any size up to 1024, including zero and negatives, gets the kilo
     * string with "1".
     */
    public static String formatFileSize(long size) {
        String sizeFile = MainApplication.getContext().getString(R.string.one_kilooctet, "1");
        double value = size;
        DecimalFormat formatage = new DecimalFormat("#0.#");
        if (size > 1024) {
            double kilo = value / 1024.0;
            if (kilo > 1024.0) {
                double mega = kilo / 1024.0;
                String sizeText;
                if (mega > 1024.0) {
                    sizeText = MainApplication.getContext().getString(R.string.size_giga, formatage.format(mega / 1024.0));
                } else {
                    sizeText = MainApplication.getContext().getString(R.string.size_mega, formatage.format(mega));
                }
                // Only the mega and giga results are logged.
                STWLoggerHelper.LOGGER.d(Pair.create("FileUtil", "computeFileSize"), "size", sizeText);
                return sizeText;
            }
            return MainApplication.getContext().getString(R.string.one_kilooctet, formatage.format(kilo));
        }
        return sizeFile;
    }

    public static void createParentFileIfNotExist(final String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }

        try {
            // A path that fails validation is refused, but an IOException during validation is
            // only logged, and the method then carries on as if the path were valid.
            if(!SecureFileUtil.validateFilePath(MainApplication.getContext(), path, true) ){
                STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "createParentFileIfNotExist"), "APPLICATION", "path not valid, symbolic link");
                return;
            }
        } catch (final IOException e) {
            STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "createParentFileIfNotExist"), "APPLICATION", "IOException occurred");
        }

        final File file = SecureFile.createSecureFile(path);

        if(file == null){
            STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "createParentFileIfNotExist"), "APPLICATION", "File is null");
            return;
        }

        // Only the parent folder is ever created here, never the file itself, and an existing file
        // ends the call early.
        if (file.exists()) {
            return;
        }
        final File dir = file.getParentFile();
        if (dir != null) {
            // mkdirs also returns false when the folder already exists, so the warning is logged
            // only when there is still no folder at that location afterwards.
            if (!dir.mkdirs()) {
                if (!dir.isDirectory()) {
                    STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "createNomediaFileIfNotExist"), "APPLICATION", "Destination '" + dir + "' directory cannot be created");
                }
            }
        }
    }

    /**
     * Deletes the file if exists.
     *
     * @param filePath the absolute path of the file to delete.
     * @return {@code true} if the file was deleted or does not exist,
     *         {@code false} for an empty path or a failed deletion.
     */
    public static boolean deleteFileIfExists(final String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        // A null secure file falls through to true, the same result as a missing file.
        final File file = SecureFile.createSecureFile(filePath);

        if (file != null && file.exists()) {
            return file.delete();
        }
        return true;
    }

    public static String getAppDataDirectoryPath() {
        // The root comes from the current IO file strategy; with no root, or no secure file for
        // the child folder, the result is null.
        String path = STWIOFileHelper.getIOFileStrategy().getRootDirectoryPath(MainApplication.getContext());
        if (path != null) {
            File appDataFolder = SecureFile.createSecureFile(path + File.separator + AppConstants.alfrescoDir);
            if (appDataFolder != null) {
                if (!appDataFolder.exists()) {
                    // The mkdirs result is not checked, so the path is returned whether or not the
                    // folder could be made.
                    appDataFolder.mkdirs();
                }
                return appDataFolder.getAbsolutePath();
            }
            return null;
        }
        return null;
    }

    public static String getCameraCacheDirectory(final Context context) {
        if (context == null) {
            return null;
        }

        // The folder lives in the app cache directory, which the system may clear, so it is
        // recreated on any call that finds it missing.
        final File file = new File(context.getCacheDir(), "SwCamera");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static long getUriFileSize(final Context context, final Uri uri) {
        long size = ZERO_VALUE;
        // A null uri measures 0; the content queries below call into the context, so it must not
        // be null.
        if (uri == null) {
            return size;
        }
        // File uris bypass the content resolver and are measured from the filesystem using the
        // uri path.
        if (uri.toString().startsWith("file://")) {
            return getPathFileSize(uri.getPath());
        }

        try {
            final String[] proj = {OpenableColumns.SIZE};
            final Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    size = cursor.getLong(0);
                }
                cursor.close();
            }
            return size;
        } catch (final SQLiteException | IllegalArgumentException e) {
            STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "getFileSize"), "APPLICATION", "cannot get size from cusor"
                    + e.getMessage());
        }
        try {
            final String[] proj = {MediaStore.MediaColumns.DATA};
            final Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    size = getPathFileSize(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (final Exception e) {
            STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "getFileSize"), "APPLICATION", "cannot get size from data "
                    + e.getMessage());
        }
        return size;
    }

    public static long getPathFileSize(final String path) {
        if (path == null) {
            return ZERO_VALUE;
        }

        final File file = SecureFile.createSecureFile(path);

        if (file == null || !file.exists()){
            return ZERO_VALUE;
        }

        boolean isRegularFile = false;

        // Both branches require a regular file, so an existing directory measures 0. API 26 and
        // above use java.nio; older versions use File.isFile on a second secure file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isRegularFile = Files.isRegularFile(Paths.get(new SpannableString(path).toString()));
        }
        else{
            final File file2 = SecureFile.createSecureFile(path);
            if(file2 != null && file2.isFile()) {
                isRegularFile = true;
            }
        }

        if(!isRegularFile){
            return ZERO_VALUE;
        }

        return file.length();
    }

    /**
     * Sums lengths recursively: a file returns its own length and a directory the total of its
     * entries. A folder holding files of 100 and 200 bytes plus a subfolder with one 50-byte file
     * gives 350, and directories add no length of their own.
     */
    public static long getFileOrDirectorySize(final File file) {
        long size = ZERO_VALUE;
        if (file == null || !file.exists()) {
            return size;
        }
        // Normal file
        if (!file.isDirectory()) {
            return file.length();
        }
        // Directory
        final File[] files = file.listFiles(); // All files in current
        // directory
        if (files == null || files.length == 0) {
            // An empty directory, or one whose listing fails and returns null, contributes 0.
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            size += getFileOrDirectorySize(files[i]);
        }
        return size;
    }

    public static String getMimeType(final Context context, final Uri uri) {
        if (uri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("FileUtil", "getMimeType"), "APPLICATION", "an empty uri");
            return null;
        }
        // The content resolver's type is used when present. Only an empty one leads to a guess
        // from the extension in the uri string: a uri ending in .pdf goes through
        // MimeTypes.getMimeTypeFromExtension("pdf"). The context must not be null.
        String mimeType = context.getContentResolver().getType(uri);
        if (StringUtils.isEmpty(mimeType)) {
            final String url = uri.toString();
            mimeType = !StringUtils.isEmpty(url)
                    ? app.media.MimeTypes.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                    : null;
        }
        return mimeType;
    }

    public static String readStreamToString(final InputStream input) throws IOException {
        // Decodes as UTF-8 in 4096-char chunks until read returns -1; neither the reader nor the
        // stream is closed, so the caller still owns input.
        final char[] buffer = new char[4096];
        final Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
        final StringWriter writer = new StringWriter();
        int n;
        while (-1 != (n = reader.read(buffer))) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }

    public static String readStreamWithBuffer(final InputStream inputStream) throws IOException {
        // No charset is given here, unlike readStreamToString, so InputStreamReader decodes with
        // the platform default charset. Characters collect in CharBufferWriter's buffer, whose
        // text is returned, and the stream is left open.
        final CharBufferWriter buffer = new CharBufferWriter(0);
        final Reader reader = new InputStreamReader(inputStream);
        final char[] charBuffer = new char[4096];
        int n;
        while (-1 != (n = reader.read(charBuffer))) {
            buffer.write(charBuffer, 0, n);
        }
        return buffer.buffer.toString();
    }

    public static String getMediaDuration(final Context context, final Uri uri) {
        String duration = null;
        // Returns null when the media cannot be opened; the created player is released once read.
        final MediaPlayer mp = MediaPlayer.create(context, uri);
        if (mp != null) {
            // getDuration is in milliseconds, and DateUtil.formatDuration turns that into the
            // returned text.
            duration = app.media.DateUtil.formatDuration(mp.getDuration());
            mp.release();
        }
        return duration;
    }

    public static Uri getContentUri(final Context context, final String path) {
        Uri uri = Uri.parse(path);
        if (path != null && path.startsWith("file://")) {
            uri = FileProvider.getUriForFile(context, "com.sampleapp.provider", new File(uri.getPath()));
        }
        return uri;
    }

    public static boolean isExistingDirectory(final File directory) {
        return directory.isDirectory() && directory.exists();
    }

    /** True when the directory exists or could be created. */
    public static boolean ensureDirectoryExists(final File directory) {
        return isExistingDirectory(directory) || directory.mkdirs();
    }

    /**
     * A new path for a recorded video in the camera directory, named from the capture time like the
     * photos ("yyyy-MM-dd-HH-mm-ss_SSS"); null without a context.
     */
    public static String createVideoFilePath(final Context context) {
        final String directory = getCameraCacheDirectory(context);
        if (directory == null) {
            return null;
        }
        return directory + File.separator
                + new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss_SSS", java.util.Locale.US).format(new java.util.Date())
                + ".mp4";
    }

    /** Creates the file and its parent directories; true when the file exists afterwards. */
    public static boolean createFile(final File file) {
        // The mkdirs result is ignored; if the parent still does not exist, createNewFile throws
        // IOException and false is returned.
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file counts as success and is left as it is.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
