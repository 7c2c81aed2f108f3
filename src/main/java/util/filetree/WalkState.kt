/*
 * One level of a file walk: step yields the next file, or null when the level is done.
 */
package util.filetree

import java.io.File

abstract class WalkState(val root: File) {

    abstract fun step(): File?
}
