package com.gun0912.tedpermission.util;

/**
 * Stand-in for TedPermission's ObjectUtils: isEmpty tells whether an array is missing or empty.
 */
public class ObjectUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
