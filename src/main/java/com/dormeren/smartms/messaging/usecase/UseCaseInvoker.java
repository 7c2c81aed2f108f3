package com.dormeren.smartms.messaging.usecase;

import android.app.Activity;
import android.content.Context;

import com.dormeren.smartms.voip.viewmodel.VoipSessionContactDetailViewModel;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import androidx.activity.result.ActivityResultLauncher;

/**
 * A deferred factory call. The mode selects the target, and the five generic slots are cast to
 * that target's parameter types.
 */
public final class UseCaseInvoker implements Function0 {

    public final Context context;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fifth;
    public final Object fourth;
    // Selects which factory is called and how the stored values are cast
    public final int mode;

    /**
     * The mode and the runtime types of the arguments must agree: with mode 0, the first three
     * must be ActivityResultLauncher and the last two Function1; with any other mode, first must be the
     * view model and the rest Set. A mismatch fails only when invoke runs.
     */
    public UseCaseInvoker(Context context, Object first, Object second, Object third, Object fourth, Object fifth, int mode) {
        this.mode = mode;
        this.context = context;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke() {
        Context context;
        Object first;
        Object second;
        Object third;
        Object fourth;
        Object fifth;
        switch (mode) {
            case 0:
                context = this.context;
                first = this.first;
                second = this.second;
                third = this.third;
                fourth = this.fourth;
                fifth = this.fifth;
                return MessageUseCase.buildVideoOptionsDialog((Activity) context, (ActivityResultLauncher) first, (ActivityResultLauncher) second, (ActivityResultLauncher) third, (Function1) fourth, (Function1) fifth);
            default:
                context = this.context;
                first = this.first;
                second = this.second;
                third = this.third;
                fourth = this.fourth;
                fifth = this.fifth;
                return VoipSessionContactDetailViewModel.createPagingSource(context, (VoipSessionContactDetailViewModel) first, (Set) second, (Set) third, (Set) fourth, (Set) fifth);
        }
    }
}
