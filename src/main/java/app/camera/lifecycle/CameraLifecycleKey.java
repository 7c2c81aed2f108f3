/*
 * Immutable map key that pairs a LifecycleOwner with a CameraId, with equality and hashing taken
 * over both fields. The constructor rejects either null with a NullPointerException, which is why
 * equals and hashCode dereference the fields without checks.
 */
package app.camera.lifecycle;

import usecases.CameraId;

import androidx.lifecycle.LifecycleOwner;

public final class CameraLifecycleKey {
    public final LifecycleOwner lifecycleOwner;
    public final CameraId cameraId;

    public CameraLifecycleKey(LifecycleOwner lifecycleOwner, CameraId cameraId) {
        if (lifecycleOwner == null) {
            throw new NullPointerException("Null lifecycleOwner");
        }
        this.lifecycleOwner = lifecycleOwner;
        if (cameraId == null) {
            throw new NullPointerException("Null cameraId");
        }
        this.cameraId = cameraId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof CameraLifecycleKey) {
            CameraLifecycleKey other = (CameraLifecycleKey) obj;
            LifecycleOwner otherOwner = other.lifecycleOwner;
            return this.lifecycleOwner.equals(otherOwner) && this.cameraId.equals(other.cameraId);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the two field hashes with the multiplier 1000003, and int overflow simply wraps.
        // Because * binds tighter than ^, the next line computes (h * 1000003) ^
        // cameraId.hashCode().
        int h = this.lifecycleOwner.hashCode() ^ 1000003;
        h = h * 1000003 ^ this.cameraId.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "Key{lifecycleOwner=" + this.lifecycleOwner + ", cameraId=" + this.cameraId + "}";
    }
}
