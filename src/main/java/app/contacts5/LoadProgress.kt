package app.contacts5

/**
 * Load state of a contact list (ContactSelectViewModel.progress): Idle before any load, Loading while
 * a load runs, Success when its contacts arrived, Error when it failed. Each on* call runs its block
 * only in its own state and returns the state, so the three can be chained.
 */
sealed class LoadProgress {
    object Idle : LoadProgress()
    object Loading : LoadProgress()
    object Success : LoadProgress()
    class Error(val error: Throwable?) : LoadProgress()

    inline fun onLoading(block: () -> Unit): LoadProgress {
        if (this is Loading) block()
        return this
    }

    inline fun onSuccess(block: () -> Unit): LoadProgress {
        if (this is Success) block()
        return this
    }

    inline fun onError(block: (Throwable?) -> Unit): LoadProgress {
        if (this is Error) block(error)
        return this
    }
}
