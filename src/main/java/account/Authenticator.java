/*
 * Signs an account in and reports the outcome through a single shared INSTANCE. startRegistration
 * resolves a configuration host, then executeHttpFqdnTask runs an HTTP task with the user and
 * domain and hands the result to a ServiceConfigCallbackHandler. firstConnection and connect each
 * queue a SIP authentication request on SipManager, paired with a handler that receives the
 * answer. handleError turns server error strings into STWAccountError codes and, for token
 * failures, clears the stored token settings. onRegistrationCompleted starts synchronization and
 * tells the caller when it has started and when it has finished.
 */
package account;

import android.content.Context;
import android.provider.Settings;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback;
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback;
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.service.LoginAuthenticationHandler;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;

import account.response.ResponseResolver;
import app.eventbus.MessageEventBusService;
import app.eventbus.MessageEvent;
import app.async.tasks.SdkConfigurationManager;
import app.contact.tasks.GetFqdnHttpTask;
import app.di.PreferenceStore;
import app.media.StringUtil;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.sip.request.AuthenticationRequest;
import core.SdkEnvironment;
import core.CoreConfig;
import device2.NetworkManager;
import login.LoginCompletionHandler;
import app.prefs.PreferenceStoreFactory;
import app.oidc.RegistrationCallback2;
import settings.CugSettingsManager;
import startup.PostRegistrationInitializer;
import com.dormeren.smartms.lib.core.service.SmartMsManager;

/**
 * Only the static initializer creates an instance. Callers share INSTANCE, so registrationTask and
 * the flags below are global to the process.
 */
public final class Authenticator {
    public static final Authenticator INSTANCE;
    /**
     * Holds the configuration task that is in flight, so the next executeHttpFqdnTask call can
     * cancel it before starting a new one.
     */
    public GetFqdnHttpTask registrationTask = null;
    /**
     * Starts at -1, and the three flags below start false. None of the methods here change them.
     */
    public int state = -1;
    public boolean connecting = false;
    public boolean registering = false;
    public boolean connected = false;

    static {
        INSTANCE = new Authenticator();
    }

