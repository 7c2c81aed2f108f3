/*
 * Feeds the button's instant-replay state flow to an `InstantReplayCollector`, skipping when
 * `uiData` is null.
 */
package app.ptt6

import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton

class PttButtonEventCollector(private val mPttButton: MvvmPTTButton) {

    suspend fun collect() {
        val uiData = mPttButton.uiData ?: return

        uiData.instantReplayState.collect(InstantReplayCollector(mPttButton))
    }

}
