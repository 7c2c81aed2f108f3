/*
 * Holds camera screen state as Kotlin MutableStateFlows, each with its own starting value.
 * CameraStateUpdater writes CameraBase values into several of them. Lens facing and camera mode
 * are read from the stored settings once, when the instance is created, and the constructor builds
 * the camera selector from that lens facing. The zoom and torch helpers go through
 * CugSyncManager.instance and throw ConfigurationException while it is null. Every exception they
 * hit, checked ones included, is rethrown unchanged through sneakyThrow.
 */
package app.camera2;

import androidx.camera.core.CameraSelector;
import cameracore.ReadContentBlock;


import app.contacts.query.FileSizeObserver;

import app.contacts4.CugSyncManager;

import app.details.AlternateCamera;
import app.details.StandardCamera;

import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

import logging.AppLogger;

import settings.DbUtil;

import app.camera.lifecycle.CameraController;


import androidx.lifecycle.ViewModel;

import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException;

import java.util.concurrent.ExecutorService;

public final class CameraViewModel extends ViewModel {

    public final MutableStateFlow cameraState =
            StateFlowKt.MutableStateFlow(new AlternateCamera());
    /**
     * exposureState and zoomState hold integers, not CameraBase values, and both start at -1.
     */
    public final MutableStateFlow exposureState =
            StateFlowKt.MutableStateFlow(-1);
    public final MutableStateFlow imageState =
            StateFlowKt.MutableStateFlow(new StandardCamera());
    public final MutableStateFlow previewState =
            StateFlowKt.MutableStateFlow(new StandardCamera());
    public final MutableStateFlow recordingState =
            StateFlowKt.MutableStateFlow(new AlternateCamera());
    public final MutableStateFlow torchState =
            StateFlowKt.MutableStateFlow(new AlternateCamera());
    public final MutableStateFlow zoomState =
            StateFlowKt.MutableStateFlow(-1);
    /**
     * Starts at 0 as a long.
     */
    public final MutableStateFlow timestamp =
            StateFlowKt.MutableStateFlow(0L);

    public FileSizeObserver cameraController;
    public CameraSelector cameraSelector;
    public ExecutorService executor;

    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * selector is built there. Later changes to the settings do not reach this field or the
     * selector.
     */
    public int lensFacing = DbUtil.getSettings().lensFacing;

    /**
     * Holds 1.0 until getMinZoomRatio replaces it with the camera's reported minimum.
     */
    public float minZoomRatio = 1.0f;

    public int cameraMode = DbUtil.getSettings().cameraMode;

    public CameraViewModel() {
        // CameraX's CameraSelector.Builder().requireLensFacing(lensFacing).build(), which R8 had
        // inlined here (its LensFacingFilter set and lens-facing check).
        this.cameraSelector = new CameraSelector.Builder().requireLensFacing(this.lensFacing).build();
    }

    /**
     * Static, so it uses no view model state. The log line is written before the configuration
     * check, so it appears even when the call then throws.
     */
    public static void enableTorch(boolean isEnabled) {
        try {
            AppLogger.info("PelvaRaViewModel", "enableTorch isEnabled : " + isEnabled);
            CugSyncManager manager = CugSyncManager.instance;
            if (manager == null) {
                throw new ConfigurationException("Api not yet configured, try to configure it in the Application");
            }
            manager.getCameraHolder().torchController.enableTorch(isEnabled);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static float getMaxZoomRatio()  {
        try {
            float result;
            CugSyncManager manager = CugSyncManager.instance;
            if (manager == null) {
                throw new ConfigurationException("Api not yet configured, try to configure it in the Application");
            }

            // get() blocks the calling thread until the controller future completes. Its checked
            // exceptions, interruption or a failed future, leave through sneakyThrow without being
            // wrapped.
            ReadContentBlock zoomState =
                    (ReadContentBlock)
                            ((CameraController) manager.getCameraHolder().controllerSource.controllerFuture.get())
                                    .camera.cameraInfo.getZoomState().getValue();
            // A missing zoom state falls back to a maximum of 4.0. Both branches log the same
            // message with the chosen value.
            if (zoomState != null) {
                result = zoomState.getMaxZoomRatio();
                AppLogger.info("PelvaRaViewModel", "getMaxZoomRatio MaxZoomRatio = " + result);
            } else {
                result = 4.0F;
                AppLogger.info("PelvaRaViewModel", "getMaxZoomRatio MaxZoomRatio = " + result);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final float getMinZoomRatio() {
        try {
            CugSyncManager manager = CugSyncManager.instance;
            if (manager == null) {
                throw new ConfigurationException("Api not yet configured, try to configure it in the Application");
            }

            ReadContentBlock zoomState =
                    (ReadContentBlock)
                            ((CameraController) manager.getCameraHolder().controllerSource.controllerFuture.get())
                                    .camera.cameraInfo.getZoomState().getValue();
            // A missing zoom state gives 1.0. The result is cached in minZoomRatio, so this method
            // changes view model state as well as returning a value.
            float f = zoomState != null ? zoomState.getMinZoomRatio() : 1.0F;
            this.minZoomRatio = f;
            AppLogger.info("PelvaRaViewModel", "getMinZoomRatio MinZoomRatio = " + f);
            return f;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A front lens facing means front camera; a back lens facing and every other value give false.
     */
    public final boolean isFrontCamera() {
        boolean result = false;
        int i = this.lensFacing;
        if (i == CameraSelector.LENS_FACING_BACK) {
            return false;
        } else {
            if (i == CameraSelector.LENS_FACING_FRONT) {
                result = true;
            }
            return result;
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is never checked and the original throwable propagates as it
        // is. The RuntimeException return type exists only so that callers can write throw
        // sneakyThrow(...); the method never returns normally.
        throw (T) thrown;
    }
}
