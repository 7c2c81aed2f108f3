/*
 * Handles the response to the first-connection request and turns it into an authenticator state
 * plus a callback result. onSuccess reads the response as a JSON object of optional flags and
 * writes the outcome into the shared Authenticator fields state, connecting, connected and
 * registering. It then reports state 1, 2 or 3 with a RegisterInfo, or, when a password arrives,
 * stores it and completes registration. The callback is cast to RegistrationCallback or
 * CompletionCallback depending on the path, so its runtime type must match what the response leads
 * to. Request errors map to a generic error, while failures with a message go to
 * Authenticator.handleError.
 */
package account;

import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import app.sip.request.BaseRequest;

import app.prefs.PreferenceStoreFactory;

import app.di.PreferenceStore;

import core.SdkEnvironment;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback;
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo;
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

public final class FirstConnectionCallback extends DataProvider {
    public final Authenticator authenticator;
    public final boolean syncAuthConfirmation;
    public final Context context;
    public final STWCallback callback;

    /**
     * syncAuthConfirmation decides whether a successful response first raises the
     * do_auth_confirmation preference. context is used for every preference read and write except
     * the company-id flag.
     */
    public FirstConnectionCallback(Authenticator authenticator, boolean syncAuthConfirmation, Context context, STWCallback callback) {
        super(24);
        this.authenticator = authenticator;
        this.syncAuthConfirmation = syncAuthConfirmation;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object response) {
        String pResponse = (String) response;
        // The flag is raised before the response is examined, so it stays true on every path
        // except the rejected-subscription one, which clears it again.
        if (this.syncAuthConfirmation) {
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(this.context), true, "do_auth_confirmation");
        }

