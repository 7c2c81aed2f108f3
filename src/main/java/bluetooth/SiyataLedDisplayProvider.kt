/*
 * Gets the device's LED display object through reflection when the device model matches, and
 * returns null otherwise. variant picks which getInstance overload is looked up: a nonzero variant
 * calls getInstance(Context, String) with the application id, and zero calls getInstance(Context).
 */
package bluetooth

import android.content.Context
import android.os.Build
import com.dormeren.smartms.lib.hardware.logger.Logger
import java.lang.reflect.InvocationTargetException

class SiyataLedDisplayProvider(val variant: Int) {

    fun getLedDisplayInstance(context: Context, applicationId: String): Any? {
        var ledDisplayInstance: Any? = null
        if (variant != 0) {
            // The model check is a substring match, so any model string containing this token
            // qualifies; on other devices nothing is looked up and null is returned.
            if (Build.MODEL.contains("toronto_sd7")) {
                try {
                    val clazz = Class.forName("com.siyata.pttExtensions.LedDisplay")

                    Logger.debug("SiyataLedManagerAPi28Plus", "getLedDisplayInstance  try to get instance ")
                    val classGetInstance = clazz.getDeclaredMethod(
                            "getInstance",
                            Context::class.java, String::class.java)

                    ledDisplayInstance = classGetInstance.invoke(clazz, context, applicationId)
                } catch (e: Exception) {
                    // Every exception is caught, but only these four reflection failures are
                    // logged; any other leaves the result null with no log entry.
                    if (e is ClassNotFoundException ||
                            e is NoSuchMethodException ||
                            e is IllegalAccessException ||
                            e is InvocationTargetException) {
                        Logger.error(TAG, "getLedDisplayInstance  Exception : $e", e)
                    }
                }

            }
        } else {
            if (Build.MODEL.contains("toronto_sd7")) {
                try {
                    val clazz = Class.forName("com.siyata.pttExtensions.LedDisplay")

                    Logger.debug(TAG, "getLedDisplayInstance  successful ")
                    val classGetInstance = clazz.getDeclaredMethod(
                            "getInstance", Context::class.java)

                    ledDisplayInstance = classGetInstance.invoke(clazz, context)
                } catch (e: Exception) {
                    if (e is ClassNotFoundException ||
                            e is NoSuchMethodException ||
                            e is IllegalAccessException ||
                            e is InvocationTargetException) {
                        Logger.error(TAG, "getLedDisplayInstance  Exception : $e", e)
                    }
                }

            }
        }
        // Null means the model did not match, the class or method could not be reached, or
        // getInstance itself returned null.
        return ledDisplayInstance
    }

    companion object {
        private const val TAG = "SiyataLedExtensionsAPI28"
    }
}
