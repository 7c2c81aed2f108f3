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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    private AppStart() {
    }

    /**
     * Creates the Application the manifest names, as the system does when the launcher is tapped. The test
     * classes load it lazily (LazyApplication) so that the stand-in for the device's keystore is in place first.
     */
    public static Application startApplication() {
        HostKeyStore.install();
        return RuntimeEnvironment.getApplication();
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
        Intent next = launcherIntent();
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
        return trail;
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

    /** The texts a user sees on the activity's window: shown text views, and the hints of empty fields. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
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
}
