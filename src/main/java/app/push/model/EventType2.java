/*
 * Push event kinds, each carrying a fixed int code that getCode returns.
 */
package app.push.model;

import app.codes.CodedEnum;

public enum EventType2 implements CodedEnum {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);

    public final int code;

    EventType2(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return this.code;
    }
}
