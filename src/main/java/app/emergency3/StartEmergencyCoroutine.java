/*
 * Coroutine body that starts an emergency and picks its path from the state of the STWEmergencyApi
 * singleton. When the active channel is of emergency call type, it does one of three things: logs
 * that the current user already raised the channel, shows a toast that the channel cannot be
 * raised, or updates the active call's parameters. Otherwise it asks the view model to start a
 * standard emergency call. It runs without suspending.
 */
package app.emergency3;

import com.dormeren.smartms.R;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StartEmergencyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

public final EmergencyViewModel viewModel;

public final Context context;

public StartEmergencyCoroutine(EmergencyViewModel emergencyViewModel, Context context, Continuation continuation) {
	super(2, continuation);
	this.viewModel = emergencyViewModel;
	this.context = context;
}

@Override
public final Continuation create(Object obj, Continuation continuation) {
	return new StartEmergencyCoroutine(this.viewModel, this.context, continuation);
}

@Override
public final Object invoke(Object obj, Object obj2) {
	return ((StartEmergencyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
}

@Override
public final Object invokeSuspend(Object obj) {
	CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;

	ResultKt.throwOnFailure(obj);
	EmergencyViewModel emergencyViewModel = this.viewModel;
	STWEmergencyApi api = STWEmergencyApi.INSTANCE;
	if (api.isActiveChannelEmergencyCallType()) {
		// This check comes before canRaiseChannelToEmergencyMode, so a channel the user already
		// raised is only logged, never reported with a toast.
		if (api.isExistRaisedChannelByCurrentUser()) {
			STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleStartVoipSession"), "EMERGENCY", "Already Exist raised channel by the current user");
		} else if (!api.canRaiseChannelToEmergencyMode()) {
			Toast.makeText(this.context, this.context.getString(R.string.warning_cannotSendChannelEmergencyCall), Toast.LENGTH_SHORT).show();
		} else {
			// With no active call, nothing is updated or logged on this path.
			STWVCall activeCall = STWCallManager.getInstance().getActiveCall();
			if (activeCall != null) {
				// The implicit floor request flag comes from the API setting, while the first
				// argument of updateCallParameter is always true here.
				boolean implicitFloorRequest = api.isAutomaticFloorControlForEmergencyAllowed();
				boolean callUpdated = activeCall.updateCallParameter(true, implicitFloorRequest);
				STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleStartVoipSession"), "EMERGENCY", "isCallUpdated = " + callUpdated + " - implicitFloorRequest = " + implicitFloorRequest);
			}
		}
	} else {
		// Recipient type starts at 1 and becomes 2 when channel-dependent emergencies are allowed.
		// For example, with that setting off, startEmergency receives the context, 4 and 1.
		int recipientType = 1;
		if (api.isChannelDependantEmergencyAllowed()) {
			recipientType = 2;
		}
		STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyStandardCallAction"), "EMERGENCY", "StartEmergencyCall with recipient type : " + recipientType);
		emergencyViewModel.startEmergency(this.context, 4, recipientType);
	}
	return Unit.INSTANCE;
}
}
