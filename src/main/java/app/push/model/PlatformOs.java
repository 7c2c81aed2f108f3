/*
 * Client platforms for push messages, each with a fixed int code returned by getCode.
 */
package app.push.model;

import app.codes.CodedEnum;

public enum PlatformOs implements CodedEnum {
    UNKNOWN_OS(0),
    ANDROID(1),
    IOS(2),
    WEB(3);

    public final int code;

    PlatformOs(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return this.code;
    }
}
