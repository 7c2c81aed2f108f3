/*
 * Base camera keyed by a mutable int id, with shared ids for no camera and external camera.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.camera

import app.voip2.CallManager

abstract class STWCamera(var cameraId: Int) {

	public override fun toString(): String = "STWCamera(cameraId=${cameraId})"

	companion object {
		const val VIDEO_CAMERA_NONE = -1
		var VIDEO_CAMERA_EXTERNAL = CallManager.cameraIdUvc
	}
}
