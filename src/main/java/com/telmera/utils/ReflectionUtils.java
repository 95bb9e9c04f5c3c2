package com.telmera.utils;

import android.util.Log;

import java.lang.reflect.Constructor;

/**
 * Instanciation d'objets par réflexion
 *
 */
public class ReflectionUtils {
    public static final String TAG = ReflectionUtils.class.getName();

    /**
     * Instancie un objet par Réflexion avec le nom de la classe fourni en paramètre.
     * @param className nom de la classe complète et canonique, ex:"com.my.package.Object"
     * @return un pointeur vers l'instance de la classe si cela réussit sinon null
     */
    public static Object newInstanceWithClassName(String className) {
        return newInstanceWithClassName(className, null);
    }

    /**
     * Instancie un objet par Réflexion avec le nom de la classe fourni en paramètre.
     * @param className nom de la classe complète et canonique, ex:"com.my.package.Object"
     * @return un pointeur vers l'instance de la classe si cela réussit sinon null
     */
    public static Object newInstanceWithClassName(String className, Object[] args) {
        Object instance = null;
        try
        {
            Class<?> clazz = Class.forName(className);
            // With args a public constructor taking one String is looked up, without them the
            // public no-argument one; a class without it returns null.
            Constructor<?> constructor = args != null ? clazz.getConstructor(String.class) : clazz.getConstructor();
            if (args != null) {
                // The args are the constructor's arguments.
                instance = constructor.newInstance(args);
            } else {
                instance = constructor.newInstance();
            }
        }
        catch (Exception exception)
        {
            Log.e(TAG, ((exception != null) ? exception.getMessage() : ""));
        }

        return instance;
    }
}
