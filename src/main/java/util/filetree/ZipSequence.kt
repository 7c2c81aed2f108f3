/*
 * A Sequence whose iterator depends on which constructor built it. kind records the constructor,
 * and source and direction hold its two arguments, except that the File constructor fixes
 * direction to BOTTOM_UP. iterator() builds a new iterator on each call and passes it this whole
 * object, whose fields the iterator reads back.
 */
package util.filetree

import java.io.File
import node.Node
import sequence.FlatteningIterator
import sequence.GeneratorIterator
import kotlin.sequences.Sequence
import sequence.ZipIterator

class ZipSequence: Sequence<Any> {

    val kind: Int
    val source: Any?
    val direction: Any?

    constructor(source: File) {
        kind = 0
        this.source = source
        direction = Direction.BOTTOM_UP
    }

    constructor(seedFunction: () -> Any, getNextValue: (Any) -> Any) {
        kind = 1
        source = seedFunction
        direction = getNextValue
    }

    constructor(first: Node, second: Node) {
        kind = 2
        source = first
        direction = second
    }

    constructor(sequence: Sequence<*>, transform: (Any) -> Any) {
        kind = 3
        source = sequence
        direction = transform
    }

    override fun iterator(): Iterator<Any> {
        // Any kind other than 0, 1 and 2 gets FlatteningIterator; since only the constructors set
        // kind, that case is kind 3.
        return when (kind) {
            0 -> FileTreeIterator(this)
            1 -> GeneratorIterator(this)
            2 -> ZipIterator(this)
            else -> FlatteningIterator(this)
        }
    }
}
