/*
 * Zero-argument callable whose kind picks the action: 0 finishes the host activity and returns
 * Unit, and any other value returns the presenter's initialized value, or null without a
 * presenter.
 */
package app.geolocation.map

class GeolocationCallback(val kind: Int, val fragment: GeolocationFragment): () -> Any? {
    override fun invoke(): Any? {
         return when (kind) {
             0 -> run {
                 fragment.requireActivity().finish()
                 Unit
             }
             else -> run {
                 fragment.mapPresenter?.initialized
             }
        }
    }

}
