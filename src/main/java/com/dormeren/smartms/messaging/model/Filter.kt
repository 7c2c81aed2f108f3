/*
 * The kinds of conversation filter a chip can apply.
 */
package com.dormeren.smartms.messaging.model

enum class Filter {
    None, // No filter
    Unread,
    Photos,
    Videos,
    Audios,
    Links,
    Documents,
}
