/*
 * Click handler on a contact bottom bar that writes one info log entry for the VoIP call press,
 * only when the bar has a listener, and does nothing else.
 */
package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;

public final class VoipCallClickListener implements View.OnClickListener {

    public final ContactBottomBar bottomBar;

    public VoipCallClickListener(ContactBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onClick(View view) {
        if (bottomBar.barListener == null) {
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "initEvent"), "CONTACT", "VoIP call button is pressed");
    }
}
