package app.main;

import app.util.CommonUtil;
import app.util.StringUtils;
import app.notification3.AntiVirusNotification;

import android.content.Context;
import android.widget.Toast;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentCallback;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

/**
 * Implementation of {@link IAttachmentCallback} which provides an implementation of Antivirus callback that's called when an
 * attachment is scanned and is infected by a virus.
 */
public final class AttachmentScanCallback implements IAttachmentCallback {

    /**
     * A callback function to be invoked when an infected attachment is detected.
     * <p>
     * If the application is in the foreground, it shows a toast message notifying the user about the virus. If the
     * application is in the background, it creates an Android antivirus notification.
     *
     * @param context     the context from which the notification should be created
     * @param scanType    the type of scan performed on the attachment
     * @param messageUuid the identifier of the scanned message or process
     */

    @Override
    public void attachmentInfected(Context context, String scanType, String messageUuid) {
        // Ignores events with an empty scan type or identifier, and ignores unknown scan types.
        // Each known type shows a long toast in the foreground and a notification in the
        // background.
        if (StringUtils.isEmpty(scanType) || StringUtils.isEmpty(messageUuid)) {
            return;
        }
        if ("AV_ACCOUNT".equals(scanType)) {
            if (CommonUtil.isApplicationInForeground(context)) {
                Toast.makeText(MainApplication.getContext(), 2132017244, Toast.LENGTH_LONG).show();
            } else {
                new AntiVirusNotification(context, -1, 3).showNotification();
            }
        } else if ("AV_MESSAGE".equals(scanType)) {
            if (CommonUtil.isApplicationInForeground(MainApplication.getContext())) {
                Toast.makeText(MainApplication.getContext(), 2132017243, Toast.LENGTH_LONG).show();
            } else {
                // show the anti-virus notification for the message
                int messageId = Integer.parseInt(messageUuid);
                new AntiVirusNotification(MainApplication.getContext(), messageId, 2).showNotification();
            }
        } else if ("AV_PROCESS".equals(scanType)) {
            if (CommonUtil.isApplicationInForeground(MainApplication.getContext())) {
                Toast.makeText(MainApplication.getContext(), 2132017245, Toast.LENGTH_LONG).show();
            } else {
                // show the anti-virus notification for the process
                STWProcess process = STWProcessApi.INSTANCE.getProcessByUUID(MainApplication.getContext(), messageUuid);
                // A process UUID with no matching process produces no notification.
                if (process != null) {
                    new AntiVirusNotification(MainApplication.getContext(), process.getProcessUUID(),
                            process.getProcessId()).showNotification();
                }
            }
        }
    }
}
