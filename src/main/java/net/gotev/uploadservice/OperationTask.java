/*
 * Base for transfer tasks that OperationService runs on its executor. run shows an in-progress
 * notification, then calls the subclass's performOperation in a retry loop with exponential
 * backoff. The loop ends when performOperation returns, when the retries are used up, or when
 * cancel clears running. Progress, completion, error and cancellation each build an OperationInfo,
 * post the matching delegate callback through handler and update the notification where one is
 * configured. The last three also call OperationService.onTaskFinished. Ongoing notifications use
 * notificationId and final ones notificationId + 1, which clearNotification relies on.
 */
package net.gotev.uploadservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;

/**
 * Base class of the upload and download operations. It runs the operation with retries and keeps
 * the notification and the status delegate updated.
 */
public abstract class OperationTask implements Runnable {


    /**
     * Must be set before run. run and every broadcast read the ID, files, retry count and
     * notification config from it.
     */
    public OperationTaskParameters taskParameters = null;
    public Context context;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * ID of the ongoing notification; the completed or error notification is posted at this value
     * plus one.
     */
    public long notificationId;
    /**
     * Epoch milliseconds of the last progress broadcast, used to throttle broadcastProgress.
     */
    public long lastBroadcastTime;
    /**
     * Volatile because cancel is called from other threads while run loops on an executor thread.
     */
    public volatile boolean running = true;
    /**
     * Set by run. Broadcasts report attempt - 1 as the number of retries so far.
     */
    public int attempt;
    public long totalLength;
    public long bytesTransferred;
    public final long startTime = new Date().getTime();
    public final ArrayList<String> completedFiles = new ArrayList<>();
    /**
     * Delegate callbacks are posted through this handler rather than called on the worker thread.
     */
    public Handler handler;

    static {
        "".getBytes(Charset.forName("UTF-8"));
    }

    public abstract int getRequestType();

    /**
     * Performs the actual upload or download.
     */
    public abstract void performOperation() throws IOException, CloneNotSupportedException, JSONException;

