/*
 * Responds to changes in the account's external-user invitation setting by prompting the user,
 * unless the question is to be ignored. In the background it shows a notification. In the
 * foreground it shows a dialog over the current activity, and InviteDialogOkListener handles the
 * OK button.
 */
package app.main;

import android.app.Activity;
import android.content.Context;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity;
import com.dormeren.smartms.lib.core.api.account.settings.STWExternalUserListener;

import app.util.CommonUtil;
import dialogs.DialogHelper;
import app.notification3.InviteExternalUserNotification;

public final class InviteExternalUserListener implements STWExternalUserListener {
    public final MainManager controller;

    public InviteExternalUserListener(MainManager mainManager) {
        controller = mainManager;
    }

    @Override
    public final void onSendMethodChanged(boolean useSms, boolean useEmail) {

    }

    @Override
    public final void onInviteExternalUserChanged(boolean ignoreInvitationQuestion) {
        if (!ignoreInvitationQuestion) {
            Context context = MainApplication.getContext();

            if (!CommonUtil.isApplicationInForeground(context)) {
                new InviteExternalUserNotification(context).showNotification();
                return;
            }

            Activity currentActivity = MainApplication.getInstance().getCurrentActivity();

            // No dialog is shown when there is no current activity or when the invitation screen
            // itself is already open, so the user is not asked again on that screen.
            if (currentActivity == null || currentActivity instanceof InviteExternalUserActivity)
                return;

            DialogHelper.showDialog(currentActivity, null, context.getString(R.string.invite_external_user_question), R.string.toast_notification, 0, 0, true, new InviteDialogOkListener(), null);
        }
    }
}
