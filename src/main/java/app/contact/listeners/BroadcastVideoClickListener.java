/*
 * Click handler bound to a contact bottom bar that writes one info log entry for the broadcast
 * video press, only when the bar has a listener attached, and does nothing else.
 */
package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;

public final class BroadcastVideoClickListener implements View.OnClickListener {

    public final ContactBottomBar bottomBar;

    public BroadcastVideoClickListener(ContactBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onClick(View view) {
        if (bottomBar.barListener == null) {
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "initEvent"), "CONTACT", "start broadcast video");
    }
}
