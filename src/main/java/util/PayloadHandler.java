package util;

import android.text.TextUtils;

public class PayloadHandler {
    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
