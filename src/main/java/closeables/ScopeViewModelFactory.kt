package closeables

import Z5.i_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.C0_2
import kotlin.reflect.KClass
import p1.d_2

/** Factory that creates a ViewModel from its class. */
object ScopeViewModelFactory : C0_2 {
  /**
   * Ignores the extras and builds the instance from the Java class alone.
   */
  override fun <T : ViewModel> b(modelClass: KClass<T>, extras: d_2): T =
    i_2.j(modelClass.java)
}
