package com.dormeren.smartms.exception;

/**
 * Exception triggered in case of an invalid notification argument.
 */
public class InvalidNotificationArgumentException extends Exception {
}
