/*
 * A single AbiMatcher whose apply behaviour is picked by the type given at construction, with
 * payload cast to whatever that branch needs. Types 0 and 1 are one-step updates, and every other
 * type runs the start-up sequence of the processing session held in the payload.
 */
package app.camera.lifecycle;

import camera.CameraInfoHolder;

import cameracore.ActiveRequest;
import cameracore.ContactListViewModel;
import cameracore.SessionSetup;

import utils.EmergencyCallUtils;

import app.util6.Preconditions;

import android.content.Context;

import com.google.android.gms.internal.auth.l;

import preview.FeatureLambda;
import preview.StreamStateSink;

import java.util.ArrayList;
import java.util.List;

import capture.AttachmentPreviewBinding;
import capture.BaseWidget;
import capture.SessionChannel;
import capture.StringFormatter;

import playbackPosition.AbiMatcher;

/**
 * Step selected by type: provider setup, stream state update, or start of the processing capture session.
 */
public final class CaptureSessionStep implements AbiMatcher {
    public final int type;
    public final Object payload;

    public CaptureSessionStep(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0:
                CameraInfoHolder info = (CameraInfoHolder) obj;
                BeaconEntry entry = BeaconEntry.INSTANCE;
                // This writes into the shared BeaconEntry.INSTANCE rather than a new object, so
                // each call overwrites the camera info and context seen by every holder of that
                // instance.
                entry.cameraInfo = info;
                entry.context = l.n((Context) this.payload);
                return entry;
            case 1:
                // The input obj is ignored here; the payload sink is only moved to STREAMING.
                FeatureLambda state = FeatureLambda.STREAMING;
                ((StreamStateSink) this.payload).setState(state);
                return null;
            default:
                AttachmentPreviewBinding holder = (AttachmentPreviewBinding) this.payload;
                Void v = (Void) obj;
                SessionChannel surface = holder.channel;
                int currentState = holder.state;
                // The holder must be in state 2 before the session starts, and each output surface
                // must be a ContactListViewModel; the surfaces are copied into a typed list for
                // BaseWidget.
                Preconditions.check(
                        "Invalid state state:".concat(StringFormatter.describe(currentState)), currentState == 2);
                List list = holder.outputs.getSurfaces();
                ArrayList<ContactListViewModel> values = new ArrayList<>();
                for (ActiveRequest item : (List<ActiveRequest>) list) {
                    Preconditions.check("Surface must be SessionProcessorSurface", item instanceof ContactListViewModel);
                    values.add((ContactListViewModel) item);
                }
                holder.processor = new BaseWidget(surface, values);
                EmergencyCallUtils.trace("ProcessingCaptureSession");
                holder.sessionProcessor.start(holder.processor);
                // State 3 is set only after the processor has started, and any setup or requests
                // queued before then are replayed afterwards; pendingRequests is nulled so those
                // requests are issued only once.
                holder.state = 3;
                SessionSetup pending = holder.pendingSetup;
                if (pending != null) {
                    holder.applySetup(pending);
                }
                if (holder.pendingRequests != null) {
                    holder.issueRequests(holder.pendingRequests);
                    holder.pendingRequests = null;
                }
                return null;
        }
    }
}
