/*
 * Wraps an Android Context in a holder that exposes it unchanged as a read-only property.
 */
package geolocation3

import android.content.Context

class GeolocationContextHolder(context: Context) {
    val context: Context = context
}
