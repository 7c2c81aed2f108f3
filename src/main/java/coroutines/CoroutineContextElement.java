/*
 * A context that is itself one entry, identified by the key it returns.
 */
package coroutines;

public interface CoroutineContextElement extends CoroutineContext {
    CoroutineContextKey getKey();
}