    @Override
    public final void run() {

        // The check runs on the worker thread before any notification. If it fails, the exception
        // leaves run, and no delegate callback or onTaskFinished happens for the task.
        if (OperationService.securityCheck != null && !OperationService.securityCheck.checkSecurity()) {
            throw new SecurityException("Device is not secured. Cannot execute HTTP operation ");
        }
        OperationInfo info = new OperationInfo(taskParameters.getId());

        // Without an in-progress message, no ongoing notification is shown and any existing one at
        // notificationId is cancelled.
        if (taskParameters.getNotificationConfig() != null && taskParameters.getNotificationConfig().getInProgressMessage() != null) {
            PendingIntent pendingIntent = taskParameters.getNotificationConfig().getPendingIntent(context);

            notificationBuilder.setContentTitle(replacePlaceholders(taskParameters.getNotificationConfig().getTitle(), info));
            notificationBuilder.setContentText(replacePlaceholders(taskParameters.getNotificationConfig().getInProgressMessage(), info));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(taskParameters.getNotificationConfig().inProgressIcon);
            notificationBuilder.setChannelId(OperationService.namespace);
            // Indeterminate until broadcastProgress supplies real byte counts.
            notificationBuilder.setProgress(100, 0, true);
            notificationBuilder.setOngoing(true);
            Notification notification = notificationBuilder.build();
            // Sound and vibration are removed and FLAG_ONLY_ALERT_ONCE is set, so the ongoing
            // notification stays silent across updates.
            notification.sound = null;
            notification.vibrate = null;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            String name = taskParameters.getNotificationConfig().getChannelName();
            String channelGroupId = taskParameters.getNotificationConfig().getChannelGroupId();
            String description = taskParameters.getNotificationConfig().getChannelDescription();
            UploadTaskImpl.ensureNotificationChannel(this.context, name, channelGroupId, description);

            notificationManager.notify((int) notificationId, notification);
        } else {
            notificationManager.cancel((int) notificationId);
        }

        attempt = 0;
        int waitTimeBeforeRetry = OperationService.initialRetryWaitTime;

        // With getMaxRetries() = 2 the loop allows attempts 1, 2 and 3; the third failure has
        // attempt 3 > 2 and reports the error. A cleared running flag ends the loop before the
        // next attempt.
        while (attempt <= taskParameters.getMaxRetries() && running) {
            attempt++;

            try {
                performOperation();
                // run reports nothing on success; completion is reported only through
                // onResponseReceived.
                break;
            } catch (final Exception exc) {
                // An exception after cancel is neither retried nor reported as an error; the
                // cancellation is broadcast after the loop instead.
                if (running) {
                    if (attempt > taskParameters.getMaxRetries()) {
                        Logger.error("OperationTask", "Broadcasting error for upload/download. ", exc);
                        // Reports attempt - 1 retries, for example 2 for a third failing attempt,
                        // alongside the bytes and files counted so far.
                        final OperationInfo errorInfo = new OperationInfo(taskParameters.getId(), startTime, bytesTransferred, totalLength,
                                attempt - 1, completedFiles, taskParameters.getFiles().size());
                        String taskID = taskParameters.getId();
                        final OperationStatusDelegate delegate = OperationService.delegates.get(taskID);
                        if (delegate != null) {
                            handler.post(() -> delegate.onError(errorInfo, exc));
                        }
                        showErrorNotification(errorInfo);
                        OperationService.getInstance().onTaskFinished(taskParameters.getId(), BroadcastData.Status.ERROR);
                    } else {
                        Logger.info("OperationTask", "Error in upload/download " + " on attempt " + attempt + ". Waiting " +
                                (waitTimeBeforeRetry / 1000) + "s before next attempt. " + exc.getMessage());

                        // Blocks the worker thread for the whole wait. A cancel during the sleep
                        // takes effect when the loop condition is next checked.
                        SystemClock.sleep(waitTimeBeforeRetry);

                        // Multiplies, then caps. Starting at 1000 ms with multiplier 10 and cap
                        // 600000, the next waits are 10000, 100000, then 1000000 capped to 600000.
                        waitTimeBeforeRetry *= OperationService.backoffMultiplier;

                        if (waitTimeBeforeRetry > OperationService.maxRetryWaitTime) {
                            waitTimeBeforeRetry = OperationService.maxRetryWaitTime;
                        }
                    }
                } else {
                    break;
                }
            }
        }

        // Covers a cancel seen either in the loop condition or in the exception path;
        // notifyCancelled ends with onTaskFinished and CANCELLED.
        if (!running) {
            notifyCancelled();
        }
    }

    /**
     * Hook called on a 2xx response, before files are deleted and delegates are notified; the base
     * version does nothing.
     */
    public void onSuccess() {
    }

    public final void cancel() {
        running = false;
    }


    /**
     * Drops updates arriving within 166 ms of the previous broadcast. For calls at t, t+100 and
     * t+200 ms, only the first and last are broadcast.
     */
    public final void broadcastProgress(final long uploadedBytes, final long totalBytes) {
        long currentTime = System.currentTimeMillis();

        if (currentTime < lastBroadcastTime + 166L) {
            return;
        }

        lastBroadcastTime = currentTime;
        Logger.debug("OperationTask", "Broadcasting upload/download progress : " + uploadedBytes + " bytes of " + totalBytes);

        // The file total here adds the completed files to the ones still listed in taskParameters.
        final OperationInfo info = new OperationInfo(taskParameters.getId(), startTime, uploadedBytes, totalBytes, attempt - 1, completedFiles,
                taskParameters.getFiles().size() + completedFiles.size());
        String taskID = taskParameters.getId();
        final OperationStatusDelegate delegate = OperationService.delegates.get(taskID);
        if (delegate != null) {
            handler.post(() -> delegate.onProgress(info));
        }

        String inProgressMessage = taskParameters.getNotificationConfig() == null ? null :
                taskParameters.getNotificationConfig().getInProgressMessage();

        if (taskParameters.getNotificationConfig() != null && inProgressMessage != null) {
            PendingIntent pendingIntent = taskParameters.getNotificationConfig().getPendingIntent(context);

            notificationBuilder.setContentTitle(replacePlaceholders(taskParameters.getNotificationConfig().getTitle(), info));
            notificationBuilder.setContentText(replacePlaceholders(taskParameters.getNotificationConfig().getInProgressMessage(), info));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(taskParameters.getNotificationConfig().inProgressIcon);
            notificationBuilder.setChannelId(OperationService.namespace);
            // Percentage of bytes: 512 of 2048 gives 25. A total of zero or less shows 0 instead
            // of dividing by zero.
            notificationBuilder.setProgress(100, (int) (info.getTotalBytes() > 0 ? info.getCompletedBytes() * 100L / info.getTotalBytes() : 0), false);
            notificationBuilder.setOngoing(true);

            Notification notification = notificationBuilder.build();
            notification.sound = null;
            notification.vibrate = null;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            String name = taskParameters.getNotificationConfig().getChannelName();
            String channelGroupId = taskParameters.getNotificationConfig().getChannelGroupId();
            String description = taskParameters.getNotificationConfig().getChannelDescription();
            UploadTaskImpl.ensureNotificationChannel(context, name, channelGroupId, description);

            notificationManager.notify((int) notificationId, notification);
        }
    }

