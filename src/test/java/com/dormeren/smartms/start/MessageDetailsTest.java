package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Messaging;

/** A message's long-press option "message details": the dialog tells when a sent message went and a received one came. */
public class MessageDetailsTest extends OnSignInScreen {

    @Test
    public void detailsShowTheSentAndReceivedTimes() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Hi Alice")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        ViewGroup messages = MessageSendTest.find(conversation, RecyclerView.class);
        MessageSendTest.send(conversation, "Hello Bob");
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 1));

        AppStart.longPressRow(messages, "Hello Bob");
        AppStart.pickOption("Menu message details");
        List<String> sent = dialogTexts(); // the dialog's title, then "sent <date>, <time>", and no layout placeholder
        assertTrue(sent.toString(), sent.contains("Message details") && sent.stream().anyMatch(t -> t.startsWith("Message actions sent text "))
                && !sent.contains("Title view") && !sent.contains("Detail view"));
        ShadowDialog.getLatestDialog().onBackPressed();   // the details closed as a user does, by the back key
        AppStart.settle();
        AppStart.longPressRow(messages, "Hi Alice");
        AppStart.pickOption("Menu message details");
        List<String> received = dialogTexts();
        assertTrue(received.toString(), received.stream().anyMatch(t -> t.startsWith("Message actions received text ")));
    }
    /** The shown texts of the dialog shown last. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(String.valueOf(((TextView) view).getText()));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
