package com.dormeren.smartms.lib.jitsi.ui.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;

import org.jitsi.meet.sdk.JitsiMeetActivity;

/**
 * Jitsi Meet activity that notifies JitsiMeetManager when it is destroyed
 * and removes the conference tasks from recents.
 */
public class MainJitsiActivity extends JitsiMeetActivity {

    // The saved instance state is never restored.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Passing null discards any saved state, so a recreated activity starts fresh instead of
        // restoring the previous conference view.
        super.onCreate(null);
    }

    /**
     * Notifies JitsiMeetManager that the video conference activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The manager is notified before the tasks are removed, so it is informed even if task
        // cleanup fails.
        JitsiMeetManager.getInstance().handleVideoConferenceActivityDestroyed();

        // Remove only Jitsi conference tasks from recents

        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // getAppTasks lists only tasks belonging to this app, so tasks of other apps are never
        // touched.
        for (ActivityManager.AppTask appTask : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
            // getTaskInfo may be null for a task that no longer exists; such tasks are skipped.
            if (taskInfo != null) {
                Intent baseIntent = taskInfo.baseIntent;
                // Only tasks whose base intent has the conference action are removed; other tasks
                // of the app stay in recents.
                if ("org.jitsi.meet.CONFERENCE".equals(baseIntent.getAction())) {
                    // Excluding first keeps the task out of recents even if the finish does not
                    // complete.
                    appTask.setExcludeFromRecents(true);
                    appTask.finishAndRemoveTask();
                }
            }
        }
    }
}
