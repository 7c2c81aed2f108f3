/*
 * Messaging failures are reported as an Error subclass carrying an integer code and a text
 * message, with ErrorCode listing the codes lint accepts. Callers build one through the public
 * constructor or through create, whose annotated parameter lets lint check the code, and helpers
 * such as CompletionErrors and OperationErrors hand it to callbacks.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Adds no state of its own; code and message go straight to the base Error constructor.
 */
public class MessagingError extends com.dormeren.smartms.lib.core.api.Error {

    /**
     * Accepts any int without lint checking; use create when the code should be validated against
     * ErrorCode.
     */
    public MessagingError(int code, String message) {
        super(code, message);
    }

    /**
     * Equivalent to the constructor, but its ErrorCode annotation makes lint flag literals outside
     * the listed codes, e.g. create(32, text) would be reported.
     */
    public static MessagingError create(@ErrorCode int code, String message) {
        return new MessagingError(code, message);
    }

    /**
     * Every new code must appear both in this list and as a constant below; the list alone decides
     * what lint accepts.
     */
    @IntDef({ErrorCode.USER_NOT_LOGGED_INTO_APP,
            ErrorCode.EMPTY_MESSAGE,
            ErrorCode.CONVERSATION_NOT_FOUND,
            ErrorCode.CREATION_OF_CONVERSATION_FAILED,
            ErrorCode.NO_RECIPIENT_FOUND,
            ErrorCode.DELETE_MESSAGE_FAILED,
            ErrorCode.SEND_MESSAGE_FAILED,
            ErrorCode.READ_MESSAGE_FAILED,
            ErrorCode.ACK_MESSAGE_FAILED,
            ErrorCode.CONVERSATION_NAME_INVALID,
            ErrorCode.LEAVE_CONVERSATION_FAILED,
            ErrorCode.DELETE_CONVERSATION_FAILED,
            ErrorCode.DELETE_ATTACHMENT_FAILED,
            ErrorCode.EMPTY_ATTACHMENT,
            ErrorCode.UPDATE_ATTACHMENT_FAILED,
            ErrorCode.CHANGE_FEATURE_READ_CONFIRMATION_FAILED,
            ErrorCode.UNKNOWN_ERROR,
            ErrorCode.SEND_ACK_MESSAGE_FAILED,
            ErrorCode.SYNC_PLAYED_AUDIO_CLIPS_FAILED,
            ErrorCode.SEND_PURGE_ATTACHMENT_REQUEST_FAILED,
            ErrorCode.MESSAGE_READ_CONFIRMATION_REQUEST_FAILED,
            ErrorCode.AUDIO_CLIPS_ALREADY_RECORDING,
            ErrorCode.AUDIO_CLIPS_START_RECORDING_FAILED,
            ErrorCode.AUDIO_CLIPS_LESS_THAN_SECOND,
            ErrorCode.AUDIO_CLIPS_SAVING_FAILED,
            ErrorCode.ACTION_NOT_ALLOWED,
            ErrorCode.ATTACHMENT_SIZE_LIMIT_REACHED,
            ErrorCode.INVALID_RECIPIENT,
            ErrorCode.CLOSE_CONVERSATION_FAILED,
            ErrorCode.DENY_TRANSMIT_GROUP,
            ErrorCode.SETTINGS_MODIFICATION_NOT_ALLOWED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {

        // Codes run contiguously from 1 to 31 with no zero, so appending continues at 32.
        int USER_NOT_LOGGED_INTO_APP = 1;
        int EMPTY_MESSAGE = 2;
        int CONVERSATION_NOT_FOUND = 3;
        int CREATION_OF_CONVERSATION_FAILED = 4;
        int NO_RECIPIENT_FOUND = 5;
        int DELETE_MESSAGE_FAILED = 6;
        int SEND_MESSAGE_FAILED = 7;
        int READ_MESSAGE_FAILED = 8;
        int ACK_MESSAGE_FAILED = 9;
        int CONVERSATION_NAME_INVALID = 10;
        int LEAVE_CONVERSATION_FAILED = 11;
        int DELETE_CONVERSATION_FAILED = 12;
        int DELETE_ATTACHMENT_FAILED = 13;
        int EMPTY_ATTACHMENT = 14;
        int UPDATE_ATTACHMENT_FAILED = 15;
        int CHANGE_FEATURE_READ_CONFIRMATION_FAILED = 16;
        // The catch-all code is 17, between the attachment and acknowledgement codes, not at the
        // end of the range.
        int UNKNOWN_ERROR = 17;
        int SEND_ACK_MESSAGE_FAILED = 18;
        int SYNC_PLAYED_AUDIO_CLIPS_FAILED = 19;
        int SEND_PURGE_ATTACHMENT_REQUEST_FAILED = 20;
        int MESSAGE_READ_CONFIRMATION_REQUEST_FAILED = 21;
        int AUDIO_CLIPS_ALREADY_RECORDING = 22;
        int AUDIO_CLIPS_START_RECORDING_FAILED = 23;
        int AUDIO_CLIPS_LESS_THAN_SECOND = 24;
        int AUDIO_CLIPS_SAVING_FAILED = 25;
        int ACTION_NOT_ALLOWED = 26;
        int ATTACHMENT_SIZE_LIMIT_REACHED = 27;
        int INVALID_RECIPIENT = 28;
        int CLOSE_CONVERSATION_FAILED = 29;
        int DENY_TRANSMIT_GROUP = 30;
        int SETTINGS_MODIFICATION_NOT_ALLOWED = 31;

    }
}
