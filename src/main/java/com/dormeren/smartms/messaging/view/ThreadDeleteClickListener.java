/*
 * Click listener that runs either the delete or the back handler of a ThreadDeleteViewKt, chosen
 * by the case index set at construction.
 */
package com.dormeren.smartms.messaging.view;

import android.view.View;

public final class ThreadDeleteClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ThreadDeleteViewKt threadDelete;

    public ThreadDeleteClickListener(ThreadDeleteViewKt threadDeleteViewKt, int caseIndex) {
        this.caseIndex = caseIndex;
        this.threadDelete = threadDeleteViewKt;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 deletes; every other value, not only 1, goes back.
        switch (this.caseIndex) {
            case 0:
                ThreadDeleteViewKt.handleDeleteClick(this.threadDelete, view);
                return;
            default:
                ThreadDeleteViewKt.handleBackClick(this.threadDelete, view);
                return;
        }
    }
}
