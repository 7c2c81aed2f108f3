/*
 * Holds the settings for upload notifications: the channel text, the intent, the icons and
 * messages for the in-progress, completed and error states, and switches for clearing and
 * ringtone. A Builder collects the values through chained setters, then build() passes itself to
 * the constructor, which copies each value once into final fields. A built config therefore never
 * changes, while the Builder stays mutable and reusable.
 */
package com.dormeren.smartms.lib.core.api.environment.notification;

import android.content.Intent;

public class MyBusinessUploadServiceNotificationConfig {

    /**
     * Stores the Intent reference as given, so changes made later to that same Intent object show
     * through getIntent().
     */
    private final Intent mIntent;
    private final boolean isClearOnAction;
    private final String mApplicationName;
    private final String mChannelDescription;
    private final String mChannelGroupId;
    private final String mChannelName;
    /**
     * Each resource id that is never set on the builder stays 0, the int default, which Android
     * treats as no resource.
     */
    private final int mCompleteIconResId;
    private final int mCompletedMessageResId;
    private final int mErrorIconResId;
    private final int mErrorMessageResId;
    private final int mIconResId;
    private final int mInProgressMessageResId;
    /**
     * Each flag that is never set on the builder stays false.
     */
    private final boolean isAutoClearOnSuccess;
    private final boolean isRingToneEnabled;

    /**
     * Reads every value through the builder's getters in a single pass. Because this constructor
     * is public, passing a Builder here directly gives the same result as build().
     */
    public MyBusinessUploadServiceNotificationConfig(Builder builder) {
        this.mIntent = builder.getIntent();
        this.mApplicationName = builder.getApplicationName();
        this.mChannelName = builder.getChannelName();
        this.mChannelGroupId = builder.getChannelGroupId();
        this.mChannelDescription = builder.getChannelDescription();
        this.mIconResId = builder.getIconResId();
        this.mCompleteIconResId = builder.getCompleteIconResId();
        this.mErrorIconResId = builder.getErrorIconResId();
        this.mInProgressMessageResId = builder.getInProgressMessageResId();
        this.mCompletedMessageResId = builder.getCompletedMessageResId();
        this.mErrorMessageResId = builder.getErrorMessageResId();
        this.isAutoClearOnSuccess = builder.isAutoClearOnSuccess();
        this.isClearOnAction = builder.isClearOnAction();
        this.isRingToneEnabled = builder.isRingToneEnabled();
    }

    /**
     * Custom intent of the notification
     */

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Define the current notification channel name
     */
    public String getChannelName() {
        return mChannelName;
    }

    /**
     * Define the current notification channel description
     */
    public String getChannelDescription() {
        return mChannelDescription;
    }

    /**
     * Defines the group id for notification channel.
     *
     */
    public String getChannelGroupId() {
        return mChannelGroupId;
    }


    /**
     * Notification icon resource identifier
     */
    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Completed / Success notification icon resource identifier
     */
    public int getCompleteIconResId() {
        return mCompleteIconResId;
    }

    /**
     * Error notification icon resource identifier
     */
    public int getErrorIconResId() {
        return mErrorIconResId;
    }

    /**
     * The In Progress notification message resource identifier
     */

    public int getInProgressMessageResId() {
        return mInProgressMessageResId;
    }

    /**
     * The completed notification message resource identifier
     */

    public int getCompletedMessageResId() {
        return mCompletedMessageResId;
    }

    /**
     * The error notification message resource identifier
     */

    public int getErrorMessageResId() {
        return mErrorMessageResId;
    }

    /**
     * Enable or disable auto clear of notification after successful upload
     */

    public boolean isAutoClearOnSuccess() {
        return isAutoClearOnSuccess;
    }

    /**
     * Enable or disable auto clear of notification when user click on it
     */

    public boolean clearOnAction() {
        // Returns the value set through Builder.isClearOnAction(boolean). This getter's name
        // differs from the field's and the builder's.
        return isClearOnAction;
    }

    /**
     * Returns false unless the builder enabled the ringtone.
     */
    public boolean isRingToneEnabled() {
        return isRingToneEnabled;
    }

    public String getApplicationName() {
        // Returns null when the builder never received an application name, because no fallback is
        // applied.
        return mApplicationName;
    }

    /**
     * Each setter stores one value and returns this, so calls chain, and a value set twice keeps
     * the last one. For example, new Builder().iconResId(5).iconResId(7).build().getIconResId()
     * returns 7. The setters are not synchronized.
     */
    public static class Builder {

