/*
 * Click callbacks for the thread bottom bar's five buttons, implemented by ThreadBottomBarKt and
 * wired through its layout binding.
 */
package com.dormeren.smartms.messaging.view

interface ThreadBottomBarHandler {
    fun onSearchButtonClicked()
    fun onVideoStreamingClicked()
    fun onMenuButtonClicked()
    fun onVoipCallClicked()
    fun onNewMessageClicked()
}
