package com.dormeren.smartms.lib.jitsi;

/**
 * Marker interface of the Jitsi library.
 */
public interface JitsiMarker {
}
