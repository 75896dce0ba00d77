/*
 * Tells whether a string starts with http, which also covers https.
 */
package com.dradanor.osportplus.utils

object NetUtils {
    fun isHttpUrl(str: String): Boolean {
        return str.startsWith("https") or str.startsWith("http")
    }
}
