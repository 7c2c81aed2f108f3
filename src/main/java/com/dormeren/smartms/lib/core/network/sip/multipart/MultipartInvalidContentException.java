/*
 * Checked exception that only carries a required, non-null detail message describing why multipart
 * content is invalid.
 */
package com.dormeren.smartms.lib.core.network.sip.multipart;

import androidx.annotation.NonNull;

public class MultipartInvalidContentException extends Exception {

	private static final long serialVersionUID = -612305656333498228L;

	public MultipartInvalidContentException(@NonNull String detailedMessage) {
		super(detailedMessage);
	}

}
