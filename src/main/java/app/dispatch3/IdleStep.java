/*
 * Step with no data, shared through INSTANCE.
 */
package app.dispatch3;

public final class IdleStep implements Step {
    public static final IdleStep INSTANCE = new IdleStep();
}
