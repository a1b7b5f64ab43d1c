/*
 * Checks that the card-number and date validators in the creditcard3ds and opentravelsystem
 * packages give the same answers on the same inputs. It also checks that Utils.getDateFromString
 * reads only a real calendar date.
 */
package org.ofbiz.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void cardNumbersNeedSixteenDigitsAndAValidCheckDigit() {
        String[] valid = { "4111 1111 1111 1111", "5500-0000-0000-0004" };
        // Spaces or dashes between digit groups are accepted. The invalid cases fail the check
        // digit, have fifteen digits, or are empty.
        String[] invalid = { "4111 1111 1111 1112", "4111 1111 1111 111", "0111 1111 1111 1114", "" };
        for (int i = 0; i < valid.length; i++) {
            assertTrue(org.ofbiz.creditcard3ds.UtilValidate.isCreditCard(valid[i]));
            assertTrue(org.ofbiz.opentravelsystem.UtilValidate.isCreditCard(valid[i]));
        }
        for (int i = 0; i < invalid.length; i++) {
            assertFalse(invalid[i], org.ofbiz.creditcard3ds.UtilValidate.isCreditCard(invalid[i]));
            assertFalse(invalid[i], org.ofbiz.opentravelsystem.UtilValidate.isCreditCard(invalid[i]));
        }
    }

    @Test
    public void datesMustExistInTheCalendar() {
        // An empty string counts as a valid date. February 29 is valid only in a leap year, and
        // days past a month's end or non-numeric text are rejected.
        String[][] cases = { { "2024-02-29", "true" }, { "2026-02-28", "true" }, { "", "true" },
                { "2026-02-30", "false" }, { "2025-02-29", "false" }, { "2026-04-31", "false" }, { "soon", "false" } };
        for (int i = 0; i < cases.length; i++) {
            boolean expected = Boolean.valueOf(cases[i][1]).booleanValue();
            assertEquals(cases[i][0], expected, org.ofbiz.creditcard3ds.UtilValidate.isDate(cases[i][0], "yyyy-MM-dd"));
            assertEquals(cases[i][0], expected, org.ofbiz.opentravelsystem.UtilValidate.isDate(cases[i][0], "yyyy-MM-dd"));
        }
    }

    @Test
    public void getDateFromStringReadsTheDatePartOrGivesNull() throws Exception {
        // Surrounding spaces and the time part are dropped; an impossible date, null and empty
        // input all give null.
        assertEquals(java.sql.Date.valueOf("2026-12-12"), Utils.getDateFromString(" 2026-12-12 15:04:00 "));
        assertNull(Utils.getDateFromString("2026-02-30"));
        assertNull(Utils.getDateFromString(null));
        assertNull(Utils.getDateFromString(""));
    }
}
