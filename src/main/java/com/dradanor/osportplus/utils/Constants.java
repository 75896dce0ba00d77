/*
 * Two file-suffix strings, one for HTML pages and one for PHP.
 */
package com.dradanor.osportplus.utils;

public class Constants {
    public static final String uriCondition = ".html";
    public static final String uriConditionPHP = ".php";
}
