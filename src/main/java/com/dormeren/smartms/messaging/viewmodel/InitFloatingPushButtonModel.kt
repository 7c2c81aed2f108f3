/*
 * Decides whether the message screen shows a push-to-talk floating button and publishes the result
 * through _floatingButtonModel. It reads the contact-selection action from preferences and looks
 * for a PTT call on the current conversation's thread. From that call's session it builds a
 * PttRepository, whose flows and listeners feed a FloatingButtonModel. Null is emitted when there
 * is no matching call or no session.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.view.MotionEvent
import android.content.Context
import android.util.Pair
import androidx.fragment.app.FragmentManager
import app.teldania.TeldaNiaUIBuilder
import app.config7.AppConfig
import app.dispatch5.DispatchingCallable
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.messaging.model.FloatingButtonModel
import kotlinx.coroutines.flow.asStateFlow
import preferences.PreferenceHelper
import ptt.PttRepository
import kotlinx.coroutines.flow.MutableStateFlow
import app.ptt3.PttUiData

/**
 * When the preference is not 3 or walkie-talkie is not allowed, nothing is emitted, so
 * _floatingButtonModel keeps its earlier value.
 */
internal suspend fun MessageActivityViewModel.handleFloatingPushButton(
    context: Context,
    fragmentManager: FragmentManager
) {
    // When the key is absent, AppConfig.pageSize is the default.
    val idActionOnSelection = PreferenceHelper.getPreferences(context)
        .getInt("id_action_on_contact_selection", AppConfig.pageSize)

    STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "initFloatingPushButtonModel"), "MESSAGE", "idActionOnContactSelection =  $idActionOnSelection")
    STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "initFloatingPushButtonModel"), "MESSAGE", "idActionOnContactSelection =  $idActionOnSelection")

    if (3 == idActionOnSelection
        && isWalkieTalkieAllowed().value) {
        val allPTTCalls = STWCallManager.getInstance().allPTTCalls
        var currentCall: STWVCall? = null
        // Stops at the first call whose threadId equals the conversation's; if conversation is
        // null, each threadId is compared with null.
        for (stwVoipCall in allPTTCalls) {
            val threadId = stwVoipCall.threadId
            STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "initFloatingPushButtonModel"), "MESSAGE", "threadId =  $threadId")
            if (threadId == conversation?.threadId) {
                currentCall = stwVoipCall
                break
            }
        }
        if (currentCall == null) {
            _floatingButtonModel.emit(null)
            return
        }
        // A call without a sessionID also clears the button and returns from the whole function,
        // not just the lambda.
        val pttRepository = PttRepository(context, currentCall.sessionID ?: run {
            _floatingButtonModel.emit(null)
            return
        })
        val pttUiData = PttUiData(
            pttRepository.buttonStateFlow,
            pttRepository.priority,
            pttRepository.callMode,
            pttRepository.pttSettings,
            pttRepository.participation,
            // The repository keeps no direct-mode flow: a fresh one starting at false, as the PTT
            // activities build it.
            MutableStateFlow(false),
            null
        )
        // A missing instance is only logged; null is still passed to createFloorListener below.
        if (TeldaNiaUIBuilder.instance == null) {
            STWLoggerHelper.LOGGER.i(Pair.create("TeldaNiaUIBuilder", "build"), "TeldaNia", "there is no instance of ui call checker")
        }
        val pttFloorListener =
            pttRepository.createFloorListener(context, TeldaNiaUIBuilder.instance)
        val onPushStateChangedListener =
            DispatchingCallable(27, pttRepository, fragmentManager)
        // Read-only view of the repository's session UI state, given to the model as its
        // auto-response state.
        val autoResponseStateFlow = pttRepository.sessionUiState.asStateFlow()
        _floatingButtonModel.emit(FloatingButtonModel(
            autoResponseStateFlow,
            pttUiData,
            // The button reports the MotionEvent action; the floor listener takes "is action down".
            { action: Any -> pttFloorListener(action == MotionEvent.ACTION_DOWN) },
            onPushStateChangedListener
        ))
    }
}