    /**
     * Maps a server error string to an STWAccountError and passes it to callback.onError.
     * Preference side effects still run when callback is null. The comparisons are written as
     * "CONST".equals(error), so a null error does not throw: it falls to the final branch and is
     * reported with code 2 and a null message.
     */
    public static void handleError(Context context, String error, STWCallback callback) {
        Logger.d(Pair.create("Authenticator", "handleError"), "AUTHENTICATION", "error type " + error);
        if ("NUMBER_NOT_ALLOWED".equals(error)) {
            if (callback != null) {
                // The same server error gives two codes: 8 when the account is identified by phone
                // numbers, otherwise 62 with a user-identifier message.
                if (STWAccountManager.getInstance().usePhoneNumbers(context)) {
                    callback.onError(new STWAccountError(8, "NUMBER_NOT_ALLOWED"));
                } else {
                    callback.onError(new STWAccountError(62, "USER_IDENTIFIER_NOT_ALLOWED"));
                }
            }
        } else if ("BAD_DEVICEID".equals(error)) {
            if (callback != null) {
                callback.onError(new STWAccountError(9, "BAD_DEVICE_ID"));
            }
        } else if ("UPDATE_CLIENT".equals(error)) {
            // The update-needed flag is saved before the callback runs, and it is saved even when
            // there is no callback.
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), true, "need_version_update");
            if (callback != null) {
                callback.onError(new STWAccountError(10, "APP_NEED_UPDATE"));
            }
        } else if ("FORCE_WIPEOUT".equals(error)) {
            if (callback != null) {
                callback.onError(new STWAccountError(11, "FORCE_WIPEOUT"));
            }
        } else if ("BAD_AUTHENTICATION_TOKEN".equals(error)) {
            // A rejected token resets all token-related settings: it empties the stored PSK, turns
            // off token authentication, token-with-PSK and the token input, and clears the
            // activation-code flag. This keeps the next login from reusing the rejected token.
            PreferenceStore.getPreferences(context).putString("token_psk", "");
            PreferenceStore.getPreferences(context).putString("use_token_authentication", Boolean.toString(false));
            PreferenceStore.getPreferences(context).putString("token_with_psk", Boolean.toString(false));
            PreferenceStore.getPreferences(context).putString("display_token_input", Boolean.toString(false));
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), false, "get_activation_code");
            if (callback != null) {
                callback.onError(new STWAccountError(14, "BAD_AUTHENTICATION_TOKEN"));
            }
        } else if ("AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED".equals(error)) {
            // Same reset as the bad-token branch. Only the reported code differs: 15 here, 14
            // there.
            PreferenceStore.getPreferences(context).putString("token_psk", "");
            PreferenceStore.getPreferences(context).putString("use_token_authentication", Boolean.toString(false));
            PreferenceStore.getPreferences(context).putString("token_with_psk", Boolean.toString(false));
            PreferenceStore.getPreferences(context).putString("display_token_input", Boolean.toString(false));
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), false, "get_activation_code");
            if (callback != null) {
                callback.onError(new STWAccountError(15, "AUTHENTICATION_TOKEN_MISSING_OR_EXPIRED"));
            }
        } else if ("AUTHENTICATION_TOKEN_LIMIT_REACHED".equals(error)) {
            if (callback != null) {
                callback.onError(new STWAccountError(13, "AUTHENTICATION_TOKEN_LIMIT_REACHED"));
            }
        } else if ("AUTH_BAD_PASSWORD".equals(error)) {
            if (callback != null) {
                callback.onError(new STWAccountError(28, "AUTH_BAD_PSW"));
            }
        } else {
            // Any string not matched above is passed through as the message with code 2. For
            // example, "SERVER_BUSY" gives STWAccountError(2, "SERVER_BUSY").
            if (callback != null) {
                callback.onError(new STWAccountError(2,
                        error));
            }
        }
    }

    /**
     * The steps run in this order: post-registration setup, synchronization start, the
     * onSynchronizationStarted callback, an account "synchronization.started" event, then bus
     * event 530. Only after these does the method decide how "finished" is reported.
     */
    public static void onRegistrationCompleted(CompletionCallback callback) {
        Logger.i(Pair.create("Authenticator", "onRegistrationCompleted"), "AUTHENTICATION", "registration completed ");
        CoreConfig sdkState = SdkEnvironment.sdkState;
        PostRegistrationInitializer.initialize(sdkState.context);
        Logger.i(Pair.create("Authenticator", "onRegistrationCompleted"), "AUTHENTICATION",
                "synchronization sould start soon ");
        SmartMsManager.getInstance().startSynchronization();
        if (callback != null) {
            callback.onSynchronizationStarted();
        }
        app.account.AccountManager.INSTANCE.dispatch(new AccountEvents.SynchronisationStateChanged("synchronization.started"));
        MessageEventBusService.getInstance().post(new MessageEvent(530, null));
        // When company-id login is off (the stored default is on), the callback is told that
        // synchronization finished right away. In this branch no "synchronization.finished"
        // account event is dispatched.
        if (!PreferenceStore.getPreferences(sdkState.context).getBooleanLocked("login_use_company_id", true)) {
            if (callback != null) {
                callback.onSynchronizationFinished();
            }
            return;
        }
        // Once the CUG step has completed, both the callback and the account event report the
        // finish at once.
        if (PreferenceStore.getPreferences(sdkState.context).getBooleanLocked("is_cug_rare_completed", false)) {
            if (callback != null) {
                callback.onSynchronizationFinished();
            }
            app.account.AccountManager.INSTANCE.dispatch(new AccountEvents.SynchronisationStateChanged("synchronization.finished"));
        } else {
            // the callback is notified later, once the pending synchronization completes
            // Registered listeners are held in a HashSet; a null callback is still registered.
            CugSettingsManager.getInstance().listeners.add(new RegistrationCallback2(callback));
        }
    }

    /**
     * Stores the password, then installs a new LoginCompletionHandler as authData on the shared
     * LoginAuthenticationHandler. This replaces whatever handler was there, so only the latest
     * connect call's callback receives the result. The request is queued with confirmation off,
     * and then SipManager.sendEvent(11, false) is fired.
     */
    public final void connect(Context context, final String password, CompletionCallback callback) {
        Logger.d(Pair.create("Authenticator", "connect"), "AUTHENTICATION", " connect using deprecated login type");
        AccountManager.putUserLoginPwd(context, password);
        LoginAuthenticationHandler handler = LoginAuthenticationHandler.getInstance();
        LoginCompletionHandler completionHandler = new LoginCompletionHandler(0);
        completionHandler.authenticator = this;
        completionHandler.callback = callback;
        completionHandler.context = context;
        handler.authData = completionHandler;
        AuthenticationRequest loginRequest = new AuthenticationRequest(context);
        loginRequest.confirmation = false;
        DataProvider dataProvider = new DataProvider(24);
        // The boolean constructor always selects mode 1, which passes the response body through
        // unchanged.
        ResponseResolver resolver = new ResponseResolver(false);
        SipManager.getInstance().addRequest(new RequestContext(loginRequest, dataProvider, resolver));
        SipManager.getInstance().sendEvent(11, Boolean.FALSE);
    }

    /**
     * Starts the registration process: reads the configured FQDN (or the SDK default one)
     * and runs the HTTPS task that fetches the service configuration.
     */
    public final void startRegistration(Context context, String user, String domain, RegistrationCallback callback) {
        Logger.d(Pair.create("Authenticator", "startRegistration"), "CONF_SERVICE", " registration process started");
        // Sets the authentication_method setting to "false" before the host is resolved.
        PreferenceStoreFactory.getPreferences(context).putString("authentication_method", Boolean.toString(false));
        // A stored default FQDN wins. When it is missing or blank, the SDK configuration's default
        // FQDN is used instead.
        String fqdn = PreferenceStoreFactory.getPreferences(context).getString("config_default_fqdn", null);
        if (StringUtil.isBlank(fqdn)) {
            fqdn = SdkConfigurationManager.getInstance().getDefaultFqdn(context);
        }
        final String fqdnFinal = fqdn;
        // Removes every '+' from the user, so "+33612345678" becomes "33612345678". A null user
        // stays null.
        final String userFinal = (user != null) ? user.replace("+", "") : user;
        // Registration started from this entry point always asks the handler to run the context
        // check.
        final boolean needContextCheck = true;
        executeHttpFqdnTask(context, fqdnFinal, userFinal, domain, needContextCheck, callback);
    }

    /**
     * Cancels any earlier task with cancel(true) and drops its reference first, so only the newest
     * request's ServiceConfigCallbackHandler is kept. The task receives its arguments in the order
     * fqdn, user, domain.
     */
    public final void executeHttpFqdnTask(Context context, String fqdnFinal, String userFinal, String domainFinal, boolean needContextCheck, RegistrationCallback registrationCallback) {
        Logger.d(Pair.create("Authenticator", "executeHttpFqdnTask"), "CONF_SERVICE", " getting fqdn");
        if (registrationTask != null) {
            registrationTask.cancel(true);
            registrationTask = null;
        }
        registrationTask = new GetFqdnHttpTask(context, new ServiceConfigCallbackHandler(this, registrationCallback, context, domainFinal, needContextCheck));
        // Company-code login is treated as enabled unless it has been explicitly stored as false.
        boolean isCompanyCodeEnabled = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked("login_use_company_id", true);

        // The domain is sent only when it is present and company-code login is on, and it is
        // trimmed first, so " team " is sent as "team". In every other case the third argument is
        // null.
        if (domainFinal != null && isCompanyCodeEnabled) {
            registrationTask.execute(new String[]{fqdnFinal, userFinal, domainFinal.trim()});
        } else {
            registrationTask.execute(new String[]{fqdnFinal, userFinal, null});
        }
    }

    /**
     * Sends the authentication request with the device's Android id, or reports
     * NO_NETWORK_AVAILABLE when no network is available.
     */
    public final void firstConnection(Context context, boolean needContextCheckAndRegisterSequence, String password, STWCallback callback) {
        // The network check comes first. With no network, nothing is queued and the caller gets
        // code 1.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.w(Pair.create("Authenticator", "firstConnection"), "AUTHENTICATION", " NO_NETWORK_AVAILABLE");
            if (callback != null) {
                callback.onError(new STWAccountError(1, "NO_NETWORK_AVAILABLE"));
            }
            return;
        }
        // The device's Settings.Secure.ANDROID_ID is sent as the device identifier, together with
        // the password and the flag.
        AuthenticationRequest authenticationRequest = new AuthenticationRequest(context, Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID), password, needContextCheckAndRegisterSequence);
        FirstConnectionCallback authenticationCallback = new FirstConnectionCallback(this,
                needContextCheckAndRegisterSequence, context, callback);
        // Mode 4 reads errors as the "error" field of the JSON body and returns null for an empty
        // body.
        ResponseResolver resolver = new ResponseResolver(4);
        RequestContext requestContext = new RequestContext(authenticationRequest, authenticationCallback,
                resolver);
        SipManager.getInstance().addRequest(requestContext);
    }

}
