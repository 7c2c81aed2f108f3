/*
 * Chooses which result header text the search header holder shows.
 */
package com.dormeren.smartms.messaging.viewholder

enum class HeaderType {
    Conversations,
    Messages
}
