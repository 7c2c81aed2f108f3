/*
 * Feeds the button's floor progress flow into FeatureLambda; returns at once when uiData is null.
 */
package app.ptt6

import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton

class PttSecondaryCollector(private val button: MvvmPTTButton) {
    suspend operator fun invoke() {
        button.uiData?.floorProgressFlow?.collect(FeatureLambda(button))
    }
}
