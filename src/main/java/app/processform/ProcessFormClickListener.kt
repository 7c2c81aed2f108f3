/*
 * Handles clicks on ProcessFormActivity views by kind: kind 0 only shows a toast that the process
 * cannot be modified, and every other kind starts the take-the-lead flow on the activity.
 */
package app.processform

import com.dormeren.smartms.R

import android.view.View
import android.widget.Toast
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity

internal class ProcessFormClickListener(
    private val activity: ProcessFormActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.run {
            when (kind) {
                0 -> {
                    Toast.makeText(this, R.string.text_process_cannot_be_modified, Toast.LENGTH_SHORT).show()
                }
                else -> {
                    takeTheLead()
                }
            }
        }
    }
}
