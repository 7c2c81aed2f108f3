/*
 * Id defaults to Video.CAMERA_ID_FEED; JvmOverloads adds a no-argument constructor.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.camera

import com.dormeren.smartms.voip.Video

class STWFeedCamera @JvmOverloads constructor(cameraId: Int = Video.CAMERA_ID_FEED): STWCamera(cameraId)
