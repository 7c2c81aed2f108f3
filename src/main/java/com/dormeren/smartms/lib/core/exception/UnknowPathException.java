/*
 * Checked exception with no message; the failure is conveyed by its type alone.
 */
package com.dormeren.smartms.lib.core.exception;

public class UnknowPathException extends Exception {
	private static final long serialVersionUID = 3902950935811045740L;

	public UnknowPathException() {
	}
}
