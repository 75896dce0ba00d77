/*
 * Reads the default locale's language code again on every call.
 */
package com.dradanor.osportplus.utils;

import java.util.Locale;

public class UtilTools {
    /** 手机当前语言代码，如 zh、en */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
