package com.dormeren.smartms.lib.core.exception;

/**
 * Checked exception of a sync task whose request could not be built or sent; its type alone
 * carries the meaning, as EmptyReceiveException.
 */
public final class RequestException extends Exception {
}
