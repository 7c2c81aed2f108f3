/*
 * Observes string values and writes them into a StartStopWidget's start or stop rows, with kind
 * choosing the target views. An empty string hides the target views and any other string shows
 * them, and the text is set in both cases. Kinds 0 to 3 are paired with 4, 5, 6 and the else
 * branch, which make the same view changes. In the pairs 0/4, 1/5 and 2/6, only the first also
 * recomputes button states or the stop duration. Between 3 and else, only else recomputes button
 * states.
 */
package form.widget

import android.view.View
import androidx.lifecycle.Observer

class LocationTextObserver(
    private val owner: StartStopWidget,
    private val kind: Int,
) : Observer<String> {
    override fun onChanged(value: String) {
        when (kind) {
            0 -> run {
                val address = value as String
                // For example, "" sets the address text and accuracy indicator to GONE, while
                // "Main St" sets both to VISIBLE.
                owner.startAddressTextView.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.startInfoLocationAccuracy.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.startAddressTextView.text = address

                // Button states are recomputed only by the update that hides a visible progress
                // bar. Once the bar is gone, later addresses only change the text.
                if (owner.startLoadProgressBar.visibility == View.VISIBLE) {
                    owner.startLoadProgressBar.visibility = View.GONE
                    owner.updateStartButtonState()
                    owner.updateStopButtonState()
                }
            }

            1 -> run {
                val date = value as String
                owner.stopStartRow.visibility = if (date.length == 0) View.GONE else View.VISIBLE
                owner.stopStartTextView.text = date

                // A new stop-row date recomputes the duration, passing true, before the stop
                // button state is refreshed.
                owner.updateStopDuration(true)
                owner.updateStopButtonState()
            }

            2 -> run {
                val address = value as String
                owner.stopStartAddressTextView.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.stopInfoLocationAccuracy.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.stopStartAddressTextView.text = address

                if (owner.stopLoadProgressBar.visibility == View.VISIBLE) {
                    owner.stopLoadProgressBar.visibility = View.GONE
                    owner.updateStopButtonState()
                }

            }

            3 -> run {
                val date = value as String
                owner.startInfoLinearLayout.visibility = if (date.length == 0) View.GONE else View.VISIBLE
                owner.startInfoTextView.text = date
            }

            // Same view changes as kind 0, but button states are never recomputed.
            4 -> run {
                val address = value as String
                owner.startAddressTextView.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.startInfoLocationAccuracy.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.startAddressTextView.text = address

                if (owner.startLoadProgressBar.visibility == View.VISIBLE) {
                    owner.startLoadProgressBar.visibility = View.GONE
                }
            }

            // Same as kind 1, without the duration or stop button refresh.
            5 -> run {
                val date = value as String
                owner.stopStartRow.visibility = if (date.length == 0) View.GONE else View.VISIBLE
                owner.stopStartTextView.text = date
            }

            // Same as kind 2, without the stop button refresh when the progress bar is hidden.
            6 -> run {
                val address = value as String
                owner.stopStartAddressTextView.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.stopInfoLocationAccuracy.visibility = if (address.length == 0) View.GONE else View.VISIBLE
                owner.stopStartAddressTextView.text = address

                if (owner.stopLoadProgressBar.visibility == View.VISIBLE) {
                    owner.stopLoadProgressBar.visibility = View.GONE
                }
            }

            else -> run {
                // Like kind 3, but both button states are recomputed afterwards. Every kind
                // outside 0 to 6 lands here.
                val date = value as String
                owner.startInfoLinearLayout.visibility = if (date.length == 0) View.GONE else View.VISIBLE
                owner.startInfoTextView.text = date
                owner.updateStartButtonState()
                owner.updateStopButtonState()
            }
        }
    }
}
