package com.dormeren.smartms.lib.logger;

import androidx.annotation.NonNull;

/**
 * Hooks the VoIP stack uses to redirect its own logs into a file.
 */
public interface StackVoIPLogCallBack {
    /**
     * Cette methode demarre le logStack dans le fichier passé en paramètre.
     *
     * @param logCatFile full path du fichier de log
     */
    void startLogInFile(@NonNull String logCatFile);

    /**
     * Cette methode arrete le logs Stack VoIP dans le fichier
     */
    void stopLogInFile();


    /**
     * Cette methode permet d'initialiser des logs stack voip.
     *
     * @param fileName le nom complet du fichier
     */
    void initLogReports(@NonNull String fileName);
}
