/*
 * Maps a numeric action id to an info log entry, tagged by call view and call category, followed
 * by running the supplied callback. Ids 0, 5, 8 and 22 tolerate a null callback; every other id
 * asserts it with !! and throws NullPointerException when it is null.
 */
package ui.actions

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Click listener for call screen buttons: [actionId] selects which button was clicked
 * (and what gets logged) before [action] is run.
 */
class ActionClickListener(
  private val actionId: Int,
  private val action: (() -> Unit)?
) : View.OnClickListener {
  /**
   * Runs on the main thread as a View click callback; in every logged branch the entry is written
   * before the callback, so it appears even if the callback throws.
   */
  override fun onClick(view: View?) {
    when (actionId) {
      // Id 0 neither logs nor requires a callback; ItemViewHolder.bind uses it, so a row with a
      // null action is clickable but does nothing.
      0 -> {
        action?.invoke()
      }
      // Ids 1 to 3 log under VIDEO_CALL for the mute, back and audio source buttons.
      1 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPVideoCallView", "mute"), "VIDEO_CALL", "mute button of live call is clicked"
        )
        // Throws NullPointerException here if the listener was built with a null action.
        action!!()
      }
      2 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPVideoCallView", "back"), "VIDEO_CALL", "back button of video call is clicked"
        )
        action!!()
      }
      3 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPVideoCallView", "handleNoiseReduction"), "VIDEO_CALL", "audio source button clicked"
        )
        action!!()
      }
      // Ids 4 to 6 log under BROADCAST_CALL, all three with the goToConversation method tag.
      4 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPBroadcastView", "goToConversation"), "BROADCAST_CALL", "contact detail button clicked"
        )
        action!!()
      }
      5 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPBroadcastView", "goToConversation"), "BROADCAST_CALL", "go to conversation button clicked"
        )
        // Safe call: a null action just logs and returns.
        action?.invoke()
      }
      6 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPBroadcastView", "goToConversation"), "BROADCAST_CALL", "back button clicked"
        )
        action!!()
      }
      // Ids 7 to 12 log under PTT_CALL.
      7 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPWalkiesTalkieView", "inviteAction"), "PTT_CALL", "add contact button clicked"
        )
        action!!()
      }

      8 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPWalkiesTalkieView", "goToConversation"), "PTT_CALL", "goToConversation button clicked"
        )
        // Like id 5, this tolerates a null action.
        action?.invoke()
      }
      9 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPWalkiesTalkieView", "locateParticipants"), "PTT_CALL", "start localisation button clicked"
        )
        // Only logs the localisation start; any location work is whatever the action does.
        action!!()
      }
      10 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPWalkiesTalkieView", "back"), "PTT_CALL", "back button clicked"
        )
        action!!()
      }

      11 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPWalkiesTalkieView", "startVideoStream"), "PTT_CALL", "video stream button clicked"
        )
        action!!()
      }
      12 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPWalkiesTalkieView", "displayContactDetail"), "PTT_CALL", "contact detail button clicked"
        )
        action!!()
      }
      // Ids 13, 14, 15 and 17 log under CHANNEL_CALL.
      13 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPChannelCallView", "back"), "CHANNEL_CALL", "contact detail button clicked"
        )
        action!!()
      }
      14 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPChannelCallView", "locateParticipants"),
          "CHANNEL_CALL",
          "start localisation button clicked"
        )
        action!!()
      }
      15 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPChannelCallView", "back"), "CHANNEL_CALL", "back button clicked"
        )
        action!!()
      }
      // Ids 16 and 18 skip logging entirely but still require a non-null action.
      16 -> {
        action!!()
      }
      17 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPChannelCallView", "back"),
          "CHANNEL_CALL",
          "video stream button clicked"
        )
        action!!()
      }
      18 -> {
        action!!()
      }
      // Ids 19 to 26 log under CONFERENCE_CALL.
      19 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "mute"), "CONFERENCE_CALL", "mute button of live call is clicked"
        )
        action!!()
      }
      20 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "inviteAction"),
          "CONFERENCE_CALL",
          "add contact button is clicked"
        )
        action!!()
      }
      21 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "handleNoiseReduction"),
          "CONFERENCE_CALL",
          "audio source button clicked"
        )
        action!!()
      }
      22 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "goToConversation"),
          "CONFERENCE_CALL",
          "goToConversation button clicked"
        )
        // The conference counterpart of the null-tolerant conversation actions for ids 5 and 8.
        action?.invoke()
      }
      23 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "back"),
          "CONFERENCE_CALL",
          "back button of live call is clicked"
        )
        action!!()
      }
      24 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "locateParticipants"),
          "CONFERENCE_CALL",
          "start localisation button clicked"
        )
        action!!()
      }
      25 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "displayContactDetail"),
          "CONFERENCE_CALL",
          "display contact detail button of live call is clicked"
        )
        action!!()
      }
      26 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPConferenceCallView", "startVideoStream"),
          "CONFERENCE_CALL",
          "start video streaming button clicked"
        )
        action!!()
      }

      // Ids 27 and 28 log under CALL_OUT.
      27 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPLiveCallOutView", "handleBackButton"), "CALL_OUT", "back button of call out is clicked"
        )
        action!!()
      }
      28 -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPLiveCallOutView", "handRejectCall"), "CALL_OUT", "accept button of call out is clicked"
        )
        action!!()
      }
      else -> {
        STWLoggerHelper.LOGGER.i(
          Pair.create("VoIPLiveCallOutView", "swapSession"), "CALL_OUT", "swap button is clicked"
        )
        action!!()
      }
    }
  }
}
