/*
 * Walks one directory bottom-up: step returns each entry of a single listing, then the directory
 * itself, then null. For a directory holding a and b, the results are a, b, the directory, null.
 */
package util.filetree

import java.io.File

class BottomUpState(val walker: FileTreeIterator, rootDir: File) : DirectoryState(rootDir) {

    var rootVisited = false

    var children: Array<File>? = null

    var child = 0

    var failed = false

    override fun step(): File? {
        if (!failed && children == null) {
            children = root.listFiles()

            if (children == null) {
                // A null listing is remembered so that listFiles is not called again, and step
                // moves straight on to returning the root.
                failed = true
            }
        }

        with(children) {
            if (this != null && child < size) return this[child++]
        }

        // the directory itself comes after all of its children
        if (!rootVisited) {
            rootVisited = true
            return root
        }
        else return null
    }
}
