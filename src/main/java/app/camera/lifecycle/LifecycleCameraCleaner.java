/*
 * Forwards its owner's start and stop to a repository's activate and deactivate, and on destroy
 * tears down what the repository keeps for that owner. Teardown runs under the repository's lock:
 * it finds the observer registered for the owner, deactivates it, removes each CameraLifecycleKey
 * mapped to that observer from camerasByKey, drops the observer's entry and unregisters it from
 * the lifecycle. When no observer is found for the owner, destroy does nothing.
 */
package app.camera.lifecycle;

import app.db.query2.FlowHolder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashMap;
import java.util.Set;

public final class LifecycleCameraCleaner implements LifecycleObserver {

    public final LifecycleOwner lifecycleOwner;
    public final FlowHolder cameraRepository;

    public LifecycleCameraCleaner(LifecycleOwner owner, FlowHolder cameraRepository) {
        this.lifecycleOwner = owner;
        this.cameraRepository = cameraRepository;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner) {
        cameraRepository.activate(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner) {
        cameraRepository.deactivate(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        FlowHolder repository = cameraRepository;
        synchronized (repository.lock) {
            LifecycleCameraCleaner cleaner = repository.findObserver(owner);
            if (cleaner != null) {
                repository.deactivate(owner);
                for (CameraLifecycleKey key :
                        (Set<CameraLifecycleKey>)
                                ((HashMap) repository.keysByObserver).get(cleaner)) {
                    ((HashMap) repository.camerasByKey).remove(key);
                }
                ((HashMap) repository.keysByObserver).remove(cleaner);
                // Unregistering comes last, so the observer stops getting events only after its
                // repository entries are gone.
                cleaner.lifecycleOwner.getLifecycle().removeObserver(cleaner);
            }
        }
    }
}
