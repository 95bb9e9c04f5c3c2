package com.telmera.utils;

import android.content.Context;

import java.io.File;

/**
 * Utilitaires pour récupérer les chemins
 *
 */
public class PathUtils {

    // <editor-fold desc="Private Constants">
    private static final String APP_FOLDER_CACHE = "cache";
    private static final String APP_FOLDER_DATABASES = "databases";
    private static final String APP_FOLDER_FILES = "files";
    private static final String APP_FOLDER_SHARED_PREFS = "shared_prefs";
    // </editor-fold>

    // <editor-fold desc="Public Interface">

    /**
     * Retourne le fichier du chemin de la base de donées pour l'application
     */
    public static File getAppDatabasePath(Context context) {
        String absoluteCachePath = context.getCacheDir().getAbsolutePath();
        // Only the last folder, "cache", is replaced by its sibling.
        String databasePath = new File(new File(absoluteCachePath).getParentFile(), APP_FOLDER_DATABASES).getPath();

        return new File(databasePath);
    }

    /**
     * Retourne le fichier du chemin de cache pour l'application
     */
    public static File getAppCachePath(Context context) {
        return new File(context.getCacheDir().getAbsolutePath());
    }

    /**
     * Retourne le fichier du chemin de fichiers pour l'application
     */
    public static File getAppFilesPath(Context context) {
        return context.getFilesDir();
    }

    public static File getAppSharedPreferencesPath(Context context) {
        String absoluteCachePath = context.getCacheDir().getAbsolutePath();
        // Same sibling folder as the database path.
        String databasePath = new File(new File(absoluteCachePath).getParentFile(), APP_FOLDER_SHARED_PREFS).getPath();

        return new File(databasePath);
    }

    public static String combine(String... paths) {
        // Needs at least one argument; an empty call throws ArrayIndexOutOfBoundsException.
        // Example: combine("/a", "b", "c") gives "/a/b/c".
        File file = new File(paths[0]);

        for (int i = 1; i < paths.length; i++) {
            file = new File(file, paths[i]);
        }

        return file.getPath();
    }

    /**
     * Crée l'arborescence de dossiers contenant le fichier si elle n'existe pas
     * @param file le fichier contenu dans l'arborescence
     * @return true si l'arborescence a été créée ou existe déjà
     */
    public static boolean createDirectories(File file) {
        boolean success = false;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                // Returns true if the folder exists, even when it is a file rather than a folder.
                success = dir.exists() || dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    // </editor-fold>
}
