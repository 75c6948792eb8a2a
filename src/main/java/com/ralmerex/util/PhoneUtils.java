/*
 * Accepts only strings that are exactly 11 digits starting with 1; null fails, and matches checks
 * the whole string.
 */
package com.ralmerex.util;

public class PhoneUtils {

    /** 11 位手机号，1 开头 */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
