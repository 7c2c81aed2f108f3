/*
 * Gathers storage figures for one account on the loader's background thread. It reads sent and
 * received message counts, the size of the app's data directory, and the sizes of received and
 * sent attachments, dividing each size by 1024 twice. Every value is logged as it is read, and all
 * are returned together in a StorageInfo.
 */
package app.messaging4;

import app.util.FileUtil;

import app.messages.StorageInfo;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.template.security.SecureFile;

import logging.LogHelper;

public final class StorageInfoTaskLoader extends androidx.loader.content.AsyncTaskLoader<Object> {
    public final long accountId;

    public StorageInfoTaskLoader(Context context, long accountId) {
        super(context);
        this.accountId = accountId;
    }

    @Override
    public final Object loadInBackground() {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        long accountId = this.accountId;
        delegate.i(Pair.create("SettingStorageInfoTaskLoader", "loadInBackground"), "SETTINGS|SETTINGS_USER", " Start Init Storage Info loader ");
        Context context = getContext();
        int totalIMSentValue = STWMessagingManager.getInstance().getNumberOfSentMessage(context, accountId);
        delegate.d(Pair.create("SettingStorageInfoTaskLoader", "loadInBackground"), "SETTINGS|SETTINGS_USER", " totalIMSent Value " + totalIMSentValue);
        int totalIMReceivedValue = STWMessagingManager.getInstance().getNumberOfReceivedMessage(context, accountId);
        LogHelper.logValue(" totalIMReceived Value ", totalIMReceivedValue, delegate,
                Pair.create("SettingStorageInfoTaskLoader", "loadInBackground"), "SETTINGS|SETTINGS_USER");
        double totalSize = 0.0;
        // Only the directory size is guarded against a null context, and it stays 0.0 in that
        // case. The manager calls above and below still receive the context as it is.
        if (context != null) {
            // The parent of the files directory is the app's own data directory, so its whole tree
            // is measured. Dividing twice by 1024 turns 5,242,880 into 5.0.
            totalSize = FileUtil.getFileOrDirectorySize(SecureFile.createSecureFile(context.getFilesDir().getParentFile().getPath())) / 1024.0d / 1024.0d;
        }
        delegate.d(Pair.create("SettingStorageInfoTaskLoader", "loadInBackground"), "SETTINGS|SETTINGS_USER", " totalSize Value " + totalSize);
        // Attachment sizes use the same division by 1024 twice as the directory size.
        double receivedAttachmentSize = STWAttachmentManager.getInstance().getSizeOfReceivedAttachments(context, accountId) / 1024.0d / 1024.0d;
        delegate.d(Pair.create("SettingStorageInfoTaskLoader", "loadInBackground"), "SETTINGS|SETTINGS_USER", " receivedAttachmentSize Value " + receivedAttachmentSize);
        double sentAttachmentSize = STWAttachmentManager.getInstance().getSizeOfSentAttachments(context, accountId) / 1024.0d / 1024.0d;
        delegate.d(Pair.create("SettingStorageInfoTaskLoader", "loadInBackground"), "SETTINGS|SETTINGS_USER", " sentAttachmentSize Value " + sentAttachmentSize);
        // Argument order: sent count, received count, total size, received attachment size, sent
        // attachment size.
        return new StorageInfo(totalIMSentValue, totalIMReceivedValue, totalSize, receivedAttachmentSize, sentAttachmentSize);
    }
}
