package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BadgeRowBaseBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.messaging.activity.SearchConversationActivity;
import com.dormeren.smartms.messaging.activity.ThreadSearchActivityKt;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Messaging;

/** The Conversations tab: a conversation pinned from its row's options, found by the tab's search (a quote as typed); the external tab's search. */
public class ConversationSearchTest extends OnSignInScreen {

    @Test
    public void aConversationIsPinnedAndFoundBySearch() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Hi Alice")));
        // Pin (the organization allows it): the row's options then offer to unpin.
        ThreadItemViewKt row = MessageSendTest.find(main, ThreadItemViewKt.class);
        AppStart.longPress(row);
        AppStart.settle();
        AppStart.pickOption("Menu add favorite");
        // Once the pin is stored, the row's options offer to unpin (she opens them again until they do).
        List<String> labels = new ArrayList<>();
        for (int tries = 0; tries < 20 && !labels.contains("Menu remove favorite"); tries++) {
            AppStart.longPress(AppStart.shown(main.getWindow().getDecorView(), ThreadItemViewKt.class));
            AppStart.settle();
            android.app.AlertDialog shown = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.ListAdapter options = shown.getListView().getAdapter();
            labels.clear();
            for (int i = 0; i < options.getCount(); i++) {
                labels.add(String.valueOf(options.getItem(i)));
            }
            shown.onBackPressed(); // closed as a user does, by the back key
            AppStart.settle();
        }
        assertTrue(labels.toString(), labels.contains("Menu remove favorite"));

        // Search: the bottom bar's search button, then a word of Bob's text; the results list his conversation and message.
        AppStart.tap(((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(0));
        AppStart.followStarted(trail);
        Activity search = trail.get(trail.size() - 1);
        assertEquals(SearchConversationActivity.class, search.getClass());
        AppStart.type(search, R.id.input_text, "Hi");
        RecyclerView results = MessageSendTest.find(search, RecyclerView.class);
        assertTrue(AppStart.settleUntil(() -> results.getAdapter().getItemCount() == 3));
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            results.scrollToPosition(i);
            AppStart.settle();
            seen.addAll(AppStart.visibleTexts(search));
        }
        assertTrue(seen.toString(), seen.contains("Bob Durand") && seen.contains("Hi Alice"));
        // A quote is searched as typed: Bob's next message, "It's Bob", is found by "it's" (typed again, past the
        // search's pause, until the message has arrived).
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "It's Bob");
        List<String> found = new ArrayList<>();
        for (int tries = 0; tries < 30 && !found.contains("It's Bob"); tries++) {
            AppStart.type(search, R.id.input_text, "it's");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppStart.settle();
            found = AppStart.visibleTexts(search);
        }
        assertTrue(found.toString(), found.contains("It's Bob"));

        // Back on the tab, the external conversations' search (call-out mode): it has none to show.
        search.finish();
        AppStart.tap(((BadgeRowBaseBinding) MessageSendTest.field(MessageSendTest.find(main, SwitchViewKt.class), "binding")).rightTab);
        AppStart.settle();
        AppStart.tap(((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(0));
        AppStart.followStarted(trail);
        Activity external = trail.get(trail.size() - 1);
        assertEquals(ThreadSearchActivityKt.class, external.getClass());
        AppStart.type(external, R.id.auto_complete_search_field, "Bob");
        assertTrue(AppStart.settleUntil(() -> external.findViewById(R.id.v_no_result_found).isShown()));
    }
}
