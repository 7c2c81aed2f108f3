/*
 * Routes login screen LiveData updates to BaseLoginActivity. Type 0 takes a Bundle and opens the
 * MDM screen, and type 1 stops the OpenID flow on an empty or failed state. Type 2 drives the
 * completed OpenID login, including error handling, and type 3 handles confirmation. Other types
 * take a Boolean that stops the flow when it is false. Errors in type 2 open dialogs wired to
 * LoginDialogClickListener, whose own type number selects the button action, so the numbers used
 * here must match that class's switch.
 */
package app.callbacks;

import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.dispatch3.EmptyState;
import app.dispatch3.OpenIdFailureState;
import app.dispatch3.SuccessState;
import app.dispatch3.ViewState;
import app.main.AccountServiceManager;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import dialogs.DialogHelper;

/**
 * One observer class serves several LiveData sources; type decides how the value is cast and
 * handled, so each type must be paired with the matching data. In the complete and confirm login
 * flows (types 2 and 3) OpenIdViewModel reports synchronization started as SuccessState and
 * synchronization finished as EmptyState.
 */
public final class LoginStateObserver implements Observer {
    public final int type;
    public final BaseLoginActivity activity;

    public LoginStateObserver(BaseLoginActivity baseLoginActivity, int type) {
        this.type = type;
        this.activity = baseLoginActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        BaseLoginActivity baseLoginActivity = this.activity;
        // A value of the wrong class for the type throws ClassCastException at the cast in its
        // case.
        switch (type) {
            case 0: {
                Bundle bundle = (Bundle) obj;
                baseLoginActivity.goToMdmScreen(bundle);
                return;
            }
            case 1: {
                ViewState viewState = (ViewState) obj;
                // EmptyState and OpenIdFailureState end the flow the same way; any other
                // ViewState, SuccessState included, is ignored.
                if (viewState instanceof EmptyState) {
                    baseLoginActivity.onOpenIdFlowStopped();
                }
                if (viewState instanceof OpenIdFailureState) {
                    baseLoginActivity.onOpenIdFlowStopped();
                }
                return;
            }
            case 2: {
                ViewState viewState = (ViewState) obj;
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                delegate.i(Pair.create("BaseLoginActivity", "handleOpenIDLoginCompleted"), "OpenID", viewState.toString());
                // The three instanceof checks are independent, so a state that matches none of
                // them only reaches the "Nothing" log at the end.
                boolean syncStarted = viewState instanceof SuccessState;
                if (syncStarted) {
                    delegate.i(Pair.create("BaseLoginActivity", "handleOpenIDLoginCompleted"), "OpenID", "SyncStarted");
                    baseLoginActivity.displaySynchronizationStep();
                }
                boolean syncFinished = viewState instanceof EmptyState;
                if (syncFinished) {
                    delegate.i(Pair.create("BaseLoginActivity", "handleOpenIDLoginCompleted"), "OpenID", "SyncFinished");
                    baseLoginActivity.goToWizardIfAuthenticated();
                }
                boolean failed = viewState instanceof OpenIdFailureState;
                if (failed) {
                    delegate.i(Pair.create("BaseLoginActivity", "handleOpenIDLoginCompleted"), "OpenID", "Error");
                    // Code 1 shows a dialog wired to LoginDialogClickListener type 0, which starts
                    // OpenID Connect. Code 6 shows one wired to type 1, which opens system
                    // settings. Code 9 shows the bad device id dialog, 10 hands off to app update
                    // handling and 11 forces a data reset. Code 7 and unlisted codes produce only
                    // the Error log.
                    switch (((OpenIdFailureState) viewState).error.getCode()) {
                        case 1:
                            DialogHelper.showDialog(baseLoginActivity, 2132018633, 2132018632, 2132017766, 2132018752, false,
                                    new LoginDialogClickListener(baseLoginActivity, 0), null);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                        case 12:
                            // These codes share one generic path. Codes 1, 9, 10 and 11 do not
                            // call dismissProgressDialog here.
                            delegate.d(Pair.create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "UNKNOWN_ERROR");
                            baseLoginActivity.dismissProgressDialog();
                            Toast.makeText(baseLoginActivity, 2132017928, 0).show();
                            break;
                        case 6:
                            delegate.d(Pair.create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "NO_NETWORK_AVAILABLE");
                            baseLoginActivity.dismissProgressDialog();
                            DialogHelper.showDialog(baseLoginActivity, 2132018543, 2132018542, 2132017770, 2132017763, true,
                                    new LoginDialogClickListener(baseLoginActivity, 1), null);
                            break;
                        case 9:
                            baseLoginActivity.showBadDeviceIdDialog();
                            break;
                        case 10:
                            delegate.d(Pair.create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "APP_NEED_UPDATE");
                            AccountServiceManager.handleAppUpdateRequired(baseLoginActivity);
                            break;
                        case 11:
                            delegate.d(Pair.create("BaseLoginActivity", "handleError"), "AUTHENTICATION", "FORCE_WIPEOUT");
                            // true is passed here, while the user-confirmed reset in
                            // LoginDialogClickListener type 3 passes false.
                            STWAccountManager.getInstance().resetApplicationData(new ResetDataCallback(baseLoginActivity, true));
                            break;
                        default:
                            break;
                    }
                }
                if (!syncFinished && !syncStarted && !failed) {
                    delegate.i(Pair.create("BaseLoginActivity", "handleOpenIDLoginCompleted"), "OpenID", "Nothing");
                }
                return;
            }
            case 3: {
                ViewState viewState = (ViewState) obj;
                // Same sync steps as type 2, without the logging; a failure state does nothing on
                // this path.
                if (viewState instanceof SuccessState) {
                    baseLoginActivity.displaySynchronizationStep();
                }
                if (viewState instanceof EmptyState) {
                    baseLoginActivity.goToWizardIfAuthenticated();
                }
                return;
            }
            default: {
                Boolean value = (Boolean) obj;
                // null and true both leave the flow running; only an explicit false stops it and
                // dismisses the progress dialog.
                if (value != null && !value) {
                    baseLoginActivity.onOpenIdFlowStopped();
                    baseLoginActivity.dismissProgressDialog();
                }
                return;
            }
        }
    }
}
