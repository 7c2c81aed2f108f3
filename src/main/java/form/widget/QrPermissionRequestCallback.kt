package form.widget

import app.settings.QrScanClickListener
import app.util.PermissionUtil

/**
 * The permission request of the QR scan setting (kind 12 of the R8-merged [LambdaDispatcher],
 * body unchanged).
 */
class QrPermissionRequestCallback(@JvmField val listener: QrScanClickListener) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val instance = listener
        // Asks for a single permission whose name comes from a string resource, using
        // request code 0 and no callback. The result is null rather than Unit.
        PermissionUtil.requestPermissions(
            instance.fragment.requireActivity(),
            arrayOf(instance.fragment.getString(2132018755)),
            0
        )
        return null
    }
}
