/*
 * Serves read-only access to files through a content provider: each request URI is mapped by
 * ContentProviderHelper.matchUri to an integer code, and getType, query and openFile each switch
 * on that code to find a file from attachment records, contact records, process records or fixed
 * storage directories. query answers with a one-row cursor built by buildFileInfoCursor, getType
 * with a MIME string, and openFile with a descriptor from openAttachmentFile. openAttachmentFile
 * either opens the file directly or copies a local file's stream into a MemoryFile exposed through
 * copyStreamToDescriptor. insert, update and delete only log the URI and change nothing. Several
 * openFile branches pass the URI's last segment through isInsideDirectory before joining it to a
 * base directory.
 */
package com.dormeren.smartms.lib.core.data.provider.content;

import text.StringFormatter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import logging.LogHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import app.storage2.AppStorage;
import app.storage.SecureFileStorage;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import app.provider.ContentProviderHelper;
import app.process.FavoriteListNotifier;
import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.platform.shared.lib.core.util.MemoryFileHelper;
import app.media.MimeTypes;
import app.platform.shared.lib.core.util.ProxyFileCallback;
import app.util.StringUtils;
import app.media.StringUtil;
import app.platform.shared.lib.core.util.ThreadReleaser;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Objects;

/*
 * STW provide an internal way to access all attached files, using the sub-functions
 * It is a secure provider, which means No WRITE, UPDATE and DELETE operations are authorized.
 */
public class STWContentProvider extends ContentProvider {

    /**
     * Tag paired with the method name in every log call of this provider.
     */
    private static final String TAG = "STWContentProvider";

    /**
     * Decides whether baseDir joined with fileName still resolves under baseDir once both paths
     * are made canonical, so ".." segments and symlinks are followed before comparing. Example:
     * baseDir /data/att with fileName ../x resolves to /data/x, which does not start with
     * /data/att/, so the result is false; with fileName a.pdf it resolves to /data/att/a.pdf and
     * the result is true. A null or empty name returns false without touching the file system.
     */
    private static boolean isInsideDirectory(@NonNull String baseDir, @Nullable String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            String basePath = new File(baseDir + File.separator).getCanonicalPath();
            // The trailing separator makes the prefix test match whole directory names; without
            // it, /data/att would also accept /data/attic/x. A fileName of "." resolves to the
            // base itself, which lacks the trailing separator, so it returns false.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            final String filePath = new File(baseDir + File.separator + fileName).getCanonicalPath();
            return filePath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a one-row MatrixCursor that describes a single file. With a null or empty
     * projection, the row has the two OpenableColumns DISPLAY_NAME and SIZE. Otherwise the
     * caller's columns keep their order, only those two names are filled, and every other column
     * gets null. Example: projection {_display_name, mime_type, _size} yields the row {fileName,
     * null, fileSize}.
     */
    public final Cursor buildFileInfoCursor(@Nullable String[] inputProjection, String fileName, long fileSize) {
        final String[] projection;
        if (inputProjection != null) {
            // The projection is cloned, so the cursor's column array is not the caller's array.
            projection = inputProjection.clone();
        } else {
            projection = null;
        }

        final String[] cols;
        if (projection != null && projection.length > 0) {
            cols = projection;
        } else {
            //by default return fileName and Length
            cols = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }

        // Build and return result cursor
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        // Columns with unrecognised names keep the null that a new Object array starts with.
        final Object[] values = new Object[cols.length];
        for (int i = 0, cursorColumnsSize = cols.length; i < cursorColumnsSize; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(cols[i])) {
                values[i] = fileName;
            } else if (OpenableColumns.SIZE.equals(cols[i])) {
                values[i] = fileSize;
            }
        }

        // Exactly one row is added, so the returned cursor always has a count of 1.
        cursor.addRow(values);
        return cursor;
    }

