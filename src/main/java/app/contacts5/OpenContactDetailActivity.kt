/*
 * ContactUiModel case carrying the one STWContact to show in detail.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OpenContactDetailActivity(val contact: STWContact) : ContactUiModel()
