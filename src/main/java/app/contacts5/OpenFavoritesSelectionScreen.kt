/*
 * ContactUiModel case carrying a list of favorite STWContact entries.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OpenFavoritesSelectionScreen(val favorites: List<STWContact>) : ContactUiModel()
