package app.util

import android.content.Context
import android.content.Intent

/**
 * Opens the main screen from a context that is not an activity (the notification service once the
 * new account's synchronization is finished): MainActivity in a new task, the screens above it
 * closed, as ExitActivity.openMainScreen brings it to the front from an activity. Named by class
 * name, as there, so this file does not depend on MainActivity's compilation.
 */
fun openMainActivity(context: Context) {
    val intent = Intent().setClassName(context, "com.dormeren.smartms.ui.activity.MainActivity")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    context.startActivity(intent)
}
