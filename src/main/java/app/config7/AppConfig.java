/*
 * Reads application defaults from Android resources once and exposes them as constants. Each field
 * is an implicitly public static final interface field, filled from an integer or boolean resource
 * through MainApplication's context, from LogHelper.readBoolean, or from one of the four static
 * helpers. The interface is initialized on the first read of a field or call of a static method,
 * and at that moment every initializer runs in declaration order, so the application context must
 * already be available. Values are never read again, so later resource or configuration changes do
 * not reach them.
 */
package app.config7;

import logging.LogHelper;
import app.util.UiHelpers;

import com.dormeren.smartms.MainApplication;

public interface AppConfig {
    /**
     * Returns the integer resource read on the return line; the flag test only decides whether
     * another integer resource is read first, and that read does not take part in the result.
     */
    static int loadDefaultTimeout() {
        if (!LogHelper.readBoolean(2131034178)) {
            MainApplication.getContext().getResources().getInteger(2131427468);
        }
        return MainApplication.getContext().getResources().getInteger(2131427351);
    }

    /**
     * The result comes only from the integer resource on the return line.
     */
    static int loadMaxAttachmentCount() {
        MainApplication.getContext().getResources().getBoolean(2131034199);
        return MainApplication.getContext().getResources().getInteger(2131427353);
    }

    /**
     * Maps the integer resource to a thread type name: 0 gives CONTACT, 2 CHANNEL, 3 MY_BUSINESS
     * and 4 DIALER, while any other value, including 1 or a negative number, falls through the
     * nested conditions to THREAD.
     */
    static String loadDefaultThreadType() {
        int n = MainApplication.getContext().getResources().getInteger(2131427468);
        return n != 0 ? (n != 2 ? (n != 3 ? (n != 4 ? "THREAD" : "DIALER") : "MY_BUSINESS") : "CHANNEL") : "CONTACT";
    }

    static boolean loadShowOnboarding() {
        MainApplication.getContext().getResources().getBoolean(2131034198);
        return MainApplication.getContext().getResources().getBoolean(2131034151);
    }

    /**
     * Integer settings are read straight from resources; the boolean settings below mostly go
     * through LogHelper.readBoolean, and enableVibrate is the one boolean field read directly from
     * resources.
     */
    int batchSize = MainApplication.getContext().getResources().getInteger(2131427466);
    int cacheLimit = MainApplication.getContext().getResources().getInteger(2131427358);
    boolean enableArchive = LogHelper.readBoolean(2131034120);
    boolean enableAutoSave = LogHelper.readBoolean(2131034149);
    boolean enableBackup = LogHelper.readBoolean(2131034139);
    boolean enableBiometrics = LogHelper.readBoolean(2131034116);
    boolean enableCallerId = LogHelper.readBoolean(2131034138);
    boolean enableContactSync = LogHelper.readBoolean(2131034141);
    boolean enableDarkTheme = LogHelper.readBoolean(2131034118);
    boolean enableDeliveryReports = LogHelper.readBoolean(2131034115);
    boolean enableDraftSaving = LogHelper.readBoolean(2131034126);
    boolean enableEmoji = LogHelper.readBoolean(2131034185);
    boolean enableFileSharing = LogHelper.readBoolean(2131034147);
    boolean enableForwarding = LogHelper.readBoolean(2131034121);
    boolean enableGroupChat = LogHelper.readBoolean(2131034132);
    boolean enableLocationSharing = LogHelper.readBoolean(2131034144);
    boolean enableMarkAsRead = LogHelper.readBoolean(2131034119);
    boolean enableMediaPreview = LogHelper.readBoolean(2131034194);
    boolean enableMute = LogHelper.readBoolean(2131034142);
    boolean enablePushNotifications = LogHelper.readBoolean(2131034123);
    boolean enableQuickReply = LogHelper.readBoolean(2131034159);
    boolean enableReadReceipts = LogHelper.readBoolean(2131034133);
    boolean enableScreenshot = LogHelper.readBoolean(2131034213);
    boolean enableSearchHistory = LogHelper.readBoolean(2131034122);
    boolean enableSmsFallback = LogHelper.readBoolean(2131034143);
    boolean enableSpamFilter = LogHelper.readBoolean(2131034145);
    boolean enableStickers = LogHelper.readBoolean(2131034146);
    boolean enableTranslation = LogHelper.readBoolean(2131034170);
    boolean enableVibrate = MainApplication.getContext().getResources().getBoolean(2131034124);
    boolean enableVideoCalls = LogHelper.readBoolean(2131034148);
    boolean enableVoicemail = LogHelper.readBoolean(2131034117);
    int historySize = MainApplication.getContext().getResources().getInteger(2131427343);
    // The default of automatic_download_only_on_wifi, read beside itemSpacing (automatic_download's).
    int secondaryItemSpacing = MainApplication.getContext().getResources().getInteger(2131427456);
    int itemSpacing = MainApplication.getContext().getResources().getInteger(2131427455);
    int listColumns = MainApplication.getContext().getResources().getInteger(2131427467);
    /**
     * Fields filled by the helper methods are computed in the same initialization pass as the
     * direct reads around them, in declaration order.
     */
    int maxAttachmentCount = loadMaxAttachmentCount();
    int maxRetries = MainApplication.getContext().getResources().getInteger(2131427344);
    int pageSize = MainApplication.getContext().getResources().getInteger(2131427347);
    int pollInterval = MainApplication.getContext().getResources().getInteger(2131427352);
    int retryCount = MainApplication.getContext().getResources().getInteger(2131427487);
    boolean showContactBadge = LogHelper.readBoolean(2131034129);
    boolean showMissedCalls = LogHelper.readBoolean(2131034140);
    boolean showOnboarding = loadShowOnboarding();
    boolean showStatusBar = LogHelper.readBoolean(2131034134);
    boolean showTypingIndicator = LogHelper.readBoolean(2131034135);
    int defaultAvatarSize = UiHelpers.getDimensionPixels(2131165330, MainApplication.getContext());
    String defaultThreadType = AppConfig.loadDefaultThreadType();
    int defaultTimeout = AppConfig.loadDefaultTimeout();
    /**
     * Only 2 or 0 is possible: a true boolean resource gives sort mode 2, and false gives 0.
     */
    int defaultSortMode = MainApplication.getContext().getResources().getBoolean(2131034157) ? 2 : 0;
    /**
     * Boolean stored as 1 or 0 for callers that expect an int: the default of the int 0/1 preference
     * keep_wifi_on_during_device_sleep (no other field reads a flag as an int).
     */
    int flagValue = LogHelper.readBoolean(2131034206) ? 1 : 0;
}
