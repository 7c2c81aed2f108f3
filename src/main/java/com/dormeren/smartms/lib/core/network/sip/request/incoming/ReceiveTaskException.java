/*
 * Non-final checked exception, creatable with or without a detail message.
 */
package com.dormeren.smartms.lib.core.network.sip.request.incoming;

public class ReceiveTaskException extends Exception {


    public ReceiveTaskException() {
        super();
    }

    public ReceiveTaskException(String message) {
        super(message);
    }
}
