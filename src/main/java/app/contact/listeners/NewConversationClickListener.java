/*
 * Click handler on a contact bottom bar that writes one info log entry for the new conversation
 * press, only when the bar has a listener, and does nothing beyond logging.
 */
package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;

public final class NewConversationClickListener implements View.OnClickListener {

    public final ContactBottomBar bottomBar;

    public NewConversationClickListener(ContactBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onClick(View view) {
        if (bottomBar.barListener == null) {
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "initEvent"), "CONTACT", "Open new conversation button is pressed");
    }
}
