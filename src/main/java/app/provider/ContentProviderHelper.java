/*
 * Maps content URIs under this app's provider authority to integer route codes, then resolves each
 * route to a file path or an opened input stream. matchUri runs the UriMatcher and falls back to a
 * manual check for profile URIs; getFilePath and openInputStream2 both switch on its result with
 * parallel cases. Attachment, thumbnail and contact routes look up a record by the last path
 * segment, while name-based routes join the last segment to an AppStorage directory after
 * isPlainFileName checks it. buildProcessAttachUri produces URIs that the process attachment route
 * matches.
 */
package app.provider;

import app.process.ProcessManager;

import app.media.CommonUtil;
import app.media.StringUtil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.storage.SecureFileStorage;

import app.storage2.AppStorage;

import core.SdkEnvironment;

/**
 * Abstract with only static members, so it works as a holder of helpers rather than as an
 * instance.
 */
public abstract class ContentProviderHelper {

    /**
     * Route codes returned by matchUri; each is registered once in the static block below, and
     * several are case labels in getFilePath and openInputStream2.
     */
    public static final int ATTACHMENT_REF = 1;
    public static final int THUMBNAIL_REF = 2;
    public static final int VIDEO_THUMBNAIL_REF = 3;
    public static final int CONTACT_REF = 4;
    public static final int SETTINGS_REF = 5;
    public static final int VCONTACT_REF = 6;
    public static final int PROCESS_ATTACHMENT_REF = 7;
    public static final int MEDIA_REF = 8;
    public static final int GALLERY_ATTACHMENT_REF = 9;
    public static final int GALLERY_THUMBNAIL_REF = 10;
    public static final int ARCHIVE_LOG_REF = 11;
    public static final int CRASH_FILE_REF = 12;
    public static final int PREFS_REF = 13;
    public static final int MAIN_DB_REF = 14;
    public static final int TEMPLATE_REF = 15;
    public static final int TERM_OF_USE_REF = 16;
    public static final int PRIVACY_POLICY_REF = 17;
    public static final int ANDROID_ICONS_REF = 18;
    public static final int ONLINE_HELP_REF = 19;
    public static final int PROCESS_TEMP_REF = 20;
    public static final int TEMPLATE_ATTACHMENT_REF = 21;
    /**
     * Built at class load from the SDK context's package name plus ".cprovider", so that context
     * must already be set when this class is first used.
     */
    public static final String authority = SdkEnvironment.sdkState.context.getPackageName() + ".cprovider";
    /**
     * With NO_MATCH as the root code, match returns -1 for any URI that does not reach a
     * registered pattern.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In these patterns '#' accepts a segment of digits and '*' any single segment, so
        // attach/12 matches while attach/abc does not.
        uriMatcher.addURI(authority, "attach/#", ATTACHMENT_REF);
        uriMatcher.addURI(authority, "thumb/#", THUMBNAIL_REF);
        uriMatcher.addURI(authority, "bigthumb/#", VIDEO_THUMBNAIL_REF);
        // Both segments must be digits; profile URIs that fail this pattern get a second chance in
        // matchUri.
        uriMatcher.addURI(authority, "profile/#/#", CONTACT_REF);
        uriMatcher.addURI(authority, "setting/*", SETTINGS_REF);
        uriMatcher.addURI(authority, "vccontact/#", VCONTACT_REF);
        uriMatcher.addURI(authority, "process/attach/*/*", PROCESS_ATTACHMENT_REF);
        uriMatcher.addURI(authority, "process/*/*", MEDIA_REF);
        uriMatcher.addURI(authority, "temp_attach/*", GALLERY_ATTACHMENT_REF);
        uriMatcher.addURI(authority, "temp_thumb/*", GALLERY_THUMBNAIL_REF);
        uriMatcher.addURI(authority, "archive_log/*", ARCHIVE_LOG_REF);
        uriMatcher.addURI(authority, "crash_file/*", CRASH_FILE_REF);
        uriMatcher.addURI(authority, "prefs/*", PREFS_REF);
        uriMatcher.addURI(authority, "db/*", MAIN_DB_REF);
        uriMatcher.addURI(authority, "template/*/#", TEMPLATE_REF);
        uriMatcher.addURI(authority, "online_help", ONLINE_HELP_REF);
        uriMatcher.addURI(authority, "term_of_use", TERM_OF_USE_REF);
        uriMatcher.addURI(authority, "privacy_policy", PRIVACY_POLICY_REF);
        uriMatcher.addURI(authority, "android_icons/*", ANDROID_ICONS_REF);
        uriMatcher.addURI(authority, "process-temp/*/*", PROCESS_TEMP_REF);
        uriMatcher.addURI(authority, "template_attach/*/*", TEMPLATE_ATTACHMENT_REF);
    }

    /**
     * Returns the matcher's code, or, when nothing matched and the first segment is "profile",
     * CONTACT_REF if the last segment is an optionally signed integer string. Example:
     * profile/abc/42 fails profile/#/# because "abc" is not digits, then the fallback sees "42"
     * and returns CONTACT_REF; profile/1/x stays -1.
     */
    public static int matchUri(final Uri uri) {
        int match = uriMatcher.match(uri);

        if (match == -1) {
            final List<String> pathSegments = uri.getPathSegments();

            // An empty segment list, as for a URI with only an authority, skips the fallback and
            // keeps -1.
            if (CommonUtil.isNotEmpty(pathSegments)) {
                if ("profile".equals(pathSegments.get(0))) {
                    final String lastSegment = uri.getLastPathSegment();
                    boolean numeric = false;
                    // A blank last segment is logged and counts as not numeric, so the result
                    // stays -1.
                    if (StringUtil.isBlank(lastSegment)) {
                        Logger.d(Pair.create("NumberUtil", "isNumericString"), "APPLICATION",
                                "isNumericString : str is empty");
                    } else {
                        // Accepts strings such as "42" or "-7"; anything with other characters,
                        // such as "4a", is rejected.
                        numeric = lastSegment.matches("^-?\\d+$");
                    }
                    match = numeric ? CONTACT_REF : -1;
                }
            }
        }

        return match;
    }

    public static Uri buildProcessAttachUri(final String processId, final String attachmentId,
            final String attachmentDisplayName) {

        final Uri.Builder builder = UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT)
                .authority(ContentProviderHelper.authority)
                .appendPath("process")
                .appendPath("attach")
                .appendPath(processId)
                .appendPath(attachmentId);

        if (!StringUtil.isBlank(attachmentDisplayName)) {
            builder.appendQueryParameter("display_name", attachmentDisplayName);
        }

        return builder.build();
    }

    /**
     * Starts from the raw URI path, so codes without a case here (-1, MEDIA_REF, TEMPLATE_REF,
     * PROCESS_TEMP_REF and the others) return uri.getPath() unchanged; each handled case returns
     * either a resolved path or null when the record or name is unusable.
     */
    public static String getFilePath(final Context context, final Uri uri) {
        final int match = matchUri(uri);
        String filePath = uri.getPath();

        switch (match) {

            case ATTACHMENT_REF:
                // For this route the last segment is the digits matched by attach/#, used as the
                // attachment id.
                final String attachmentId = uri.getLastPathSegment();

                BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);
                // A missing record and a blank stored path both give null rather than the raw URI
                // path.
                if (attachment != null && !StringUtil.isBlank(attachment.getAttachmentPath())) {
                    filePath = attachment.getAttachmentPath();
                } else {
                    filePath = null;
                }
                break;

            case THUMBNAIL_REF:
                final String attachmentThumbId = uri.getLastPathSegment();

                final BaseAttachment attachmentThumb = AttachmentDataProvider.getInstance().getAttachmentById(attachmentThumbId);
                if (attachmentThumb != null && !StringUtil.isBlank(attachmentThumb.getThumbnailPath())) {
                    filePath = attachmentThumb.getThumbnailPath();
                } else {
                    filePath = null;
                }
                break;

            case VIDEO_THUMBNAIL_REF:
                final String videoAttachmentThumbId = uri.getLastPathSegment();

                final BaseAttachment videoAttachmentThumb = AttachmentDataProvider.getInstance().getAttachmentById(videoAttachmentThumbId);
                // Preset to null so that any failing check below leaves null as the result.
                filePath = null;
                // attachment type 2 is a video attachment
                if (videoAttachmentThumb != null && 2 == videoAttachmentThumb.getAttachmentType()) {
                    // The cast depends on type-2 records being VideoAttachment objects; only a
                    // non-blank big thumbnail path replaces the null.
                    final String videoThumbnailPath = ((VideoAttachment) videoAttachmentThumb).getBigThumbnail();
                    if (!StringUtil.isBlank(videoThumbnailPath)) {
                        filePath = videoThumbnailPath;
                    }
                }
                break;

            case CONTACT_REF:
                // For profile/#/# this is the second number; for URIs accepted by the matchUri
                // fallback it is the integer string that ends the path.
                final String contactId = uri.getLastPathSegment();

                final ContactItem contact = ContactDataProvider.getInstance().getContactBySystemContactId(context, contactId);
                if (contact != null && !StringUtil.isBlank(contact.getPhotoUri())) {
                    filePath = contact.getPhotoUri();
                } else {
                    filePath = null;
                }
                break;

            case PROCESS_ATTACHMENT_REF:
                final String fileName = uri.getLastPathSegment();
                // Index 2 is the process id in process/attach/<processId>/<fileName>.
                final String processId = uri.getPathSegments().get(2);

                // Segments come back decoded, so an encoded slash appears here as '/' and
                // isPlainFileName rejects it; the process id is checked as well as the file name.
                if (StringUtil.isBlank(fileName) || !isPlainFileName(fileName) || !isPlainFileName(processId)) {
                    filePath = null;
                } else {
                    filePath = ProcessManager.getInstance().getAttachmentFilePath(processId, fileName);
                }
                break;

            case GALLERY_ATTACHMENT_REF:
            // Settings files share the attachments directory with gallery attachments, so both
            // routes resolve the same name to the same file.
            case SETTINGS_REF:
                final String name = uri.getLastPathSegment();

                if (StringUtil.isBlank(name) || !isPlainFileName(name)) {
                    filePath = null;
                } else {
                    filePath = new File(AppStorage.getAttachmentsDir(), name).getAbsolutePath();
                }
                break;

            case GALLERY_THUMBNAIL_REF:
                final String thumbName = uri.getLastPathSegment();
                if (StringUtil.isBlank(thumbName) || !isPlainFileName(thumbName)) {
                    filePath = null;
                } else {
                    filePath = new File(AppStorage.getThumbnailsDir(), thumbName).getAbsolutePath();
                }
                break;

            case ARCHIVE_LOG_REF:
                final String archiveName = uri.getLastPathSegment();
                if (StringUtil.isBlank(archiveName) || !isPlainFileName(archiveName)) {
                    filePath = null;
                } else {
                    filePath = new File(AppStorage.getArchivesDir(), archiveName).getAbsolutePath();
                }
                break;

            case CRASH_FILE_REF:
                final String reportName = uri.getLastPathSegment();
                if (StringUtil.isBlank(reportName) || !isPlainFileName(reportName)) {
                    filePath = null;
                } else {
                    filePath = new File(AppStorage.getReportsDir(), reportName).getAbsolutePath();
                }
                break;
            // Preferences and database routes both resolve into the debug-tools directory; the
            // route code only selects the pattern, not the folder.
            case PREFS_REF:
            case MAIN_DB_REF:
                final String debugToolsFileName = uri.getLastPathSegment();
                if (StringUtil.isBlank(debugToolsFileName) || !isPlainFileName(debugToolsFileName)) {
                    filePath = null;
                } else {
                    filePath = new File(AppStorage.getDebugToolsDir(), debugToolsFileName).getAbsolutePath();
                }
                break;
        }
        return filePath;
    }

    /**
     * Follows the same routing as getFilePath but opens the file through SecureFileStorage instead
     * of returning a path, and sends unmatched or unhandled codes to the system ContentResolver.
     * Returns null when a lookup or name check fails; a non-null stream belongs to the caller, who
     * must close it.
     */
    public static InputStream openInputStream2(final Context context, final Uri uri) throws IOException {
        final int match = matchUri(uri);
        final InputStream fileInputStream;
        try {
            switch (match) {
                case ATTACHMENT_REF:
                    final String attachmentId = uri.getLastPathSegment();
                    BaseAttachment attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId);

                    if (attachment != null && !StringUtil.isBlank(attachment.getAttachmentPath())) {
                        String dottedAppId = AppStorage.dottedAppId;
                        fileInputStream = new SecureFileStorage().read(attachment.getAttachmentPath());
                    } else {
                        // Here null is assigned and reaches the return below; the other cases
                        // return null directly, with the same result.
                        fileInputStream = null;
                    }
                    break;

                case THUMBNAIL_REF:
                    final String attachmentThumbId = uri.getLastPathSegment();
                    final BaseAttachment attachmentThumb = AttachmentDataProvider.getInstance().getAttachmentById(attachmentThumbId);

                    if (attachmentThumb != null && !StringUtil.isBlank(attachmentThumb.getThumbnailPath())) {
                        String dottedAppId = AppStorage.dottedAppId;
                        fileInputStream = new SecureFileStorage().read(attachmentThumb.getThumbnailPath());

                    } else {
                        return null;
                    }
                    break;

                case VIDEO_THUMBNAIL_REF:
                    final String videoAttachmentThumbId = uri.getLastPathSegment();
                    final BaseAttachment videoAttachmentThumb = AttachmentDataProvider.getInstance().getAttachmentById(videoAttachmentThumbId);

                    // attachment type 2 is a video attachment
                    if (videoAttachmentThumb != null && 2 == videoAttachmentThumb.getAttachmentType()) {
                        final String videoThumbnailPath = ((VideoAttachment) videoAttachmentThumb).getBigThumbnail();
                        if (!StringUtil.isBlank(videoThumbnailPath)) {
                            String dottedAppId = AppStorage.dottedAppId;
                            fileInputStream = new SecureFileStorage().read(videoThumbnailPath);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;

                case CONTACT_REF:
                    final String contactPhotoUri = uri.getLastPathSegment();

                    final ContactItem currentContact = ContactDataProvider.getInstance().getContactBySystemContactId(context, contactPhotoUri);

                    if (currentContact != null && !StringUtil.isBlank(currentContact.getPhotoUri())) {
                        String dottedAppId = AppStorage.dottedAppId;
                        fileInputStream = new SecureFileStorage().read(currentContact.getPhotoUri());
                    } else {
                        return null;
                    }
                    break;

                case SETTINGS_REF:
                case GALLERY_ATTACHMENT_REF:
                    final String name = uri.getLastPathSegment();

                    if (StringUtil.isBlank(name) || !isPlainFileName(name)) {
                        return null;
                    } else {
                        File file = new File(AppStorage.getAttachmentsDir(), name);
                        fileInputStream = new SecureFileStorage().read(file.getAbsolutePath());
                    }
                    break;

                case GALLERY_THUMBNAIL_REF:
                    final String thumbName = uri.getLastPathSegment();

                    if (StringUtil.isBlank(thumbName) || !isPlainFileName(thumbName)) {
                        return null;
                    } else {
                        File file = new File(AppStorage.getThumbnailsDir(), thumbName);
                        fileInputStream = new SecureFileStorage().read(file.getAbsolutePath());
                    }
                    break;

                case ARCHIVE_LOG_REF:

                    final String archiveName = uri.getLastPathSegment();
                    if (StringUtil.isBlank(archiveName) || !isPlainFileName(archiveName)) {
                        return null;
                    } else {
                        File file = new File(AppStorage.getArchivesDir(), archiveName);
                        fileInputStream = new SecureFileStorage().read(file.getAbsolutePath());
                    }
                    break;

                case CRASH_FILE_REF:
                    final String reportName = uri.getLastPathSegment();

                    if (StringUtil.isBlank(reportName) || !isPlainFileName(reportName)) {
                        return null;
                    } else {
                        File file = new File(AppStorage.getReportsDir(), reportName);
                        fileInputStream = new SecureFileStorage().read(file.getAbsolutePath());
                    }
                    break;

                case PREFS_REF:
                case MAIN_DB_REF:

                    final String debugToolsFileName = uri.getLastPathSegment();
                    if (StringUtil.isBlank(debugToolsFileName) || !isPlainFileName(debugToolsFileName)) {
                        return null;
                    } else {
                        File file = new File(AppStorage.getDebugToolsDir(), debugToolsFileName);
                        fileInputStream = new SecureFileStorage().read(file.getAbsolutePath());
                    }
                    break;
                default:
                    // Covers -1 and every registered code without its own case;
                    // ContentResolver.openInputStream throws FileNotFoundException when it cannot
                    // open the URI.
                    fileInputStream = context.getContentResolver().openInputStream(uri);
                    break;
            }
            return fileInputStream;
        } catch (SecurityException e) {
            // A SecurityException from any branch is rethrown as an IOException with the original
            // as its cause, so callers only handle the declared IOException.
            throw new IOException(e);
        }
    }

    /**
     * True for a non-null name with no '/' that is not "." or "..": "a.jpg" and "..x" pass, while
     * "../a.jpg" and ".." fail. An empty string passes, which is why each caller checks isBlank
     * first.
     */
    private static boolean isPlainFileName(final String name) {
        return name != null && name.indexOf('/') < 0 && !".".equals(name) && !"..".equals(name);
    }
}
