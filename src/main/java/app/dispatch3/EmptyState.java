/*
 * Stateless ViewState whose shared INSTANCE is used instead of new objects.
 */
package app.dispatch3;

public final class EmptyState extends ViewState {
    public static final EmptyState INSTANCE = new EmptyState();
}
