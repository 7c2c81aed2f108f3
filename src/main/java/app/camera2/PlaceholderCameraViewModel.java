package app.camera2;

import androidx.lifecycle.ViewModel;

/**
 * View model with no state or behaviour of its own.
 */
public final class PlaceholderCameraViewModel extends ViewModel {

}
