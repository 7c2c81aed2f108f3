/*
 * Declares the callbacks that a message screen's action bar raises, one for each button or menu
 * action. Every callback takes no arguments except onCallBackInitiator, which receives the admin
 * initiator string.
 */
package com.dormeren.smartms.messaging.view

interface MessageActionBarClicked {
    fun onBackButtonClicked()
    fun onRecipientNamesIconClicked()
    fun onEditGroupNameClicked()
    fun onRecipientListIconClicked()
    fun onRecipientCallButtonClicked()
    fun onConferenceCallButtonClicked()
    fun onVideoConferenceButtonClicked()
    fun onThreadRecipientOptionClicked()
    fun onGeolocationActionClicked()
    fun onProcessIconClicked()
    fun onJoinCallButtonClicked()
    fun onOneClickPttButtonClicked()
    fun onStartPttClicked()
    fun onCallBackInitiator(adminInitiator: String)
    fun onForwardMessagesClicked()
}
