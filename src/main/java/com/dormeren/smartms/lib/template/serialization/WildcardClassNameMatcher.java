package com.dormeren.smartms.lib.template.serialization;

/**
 * Matches a class name against a wildcard pattern, where '*' stands for any run of characters and
 * '?' for exactly one character. The match is case sensitive.
 */
final class WildcardClassNameMatcher implements ClassNameMatcher {

    private final String pattern;

    public WildcardClassNameMatcher(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean matches(String className) {
        return wildcardMatch(className, 0, 0);
    }

    private boolean wildcardMatch(String name, int n, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                for (int i = n; i <= name.length(); i++) {
                    if (wildcardMatch(name, i, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (n >= name.length() || (c != '?' && c != name.charAt(n))) {
                return false;
            }
            n++;
            p++;
        }
        return n == name.length();
    }
}
