/*
 * Camera filter that keeps, in input order, each camera whose id and properties an
 * ExtensionsCapabilities checker accepts. It also exposes its own camera id, built from the
 * logical id given at construction.
 */
package androidx.camera.extensions;

import filter.CameraFilter;

import camera.CameraId;
import camera.CameraInfo;

import extender.ExtensionsCapabilities;

import app.util6.Preconditions;

import com.dormeren.smartms.lib.core.data.provider.CloseableReferenceFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import details.CameraDetails;

public final class a_2 implements CameraFilter {

    public final CameraId b;
    public final ExtensionsCapabilities c;

    public a_2(String logicalCameraId,
               ExtensionsCapabilities availabilityChecker) {
        this.b = new CameraId(logicalCameraId);
        this.c = availabilityChecker;
    }

    @Override
    public final CameraId getCameraId() {
        return this.b;
    }

    @Override
    public final ArrayList filter(List cameraInfos) {
        ArrayList result = new ArrayList();
        CameraInfo cameraInfo;

        for (Object obj : cameraInfos) {
            cameraInfo = (CameraInfo) obj;

            // Each element must be a CameraInfo; any other element fails at the cast above with a
            // ClassCastException.
            Preconditions.checkArgumentWithMessage("The camera info doesn't contain internal implementation.",
                    cameraInfo instanceof CameraInfo);
            // The id tested comes from the unwrapped camera's CameraDetails config, not from b.
            String id = ((CameraDetails) CloseableReferenceFactory.unwrap(cameraInfo).config).camId;
            LinkedHashMap properties = CloseableReferenceFactory.unwrap(cameraInfo).getProperties();

            // An empty input list yields an empty result.
            if (this.c.isSupported(id, properties)) {
                result.add(cameraInfo);
            }
        }

        return result;
    }
}
