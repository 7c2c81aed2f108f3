package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity;

import contact.ContactFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.Calls;

/**
 * A rugged phone's PTT side key on the contact screen: with one-touch-to-talk chosen in Customize app, the contact
 * tapped is picked for the screen's push button, and a press of the key starts the walkie-talkie call to that contact.
 */
public class HardwareKeyContactCallTest extends OnSignInScreen {

    @Test
    public void thePttKeyCallsTheContactPickedForThePushButton() throws Exception {
        ShadowBuild.setManufacturer("CROSSCALL");
        ShadowBuild.setModel("Trekker-X4");
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        // Granted as alice grants them in the system's dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);

        // Settings, Customize app, action on a contact's tap: one touch to talk; only then is the Contacts tab added,
        // so its screen is a fresh one that reads the choice saved earlier, as after a restart.
        SettingsCustomizeAppTest.chooseContactAction(trail, R.id.push_to_talk_hold);
        SettingsCustomizeAppTest.addTab(trail, 0);

        // On the new Contacts tab, a tap on Bob picks him for the push button, which shows.
        ContactFragment contacts = ContactsTabTest.contactsTab(main);
        AppStart.tap(contacts.binding.header.companyContactList.findViewHolderForAdapterPosition(0).itemView);
        AppStart.settle();
        assertEquals(View.VISIBLE, contacts.binding.header.pttButton.getVisibility());

        // The PTT key is pressed and let go, as the phone broadcasts it.
        app.sendBroadcast(new Intent("android.intent.action.FUNCTION_KEY_DOWN_PRESSED"));
        AppStart.settle();
        app.sendBroadcast(new Intent("android.intent.action.FUNCTION_KEY_RELEASED"));
        assertTrue(AppStart.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        CallSteps.idle(2);
        assertEquals(WalkiesTalkieActivity.class, trail.get(trail.size() - 1).getClass());
        // The stand-in holds alice's walkie-talkie session to bob.
        assertTrue(Calls.of(server).sessions().toString(), Calls.of(server).sessions().stream().anyMatch(s ->
                s.type.equals("WALKIETALKIE") && s.from.login.equals("alice") && s.invited.toString().equals("[acmecorp/bob]")));
    }
}
