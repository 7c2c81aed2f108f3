/*
 * Background request that asks the server which FQDN an account belongs to, and acts on the
 * answer. onPreExecute collects the user name and company id on the calling thread, doInBackground
 * sends them with the FQDN passed to execute, and onPostExecute branches on the result: a redirect
 * starts a fresh task on the returned address, an accept with a different FQDN switches the SDK to
 * it, and failures, rejects or an unchanged FQDN exit the account through
 * ServerMigrationController.exitAccountOnError.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import account.AccountManager;
import app.task.BaseAsyncTask;
import core.SdkEnvironment;
import app.database.query.FqdnHttpRequest;
import app.download.HttpResult;
import app.di.PreferenceStore;
import app.sip.request.GetNewMessagesRequest;
import account.response.ResponseResolver;
import app.sip.FallbackServerManager;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ServerFqdnFetchTask extends BaseAsyncTask {
    /**
     * Filled by onPreExecute with the account user name; doInBackground sends it as the first
     * request field.
     */
    public String appId;
    /**
     * The stored companyId preference, empty when none is stored; sent as the second request
     * field.
     */
    public String companyId;
    /**
     * Weak reference, so the pending request does not keep the context alive; a collected context
     * ends a redirect without a new request.
     */
    public final WeakReference contextRef;

    public ServerFqdnFetchTask(ServerMigrationController controller, Context context) {
        // The controller goes to the base class, and onPostExecute reads it back through reference
        // to chain a redirect.
        super(controller, 1);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        // objArr[0] is the FQDN passed to execute; the HttpResult returned here is handed to
        // onPostExecute.
        return new FqdnHttpRequest(appId, companyId, (String) objArr[0]).execute();
    }

    @Override
    public void onPostExecute(Object obj) {
        HttpResult httpResult = (HttpResult) obj;
        Context context;
        // A null result is only logged; the account is kept and nothing is retried.
        if (httpResult == null) {
            Logger.w(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Http Result is null");
        } else {
            Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "End Get FQDN Http");
            switch (httpResult.type) {
                // Result type 19, logged as a failure to get the FQDN, exits the account.
                case 19:
                    Logger.w(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Error to get server fqdn");
                    Logger.d(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "account exit");
                    ServerMigrationController.exitAccountOnError();
                    return;
                case 17:
                    JSONObject jSONObject;
                    Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Success to get server fqdn");
                    // Only in the success case does the response type choose between redirect
                    // (21), accept (22) and reject (23), as the log lines name them.
                    switch (httpResult.responseType) {
                        case 21:
                            Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Result Server FQDN Type : response type transfer");
                            Logger.d(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Result Server FQDN Content : ");
                            String optString = ((JSONObject) httpResult.data).optString("RedirectUri");
                            context = (Context) this.contextRef.get();
                            // The redirect reuses this task's controller and context; the new task
                            // replaces fqdnTask so a later checkServerMigrationProcess cancels it.
                            // If either is gone, the redirect is dropped without logging.
                            if (((ServerMigrationController) this.reference.get()) != null && context != null) {
                                ((ServerMigrationController) this.reference.get()).fqdnTask = new ServerFqdnFetchTask((ServerMigrationController) this.reference.get(), context);
                                ((ServerMigrationController) this.reference.get()).fqdnTask.execute(new String[]{optString});
                                return;
                            }
                            return;
                        case 22:
                            Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Result Server FQDN Type : response type accept");
                            jSONObject = (JSONObject) httpResult.data;
                            String optString2 = jSONObject.optString("SubscriptionServerFqdn");
                            String optString3 = jSONObject.optString("InvitationWebService");
                            // Quote characters are stripped from a non-blank subscription FQDN
                            // before it is compared with the active one; a blank value is kept
                            // unchanged.
                            Pair pair = new Pair(StringUtil.isBlank(optString2) ? optString2 : optString2.replace("\"", ""), optString3);
                            String str = (String) pair.first;
                            String str2 = (String) pair.second;
                            Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "put service configuration version to 0");
                            // Only an FQDN different from the active one counts as migration; the
                            // same FQDN offers no new server, so the account exits as before.
                            if (!str.equals(FallbackServerManager.getActiveFqdn())) {
                                Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "OldFqdn is not equals to the new one, Migration case");
                                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("configuration_version", "0");
                                Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "set CLOSED_USED_GROUPS_TIME_STAMP to 0");
                                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("ClosedUserGroupsTimestamp", "0");
                                // Both markers are zeroed before resetFqdns installs the new FQDN.
                                FallbackServerManager.resetFqdns(str);
                                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("fqdn_response_received", Boolean.toString(true));
                                // A blank invitation address keeps whatever address was stored
                                // before.
                                if (!StringUtil.isBlank(str2)) {
                                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("invitation_address", str2);
                                }
                                // After the switch, event 18 with true goes out on SipManager and
                                // a new-messages request is queued.
                                SipManager.getInstance().sendEvent(18, Boolean.valueOf(true));
                                GetNewMessagesRequest getNewMessagesRequest = new GetNewMessagesRequest(SdkEnvironment.sdkState.context);
                                getNewMessagesRequest.loaded = false;
                                DataProvider dataProvider = new DataProvider(24);
                                ResponseResolver responseResolver = new ResponseResolver(false);
                                SipManager.getInstance().addRequest(new RequestContext(getNewMessagesRequest, dataProvider, responseResolver));
                                return;
                            }
                            Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "OldFqdn is equals to the new one, Old behaviour");
                            Logger.d(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "account exit");
                            ServerMigrationController.exitAccountOnError();
                            return;
                        case 23:
                            int errorCode = httpResult.responseCode;
                            Logger.i(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "Result Server FQDN Type : response type reject");
                            // The reject path logs the server's response code before exiting the
                            // account.
                            Logger.e(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", ConfigurationLabelHelper.getLabel("Result Server Error Code : ", errorCode));
                            Logger.d(Pair.create("ServerMigrationManager", "onPostExecute"), "AUTHENTICATION|MIGRATION", "account exit");
                            ServerMigrationController.exitAccountOnError();
                            return;
                        // Unknown response types are ignored without logging.
                        default:
                            return;
                    }
                // Result types other than 17 and 19 are ignored without logging.
                default:
                    return;
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Base setup first; the identifiers are read here, on the calling thread, before
        // doInBackground needs them.
        super.onPreExecute();
        this.appId = AccountManager.INSTANCE.getUserName((Context) this.contextRef.get());
        this.companyId = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getStringLocked("companyId", "");
    }
}
