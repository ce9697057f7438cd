/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * initReflection looks up the class and its methods and keeps them in static fields.
 * getSystemProperty runs initReflection before every read and returns null whenever the lookup or
 * the call fails.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

/**
 * 封装SystemProperties 类的方法
 *
 */
public class SystemPropertyWrap
{

    private static final String TAG = "AndroidSystemPropertyWrap";
    
    public static Class systemPropertiesClass = null;
    public static Method getMethod = null;
    public static Method getIntMethod = null;
    
    /**
     * get is a static method, so the object passed to invoke is ignored. A failure is logged and
     * value stays null.
     */
    public static String getSystemProperty(String key)
    {
        initReflection();
        String value = null;
        Object params[] = {key};
        try {
            value = (String)getMethod.invoke(systemPropertiesClass,params);
        } catch (Throwable t) {
            CommonLog.logDebug(TAG, "get error!", t);
        }
        CommonLog.logDebug(TAG, "get ", key, " = ", value);
        return value;
    }
    
    /**
     * The lookup runs only while systemPropertiesClass is still null; setAccessible allows the
     * hidden methods to be called.
     */
    public static void initReflection()
    {
        try {
            if (systemPropertiesClass == null)
            {
                systemPropertiesClass  = Class.forName("android.os.SystemProperties");
                getMethod  = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
                getMethod.setAccessible(true);
                
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", new Class[]{String.class, Integer.TYPE});
                getIntMethod.setAccessible(true);
            }
        } catch (Throwable t) {
            CommonLog.logDebug(TAG, "init error!", t);
        }
    }
}
