/*
 * One shared INSTANCE of a key type that declares no members itself.
 */
package coroutines;

public final class EmptyCoroutineContext implements CoroutineContextKey {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();
}
