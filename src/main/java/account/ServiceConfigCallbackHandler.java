/*
 * Maps the result of the service-configuration request onto preferences, follow-up requests and
 * callback notifications. handleConfigResult switches on the result type. Accept stores the
 * company id and user name and may start account creation through Authenticator.firstConnection,
 * and reject maps server error codes to account errors. Transfer hands off to the owner's
 * executeHttpFqdnTask with the returned host, and two further types record the authentication
 * method before notifying the caller. reportFqdnError covers a failure to get that host.
 */
package account;

import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import app.prefs.PreferenceStoreFactory;

import app.di.PreferenceStore;

import config.SecuredMemoryPreferences;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo;
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback;
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback;
import com.dormeren.smartms.lib.logger.Logger;

public final class ServiceConfigCallbackHandler {
    public final Authenticator owner;
    public final RegistrationCallback callback;
    public final Context context;
    public final String companyId;
    public final boolean startAccountCreation;

    /**
     * startAccountCreation is carried through both the accept path and the transfer path, so a
     * transferred request keeps the caller's choice.
     */
    public ServiceConfigCallbackHandler(Authenticator owner, RegistrationCallback callback, Context context, String companyId, boolean startAccountCreation) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.companyId = companyId;
        this.startAccountCreation = startAccountCreation;
    }

    public final void handleConfigResult(int resultType, int errorCode, String telNo, String fqdn) {
        Authenticator owner = this.owner;
        String companyId = this.companyId;
        Context c = this.context;
        RegistrationCallback callback = this.callback;
        switch (resultType) {
            case 22:
                Logger.d(Pair.create("Authenticator", "onSuccess"),
                        "CONF_SERVICE", " RESPONSE_TYPE_ACCEPT"
                );

                // The user name telNo is written both to the AccountManager singleton and to
                // preferences, and the company id is stored before the callback runs.
                PreferenceStore.getPreferences(c).putString("companyId", companyId);
                AccountManager.INSTANCE.setUserName(telNo);
                PreferenceStore.getPreferences(c).putString("user_name", telNo);

                if (callback != null) {
                    callback.onServiceConfigurationSuccess();
                }
                if (startAccountCreation) {
                    Logger.i(Pair.create("Authenticator", "onConfigurationServiceAccepted"),
                            "AUTHENTICATION", "service configuration  done "
                    );
                    Logger.d(Pair.create("Authenticator", "onConfigurationServiceAccepted"),
                            "AUTHENTICATION", "starting account creation "
                    );
                    // Account creation starts only after the success notification, with false and
                    // null as the second and third arguments and the same callback.
                    owner.firstConnection(c, false, null, callback);
                }
                break;
            case 23:
                Logger.d(Pair.create("Authenticator", "onSuccess"),
                        "CONF_SERVICE", " RESPONSE_TYPE_REJECT"
                );
                // An errorCode of -1 ends the reject path silently, so the callback gets neither
                // success nor error. Two different server codes both map to SUBSCRIBER_NOT_FOUND
                // (6).
                switch (errorCode) {
                    case -1:
                        // no error code: nothing to report
                        break;
                    case 50002001:
                        Logger.w(Pair.create("Authenticator", "onSuccess"),
                                "CONF_SERVICE",
                                "SUBSCRIBER_NOT_BELONG_TO_AN_ORGANIZATION"
                        );
                        if (callback != null) {
                            callback.onError(new STWAccountError(6, "SUBSCRIBER_NOT_FOUND"));
                        }
                        break;
                    case 50002002:
                        Logger.w(Pair.create("Authenticator", "onSuccess"),
                                "CONF_SERVICE",
                                "SUBSCRIBER_BELONGS_TO_DIFFERENT_ORGANIZATION"
                        );
                        if (callback != null) {
                            callback.onError(new STWAccountError(7, "SUBSCRIBER_BELONGS_TO_DIFFERENT_COMPANY"));
                        }
                        break;
                    case 50012000:
                        Logger.w(Pair.create("Authenticator", "onSuccess"),
                                "CONF_SERVICE", "SUBSCRIBER_NOT_FOUND"
                        );
                        if (callback != null) {
                            callback.onError(new STWAccountError(6, "SUBSCRIBER_NOT_FOUND"));
                        }
                        break;
                    default:
                        Logger.w(Pair.create("Authenticator", "onSuccess"),
                                "CONF_SERVICE", " an unknown errorCode"
                        );
                        if (callback != null) {
                            callback.onError(new STWAccountError(2, "UNKNOWN_ERROR"));
                        }
                        break;
                }
                break;
            case 21:
                Logger.d(Pair.create("Authenticator", "onSuccess"),
                        "CONF_SERVICE", " RESPONSE_TYPE_TRANSFER"
                );
                // If either the host or the phone number is blank, the transfer is dropped with no
                // callback notification and no log beyond the debug line above.
                if (!StringUtil.isBlank(fqdn) && !StringUtil.isBlank(telNo)) {
                    owner.executeHttpFqdnTask(c, fqdn, telNo, companyId, startAccountCreation, callback);
                }
                break;
            case 26: {
                // The two organisation-level types store authentication_method as the string
                // "false" (26) or "true" (27) in the store from PreferenceStoreFactory, while
                // companyId goes to the regular store.
                PreferenceStore securedPreferences = PreferenceStoreFactory.getPreferences(c);
                securedPreferences.putString("authentication_method", Boolean.toString(false));
                PreferenceStore.getPreferences(c).putString("companyId", companyId);
                // Type 26 needs the callback to also implement RegisterOrganisationCallback, or
                // the cast throws.
                if (callback != null) {
                    ((RegisterOrganisationCallback) callback).onServiceOrganizationSuccess();
                }
                break;
            }
            case 27: {
                Logger.i(Pair.create("Authenticator", "onSuccess"),
                        "CONF_SERVICE", "OpenID Connect authentication type"
                );
                PreferenceStore.getPreferences(c).putString("companyId", companyId);
                PreferenceStore securedPreferences = PreferenceStoreFactory.getPreferences(c);
                securedPreferences.putString("authentication_method", Boolean.toString(true));
                if (callback != null) {
                    // State 4 is reported with an empty RegisterInfo, and no user name is stored
                    // on this path.
                    callback.onSuccess(4, new RegisterInfo());
                }
                break;
            }
            default:
                Logger.w(Pair.create("Authenticator", "onSuccess"),
                        "CONF_SERVICE", " an unknown result type"
                );
                if (callback != null) {
                    callback.onError(new STWAccountError(2, "UNKNOWN_ERROR"));
                }
                break;
        }
    }

    /**
     * Gives the FQDN failure the same generic error 2 as an unknown result type, so callers cannot
     * tell the two apart by code.
     */
    public final void reportFqdnError() {
        Logger.w(
                Pair.create("Authenticator", "onError"),
                "CONF_SERVICE", "error while trying to get the FQDN  "
        );
        if (callback != null) {
            callback.onError(new STWAccountError(2, "UNKNOWN_ERROR"));
        }
    }
}
