package com.dormeren.smartms.lib.logger;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;

/**
 * Une interface qui permet de déclencher des callback lors de la préparation des fichiers voip et smartms
 */
public interface ExportLogFileCallback {
    /**
     * Appelée après que tous les fichiers aient initialisés dans
     * {@link Printer#exportLog(Context, String, String, String, List, ExportLogFileCallback)}
     */
    void onStart();

    /**
     * Appelée après que tous les fichiers ont compressés dans
     * {@link Printer#exportLog(Context, String, String, String, List, ExportLogFileCallback)}
     *
     * @param files la liste des fichiers qui sera envoyée
     */
    void onPrepareLogFile(@Nullable List<File> files);
}
