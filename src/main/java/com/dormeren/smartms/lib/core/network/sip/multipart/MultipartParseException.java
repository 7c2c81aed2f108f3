/*
 * Final checked exception whose only constructor requires a detail message.
 */
package com.dormeren.smartms.lib.core.network.sip.multipart;

public final class MultipartParseException extends Exception {
    public MultipartParseException(String message) {
        super(message);
    }
}
