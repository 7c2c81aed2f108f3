package app.voip2

import java.io.File
import java.io.FilenameFilter

/**
 * Accepts the files whose name starts with the prefix followed by "-".
 */
class PrefixFilenameFilter(val prefix: String) : FilenameFilter {
    override fun accept(dir: File?, filename: String): Boolean {
        // The dash is needed so a prefix such as "a" does not match "ab-x" files; "a-x" matches.
        return filename.startsWith("$prefix-")
    }

}
