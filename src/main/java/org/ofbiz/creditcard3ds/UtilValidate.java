package org.ofbiz.creditcard3ds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p><b>Title:</b>Utility to Validate Data
 */
public class UtilValidate extends org.ofbiz.base.util.UtilValidate 
{
	
    /** Check if the passed string is a valid credit card number
     *@param  stPassed  Credit card string
     *@return  Returns true if number is a credit card number
     */
    public static boolean isCreditCard(String stPassed) 
    {
        // Only 16 digits pass once spaces and dashes are removed, e.g. "4111 1111-1111 1111".
        // Other characters are not stripped and count toward the length. A leading 0 is refused
        // before the Luhn check.
        if ( isEmpty(stPassed) )
            return false;
        // get rid of spaces and dashes and then ensure we have 16 digits
        String st = stripCharsInBag(stPassed, " -");
        if (st.length() != 16) 
        {
            return false;
        }


        // reject numbers starting with 0
		if(st.charAt(0) == '0') 
        {
            return false;
        }

        return sumIsMod10(getLuhnSum(st));
    }
    
    /**
     * Validates the Date against the format
     * 
     * @return True if valid or empty date, False otherwise
     */
    public static boolean isDate(String dateString, String format)
    {
        // An empty value counts as valid, so a required date must be checked separately.
        if (isEmpty(dateString))
            return true;

        SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
        // a lenient parse would roll 30 February over into March instead of refusing it
        dateFormatter.setLenient(false);

        try
        {
            Date date = dateFormatter.parse(dateString);
            Calendar cal = Calendar.getInstance();

            cal.setTime(date);
            String year = "" + cal.get(Calendar.YEAR);
            String month = "" + (cal.get(Calendar.MONTH) + 1);
            String day = "" + cal.get(Calendar.DATE);

            // The parsed fields are checked again through the inherited year, month and day check.
            return isDate(year, month, day);
                
        }
        catch(ParseException e)
        {
            return false;
        }
    }
}
