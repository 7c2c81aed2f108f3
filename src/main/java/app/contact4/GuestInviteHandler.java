/*
 * Holds the inputs of one guest invitation, all final and set only in the constructor: the
 * manager, callback, context, inviter and guest details, and the guest and group contact lists. It
 * also turns a failed invitation's server error string into an InviteGuestError reported to the
 * callback.
 */
package app.contact4;

import android.content.Context;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.contact.InviteGuestError;
import com.dormeren.smartms.lib.core.api.contact.STWInviteGuestCallback;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.List;

public final class GuestInviteHandler {
    public final STWInviteGuestCallback callback;
    public final ContactManager manager;
    public final Context context;
    public final String guestEmailAddress;
    public final String guestName;
    public final String guestPhoneNumber;
    public final String inviterIdentifier;
    public final List groupContacts;
    public final List guestContacts;

    public GuestInviteHandler(ContactManager guestNumbers, STWInviteGuestCallback stwInviteGuestCallback, Context context, String str, String str2, String str3, String str4, List list, List list2) {
        this.manager = guestNumbers;
        this.callback = stwInviteGuestCallback;
        this.context = context;
        this.inviterIdentifier = str;
        this.guestPhoneNumber = str2;
        this.guestEmailAddress = str3;
        this.guestName = str4;
        this.guestContacts = list;
        this.groupContacts = list2;
    }

    // Maps the server error code to an InviteGuestError code
    public final void handleInviteError(String s) {
        Logger.w(Pair.create("STWContactManager", "onError"), "EXTERNAL_USER", Intrinsics.stringPlus("Guest invitation failed : ", s));
        STWInviteGuestCallback stwInviteGuestCallback = this.callback;
        if (stwInviteGuestCallback != null) {
            stwInviteGuestCallback.onError(new InviteGuestError(s != null ? s.contentEquals("AUTH_INVITER_VIRALITY_NOT_ALLOWED") ? 1 : s.contentEquals("VIRALITY_GUEST_COUNTRY_DOMAIN_FORBIDDEN") ? 2 : s.contentEquals("VIRALITY_GUEST_EMAIL_DOMAIN_FORBIDDEN") ? 3 : s.contentEquals("VIRALITY_ALREADY_EXISTS_SUBSCRIBER_MSISDN") ? 7 : s.contentEquals("VIRALITY_GUEST_COUNTRY_EMAIL_DOMAIN_FORBIDDEN") ? 6 : 8 : 8, "Invitation failed"));
        }
    }
}
