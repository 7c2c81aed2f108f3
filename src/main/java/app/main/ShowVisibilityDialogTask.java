/*
 * Runnable that shows the public-visibility dialog on the current activity and stores the returned
 * AlertDialog in the owner's visibilityDialog field. Its OK and Cancel listeners read this task's
 * publicVisible flag and callback. All fields are final and set in the constructor, so the
 * listeners see the same values the dialog was built with.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.contact.STWContactSettingRequestCallback;
import dialogs.DialogHelper;

/**
 * A task to show a dialog for public visibility change.
 */
public final class ShowVisibilityDialogTask
        implements Runnable {
    @NonNull
    public final AccountServiceManager owner;
    @NonNull
    public final String title;
    @NonNull
    public final String message;
    public final int positiveButton;
    public final int negativeButton;
    public final boolean publicVisible;
    /**
     * Typed as the contact-settings interface, though the constructor only accepts a
     * VisibilityChangeCallback; the visibility request started by either button reports to it.
     */
    public final STWContactSettingRequestCallback callback;

    public ShowVisibilityDialogTask(@NonNull AccountServiceManager owner,
                             @NonNull String title, @NonNull String message,
                             int positiveButton, int negativeButton, boolean publicVisible, VisibilityChangeCallback callback) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.publicVisible = publicVisible;
        this.callback = callback;
    }

    @Override
    public void run() {
        LOGGER.i(Pair.create("AccountServiceManager", "showChangePublicVisibilityDialog"), "SETTINGS|SETTINGS_USER", "Showing  change public visibility dialog...  ");
        // The dialog attaches to whichever activity MainApplication reports as current when run
        // executes, not when the task was created.
        Activity activity = MainApplication.getInstance().getCurrentActivity();

        PublicVisibilityOkListener positiveButtonClickListener = new PublicVisibilityOkListener(this);
        PublicVisibilityCancelListener negativeButtonClickListener = new PublicVisibilityCancelListener(this);

        AlertDialog dialog = DialogHelper.showDialog(activity, title, message, positiveButton, negativeButton, 0, false, positiveButtonClickListener, negativeButtonClickListener);

        owner.visibilityDialog = dialog;
    }
}
