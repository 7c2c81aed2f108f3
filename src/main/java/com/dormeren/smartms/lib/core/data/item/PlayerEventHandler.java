/*
 * Routes player events to one of two static handlers of STWStackVoipPlayer, chosen once by the
 * type given at construction.
 */
package com.dormeren.smartms.lib.core.data.item;

import com.dormeren.smartms.voip.file.Player;

public final class PlayerEventHandler implements Player.EventHandlerInterface {

    public final int handlerType;

    public final STWStackVoipPlayer player;

    public PlayerEventHandler(STWStackVoipPlayer player, int type) {
        this.handlerType = type;
        this.player = player;
    }


    @Override
    public final boolean onEvent(Player.Event e) {
        // Type 0 goes to the beep handler; every other value, such as 1 or -1, goes to the init
        // handler, and that handler's boolean result is returned.
        switch (handlerType){
            case 0 : return STWStackVoipPlayer.handleBeepEvent(player, e);
            default: return STWStackVoipPlayer.handleInitEvent(player, e);
        }
    }
}
