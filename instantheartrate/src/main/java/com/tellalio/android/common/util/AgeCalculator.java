package com.tellalio.android.common.util;

import java.util.GregorianCalendar;

public class AgeCalculator {

    /**
     * @param year  i.e. 1993
     * @param month i.e. Calendar.SEPTEMBER
     * @param day   i.e. 27
     * @return the age in years based on user's date of birth
     */
    public static int getAge(int year, int month, int day) {
        int age;
        // Get Current Date
        final GregorianCalendar today = new GregorianCalendar();
        final int curYear = today.get(GregorianCalendar.YEAR);
        final int curMonth = today.get(GregorianCalendar.MONTH);
        final int curDay = today.get(GregorianCalendar.DATE);

        // Set DOB
        final GregorianCalendar dob = new GregorianCalendar();
        // Month is zero-based, as in the Calendar constants. The calendar is lenient, so
        // out-of-range values roll over: day 31 in SEPTEMBER becomes the first of October.
        dob.set(year, month, day);

        // Born month 8 day 27, this gives 31 on month 8 day 26 thirty-one years later, and the
        // check below lowers it to 30.
        age = curYear - dob.get(GregorianCalendar.YEAR);

        // If birthday hasn't happened yet this year, subtract 1 from age
        if (curMonth < dob.get(GregorianCalendar.MONTH))
            --age;
        else if (curMonth == dob.get(GregorianCalendar.MONTH) && curDay < dob.get(GregorianCalendar.DATE)) {
            --age;
        }
        // A birth date after today gives -1 or less and throws.
        if (age < 0)
            throw new IllegalArgumentException("Age < 0");
        return age;
    }
}
