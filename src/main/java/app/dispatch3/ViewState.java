/*
 * Abstract base with no members, extended by EmptyState, ErrorState, LoadingState and
 * SuccessState.
 */
package app.dispatch3;

public abstract class ViewState {
}
