/*
 * Holds the result of a drawable image request, together with its source, target, tag and display
 * flags. It gives value equality over all seven properties, and hashCode mixes the same
 * properties, so two states that are equal hash alike.
 */
package app.imagerequest

import android.graphics.drawable.Drawable
import app.memory.AcceptAllFilter
import imagesource.DataSource

class DrawableRequestState(
    override val drawable: Drawable,
    override val request: ImageRequest,
    val dataSource: DataSource,
    val target: AcceptAllFilter?,
    val tag: String?,
    val crossfade: Boolean,
    val allowHardware: Boolean
): AbstractVoipCall() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is DrawableRequestState &&
            drawable == other.drawable &&
            request == other.request &&
            dataSource == other.dataSource &&
            target == other.target &&
            tag == other.tag &&
            crossfade == other.crossfade &&
            allowHardware == other.allowHardware
    }

    /**
     * The usual 31-multiplier mix is used, with a null target or tag contributing 0.
     * Boolean.hashCode adds 1231 for true and 1237 for false.
     */
    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + request.hashCode()
        result = 31 * result + dataSource.hashCode()
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + crossfade.hashCode()
        result = 31 * result + allowHardware.hashCode()
        return result
    }
}
