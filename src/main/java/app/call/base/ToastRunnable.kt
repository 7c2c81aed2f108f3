/*
 * A Runnable that plays one of two ringtone resources through the shared CallAudioPlayer. kind 0
 * selects the first resource, and every other kind selects the second with different arguments.
 */
package app.call.base

import app.util.CallAudioPlayer

internal class ToastRunnable(private val owner: BaseCallReceiver, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                CallAudioPlayer.getInstance().playRingtone(2131951630, 0, 0, false)
            }
            else -> {
                CallAudioPlayer.getInstance().playRingtone(2131951637, 0, 3, true)
            }
        }
    }
}
