/*
 * Forwards a click on a group contact item to handleGroupDetailClick on GroupContactItemViewKt,
 * for any action code.
 */
package ui.clicks

import android.view.View

import com.dormeren.smartms.contact.view.GroupContactItemViewKt

class GroupContactItemClickListener (
    private val item: GroupContactItemViewKt,
    private val action: Int
): View.OnClickListener {
    /**
     * The clicked view may be null and is not used.
     */
    override fun onClick(v: View?) {
        with(item) {
            when (action) {
                GROUP_CONTACT_DETAIL -> {
                    handleGroupDetailClick()
                }
                else -> {
                    handleGroupDetailClick()
                }
            }
        }
    }

    companion object {
        private const val GROUP_CONTACT_DETAIL = 0
    }
}
