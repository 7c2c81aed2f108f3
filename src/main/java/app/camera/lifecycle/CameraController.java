/*
 * Ties a CameraAdapter to a LifecycleOwner: the adapter is attached while the owner is started and
 * its camera is active while resumed, and suspend and resume can override the start and stop part
 * by hand. The constructor matches the owner's current state before registering as an observer.
 * Use-case changes take lock and then the adapter's own lock, while setSessionProcessor takes only
 * the adapter's lock.
 */
package app.camera.lifecycle;

import camera.ListUtilHolder;

import cameracore.AnonymousTeldaNia;
import cameracore.CameraControls;
import cameracore.CameraSettings;
import cameracore.PendingRequest;

import usecases.CameraAdapter;

import androidx.camera.core.internal.CameraUseCaseAdapter$CameraException;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class CameraController implements LifecycleObserver, ListUtilHolder {

    public final LifecycleOwner lifecycleOwner;
    public final CameraAdapter cameraController;
    public final Object lock = new Object();

    /**
     * Set only by suspend and cleared only by resume; while it is true, onStart and onStop leave
     * the adapter alone, but onPause and onResume still toggle the camera's active state.
     */
    public boolean stopped = false;

    public CameraController(LifecycleOwner lifecycleOwner, CameraAdapter cameraController) {
        this.lifecycleOwner = lifecycleOwner;
        this.cameraController = cameraController;
        if (lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            cameraController.attach();
        } else {
            cameraController.detach();
        }
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public final CameraControls getCameraControl() {
        return cameraController.cameraControls;
    }

    /**
     * A null argument falls back to AnonymousTeldaNia.DEFAULT. With no use cases bound, any
     * settings are accepted; with some bound, the new settings must have an equal
     * compatibilityKey, otherwise IllegalStateException is thrown before anything is changed.
     */
    public final void setSessionProcessor(CameraSettings sessionProcessor) {
        CameraAdapter adapter = cameraController;
        synchronized (adapter.lock) {
            if (sessionProcessor == null) {
                sessionProcessor = AnonymousTeldaNia.DEFAULT;
            }
            if (!(adapter.useCases.isEmpty()
                    || adapter.cameraSettings.compatibilityKey().equals(sessionProcessor.compatibilityKey()))) {
                throw new IllegalStateException(
                        "Need to unbind all use cases before binding with extension enabled");
            }
            adapter.cameraSettings = sessionProcessor;
            androidx.camera.extensions.internal.sessionprocessor.w_2 extensionSessionProcessor =
                    (androidx.camera.extensions.internal.sessionprocessor.w_2)
                            sessionProcessor.getOption(CameraSettings.SESSION_PROCESSOR_OPTION, null);
            // An extension session processor limits the request to the operations it supports.
            if (extensionSessionProcessor != null) {
                HashSet supported = extensionSessionProcessor.f;
                PendingRequest request = adapter.pendingRequest;
                request.enabled = true;
                request.items = supported;
            } else {
                // Without an extension processor the request filter is turned off and its item set
                // is cleared.
                PendingRequest request = adapter.pendingRequest;
                request.enabled = false;
                request.items = null;
            }
            adapter.camera.setSettings(adapter.cameraSettings);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        synchronized (lock) {
            CameraAdapter adapter = cameraController;
            // Unbinds every use case the adapter currently reports once the owner is destroyed.
            adapter.removeUseCases((ArrayList) adapter.useCaseList());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner owner) {
        cameraController.camera.setActive(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner owner) {
        cameraController.camera.setActive(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner) {
        synchronized (lock) {
            if (!stopped) {
                cameraController.attach();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner) {
        synchronized (lock) {
            if (!stopped) {
                cameraController.detach();
            }
        }
    }

    /**
     * The LinkedHashSet keeps the bound use cases first, then the new ones, and drops duplicates,
     * so adding an already bound use case changes nothing for it. An IllegalArgumentException from
     * updateUseCases is rethrown as CameraException with the same message.
     */
    public final void addUseCases(List useCases) throws CameraUseCaseAdapter$CameraException {
        synchronized (lock) {
            CameraAdapter adapter = cameraController;
            synchronized (adapter.lock) {
                LinkedHashSet appUseCasesToAdd = new LinkedHashSet(adapter.useCases);
                appUseCasesToAdd.addAll(useCases);
                try {
                    adapter.updateUseCases(appUseCasesToAdd, false);
                } catch (IllegalArgumentException e) {
                    throw new CameraUseCaseAdapter$CameraException(e.getMessage());
                }
            }
        }
    }

    public final List getUseCases() {
        synchronized (lock) {
            // Callers get a read-only wrapper around whatever list useCaseList returns.
            return Collections.unmodifiableList(cameraController.useCaseList());
        }
    }

    public final void suspend() {
        synchronized (lock) {
            if (!stopped) {
                // onStop runs before the flag is set because it checks stopped; swapping the two
                // lines would skip the detach. Java monitors are reentrant, so onStop can take
                // lock again here.
                onStop(lifecycleOwner);
                stopped = true;
            }
        }
    }

    public final void resume() {
        synchronized (lock) {
            if (stopped) {
                // Cleared before onStart for the same reason; if the owner is below STARTED, the
                // adapter stays detached until the next ON_START event.
                stopped = false;
                if (lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                    onStart(lifecycleOwner);
                }
            }
        }
    }
}
