/*
 * Stores the item index chosen in a message options dialog in the fragment's sendOption. When the
 * fragment is not attached to its activity, only an error is logged and sendOption keeps its
 * previous value; the dialog is not dismissed here.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;

public final class SettingMessageOptionsClickListener implements DialogInterface.OnClickListener {

    private static final String TAG_SETTINGS_MESSAGES_OPTION = "SettingMessageOptionsFragment";

    public final MessageOptionsFragment fragment;

    public SettingMessageOptionsClickListener(MessageOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!fragment.isAdded()) {
            LOGGER.e(Pair.create(TAG_SETTINGS_MESSAGES_OPTION, "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "showPopupNotificationDialog : fragment not yet" +
                    " attached to the activity");
            return;
        }
        fragment.sendOption = which;
    }
}
