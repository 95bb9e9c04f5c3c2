package com.telmera.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PropertyUtils {
    private static final String TAG = "PropertyUtils";
    /**
     * matches() must match the whole value; an empty value matches neither pattern.
     */
    private static final String PATTERN_FALSE = "false|0|FALSE|null|NULL";
    private static final String PATTERN_TRUE = "true|1|TRUE";

    /**
     * Retourne si une propriété du système possède la valeur false ou null
     */
    public static boolean propIsNullOrFalse(Context context, String property) {
        String propertyValue = PropertyUtils.getProp(context, property);
        // An unset property reads as an empty string, which counts as null.
        return propertyValue != null && (propertyValue.isEmpty() || propertyValue.matches(PATTERN_FALSE));
    }

    public static boolean getBooleanProp(Context context, String property)  {
        String propertyValue = getProp(context, property);
        return (propertyValue != null && propertyValue.matches(PATTERN_TRUE));
    }
    
    /**
     * Retourne la valeur d'un booléen système
     *
     * @param property Le nom de la propriété système
     * @return Valeur de la propriété
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static boolean getBooleanProp(String property) throws 
        ClassNotFoundException, 
        NoSuchMethodException,
        IllegalAccessException, 
        InvocationTargetException 
    {
        // On utilise la reflexion pour accéder à SystemProperties
        //  et récupérer la valeur que l'on cherche.
        //
        boolean value = false;

        // SystemProperties is not public API, so it is reached by reflection; any reflection
        // failure goes to the caller.
        Class<?> propertyManager = Class.forName("android.os.SystemProperties");

        String result =  (String)propertyManager.getDeclaredMethod("get", String.class).invoke(null, property);

        // Only the exact values "1" and "true" count; "TRUE" gives false here, unlike
        // getBooleanProp(Context, String).
        if( (result.matches("1")) || (result.matches("true")) ) {
            value = true;
        }
    
    return value;
    }

    /**
     * Interroge le système afin de connaître la valeur d'une propriété
     */
    public static String getProp(Context context, String property) {
        String value = null;
        if (context != null && property != null) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");

                // Parameters taking Method for SystemProperties
                @SuppressWarnings("rawtypes")
                Class[] paramTypes= new Class[1];
                paramTypes[0] = String.class;

                Method get = SystemProperties.getMethod("get", paramTypes);
                // Parameters
                Object[] params = new Object[1];
                params[0] = property;

                // get is static, so the receiver argument is ignored. Any failure gives null.
                value = (String) get.invoke(SystemProperties, params);
                if (value != null) { // Rien ne sert d'aller le mentionner dans les logs en cas de valeur null
                    LogUtil.i(TAG,"getprop "+property+" = "+value);
                }
            } catch (Exception e)  {
                e.printStackTrace();
            }
        }

        return value;
    }

}
