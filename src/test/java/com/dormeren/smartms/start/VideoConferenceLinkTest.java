package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.jitsi.ui.activity.MainJitsiActivity;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import com.dormeren.smartms.ui.activity.VideoConferenceActivityKt;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import app.databinding.MessageHeaderBaseBinding;
import app.databinding.SettingsFormBindingBase;
import standin.Groups;
import standin.Messaging;

/** In Bob's group conversation alice creates a video conference link, it reaches bob and a tap on it opens the conference. */
public class VideoConferenceLinkTest extends OnSignInScreen {

    @Test
    public void aConferenceLinkIsSentToTheGroupAndOpened() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Groups.Conversation shift = Groups.startAs(server, "acmecorp", "bob", "Night shift", List.of("bob"), "Welcome", "bob", "alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Welcome") && STWCallApi.INSTANCE.isVideoConferencingAllowed(main)));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        MessageHeaderBaseBinding header = (MessageHeaderBaseBinding) field(field(conversation, "mMessageActionBarView"), "mBinding");
        assertTrue(AppStart.settleUntil(() -> header.headerBinding.videoButton.isShown()));
        AppStart.tap(header.headerBinding.videoButton);
        AppStart.pickOption(conversation.getString(R.string.message_video_call_create_link_option));
        AppStart.followStarted(trail);
        SettingsFormBindingBase form = ((VideoConferenceActivityKt) trail.get(trail.size() - 1)).getBinding();
        form.scheduleMeetingTitleTextInputEditText.setText("Shift handover");
        AppStart.tap(form.startConferenceButton);
        String link = "video-conf?ThreadID=" + shift.groupId;
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() ->
                Messaging.storedFor(server, "acmecorp", "bob").stream().anyMatch(m -> m.body.contains(link))));
        AppStart.followStarted(trail);
        Activity shown = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(shown).toString().contains(link)));
        TextView text = linkView(shown.getWindow().getDecorView(), link);
        // The link is clickable up to its last character.
        Spanned body = (Spanned) text.getText();
        ClickableSpan[] spans = body.getSpans(0, body.length(), ClickableSpan.class);
        assertEquals(body.toString(), body.toString().indexOf(link) + link.length(), body.getSpanEnd(spans[0]));
        // The link's row stands taller than the list shows at 320x470: the list is drawn down, as a finger does, until
        // the row's text starts at the list's top.
        androidx.recyclerview.widget.RecyclerView list = AppStart.shown(shown.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        int[] at = new int[2], listAt = new int[2];
        text.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        list.scrollBy(0, at[1] - listAt[1]);
        AppStart.settle();
        AppStart.tapLink(text);
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        assertEquals(MainJitsiActivity.class, trail.get(trail.size() - 1).getClass());
        assertTrue(server.httpSide().received().stream().anyMatch(l -> l.startsWith("GET /meeting_room_private_url/" + shift.groupId) && l.contains("-> 200")));
    }

    private static TextView linkView(View view, String link) {
        TextView found = view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && ((TextView) view).getText().toString().contains(link) ? (TextView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = linkView(((ViewGroup) view).getChildAt(i), link);
        }
        return found;
    }
}
