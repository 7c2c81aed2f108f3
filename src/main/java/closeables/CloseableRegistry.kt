package closeables

// Allows for adding multiple [AutoCloseable]s to a class' scope so that they can be
// closed at a reasonable time as a group.
class CloseableRegistry {
  val lock = Any()
  val keyedCloseables = mutableMapOf<String, AutoCloseable>()
  val closeables = mutableSetOf<AutoCloseable>()

  /**
   * Volatile so the closed check outside the lock sees a close made on another thread.
   */
  @Volatile var closed = false

  // Adds [closeable] so that it can later be closed together with the others.
  fun addCloseable(closeable: AutoCloseable) {
    // Immediately close any AutoCloseables added after the registry was closed to prevent leaks.
    if (closed) {
      // Closed on the caller's thread and never stored, so the set holds only live closeables.
      closeQuietly(closeable)
      return
    }

    // Guarded because the set is not thread safe; duplicates are kept once.
    synchronized(lock) { closeables.add(closeable) }
  }

  companion object {
    // Closes [closeable], rethrowing any failure wrapped in a RuntimeException.
    @JvmStatic
    fun closeQuietly(closeable: AutoCloseable?) {
      // A null closeable is skipped; despite the name, a failing close still throws.
      closeable?.run { try { close() } catch (e: Exception) { throw RuntimeException(e) } }
    }
  }
}
