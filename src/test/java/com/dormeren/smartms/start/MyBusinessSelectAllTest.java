package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.mybusiness.helper.MyBusinessFileStorage;
import com.dormeren.smartms.R;
import java.io.File;
import java.util.List;
import org.junit.Test;

/**
 * MyBusiness, the process tab's select-all: a completed process's tab opened from its section (sort, "Sort"), its more
 * icon's popup, then "select all": every row of the tab shows its check mark, checked, where none showed before.
 */
public class MyBusinessSelectAllTest extends OnSignInScreen {

    @Test
    public void selectAllChecksEveryProcessOfTheTab() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        File form = new File(MyBusinessFileStorage.getTemplatesFolderPath(MyBusinessTest.TEMPLATE), "template/template.json");
        assertTrue(server.httpSide().received().toString(), AppStart.settleUntil(form::exists));
        MyBusinessFavoriteTest.completedProcessTab(trail);
        Activity tab = trail.get(trail.size() - 1);
        RecyclerView list = AppStart.shown(tab.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(AppStart.settleUntil(() -> list.getChildCount() == 1));
        View check = list.getChildAt(0).findViewById(R.id.my_business_delete_mode_check_icon);
        assertTrue(!check.isShown());
        // The more icon's popup: its "select all" entry.
        AppStart.click(tab, R.id.more_icon);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(tab.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView options = popup.getContentView().findViewById(R.id.optionsListView);
        String label = tab.getString(R.string.process_tab_select_all);
        int picked = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View option = options.getAdapter().getView(i, null, options);
            if (hasText(option, label)) {
                picked = i;
            }
        }
        assertTrue(label, picked >= 0);
        AppStart.tapRow(options, picked);
        AppStart.settle();
        assertTrue(AppStart.settleUntil(() -> list.getChildAt(0).findViewById(R.id.my_business_delete_mode_check_icon).isShown()));
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        // Checked: the row's check mark is the checked picture (MyBusinessProcessItemView.setChecked).
        ImageView mark = list.getChildAt(0).findViewById(R.id.my_business_delete_mode_check_icon);
        assertEquals(R.drawable.drawable_252, org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** Whether the view or one of its children is a text view reading [text]. */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
