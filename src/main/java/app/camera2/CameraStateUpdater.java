/*
 * Routes a CameraBase value into one of CameraViewModel's state flows, and caseIndex picks which
 * flow. Each call to invoke or create makes a fresh instance with the same view model and index
 * and stores the first argument in input. invoke then runs invokeSuspend right away with Unit.
 * invokeSuspend rethrows a failed result, casts input and sets the chosen flow. Indices 2, 4 and 5
 * all write cameraState. Any index other than 0 to 5 writes recordingState.
 */
package app.camera2;

import app.details.CameraBase;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/**
 * A coroutine body with two parameters and no suspension points: each run finishes in one
 * invokeSuspend call and returns Unit.
 */
public final class CameraStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Fixed for the life of the instance and copied into every instance that create or invoke
     * builds, so a chain of copies keeps writing the same flow.
     */
    public final int caseIndex;
    /**
     * Set only after construction, by create or invoke, so an instance built directly with the
     * constructor holds null here until one of them fills it in.
     */
    public Object input;
    public final CameraViewModel viewModel;

    public CameraStateUpdater(CameraViewModel viewModel, Continuation completion, int caseIndex) {
        // Arity 2 matches the Function2 contract that invoke implements.
        super(2, completion);
        this.caseIndex = caseIndex;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // The branches differ only in the index they pass on. The default maps any unknown index
        // to 6: an instance with index 9 yields a copy with index 6, and invokeSuspend sends both
        // of them to recordingState.
        switch (caseIndex) {
            case 0:
                CameraStateUpdater cameraStateUpdater0 = new CameraStateUpdater(viewModel,completion,0);
                cameraStateUpdater0.input = obj;
                return cameraStateUpdater0;
            case 1:
                CameraStateUpdater cameraStateUpdater1 = new CameraStateUpdater(viewModel,completion,1);
                cameraStateUpdater1.input = obj;
                return cameraStateUpdater1;
            case 2:
                CameraStateUpdater cameraStateUpdater2 = new CameraStateUpdater(viewModel,completion,2);
                cameraStateUpdater2.input = obj;
                return cameraStateUpdater2;
            case 3:
                CameraStateUpdater cameraStateUpdater3 = new CameraStateUpdater(viewModel,completion,3);
                cameraStateUpdater3.input = obj;
                return cameraStateUpdater3;
            case 4:
                CameraStateUpdater cameraStateUpdater4 = new CameraStateUpdater(viewModel,completion,4);
                cameraStateUpdater4.input = obj;
                return cameraStateUpdater4;
            case 5:
                CameraStateUpdater cameraStateUpdater5 = new CameraStateUpdater(viewModel,completion,5);
                cameraStateUpdater5.input = obj;
                return cameraStateUpdater5;
            default:
                CameraStateUpdater cameraStateUpdater6 = new CameraStateUpdater(viewModel,completion,6);
                cameraStateUpdater6.input = obj;
                return cameraStateUpdater6;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The cast happens before the switch, so a first argument that is not a CameraBase fails
        // with ClassCastException for every index. create, by contrast, stores its argument
        // without any cast.
        CameraBase cameraBasePreloadedCameraState_step = (CameraBase)obj;
        Continuation completion1 = (Continuation)obj2;
        switch (caseIndex) {
            case 0:
                CameraStateUpdater completion4 = new CameraStateUpdater(viewModel, completion1,0);
                completion4.input = cameraBasePreloadedCameraState_step;
                // invokeSuspend never suspends, so this returns Unit to the caller at once rather
                // than a suspension marker.
                return completion4.invokeSuspend(Unit.INSTANCE);
            case 1:
                CameraStateUpdater completion5 = new CameraStateUpdater(viewModel,completion1,1);
                completion5.input = cameraBasePreloadedCameraState_step;
                return completion5.invokeSuspend(Unit.INSTANCE);
            case 2:
                CameraStateUpdater completion6 = new CameraStateUpdater(viewModel,completion1, 2);
                completion6.input = cameraBasePreloadedCameraState_step;
                return completion6.invokeSuspend(Unit.INSTANCE);
            case 3:
                CameraStateUpdater completion7 = new CameraStateUpdater(viewModel,completion1,  3);
                completion7.input = cameraBasePreloadedCameraState_step;
                return completion7.invokeSuspend(Unit.INSTANCE);
            case 4:
                CameraStateUpdater completion8 = new CameraStateUpdater(viewModel, completion1, 4);
                completion8.input = cameraBasePreloadedCameraState_step;
                return completion8.invokeSuspend(Unit.INSTANCE);
            case 5:
                CameraStateUpdater completion9 = new CameraStateUpdater(viewModel, completion1, 5);
                completion9.input = cameraBasePreloadedCameraState_step;
                return completion9.invokeSuspend(Unit.INSTANCE);
            default:
                CameraStateUpdater completion10 = new CameraStateUpdater(viewModel, completion1, 6);
                completion10.input = cameraBasePreloadedCameraState_step;
                return completion10.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Each case index forwards the received value to one of the view model's state flows.
        MutableStateFlow mutableStateFlow;
        switch (caseIndex) {
            case 0:
                // Rethrows the exception if obj is a failed Result. invoke always passes Unit, so
                // this only throws when the coroutine machinery resumes with a failure.
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase0 = (CameraBase)input;
                mutableStateFlow = viewModel.previewState;
                mutableStateFlow.setValue(cameraBase0);
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase1 = (CameraBase)input;
                mutableStateFlow = viewModel.imageState;
                mutableStateFlow.setValue(cameraBase1);
                return Unit.INSTANCE;
            case 2:
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase2 = (CameraBase)input;
                // Indices 2, 4 and 5 share this flow, so whichever of them runs last decides its
                // value.
                mutableStateFlow = viewModel.cameraState;
                mutableStateFlow.setValue(cameraBase2);
                return Unit.INSTANCE;
            case 3:
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase3 = (CameraBase)input;
                mutableStateFlow = viewModel.torchState;
                mutableStateFlow.setValue(cameraBase3);
                return Unit.INSTANCE;
            case 4:
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase4 = (CameraBase)input;
                mutableStateFlow = viewModel.cameraState;
                mutableStateFlow.setValue(cameraBase4);
                return Unit.INSTANCE;
            case 5:
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase5 = (CameraBase)input;
                mutableStateFlow = viewModel.cameraState;
                mutableStateFlow.setValue(cameraBase5);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                CameraBase cameraBase6 = (CameraBase)input;
                // Also reached by every index outside 0 to 5, not just 6.
                mutableStateFlow = viewModel.recordingState;
                mutableStateFlow.setValue(cameraBase6);
                return Unit.INSTANCE;
        }
    }
}
