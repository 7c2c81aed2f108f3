/*
 * Reads the capture request keys an image capture extender offers, wrapping the query in onInit
 * and onDeInit only when a CameraExtenderFeature is registered.
 */
package app.camera.extensions;

import camerasupport.ExtensionRegistry;

import camerasupport.CameraExtenderFeature;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.extensions.impl.ImageCaptureExtenderImpl;

import java.util.List;

public final class ExtensionCaptureKeys
{

	/**
	 * Evaluated once, when the object is constructed, so a feature registered later is not seen by
	 * this instance.
	 */
	public final boolean hasExtension = ExtensionRegistry.features.find(CameraExtenderFeature.class) != null;

	// When the feature is present the extender has to be initialised around the query.
	public final List fetchCaptureRequestKeys(ImageCaptureExtenderImpl imagecaptureextenderimpl, String s, CameraCharacteristics cameracharacteristics, Context context)
	{
		if(hasExtension)
			imagecaptureextenderimpl.onInit(s, cameracharacteristics, context);
		try
		{
			return imagecaptureextenderimpl.getAvailableCaptureRequestKeys();
		}
		finally
		{
			// Running in finally means the extender is deinitialised even when the key query
			// throws.
			if(hasExtension)
				imagecaptureextenderimpl.onDeInit();
		}
	}

}
