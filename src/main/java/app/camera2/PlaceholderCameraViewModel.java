package app.camera2;

import androidx.lifecycle.A0_2;

/**
 * View model with no state or behaviour of its own.
 */
public final class PlaceholderCameraViewModel extends A0_2 {

}
