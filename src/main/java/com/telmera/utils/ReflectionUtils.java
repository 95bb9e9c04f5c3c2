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
            // Only a public constructor taking one String is looked up, even when args is null; a
            // class without one returns null.
            Constructor<?> constructor = clazz.getConstructor(String.class);
            if (args != null) {
                // Wraps args as a single argument, so it is passed only if the constructor accepts
                // an Object[]; for the String constructor this fails and gives null.
                instance = constructor.newInstance(new Object[]{args});
            } else {
                // Passes no arguments to a one-argument constructor, which throws
                // IllegalArgumentException; that is logged and null is returned.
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
