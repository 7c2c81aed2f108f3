package com.dormeren.smartms.lib.core.exception;

/**
 * Checked exception of a sync task whose server response could not be used; its type alone
 * carries the meaning, as EmptyReceiveException.
 */
public final class ResponseException extends Exception {
}
