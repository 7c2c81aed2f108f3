package app.dispatch2

import app.settings.QrScanClickListener

/**
 * The QR scan's camera-permission granted step. (Kind 21 of ViewActionTask.)
 */
class QrScanGrantedTask(@JvmField val listener: QrScanClickListener) : () -> Any? {

    override fun invoke(): Any? = run {
        // The QR scan's camera-permission granted step (QrScanClickListener): scan as when the
        // permission was already granted.
        listener.fragment.startQrScan()
        null
    }
}