        private Intent mIntent;
        private boolean isClearOnAction;
        private String mApplicationName;
        private String mChannelDescription;
        private String mChannelGroupId;
        private String mChannelName;
        private int mCompleteIconResId;
        private int mCompletedMessageResId;
        private int mErrorIconResId;
        private int mErrorMessageResId;
        private int mIconResId;
        private int mInProgressMessageResId;
        private boolean isAutoClearOnSuccess;
        private boolean isRingToneEnabled;
        

        /**
         * Takes a resource id rather than text. A config built without this call reports 0.
         */
        public Builder inProgressMessageResId(int inProgressMessageResId) {
            this.mInProgressMessageResId = inProgressMessageResId;
            return this;
        }

        public Builder completedMessageResId(int completedMessageResId) {
            this.mCompletedMessageResId = completedMessageResId;
            return this;
        }

        public Builder errorMessageResId(int errorMessageResId) {
            this.mErrorMessageResId = errorMessageResId;
            return this;
        }

        /**
         * Overloads the no-argument getter of the same name below: with a boolean it sets the flag
         * and returns the builder, and without one it reads the flag.
         */
        public Builder isAutoClearOnSuccess(boolean isAutoClearOnSuccess) {
            this.isAutoClearOnSuccess = isAutoClearOnSuccess;
            return this;
        }

        /**
         * Uses the same set-or-read overloading as isAutoClearOnSuccess, paired with the getter
         * isClearOnAction().
         */
        public Builder isClearOnAction(boolean isClearOnAction) {
            this.isClearOnAction = isClearOnAction;
            return this;
        }

        /**
         * Pairs with the no-argument isRingToneEnabled() in the same way.
         */
        public Builder isRingToneEnabled(boolean isRingToneEnabled) {
            this.isRingToneEnabled = isRingToneEnabled;
            return this;
        }

        /**
         * Accepts null, which leaves the built config's intent null.
         */
        public Builder intent(Intent intent) {
            this.mIntent = intent;
            return this;
        }

        public Builder channelName(String channelName) {
            this.mChannelName = channelName;
            return this;
        }

        public Builder channelDescription(String channelDescription) {
            this.mChannelDescription = channelDescription;
            return this;
        }

        public Builder channelGroupId(String channelGroupId) {
            this.mChannelGroupId = channelGroupId;
            return this;
        }

        public Builder applicationName(String applicationName) {
            this.mApplicationName = applicationName;
            return this;
        }

        public Builder iconResId(int iconResId) {
            this.mIconResId = iconResId;
            return this;
        }

        public Builder completeIconResId(int completeIconResId) {
            this.mCompleteIconResId = completeIconResId;
            return this;
        }

        public Builder errorIconResId(int errorIconResId) {
            this.mErrorIconResId = errorIconResId;
            return this;
        }

        /**
         * These getters let the config constructor read the builder's private fields. They return
         * the current values, not a snapshot.
         */
        public Intent getIntent() {
            return mIntent;
        }

        public String getChannelName() {
            return mChannelName;
        }

        public String getChannelDescription() {
            return mChannelDescription;
        }

        public String getChannelGroupId() {
            return mChannelGroupId;
        }

        public String getApplicationName() {
            return mApplicationName;
        }

        public int getIconResId() {
            return mIconResId;
        }

        public int getCompleteIconResId() {
            return mCompleteIconResId;
        }

        public int getErrorIconResId() {
            return mErrorIconResId;
        }

        public boolean isAutoClearOnSuccess() {
            return isAutoClearOnSuccess;
        }

        public boolean isClearOnAction() {
            return isClearOnAction;
        }

        public boolean isRingToneEnabled() {
            return isRingToneEnabled;
        }

        public int getCompletedMessageResId() {
            return mCompletedMessageResId;
        }

        public int getErrorMessageResId() {
            return mErrorMessageResId;
        }

        public int getInProgressMessageResId() {
            return mInProgressMessageResId;
        }

        /**
         * Each call creates a new config from the builder's current values. One builder can
         * therefore produce several configs, and setters called later leave configs already built
         * unchanged, apart from the shared Intent object.
         */
        public MyBusinessUploadServiceNotificationConfig build() {
            return new MyBusinessUploadServiceNotificationConfig(this);
        }
    }

}
