/*
 * Accepts every name that starts with v, whether file or directory.
 */
package app.mybusiness;

import java.io.File;
import java.io.FilenameFilter;

public final class VersionDirectoryFilter implements FilenameFilter {

  @Override
  public boolean accept(File dir, String name) {
    return name.startsWith("v");
  }
}
