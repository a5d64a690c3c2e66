// Stand-in for the Urban Airship push SDK: string helper.
package com.urbanairship.util;

public class UAStringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
