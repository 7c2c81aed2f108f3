/*
 * Handles clicks and message callbacks on a waiting-call screen, with kind choosing the action.
 * Kinds 0 and 1 stop the view model's current call in an IO-dispatched coroutine on the
 * application scope. Kinds 2 and 4 start an ActiveCallCoroutine in the view model scope. Kind 3
 * and every other value show a session dialog with the given text. Kinds 2 and 4 each create a
 * second handler, of kind 3 or 5, to receive the coroutine's messages, so both accept paths end in
 * the dialog branch.
 */
package app.callbacks

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import android.util.Pair
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageButton
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import app.voip.coroutines.ActiveCallCoroutine
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.viewModelScope

/**
 * Multi-purpose Function1<Any?, Unit> used for click handlers and callbacks
 * in WaitingVoipSessionActivity.
 * Kinds:
 *   0 = rejectCallWaitingImageBtn click handler (ImageButton)
 *   1 = rejectCallWaitingBtn click handler (Button)
 *   2 = acceptCallWaitingBtn click handler (Button), reports through kind 3
 *   3 = shows the session dialog for the given text
 *   4 = acceptCallWaitingImageBtn click handler (ImageButton), reports through kind 5
 *   other = shows the session dialog for the given text
 */
class WaitingCallClickHandler(
    private val activity: WaitingVoipSessionActivity,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p: Any?) {
        when (kind) {
            0 -> {
                // The click argument must be an AppCompatImageButton here, while kind 1 expects a
                // Button; the wrong view type throws ClassCastException.
                val view = p as AppCompatImageButton
                STWLoggerHelper.LOGGER.i(Pair.create<String, String>("WaitingVoipSessionActivity", "initView"), "VOIP", "rejectCallWaitingImageBtn is clicked")
                val livedata = activity.getCallViewModel()
                val currentCall = livedata.currentCall
                // With no current call there is nothing to stop, so the click only logs.
                if (currentCall != null) {
                    val arrayList = livedata.callbackHolder
                    val coroutineScope = MainApplication.mMainApplicationCoroutineScope
                    // The coroutine captures currentCall as it was read above, so it stops that
                    // call even if the view model's value changes before it runs. IO dispatching
                    // keeps the stop request off the main thread.
                    coroutineScope.launch(Dispatchers.IO) { STWCallApi.stopCall(MainApplication.context, currentCall) }
                }
            }
            1 -> {
                val view = p as Button
                STWLoggerHelper.LOGGER.i(Pair.create<String, String>("WaitingVoipSessionActivity", "initView"), "VOIP", "rejectCallWaitingBtn is clicked")
                val livedata = activity.getCallViewModel()
                val currentCall = livedata.currentCall
                if (currentCall != null) {
                    val arrayList = livedata.callbackHolder
                    val coroutineScope = MainApplication.mMainApplicationCoroutineScope
                    coroutineScope.launch(Dispatchers.IO) { STWCallApi.stopCall(MainApplication.context, currentCall) }
                }
            }
            2 -> {
                val view = p as Button
                STWLoggerHelper.LOGGER.i(Pair.create<String, String>("WaitingVoipSessionActivity", "initView"), "VOIP", "acceptCallWaitingBtn is clicked")
                val livedata = activity.getCallViewModel()
                val errorHandler = WaitingCallClickHandler(activity, 3)
                val acceptCoroutine = ActiveCallCoroutine(livedata, errorHandler)
                // The coroutine runs in the view model scope, so it is cancelled when the view
                // model is cleared.
                livedata.viewModelScope.launch { acceptCoroutine.run() }
            }
            3 -> {
                val str = p as String
                activity.showSessionDialog(str)
            }
            4 -> {
                val view = p as AppCompatImageButton
                STWLoggerHelper.LOGGER.i(Pair.create<String, String>("WaitingVoipSessionActivity", "initView"), "VOIP", "acceptCallWaitingImageBtn is clicked")
                val livedata = activity.getCallViewModel()
                // No branch names kind 5, so it falls to the last branch, which shows the dialog
                // just as kind 3 does.
                val errorHandler = WaitingCallClickHandler(activity, 5)
                val acceptCoroutine = ActiveCallCoroutine(livedata, errorHandler)
                livedata.viewModelScope.launch { acceptCoroutine.run() }
            }
            else -> {
                val str = p as String
                activity.showSessionDialog(str)
            }
        }
    }
}
