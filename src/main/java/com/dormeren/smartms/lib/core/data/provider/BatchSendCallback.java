/*
 * Routes the outcome of one batch upload request to the sender that owns the batch: kind 0 goes to
 * GeolocationDataSender and any other kind goes to BeaconDataSender. Each callback logs under the
 * GEOLOC tag and then reports to that sender. A success or a transport failure passes the batch's
 * token, while an error response passes the failing request's uuid.
 */
package com.dormeren.smartms.lib.core.data.provider;

import android.util.Pair;

import app.sip.RequestRecord;
import app.beacon.BeaconDataSender;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.core.service.geoloc.GeolocationDataSender;
import app.sip.request.BaseRequest;

public final  class BatchSendCallback extends DataProvider {
    /**
     * Only 0 selects the geolocation path; every other value, such as 1 or -1, reaches the default
     * branch and the beacon sender.
     */
    public final int kind;
    /**
     * Its token names the batch to the senders in onSuccess and onFailure.
     */
    public final RequestRecord batch;
    public BatchSendCallback(RequestRecord batch, int kind) {
        super(24);
        this.kind = kind;
        this.batch = batch;
    }

    @Override
    public final void onSuccess(Object object) {
        switch (kind) {
            default:
                // The payload must be a String, or this cast throws ClassCastException before the
                // sender is told of the success.
                String result = (String) object;
                Logger.d(Pair.create("RequestHelper", "onSuccessed"), "GEOLOC",
                        "BeaconBatch sent successfully!");
                BeaconDataSender.INSTANCE.onRequestSent(batch.token);
                return;
            case 0:
                result = (String) object;
                Logger.d(Pair.create("RequestHelper", "onSuccessed"), "GEOLOC",
                        "LocationBatch sent successfully!");
                GeolocationDataSender.INSTANCE.handleRequestSuccessfullySent(batch.token);
                return;
        }
    }

    @Override
    public final void onError(BaseRequest request, int code) {
        switch (kind) {
            default:
                Logger.e(Pair.create("RequestHelper", "onError"), "GEOLOC",
                        "BeaconBatch not sent --> error =$error");
                // Unlike onSuccess and onFailure, this passes the uuid of the request handed to
                // the callback rather than the batch token.
                BeaconDataSender.INSTANCE.onRequestFailed(request.uuid);
                return;
            case 0:
                Logger.e(Pair.create("RequestHelper", "onError"), "GEOLOC",
                        "LocationBatch not sent --> error =$error");
                GeolocationDataSender.INSTANCE.handleRequestFailed(request.uuid);
                return;
        }
    }

    @Override
    public final void onFailure(String failure) {
        switch (kind) {
            default:
                Logger.e(Pair.create("RequestHelper", "onFailed"), "GEOLOC",
                        "BeaconBatch not sent --> failure = $f");
                BeaconDataSender.INSTANCE.onRequestFailed(batch.token);
                return;
            case 0:
                Logger.e(Pair.create("RequestHelper", "onFailed"), "GEOLOC",
                        "LocationBatch not sent --> failure = $f");
                GeolocationDataSender.INSTANCE.handleRequestFailed(batch.token);
                return;
        }
    }

}
