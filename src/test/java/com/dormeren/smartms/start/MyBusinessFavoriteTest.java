package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.mybusiness.helper.MyBusinessFileStorage;
import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity;
import java.io.File;
import java.util.List;
import org.junit.Test;

/**
 * MyBusiness, process favourites: a completed process's tab opened from its section (sort, "Sort"), the row
 * long-pressed and marked favourite; the tab's favourite icon then lists the favourites: the process, where it listed
 * none before.
 */
public class MyBusinessFavoriteTest extends OnSignInScreen {

    @Test
    public void aProcessMarkedFavouriteIsListedAmongTheFavourites() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        String section = completedProcessTab(trail);
        Activity tab = trail.get(trail.size() - 1);
        String title = section;
        assertTrue(AppStart.visibleTexts(tab).toString(), AppStart.visibleTexts(tab).contains(title));
        // Favourites only: none yet.
        AppStart.click(tab, R.id.favorite_icon);
        assertTrue(AppStart.visibleTexts(tab).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(tab).contains(title.replace("(1)", "(0)"))));
        AppStart.click(tab, R.id.favorite_icon);
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(tab).contains(title)));
        // The row's long-press options: the one that marks it favourite.
        AppStart.longPress(AppStart.shown(tab.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)
                .findViewById(R.id.my_business_view_process_item_container));
        AppStart.settle();
        AppStart.pickOption(tab.getString(R.string.menu_forward_by_mail));
        // Favourites only: the process.
        AppStart.click(tab, R.id.favorite_icon);
        assertTrue(AppStart.visibleTexts(tab).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(tab).contains(title)));
        assertEquals(1, AppStart.shown(tab.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
    }

    /**
     * A process completed, then its completed section's sort icon and the sort dialog's confirm: the tab's own screen,
     * left last in the trail. Returns the section's title.
     */
    static String completedProcessTab(List<Activity> trail) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        // Back from the completed process's form to the tab.
        MyBusinessCompleteTest.completedForm(trail).onBackPressed();
        AppStart.settle();
        // The completed section's sort icon, then the sort dialog's confirm: the tab's own screen. The list is scrolled
        // back to its top first: its section header, left at the top, lay under the list's sticky header.
        String section = AppStart.visibleTexts(main).stream().filter(text -> text.endsWith(" (1)")).findFirst().orElse(null);
        View header = MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section);
        View list = header;
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        ((RecyclerView) list).scrollToPosition(0);
        AppStart.settle();
        header = MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section);
        // Then, as a finger would, the list is drawn up until the header stands in its upper third, clear of the
        // floating "+" at the bottom end (the list's bottom padding leaves room for it).
        int[] at = new int[2], listAt = new int[2];
        header.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        int up = at[1] - (listAt[1] + list.getHeight() / 3);
        if (up > 0) {
            ((RecyclerView) list).scrollBy(0, up);
            AppStart.settle();
            header = MyBusinessSubmitTest.withText(main.getWindow().getDecorView(), section);
        }
        AppStart.tap(((View) header.getParent()).findViewById(R.id.action_icon));
        AppStart.settle();
        DialogFragment sort = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MyBusinessDialogFragment");
        AppStart.tap(sort.getDialog().findViewById(R.id.textViewPositive));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity tab = trail.get(trail.size() - 1);
        assertEquals(ProcessByTabActivity.class, tab.getClass());
        return section;
    }
}
