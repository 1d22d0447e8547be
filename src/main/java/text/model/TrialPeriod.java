package text.model;

import java.util.Calendar;

/**
 * The trial period of the app: its length in days or its last day, the message shown when it is over, and
 * whether the app then closes.
 */
public class TrialPeriod {
	private final int days;
	private final String message;
	private final boolean closeApp;
	private Calendar expiryDate;

	public TrialPeriod(int days, String message, boolean closeApp) {
		this.days = days;
		this.message = message;
		this.closeApp = closeApp;
	}

	/**
	 * A trial that is over on the day after the expiry date.
	 */
	public TrialPeriod(Calendar expiryDate, String message, boolean closeApp) {
		this(0, message, closeApp);
		this.expiryDate = expiryDate;
	}

	/**
	 * True when the app has a trial period.
	 */
	public boolean a() {
		return days > 0 || expiryDate != null;
	}

	/**
	 * True when the period that started on the start date is over on the given day.
	 */
	public boolean b(Calendar start, Calendar now) {
		Calendar end = (Calendar) (expiryDate != null ? expiryDate : start).clone();
		end.add(Calendar.DAY_OF_YEAR, expiryDate != null ? 1 : days);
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
