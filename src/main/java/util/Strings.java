package util;

import android.text.TextUtils;

public class Strings {
    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
