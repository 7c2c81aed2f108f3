/*
 * Checked exception with either a fixed default message or a caller-supplied message that may be
 * null.
 */
package com.dormeren.smartms.lib.core.exception;

import androidx.annotation.Nullable;

public class UnexpectedMessage extends Exception {

	public UnexpectedMessage() {
		super("Unexpected message in this context");
	}
	
	public UnexpectedMessage(@Nullable String message) {
		super(message);
	}

}
