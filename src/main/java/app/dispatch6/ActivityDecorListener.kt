/*
 * Installs or removes a window-insets listener on an activity's decor view, running as a guarded
 * runnable so that any exception goes to the handler or React context given to the superclass. The
 * constructor that is called fixes kind: the handler constructor picks the compat path with
 * PellaNor, and the context constructor picks the platform path with StatusBarInsetsListener.
 * runGuarded then sets that listener or clears it with null, and on both paths asks the view to
 * dispatch insets again.
 */
package app.dispatch6

import viewcompat.InsetsListenerSetter
import viewcompat.InsetsRequester
import viewcompat.ViewCompatHelper

import statusbar.StatusBarInsetsListener

import android.app.Activity

import com.facebook.react.bridge.GuardedRunnable
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.bridge.ReactApplicationContext

class ActivityDecorListener : GuardedRunnable {
    // kind 0 installs the compat insets listener, kind 1 the platform one.
    val kind: Int
    /**
     * Activity whose window's decor view gets the listener; it is read only when runGuarded runs,
     * not at construction.
     */
    val activity: Activity
    /**
     * True installs the listener and false removes any listener, so running once with each value
     * restores default insets handling.
     */
    val enabled: Boolean

    /**
     * Selects kind 0; exceptions thrown from runGuarded are passed to this handler.
     */
    constructor(activity: Activity, enabled: Boolean, handler: JSExceptionHandler) : super(
        handler
    ) {
        this.kind = 0
        this.activity = activity
        this.enabled = enabled
    }

    /**
     * Selects kind 1; exceptions thrown from runGuarded are reported through the React application
     * context.
     */
    constructor(
        context: ReactApplicationContext,
        activity: Activity,
        enabled: Boolean
    ) : super(context) {
        this.kind = 1
        this.activity = activity
        this.enabled = enabled
    }

    override fun runGuarded() {
        val enabled = this.enabled
        val activity = this.activity
        // Any kind other than 0 takes the platform path, though only the two constructors set
        // kind, to 0 or 1.
        when (kind) {
            0 -> {
                val decorView = activity.window.getDecorView()
                if (enabled) {
                    // Mode 0 makes the PellaNor instance act as the insets listener that
                    // clears the top status bar inset.
                    val listener = PellaNor(0)
                    val viewTags = ViewCompatHelper.viewTags
                    InsetsListenerSetter.setOnApplyWindowInsetsListener(decorView, listener)
                } else {
                    val viewTags2 = ViewCompatHelper.viewTags
                    InsetsListenerSetter.setOnApplyWindowInsetsListener(decorView, null)
                }
                // Runs after either branch so the view re-dispatches insets through the new
                // listener, or through default handling after removal, without waiting for another
                // insets change.
                InsetsRequester.requestApplyInsets(decorView)
            }
            else -> {
                val decorView2 = activity.window.getDecorView()
                if (enabled) {
                    val listener2 = StatusBarInsetsListener(0)
                    // The platform listener is set with the framework View method, not the compat
                    // setter used on the other path.
                    decorView2.setOnApplyWindowInsetsListener(listener2)
                } else {
                    decorView2.setOnApplyWindowInsetsListener(null)
                }
                val viewTags3 = ViewCompatHelper.viewTags
                InsetsRequester.requestApplyInsets(decorView2)
            }
        }
    }
}
