/*
 * Click handler on a contact bottom bar that records one info log entry for the external invite
 * press, only when the bar has a listener attached, and performs no other action.
 */
package app.contact.listeners;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.contact.ContactBottomBar;

public final class InviteExternalClickListener implements View.OnClickListener {

    public final ContactBottomBar bottomBar;

    public InviteExternalClickListener(ContactBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onClick(View view) {
        if (bottomBar.barListener == null) {
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBar", "initEvent"),
                "CONTACT",
                "invite external contact button is pressed");
    }
}