    /**
     * Opens a stored file read-only for openFile. A path that does not exist or holds zero bytes
     * yields null, not an exception. Paths that AppStorage.isLocalPath accepts are read as a
     * stream through SecureFileStorage and copied into shared memory by copyStreamToDescriptor,
     * with fileName naming the memory region. Other paths are opened directly as a SecureFile. An
     * IOException during the copy is logged and rethrown as FileNotFoundException, the only
     * checked exception openFile may throw.
     */
    public final ParcelFileDescriptor openAttachmentFile(@NonNull final String attachmentPath, @NonNull final String fileName) throws FileNotFoundException {
        if (!FileUtilImpl.isExist(attachmentPath)) {
            return null;
        }

        // An empty file is reported as unavailable, the same way a missing one is.
        if (FileUtilImpl.getFileSize(attachmentPath) == 0) {
            return null;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        if (AppStorage.isLocalPath(attachmentPath)) {
            try {
                // A null stream from the storage layer is treated like a missing file.
                final InputStream inputStream = new SecureFileStorage().read(attachmentPath);
                if (inputStream == null) {
                    return null;
                }
                // The file size is read again and narrowed to int, and it sets the size of the
                // memory region that must hold the whole stream.
                parcelFileDescriptor = copyStreamToDescriptor(inputStream, (int) FileUtilImpl.getFileSize(attachmentPath), fileName);
            } catch (IOException e) {
                Logger.e(Pair.create(TAG, "openFile"), e, "ATTACHMENT", "IOException when try to open attachment ");
                throw new FileNotFoundException("Error opening file");
            }
        } else {
            // Non-local paths skip the memory copy and give the caller a descriptor on the file
            // itself.
            final File file = SecureFile.createSecureFile(attachmentPath);
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return parcelFileDescriptor;
    }

    /**
     * Copies the whole stream into a MemoryFile of streamLength bytes and returns a read-only
     * descriptor on it. The stream is closed here whether or not the copy succeeds, so callers
     * must not reuse it. From Android O, the descriptor is a proxy opened through StorageManager,
     * and its reads are served by a ProxyFileCallback over the memory file on a dedicated
     * HandlerThread. On older versions, the raw descriptor number of the memory file is read by
     * reflection and adopted into a ParcelFileDescriptor.
     */
    public final ParcelFileDescriptor copyStreamToDescriptor(@Nullable final InputStream inputStream, int streamLength, @NonNull String streamName)
            throws IOException {
        ParcelFileDescriptor readSide;
        //google memory file wrapper.
        final MemoryFile memoryFile = new MemoryFile(streamName, streamLength);
        final OutputStream out = memoryFile.getOutputStream();
        try {
            // Copies in 8192-byte chunks until read returns -1. Only the first bytesRead bytes of
            // each buffer are written, so a short final read adds no stale bytes.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            out.close();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        // StorageManager.openProxyFileDescriptor exists only from API 26, which is why the code
        // splits on the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageManager sm = (StorageManager) getContext().getSystemService(StorageManager.class);
            Objects.requireNonNull(sm);
            // A new HandlerThread is started on every call. Its looper runs the proxy callbacks,
            // and the thread is handed to the callback wrapped in a ThreadReleaser.
            HandlerThread thread = new HandlerThread(MemoryFile.class.getSimpleName());
            thread.start();
            STWLoggerHelper.LOGGER.i(Pair.create("MemoryFileDescriptorProxy", "create"), "APPLICATION", "Thread started");
            Handler releaseHandler = new Handler(thread.getLooper());
            // The proxy descriptor is read-only and serves its reads from the memory file through
            // the callback, so the caller never holds the memory file's own descriptor.
            readSide = sm.openProxyFileDescriptor(ParcelFileDescriptor.MODE_READ_ONLY,
                    new ProxyFileCallback(memoryFile, new ThreadReleaser(thread)), releaseHandler);
            STWLoggerHelper.LOGGER.i(Pair.create("MemoryFileDescriptorProxy", "create"), "APPLICATION", "Created");
        } else {
            try {
                // Below O, the int field named descriptor inside java.io.FileDescriptor is read by
                // reflection, because no public API returns that number. adoptFd then gives the
                // ParcelFileDescriptor ownership of it. A missing or inaccessible field surfaces
                // as an IOException that wraps the reflection error.
                final FileDescriptor fd = MemoryFileHelper.getFileDescriptor(memoryFile);
                Field field = fd.getClass().getDeclaredField("descriptor");
                field.setAccessible(true);
                final int descriptor = field.getInt(fd);
                readSide = ParcelFileDescriptor.adoptFd(descriptor);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                throw new IOException(e);
            }
        }
        return readSide;
    }


    /**
     * Deletion is never performed: the URI is logged and zero rows are reported as affected.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.d(Pair.create(TAG, "delete"), "ATTACHMENT", StringFormatter.newBuilder("uri : ").append(uri.toString()).toString());
        return 0;
    }

    /**
     * Resolves a MIME type for the same URI codes that openFile serves. Each branch first confirms
     * that the target exists, through the attachment or contact store, the process manager or the
     * file system, and returns null when it does not. Types are fixed for thumbnails, vCard
     * pictures, settings and archive logs, and are derived from the file for the other file-backed
     * codes.
     */
    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        Logger.d(Pair.create(TAG, "getType"), "ATTACHMENT", StringFormatter.newBuilder("uri : ").append(uri.toString()).toString());

        // Without a context, the contact and process lookups below cannot run, so no type is
        // resolved.
        if (getContext() == null) {
            return null;
        }

        // matchUri turns the URI into a numeric code, and the comment on each case label gives the
        // kind that code stands for.
        int code = ContentProviderHelper.matchUri(uri);

        Logger.d(Pair.create(TAG, "getType"), "ATTACHMENT", LogHelper.withPrefix(code, "code : "));

        String mimeType = null;
        switch (code) {
            case 1: { // attachment
                // The last path segment is taken as the attachment id, and the stored attachment's
                // own MIME type is returned.
                String attachmentId = uri.getLastPathSegment();
                BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);

                if ((attachment == null)) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type attachment : attachment is null");
                    return null;
                }
                mimeType = attachment.getMimeType();
                break;
            }
            case 2: // thumbnail
            case 3: { // big thumbnail
                // Both thumbnail codes need only the attachment to exist, and then report
                // image/jpeg; the attachment's type is not examined here.
                String attachmentId = uri.getLastPathSegment();
                BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type thumb attachment : attachment is null");
                    return null;
                }
                mimeType = "image/jpeg";
                break;
            }
            case 4: { // profile picture
                // The last segment is a system contact id. A photo URI that AppStorage treats as
                // local is reported as image/jpeg. Otherwise the content resolver is asked for the
                // type, and if it has none, the extension parsed from the URI string is mapped
                // through MimeTypes. Example: a photo URI ending in .png with no type from the
                // resolver gets whatever MimeTypes maps png to.
                String contactId = uri.getLastPathSegment();
                final ContactItem contact = ContactDataProvider.getInstance().getContactBySystemContactId(getContext(), contactId);
                if (contact == null || StringUtils.isEmpty(contact.getPhotoUri())) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type profile : contact or photoUri is null");
                    return null;
                }
                final String photoUri = contact.getPhotoUri();
                if (AppStorage.isLocalPath(photoUri)) {
                    mimeType = "image/jpeg";
                    break;
                }
                if (getContext() == null) {
                    return mimeType;
                }
                if (!StringUtils.isEmpty(photoUri)) {
                    mimeType = getContext().getContentResolver().getType(Uri.parse(photoUri));
                    if (StringUtils.isEmpty(mimeType)) {
                        final String extension = MimeTypeMap.getFileExtensionFromUrl(photoUri);
                        if (!StringUtils.isEmpty(extension)) {
                            mimeType = MimeTypes.getMimeTypeFromExtension(extension);
                        }
                    }
                }
                break;
            }
            case 5: // settings
                // Settings files are looked up by name in the attachments directory, and an
                // existing file is always typed text/json, whatever its extension.
                String fileName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(fileName)) {
                    return null;
                }
                File tempJsonFile = SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), fileName);
                if (!tempJsonFile.exists()) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type settings : file not exist");
                    return null;
                }
                mimeType = "text/json";
                break;
            case 6: { // vcard profile picture
                // Only attachments with type code 5 are cast to VCardAttachment, and checking the
                // code first keeps the cast from failing for other attachment kinds. An empty
                // contact photo URI means there is no picture to type.
                final String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type vcard : attachment is null");
                    return null;
                }
                //should be vcard
                if (attachment.getAttachmentType() != 5) {
                    return null;
                }
                //check the pic is not empty
                final VCardAttachment vCardAttachment = (VCardAttachment) attachment;
                if (StringUtils.isEmpty(vCardAttachment.getContactPhotoUri())) {
                    return null;
                }
                mimeType = "image/jpeg";
                break;
            }
            case 7: { // process attachment
                // A process attachment URI must have exactly four path segments: the third (index
                // 2) is the process UUID and the last is the file name. Example:
                // /a/b/1234/report.pdf gives UUID 1234 and name report.pdf, while three or five
                // segments return null.
                if (uri.getPathSegments() == null || uri.getPathSegments().size() != 4) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type process attachment : uri invalid");
                    return null;
                }

                String processUuid = uri.getPathSegments().get(2);
                String fileName2 = uri.getLastPathSegment();

                if (StringUtil.isAnyEmpty(processUuid, fileName2)) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type process attachment : processUUID/fileName empty");
                    return null;
                }

                // The process must be known to STWProcessManager before its attachment path is
                // requested, and the resolved path must then exist on disk.
                if (STWProcessManager.getInstance().getProcessByUuid(getContext(), processUuid) == null) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type process attachment : process item null");
                    return null;
                }

                final String filePath = STWProcessManager.getInstance().getAttachmentFilePath(processUuid, fileName2);
                if (StringUtils.isEmpty(filePath) || !FileUtilImpl.isExist(filePath)) {
                    return null;
                }
                mimeType = FileUtils.getMimeType(filePath);
                break;
            }
            case 8: { // process pdf
                // A process PDF URI has exactly three segments, and its last one names a file
                // directly under the business directory.
                if (uri.getPathSegments() == null || uri.getPathSegments().size() != 3) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type process pdf : uri invalid");
                    return null;
                }
                String fileName2 = uri.getLastPathSegment();
                if (StringUtils.isEmpty(fileName2)) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type process pdf : filename empty");
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                // requireNonNull throws a NullPointerException when FavoriteListNotifier has no
                // instance, so the request fails before any path is built.
                Objects.requireNonNull(FavoriteListNotifier.getInstance());
                // joinPath builds directory, separator and name in that order; for example, a last
                // segment of invoice.pdf becomes <business dir>/invoice.pdf.
                final String filePath = LogHelper.joinPath(builder.append(AppStorage.getMyBusinessDir()), File.separator, fileName2);
                if (!FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type process pdf : file not exist");
                    return null;
                }
                mimeType = FileUtils.getMimeType(filePath);
                break;
            }
            case 9: { // temp attachment
                // Temporary attachments are looked up by bare name in the attachments directory
                // and typed from their path; temporary thumbnails and crash files below follow the
                // same pattern in their own directories.
                final String attachmentName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(attachmentName)) {
                    return null;
                }
                final File tempAttachmentFile = SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), attachmentName);
                if (!tempAttachmentFile.exists()) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type temp attachment : file not exist");
                    return null;
                }
                mimeType = FileUtils.getMimeType(tempAttachmentFile.getPath());
                break;
            }
            case 10: { // temp thumbnail
                final String thumbnailName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(thumbnailName)) {
                    return null;
                }
                final File tempThumbnailFile = SecureFile.createSecureFile(AppStorage.getThumbnailsDir(), thumbnailName);
                if (!tempThumbnailFile.exists()) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type temp thumbnail : file not exist");
                    return null;
                }
                mimeType = FileUtils.getMimeType(tempThumbnailFile.getPath());
                break;
            }
            case 11: { // archive log
                final String archiveLogName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(archiveLogName)) {
                    return null;
                }
                final File archiveLogFile = SecureFile.createSecureFile(AppStorage.getArchivesDir(), archiveLogName);
                if (!archiveLogFile.exists()) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type archive logs : file not exist");
                    return null;
                }
                // Archive logs are always reported as application/zip once the file exists.
                mimeType = "application/zip";
                break;
            }
            case 12: { // crash file
                final String crashFileName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(crashFileName)) {
                    return null;
                }
                final File crashFile = SecureFile.createSecureFile(AppStorage.getReportsDir(), crashFileName);
                if (!crashFile.exists()) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type crash file : file not exist");
                    return null;
                }
                mimeType = FileUtils.getMimeType(crashFile.getPath());
                break;
            }
            // Preferences and databases share one branch: both name a file in the debug tools
            // directory and take their type from its path.
            case 13: // preferences
            case 14: { // database
                final String prefsOrDbName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(prefsOrDbName)) {
                    return null;
                }
                final String prefsOrDbPath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getDebugToolsDir()), File.separator, prefsOrDbName);
                if (!FileUtilImpl.isExist(prefsOrDbPath)) {
                    Logger.w(Pair.create(TAG, "getType"), "ATTACHMENT", "type prefs or db : file not exist");
                    return null;
                }
                mimeType = FileUtils.getMimeType(prefsOrDbPath);
                break;
            }
            // Codes with no branch leave mimeType null, so getType returns null for them rather
            // than throwing as openFile does.
            default:
        }
        return mimeType;
    }

    /**
     * Insertion is turned down without an error: the URI is logged and null is returned, so no row
     * URI is ever created.
     */
    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Logger.d(Pair.create(TAG, "insert"), "ATTACHMENT", StringFormatter.newBuilder("uri : ").append(uri.toString()).toString());

        return null;
    }

    /**
     * The provider holds no state to set up, since every lookup happens per request, so creation
     * always reports success.
     */
    @Override
    public boolean onCreate() {
        final String methodName = "onCreate";

        Logger.d(Pair.create(TAG, methodName), "ATTACHMENT", "onCreate()");

        return true;
    }

    /**
     * Returns a read-only descriptor for the file a URI points to. Only mode "r" is accepted; any
     * other mode, including "rw" or "w", throws SecurityException before the URI is matched. Each
     * matched code finds a path and passes it, with a display name, to openAttachmentFile, which
     * returns null for missing or empty files. A code with no branch throws FileNotFoundException.
     */
    @Override
    @Nullable
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Logger.d(Pair.create(TAG, "openFile"), "ATTACHMENT", StringFormatter.newBuilder("uri : ").append(uri.toString()).toString());

        if (!"r".equals(mode)) {
            Logger.w(Pair.create(TAG, "openFile"), "ATTACHMENT", LogHelper.withPrefix(mode, "Can only open files for write : mode = "));
            //Not authorize to open file in write mode
            throw new SecurityException("Read-Only is permitted");
        }

        if (getContext() == null) {
            return null;
        }

        int code = ContentProviderHelper.matchUri(uri);

        Logger.d(Pair.create(TAG, "openFile"), "ATTACHMENT", LogHelper.withPrefix(code, "code : "));

        ParcelFileDescriptor parcelFileDescriptor;
        switch (code) {
            case 1: { // attachment
                // The attachment's stored path and its file name are passed on, and an attachment
                // without a path is treated as not found.
                String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null || StringUtils.isEmpty(attachment.getAttachmentPath())) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(attachment.getAttachmentPath(), attachment.getFileName());
                break;
            }
            case 2: { // thumbnail
                // The thumbnail path is opened under the attachment's file name, which becomes the
                // memory file name for local paths.
                final String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null || StringUtils.isEmpty(attachment.getThumbnailPath())) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(attachment.getThumbnailPath(), attachment.getFileName());
                break;
            }
            case 3: { // big thumbnail
                final String attachmentId = uri.getLastPathSegment();

                final BaseAttachment baseAttachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                // Type code 2 is required before the cast to VideoAttachment, so a big thumbnail
                // is served only for those attachments.
                if (baseAttachment == null || !(2 == baseAttachment.getAttachmentType())) {
                    //VIDEO ONLY allows bigThumbnail
                    return null;
                }

                String bigThumbnailPath = ((VideoAttachment) baseAttachment).getBigThumbnail();
                if (StringUtils.isEmpty(bigThumbnailPath)) {
                    return null;
                }

                parcelFileDescriptor = openAttachmentFile(bigThumbnailPath, baseAttachment.getFileName());
                break;
            }
            case 4: { // profile picture
                // The contact's photo URI string is opened as a path, with the contact name as the
                // memory file name.
                final String contactId = uri.getLastPathSegment();
                final ContactItem contact = ContactDataProvider.getInstance().getContactBySystemContactId(getContext(), contactId);
                if (contact == null || StringUtils.isEmpty(contact.getPhotoUri())) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(contact.getPhotoUri(), contact.getContactName());
                break;
            }
            case 5: // settings
                final String fileName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(fileName)) {
                    return null;
                }
                // The name is checked against the attachments directory before it is joined to it,
                // so a name such as ../other resolves outside the directory and is refused.
                if (!isInsideDirectory(String.valueOf(AppStorage.getAttachmentsDir()), fileName)) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(AppStorage.getAttachmentsDir() + File.separator + fileName, fileName);
                break;
            case 6: { // vcard profile picture
                // This branch applies the same checks as getType, type code 5 and then a non-empty
                // contact photo URI, and opens that URI as a path.
                final String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null) {
                    return null;
                }
                //should be vcard
                if (attachment.getAttachmentType() != 5) {
                    return null;
                }
                //check the pic is not empty
                final VCardAttachment vCardAttachment = (VCardAttachment) attachment;
                if (StringUtils.isEmpty(vCardAttachment.getContactPhotoUri())) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(vCardAttachment.getContactPhotoUri(), vCardAttachment.getFileName());
                break;
            }
            case 7: { // process attachment
                //must be 4
                if (uri.getPathSegments() == null || uri.getPathSegments().size() != 4) {
                    return null;
                }

                // Index 2 holds the process UUID and the last segment holds the file name;
                // STWProcessManager builds the file path from these two values.
                final String processUuId = uri.getPathSegments().get(2);
                final String fileName2 = uri.getLastPathSegment();

                if (StringUtil.isAnyEmpty(processUuId, fileName2)) {
                    return null;
                }

                // An unknown process is logged and treated as not found, and so is a resolved path
                // that does not exist.
                if (STWProcessManager.getInstance().getProcessByUuid(getContext(), processUuId) == null) {
                    Logger.w(Pair.create(TAG, "openFile"), "ATTACHMENT", "open process attachment : process item is null ");
                    return null;
                }

                final String filePath = STWProcessManager.getInstance().getAttachmentFilePath(processUuId, fileName2);

                if (StringUtils.isEmpty(filePath) || !FileUtilImpl.isExist(filePath)) {
                    return null;
                }

                parcelFileDescriptor = openAttachmentFile(filePath, fileName2);
                break;
            }
            case 8: { // process pdf
                if (uri.getPathSegments() == null || uri.getPathSegments().size() != 3) {
                    return null;
                }

                final String fileName2 = uri.getLastPathSegment();
                if (StringUtils.isEmpty(fileName2)) {
                    return null;
                }

                StringBuilder builder = new StringBuilder();
                Objects.requireNonNull(FavoriteListNotifier.getInstance());
                final String filePath = LogHelper.joinPath(builder.append(AppStorage.getMyBusinessDir()), File.separator, fileName2);

                // The directory check and the existence check must both pass, and if either fails
                // the result is null.
                if (!isInsideDirectory(String.valueOf(AppStorage.getMyBusinessDir()), fileName2) || !FileUtilImpl.isExist(filePath)) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(filePath, fileName2);
                break;
            }
            case 9: { // temp attachment
                final String attachmentName = uri.getLastPathSegment();
                // Temporary attachment, temporary thumbnail and crash file names are each checked
                // against their own directory. A null or empty name makes isInsideDirectory return
                // false, so no separate empty check is needed.
                if (!isInsideDirectory(String.valueOf(AppStorage.getAttachmentsDir()), attachmentName)) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(AppStorage.getAttachmentsDir() + File.separator + attachmentName, attachmentName);
                break;
            }
            case 10: { // temp thumbnail
                final String thumbnailName = uri.getLastPathSegment();
                if (!isInsideDirectory(String.valueOf(AppStorage.getThumbnailsDir()), thumbnailName)) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(AppStorage.getThumbnailsDir() + File.separator + thumbnailName, thumbnailName);
                break;
            }
            case 11: { // archive log
                // archive logs are opened directly as plain files
                final String archiveLogName = uri.getLastPathSegment();
                // This branch skips openAttachmentFile, so there is no memory copy and no
                // empty-file check, and a missing file makes ParcelFileDescriptor.open throw
                // FileNotFoundException instead of returning null.
                if (!isInsideDirectory(String.valueOf(AppStorage.getArchivesDir()), archiveLogName)) {
                    return null;
                }
                final String archiveLogAbsolutePath = AppStorage.getArchivesDir() + File.separator + archiveLogName;
                final File archiveLogFile = new File(archiveLogAbsolutePath);
                parcelFileDescriptor = ParcelFileDescriptor.open(archiveLogFile, ParcelFileDescriptor.MODE_READ_ONLY);
                break;
            }
            case 12: { // crash file
                final String crashFileName = uri.getLastPathSegment();
                if (!isInsideDirectory(String.valueOf(AppStorage.getReportsDir()), crashFileName)) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(AppStorage.getReportsDir() + File.separator + crashFileName, crashFileName);
                break;
            }
            case 13: // preferences
            case 14: { // database
                final String xmlPrefsOrDbName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(xmlPrefsOrDbName)) {
                    return null;
                }
                // The joined path must stay inside the debug tools directory and must exist before
                // it is opened.
                final String xmlPrefsOrDbPath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getDebugToolsDir()), File.separator, xmlPrefsOrDbName);
                if (!isInsideDirectory(String.valueOf(AppStorage.getDebugToolsDir()), xmlPrefsOrDbName) || !FileUtilImpl.isExist(xmlPrefsOrDbPath)) {
                    return null;
                }
                parcelFileDescriptor = openAttachmentFile(xmlPrefsOrDbPath, xmlPrefsOrDbName);
                break;
            }
            default:
                // Codes with no branch are reported as FileNotFoundException, the checked
                // exception that callers of openFile already handle.
                throw new FileNotFoundException("Request for bad part.");
        }
        return parcelFileDescriptor;
    }

    /**
     * Answers a metadata query with a one-row cursor from buildFileInfoCursor that carries a
     * display name and a size in bytes; selection, selectionArgs and sortOrder are not used.
     * Missing records, malformed URIs and absent files return null, and so do codes with no
     * branch.
     */
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Logger.d(Pair.create(TAG, "query"), "ATTACHMENT", StringFormatter.newBuilder("uri : ").append(uri.toString()).toString());

        if (getContext() == null) {
            return null;
        }

        int code = ContentProviderHelper.matchUri(uri);

        Logger.d(Pair.create(TAG, "query"), "ATTACHMENT", LogHelper.withPrefix(code, "code : "));

        switch (code) {
            case 1: { // attachment
                final String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for attachment : attachment id null");
                    return null;
                }
                // The size comes from the attachment record, not from the file on disk.
                return buildFileInfoCursor(projection, attachment.getFileName(), attachment.getAttachmentSize());
            }
            case 2: { // thumbnail
                final String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for thumbnail : attachment id null");
                    return null;
                }
                // The display name is the attachment's, while the size is measured from the
                // thumbnail file.
                return buildFileInfoCursor(projection, attachment.getFileName(), FileUtilImpl.getFileSize(attachment.getThumbnailPath()));
            }
            case 3: { // big thumbnail
                final String attachmentId = uri.getLastPathSegment();

                final BaseAttachment baseAttachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (baseAttachment == null) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for big thumbnail : attachment id null");
                    return null;
                }
                // The size stays 0 unless the attachment has type code 2, in which case its big
                // thumbnail file is measured; other types still get a row, with size 0.
                long size = 0;
                if (baseAttachment.getAttachmentType() == 2) {
                    size = FileUtilImpl.getFileSize(((VideoAttachment) baseAttachment).getBigThumbnail());
                }

                return buildFileInfoCursor(projection, baseAttachment.getFileName(), size);
            }
            case 6: { // vcard profile picture
                final String attachmentId = uri.getLastPathSegment();
                final BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                if (attachment == null) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for vcard : attachment id null");
                    return null;
                }
                //should be vcard
                if (attachment.getAttachmentType() != 5) {
                    return null;
                }
                //check the pic is not empty
                final VCardAttachment vCardAttachment = (VCardAttachment) attachment;
                if (StringUtils.isEmpty(vCardAttachment.getContactPhotoUri())) {
                    return null;
                }
                // The name is the vCard's contact name, and the size is measured on the contact
                // photo URI treated as a path.
                return buildFileInfoCursor(projection, vCardAttachment.getContactName(), FileUtilImpl.getFileSize(vCardAttachment.getContactPhotoUri()));
            }
            case 4: { // profile picture
                final String contactId = uri.getLastPathSegment();

                final ContactItem contact = ContactDataProvider.getInstance().getContactBySystemContactId(getContext(), contactId);

                if (contact == null) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for contact : contact id null");
                    return null;
                }

                // The length stays 0 when the contact has no photo URI. A local URI is measured as
                // a file. Otherwise the photo's provider is asked for its SIZE column and the
                // first row's value is used, or 0 when that cursor is null or empty. The cursor is
                // closed after reading.
                long length = 0;
                Uri contactPhotoUri = contact.getContactPhotoUri();

                if (contactPhotoUri != null) {
                    if (AppStorage.isLocalUri(contactPhotoUri)) {
                        length = FileUtilImpl.getFileSize(contact.getPhotoUri());
                    } else {
                        final Cursor photoCursor = getContext().getContentResolver().query(contact.getContactPhotoUri(),
                                new String[]{OpenableColumns.SIZE},
                                null, null, null);
                        if (photoCursor != null) {
                            if (photoCursor.moveToNext()) {
                                length = photoCursor.getLong(0);
                            }
                            photoCursor.close();
                        }
                    }
                }
                return buildFileInfoCursor(projection, contact.getContactName(), length);
            }
            case 5: { // settings
                String fileName = uri.getLastPathSegment();
                // The existence check uses the joined path, and the name is returned unchanged as
                // the display name.
                String filePath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getAttachmentsDir()), File.separator, fileName);
                if (StringUtils.isEmpty(fileName) || !FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for settings : file not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, fileName, FileUtilImpl.getFileSize(filePath));
            }
            case 7: { // process attachment
                if (uri.getPathSegments() == null || uri.getPathSegments().size() != 4) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for process attachment : uri malformed");
                    return null;
                }

                String processUuid = uri.getPathSegments().get(2);
                String fileName = uri.getLastPathSegment();
                // An optional display_name query parameter overrides the name shown in the cursor,
                // and the file name from the path is used when the parameter is absent or empty.
                // Example: .../report_1.pdf?display_name=Report.pdf shows Report.pdf with the size
                // of report_1.pdf.
                String displayName = uri.getQueryParameter("display_name");

                if (StringUtil.isAnyEmpty(processUuid, fileName)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for process attachment : processUUID/fileName empty");
                    return null;
                }

                if (StringUtils.isEmpty(displayName)) {
                    displayName = fileName;
                }

                if (STWProcessManager.getInstance().getProcessByUuid(getContext(), processUuid) == null) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for process attachment : process item is null");
                    return null;
                }

                // The size is measured on the path that STWProcessManager resolves from the
                // process UUID and file name.
                final String filePath = STWProcessManager.getInstance().getAttachmentFilePath(processUuid, fileName);
                if (StringUtils.isEmpty(filePath) || !FileUtilImpl.isExist(filePath)) {
                    return null;
                }

                return buildFileInfoCursor(projection, displayName, FileUtilImpl.getFileSize(filePath));
            }
            case 8: { // process pdf
                if (uri.getPathSegments() == null || uri.getPathSegments().size() != 3) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for process pdf : uri malformed");
                    return null;
                }

                final String fileName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(fileName)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for process pdf : fileName empty");
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                Objects.requireNonNull(FavoriteListNotifier.getInstance());
                // The PDF is measured under the business directory, with the last segment as the
                // display name.
                final String filePath = LogHelper.joinPath(builder.append(AppStorage.getMyBusinessDir()), File.separator, fileName);

                if (!FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for process pdf : fileName not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, fileName, FileUtilImpl.getFileSize(filePath));
            }
            case 9: { // temp attachment
                final String fileName = uri.getLastPathSegment();
                // Temporary attachments, temporary thumbnails, archive logs and crash files follow
                // one pattern: join the name to the matching directory, require the file to exist,
                // and report the name with the file's size.
                String filePath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getAttachmentsDir()), File.separator, fileName);
                if (StringUtils.isEmpty(fileName) || !FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for temp attachment : fileName not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, fileName, FileUtilImpl.getFileSize(AppStorage.getAttachmentsDir() + File.separator + fileName));
            }
            case 10: { // temp thumbnail
                final String fileName = uri.getLastPathSegment();
                final String filePath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getThumbnailsDir()), File.separator, fileName);
                if (StringUtils.isEmpty(fileName) || !FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for temp thumbnail : fileName not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, fileName, FileUtilImpl.getFileSize(AppStorage.getThumbnailsDir() + File.separator + fileName));
            }
            case 11: { // archive log
                final String fileName = uri.getLastPathSegment();
                final String filePath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getArchivesDir()), File.separator, fileName);
                if (StringUtils.isEmpty(fileName) || !FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for archive log : fileName not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, fileName, FileUtilImpl.getFileSize(AppStorage.getArchivesDir() + File.separator + fileName));
            }
            case 12: { // crash file
                final String fileName = uri.getLastPathSegment();
                final String filePath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getReportsDir()), File.separator, fileName);
                if (StringUtils.isEmpty(fileName) || !FileUtilImpl.isExist(filePath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for crash file : fileName not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, fileName, FileUtilImpl.getFileSize(AppStorage.getReportsDir() + File.separator + fileName));
            }
            case 13: // preferences
            case 14: { // database
                // Preferences and databases share the debug tools directory, and an empty name is
                // rejected before the path is built.
                final String xmlPrefsOrDbName = uri.getLastPathSegment();
                if (StringUtils.isEmpty(xmlPrefsOrDbName)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for prefs or db : uri invalid");
                    return null;
                }
                final String xmlPrefsOrDbPath = LogHelper.joinPath(new StringBuilder().append(AppStorage.getDebugToolsDir()), File.separator, xmlPrefsOrDbName);
                if (!FileUtilImpl.isExist(xmlPrefsOrDbPath)) {
                    Logger.w(Pair.create(TAG, "query"), "ATTACHMENT", "query for prefs or db : fileName not exist");
                    return null;
                }
                return buildFileInfoCursor(projection, xmlPrefsOrDbName, FileUtilImpl.getFileSize(xmlPrefsOrDbPath));
            }
        }

        // Codes without a branch here, including any unmatched URI, produce no cursor.
        return null;
    }

    /**
     * Updates are never applied: the URI is logged and zero rows are reported as changed.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.d(Pair.create(TAG, "update"), "ATTACHMENT", StringFormatter.newBuilder("uri : ").append(uri.toString()).toString());
        return 0;
    }

}
