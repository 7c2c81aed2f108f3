package mybusiness

/** Told how the download of a template preview ended: onSuccess opens the preview, onError gives up. */
interface ProcessPreviewListener {
    fun onSuccess()

    fun onError()
}
