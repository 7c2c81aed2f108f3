/*
 * Stateless ViewState whose shared INSTANCE is used instead of new objects.
 */
package app.dispatch3;

public final class LoadingState extends ViewState {
    public static final LoadingState INSTANCE = new LoadingState();
}
