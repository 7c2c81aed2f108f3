package com.dormeren.smartms.lib.template.serialization;

import java.util.regex.Pattern;

/**
 * Matches a class name against a regular expression.
 */
final class RegexpClassNameMatcher implements ClassNameMatcher {

    private final Pattern pattern;

    public RegexpClassNameMatcher(Pattern pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Null pattern");
        }
        this.pattern = pattern;
    }

    @Override
    public boolean matches(String className) {
        return pattern.matcher(className).matches();
    }
}
