/*
 * Final checked exception carrying no detail text; only its type conveys meaning.
 */
package com.dormeren.smartms.lib.core.exception;

public final class EmptyStateException extends Exception {
}
