package com.dormeren.smartms.lib.logger

import com.dormeren.smartms.lib.template.file.IOFileStrategy
import java.io.File

/**
 * File source which accepts a single file which can be used by a [IoFileStrategyHolder].
 *
 * @param file log sink.
 * @param ioFileStrategy file reader and writer.
 */
internal class SingleFileSource(
    val file: File?,
    ioFileStrategy: IOFileStrategy
) : IoFileStrategyHolder(ioFileStrategy)
