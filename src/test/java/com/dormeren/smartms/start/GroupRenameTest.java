package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import app.databinding.MessageHeaderBaseBinding;
import standin.Groups;

/** In Bob's group conversation "Night shift", where alice is admin, she opens the participants and renames it "Day shift". */
public class GroupRenameTest extends OnSignInScreen {

    @Test
    public void anAdminRenamesTheConversation() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Groups.Conversation shift = Groups.startAs(server, "acmecorp", "bob", "Night shift", List.of("alice"), "Welcome", "bob", "alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Welcome")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        MessageHeaderBaseBinding header = (MessageHeaderBaseBinding) field(field(conversation, "mMessageActionBarView"), "mBinding");
        AppStart.tap(header.headerLayout);
        // With the participants shown, the header's edit button opens the name dialog; the new name goes to the server.
        assertTrue(AppStart.settleUntil(() -> Boolean.TRUE.equals(header.headerBinding.selected) && header.headerBinding.optionButton5.isShown()));
        AppStart.tap(header.headerBinding.optionButton5);
        AppStart.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = input(dialog.getWindow().getDecorView());
        assertEquals("Night shift", name.getText().toString());
        name.setText("Day shift");
        AppStart.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> "Day shift".equals(shift.name)));
        assertEquals("[GroupName Day shift]", shift.changes.toString());
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT group_name FROM threads").contains("Day shift")));
    }

    /** The text field under [view]. */
    private static EditText input(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }
}
