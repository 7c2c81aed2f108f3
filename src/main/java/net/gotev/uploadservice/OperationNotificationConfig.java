package net.gotev.uploadservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * How an operation shows its notifications: channel, icons, title and the messages while in
 * progress, on completion and on error ([[ELAPSED_TIME]], [[PROGRESS]] and [[OPERATION_RATE]]
 * are filled in), and the intent started when the notification is tapped.
 */
public final class OperationNotificationConfig {

    public String appName;
    public String channelName;
    public String channelGroupId;
    public String channelDescription;
    public int inProgressIcon = android.R.drawable.ic_menu_upload;
    public int completedIcon = android.R.drawable.ic_menu_upload;
    public int errorIcon = android.R.drawable.ic_menu_upload;
    public String title;
    public String inProgressMessage;
    public String completedMessage;
    public String errorMessage;
    public boolean autoClearOnSuccess;
    public boolean autoClearOnError;
    public boolean clearOnAction;
    public boolean ringToneEnabled = true;
    public Intent clickIntent;

    public OperationNotificationConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public OperationNotificationConfig setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public OperationNotificationConfig setChannelGroupId(String channelGroupId) {
        this.channelGroupId = channelGroupId;
        return this;
    }

    public OperationNotificationConfig setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
        return this;
    }

    /** Sets the icon of all three states; the completed and error icons can be set after. */
    public OperationNotificationConfig setIcon(int icon) {
        inProgressIcon = icon;
        completedIcon = icon;
        errorIcon = icon;
        return this;
    }

    public OperationNotificationConfig setCompletedIcon(int icon) {
        completedIcon = icon;
        return this;
    }

    public OperationNotificationConfig setErrorIcon(int icon) {
        errorIcon = icon;
        return this;
    }

    public OperationNotificationConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public OperationNotificationConfig setInProgressMessage(String message) {
        inProgressMessage = message;
        return this;
    }

    public OperationNotificationConfig setCompletedMessage(String message) {
        completedMessage = message;
        return this;
    }

    public OperationNotificationConfig setErrorMessage(String message) {
        errorMessage = message;
        return this;
    }

    public OperationNotificationConfig setAutoClearOnSuccess(boolean autoClear) {
        autoClearOnSuccess = autoClear;
        return this;
    }

    public OperationNotificationConfig setAutoClearOnError(boolean autoClear) {
        autoClearOnError = autoClear;
        return this;
    }

    public OperationNotificationConfig setClickIntent(Intent intent) {
        clickIntent = intent;
        return this;
    }

    public OperationNotificationConfig setClearOnAction(boolean clearOnAction) {
        this.clearOnAction = clearOnAction;
        return this;
    }

    public OperationNotificationConfig setRingToneEnabled(boolean enabled) {
        ringToneEnabled = enabled;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelGroupId() {
        return channelGroupId;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getInProgressMessage() {
        return inProgressMessage;
    }

    public String getCompletedMessage() {
        return completedMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isAutoClearOnSuccess() {
        return autoClearOnSuccess;
    }

    public boolean isAutoClearOnError() {
        return autoClearOnError;
    }

    public boolean isClearOnAction() {
        return clearOnAction;
    }

    public boolean isRingToneEnabled() {
        return ringToneEnabled;
    }

    /** Opens the click intent's activity; without one, a tap does nothing. */
    public PendingIntent getPendingIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (clickIntent == null) {
            return PendingIntent.getBroadcast(context, 0, new Intent(), flags);
        }
        return PendingIntent.getActivity(context, 1, clickIntent, flags);
    }
}
