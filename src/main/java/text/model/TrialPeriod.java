package text.model;

import java.util.Calendar;

/**
 * The trial period of the app: its length in days, the message shown when it is over, and whether the
 * app then closes.
 */
public class TrialPeriod {
	private final int days;
	private final String message;
	private final boolean closeApp;

	public TrialPeriod(int days, String message, boolean closeApp) {
		this.days = days;
		this.message = message;
		this.closeApp = closeApp;
	}

	/**
	 * True when the app has a trial period.
	 */
	public boolean a() {
		return days > 0;
	}

	/**
	 * True when the period that started on the start date is over on the given day.
	 */
	public boolean b(Calendar start, Calendar now) {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, days);
		return !now.before(end);
	}

	public String c() {
		return message;
	}

	/**
	 * True when the app closes once the period is over.
	 */
	public boolean d() {
		return closeApp;
	}
}
