package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.messaging.activity.MessageActivity;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;
import com.dormeren.smartms.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.databinding.ContactBottomBarBinding;
import app.databinding.MessageComposerBinding;
import app.di.PreferenceStore;
import app.kms.KmsManager;
import database.DatabaseProvider;
import standin.Messaging;

/**
 * The organization's users reach the app's contacts after sign-in (the server's CugSubscribers); from the
 * Conversations tab's new-message button the user picks Bob, types a text and sends it: the server keeps it for
 * Bob (he has no signed-in device) and the app stores it with the server's reception time.
 */
public class MessageSendTest extends OnSignInScreen {

    @Test
    public void aTextToBobReachesTheServer() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertEquals(trail.toString(), MainActivity.class, main.getClass());

        // The new-message button of the Conversations tab's bottom bar (its third button) opens the contact picker.
        AppStart.tap(((ViewGroup) ((ViewGroup) find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(2));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertEquals(ContactSelectedActivity.class, picker.getClass());
        // Bob's row (its name shows with a no-break space); the organization's other user, Chloe, is synced too.
        assertTrue(AppStart.visibleTexts(picker).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(picker).toString().contains("Durand")));
        assertEquals("[Bob Durand|33600000002|1, Chloe Leroy|33600000004|1]", rows("SELECT c.display_name, p.international_number, p.is_pushed FROM contacts c"
                + " JOIN phones p ON p.system_contact_id = c.system_contact_id WHERE c.hidden = 0"));

        // Tap Bob, then the check button: the picker hands him back and the conversation opens.
        RecyclerView list = find(picker, RecyclerView.class);
        AppStart.tap(clickable(list.getChildAt(0)));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) field(find(picker, ContactBottomBarKt.class), "mBinding")).checkContactButton);
        AppStart.settle();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        assertEquals(MessageActivity.class, conversation.getClass());

        send(conversation, "Hello Bob");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals("acmecorp/alice", kept.from.toString());
        assertTrue(kept.body, kept.body.contains("\"Content\":\"Hello Bob\""));
        assertTrue(AppStart.settleUntil(() -> rows("SELECT body FROM messages WHERE server_date IS NOT NULL").contains("Hello Bob")));
        assertTrue(kept.body, kept.body.contains("\"RequiresAck\":false"));

        // A long press on send offers the other mode (the organization allows asking for acknowledgement): it asks for one.
        composer(conversation).messageEdit.setText("Please confirm");
        AppStart.settle();
        AppStart.longPress(composer(conversation).emojiIcon);
        AppStart.settle();
        AppStart.tap(((app.databinding.ToggleBarBinding) field(find(conversation, SendMessageContainerView.class), "ackButtonBinding"))
                .toggleButton);
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 2));
        assertTrue(Messaging.storedFor(server, "acmecorp", "bob").get(1).body,
                Messaging.storedFor(server, "acmecorp", "bob").get(1).body.contains("\"RequiresAck\":true"));

        // KMS allowed and one-to-one messages to be encrypted, with no key to encrypt with here: the text is kept back,
        // not sent in clear; KMS off again, the next text goes out.
        PreferenceStore.getPreferences(RuntimeEnvironment.getApplication()).putBoolean("EnabledOneToOneMessage", true);
        KmsManager.INSTANCE.setKmsFeatureEnabled(true);
        send(conversation, "Secret text");
        assertTrue(AppStart.settleUntil(() -> rows("SELECT body FROM messages").contains("Secret text")));
        CallSteps.idle(2);
        KmsManager.INSTANCE.setKmsFeatureEnabled(false);
        send(conversation, "In clear");
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").toString().contains("In clear")));
        assertTrue(Messaging.storedFor(server, "acmecorp", "bob").stream().noneMatch(m -> m.body.contains("Secret text")));
    }

    /** Types the text into the conversation's message field and presses its send button. */
    static void send(Activity conversation, String text) throws Exception {
        MessageComposerBinding composer = composer(conversation);
        composer.messageEdit.requestFocus();
        composer.messageEdit.setText(text);
        AppStart.settle();
        AppStart.tap(composer.emojiIcon);
        AppStart.settle();
    }

    /** The conversation's composer (message field, send button). */
    static MessageComposerBinding composer(Activity conversation) throws Exception {
        MessageComposerBinding composer = null;
        View container = find(conversation, SendMessageContainerView.class);
        for (Field f : SendMessageContainerView.class.getDeclaredFields()) {
            if (f.getType() == MessageComposerBinding.class) {
                composer = (MessageComposerBinding) field(container, f.getName());
            }
        }
        return composer;
    }

    /** The rows of the app's database for the query, each as its columns joined by "|". */
    static String rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, Class<T> type) {
        return (T) find(activity.getWindow().getDecorView(), type);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of a list row that takes a tap. */
    static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
