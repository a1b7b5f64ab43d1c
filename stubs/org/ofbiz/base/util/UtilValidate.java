/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.base.util;

public class UtilValidate {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Removes every character of bag from s. */
    public static String stripCharsInBag(String s, String bag) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (bag.indexOf(s.charAt(i)) == -1) {
                buf.append(s.charAt(i));
            }
        }
        return buf.toString();
    }

    /** The Luhn sum of a string of digits: every second digit from the right is doubled. */
    public static int getLuhnSum(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = Character.digit(digits.charAt(i), 10);
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum;
    }

    public static boolean sumIsMod10(int sum) {
        return sum % 10 == 0;
    }

    /** True when the numbers make a real calendar date, leap years counted. */
    public static boolean isDate(String year, String month, String day) {
        int y, m, d;
        try {
            y = Integer.parseInt(year);
            m = Integer.parseInt(month);
            d = Integer.parseInt(day);
        } catch (NumberFormatException e) {
            return false;
        }
        if (m < 1 || m > 12 || d < 1) {
            return false;
        }
        int daysInMonth = 31;
        if (m == 2) {
            boolean leap = y % 4 == 0 && (y % 100 != 0 || y % 400 == 0);
            daysInMonth = leap ? 29 : 28;
        } else if (m == 4 || m == 6 || m == 9 || m == 11) {
            daysInMonth = 30;
        }
        return d <= daysInMonth;
    }
}
