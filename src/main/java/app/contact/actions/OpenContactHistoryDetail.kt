/*
 * Carries the non-null contact whose history detail should open.
 */
package app.contact.actions

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal data class OpenContactHistoryDetail(val recipient: STWSingleContact)
