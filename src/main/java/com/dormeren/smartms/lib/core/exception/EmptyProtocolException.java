/*
 * Final checked exception without a message; its type alone signals the condition.
 */
package com.dormeren.smartms.lib.core.exception;

public final class EmptyProtocolException extends Exception {
}
