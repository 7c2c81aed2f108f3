package app.activityresult

import kotlin.random.Random

// Random request codes from 0x10000 up to Int.MAX_VALUE
object RequestCodeGenerator : () -> Int by { 0x10000 + Random.nextInt(Int.MAX_VALUE - 0xffff) }
