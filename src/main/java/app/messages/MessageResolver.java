/*
 * Reads the share intent of an activity, works out the MIME type and routes a single shared item
 * to the matching load method of the STWAttachmentManager singleton. handleShareIntent picks the
 * branch by type prefix or exact type and, for most kinds, first checks the STREAM URI with
 * SecureFileUtil.validateFilePath. handleSendFile is the shared fallback for application types,
 * unmatched types and text/plain shares without text. Failures are logged and reported once
 * through the callback as error 17, and are dropped without notice when the callback is null.
 * Branches that find no STREAM URI return without any callback, so the caller hears nothing in
 * that case.
 */
package app.messages;

import logging.LogHelper;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.template.security.SecureFileUtil;

import java.io.IOException;

/**
 * Parses incoming share intents and forwards them into the SDK attachment manager, with MIME-based
 * branching (text, file, image, video, audio, contact, calendar).
 */
public abstract class MessageResolver {

    /**
     * Resolves what kind of attachment the share represents before handing control to SDK helpers.
     */
    public static void handleShareIntent(Activity activity, IAttachmentLoaderCallback callback, AttachmentLoaderListener listener) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A share with text but no MIME type is treated as text/plain, so it takes the text branch
        // below instead of being ignored by the null check.
        if (StringUtils.isEmpty(type) && !StringUtils.isEmpty(intent.getStringExtra("android.intent.extra.TEXT"))) {
            type = "text/plain";
        }

        LogHelper.logValue("getIntentFromShare : received intent with action = ", action, STWLoggerHelper.LOGGER, Pair.create(MessageResolver.class.getSimpleName(), "getIntentFromShare"), "MESSAGE");
        LogHelper.logValue("getIntentFromShare : received intent with type = ", type, STWLoggerHelper.LOGGER, Pair.create(MessageResolver.class.getSimpleName(), "getIntentFromShare"), "MESSAGE");

