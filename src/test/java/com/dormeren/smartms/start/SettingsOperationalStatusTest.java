package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.OperationalStatusButton;

import java.util.List;

import org.junit.Test;

/** The Conversations tab's status button: the user picks an operational status of the organization's list. */
public class SettingsOperationalStatusTest extends OnSignInScreen {

    @Test
    public void theChosenStatusReachesTheServerAndShowsOnTheButton() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        OperationalStatusButton button = AppStart.shown(trail.get(trail.size() - 1).getWindow().getDecorView(), OperationalStatusButton.class);
        AppStart.tap(button);
        AppStart.settle();
        AppStart.followStarted(trail);
        RecyclerView list = trail.get(trail.size() - 1).findViewById(R.id.list_status);
        // The first row is "no status"; the organization's statuses follow (2: On mission).
        AppStart.tap(list.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(AppStart.settleUntil(() -> server.sipSide().received().stream()
                .anyMatch(l -> l.startsWith("MESSAGE Settings") && l.contains("\"OperationalStatus\":2") && l.contains("-> 200"))));
        assertTrue(AppStart.settleUntil(() -> "On mission".contentEquals(button.getText())));
    }
}
