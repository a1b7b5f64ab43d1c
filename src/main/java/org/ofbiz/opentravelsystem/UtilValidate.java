package org.ofbiz.opentravelsystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilValidate extends org.ofbiz.base.util.UtilValidate {
	
	public static boolean isCreditCard(String s) {
        if (isEmpty(s)) {
            return false;
        }
        String digitsOnly = stripCharsInBag(s, " -");

        // credit-card numbers are 16 digits
        if (digitsOnly.length() != 16) {
            return false;
        }
        // 1st digit is never 0
        if (digitsOnly.charAt(0) == '0') {
            return false;
        }
        return sumIsMod10(getLuhnSum(digitsOnly));
    }

	/**
	 * An empty string counts as valid so optional fields pass; any non-empty text must parse with
	 * the given SimpleDateFormat pattern.
	 */
	public static boolean isDate(String s, String format) {
        if (isEmpty(s)) {
            return true;
        }
        
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
        // a lenient parse would roll 30 February over into March instead of refusing it
        dateFormatter.setLenient(false);
        Date date;
        try {
            date = dateFormatter.parse(s);
        } catch (ParseException e) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // MONTH is zero-based, hence the plus one before the year-month-day check.
        String year = "" + cal.get(Calendar.YEAR);
        String month = "" + (cal.get(Calendar.MONTH) + 1);
        String day = "" + cal.get(Calendar.DAY_OF_MONTH);
        return isDate(year, month, day);
    }
}
