/*
 * Holds a file-private class-name constant that only code in this file can see.
 */
package com.dormeren.smartms.voip.fragment

private const val CLASS_NAME = "ChannelFragmentKt"
