/*
 * Iterates a file tree lazily using a stack of walk states. computeNext steps the top state and
 * pops it once it returns null, so its parent resumes. A plain file or a state's own root is
 * emitted. Any other subdirectory gets a new state pushed, and that state's order decides whether
 * the directory comes before or after its contents.
 */
package util.filetree

import app.util6.AbstractIterator
import java.io.File
import java.util.ArrayDeque

class FileTreeIterator(val walkConfig: ZipSequence) : AbstractIterator<File>() {

    val stack = ArrayDeque<WalkState>()

    init {
        // state 2: no more elements
        if ((walkConfig.source as File).isDirectory) stack.push(createState(walkConfig.source as File)) else if ((walkConfig.source as File).isFile) stack.push(AcceptAllFilter(walkConfig.source as File)) else state = 2
    }

    override fun computeNext() {
        var file: File? = null
        while (true) {
            val top = stack.peek()
            if (top == null) {
                file = null
                break
            }
            file = top.step()
            if (file == null) {
                stack.pop()
                continue
            }
            // a state's own root or a plain file is returned; a subdirectory gets a state of its own
            if (file == top.root || !file.isDirectory) {
                break
            }
            if (stack.size >= Int.MAX_VALUE) {
                break
            }
            stack.push(createState(file))
        }
        if (file != null) {
            nextValue = file
            state = 1
        } else {
            state = 2
        }
    }

    fun createState(rootDir: File): DirectoryState {
        // ZipSequence's File constructor always sets BOTTOM_UP.
        return when (walkConfig.direction as Direction) {
            Direction.TOP_DOWN -> TopDownState(this, rootDir)
            Direction.BOTTOM_UP -> BottomUpState(this, rootDir)
        }
    }
}
