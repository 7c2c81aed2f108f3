/*
 * Sets the JVM class name of this file, which holds one private constant.
 */
@file:JvmName("IntentUtilKt")

package com.dormeren.smartms.voip.util

private const val CLASS_NAME = "IntentUtil"
