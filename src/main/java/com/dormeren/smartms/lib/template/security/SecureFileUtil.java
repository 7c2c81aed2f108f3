package com.dormeren.smartms.lib.template.security;


import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Set;

/**
 * The SecureFileUtil class
 */
public class SecureFileUtil {

    private static final String EMPTY_CONTENT = "";

    private SecureFileUtil() {
    }



    /**
     * True only when actualOwner differs from all four other principals; a null ownerUser makes
     * the result false, so that case never causes a rejection.
     */
    private static boolean checkDirOwnedBySomeoneElse(UserPrincipal appOwner,
                                                      UserPrincipal systemOwner,
                                                      UserPrincipal defaultOwner,
                                                      UserPrincipal actualOwner,
                                                      UserPrincipal ownerUser) {

        return !appOwner.equals(actualOwner)
                && !systemOwner.equals(actualOwner)
                && (ownerUser != null && !ownerUser.equals(actualOwner))
                && !defaultOwner.equals(actualOwner);
    }

    /**
     * True when ownerUser exists and equals the system or the app principal; isInSecureDir uses it
     * to allow group- or other-writable entries owned by either.
     */
    private static boolean checkUserPrincipal(UserPrincipal appUser,
                                              UserPrincipal systemUser,
                                              UserPrincipal ownerUser) {

        return ownerUser != null
                && (ownerUser.equals(systemUser) || ownerUser.equals(appUser));
    }

