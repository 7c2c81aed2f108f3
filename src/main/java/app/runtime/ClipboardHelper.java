package app.runtime;

/**
 * Base of the lazily computed values (LazyValue, LazySoftValue): invoke gives the value, and a
 * computed null is cached as NULL_VALUE so it is not computed again.
 */
public abstract class ClipboardHelper {
    public static final Object NULL_VALUE = new Object();

    public abstract Object invoke();
}