    /**
     * Cancels the completed or error notification, posted at notificationId + 1.
     * OperationService.launchTask calls this on a failed task when the same ID is launched again.
     */
    public void clearNotification() {
        notificationManager.cancel((int) (notificationId + 1));
    }

    /**
     * Fills the three placeholders from operationInfo. The string must not be null, since replace
     * is called on it.
     */
    public static String replacePlaceholders(String string, OperationInfo operationInfo) {
        return string.replace("[[ELAPSED_TIME]]", operationInfo.getElapsedTimeString()).replace(
                "[[PROGRESS]]", operationInfo.getProgressPercent() + "%").replace(
                "[[OPERATION_RATE]]", operationInfo.getOperationRateString());
    }

    /**
     * Used for both errors and cancellations. With a config present, the ongoing notification is
     * always cancelled first. A null error message or auto-clear on error then leaves no
     * notification at all.
     */
    public final void showErrorNotification(OperationInfo operationInfo) {
        if (taskParameters.getNotificationConfig() == null) {
            return;
        }

        notificationManager.cancel((int) notificationId);

        PendingIntent pendingIntent = taskParameters.getNotificationConfig().getPendingIntent(context);

        if (taskParameters.getNotificationConfig().getErrorMessage() == null) {
            return;
        }

        if (!taskParameters.getNotificationConfig().isAutoClearOnError()) {
            notificationBuilder.setContentTitle(replacePlaceholders(taskParameters.getNotificationConfig().getTitle(), operationInfo));
            notificationBuilder.setContentText(replacePlaceholders(taskParameters.getNotificationConfig().getErrorMessage(), operationInfo));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(taskParameters.getNotificationConfig().isClearOnAction());
            notificationBuilder.setSmallIcon(taskParameters.getNotificationConfig().errorIcon);
            notificationBuilder.setChannelId(OperationService.namespace);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);

            // With the ringtone enabled, the default notification sound is set and alert-once is
            // turned off so this final notification can alert.
            if (taskParameters.getNotificationConfig().isRingToneEnabled()) {
                notificationBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_NOTIFICATION));
                notificationBuilder.setOnlyAlertOnce(false);
            }

            String name = taskParameters.getNotificationConfig().getChannelName();
            String channelGroupId = taskParameters.getNotificationConfig().getChannelGroupId();
            String description = taskParameters.getNotificationConfig().getChannelDescription();
            UploadTaskImpl.ensureNotificationChannel(context, name, channelGroupId, description);

            notificationManager.notify((int) (notificationId + 1), notificationBuilder.build());
        }
    }

    public final void notifyCancelled() {
        Logger.debug("OperationTask", "Broadcasting cancellation for upload/download");
        final OperationInfo info = new OperationInfo(taskParameters.getId(), startTime, bytesTransferred,
                totalLength, attempt - 1, completedFiles, taskParameters.getFiles().size());
        String taskID = taskParameters.getId();
        final OperationStatusDelegate delegate = OperationService.delegates.get(taskID);
        if (delegate != null) {
            handler.post(() -> delegate.onCancelled(info));
        }
        // A cancelled task shows the error notification under the same config checks as an error.
        showErrorNotification(info);
        OperationService.getInstance().onTaskFinished(taskParameters.getId(), BroadcastData.Status.CANCELLED);
    }

    public final void onResponseReceived(final int statusCode, final byte[] body, LinkedHashMap headersMap) {
        // Only 2xx counts as success: 204 / 100 is 2, while 302 / 100 is 3 and 404 / 100 is 4.
        boolean successful = statusCode / 100 == 2;

        if (successful) {
            onSuccess();

            // A failed deletion is logged per file and never stops the loop or the broadcast that
            // follows.
            if (taskParameters.isAutoDeleteSuccessfullyCompletedFiles() && !completedFiles.isEmpty()) {
                for (String path : completedFiles) {
                    File fileToDelete = new File(path);
                    try {
                        if (!fileToDelete.delete()) {
                            Logger.error("OperationTask", "Unable to delete: " + fileToDelete.getAbsolutePath());
                        } else {
                            Logger.info("OperationTask", "Successfully deleted");
                        }
                    } catch (Exception e) {
                        Logger.error("OperationTask", "Error while deleting: " + fileToDelete.getAbsolutePath(), e);
                    }
                }
            }
        }

        Logger.debug("OperationTask", "Broadcasting upload/download completed");
        final OperationInfo info = new OperationInfo(taskParameters.getId(), startTime, bytesTransferred, totalLength, attempt - 1,
                completedFiles, taskParameters.getFiles().size());
        final ServerResponse response = new ServerResponse(statusCode, body, headersMap);
        String taskID = taskParameters.getId();
        final OperationStatusDelegate delegate = OperationService.delegates.get(taskID);
        // onCompleted is posted for every status code, not only 2xx, so delegates must inspect the
        // ServerResponse.
        if (delegate != null) {
            handler.post(() -> delegate.onCompleted(info, response));
        }

        if (successful) {
            if (taskParameters.getNotificationConfig() != null) {
                // On success the ongoing notification is removed. A completed notification at
                // notificationId + 1 follows only if a completed message is set and auto-clear on
                // success is off.
                notificationManager.cancel((int) notificationId);

                if (taskParameters.getNotificationConfig().getCompletedMessage() != null && !taskParameters.getNotificationConfig
                        ().isAutoClearOnSuccess()) {
                    PendingIntent pendingIntent = taskParameters.getNotificationConfig().getPendingIntent(context);

                    notificationBuilder.setContentTitle(replacePlaceholders(taskParameters.getNotificationConfig().getTitle(), info));
                    notificationBuilder.setContentText(replacePlaceholders(taskParameters.getNotificationConfig().getCompletedMessage(), info));
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setAutoCancel(taskParameters.getNotificationConfig().isClearOnAction());
                    notificationBuilder.setSmallIcon(taskParameters.getNotificationConfig().completedIcon);
                    notificationBuilder.setChannelId(OperationService.namespace);
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);

                    if (taskParameters.getNotificationConfig().isRingToneEnabled()) {
                        notificationBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
                        notificationBuilder.setOnlyAlertOnce(false);
                    }

                    String name = taskParameters.getNotificationConfig().getChannelName();
                    String channelGroupId = taskParameters.getNotificationConfig().getChannelGroupId();
                    String description = taskParameters.getNotificationConfig().getChannelDescription();
                    UploadTaskImpl.ensureNotificationChannel(context, name, channelGroupId, description);

                    notificationManager.notify((int) (notificationId + 1), notificationBuilder.build());
                }
            }
        } else {
            showErrorNotification(info);
        }

        // Reported as COMPLETED even for non-2xx responses, so the task is not kept in
        // failedTasks.
        OperationService.getInstance().onTaskFinished(taskParameters.getId(), BroadcastData.Status.COMPLETED);
    }


}
