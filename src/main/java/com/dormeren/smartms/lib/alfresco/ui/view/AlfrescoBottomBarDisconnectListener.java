/*
 * Turns a click on the bottom bar's disconnect control into an onDisconnect call on the bar's
 * listener, passing the bar's disconnect button rather than the clicked view.
 */
package com.dormeren.smartms.lib.alfresco.ui.view;

public final class AlfrescoBottomBarDisconnectListener implements android.view.View.OnClickListener {

    public final AlfrescoBottomBar bottomBar;

    public AlfrescoBottomBarDisconnectListener(AlfrescoBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public final void onClick(android.view.View view) {
        // The bar may have no listener; the click is then ignored rather than failing.
        if (bottomBar.getBarListener() != null) {
            bottomBar.getBarListener().onDisconnect(bottomBar.getAlfrescoDisconnectButton());
        }
    }
}
