/*
 * Registration callback for the NFC login activity. Errors go to the activity's handleError. Once
 * the service configuration succeeds, it builds a configuration from the activity's pending login
 * and connects the account with the pending login's identifier and the activity's status listener.
 */
package app.callbacks;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo;
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;

public final class NfcRegisterCallback implements RegisterOrganisationCallback {
    public final NfcLogInLogOutActivity activity;

    public NfcRegisterCallback(NfcLogInLogOutActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens at this step. The login goes on only from onServiceConfigurationSuccess.
     */
    @Override
    public final void onServiceOrganizationSuccess() {
    }

    @Override
    public final void onError(STWAccountError error) {
        activity.handleError((STWAccountError) error);
    }

    /**
     * The nfcMode and registerInfo received here are not used.
     */
    @Override
    public final void onSuccess(int nfcMode, RegisterInfo registerInfo) {
    }

    @Override
    public final void onServiceConfigurationSuccess() {
        // The configuration is built first, carrying the pending login's loadConversation setting,
        // and only then is connect called.
        new STWConfiguration.Builder(activity).enableLoadConversation(activity.pendingLogin.loadConversation).build();
        STWAccountManager.getInstance().connect(
                activity,
                (String) activity.pendingLogin.identifier,
                activity.statusListener
        );
    }
}
