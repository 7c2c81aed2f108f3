/*
 * Turns each PttState into at most one visual state for the subclass. renderState, run by the base
 * class's state collector, first refreshes the button with the broadcast and direct-mode flags,
 * then calls the show method chosen by the state's type.
 */
package com.dormeren.smartms.call.features.ptt.view

import android.content.Context
import android.util.AttributeSet
import app.ptt3.ListeningState
import app.ptt3.PttState

private const val DEFAULT_CODE = 0

abstract class PttButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = DEFAULT_CODE
) :
    MvvmPTTButton(context, attrs, defStyleAttr) {


    abstract fun updateButtonState(broadCast: Boolean, direct: Boolean)

    final override fun renderState(state: PttState) {
        // Runs for every state, including types outside 1 to 8, which get no show call after it.
        updateButtonState(broadCast, directModeActive)
        // PttState.type is the state kind as an Int (R8 unboxed the enum to ordinal + 1): 1 available,
        // 2 requesting, 3 speaking (the type ListeningState carries), 4 listening, 5 busy, 6 error,
        // 7 muted, 8 active.
        when (state.type) {
            1 -> {
                showAvailable(broadCast)
            }

            2 -> {
                showRequesting()
            }

            3 -> {
                // The cast throws if a type 3 state is not a ListeningState.
                showSpeaking((state as ListeningState).queuingEnabled)
            }

            4 -> {
                showListening()
            }

            5 -> {
                showBusy()
            }

            6 -> {
                showError()
            }

            7 -> {
                showMuted()
            }

            8 -> {
                // Only the active state also receives the direct-mode flag.
                showActive(broadCast, directModeActive)
            }
        }
    }

    abstract fun showActive(broadCast: Boolean, direct: Boolean)

    abstract fun showAvailable(broadCast: Boolean)

    abstract fun showRequesting()

    abstract fun showSpeaking(queueingEnabled: Boolean)

    abstract fun showListening()

    abstract fun showBusy()

    abstract fun showError()

    abstract fun showMuted()

}
