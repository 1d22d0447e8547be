/*
 * Reads the first two-digit "hh:mm" found anywhere in the text, keeping hour and minute at zero
 * when the text is blank or has no match.
 */
package app.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeOfDay {

	private int hour = 0;
	private int minute = 0;

	public TimeOfDay(String time) {

		if (TextUtils.isNotBlank(time)) {
			Matcher timeTest = Pattern.compile("(\\d\\d):(\\d\\d)").matcher(time);
			if (timeTest.find()) {

				// Caps out-of-range values, so "31:75" becomes 23:59.
				hour = Math.min(TextUtils.parseAllDigits(timeTest.group(1)), 23);
				minute = Math.min(TextUtils.parseAllDigits(timeTest.group(2)), 59);
			}
		}
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}
}
