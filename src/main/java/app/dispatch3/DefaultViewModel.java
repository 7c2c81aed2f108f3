package app.dispatch3;

/**
 * View model that adds nothing to the base class.
 */
public final class DefaultViewModel extends BaseViewModel {
}
