/*
 * Runs an FQDN lookup request off the main thread and turns its result into stored settings and
 * listener callbacks. doInBackground builds the request from three string parameters, filling a
 * blank user name from the account manager. It hands the result to onPostExecute, which branches
 * first on the result type and then on the response type. Accept and first-FQDN responses store
 * phone-number, FQDN and, for OpenID, client settings before the listener is called. Reject and
 * transfer responses store nothing, and failures and missing bodies go to reportFqdnError. The
 * context is held weakly, and once it is gone neither step does anything.
 */
package app.contact.tasks;

import app.media.StringUtil;

import account.AccountManager;
import account.ServiceConfigCallbackHandler;

import app.database.query.FqdnHttpRequest;
import app.di.PreferenceStore;
import app.download.HttpResult;
import app.sip.FallbackServerManager;

import app.prefs.PreferenceStoreFactory;

import core.SdkEnvironment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * AsyncTask to get the server FQDN over HTTP.
 */
public final class GetFqdnHttpTask extends AsyncTask<String, Void, HttpResult>
{
    /**
     * Receives the outcome. Every callback site checks it for null, so a task built without a
     * listener still stores settings but reports nothing.
     */
    public final ServiceConfigCallbackHandler listener;
    /**
     * Held weakly so the task does not keep the context alive. doInBackground and onPostExecute
     * both do nothing when it has been cleared, and the listener is then never called.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Set in doInBackground and read in onPostExecute. There it is stored as the account user name
     * on an accept response and passed to the listener for accept, reject and transfer results.
     */
    public String userName;

    public GetFqdnHttpTask(final Context context, final ServiceConfigCallbackHandler configListener)
    {
        this.contextRef = new WeakReference<>(context);
        this.listener = configListener;
    }

    /**
     * Expects at least three parameters: index 0 is passed as the request's third argument, index
     * 1 is the user name and index 2 the last name. Fewer throws ArrayIndexOutOfBoundsException. A
     * blank user name, such as an empty string, is replaced by the one the account manager holds
     * for the context. Returns null without sending any request when the context has been cleared.
     */
    @Override
    public HttpResult doInBackground(final String... parameters)
    {
        HttpResult httpResult = null;
        if (contextRef.get() != null)
        {
            userName = parameters[1];
            if (StringUtil.isBlank(userName))
                userName = AccountManager.INSTANCE.getUserName(contextRef.get());
            final String userLastName = parameters[2];
            Logger.i(Pair.create("GetFQDNHttpTask", "doInBackground"), "AUTHENTICATION",
                    "Start Get FQDN from server fqdn");
            final FqdnHttpRequest request = new FqdnHttpRequest(userName, userLastName, parameters[0]);
            // Runs synchronously on the background thread, and onPostExecute branches on its
            // result; a null result there ends without any callback.
            httpResult = request.execute();
        }
        return httpResult;
    }

