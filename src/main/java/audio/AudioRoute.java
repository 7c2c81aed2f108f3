package audio;

/**
 * The kind of audio output an AudioOption routes to.
 */
public enum AudioRoute {
    UNKNOWN,
    SPEAKER,
    EARPIECE,
    HEADSET,
    BLUETOOTH
}