    /**
     * Owner of the parent of the files directory, or null below API 26, when that parent is
     * missing, or when reading the owner fails.
     */
    private static UserPrincipal getOwnerUserPrincipal(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getFilesDir().getParentFile() != null) {

            Path path = context.getFilesDir().getParentFile().toPath();
            try {
                return Files.getOwner(path);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }


    /**
     * Returns filePath unchanged when it lies outside the parent of the files directory. Otherwise
     * it climbs one more level and removes that directory's absolute and canonical paths: with
     * package directory /d/u/pkg, the path /d/u/pkg/files/a becomes /pkg/files/a.
     */
    private static String getRelativeFilePath(Context context, String filePath) throws IOException {
        File currentPackageDir = context.getFilesDir().getParentFile();
        if (currentPackageDir != null) {
            if (filePath.startsWith(currentPackageDir.getAbsolutePath()) ||
                    filePath.startsWith(currentPackageDir.getCanonicalPath())) {
                if (currentPackageDir.getParentFile() != null) {
                    currentPackageDir = currentPackageDir.getParentFile();
                }
            } else {
                return filePath;
            }
        }
        String filePrefix = currentPackageDir != null ? currentPackageDir.getAbsolutePath() : null;
        String filePrefixCanonicalPath = currentPackageDir != null ? currentPackageDir.getCanonicalPath() : null;
        return (isEmpty(filePrefix) ? filePath : filePath.replace(filePrefix, EMPTY_CONTENT)).replace(
                isEmpty(filePrefixCanonicalPath) ? EMPTY_CONTENT : filePrefixCanonicalPath, EMPTY_CONTENT);
    }


    /**
     * From API 26 returns the principal from AbiMatcher.findSystemPrincipal, falling back to
     * defaultUser when that is null or the lookup fails; below API 26 returns null.
     */
    private static UserPrincipal getSystemUserPrincipal(UserPrincipalLookupService lookupService,
                                                        UserPrincipal defaultUser) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UserPrincipal systemOwner = null;
            try {
                systemOwner = AbiMatcher.findSystemPrincipal(lookupService);
            } catch (IOException ignored) {
            }
            return systemOwner != null ? systemOwner : defaultUser;
        }
        return null;
    }

    /**
     * Whitespace-only strings count as empty, so validateFilePath rejects a path of spaces.
     */
    private static boolean isEmpty(CharSequence str) {
        if (str == null) {
            return true;
        }
        return TextUtils.isEmpty(str.toString().trim());
    }

    /**
     * Returns false as soon as a component is owned by an unexpected principal, is group- or
     * other-writable without being owned by the app or system principal, or cannot be read; a
     * symbolic link is checked by recursing on its target with one less depth. Starting from depth
     * 5, a chain of five links in a row reaches depth 0 and fails.
     */
    private static boolean isInSecureDir(Context context, String pathname,
                                         UserPrincipal appUserPrincipal,
                                         int symlinksRecursiveDepth) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        if (symlinksRecursiveDepth <= 0) {
            return false;
        }

        File file = SecureFile.createSecureFile(pathname);
        if (file == null) {
            return false;
        }

        Path path = file.toPath();
        if (!path.isAbsolute()) {
            path = path.toAbsolutePath();
        }

        FileSystem fileSystem = Paths
                .get(path.getRoot().toString())
                .getFileSystem();

        UserPrincipalLookupService lookupService = fileSystem
                .getUserPrincipalLookupService();
        UserPrincipal defaultOwner;
        try {
            defaultOwner = AbiMatcher.findDefaultPrincipal(lookupService);
            // When no app principal is passed in, it is looked up from the user.name system
            // property and then handed down through recursive calls.
            appUserPrincipal = appUserPrincipal != null
                    ? appUserPrincipal
                    : lookupService.lookupPrincipalByName(System.getProperty("user.name"));

            if (defaultOwner == null || appUserPrincipal == null) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        UserPrincipal fileOwner;
        UserPrincipal userPrincipal;
        UserPrincipal ownerUser = getOwnerUserPrincipal(context);
        for (int i = 1; i <= path.getNameCount(); i++) {
            Path errPath = path.getRoot();
            errPath = Paths.get(errPath.toString(), AbiMatcher.getPathNameAt(path, i).toString());
            try {
                if (Files.isSymbolicLink(errPath)) {
                    String symbolicErr = Files.readSymbolicLink(errPath).toFile().getAbsolutePath();
                    if (!isInSecureDir(context, symbolicErr, appUserPrincipal,
                            symlinksRecursiveDepth - 1)) {
                        return false;
                    }
                } else if (!Files.exists(errPath)) {
                    // Components after the first missing one are never inspected, so a path to a
                    // file not yet created can pass.
                    return true; // If reached not existing path end it
                } else {
                    fileOwner = Files.getOwner(errPath);
                    userPrincipal = getSystemUserPrincipal(lookupService, defaultOwner);

                    UserPrincipal systemUser = userPrincipal != null ? userPrincipal : defaultOwner;
                    // Once null it is replaced with defaultOwner, and that value stays for the
                    // rest of the loop.
                    ownerUser = ownerUser != null ? ownerUser : defaultOwner;
                    if (checkDirOwnedBySomeoneElse(appUserPrincipal,
                            defaultOwner, ownerUser,
                            fileOwner,
                            systemUser)) {
                        return false;
                    }

                    PosixFileAttributes attrs = Files.readAttributes(errPath,
                            PosixFileAttributes.class);
                    // userPrincipal is reused here to hold the owner from the POSIX attributes for
                    // the writable check.
                    userPrincipal = attrs.owner();
                    Set<PosixFilePermission> permissions = attrs.permissions();
                    if ((permissions.contains(PosixFilePermission.GROUP_WRITE) || permissions
                            .contains(PosixFilePermission.OTHERS_WRITE))
                            && !checkUserPrincipal(appUserPrincipal,
                            systemUser, userPrincipal)) {
                        return false;
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewrites paths under the package directory onto the canonical path of its parent, then
     * returns true if the file or any ancestor is a symbolic link, or if canonicalising the final
     * name changes its relative path.
     */
    private static boolean isSymbolicLink(Context context, File file) throws IOException {
        String filePath = file.getAbsolutePath();
        String relativePath = getRelativeFilePath(context, filePath);
        File packageDir = context.getFilesDir().getParentFile();
        if (!relativePath.equals(filePath) && packageDir != null && packageDir.getParentFile() != null) {
            filePath = packageDir.getParentFile().getCanonicalPath() + relativePath;
        }
        File secureFile = SecureFile.createSecureFile(filePath);
        if (secureFile == null) {
            return false;
        }
        if (isSymlink(secureFile)) {
            return true;
        }
        File parentFile = secureFile.getParentFile();
        while (parentFile != null) {
            if (isSymlink(parentFile)) {
                return true;
            }
            parentFile = parentFile.getParentFile();
        }
        return isSymlinkUsingCanonicalPath(context, secureFile);
    }

    private static boolean isSymlink(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Files.isSymbolicLink(file.toPath());
    }

    /**
     * Resolves only the parent canonically and re-appends the name, then compares relative forms
     * of that path's full canonical path and the original absolute path; a difference means some
     * part, including the last name, resolves elsewhere.
     */
    private static boolean isSymlinkUsingCanonicalPath(Context context, File file) throws IOException {
        File fileN = null;
        if (file.getParentFile() == null) {
            fileN = file;
        } else {
            File fileC = file.getParentFile().getCanonicalFile();
            fileN = new File(fileC, file.getName());
        }
        return !getRelativeFilePath(context, fileN.getCanonicalPath()).equals(
                getRelativeFilePath(context, file.getAbsolutePath()));
    }

    /**
     * Throws NullPointerException for a null or blank path and FileNotFoundException for a missing
     * file; isCheckURI only skips that existence check.
     */
    public static boolean validateFilePath(Context context, String filePathToCheck,
                                           boolean isCheckURI) throws NullPointerException, IOException {
        if (isEmpty(filePathToCheck)) {
            throw new NullPointerException("File path must not be null");
        }
        File file = SecureFile.createSecureFile(filePathToCheck);
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        if (!isCheckURI && !file.exists()) {
            throw new FileNotFoundException("File not exist");
        }
        if (file.getPath().startsWith("content://")) {
            return true;
        }
        // True only when isInSecureDir accepts the path with link depth 5 and isSymbolicLink finds
        // no link; isSymbolicLink is not called when the first check fails.
        return !isInSecureDir(context, filePathToCheck, null, 5) || isSymbolicLink(context, file) ? false : true;
    }
}
