package com.dormeren.smartms.lib.logger;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Logging facade: log levels, file logging, SIP stack logging and log export.
 */
public interface Printer {

    /**
     * Determine si on doit logger la stack SIP pour un niveau donné
     *
     * @param priority le niveau concerné
     * @return true si les logs de la stack SIP sont activés pour ce niveau
     */
    boolean isSipStackLogEnabled(int priority);

    /**
     * Ajouter quelques informations au header des logs
     *
     * @param message informations supplémentaires à ajouter
     */
    void updateHeaderContent(@Nullable String message);

    /**
     * Pour démmarer, ou arrêter l'écriture des logs dans un fichier
     */
    void enableFileLog(boolean fileLogEnable);

    /**
     * Retourne l'état de l'écriture des logs dans un fichier
     */
    boolean isFileLogEnabled();

    /**
     * Must run before the other calls, which depend on the configuration.
     */
    void init(@Nullable LoggerConfiguration config);

    @NonNull
    String getSupportDirectoryPath();

    @NonNull
    LoggerConfiguration getLoggerConfiguration();

    @NonNull
    String getAttachmentDirectoryPath();

    void setStackVoIPLogCallBack(@Nullable StackVoIPLogCallBack callBack);

    /**
     * Cette methode contrôle le niveau de logs pour les log stack.
     *
     * @param level VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
     */
    void sipStackLogLevel(@NonNull String level);

    /**
     * Cette methode contrôle le niveau de log de l'application.
     *
     * @param level VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
     */
    void applicationLogLevel(@NonNull String level);

    /**
     * Envoyer le fichier de log.
     *
     * @param context               le contexte
     * @param titleChose            le titre pour la chooseDialog
     * @param recipient             le destinataire
     * @param msgObject             l'objet du message
     * @param urisAttachments       les uris des pièces jointes
     * @param exportLogFileCallback le callback appelé lors de la préparation des fichiers à envoyer
     */
    void exportLog(@NonNull Context context, @NonNull String titleChose, @Nullable final String recipient, @Nullable final String msgObject,
                   @Nullable List<Uri> urisAttachments, @Nullable ExportLogFileCallback exportLogFileCallback);

    /**
     * Définir le {@link FallbackLogPrinter} à utiliser
     *
     * @param fallbackLogPrinter le printer de secours
     */
    void fallbackLogPrinter(@Nullable FallbackLogPrinter fallbackLogPrinter);

    /**
     * customTag may be null. args are formatting arguments applied to message.
     */
    void wtf(@Nullable Pair<String, String> customTag, @NonNull String message, @Nullable Object... args);

    void e(@Nullable Pair<String, String> customTag, @Nullable Throwable t, @NonNull String message, @Nullable Object... args);

    void e(@Nullable Pair<String, String> customTag, @NonNull String message, @Nullable Object... args);

    void w(@Nullable Pair<String, String> customTag, @NonNull String message, @Nullable Object... args);

    void i(@Nullable Pair<String, String> customTag, @NonNull String message, @Nullable Object... args);

    void d(@Nullable Pair<String, String> customTag, @NonNull String message, @Nullable Object... args);

    /**
     * Logs a JSON string; null is accepted.
     */
    void json(@Nullable Pair<String, String> customTag, @Nullable String json);
}
