/*
 * Gives the call package a concrete, final PhoneStateHelper type that adds nothing of its own.
 */
package app.call3;

import app.media.PhoneStateHelper;

public final class CallStateHolder extends PhoneStateHelper {
}
