package org.ofbiz.utils;

import java.util.Date;

import org.ofbiz.base.util.GeneralException;
import org.ofbiz.base.util.ObjectType;
import org.ofbiz.opentravelsystem.UtilValidate;

/**
 * Utility class. Shared utility code for OFBiz OTS.
 */
public class Utils {
    
    /**
     * Helper method to parse a Date from a String
     * @param rawDate - Date in String format, expected to start with "yyyy-MM-dd"
     * 
     * @return Date - the converted date, or null if the input is not a valid date
     * @throws GeneralException
     */    
    public static Date getDateFromString(String rawDate) throws GeneralException {
        String dateStr = rawDate;
        // Input longer than ten characters, such as a full timestamp, is cut to its "yyyy-MM-dd"
        // prefix before validation. Null skips trimming.
        if (dateStr != null && (dateStr = dateStr.trim()).length() > 10) {
            dateStr = dateStr.substring(0, 10);
        }
        
        // Invalid input is replaced by null before conversion rather than being reported here.
        if (!UtilValidate.isDate(dateStr, "yyyy-MM-dd"))
        {
            dateStr = null;
        }

        return (Date) ObjectType.simpleTypeConvert(dateStr, "Date", null, null);
    }
}