        // Read once up front, and its inverse is passed to setWithSMSDevice in all three
        // RegisterInfo builds.
        boolean noSimCardInstallation = PreferenceStore.getPreferences(this.context).getBoolean("no_sim_card_installation", false);
        boolean getActivationCode;
        // A blank body carries no instructions, so it falls back to state 1 with connecting set.
        // The same fallback is used below when the JSON yields null or an empty map.
        if (StringUtil.isBlank(pResponse)) {
            Logger.i(
                    Pair.create("Authenticator", "firstConnection"),
                    "AUTHENTICATION", "LOGIN_BY_LINK "
            );
            this.authenticator.state = 1;
            this.authenticator.connecting = true;
            if (this.callback != null) {
                RegisterInfo info = new RegisterInfo();
                info.setWithSMSDevice(!noSimCardInstallation);
                ((RegistrationCallback) this.callback).onSuccess(1, info);
            }

        } else {
            Map jsonMap = (Map) JsonHelper.fromJson(pResponse, Map.class);
            if (jsonMap != null && jsonMap.size() != 0) {
                Context context = SdkEnvironment.sdkState.context;
                // The subscription check runs only when login_use_company_id has been stored as
                // false, since a missing key defaults to true. This flag is read through the
                // SDK-wide context rather than the constructor's context.
                if (!PreferenceStore.getPreferences(context).getBoolean("login_use_company_id", true) && jsonMap.containsKey("PeriodicalSubscriptionType")) {
                    String subscriptionType = (String) jsonMap.get("PeriodicalSubscriptionType");
                    // A disallowed subscription ends the flow here: the caller gets error 63 and
                    // the confirmation flag raised above is cleared, while state and connecting
                    // are left unchanged.
                    if (subscriptionType != null && PreferenceStoreFactory.isSubscriptionNotAllowed(this.context, subscriptionType)) {
                        if (this.callback != null) {
                            this.callback.onError(new STWAccountError(63, "NOT_ALLOWED_SUBSCRIPTION"));
                        }
                        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(this.context), false, "do_auth_confirmation");
                        return;
                    }
                }


                // A Password key takes precedence over all other flags. The password is stored and
                // success is reported without a state number, while the authenticator's state
                // fields keep their values.
                if (jsonMap.containsKey("Password")) {
                    Logger.i(
                            Pair.create("Authenticator", "firstConnection"),
                            "AUTHENTICATION", "credentials received "
                    );
                    String pass = (String) jsonMap.get("Password");
                    AccountManager.putUserLoginPwd(this.context, pass);
                    if (this.callback != null) {
                        ((CompletionCallback) this.callback).onSuccess();
                    }
                    // This call runs even when callback is null; casting null does not throw, so
                    // onRegistrationCompleted receives null in that case.
                    Authenticator.onRegistrationCompleted((CompletionCallback) this.callback);
                } else {
                    // Each flag below defaults to false when its key is missing or maps to null; a
                    // value of another JSON type would throw on its Boolean cast.
                    getActivationCode = false;
                    if (jsonMap.containsKey("GetActivationCode")) {
                        Boolean b = (Boolean) jsonMap.get("GetActivationCode");
                        if (b != null) {
                            getActivationCode = b;
                        }
                    }

                    boolean isSubscriberEmail = false;
                    if (jsonMap.containsKey("IsSubscriberEmail")) {
                        Boolean b = (Boolean) jsonMap.get("IsSubscriberEmail");
                        if (b != null) {
                            isSubscriberEmail = b;
                        }
                    }

                    String emailSentTo = null;
                    if (jsonMap.containsKey("EmailSentTo")) {
                        emailSentTo = (String) jsonMap.get("EmailSentTo");
                    }

                    boolean withPSK = false;
                    if (jsonMap.containsKey("TokenWithPSK")) {
                        Boolean b = (Boolean) jsonMap.get("TokenWithPSK");
                        if (b != null) {
                            withPSK = b;
                        }
                    }
                    // registering and connected mirror TokenWithPSK and UseTokenAuthentication
                    // directly, so a response without these keys sets both to false.
                    this.authenticator.registering = withPSK;
                    boolean displayTokenInput = false;
                    if (jsonMap.containsKey("DisplayTokenInput")) {
                        Boolean b = (Boolean) jsonMap.get("DisplayTokenInput");
                        if (b != null) {
                            displayTokenInput = b;
                        }
                    }
                    boolean useTokenAuthentication = false;
                    if (jsonMap.containsKey("UseTokenAuthentication")) {
                        Boolean b = (Boolean) jsonMap.get("UseTokenAuthentication");
                        if (b != null) {
                            useTokenAuthentication = b;
                        }
                    }
                    boolean isSmsEnabled = false;
                    if (jsonMap.containsKey("SmsEnabled")) {
                        Boolean b = (Boolean) jsonMap.get("SmsEnabled");
                        if (b != null) {
                            isSmsEnabled = b;
                        }
                    }
                    this.authenticator.connected = useTokenAuthentication;
                    Logger.d(
                            Pair.create("Authenticator", "firstConnection"),
                            "AUTHENTICATION", " getActivationCode :" + getActivationCode + ", isSubscriberEmail :" + isSubscriberEmail
                                    + ", emailSentTo :" + emailSentTo + ", displayTokenInput:" + displayTokenInput
                                    + ", UseTokenAuthentication :" + useTokenAuthentication + " , isSmsEnabled = " + isSmsEnabled
                    );

                    RegisterInfo info = new RegisterInfo();
                    info.setWithSMSDevice(!noSimCardInstallation);
                    info.setEmailSentTo(emailSentTo);
                    info.setSubscriberEmail(isSubscriberEmail);
                    info.setSMSEnabled(isSmsEnabled);
                    // Branch order matters, because DisplayTokenInput leads to state 3 only when
                    // GetActivationCode is false. For example, {GetActivationCode: true,
                    // DisplayTokenInput: true} gives state 2, {GetActivationCode: false,
                    // DisplayTokenInput: true} gives state 3, and a map with neither flag true
                    // gives state 1.
                    if (!getActivationCode && displayTokenInput) {
                        Logger.i(
                                Pair.create("Authenticator", "firstConnection"),
                                "AUTHENTICATION", "ACTIVATION_CODE_PROVIDED_BY_ADMINISTRATOR "
                        );
                        this.authenticator.state = 3;
                        if (this.callback != null) {
                            ((RegistrationCallback) this.callback).onSuccess(3, info);
                        }
                    } else if (getActivationCode) {
                        Logger.i(
                                Pair.create("Authenticator", "firstConnection"),
                                "AUTHENTICATION", "ACTIVATION_CODE_SENT_BY_SMS_OR_EMAIL"
                        );
                        this.authenticator.state = 2;
                        if (this.callback != null) {
                            ((RegistrationCallback) this.callback).onSuccess(2, info);
                        }
                    } else {
                        Logger.i(
                                Pair.create("Authenticator", "firstConnection"),
                                "AUTHENTICATION", "LOGIN_BY_LINK "
                        );
                        this.authenticator.state = 1;
                        // When UseTokenAuthentication was true, connected is already set and
                        // connecting is left untouched; otherwise link login marks the
                        // authenticator as connecting.
                        if (!this.authenticator.connected) {
                            this.authenticator.connecting = true;
                        }
                        if (this.callback != null) {
                            ((RegistrationCallback) this.callback).onSuccess(1, info);
                        }
                    }

                }
            } else {
                // Reached when JSON parsing gives null or an empty map, for example the body "{}",
                // and handled like a blank response.
                Logger.i(
                        Pair.create("Authenticator", "firstConnection"),
                        "AUTHENTICATION", "LOGIN_BY_LINK "
                );
                this.authenticator.state = 1;
                this.authenticator.connecting = true;
                if (this.callback != null) {
                    RegisterInfo info = new RegisterInfo();
                    info.setWithSMSDevice(!noSimCardInstallation);
                    ((RegistrationCallback) this.callback).onSuccess(1, info);
                }
            }

        }
    }

    @Override
    public final void onError(BaseRequest pRequest, int pErrorCode) {
        // A request error carries no message, so it becomes generic error 2 without logging or
        // touching authenticator state.
        if (this.callback != null) {
            this.callback.onError(new STWAccountError(2, "UNKNOWN_ERROR"));
        }
    }

    @Override
    public final void onFailure(String pErrorMessage) {
        Logger.i(
                Pair.create("Authenticator", "firstConnection"),
                "AUTHENTICATION", "onFailed "
        );

        // The raw text and the callback are handed to Authenticator.handleError unchanged; unlike
        // onError, nothing is reported to the callback from this class.
        Authenticator.handleError(this.context, pErrorMessage, this.callback);
    }
}
