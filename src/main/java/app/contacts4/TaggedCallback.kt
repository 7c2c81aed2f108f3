package app.contacts4

import voip.viewmodel.BaseVoIPViewModel

/**
 * Boolean callbacks of the call screen's resume path: HoldChannelChecker answers whether the held
 * call may be resumed (no channel call in the way). Tag 8 resumes the active (held) call when it may,
 * else hands the answer on to [next]; tag 9 runs [action] (the ongoing-call toast).
 */
class TaggedCallback private constructor(
    private val tag: Int,
    private val viewModel: BaseVoIPViewModel?,
    private val next: ((Boolean) -> Unit)?,
    private val action: (() -> Unit)?
) : (Boolean) -> Unit {

    constructor(tag: Int, action: () -> Unit) : this(tag, null, null, action)

    internal constructor(tag: Int, viewModel: BaseVoIPViewModel, next: (Boolean) -> Unit) : this(tag, viewModel, next, null)

    override fun invoke(allowed: Boolean) {
        when (tag) {
            8 -> if (allowed) viewModel?.getActiveCall()?.resumeSession() else next?.invoke(false)
            else -> action?.invoke()
        }
    }
}
