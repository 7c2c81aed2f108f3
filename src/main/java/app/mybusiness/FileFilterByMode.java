/*
 * Decides which entries a directory listing keeps, using a rule picked by the mode fixed at
 * construction. Modes 0 and 1 keep only entries named values.json or metadata.json. Mode 2 keeps
 * every non-directory except those two. Modes 3 to 5 keep only directories whose names start with
 * "v". Any other mode keeps everything except MultiDex.lock.
 */
package app.mybusiness;

import java.io.File;
import java.io.FileFilter;

public final class FileFilterByMode implements FileFilter {

  public final int mode;

  public FileFilterByMode(int mode) {
    this.mode = mode;
  }

  @Override
  public boolean accept(File pathname) {

    switch (mode) {
      case 0:
        final boolean isValuesFile = pathname.getName().equals("values.json");
        final boolean isMetadataFile =
          pathname.getName().equals("metadata.json");
        return isValuesFile || isMetadataFile;

      case 1:
        final boolean isEnrichedValues = pathname.getName().equals("values.json");
        final boolean isEnrichedeMetadata = pathname.getName().equals("metadata.json");
        return isEnrichedValues|| isEnrichedeMetadata;

      case 2:
        final boolean isUsefulFile = pathname.getName().equals("values.json");
        final boolean isMetadata = pathname.getName().equals("metadata.json");
        // A directory is dropped whatever its name, so this mode never lets a folder through.
        return !(pathname.isDirectory() || isUsefulFile || isMetadata);

      case 3:
        return pathname.isDirectory() ? pathname.getName().startsWith("v") : false;
      case 4:
        return pathname.isDirectory() ? pathname.getName().startsWith("v") : false;
      case 5:
        return pathname.isDirectory() ? pathname.getName().startsWith("v") : false;
      default:
        return !pathname.getName().equals("MultiDex.lock");
    }
  }
}
