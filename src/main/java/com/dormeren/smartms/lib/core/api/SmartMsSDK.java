package com.dormeren.smartms.lib.core.api;

import android.app.Application;

import com.dormeren.smartms.lib.core.api.environment.app.ICoreUpgradeCallback;
import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkConfig;
import com.dormeren.smartms.lib.core.api.environment.migrations.IMigrationCallback;
import com.dormeren.smartms.lib.core.api.environment.push.PushConfig;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessConfiguration;
import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker;

import app.di.PreferenceStore;
import core.CoreConfig;
import core.MigrationNotifier;
import core.SdkEnvironment;

/**
 * Entry point of the SDK: the application configures and starts it here, and asks it for its
 * state. The state itself lives in SdkEnvironment.sdkState.
 */
public final class SmartMsSDK {

    /** Core version and revision, the same values the client sends at authentication. */
    private static final String VERSION = "4.2.5";
    private static final String REVISION = "144107";

    private static SmartMsSDK instance;

    private boolean messagingEncryptionEnabled;
    private boolean pttEncryptionEnabled;

    private SmartMsSDK() {
    }

    public static synchronized SmartMsSDK getInstance() {
        if (instance == null) {
            instance = new SmartMsSDK();
        }
        return instance;
    }

    /**
     * Initializes the SDK: stores the application, its state listener and the service listeners,
     * then starts the SDK services.
     */
    public void initializeApp(Application application, STWApplicationStateListener listener, STWServiceConfig config) {
        SdkEnvironment.initialize(application, listener, config);
    }

    public void initEncryptionConfig(boolean messagingEncryptionEnabled, boolean pttEncryptionEnabled) {
        this.messagingEncryptionEnabled = messagingEncryptionEnabled;
        this.pttEncryptionEnabled = pttEncryptionEnabled;
    }

    public void initCoreUpgradeCallback(ICoreUpgradeCallback callback) {
        SdkEnvironment.sdkState.coreUpgradeCallback = callback;
    }

    public void setupMyBusinessConfiguration(MyBusinessConfiguration configuration) {
        SdkEnvironment.sdkState.myBusinessConfig = configuration;
    }

    public void initPushConfig(PushConfig pushConfig) {
        SdkEnvironment.sdkState.pushConfig = pushConfig;
    }

    public void initExternalLinkConfig(ExternalLinkConfig externalLinkConfig) {
        SdkEnvironment.sdkState.externalLinkConfig = externalLinkConfig;
    }

    /**
     * True while a data migration or an upgrade of the SDK is pending or running.
     */
    public boolean isSDKUpgrading() {
        return SdkEnvironment.isMigrationPending();
    }

    /**
     * Registers the migration callback. When no migration is pending the callback is told at once
     * that the migration is completed; otherwise the upgrade manager calls it when it ends.
     */
    public void listenToSDKMigration(IMigrationCallback callback) {
        SdkEnvironment.sdkState.migrationCallback = callback;
        if (callback != null && !SdkEnvironment.isMigrationPending()) {
            new MigrationNotifier(callback, 0).run();
        }
    }

    /**
     * The application is active once the SDK is initialized, while the user has not disconnected
     * it locally and its services are not blocked by the subscription.
     */
    public boolean isApplicationActive() {
        CoreConfig state = SdkEnvironment.sdkState;
        if (state.context == null) {
            return false;
        }
        boolean locallyDisconnected = PreferenceStore.getPreferences(state.context)
                .getBooleanLocked("isApplicationLocallyDisconnected", false);
        return !locallyDisconnected && !ServicesBlockingChecker.servicesBlockingApplied;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getRevision() {
        return REVISION;
    }
}
