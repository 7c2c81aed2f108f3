package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings, Customize app, navigation bar tabs: the user adds Contacts and the main screen shows its tab. */
public class SettingsCustomizeAppTest extends OnSignInScreen {

    @Test
    public void theContactsTabAddedInCustomizeAppShows() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        addTab(trail, 0);
        assertTrue(AppStart.tabs(main).toString(), AppStart.tabs(main).stream().anyMatch(t -> t.contains("ContactFragment")));
    }

    /** From the signed-in main screen (last of the trail): Settings, Customize app, the tabs' option at that position added; back to the main screen. */
    static void addTab(List<Activity> trail, int option) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        tapSetting(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.nav_bar_tabs_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.view_nav_bar_options_list);
        AppStart.tap(options.findViewHolderForAdapterPosition(option).itemView);
        AppStart.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.settle();
        close(trail.remove(trail.size() - 1));
        AppStart.settle();
    }

    /** From the signed-in main screen (last of the trail): Settings, Customize app, the action on a contact's tap chosen ([choice], a view of its dialog); back to the main screen. */
    static void chooseContactAction(List<Activity> trail, int choice) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, AppStart.tabs(main).size() - 1);
        CallSteps.tapSetting(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.action_on_contact_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.tap(dialog.findViewById(choice));
        AppStart.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.settle();
        trail.remove(trail.size() - 1).finish();
        AppStart.settle();
    }

    /**
     * Closes the screen: it finishes and, as the system does when it ends it, its window leaves the screen (also the
     * window of the instance that replaced it, when the screen recreated itself).
     */
    @SuppressWarnings("unchecked")
    static void close(Activity screen) throws Exception {
        java.lang.reflect.Field global = android.view.WindowManagerGlobal.class.getDeclaredField("sDefaultWindowManager");
        java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
        global.setAccessible(true);
        views.setAccessible(true);
        for (View root : new java.util.ArrayList<>((List<View>) views.get(global.get(null)))) {
            CharSequence title = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).getTitle();
            if (title != null && title.toString().endsWith(screen.getClass().getName())) {
                screen.getWindowManager().removeViewImmediate(root);
            }
        }
        screen.finish();
    }

    /** Taps the view [id] of a screen that scrolls (a settings list, a scroll view's form), scrolled to it first as a finger scrolls. */
    static void tapSetting(Activity main, int id) throws Exception {
        View row = main.findViewById(id);
        int top = 0;
        for (View child = row; child.getParent() instanceof View; child = (View) child.getParent()) {
            top += child.getTop();
            View parent = (View) child.getParent();
            if (parent instanceof ScrollView || parent instanceof androidx.core.widget.NestedScrollView) {
                parent.scrollTo(0, top + row.getHeight() / 2 - parent.getHeight() / 2);
                break;
            }
            top -= parent.getScrollY();
        }
        AppStart.tap(row);
    }
}
