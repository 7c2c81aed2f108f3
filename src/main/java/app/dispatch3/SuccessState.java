/*
 * Stateless ViewState whose shared INSTANCE is used instead of new objects.
 */
package app.dispatch3;

public final class SuccessState extends ViewState {
    public static final SuccessState INSTANCE = new SuccessState();
}
