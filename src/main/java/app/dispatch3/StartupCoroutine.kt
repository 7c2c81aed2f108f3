/*
 * Only calls launchAmbientListeningMessage; it adds no work of its own.
 */
package app.dispatch3

import emergency2.launchAmbientListeningMessage

suspend fun startupCoroutine() {
    launchAmbientListeningMessage()
}
