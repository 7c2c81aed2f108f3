/*
 * Deferred task: the list and the context are captured at construction, and run() later resolves
 * the first list element to a contact and announces the call.
 */
package app.util;

import com.dormeren.smartms.R;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import logging.LogHelper;

import java.util.List;

/**
 * Shows a toast naming the contact behind the first phone item of a VoIP session.
 */
public final class VoipSessionStarter implements Runnable {

    /**
     * Raw list; run() expects element 0 to be a PhoneItem and ignores the remaining elements.
     */
    public final List phoneItems;
    public final Context context;

    public VoipSessionStarter(Context context, List phoneItems) {
        this.phoneItems = phoneItems;
        this.context = context;

    }

    @Override
    public final void run() {
        // A null or empty list leaves this null, which routes to the debug log instead of the
        // toast.
        final PhoneItem contactItem = phoneItems != null && phoneItems.size() > 0 ? (PhoneItem) phoneItems.get(0) : null;
        if (contactItem != null) {
            ContactItem item = STWContactManager.getInstance().getSingleContactByPhoneItem(context, contactItem);
            // A phone with no matching contact still shows the toast, with an empty name.
            String contactName = item != null ? item.getContactName() : "";
            LogHelper.logInfo("contactItem = ", contactName, LOGGER,
                    create("VoipCallUtil", "handleStartVoipSession"), "VOIP");
            // Toast.makeText requires a thread with a Looper, so this runnable is expected to run
            // on such a thread, typically the main thread.
            Toast.makeText(context, context.getString(R.string.voip_audio_call_placed, contactName), Toast.LENGTH_LONG).show();
        } else {
            LOGGER.d(create("VoipCallUtil", "handleStartVoipSession"),
                    "VOIP", "Phone item is null");
        }
    }
}
