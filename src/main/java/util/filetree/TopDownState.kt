/*
 * Walks one directory top-down: step returns the directory itself first, then its entries in
 * listFiles order, then null. The listing is only taken after the root has been returned.
 */
package util.filetree

import java.io.File

class TopDownState(val walker: FileTreeIterator, rootDir: File) : DirectoryState(rootDir) {

    var rootVisited = false

    var children: Array<out File>? = null

    var child = 0

    override fun step(): File? {
        // the directory itself comes before its children
        if (!rootVisited) {
            rootVisited = true

            return root
        }

        with(children) {
            if (this != null && child >= size) return null
        }

        if (children == null) {
            children = root.listFiles()

            with(children) {
                // A null or empty listing ends the state at once. FileTreeIterator pops the state
                // on that null, so the listing is not requested again.
                if (this == null || isEmpty()) {
                    return null
                }
            }
        }

        return children!![child++]
    }
}
