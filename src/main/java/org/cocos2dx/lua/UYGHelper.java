/*
 * Shapes Arabic-script text for display with ArabicShaper and returns the input unchanged if
 * shaping throws UnsupportedEncodingException.
 */
package org.cocos2dx.lua;

import android.util.Log;

import arabic.shaping.ArabicShaper;

import java.io.UnsupportedEncodingException;

public class UYGHelper {

    public static ArabicShaper translate = new ArabicShaper();

    public static String transfer(String src) {
        Log.i("UYGHelper", "原文:" + src);
        String result = "";

        try {
            result = translate.shapeArabic(src, 15);
            Log.i("UYGHelper", "译文:" + result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = src;
        }

        return result;
    }
}