        // Only ACTION_SEND is handled, and only with a type; any other action, such as a
        // multi-item send, or a null type falls through and returns with no callback.
        if ("android.intent.action.SEND".equals(action) && type != null) {
            if (type.startsWith("text/plain")) {
                // A text/plain share with no text extra is assumed to carry a file in STREAM and
                // goes through handleSendFile; one with text loads nothing and calls nothing back.
                if (StringUtils.isEmpty(intent.getStringExtra("android.intent.extra.TEXT"))) {
                    handleSendFile(activity, intent, callback);
                } else if (!StringUtils.isEmpty(intent.getStringExtra("android.intent.extra.TEXT"))) {
                    // Plain text shares need no attachment loading.
                }
            } else if (type.startsWith("image/gif")) {
                // The gif test must come before the general image/ test, or GIFs would be loaded
                // as still images. A missing STREAM URI ends the branch with no callback.
                Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
                if (uri != null) {
                    try {
                        // validateFilePath gets the URI string and false; a false result (logged
                        // as a symbolic link) and an IOException both end in the same error 17
                        // callback, and nothing is loaded.
                        if (!SecureFileUtil.validateFilePath(activity, uri.toString(), false)) {
                            STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendGIF"), "ATTACHMENT", "path not valid, symbolic link");
                            if (callback != null) {
                                callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                                return;
                            }
                            return;
                        }
                    } catch (IOException e) {
                        STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendGIF"), "ATTACHMENT", "IOException occurred");
                        if (callback != null) {
                            callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                        }
                        return;
                    }
                    // Reached only once the path check passes; the intent itself, not the URI, is
                    // handed on.
                    STWAttachmentManager.getInstance().loadGIFAttachment(activity, intent, callback);
                    return;
                }
                return;
            } else if (type.startsWith("image/")) {
                // Same guard as the GIF branch: no URI returns without a callback, and a failed or
                // throwing path check reports error 17.
                Uri uri2 = intent.getParcelableExtra("android.intent.extra.STREAM");
                if (uri2 != null) {
                    try {
                        if (!SecureFileUtil.validateFilePath(activity, uri2.toString(), false)) {
                            STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendImage"), "ATTACHMENT", "path not valid, symbolic link");
                            if (callback != null) {
                                callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                                return;
                            }
                            return;
                        }
                    } catch (IOException e2) {
                        STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendImage"), "ATTACHMENT", "IOException occurred");
                        if (callback != null) {
                            callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                        }
                        return;
                    }
                    // Unlike the other loaders, the image loader also receives a fixed extra key
                    // string and true.
                    STWAttachmentManager.getInstance().loadImageAttachment(activity, intent, "com.dormeren.smartms.lib.camerax.output_camera_file_path", true, callback);
                    return;
                }
                return;
            } else if (type.startsWith("audio/")) {
                // Audio is handed over directly: no STREAM lookup or path check runs here, and the
                // callback is passed as is.
                STWAttachmentManager.getInstance().loadAudioAttachment(activity, intent, callback);
                return;
            } else if (type.startsWith("video/")) {
                // Video goes through the same URI guard, then chooses between the video and file
                // loaders by the last path segment.
                Uri uri3 = intent.getParcelableExtra("android.intent.extra.STREAM");
                if (uri3 != null) {
                    try {
                        if (!SecureFileUtil.validateFilePath(activity, uri3.toString(), false)) {
                            STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendVideo"), "ATTACHMENT", "path not valid, symbolic link");
                            if (callback != null) {
                                callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                                return;
                            }
                            return;
                        }
                    } catch (IOException e3) {
                        STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendVideo"), "ATTACHMENT", "IOException occurred");
                        if (callback != null) {
                            callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                        }
                        return;
                    }
                    // A path that StringUtils.isEmpty rejects returns with neither a load nor a
                    // callback.
                    String path = uri3.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        // Takes the text after the last '/' (char 47). For a URI path ending in
                        // /media/1234 this gives 1234; with no slash at all, lastIndexOf returns
                        // -1, so the whole path is kept.
                        String substring = path.substring(path.lastIndexOf(47) + 1);
                        if (StringUtils.isEmpty(substring)) {
                            STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "isNumericString"), "APPLICATION", "isNumericString : str is empty");
                        }
                        // The segment counts as numeric only if it is non-empty and all digits:
                        // 1234 selects loadVideoAttachment, while clip.mp4, or an empty segment
                        // after a trailing slash, selects loadFileAttachment.
                        boolean matches = !StringUtils.isEmpty(substring) ? substring.matches("[0-9]*") : false;
                        if (matches) {
                            STWAttachmentManager.getInstance().loadVideoAttachment(activity, intent, "com.dormeren.smartms.lib.camerax.output_camera_file_path", callback);
                            return;
                        } else {
                            STWAttachmentManager.getInstance().loadFileAttachment(activity, intent, callback);
                            return;
                        }
                    }
                    return;
                }
                return;
            } else if (type.startsWith("application/")) {
                // Every application/ type, such as application/pdf, is treated as a generic file.
                handleSendFile(activity, intent, callback);
                return;
            } else if (type.equals("text/vcard") || type.equals("text/x-vcard")) {
                Uri uri4 = intent.getParcelableExtra("android.intent.extra.STREAM");
                // The debug line is logged before the URI check, so it appears even when no URI is
                // attached.
                STWLoggerHelper.LOGGER.d(Pair.create(MessageResolver.class.getSimpleName(), "handleSendContact"), "ATTACHMENT", "handleSendContact");
                if (uri4 != null) {
                    try {
                        if (!SecureFileUtil.validateFilePath(activity, uri4.toString(), false)) {
                            STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendContact"), "ATTACHMENT", "path not valid, symbolic link");
                            if (callback != null) {
                                callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                                return;
                            }
                            return;
                        }
                    } catch (IOException e4) {
                        STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendContact"), "ATTACHMENT", "IOException occurred");
                        if (callback != null) {
                            callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                        }
                        return;
                    }
                    STWAttachmentManager.getInstance().loadVcardAttachment(activity, intent, callback);
                    return;
                }
                return;
            } else if (type.equals("text/calendar") || type.equals("text/x-vcalendar")) {
                // Calendar types are also matched exactly and go through the same URI guard as
                // vCards before loadCalendarAttachment.
                Uri uri5 = intent.getParcelableExtra("android.intent.extra.STREAM");
                STWLoggerHelper.LOGGER.d(Pair.create(MessageResolver.class.getSimpleName(), "handleSendCalendar"), "ATTACHMENT", "handleSendCalendar");
                if (uri5 != null) {
                    try {
                        if (!SecureFileUtil.validateFilePath(activity, uri5.toString(), false)) {
                            STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendCalendar"), "ATTACHMENT", "path not valid, symbolic link");
                            if (callback != null) {
                                callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                                return;
                            }
                            return;
                        }
                    } catch (IOException e5) {
                        STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendCalendar"), "ATTACHMENT", "IOException occurred");
                        if (callback != null) {
                            callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                        }
                        return;
                    }
                    STWAttachmentManager.getInstance().loadCalendarAttachment(activity, intent, callback);
                    return;
                }
                return;
            } else {
                // Any type not matched above, for example text/html, falls back to the generic
                // file path.
                handleSendFile(activity, intent, callback);
                return;
            }
        }
    }

    /**
     * Validates that the shared file path is not a symbolic link before handing it to the attachment manager.
     */
    public static void handleSendFile(Activity activity, Intent intent, IAttachmentLoaderCallback callback) {
        // A missing STREAM URI returns without loading or calling back, like the URI-less branches
        // of handleShareIntent.
        Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
        if (uri != null) {
            try {
                // The same path check as above: a false result or an IOException logs a warning
                // and sends error 17 to a non-null callback.
                if (!SecureFileUtil.validateFilePath(activity, uri.toString(), false)) {
                    STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendFile"), "ATTACHMENT", "path not valid, symbolic link");
                    if (callback != null) {
                        callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                        return;
                    }
                    return;
                }
            } catch (IOException e) {
                STWLoggerHelper.LOGGER.w(Pair.create(MessageResolver.class.getSimpleName(), "handleSendFile"), "ATTACHMENT", "IOException occurred");
                if (callback != null) {
                    callback.onError(MessagingError.create(17, "Error while retrieving file!"));
                }
                return;
            }
            // Loading is reached only after the check passes and always uses the generic file
            // loader, whatever the MIME type.
            STWAttachmentManager.getInstance().loadFileAttachment(activity, intent, callback);
        }
    }
}
