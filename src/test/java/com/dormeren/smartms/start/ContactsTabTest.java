package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt;
import com.dormeren.smartms.contact.activity.ContactGroupDetailsActivityKt;
import com.dormeren.smartms.messaging.activity.MessageActivity;
import contact.ContactFragment;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Contacts tab lists the organization's users (bob, chloe) and groups (synced after sign-in); a row's options open their details; with "Send a message" chosen in Customize app, a tap on a row opens the conversation. */
public class ContactsTabTest extends OnSignInScreen {

    @Test
    public void theContactsTabListsBobAndTheTeamWithTheirDetails() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        // Settings, Customize app, navigation bar tabs: add Contacts, then open its tab.
        SettingsCustomizeAppTest.addTab(trail, 0);
        RecyclerView list = contactsTab(main).binding.header.companyContactList;
        Activity bob = details(list, 0, "Bob Durand", trail);
        assertEquals(ContactBusinessDetailActivityKt.class, bob.getClass());
        assertTrue(AppStart.visibleTexts(bob).toString(), AppStart.settleUntil(() -> shows(bob, "Bob Durand")));
        trail.remove(trail.size() - 1).finish();
        AppStart.settle();
        Activity team = details(list, 2, "Team", trail);
        assertEquals(ContactGroupDetailsActivityKt.class, team.getClass());
        // Its subtitle counts the group's members (alice and bob), as the stand-in's "Team" holds them.
        assertTrue(AppStart.visibleTexts(team).toString(), AppStart.settleUntil(() -> shows(team, team.getString(R.string.string_121, "2"))));
        trail.remove(trail.size() - 1).finish();
        AppStart.settle();

        // Settings, Customize app, action on a contact's tap: send a message.
        SettingsCustomizeAppTest.chooseContactAction(trail, R.id.push_to_talk_send_message);
        // Back on the Contacts tab, scrolled back to its top, a tap on Bob's row opens the conversation with him.
        contactsTab(main);
        list.scrollToPosition(0);
        AppStart.settle();
        AppStart.tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        assertEquals(MessageActivity.class, conversation.getClass());
        // Its header names Bob (his name may show with a no-break space).
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.settleUntil(() -> shows(conversation, "Durand")));
    }

    /** Whether the activity shows the text once drawn (a frame lets the bindings run). */
    private static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppStart.visibleTexts(activity).toString().contains(text);
    }

    /** Long press on the row: its options are titled with its name; the first opens its details. */
    private static Activity details(RecyclerView list, int row, String name, List<Activity> trail) throws Exception {
        list.scrollToPosition(row);
        AppStart.settle();
        AppStart.longPress(list.findViewHolderForAdapterPosition(row).itemView);
        AppStart.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(name, shadowOf(dialog).getTitle().toString());
        ListView options = dialog.getListView();
        AppStart.tapRow(options, 0);
        AppStart.settle();
        AppStart.followStarted(trail);
        return trail.get(trail.size() - 1);
    }

    /** Opens the Contacts tab (the first) and waits for its list: Bob, Chloe and the team. */
    static ContactFragment contactsTab(Activity main) throws Exception {
        AppStart.openTab(main, 0);
        ContactFragment contacts = (ContactFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactFragment).findFirst().get();
        // The list loads once the (empty) search query has been still for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = contacts.binding.header.companyContactList;
        assertTrue(AppStart.settleUntil(() -> list.getAdapter().getItemCount() == 3));
        return contacts;
    }
}
