/*
 * Holds a single static InstanceHolder reference and nothing else.
 */
package app.registry3;

public final class InstanceHolder {
    public static InstanceHolder instance;
}
