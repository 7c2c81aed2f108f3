/*
 * Queues a SwitchCallbackAdapter UI block on the context's UIManagerModule whenever c is called;
 * if getNativeModule returns null, nothing is queued.
 */
package app.dispatch6

import app.callback.SwitchCallbackAdapter
import app.settings2.BaseGroupVoIPActivity
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule

internal class ViewHierarchyOptimizer(context: ReactContext) :
  com.facebook.react.uimanager.i_2() {

  private val reactContext = context

  override fun c(nativeViewHierarchyOptimizer: BaseGroupVoIPActivity) {
    val uiManagerModule = reactContext.getNativeModule(UIManagerModule::class.java)
    uiManagerModule?.addUIBlock(SwitchCallbackAdapter(this, 29))
  }
}
