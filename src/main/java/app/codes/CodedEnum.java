package app.codes;

/**
 * An enum value with a stable numeric code (the push model's EventType2, MessageType, PlatformOs).
 */
public interface CodedEnum {
    int getCode();
}
