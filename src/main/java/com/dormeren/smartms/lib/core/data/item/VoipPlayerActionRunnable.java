/*
 * Wraps one STWStackVoipPlayer routine as a Runnable, chosen by an int code fixed at construction,
 * so the choice can be passed around as a task. Codes 0, 1 and 2 each pick their own routine, and
 * any other code, such as 3 or -1, runs runBeepStop.
 */
package com.dormeren.smartms.lib.core.data.item;

public final class VoipPlayerActionRunnable
        implements Runnable {

    public final int actionCode;
    public final STWStackVoipPlayer player;

    public VoipPlayerActionRunnable(STWStackVoipPlayer player, int actionCode) {
        this.actionCode = actionCode;
        this.player = player;
    }

    @Override
    public final void run() {
        // actionCode selects which player routine this task runs
        switch (actionCode) {
            case 0:
                STWStackVoipPlayer.runProgressLoop(player);
                break;
            case 1:
                STWStackVoipPlayer.runInitStopRetry(player);
                break;
            case 2:
                STWStackVoipPlayer.runInitStop(player);
                break;
            default:
                STWStackVoipPlayer.runBeepStop(player);
        }
    }
}
