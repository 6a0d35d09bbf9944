/*
 * Static string helpers: keyword search, a whole-integer check, and spacing out characters one by
 * one.
 */
package kr.sylemex.btreader_common.utils;

import android.text.TextUtils;

/**
 * 문자열에 관한 유틸리티 제공하는 클래스
 */
public class StringUtil {
    /**
     * text 에 keywords 중 하나라도 포함되어 있으면 true 반환
     */
    public static boolean indexOfAny(String text, String[] keywords) {
        boolean result = false;

        // Empty text, or a null or empty keyword array, skips the loop and returns false;
        // otherwise the search stops at the first keyword found as a substring.
        if (!TextUtils.isEmpty(text) &&
                keywords != null && keywords.length != 0) {
            for (String keyword : keywords) {

                if (text.contains(keyword)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 정수값인지 체크
     */
    public static boolean isNumeric(String str) {
        boolean result = false;

        try {
            // parseInt accepts an optional sign and only values in int range, so "-42" gives true
            // while "1.5", "3000000000" or null give false.
            Integer.parseInt(str);
            result = true;
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Adds a space after every character, the last one included: "123" becomes "1 2 3 ".
     */
    public static String digitByDigit(String text) {
        String digitStr = "";

        for (int idx = 0; idx < text.length(); idx++) {
            digitStr += text.charAt(idx) + " ";
        }

        return digitStr;
    }
}
