package app.text;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Get a diff between two dates
     * @param date1 the oldest date
     * @param date2 the newest date
     * @param unit the unit in which you want the diff
     * @return the diff value, in the provided unit
     */
    public static long diff(final Date date1, final Date date2, final TimeUnit unit) {
        final long diff = date2.getTime() - date1.getTime();
        return unit.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Converts a date to a calendar object
     * @param date
     * @return return the calendar object
     */
    public static Calendar toCalendar(final Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Get the current date rounded to seconds
     * @return roundedDate
     */
    public static Date nowRounded() {
        final Date date = new Date();
        // Round to seconds
        date.setTime((date.getTime() + 500) / 1000 * 1000);
        return date;
    }

    /**
     * Is same day.
     *
     * @param date1
     * @param date2
     * @return true, if successful
     */
    public static boolean isSameDay(final Date date1, final Date date2) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date1).equals(sdf.format(date2));
    }

    /**
     * Is today
     *
     * @param date1
     * @return true, if date is today
     */
    public static boolean isToday(final Date date1) {
        return isSameDay(new Date(), date1);
    }

    /**
     * Is yesterday
     *
     * @param date
     * @return true if date is yesterday
     */
    public static boolean isYesterday(final Date date){
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(date);
        return (yesterday.get(Calendar.YEAR) ==
                currentDate.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) ==
                currentDate.get(Calendar.DAY_OF_YEAR));
    }


}
