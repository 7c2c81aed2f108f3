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
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Pair;
import android.util.DisplayMetrics;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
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
    /**
     * How long a sign-in step, or any awaited condition, may take to answer: a request to the server and back. On a
     * machine short of memory, with a second suite beside, a process's completion took 18 s to come back.
     */
    private static final long SIGN_IN_WAIT_MS = 60000;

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

    /** Taps the view the id names, as a finger does (see tap). */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("not on screen: " + activity.getResources().getResourceEntryName(id));
        }
        tap(view);
    }

    /**
     * Taps the view as a finger does: down and up at its centre, sent to the root view of the window that shows it
     * (an activity's, a dialog's or a popup's). Fails when that touch does not reach the view: it is not shown or
     * not enabled, has no size, lies outside its window, or another view or window takes the touch. A row of a
     * list view is reached through its list, which clicks the row.
     */
    public static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    /** Presses the view as a finger does, at its centre, held as long as a finger holds a long press. */
    public static void longPress(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 2L * ViewConfiguration.getLongPressTimeout());
    }

    /** Taps the row at [position] of the list (its shown child), as a finger does. */
    public static void tapRow(android.widget.AdapterView<?> list, int position) {
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            // A finger scrolls the list to the row first.
            list.setSelection(position);
            frames(48);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new IllegalStateException("row " + position + " of " + list + " is not on screen");
        }
        tap(row);
    }

    /** Taps the first link (clickable span) that the text view shows, at the middle of its text. */
    public static void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        int middle = (spanned.getSpanStart(link) + spanned.getSpanEnd(link)) / 2;
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(middle);
        touch(text, text.getTotalPaddingLeft() - text.getScrollX() + layout.getPrimaryHorizontal(middle),
                text.getTotalPaddingTop() - text.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f, 0);
    }

    /** Taps the toolbar's entry for the menu item: its icon or word on the bar, else the overflow button, then its row. */
    public static void tapMenuItem(Activity activity, int itemId) {
        View entry = activity.findViewById(itemId);
        if (entry != null && entry.isShown()) {
            tap(entry);
            return;
        }
        ActionMenuView bar = shown(activity.getWindow().getDecorView(), ActionMenuView.class);
        if (bar == null) {
            throw new IllegalStateException("no menu bar on screen for " + activity.getResources().getResourceEntryName(itemId));
        }
        tap(bar.getChildAt(bar.getChildCount() - 1));
        String title = String.valueOf(bar.getMenu().findItem(itemId).getTitle());
        View row = null;
        for (View root : windowRoots()) {
            View found = first(root, v -> v.isShown() && v instanceof TextView && title.equals(String.valueOf(((TextView) v).getText())));
            row = found != null ? found : row;
        }
        if (row == null) {
            throw new IllegalStateException("the overflow menu shows no row " + title);
        }
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    private static void touch(View view, float x, float y, long holdMs) {
        pressAt(view, x, y);
        if (holdMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        }
        release();
    }

    /** The finger that is down: the window's root it touches, where it went down and where it is now. */
    private static View fingerRoot;
    private static View fingerView;
    private static View.OnTouchListener fingerListener;
    private static long fingerDown;
    private static float fingerX;
    private static float fingerY;

    /**
     * Puts a finger down on the view's centre and keeps it there (a push-to-talk button, a slider's knob), failing as
     * tap does when the touch does not reach the view; release() lifts it, drag() moves it.
     */
    public static void press(View view) {
        pressAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the finger that is down by (dx, dy), in [steps] moves of a frame each. */
    public static void drag(float dx, float dy, int steps) {
        float x = fingerX;
        float y = fingerY;
        for (int step = 1; step <= steps; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            fingerX = x + dx * step / steps;
            fingerY = y + dy * step / steps;
            send(MotionEvent.ACTION_MOVE);
        }
    }

    /** Lifts the finger that is down. */
    public static void release() {
        send(MotionEvent.ACTION_UP);
        lift();
        // What the touch starts (a page sliding in, a list scrolling, the pressed look fading) runs its frames.
        frames(400);
    }

    /** Sets the view's touch listener where the view keeps it (some views' setOnTouchListener keeps none). */
    private static void touchListener(View view, View.OnTouchListener listener) {
        try {
            java.lang.reflect.Method info = View.class.getDeclaredMethod("getListenerInfo");
            info.setAccessible(true);
            Object listeners = info.invoke(view);
            Field field = listeners.getClass().getDeclaredField("mOnTouchListener");
            field.setAccessible(true);
            field.set(listeners, listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void lift() {
        touchListener(fingerView, fingerListener);
        fingerRoot = null;
        fingerView = null;
    }

    private static void send(int action) {
        long now = Math.max(SystemClock.uptimeMillis(), fingerDown + (action == MotionEvent.ACTION_DOWN ? 0 : 50));
        MotionEvent event = MotionEvent.obtain(fingerDown, now, action, fingerX, fingerY, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        fingerRoot.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void pressAt(View view, float x, float y) {
        // The finger lands on what the screen shows: the frame drawn since the last change.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        String name = view.getId() != View.NO_ID && view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        if (!view.isShown() || !view.isEnabled() || !view.isAttachedToWindow()) {
            throw new IllegalStateException("not on screen or not enabled: " + name);
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("no size (" + view.getWidth() + "x" + view.getHeight() + "): " + name);
        }
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float rx = at[0] + x;
        float ry = at[1] + y;
        if (rx < 0 || ry < 0 || rx >= root.getWidth() || ry >= root.getHeight()) {
            throw new IllegalStateException("outside its window (" + rx + ", " + ry + " in " + root.getWidth() + "x"
                    + root.getHeight() + "): " + name);
        }
        View cover = windowOver(root, rx, ry);
        if (cover != null) {
            throw new IllegalStateException("covered by another window (" + cover + " of " + ownerOf(cover) + "): " + name);
        }
        fingerRoot = root;
        fingerDown = SystemClock.uptimeMillis();
        fingerX = rx;
        fingerY = ry;
        // Whether the view is offered the touch: a listener in front of its own, which it passes on to.
        Object listeners = read(View.class, view, "mListenerInfo");
        View.OnTouchListener own = listeners == null ? null : (View.OnTouchListener) read(listeners.getClass(), listeners, "mOnTouchListener");
        boolean[] offered = {false};
        touchListener(view, (v, event) -> {
            offered[0] |= event.getActionMasked() == MotionEvent.ACTION_DOWN;
            return own != null && own.onTouch(v, event);
        });
        fingerView = view;
        fingerListener = own;
        send(MotionEvent.ACTION_DOWN);
        View taker = root;
        for (Object target; taker instanceof ViewGroup && (target = read(ViewGroup.class, taker, "mFirstTouchTarget")) != null; ) {
            taker = (View) read(target.getClass(), target, "child");
        }
        boolean none = taker == root && read(ViewGroup.class, root, "mFirstTouchTarget") == null;
        // Reached: the view took the touch, or it was offered it and let it go on to a view that holds it, or to none.
        boolean holder = false;
        for (View up = view; up != null && !holder; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            holder = up == taker;
        }
        if (!(taker == view || offered[0] && (holder || none))) {
            send(MotionEvent.ACTION_CANCEL);
            lift();
            shadowOf(Looper.getMainLooper()).idle();
            String takerName = none ? "no view" : taker.getId() > 0x7f000000 ? taker.getResources().getResourceEntryName(taker.getId()) : String.valueOf(taker);
            throw new IllegalStateException("the touch at " + rx + ", " + ry + " went to " + takerName + ", not to " + name);
        }
    }

    /** The root views of the windows on screen, bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        Object global = read(android.view.WindowManagerGlobal.class, null, "sDefaultWindowManager");
        return new ArrayList<>((List<View>) read(android.view.WindowManagerGlobal.class, global, "mViews"));
    }

    /** A window of the same screen above [root]'s that takes a touch at that point, or null. */
    @SuppressWarnings("unchecked")
    private static View windowOver(View root, float x, float y) {
        Object global = read(android.view.WindowManagerGlobal.class, null, "sDefaultWindowManager");
        List<View> views = (List<View>) read(android.view.WindowManagerGlobal.class, global, "mViews");
        List<WindowManager.LayoutParams> params = (List<WindowManager.LayoutParams>) read(android.view.WindowManagerGlobal.class, global, "mParams");
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        for (int i = views.indexOf(root) + 1; i > 0 && i < views.size(); i++) {
            View other = views.get(i);
            int flags = params.get(i).flags;
            // A finished screen's windows are gone on a device (Robolectric leaves them attached).
            Activity owner = ownerOf(other);
            if (owner == null || owner.isFinishing() || owner.isDestroyed() || !other.isShown()
                    || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            int[] otherAt = new int[2];
            other.getLocationOnScreen(otherAt);
            float ox = rootAt[0] + x - otherAt[0];
            float oy = rootAt[1] + y - otherAt[1];
            boolean inside = ox >= 0 && oy >= 0 && ox < other.getWidth() && oy < other.getHeight();
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if (inside || modal) {
                return other;
            }
        }
        return null;
    }

    /** The screen a window belongs to: an activity's own window, or the activity a dialog or popup was made for. */
    private static Activity ownerOf(View root) {
        android.content.Context context = root.getContext();
        for (Class<?> type = root.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field window = type.getDeclaredField("mWindow");
                window.setAccessible(true);
                context = ((android.view.Window) window.get(root)).getContext();
                break;
            } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
                // not a window's decor view: its own context names the activity
            }
        }
        return activityOf(context);
    }

    private static Activity activityOf(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static Object read(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settles until the condition holds, at most SIGN_IN_WAIT_MS; answers whether it came. */
    public static boolean settleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + SIGN_IN_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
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
        // The screen draws its next frames (data-binding updates, lists laid out anew wait for them).
        for (int frame = 0; frame < 4; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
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
        tap(shown(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(index).view);
        settle();
    }

    /**
     * Lets [ms] of the screens' frames pass, as a device does while a page slides in or a list scrolls: each frame,
     * every shown view's scroll moves on (what drawing it does; the tests draw no frames).
     */
    public static void frames(long ms) {
        for (long passed = 0; passed < ms; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            for (View root : windowRoots()) {
                scroll(root);
            }
        }
    }

    private static void scroll(View view) {
        if (view.isShown()) {
            view.computeScroll();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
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
        // The user waits until the list shows the row (a message just sent is listed once the app has stored it),
        // scrolling a list through its rows while it does not show it.
        BooleanSupplier showing = () -> rowShowing(list, text) != null;
        if (!(list instanceof androidx.recyclerview.widget.RecyclerView
                ? settleScrolling((androidx.recyclerview.widget.RecyclerView) list, showing) : settleUntil(showing))) {
            throw new IllegalStateException("no row shows " + text);
        }
        longPress(rowShowing(list, text));
        settle();
    }

    /**
     * Settles until the condition holds, as settleUntil does, scrolling the list on to its next row (from its first
     * again after its last) at each look where it does not hold; answers whether it came.
     */
    public static boolean settleScrolling(androidx.recyclerview.widget.RecyclerView list, BooleanSupplier condition) throws InterruptedException {
        int[] next = {0};
        return settleUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            int count = list.getAdapter().getItemCount();
            if (count > 0) {
                list.scrollToPosition(next[0]++ % count);
            }
            return false;
        });
    }

    private static View rowShowing(ViewGroup list, String text) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (first(list.getChildAt(i), v -> v.isShown() && v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) != null) {
                row = first(list.getChildAt(i), View::isLongClickable);
            }
        }
        return row;
    }

    /** Picks the item [label] of the list dialog shown last (an options menu). */
    public static void pickOption(String label) throws InterruptedException {
        android.widget.ListView options = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        int picked = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            picked = label.equals(String.valueOf(options.getAdapter().getItem(i))) ? i : picked;
        }
        if (picked < 0) {
            throw new IllegalStateException("the options shown last have no " + label);
        }
        tapRow(options, picked);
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
