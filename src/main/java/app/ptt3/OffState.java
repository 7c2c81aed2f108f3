/*
 * Exposes one shared INSTANCE of this final PttQueueState subclass.
 */
package app.ptt3;

public final class OffState extends PttQueueState {
    public static final OffState INSTANCE = new OffState();
}
