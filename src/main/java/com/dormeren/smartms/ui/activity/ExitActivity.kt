package com.dormeren.smartms.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Opening this activity finishes the whole task stack at once; with [EXTRA_RESTART] set it then
 * relaunches the app from its launch intent in a new task.
 */
class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val restart = intent?.getBooleanExtra(EXTRA_RESTART, false) == true
        finishAffinity()
        if (restart) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { launch ->
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(launch)
            }
        }
    }

    companion object {
        /** The exit code before any exit was requested. */
        const val INITIAL_STATE = 0

        private const val EXTRA_RESTART = "restart"

        /** The last exit code; read (and not used) by the event handlers before they exit. */
        @JvmField
        var exitCode = INITIAL_STATE

        /**
         * Finishes every activity of the task through ExitActivity; when [restart] is true the app
         * is then relaunched from its launch intent in a new task.
         */
        @JvmStatic
        fun restartApp(activity: Activity, restart: Boolean) {
            val intent = Intent(activity, ExitActivity::class.java)
                .putExtra(EXTRA_RESTART, restart)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }

        /** Finishes every activity of the task without relaunching. */
        @JvmStatic
        fun exitApplication(activity: Activity) {
            restartApp(activity, false)
        }

        /** Brings MainActivity to the front, closing the screens above it. */
        @JvmStatic
        fun openMainScreen(activity: Activity) {
            // Named by class name so this file does not depend on MainActivity's compilation.
            val intent = Intent().setClassName(activity, "com.dormeren.smartms.ui.activity.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }
}
