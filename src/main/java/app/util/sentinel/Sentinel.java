/*
 * Stateless class exposing one shared instance through INSTANCE.
 */
package app.util.sentinel;

public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();
}
