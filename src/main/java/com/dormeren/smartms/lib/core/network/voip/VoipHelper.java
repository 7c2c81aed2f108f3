/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.dormeren.smartms.lib.core.network.voip;

public final class VoipHelper {
}
