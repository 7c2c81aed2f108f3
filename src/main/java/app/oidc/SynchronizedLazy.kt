package app.oidc

/**
 * Initializes once under the supplied lock; a shared lock serializes initialization across
 * instances.
 */
internal class SynchronizedLazy : Lazy<Any> {
  @Volatile
  private var stored: Any? = UNINITIALIZED_VALUE

  private val lock: Any

  private val initializer: () -> Any

  override fun isInitialized(): Boolean = stored !== UNINITIALIZED_VALUE

  constructor(initializer: () -> Any, lock: Any) {
    this.initializer = initializer
    this.lock = lock
  }

  override val value: Any
    get() {
      // Fast path reads the volatile field without locking.
      val _v1 = stored
      if (_v1 !== UNINITIALIZED_VALUE) {
        return _v1 as Any
      }

      return synchronized(lock) {
        // Re-checked under the lock so a concurrent initializer runs only once; if it throws,
        // nothing is stored and the next read retries.
        val _v2 = stored
        if (_v2 !== UNINITIALIZED_VALUE) {
          _v2 as Any
        } else {
          val typedValue = initializer()
          stored = typedValue
          typedValue
        }
      }
    }

  override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}

internal class NamedLock(private val name: String, scope: kotlinx.coroutines.CoroutineScope, onEvent: (Any?) -> Unit) {
  private val lock = Any()
}

private object UNINITIALIZED_VALUE
