package com.dormeren.smartms.lib.logger

import com.dormeren.smartms.lib.template.file.IOFileStrategy
import java.io.File
import java.io.FileFilter

/**
 * File source which accepts a directory which can be used by a [IoFileStrategyHolder].
 *
 * @param directory log sink.
 * @param ioFileStrategy file reader and writer.
 * @param filter file filtering procedure based on file naming convention.
 */
internal class FilteredDirectoryFileSource(
    val directory: File,
    ioFileStrategy: IOFileStrategy,
    val filter: FileFilter
) : IoFileStrategyHolder(ioFileStrategy)
