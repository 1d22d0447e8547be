package app.text;

import java.util.Calendar;

/**
 * A day of the year.
 */
public class CurrentDay {
    private final Calendar day;

    private CurrentDay(Calendar day) {
        this.day = day;
    }

    public static CurrentDay today() {
        return new CurrentDay(Calendar.getInstance());
    }

    /**
     * The day's number in the year, from 1.
     */
    public int getDayOfYear() {
        return day.get(Calendar.DAY_OF_YEAR);
    }
}