    /**
     * Runs on the main thread. Several cases end without any listener call: a null result, a
     * cleared context, a result type other than 17 or 19, or a type 17 result whose response type
     * is not 21, 22, 23 or 26.
     */
    @Override
    public void onPostExecute(final HttpResult httpResult)
    {
        Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                "End Get FQDN Http");
        if (contextRef.get() != null)
        {
            if (httpResult != null)
            {
                switch (httpResult.type)
                {
                    // 17: the request succeeded
                    case 17:
                        Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                "Success to get server fqdn");
                        // Accept response: the phone-number flag is settled first, then the
                        // subscription FQDN and user name are installed, and code 22 is reported
                        // with no extra data.
                        if (httpResult.responseType == 22)
                        {
                            Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                    "Result Server FQDN Type : response type accept");
                            final JSONObject subscriptionServerJsonObject = (JSONObject) httpResult.data;

                            // The stored account value is the default, so a body without
                            // UsePhoneNumbers keeps the current setting. The result is written
                            // both to the in-memory cache and to preferences.
                            boolean usePhoneNumbers = AccountManager.INSTANCE.usePhoneNumbers(contextRef.get());
                            if (subscriptionServerJsonObject != null)
                                usePhoneNumbers = subscriptionServerJsonObject.optBoolean("UsePhoneNumbers", usePhoneNumbers);
                            AccountManager.INSTANCE.setUsePhoneNumbersCache(usePhoneNumbers);
                            PreferenceStore.getPreferences(contextRef.get()).putBoolean("use_phone_numbers", usePhoneNumbers);

                            // A null body is treated as an FQDN error, after the phone number
                            // setting above has been stored.
                            if (subscriptionServerJsonObject == null)
                            {
                                Logger.w(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                        "subscriptionServerJsonObject is null");
                                if (listener != null)
                                    listener.reportFqdnError();
                                break;
                            }
                            // optString yields an empty string for a missing key, so a body
                            // without these fields still reaches resetFqdns with an empty FQDN
                            // rather than null.
                            String subscriptionServerFqdn = subscriptionServerJsonObject.optString("SubscriptionServerFqdn");
                            String invitationWebService = subscriptionServerJsonObject.optString("InvitationWebService");
                            if (!StringUtil.isBlank(subscriptionServerFqdn))
                            {
                                // Strips embedded double quotes, so a value sent as "abc", quotes
                                // included, becomes abc.
                                subscriptionServerFqdn = subscriptionServerFqdn.replace("\"", "");
                            }

                            // Only the first element reaches the fallback manager. The second is
                            // stored as the invitation address further down, but only when it is
                            // not blank, so an empty value leaves any earlier address in place.
                            final Pair<String, String> filteredFqdns = new Pair<>(subscriptionServerFqdn, invitationWebService);
                            FallbackServerManager.resetFqdns(filteredFqdns.first);

                            AccountManager.INSTANCE.setUserName(userName);
                            PreferenceStore.getPreferences(contextRef.get()).putString("user_name", userName);
                            // Records, as the text true, that an FQDN response has been received,
                            // next to the user name just saved in the account manager and
                            // preferences.
                            PreferenceStore.getPreferences(contextRef.get()).putString("fqdn_response_received", Boolean.toString(true));

                            if(!StringUtil.isBlank(filteredFqdns.second))
                                PreferenceStore.getPreferences(contextRef.get()).putString("invitation_address", filteredFqdns.second);
                            if (listener != null)
                                listener.handleConfigResult(22, -1, userName, null);
                        }
                        else if (httpResult.responseType == 23)
                        {
                            // Reject response: the result's response code is logged and handed to
                            // the listener with code 23. No preferences change.
                            int errorCode = httpResult.responseCode;
                            Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                    "Result Server FQDN Type : response type reject");

                            Logger.e(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                    ConfigurationLabelHelper.getLabel("Result Server Error Code : ", errorCode));
                            if (listener != null)
                                listener.handleConfigResult(23, errorCode, userName, null);
                        }
                        else if (httpResult.responseType == 21)
                        {
                            Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                    "Result Server FQDN Type : response type transfer");
                            // Transfer response: the RedirectUri value, which is empty when the
                            // key is absent, goes to the listener with code 21. A missing body is
                            // reported as an FQDN error instead.
                            final JSONObject jsonObject = (JSONObject) httpResult.data;
                            if (jsonObject != null)
                            {
                                final String redirectUri = jsonObject.optString("RedirectUri");
                                if (listener != null)
                                    listener.handleConfigResult(21, -1, userName, redirectUri);
                            }
                            else
                            {
                                if (listener != null)
                                    listener.reportFqdnError();

                            }
                        }
                        else if (httpResult.responseType == 26)
                        {
                            Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                    "Result Server FQDN Type : response type success first fqdn");
                            // First-FQDN response: the phone-number flag is settled exactly as for
                            // accept, including when the body is null, before the body is
                            // examined.
                            final JSONObject configServiceResponse = (JSONObject) httpResult.data;

                            boolean usePhoneNumbers = AccountManager.INSTANCE.usePhoneNumbers(contextRef.get());
                            if (configServiceResponse != null)
                                usePhoneNumbers = configServiceResponse.optBoolean("UsePhoneNumbers", usePhoneNumbers);
                            AccountManager.INSTANCE.setUsePhoneNumbersCache(usePhoneNumbers);
                            PreferenceStore.getPreferences(contextRef.get()).putBoolean("use_phone_numbers", usePhoneNumbers);

                            if (configServiceResponse != null)
                            {
                                String configurationServiceFqdn = configServiceResponse.optString("ConfServFqdn");
                                if (!StringUtil.isBlank(configurationServiceFqdn))
                                    configurationServiceFqdn = configurationServiceFqdn.replace("\"", "");
                                // The configuration FQDN goes through PreferenceStoreFactory,
                                // while the backend version on the next lines goes through
                                // PreferenceStore.
                                PreferenceStoreFactory.getPreferences(contextRef.get()).putString("config_default_fqdn", configurationServiceFqdn);

                                final String backendVersion = configServiceResponse.optString("BackendVersion");
                                PreferenceStore.getPreferences(contextRef.get()).putString("backend_version", backendVersion);

                                final String connectMethod = configServiceResponse.optString("AuthenticationMethod");
                                // A missing or blank AuthenticationMethod counts as smartms, and
                                // code 26 is sent with the configuration FQDN and no user name.
                                // openid, in any letter case, takes the branch below. Any other
                                // value keeps the settings stored above and then calls no listener
                                // method.
                                if (StringUtil.isBlank(connectMethod) || "smartms".equalsIgnoreCase(connectMethod))
                                {
                                    Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                            "Connect method is SmartMS");
                                    if (listener != null)
                                        listener.handleConfigResult(26, -1, null, configurationServiceFqdn);
                                }
                                else if ("openid".equalsIgnoreCase(connectMethod))
                                {
                                    Logger.i(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                            "Connect method is OPENID");
                                    String subscriptionServerFqdn = configServiceResponse.optString("SubscriptionServerFqdn");
                                    if (!StringUtil.isBlank(subscriptionServerFqdn))
                                    {
                                        subscriptionServerFqdn = subscriptionServerFqdn.replace("\"", "");
                                    }
                                    // Unlike the accept path, this passes the subscription FQDN
                                    // straight to resetFqdns and stores no user name or invitation
                                    // address.
                                    FallbackServerManager.resetFqdns(subscriptionServerFqdn);
                                    final JSONObject openIdServerObject = configServiceResponse.optJSONObject("OpenIdServer");
                                    if (openIdServerObject != null)
                                    {
                                        final String discoveryUrlResponse = openIdServerObject.optString("DiscoveryUrl");
                                        final Uri discoveryUri = !StringUtil.isBlank(discoveryUrlResponse) ? Uri.parse(discoveryUrlResponse) : null;
                                        // The OpenID values are written through the context held
                                        // in SdkEnvironment rather than contextRef. A blank
                                        // DiscoveryUrl removes the stored URI, so no value from an
                                        // earlier response is kept; otherwise the parsed Uri is
                                        // stored in its string form.
                                        if (discoveryUri == null)
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).remove("oidc_oidc_discovery_uri");
                                        else
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_oidc_discovery_uri", discoveryUri.toString());

                                        final String clientId = openIdServerObject.optString("ClientId");
                                        if (clientId == null)
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).remove("oidc_client_id");
                                        else
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_client_id", clientId);

                                        // The redirect suffix is written only when it is not
                                        // blank. A blank or absent value leaves any earlier suffix
                                        // untouched, unlike the discovery URI, which is removed.
                                        if(!StringUtil.isBlank(openIdServerObject.optString("RedirectUriSuffix"))) {
                                            final String redirectSuffix = openIdServerObject.optString("RedirectUriSuffix");
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_uri_suffix", redirectSuffix);
                                        }

                                        final String clientSecret = openIdServerObject.optString("ClientSecret");
                                        // A blank value or the literal text null removes the
                                        // stored entry; any other text is stored as given.
                                        if (StringUtil.isBlank(clientSecret) || "null".equals(clientSecret))
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).remove("oidc_client_secret");
                                        else
                                        {
                                            if (clientSecret == null)
                                                PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).remove("oidc_client_secret");
                                            else
                                                PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_client_secret", clientSecret);
                                        }

                                        final String authScope = openIdServerObject.optString("Scope");
                                        if (authScope == null)
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).remove("oidc_auth_scope");
                                        else
                                            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_auth_scope", authScope);

                                        // Code 27 is reported only after all OpenID values have
                                        // been written, and it carries neither a user name nor an
                                        // FQDN. A body without an OpenIdServer object is reported
                                        // as an FQDN error, although resetFqdns has already run
                                        // above.
                                        if (listener != null)
                                            listener.handleConfigResult(27, -1, null, null);
                                    }
                                    else
                                    {
                                        Logger.w(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                                "openIdServerObject is null");
                                        if (listener != null)
                                            listener.reportFqdnError();
                                    }
                                }
                            }
                            else
                            {
                                Logger.w(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                        "configServiceResponse is null");
                                if (listener != null)
                                    listener.reportFqdnError();
                            }
                        }
                        break;

                    // 19: the request failed
                    case 19:
                        // Failed request: the response code is only logged. The listener gets
                        // reportFqdnError with no code, the same call used for missing bodies.
                        Logger.w(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                "Error to get server fqdn");
                        int errorCode = httpResult.responseCode;

                        Logger.e(Pair.create("GetFQDNHttpTask", "onPostExecute"), "AUTHENTICATION",
                                ConfigurationLabelHelper.getLabel("Result Server Error Code : ", errorCode));
                        if (listener != null)
                            listener.reportFqdnError();
                        break;
                }
            }
        }
    }
}
