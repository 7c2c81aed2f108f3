/*
 * Disposable handle that pairs an optional action with an event listener. It records whether it
 * has been disposed.
 */
package app.call.dispatch

import app.camera3.EventObservers
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

class ListenerSubscription(
    action: Function1<Any?, Any?>?,
    listener: STWEventListener<STWEvent>,
) : Disposable {

  val action: Function1<Any?, Any?>?

  var listener: STWEventListener<STWEvent>? = null

  var disposed = false

  var store: Function0<Any?> = EventObservers(0)

  init {
    this.action = action
    this.listener = listener
  }

  /**
   * Dropping the listener reference leaves action and store untouched. No shown code resets
   * disposed to false.
   */
  override fun dispose() {
    disposed = true
    listener = null
  }

  override fun isDisposed(): Boolean {
    return disposed
  }
}
