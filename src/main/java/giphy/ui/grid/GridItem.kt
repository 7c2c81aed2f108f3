/*
 * Wraps a grid entry's view type, payload and position. media returns the payload only when the
 * type is Gif, Video or either dynamic-text type and the payload really is a Media; otherwise it
 * returns null.
 */
package giphy.ui.grid

import com.giphy.sdk.core.models.Media

class GridItem(
    val viewType: GridViewType,
    val payload: Any?,
    val position: Int
) {
    val media: Media?
        get() {
            if (listOf(
                    GridViewType.Gif,
                    GridViewType.Video,
                    GridViewType.DynamicText,
                    GridViewType.DynamicTextWithMoreByYou
                ).contains(viewType)
            ) {
                val b: Any? = payload
                if (b is Media) {
                    return b
                }
            }
            return null
        }
}
