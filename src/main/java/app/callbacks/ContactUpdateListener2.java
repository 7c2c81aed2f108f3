/*
 * Contact-update listener shared by two screens, with its behaviour chosen by mode. In mode 0 the
 * target is treated as UpgradeActivity: on a subscriber-list update it cancels the pending
 * redirect handler and opens MainActivity. In any other mode the target is treated as
 * VCardSearchActivity and contacts are reloaded on single or local contact updates. Group-list and
 * deletion events only read mode. The target's runtime class must match the mode, or the casts
 * throw ClassCastException.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Handler;

import com.dormeren.smartms.common.security.activity.OpenIdActivity;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.ui.activity.MainActivity;
import com.dormeren.smartms.ui.activity.UpgradeActivity;
import com.dormeren.smartms.ui.activity.VCardSearchActivity;

import java.util.List;

public final class ContactUpdateListener2 implements STWContactUpdateListener {
    public final int mode;
    public final OpenIdActivity target;

    public ContactUpdateListener2(OpenIdActivity openIdActivity, int n) {
        this.mode = n;
        this.target = openIdActivity;
    }



    @Override
    public final void onSingleContactsUpdated(String string) {
        // Mode 0 ignores contact changes; the default case falls through to the reload below.
        switch (this.mode) {
            case 0: {
                return;
            }
            default: 
        }
        VCardSearchActivity vCardSearchActivity = (VCardSearchActivity)this.target;
        vCardSearchActivity.loadContacts();
    }

    @Override
    public final void onLocalContactUpdated() {
        switch (this.mode) {
            case 0: {
                return;
            }
            default: 
        }
        VCardSearchActivity vCardSearchActivity = (VCardSearchActivity)this.target;
        vCardSearchActivity.loadContacts();
    }

    @Override
    public final void onSubscriberListUpdated() {
        // The switch is reversed here: every mode except 0 returns, and case 0 falls through to
        // the redirect.
        switch (this.mode) {
            default: {
                return;
            }
            case 0: 
        }
        UpgradeActivity upgradeActivity = (UpgradeActivity)this.target;
        Handler handler = upgradeActivity.redirectHandler;
        if (handler != null) {
            // Clearing the handler's queued callbacks and messages stops anything already posted
            // to it from running after this redirect; nulling the field prevents a second removal.
            handler.removeCallbacksAndMessages(null);
            upgradeActivity.redirectHandler = null;
        }
        Intent intent = new Intent();
        intent.setClass(upgradeActivity, MainActivity.class);
        intent.setFlags(268435456);
        upgradeActivity.startActivity(intent);
        upgradeActivity.finish();
    }

    @Override
    public final void onGroupListUpdated() {
        int mode = this.mode;
    }

    @Override
    public final void onSubscribersDeletedFromOrganisation(List list) {
        int mode = this.mode;
    }

    private final void applySearchFilter(String search) {}


    private final void clearSelection() {}

    private final void applyGroupList(List groups) {
    }

    private final void resetState() {}


    private final void applyContactList(List contacts) {
    }

    private final void notifyDataChanged() {}


    private final void refreshAdapter() {}
}
