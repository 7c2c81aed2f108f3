/*
 * Mutable holder for a key string and a value string, both null until assigned.
 */
package app.model;

public final class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair() {
    }
}
