/*
 * Call receiver for video streaming calls. It builds an Intent that opens VideoStreamingActivity
 * with the call's session identifier under the call_id extra, and it reports auto-answer type 0
 * and the required permission as granted in every case. For simultaneous calls it logs and returns
 * 3 when existTwoAudioCalls() is true, and otherwise leaves the choice to BaseCallReceiver.
 */
package app.call.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.call.base.BaseCallReceiver;

public final class VideoStreamingCallReceiver extends BaseCallReceiver {
    public VideoStreamingCallReceiver(Context context, STWVCall call) {
        super(context, call);
    }

    @Override
    public final int getAutoAnswerType() {
        return 0;
    }

    @Override
    public final Intent createCallIntent() {
        Intent intent = new Intent(getContext(), VideoStreamingActivity.class);
        intent.putExtra("call_id", getCall().getSessionIdentifier());
        // setFlags replaces any flags already on the Intent, then addFlags ORs the second value
        // in, so both values end up set.
        intent.setFlags(268435456);
        intent.addFlags(67108864);
        return intent;
    }

    @Override
    public final boolean isRequiredPermissionGranted() {
        return true;
    }

    @Override
    public final int simultaneousCallsBehavior(STWVCall call, STWVCall otherCall) {
        if (existTwoAudioCalls()) {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseCallReceiver", "simultaneousCallsBehavior"), "VOIP", "call need to be putted as waiting call");
            return 3;
        }
        return super.simultaneousCallsBehavior(call, otherCall);
    }
}
