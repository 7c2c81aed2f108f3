package com.dormeren.smartms.lib.core.service;

import account.AccountManager;
import core.SdkEnvironment;
import app.di.PreferenceStore;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;

/**
 * Holds the current FQDN task, so a redirect can replace it.
 */
public final class ServerMigrationController {
    public static ServerMigrationController instance;
    public ServerFqdnFetchTask fqdnTask;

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
