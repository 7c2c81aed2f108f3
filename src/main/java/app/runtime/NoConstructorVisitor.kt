package app.runtime

import kotlin.Unit
import com.dormeren.smartms.lib.core.data.provider.f_2
import app.runtime.C_2
import zm.i_2

/** Visitor that reports an error every time it meets a constructor. */
class NoConstructorVisitor(owner: C_2) : f_2<Unit?>(owner) {
    /**
     * Any constructor descriptor reaching this visitor throws, with the descriptor in the message.
     */
    override fun B(descriptor: i_2, data: Unit?): Nothing {
        throw IllegalStateException("No constructors should appear here: $descriptor")
    }
}
