/*
 * Dialog click listener that routes a button click, with a stored context and index, to one of two
 * delete handlers in MessageUseCase.
 */
package com.dormeren.smartms.messaging.usecase;

import android.content.Context;
import android.content.DialogInterface;

public final class UseCaseClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final int index;
    // Selects which MessageUseCase handler receives the click
    public final int mode;

    public UseCaseClickListener(Context context, int index, int mode) {
        this.mode = mode;
        this.context = context;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                MessageUseCase.onDeleteForEveryoneSelected(context, index, dialogInterface, i);
                break;
            // Any mode other than 0, such as 1 or -1, selects delete-for-self.
            default:
                MessageUseCase.onDeleteForSelfSelected(context, index, dialogInterface, i);
        }
    }
}
