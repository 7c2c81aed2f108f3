/*
 * An empty final class with no fields or methods, so nothing in it runs.
 */
package com.dormeren.smartms.common.security.activity;

public final class EmptySecurityActivityStub {
}
