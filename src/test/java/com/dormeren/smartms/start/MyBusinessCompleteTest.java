package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import app.mybusiness.helper.MyBusinessFileStorage;
import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;
import com.github.clans.fab.FloatingActionButton;
import java.io.File;
import java.util.List;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import standin.Processes;

/**
 * MyBusiness, complete: a new process, "Complete", Bob picked. The server keeps version 1 (action complete),
 * relays it to Bob and sends ProcessUpdated back: the process is listed as completed and its form offers Forward.
 */
public class MyBusinessCompleteTest extends OnSignInScreen {

    @Test
    public void aCompletedProcessIsKeptRelayedListedAndOffersForward() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        Activity completed = completedForm(trail);
        Processes.Kept kept = Processes.kept(server).values().iterator().next();
        assertEquals("complete 1", kept.action + " " + kept.version);
        assertEquals(1, Processes.relayedTo(server, "bob").size());
        assertTrue(AppStart.shown(completed.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.forward_process).isVisible());
    }

    /** A new process completed to Bob from its form (listed as completed), then opened again from its row: the form, on top. */
    static Activity completedForm(List<Activity> trail) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        Activity process = MyBusinessTest.newProcessForm(trail);
        AppStart.type(process, android.R.id.content, "Broken door");
        MBFloatingMenu menu = ((ProcessFormActivity) process).mBinding.activityProcessFormFloatingMenu;
        AppStart.tap(AppStart.shown(menu, com.github.clans.fab.FloatingActionButton.class));
        AppStart.settle();
        AppStart.tap(menu.secondOptionButton);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity chooser = trail.get(trail.size() - 1);
        AppStart.tap(MyBusinessSubmitTest.clickable(MyBusinessSubmitTest.withText(chooser.getWindow().getDecorView(), "Bob Durand")));
        AppStart.settle();
        AppStart.tap(AppStart.shown(AppStart.shown(chooser.getWindow().getDecorView(), MBFloatingMenu.class), FloatingActionButton.class));
        AppStart.settle();
        shadowOf(process).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String sql = "SELECT current_version, downloaded_version, status, tab FROM process";
        assertTrue(MessageSendTest.rows(sql), AppStart.settleUntil(() -> MessageSendTest.rows(sql).contains("1|1|completed|3")));
        // Its section on the MyBusiness tab, opened and scrolled down to the list's top (the row right below it, clear
        // of the list's sticky header), shows the row; the row opens the form.
        MyBusinessSubmitTest.showProcesses(main);
        String section = AppStart.visibleTexts(main).stream().filter(text -> text.endsWith(" (1)")).findFirst().orElse(null);
        AppStart.tap(MyBusinessSubmitTest.clickable(MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section)));
        AppStart.settle();
        View header = MyBusinessSubmitTest.clickable(MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section));
        RecyclerView list = (RecyclerView) header.getParent();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(list.getChildAdapterPosition(header), 0);
        AppStart.settle();
        AppStart.tap(AppStart.shown(main.getWindow().getDecorView(), MyBusinessProcessItemView.class)
                .findViewById(R.id.my_business_view_process_item_container));
        AppStart.settle();
        AppStart.followStarted(trail);
        AppStart.settle();
        return trail.get(trail.size() - 1);
    }
}
