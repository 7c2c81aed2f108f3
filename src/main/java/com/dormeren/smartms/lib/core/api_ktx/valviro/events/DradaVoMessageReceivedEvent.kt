package com.dormeren.smartms.lib.core.api_ktx.valviro.events

/**
 * Used when a man down message is received
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DradaVoMessageReceivedEvent {

    companion object {
        /**
         * This value uses dots while the other man down types use underscores, and listeners need
         * the exact form.
         */
        const val MAN_DOWN_MESSAGE_RECEIVED = "man.down.message.received"
    }

}
