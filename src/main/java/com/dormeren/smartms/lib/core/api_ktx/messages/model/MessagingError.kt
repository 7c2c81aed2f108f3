/*
 * Defines MessagingError, an Error subclass that carries an integer code, an optional message and
 * an optional cause, and keeps the known codes in the companion of the nested ErrorCode
 * annotation. A caller builds the error with one of those codes. When only a code and a message
 * are given, the throwable defaults to null.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import com.dormeren.smartms.lib.core.api_ktx.Error

class MessagingError(code: Int, message: String?, throwable: Throwable? = null) : Error(code, message, throwable) {
  /**
   * RUNTIME retention keeps ErrorCode visible to reflection while the app runs. The annotation
   * declares no parameters of its own; the code values live in its companion.
   */
  @Retention(AnnotationRetention.RUNTIME)
  annotation class ErrorCode {
    /**
     * Codes run from 1 through 41 in order, then FORWARD_LIMIT_REACHED jumps to 48. Entries
     * declared var can be reassigned at run time, while the const val entries are fixed
     * compile-time constants that can appear in annotation arguments and when branches.
     */
    companion object {
      var USER_NOT_LOGGED_INTO_APP = 1
      var EMPTY_MESSAGE = 2
      var CONVERSATION_NOT_FOUND = 3
      var CREATION_OF_CONVERSATION_FAILED = 4
      var NO_RECIPIENT_FOUND = 5
      var DELETE_MESSAGE_FAILED = 6
      var SEND_MESSAGE_FAILED = 7
      var READ_MESSAGE_FAILED = 8
      var ACK_MESSAGE_FAILED = 9
      var CONVERSATION_NAME_INVALID = 10
      var LEAVE_CONVERSATION_FAILED = 11
      var DELETE_CONVERSATION_FAILED = 12
      var DELETE_ATTACHMENT_FAILED = 13
      var EMPTY_ATTACHMENT = 14
      var UPDATE_ATTACHMENT_FAILED = 15
      var CHANGE_FEATURE_READ_CONFIRMATION_FAILED = 16
      var UNKNOWN_ERROR = 17
      var SEND_ACK_MESSAGE_FAILED = 18
      var SYNC_PLAYED_AUDIO_CLIPS_FAILED = 19
      var SEND_PURGE_ATTACHMENT_REQUEST_FAILED = 20
      var MESSAGE_READ_CONFIRMATION_REQUEST_FAILED = 21
      var AUDIO_CLIPS_ALREADY_RECORDING = 22
      var AUDIO_CLIPS_START_RECORDING_FAILED = 23
      var AUDIO_CLIPS_LESS_THAN_SECOND = 24
      var AUDIO_CLIPS_SAVING_FAILED = 25
      var ACTION_NOT_ALLOWED = 26
      const val ATTACHMENT_SIZE_LIMIT_REACHED = 27
      var INVALID_RECIPIENT = 28
      var CLOSE_CONVERSATION_FAILED = 29
      var DENY_TRANSMIT_GROUP = 30
      var MISSING_DATA = 31
      var INVALID_PARAMETER = 32
      const val INVALID_MESSAGE = 33
      var ATTACHMENT_LIMITATION = 34
      var ACTION_IN_PROGRESS = 35
      const val UPLOADING_ATTACHMENT_FAILED = 36
      var NO_MORE_MESSAGE_TO_LOAD = 37
      var MISSED_VIDEO_CONFERENCE_LINK = 38
      var SERVICE_BLOCKED = 39
      var FEATURE_NOT_AVAILABLE = 40
      var MUTE_UNMUTE_CONVERSATION_FAILED = 41
      const val FORWARD_LIMIT_REACHED: Int = 48
    }
  }
}
