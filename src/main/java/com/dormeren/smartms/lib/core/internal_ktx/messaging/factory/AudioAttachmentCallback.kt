/*
 * Receives the six values reported for an audio attachment and writes title and artist into Ref
 * holders shared with the caller, who reads them back from those same holders.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import kotlin.jvm.internal.Ref

class AudioAttachmentCallback(
    private val title: Ref.ObjectRef<String?>,
    private val artist: Ref.ObjectRef<String?>,
    private val mimeType: Ref.ObjectRef<String?>
) : Function6<String?, Long, String?, String, String?, Int, Unit> {

    override fun invoke(
        audioTitle: String?,
        audioDuration: Long,
        audioArtist: String?,
        audioFilePath: String,
        audioMimeType: String?,
        audioFileSize: Int
    ) {
        title.element = audioTitle
        artist.element = audioArtist
        // MIME type is set only when the holder is still null or empty, so a type the caller set
        // first is kept.
        if (mimeType.element.isNullOrEmpty())
            mimeType.element = audioMimeType
    }
}
