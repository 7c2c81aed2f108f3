/*
 * Interface for a check that decides whether a fully qualified class name matches.
 */
package com.dormeren.smartms.lib.template.serialization;

public interface ClassNameMatcher {
	boolean matches(String className);
}
