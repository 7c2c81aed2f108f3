package app.emergency.state

import android.graphics.Bitmap

/**
 * Emergency received alert information
 *
 * @property alerterName Value used to indicate emergency alert author name.
 * @property alerterPhoto Value used to indicate emergency alert author photo.
 * @property alertType Value used to indicate alert type.
 * @property alertMessage Value used to indicate alert message
 * @property threadId Value used to indicate embedded thread id.
 * @property messageId Value used to indicate alert message id.
 * @property isDradaVo Value used to indicate if man down is received or not
 */

data class EmergencyReceivedAlert(
    var alerterName: String?,
    var alerterPhoto: Bitmap?,
    var alertType: String?,
    var alertMessage: String?,
    var threadId: Int?,
    var messageId: Int?,
    var isDradaVo: Boolean
)
