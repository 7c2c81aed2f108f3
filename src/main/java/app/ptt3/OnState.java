/*
 * Exposes one shared INSTANCE of this final PttQueueState subclass.
 */
package app.ptt3;

public final class OnState extends PttQueueState {
    public static final OnState INSTANCE = new OnState();
}
