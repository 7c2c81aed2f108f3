/*
 * Keeps paths that belong to a template tree or to one version folder, whose name is a prefix
 * letter followed by the version number. A path matches if it, or its direct parent, is named
 * template or that version folder. This lets both the folders and the entries directly inside them
 * pass.
 */
package app.mybusiness;

import java.io.File;
import java.io.FileFilter;

public final class TemplateDirectoryFilter implements FileFilter {

  public final int mode;

  public final int version;

  public TemplateDirectoryFilter(int version, int mode) {
    this.mode = mode;
    this.version = version;
  }

  @Override
  public boolean accept(File pathname) {

    // Mode 0 matches "d" prefixed directories, any other mode "v" prefixed ones
    switch (mode) {
      case 0:
        final boolean isTemplateDirectory1 =
          "template".equals(pathname.getName());
        final boolean isTemplateFileParentDir1 =
          "template".equals(
            pathname.getParentFile().getName());
        // For version 3 in mode 0, the folder d3 and a file d3/x.json are accepted, but
        // d3/sub/x.json is not, since only one parent level is compared.
        final boolean isVersionDirectory1 = ("d"
          + version).equals(pathname.getName());
        final boolean isVersionFileParentDir1 =
          ("d" + version).equals(
            pathname.getParentFile().getName());
        return isTemplateDirectory1
          || isTemplateFileParentDir1
          || isVersionDirectory1
          || isVersionFileParentDir1;
      default:
        final boolean isTemplateDirectory2 =
          "template".equals(pathname.getName());
        final boolean isTemplateFileParentDir2 =
          "template".equals(
            pathname.getParentFile().getName());
        final boolean isVersionDirectory2 = ("v"
          + version).equals(pathname.getName());
        final boolean isVersionFileParentDir2 =
          ("v" + version).equals(
            pathname.getParentFile().getName());
        return isTemplateDirectory2
          || isTemplateFileParentDir2
          || isVersionDirectory2
          || isVersionFileParentDir2;
    }
  }
}
