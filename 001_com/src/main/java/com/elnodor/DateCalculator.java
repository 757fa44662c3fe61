/*
 * Counts the days from the current date, read from a TimeFormatter, to a date given as text, and
 * signs the result by direction. isLeapYear both answers the leap-year question and writes
 * February's length into the shared daysInMonth table. dayDifference calls it before summing
 * months, so the table matches the year being walked. daysBetween orders the two dates with
 * compareDates. It then either measures within one year, or adds the rest of the first year, the
 * whole years between and the part of the last year.
 */
package com.elnodor;

public final class DateCalculator
{

    /**
     * Index 1 (February) is rewritten by each isLeapYear call, so it holds the length for the last
     * year passed there.
     */
    public final int[] daysInMonth= {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    TimeFormatter calendar = new TimeFormatter();
    

    public final boolean isLeapYear( int year )
    {
        if( ( year % 4 == 0 && year % 100 != 0 ) || year % 400 == 0 )
        {
            daysInMonth[1]= 29;
            return true;
        }
        else
        {
            daysInMonth[1]= 28;
            return false;
        }
    }

    public final int daysBetween( String givenDate )
    {
        calendar.shiftTime(0);
        int currentDay = calendar.getDay();
        int currentMonth = calendar.getMonth();
        int currentYear = calendar.getYear();
        // The date text is read by position: day from characters 0-1, month from 3-4 made
        // zero-based, year from 6-9, so any one-character separators fit.
        int day2= Integer.parseInt( givenDate.substring( 0, 2) );
        int month2= Integer.parseInt( givenDate.substring( 3, 5 ) ) - 1;
        int year2= Integer.parseInt( givenDate.substring( 6, 10) );

        int totalDays= 0;
        int modifier= 1;

        // When the current date is later, the two dates are swapped so the walk runs forward, and
        // modifier makes the result negative.
        if( compareDates( currentDay, currentMonth, currentYear, day2, month2, year2 ) > 0 )
        {
            int d, m, y;
            d= currentDay;
            currentDay= day2;
            day2= d;
            m= currentMonth;
            currentMonth= month2;
            month2= m;
            y= currentYear;
            currentYear= year2;
            year2= y;
            modifier= -1;
        }

        if( currentYear == year2 )
        {
            totalDays =
            dayDifference( currentDay, currentMonth, day2, month2, currentYear );
        }
        else
        {
            // Days to 31 December plus one reaches 1 January of the next year. Example: from 30
            // Dec to 02 Jan gives 1 + 1 here, no middle years, and 1 from 1 Jan to 2 Jan, so 3.
            int daysRemaining =
            dayDifference( currentDay, currentMonth, 31, 11, currentYear ) + 1;
            int midYearsTotal = 0;
            for( int y= currentYear + 1; y < year2; y++ )
            {
                midYearsTotal += 365;
                if( isLeapYear( y ) )
                    midYearsTotal++;
            }
            int daysToEnd = dayDifference( 1, 0, day2, month2, isLeapYear( year2 ) ? year2 : year2 );
            totalDays= daysRemaining + midYearsTotal + daysToEnd;
        }

        return totalDays * modifier;
    }

    private int dayDifference( int day1, int month1, int day2, int month2, int year )
    {
        int days= 0;
        isLeapYear( year );
        if( month1 == month2 )
        {
            days= day2 - day1;
        }
        else
        {
            days= daysInMonth[month1] - day1 + 1;
            for( int i= month1 + 1; i < month2; i++ )
                days += daysInMonth[i];
            days += day2 - 1;
        }

        return days;
    }

    /** Compares two dates. Returns -1 if first date is earlier, 1 if it's later and 0 if they are the same. */
    private static int compareDates( int day1, int month1, int year1, int day2, int month2, int year2 )
    {
        if( year1 < year2 )
            return -1;
        if( year1 > year2 )
            return 1;
        if( month1 < month2 )
            return -1;
        if( month1 > month2 )
            return 1;
        if( day1 < day2 )
            return -1;
        if( day1 > day2 )
            return 1;
        return 0;
    }
}
