/*
 * Stateless ViewState whose shared INSTANCE is used instead of new objects.
 */
package app.dispatch3;

public final class ErrorState extends ViewState {
    public static final ErrorState INSTANCE = new ErrorState();
}
