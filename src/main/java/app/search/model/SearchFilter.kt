/*
 * Holds a rendition type together with an integer, both read-only.
 */
package app.search.model

import com.giphy.sdk.core.models.enums.RenditionType

class SearchFilter(val type: RenditionType, val actionIfLoaded: Int)
