/*
 * Fills a reusable contact row with a directory entry: its name, a labelled subtitle and three
 * buttons that pass the directory to the given callbacks. Each bind leaves the row collapsed and
 * enabled. bind returns the row's root view, so the caller can change its visibility and attach
 * listeners to it after binding.
 */
package app.contacts6

import android.view.View
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import app.databinding.ContactRowBinding
class ContactDirectoryViewHolder(val binding: ContactRowBinding) : ContactBaseViewHolder(binding.root) {
    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * Any callback may be null; its button still gets a listener, but a click on it then does
     * nothing.
     */
    fun bind(
        directory: STWContactDirectory,
        callback: ((STWContactDirectory) -> Unit)?,
        detailsCallback: ((STWContactDirectory) -> Unit)?,
        messageCallback: ((STWContactDirectory) -> Unit)?
    ): View {
        with(binding) {
            nameText.text = directory.displayName

            // Both branches show the first phone's international number and differ only in the
            // label; a null or empty phone list prints "null".
            subtitleText.text =
                if (STWAccountManager.getInstance().usePhoneNumbers(MainApplication.context)) {
                    "${MainApplication.context.getString(R.string.contact_list_item_mobile)}: " +
                        "${directory.phones?.firstOrNull()?.internationalNumber}"
                } else {
                    "${MainApplication.context.getString(R.string.contact_list_item_username)}: " +
                        "${directory.phones?.firstOrNull()?.internationalNumber}"
                }

            callButton.setOnClickListener(DirectoryCallbackListener(callback, directory, 0))
            moreButton.setOnClickListener(DirectoryCallbackListener(detailsCallback, directory, 1))
            messageButton.setOnClickListener(DirectoryCallbackListener(messageCallback, directory, 2))
            // Collapsed on every bind because rows are reused; the adapter then sets the final
            // visibility from selectedPosition.
            expandedLayout.visibility = View.GONE

            bindContact(directory)

            root.apply {
                isEnabled = true
            }

        }

        return binding.root
    }

    /**
     * Refers to the same binding object as the binding property.
     */
    val itemBinding = binding
}
