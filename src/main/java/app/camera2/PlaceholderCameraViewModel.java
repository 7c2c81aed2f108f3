package app.camera2;

import androidx.lifecycle.ViewModel;

import java.io.File;

import app.logging.AppLogger;

/**
 * View model of the capture preview screen (SWPreviewActivity); its one behaviour is dropping the
 * captured file when the user backs out.
 */
public final class PlaceholderCameraViewModel extends ViewModel {

    /**
     * Deletes the captured file at the given path; a failed delete is only logged (the preview's
     * buttons do the same in PreviewButtonListener).
     */
    public final void deleteMediaFile(String path) {
        AppLogger.info("SWPreviewViewModel", "deleteMediaFile invoked");
        if (!new File(path).delete()) {
            AppLogger.debug("SWPreviewViewModel", "deleteMediaFile The file was not deleted");
        }
    }
}
