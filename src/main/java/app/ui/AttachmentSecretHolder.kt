package app.ui

import android.content.Context

/**
 * The process-wide holder of the attachment secret that SecureFileStrategy.getInstance loads once:
 * `first` keeps the application context whose preferences store the secret, `second` the loaded
 * secret (an app.media2.ByteArrayHolder, null until loaded). It is the context-kind role of the
 * R8-merged app.media2.RecorderHelper (its `sInstance`), as a class of its own; the slot names
 * are the ones SecureFileStrategy reads.
 */
class AttachmentSecretHolder private constructor(context: Context) {

    @JvmField
    var first: Any? = context

    @JvmField
    var second: Any? = null

    companion object {
        private var instance: AttachmentSecretHolder? = null

        /** The one holder, made on first use with the application context; later calls reuse it. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AttachmentSecretHolder =
            instance ?: AttachmentSecretHolder(context.applicationContext ?: context).also { instance = it }
    }
}
