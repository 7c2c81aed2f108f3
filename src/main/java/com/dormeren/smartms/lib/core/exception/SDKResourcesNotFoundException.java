/*
 * Unchecked exception with no message or cause, so methods can throw it without declaring it.
 */
package com.dormeren.smartms.lib.core.exception;

public class SDKResourcesNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 4630407544080821158L;

	public SDKResourcesNotFoundException() {
		super();
	}
}
