/*
 * Holds a file-private constant with the class name, visible only here.
 */
package com.dormeren.smartms.messaging.view

private const val CLASS_NAME = "ThreadDeleteViewKt"
