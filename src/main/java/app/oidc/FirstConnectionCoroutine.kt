/*
 * Wraps the first connection in a suspend lambda that switches to the main dispatcher and then
 * calls OpenIdFirstConnection.start without confirmation. Nothing runs until the returned lambda
 * is invoked.
 */
package app.oidc

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun firstConnectionCoroutine(
  context: Context,
  onSuccess: () -> Unit,
  onSynchronizationStarted: () -> Unit,
  onSynchronizationFinished: () -> Unit,
  onFail: (Any?) -> Unit
): suspend () -> Unit = {
  withContext(Dispatchers.Main) {
    OpenIdFirstConnection.start(
      context,
      onSuccess,
      onSynchronizationStarted,
      onSynchronizationFinished,
      onFail,
      false
    )
  }
}
