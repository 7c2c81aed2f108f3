/*
 * A lazy value computed at most once between resets, using double-checked locking on a lock object
 * supplied by the caller, so several instances can share one lock. A private sentinel marks the
 * empty slot, which lets null be a valid stored value. reset puts the sentinel back, so the next
 * read runs the initializer again.
 */
package app.oidc

class SynchronizedLazy<T> : Lazy<T> {
  /**
   * Volatile makes a value written inside the lock visible to the unlocked fast path in value.
   */
  @Volatile
  private var stored: Any? = UNINITIALIZED_VALUE

  val lock: Any

  private val initializer: () -> T

  override fun isInitialized(): Boolean = stored !== UNINITIALIZED_VALUE

  constructor(initializer: () -> T, lock: Any) {
    this.initializer = initializer
    this.lock = lock
  }

  override val value: T
    get() {
      val _v1 = stored
      if (_v1 !== UNINITIALIZED_VALUE) {
        @Suppress("UNCHECKED_CAST")
        return _v1 as T
      }

      // The second check under the lock covers another thread storing a value between the first
      // read and taking the lock, so the initializer runs only once.
      return synchronized(lock) {
        val _v2 = stored
        if (_v2 !== UNINITIALIZED_VALUE) {
          @Suppress("UNCHECKED_CAST")
          (_v2 as T)
        } else {
          val typedValue = initializer()
          stored = typedValue
          typedValue
        }
      }
    }

  /** Drops the stored value under the lock, so the next read initializes a fresh one. */
  fun reset() {
    synchronized(lock) { stored = UNINITIALIZED_VALUE }
  }

  /**
   * Checks isInitialized first, so toString never triggers initialization.
   */
  override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}

internal class NamedLock(private val name: String, scope: kotlinx.coroutines.CoroutineScope, onEvent: (Any?) -> Unit) {
  private val lock = Any()
}

private object UNINITIALIZED_VALUE
