package com.dormeren.smartms.lib.core.service;

import account.AccountManager;
import android.content.Context;
import app.async.tasks.SdkConfigurationManager;
import core.SdkEnvironment;
import app.di.PreferenceStore;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;

/**
 * Holds the current FQDN task, so a redirect can replace it.
 */
public final class ServerMigrationController {
    public static ServerMigrationController instance;
    public ServerFqdnFetchTask fqdnTask;

    /** The one controller, created on first use. */
    public static synchronized ServerMigrationController getInstance() {
        if (instance == null) {
            instance = new ServerMigrationController();
        }
        return instance;
    }

    /**
     * The server answered ACCOUNT_NOT_EXIST: asks the configuration service (the configured FQDN,
     * else the SDK default one, as the registration does) where the account lives now;
     * ServerFqdnFetchTask then migrates to the new FQDN, follows a redirect, or exits the account.
     * A check still running is replaced by the new one.
     */
    public void checkServerMigrationProcess(Context appContext, Context context) {
        String fqdn = SdkConfigurationManager.getDefaultFqdn(appContext);
        if (fqdnTask != null) {
            fqdnTask.cancel(true);
        }
        fqdnTask = new ServerFqdnFetchTask(this, context);
        fqdnTask.execute(new String[]{fqdn});
    }

    /**
     * Marks the company error and stops calls before reporting a session error with code 31, in
     * that order.
     */
    public static void exitAccountOnError() {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("company_error_received", Boolean.toString(true));
        SmartMsManager.getInstance().stopAllCalls(SdkEnvironment.sdkState.context);
        STWAccountError sTWAccountError = new STWAccountError(31, "ACCOUNT_NOT_EXIST");
        AccountManager.INSTANCE.notifySessionError(sTWAccountError);
    }
}
