/*
 * Builds the notification announcing newly enabled features from a list of integer feature codes
 * passed to the constructor. getContentText() turns that list into one resource string by testing
 * for the codes 4, 2 and 32. The same text serves as the title and as the shouldShow test, so a
 * list holding none of those codes yields no visible notification. The list is also put into the
 * tap intent under feature_activated, so NotificationActivity receives the codes as well as the
 * text.
 */
package app.notification3;

import app.util.ListUtils;
import app.util.DateUtils2;
import app.util.StringUtils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notification for new features available (voipActivated, walkieTalkieActivated, callOutActivated)
 */

public final class NewFeatureActivatedNotification extends BaseNotification {

    /**
     * Feature codes set once in the constructor. The reference is final, but the list is public
     * and mutable, so a change made to it before the notification is built changes both the text
     * and the intent extras.
     */
    public final ArrayList<Integer> activatedFeatures;

    public NewFeatureActivatedNotification(@NonNull Context context, List<Integer> activatedFeatures) {

        super(context);
        this.activatedFeatures = ListUtils.copyList(activatedFeatures);
        STWLoggerHelper.LOGGER.d(Pair.create("NewFeatureActivatedNotification", "NewFeatureActivatedNotification"),
                "NOTIFICATION", " feature activated = " + activatedFeatures);
    }

    @Override
    public final int getNotificationId() {

        return 10;
    }

    @Override
    public final int getDefaults() {

        return -1;

    }

    @Override
    public final String getChannelId3() {

        return NotificationChannels.DEFAULT_NOTIFICATION_CHANNEL_ID;
    }

    @NonNull
    @Override
    public final String getChannelName() {

        return context.getString(R.string.notification_default_channel_name);
    }

    @Nullable
    @Override
    public final String getChannelGroup() {

        return null;
    }

    @Override
    public final int getNotificationType() {

        return 9;
    }

    @Override
    public final boolean shouldShow() {

        return !StringUtils.isEmpty(getContentText());
    }

    @Nullable
    @Override
    public final String getTag() {

        return "NEW_FEATURE_ACTIVATED";
    }

    @Override
    @Nullable
    public final PendingIntent getContentIntent() {

        STWLoggerHelper.LOGGER.d(Pair.create("NewFeatureActivatedNotification", "configIntent"),
                "NOTIFICATION", "Config intent New Feature Activated Notification");
        Intent intent = new Intent(context, NotificationActivity.class);
        // activity_type 20, page 1 and notification 17 travel beside the feature list.
        // activity_type and page match MessageRequiresAckNotification, so the notification value
        // is what separates the two in the extras.
        intent.putExtra("activity_type", 20);
        Bundle args = new Bundle();
        args.putInt("notification", 17);
        // The list is wrapped in a new ArrayList because putIntegerArrayListExtra takes an
        // ArrayList; for example, features [4, 32] arrive as feature_activated = [4, 32].
        intent.putIntegerArrayListExtra("feature_activated", new ArrayList<>(activatedFeatures));
        args.putInt("page", 1);
        intent.putExtras(args);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 10 and no action set, this intent matches any other pending intent for
        // NotificationActivity that has code 10 and no action, because extras are not compared.
        // Under FLAG_UPDATE_CURRENT the newest extras then replace the older ones.
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final Bitmap getLargeIcon() {

        return null;
    }

    @NonNull
    @Override
    public final String getTitle() {

        return getContentText();
    }

    @Override
    public final RemoteViews getContentView() {

        return null;
    }

    @Override
    public final Uri getSound() {

        return null;
    }

    @Override
    public final String getContentText() {

        // contains() receives int literals that autobox to Integer, so each code is matched by
        // value against the stored codes.
        boolean voipActivated = activatedFeatures.contains(4);
        boolean walkieTalkieActivated = activatedFeatures.contains(2);
        boolean videoCallActivated = activatedFeatures.contains(16);
        boolean callOutActivated = activatedFeatures.contains(32);
        STWLoggerHelper.LOGGER.d(Pair.create("NewFeatureActivatedNotification", "configTopText"),
                "SETTINGS|SETTINGS_USER", "voipActivated : "
                + voipActivated + " walkieTalkieActivated : " + walkieTalkieActivated + " videoCallActivated :"
                        + videoCallActivated + " callOutActivated : " + callOutActivated);
        String title;
        // Combinations are tested before single features, so the most inclusive match wins. For
        // example, [4, 2, 32] gives notification_voip_walkie_video_callout_features_available, [2,
        // 32] gives the walkie-callout string, and [32] gives only the callout string.
        if (voipActivated && walkieTalkieActivated && callOutActivated) {
            title = context.getResources()
                    .getString(R.string.notification_voip_walkie_video_callout_features_available);
        } else
        if (voipActivated && walkieTalkieActivated) {
            title = context.getResources().getString(R.string.notification_voip_walkie_features_available);
        } else if (voipActivated && callOutActivated) {
            title = context.getResources().getString(R.string.notification_voip_callout_features_available);
        } else if (walkieTalkieActivated && callOutActivated) {
            title = context.getResources().getString(R.string.notification_walkie_callout_features_available);
        } else if (voipActivated) {
            title = context.getResources().getString(R.string.notification_voip_feature_available);
        } else if (walkieTalkieActivated) {
            title = context.getResources().getString(R.string.notification_walkie_feature_available);
        } else if (callOutActivated) {
            title = context.getResources().getString(R.string.notification_callout_feature_available);
        } else {
            // A list holding no tested code, or an empty list, leaves the title empty, which makes
            // shouldShow() false.
            title = "";
        }
        STWLoggerHelper.LOGGER.d(Pair.create("NewFeatureActivatedNotification", "configTopText"),
                "NOTIFICATION", "notification title : " + title);
        return title;
    }

    @Override
    public final String getSubText() {

        return " ";
    }

    @Override
    public final String getWhenText() {

        final Date date = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, date, true);
    }
}
