package state;

/**
 * A value a status source holds and hands to its listeners; observable.FailedValue stands for a
 * failure in its place.
 */
public interface StatusValue {
}
