package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BadgeRowBaseBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.messaging.activity.SearchConversationActivity;
import com.dormeren.smartms.messaging.activity.ThreadSearchActivityKt;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Messaging;

/** The Conversations tab: a conversation pinned from its row's options, found by the tab's search; the external tab's search. */
public class ConversationSearchTest extends OnSignInScreen {

    @Test
    public void aConversationIsPinnedAndFoundBySearch() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Hi Alice")));
        // Pin (the organization allows it): the row's options then offer to unpin.
        ThreadItemViewKt row = MessageSendTest.find(main, ThreadItemViewKt.class);
        row.performLongClick();
        AppStart.settle();
        AppStart.pickOption("Menu add favorite");
        row.performLongClick();
        AppStart.settle();
        android.widget.ListAdapter options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) {
            labels.add(String.valueOf(options.getItem(i)));
        }
        assertTrue(labels.toString(), labels.contains("Menu remove favorite"));
        ShadowDialog.getLatestDialog().dismiss();

        // Search: the bottom bar's search button, then a word of Bob's text; the results list his conversation and message.
        ((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(0).performClick();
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

        // Back on the tab, the external conversations' search (call-out mode): it has none to show.
        search.finish();
        ((BadgeRowBaseBinding) MessageSendTest.field(MessageSendTest.find(main, SwitchViewKt.class), "binding")).rightTab.performClick();
        AppStart.settle();
        ((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(0).performClick();
        AppStart.followStarted(trail);
        Activity external = trail.get(trail.size() - 1);
        assertEquals(ThreadSearchActivityKt.class, external.getClass());
        AppStart.type(external, R.id.auto_complete_search_field, "Bob");
        assertTrue(AppStart.settleUntil(() -> external.findViewById(R.id.v_no_result_found).isShown()));
    }
}
