package app.livecall

/**
 * The progress of a free (one-to-one) call as its call screen shows it
 * (BaseVoipOneToOneViewModel.freeCallStateFlow): Idle before it is placed, InProgress while it is
 * placed or rings, Completed once it is connected or has ended.
 */
sealed class FreeCall {
    object Idle : FreeCall()
    object InProgress : FreeCall()
    object Completed : FreeCall()
}
