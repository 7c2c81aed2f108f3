@file:JvmName("TextSegments")

package app.text

/** The part of a path or URI text after its last '/' (the whole text when it has none), e.g. a media id. */
fun String.lastSegment(): String = substringAfterLast('/')
