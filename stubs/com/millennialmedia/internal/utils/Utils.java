// Stand-in for Millennial Media SDK com.millennialmedia.internal.utils.Utils.
package com.millennialmedia.internal.utils;

public class Utils {
    public static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }
}
