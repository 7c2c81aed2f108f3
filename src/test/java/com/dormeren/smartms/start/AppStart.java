package com.dormeren.smartms.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dormeren.smartms.R;

import app.async.tasks.AppConfigurationTask;
import app.di.PreferenceStore;
import app.prefs.PreferenceStoreFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Starts the app under Robolectric as a launcher does: the Application named by the manifest is created, the
 * manifest's MAIN / LAUNCHER activity is launched, and each activity it starts is launched in turn, until an
 * activity stays on screen (the first screen).
 */
public final class AppStart {

    /** How long the main looper and the app's background work get to settle after each step. */
    private static final long SETTLE_MS = 1500;
    /** At most this many activities are followed from the launcher to the first screen. */
    private static final int MAX_STEPS = 8;
    /** How long a sign-in step may take to answer: a request to the server and back. */
    private static final long SIGN_IN_WAIT_MS = 20000;

    private AppStart() {
    }

    /**
     * Creates the Application the manifest names, as the system does when the launcher is tapped. The test
     * classes load it lazily (LazyApplication) so that the stand-in for the device's keystore is in place first.
     */
    public static Application startApplication() {
        HostKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // A device has an id of its own (Robolectric's has none); the app's first-connection request carries it.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d5b7e4f11");
        }
        return app;
    }

    /** Starts the server stand-in (stubs/standin) on this machine's loopback, with the organizations and users of its data file. */
    public static StandInServer startStandIn() throws Exception {
        return StandInServer.start(new File("stubs/standin/accounts.json"));
    }

    /**
     * Points the started app at the stand-in as the app's mobile configuration does: the configuration server's name
     * and ports go through the app's own configuration parser into its configuration store, marked as received from a
     * server so that the sign-in screen's configuration rebuild keeps them, and the SIP transport is plain TCP.
     */
    public static void pointAt(StandInServer server) {
        Application app = RuntimeEnvironment.getApplication();
        String configuration = "{\"confservFqdn\":\"localhost\",\"network\":{\"ports\":{\"http\":\"" + server.httpPort()
                + "\",\"sip\":\"" + server.sipPort() + "\"}}}";
        Pair<String, String> parsed = AppConfigurationTask.Companion.parseConfiguration(configuration);
        PreferenceStoreFactory.getPreferences(app).putString("config_default_fqdn", parsed.first);
        PreferenceStoreFactory.getPreferences(app).putString("config_sip_tls_enabled", "false");
        PreferenceStore.getPreferences(app).putBoolean("IS_CONF_SERV_RECEIVED_FROM_SERVER", true);
    }

    /** The intent a launcher sends: the manifest's enabled MAIN / LAUNCHER activity of this package. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            ActivityInfo ai = info.activityInfo;
            ComponentName name = new ComponentName(ai.packageName, ai.name);
            int state = pm.getComponentEnabledSetting(name);
            boolean enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && ai.enabled);
            if (enabled) {
                return new Intent(main).setPackage(null).setComponent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new IllegalStateException("the manifest names no enabled MAIN / LAUNCHER activity");
    }

    /**
     * Launches the launcher activity and follows the activities it starts. The returned list holds every
     * activity launched, in order; the last one is the first screen (it did not finish).
     */
    public static List<Activity> launchToFirstScreen() throws Exception {
        startApplication();
        List<Activity> trail = new ArrayList<>();
        follow(launcherIntent(), trail);
        return trail;
    }

    /**
     * Launches the activity the intent names and each activity it starts in turn, as the system would, adding each
     * to the trail, until one stays on screen.
     */
    public static void follow(Intent next, List<Activity> trail) throws Exception {
        for (int step = 0; next != null && step < MAX_STEPS; step++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next);
            controller.create();
            settle();
            Activity activity = controller.get();
            // An activity that hands over in onCreate (the splash) finishes there and is never shown.
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                settle();
            }
            trail.add(activity);
            next = nextStartedActivity();
            if (next == null && activity.isFinishing()) {
                throw new IllegalStateException(activity.getClass().getName() + " finished without starting a screen");
            }
        }
    }

    /** Follows the activity the screen on top started last, if it started one. */
    public static void followStarted(List<Activity> trail) throws Exception {
        follow(nextStartedActivity(), trail);
    }

    /**
     * Signs in from the sign-in screen as a user does, through its own fields and buttons: the organization, then
     * the user's number, then the activation code the server sent; then the wizard's terms and its continue button.
     * Returns the trail of screens from the sign-in screen on; it stops where a step does not come (a refusal
     * leaves the sign-in screen on top, showing its error).
     */
    public static List<Activity> signIn(Activity login, String organization, String user, String code) throws Exception {
        List<Activity> trail = new ArrayList<>();
        trail.add(login);
        type(login, R.id.input, organization);
        click(login, R.id.authentication_connect);
        View number = login.findViewById(R.id.phoneInput);
        if (!settleUntil(number::isShown)) {
            return trail;
        }
        type(number, user);
        click(login, R.id.authentication_connect);
        View codeField = login.findViewById(R.id.code_edittext);
        if (!settleUntil(codeField::isShown)) {
            return trail;
        }
        type(codeField, code);
        click(login, R.id.activate_button);
        if (!settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)) {
            return trail;
        }
        followStarted(trail);
        Activity wizard = trail.get(trail.size() - 1);
        if (wizard.findViewById(R.id.check_box) != null && wizard.findViewById(R.id.button) != null) {
            click(wizard, R.id.check_box);
            click(wizard, R.id.button);
            settle();
            followStarted(trail);
        }
        return trail;
    }

    /** Types the text into the field the id names, or into the first text field inside that view. */
    public static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    private static void type(View view, String text) {
        EditText field = firstField(view);
        if (field == null) {
            throw new IllegalStateException("no text field in " + view);
        }
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText field = firstField(group.getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /** Taps the view the id names, as a user's tap does (it must be shown and enabled). */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null || !view.isShown() || !view.isEnabled()) {
            throw new IllegalStateException("not on screen or not enabled: " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, at most SIGN_IN_WAIT_MS; answers whether it came. */
    public static boolean settleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + SIGN_IN_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                settle();
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The activity class an intent names; an activity alias of the manifest leads to its target. */
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        String className = name.getClassName();
        try {
            ActivityInfo ai = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
            if (ai.targetActivity != null) {
                className = ai.targetActivity;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("the manifest does not declare " + className, e);
        }
        return Class.forName(className).asSubclass(Activity.class);
    }

    /** The latest activity started since the last look, skipping anything started outside this package. */
    private static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName name = started.getComponent();
            if (name != null && app.getPackageName().equals(name.getPackageName())) {
                found = started;
            }
        }
        return found;
    }

    /** Runs what the main looper holds and gives the app's background threads time to post back. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the activity's window: shown text views, the hints of empty fields, and the descriptions of pictures. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The tabs of the activity's tab bars: for each tab, whether it is selected and the screen it opens (the page of
     * the pager it is joined to), since the tabs show icons.
     */
    public static List<String> tabs(Activity activity) {
        List<String> tabs = new ArrayList<>();
        collectTabs(activity.getWindow().getDecorView(), tabs);
        return tabs;
    }

    private static void collectTabs(View view, List<String> tabs) {
        if (view instanceof TabLayout && view.isShown()) {
            TabLayout bar = (TabLayout) view;
            ViewPager pager = pagerOf(bar.getRootView());
            for (int i = 0; i < bar.getTabCount(); i++) {
                String page = pager != null && pager.getAdapter() instanceof FragmentStatePagerAdapter
                        ? ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName() : "?";
                tabs.add("tab " + (i + 1) + (bar.getSelectedTabPosition() == i ? " (selected)" : "") + ": " + page);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTabs(group.getChildAt(i), tabs);
            }
        }
    }

    private static ViewPager pagerOf(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = pagerOf(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            } else if (tv instanceof EditText && tv.getHint() != null && tv.getHint().length() > 0) {
                texts.add("[" + tv.getHint().toString().trim() + "]");
            }
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            // A control that shows a picture instead of a text (a tab's icon, an image button) is named by its description.
            texts.add("<" + view.getContentDescription().toString().trim() + ">");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (native graphics draw the real pixels). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            // A window that was never shown (the splash hands over in onCreate) is laid out at the display's size.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the tab at [index] of the activity's tab bar, as a user does. */
    public static void openTab(Activity activity, int index) throws InterruptedException {
        shown(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(index).view.performClick();
        settle();
    }

    /** The first shown view of this type in the tree, or null. */
    public static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the row of [list] that shows [text] (its first long-clickable view), as a user does. */
    public static void longPressRow(ViewGroup list, String text) throws InterruptedException {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (first(list.getChildAt(i), v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) != null) {
                first(list.getChildAt(i), View::isLongClickable).performLongClick();
            }
        }
        settle();
    }

    /** Picks the item [label] of the list dialog shown last (an options menu). */
    public static void pickOption(String label) throws InterruptedException {
        android.widget.ListView options = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                options.performItemClick(options.getChildAt(i), i, options.getItemIdAtPosition(i));
            }
        }
        settle();
    }

    /** The first view of the tree that passes [test], or null. */
    private static View first(View view, java.util.function.Predicate<View> test) {
        View found = test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = first(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }
}
