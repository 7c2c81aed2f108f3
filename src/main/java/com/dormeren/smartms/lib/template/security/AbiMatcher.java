package com.dormeren.smartms.lib.template.security;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;

/**
 * Owner lookups used by SecureFileUtil's secure-directory check.
 */
final class AbiMatcher {
    private AbiMatcher() {
    }

    /** The Android "system" user, which may own directories above the app's own. */
    static UserPrincipal findSystemPrincipal(UserPrincipalLookupService lookupService) throws IOException {
        return lookupService.lookupPrincipalByName("system");
    }

    /** The superuser, trusted owner of the file system's top directories. */
    static UserPrincipal findDefaultPrincipal(UserPrincipalLookupService lookupService) throws IOException {
        return lookupService.lookupPrincipalByName("root");
    }

    /** The first {@code count} name elements of {@code path}, relative to its root. */
    static Path getPathNameAt(Path path, int count) {
        return path.subpath(0, count);
    }
}
