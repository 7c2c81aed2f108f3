/*
 * Completes a public visibility switch change in the options fragment once the contact setting
 * request answers. On success or error with the fragment attached, it clears the pending flag and
 * reports true or false to the revert listener. It then drops that listener and sets the
 * process-click flag back to true. When the fragment is no longer attached, it only logs and
 * leaves the fragment's state untouched.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactSettingRequestCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Handles the result of a public visibility change request.
 */
public final class PublicVisibilityCallback implements STWContactSettingRequestCallback {
    private static final String CLASS_FILE_NAME = "SettingOptionsFragment";
    private static final String ON_CHANGE_VISIBILITY_ERROR = "onChangeVisibilityError";
    private static final String ON_CHANGE_VISIBILITY_SUCCESS = "onChangeVisibilitySuccess";

    // The instance of a settings Options Fragment.
    public final SettingOptionsFragment fragment;

   public PublicVisibilityCallback(SettingOptionsFragment fragment)
   {
       this.fragment = fragment;
   }

    @Override
    public void onSuccess() {
        // Returns early so no UI or fragment state is touched after the fragment has left its
        // activity.
        if (! this.fragment.isAdded()) {
            STWLoggerHelper.LOGGER.i(Pair.create(CLASS_FILE_NAME, ON_CHANGE_VISIBILITY_SUCCESS), "SETTINGS|SETTINGS_USER", " On Change Public Visibility Success: Fragment is not attached, no need to refresh UI");
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_FILE_NAME, ON_CHANGE_VISIBILITY_SUCCESS), "SETTINGS|SETTINGS_USER", " On Change Public Visibility Success");
        this.fragment.setMSwitchPending(false);
        // Passing true tells the listener the change was accepted. The listener is then cleared so
        // a later response cannot confirm it again.
        this.fragment.getMSwitchResponseRevertListener().onConfirmed(true);
        this.fragment.setMSwitchResponseRevertListener(null);
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_FILE_NAME, ON_CHANGE_VISIBILITY_SUCCESS),"SETTINGS|SETTINGS_USER", "onSuccessed : enable true");
        // Setting the flag back to true lets the switch handle clicks again.
        this.fragment.getMProcessClick().set(true);
    }

    @Override
    public void onError(ContactsError error) {
        ContactsError contactsError = (ContactsError) error;
        if (! this.fragment.isAdded() ) {
            STWLoggerHelper.LOGGER.e(Pair.create(CLASS_FILE_NAME, ON_CHANGE_VISIBILITY_ERROR), "SETTINGS|SETTINGS_USER", " On Change Public Visibility error: Fragment is not attached, no need to refresh UI");
            return;
        }
        STWLoggerHelper.LOGGER.e(Pair.create(CLASS_FILE_NAME, ON_CHANGE_VISIBILITY_ERROR), "SETTINGS|SETTINGS_USER", " On Change Visibility Error : " + contactsError.getMessage());
        this.fragment.setMSwitchPending(false);
        // Passing false reports the failure so the listener can revert the switch. The cleanup
        // steps then match onSuccess.
        this.fragment.getMSwitchResponseRevertListener().onConfirmed(false);
        this.fragment.setMSwitchResponseRevertListener(null);
        STWLoggerHelper.LOGGER.e(Pair.create(CLASS_FILE_NAME, ON_CHANGE_VISIBILITY_ERROR), "SETTINGS|SETTINGS_USER", "onError : enable true");
        this.fragment.getMProcessClick().set(true);
    }
}
