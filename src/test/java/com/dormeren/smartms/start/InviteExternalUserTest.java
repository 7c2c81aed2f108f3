package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.FragmentActivity;
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity;
import contact.ContactFragment;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import standin.Groups;

/**
 * Inviting an external user: from the Contacts tab (added as in ContactsTabTest) the tab's invite action opens the
 * invitation form; alice fills it (number, first and last name; the organization lets invitations go by SMS) and
 * sends it; the server keeps the invited guest, the form closes and the app keeps the guest as a contact.
 */
public class InviteExternalUserTest extends OnSignInScreen {

    @Test
    public void aGuestInvitedFromTheContactsTabReachesTheServer() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        SettingsCustomizeAppTest.addTab(trail, 0);
        AppStart.openTab(main, 0);
        ContactFragment contacts = (ContactFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactFragment).findFirst().get();
        // The tab's bottom bar offers its invite button (the organization allows invitations).
        android.view.View invite = contacts.binding.header.contactBottomBar.findViewById(com.dormeren.smartms.R.id.invite_external_user_bottom_bar);
        assertTrue("invite button shown", invite.getVisibility() == android.view.View.VISIBLE);
        AppStart.tap(invite);
        AppStart.settle();
        AppStart.followStarted(trail);
        InviteExternalUserActivity form = (InviteExternalUserActivity) trail.get(trail.size() - 1);
        AppStart.settle();
        // The organization does not use phone numbers: the identifier goes in the form's plain number field.
        form.numberInputView.mBinding.secondAutoCompleteText.setText("33611112222");
        form.firstNameInput.setText("Gina");
        form.lastNameInput.setText("Guest");
        AppStart.settle();
        assertTrue("SMS offered", form.checkSms.isChecked());
        assertTrue("send enabled", form.sendButton.isEnabled());
        AppStart.tap(form.sendButton);

        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(() -> !Groups.invitations(server).isEmpty()));
        JSONObject guest = Groups.invitations(server).get(0);
        assertEquals("33611112222 Gina Guest true false", guest.getString("Msisdn") + " " + guest.getString("FirstName") + " "
                + guest.getString("LastName") + " " + guest.getBoolean("SendSms") + " " + guest.getBoolean("SendEmail"));
        assertTrue("the form closes", AppStart.settleUntil(form::isFinishing));
        // The app keeps the guest among its contacts.
        assertEquals("[Gina|Guest]", MessageSendTest.rows("SELECT first_name, last_name FROM contacts WHERE first_name = 'Gina'"));
    }
}
