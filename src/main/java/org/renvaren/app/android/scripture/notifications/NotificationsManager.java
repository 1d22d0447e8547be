/*
 * Schedules and shows two daily notifications, verse of the day and a daily reminder, through
 * AlarmManager broadcasts, and posts a one-off notification for a saved image. render cancels both
 * alarms and then schedules each for its configured time today, or tomorrow if that time has
 * passed. showVerseOfDay and showDailyReminder post their notification and then reschedule with
 * force set, which always targets the next day, so each alarm re-arms itself once it fires. Alarms
 * are told apart by action string plus request code, and cancelAlarm rebuilds the same intent so
 * the PendingIntent matches. Notification channel ids used in createChannel must match the ids
 * passed to NotificationData.
 */
package org.renvaren.app.android.scripture.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import app.notification.NotificationBuilderBase;
import app.notification.NotificationData;
import text.model.NotificationType;
import text.model.PreferenceStore;
import app.style.StyleRule;
import app.text.CurrentDay;
import app.text.TextUtils;
import app.text.TimeOfDay;
import app.book.config.RenderContext;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ElementList;
import app.book.model.Line;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.text.style.ElementType;
import app.text.style.StyleSpec;
import app.reader.lib.core.bible.config.marker.StyleSpecs;
import app.book.render.AppMarkupConverter;
import app.book.render.MarkupConverter;
import app.html.OutputFormat;
import app.lib.reader.common.base.BaseSession;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Map;

import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.AppHost;

@SuppressWarnings("deprecation")
public class NotificationsManager extends NotificationBuilderBase
{
	private static final String LOG_TAG = NotificationsManager.class.getSimpleName();
	private static final String ACTION_VERSE_OF_THE_DAY = "intent.action.VERSE_OF_THE_DAY";
	/**
	 * Request codes serve as PendingIntent request codes; together with the action they identify
	 * each alarm for replacement and cancellation.
	 */
	private static final int REQUEST_VERSE_OF_THE_DAY = 10;
	private static final String ACTION_DAILY_REMINDER = "intent.action.DAILY_REMINDER";
	private static final int REQUEST_DAILY_REMINDER = 20;

	public NotificationsManager(Context context, BaseSession session)
	{
		super(context, session);
	}

	/**
	 * This settings key gates creation of the verse channel, while isVerseOfDayOn, with a
	 * different key, gates scheduling and showing.
	 */
	private boolean isVerseOfDayNotificationOn()
	{
		// Check if verse of the day notification feature is on.
		return getBibleApp().getCatalog().isEnabled("settings-verse-of-the-day");
	}

	private boolean isDailyReminderOn()
	{
		// Check if daily reminder feature is on.
		return getBibleApp().getCatalog().isEnabled("daily-reminder");
	}

	private boolean isVerseOfDayOn()
	{
		// Check if we are to show a verse of the day.
		return getBibleApp().getCatalog().isEnabled("verse-of-the-day");
	}

	/**
	 * Called first by render and both show methods so that collection, setting and style lookups
	 * have an app definition to read. ensureReady runs even when nothing had to be reloaded.
	 */
	private void loadAppDefinitionIfNeeded()
	{
		if (!getBibleApp().hasCollections()) {
			// No app definition loaded, so try to reload the app definition.
			Log.i(LOG_TAG, "Loading app definition for " + getAppInstance().getPackageName());
			getAppHost().loadAppDefinition();
		}

		getAppHost().ensureReady();
	}

	private StyleRule buildCustomStyle(BookCollection collection, BookModel book)
	{
		// Font family and direction come from the book's render context only when the configured
		// style leaves them blank, so explicit style values win.
		RenderContext context = collection.getRenderContext(book);
		StyleRule styles = getBibleApp().getCatalog().getStyleFor("ui.verse-notification", collection, book);
		if (TextUtils.isBlank(styles.getProperty("font-family"))) {
			styles.setProperty("font-family", context.getFontFamily());
		}
		if (TextUtils.isBlank(styles.getProperty("direction"))) {
			styles.setProperty("direction", context.getDirection().getName());
		}
		return styles;
	}

	@NonNull
	private String buildVerseText (Reference reference, Passage passage)
	{
		// Collects the lines of the verse range start to end verse and joins the allowed ones with
		// one space, converting markup. If every line is filtered out the result is empty, and
		// showVerseOfDay then posts nothing.
		ElementList lines = new ElementList();
		StyleSpecs styles = getBibleApp().getCatalog().getStyleSpecs();
		passage.collectLines(lines, styles, reference.getStartVerse(), reference.getEndVerse());
		MarkupConverter converter = new AppMarkupConverter(getBibleApp(), OutputFormat.APP);
		StringBuilder builder = new StringBuilder();
		for (Line line : lines) {
			EnumSet<ElementType> flags = StyleSpec.flagsOf(styles.get(line.getType()));
			if (isVerseTextAllowed(flags)) {
				if (builder.length() > 0) {
					builder.append(" ");
				}
				builder.append(converter.convertMarkup(line.getText()));
			}
		}
		return builder.toString();
	}

	@NonNull
	private Calendar getAlarmTime(TimeOfDay time, boolean force)
	{
		// Builds today's date at the configured hour and minute with zero seconds. Example: time
		// 07:30 with now 09:00 is before now, so the alarm moves to tomorrow 07:30; with now 06:00
		// it stays today unless force is set. A time exactly equal to now is not before it and
		// stays today.
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, time.getHour());
		day.set(Calendar.MINUTE, time.getMinute());
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (force || day.before(now)) {
			// Set the alarm for the day AFTER today.
			day.add(Calendar.DATE, 1);
		}
		return day;
	}

	private void cancelAlarm(int requestCode)
	{
		AlarmManager alarmMgr = getAlarmManager();
		if (alarmMgr != null && hasReceiver()) {
			Intent intent = new Intent(getContext(), getRecipientClass());
			intent.setAction(requestCode == REQUEST_VERSE_OF_THE_DAY ? ACTION_VERSE_OF_THE_DAY : ACTION_DAILY_REMINDER);
			// Matching the existing alarm depends on the same target class, action and request
			// code; the flags differ from setAlarm but do not take part in the match.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
			alarmMgr.cancel(pendingIntent);
		}
	}

	private void scheduleAlarm(Calendar dayAndTime, AlarmManager alarmMgr, PendingIntent pendingIntent)
	{
		int version = Build.VERSION.SDK_INT;
		// API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire in Doze; API 19 to 22
		// uses setExact because plain set may be deferred there; older versions use set.
		if (version >= Build.VERSION_CODES.M) {
			alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dayAndTime.getTimeInMillis(), pendingIntent);
		} else if (version >= Build.VERSION_CODES.KITKAT) {
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, dayAndTime.getTimeInMillis(), pendingIntent);
		} else {
			alarmMgr.set(AlarmManager.RTC_WAKEUP, dayAndTime.getTimeInMillis(), pendingIntent);
		}
	}


	private void setAlarm(Calendar dayAndTime, String action, int requestCode, String text)
	{
		AlarmManager alarmMgr = getAlarmManager();
		// Without an AlarmManager or a receiver class nothing is scheduled and the call returns
		// silently.
		if (alarmMgr != null && hasReceiver()) {
			Intent intent = new Intent(getContext(), getRecipientClass());
			intent.setAction(action);
			// FLAG_UPDATE_CURRENT reuses any matching PendingIntent, so scheduling again replaces
			// the previous alarm of that kind instead of adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), requestCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Log.i(LOG_TAG, "Setting alarm for " + text + " at " + dayAndTime.getTime());
			scheduleAlarm(dayAndTime, alarmMgr, pendingIntent);
		}
	}

	/**
	 * Lines flagged as reference, section heading, illustration or video are left out of the
	 * notification text.
	 */
	private boolean isVerseTextAllowed(EnumSet<ElementType> flags) {
		return !flags.contains(ElementType.REFERENCE)
				&& !flags.contains(ElementType.SECTION_HEADING)
				&& !flags.contains(ElementType.ILLUSTRATION)
				&& !flags.contains(ElementType.VIDEO);
	}

	private BookCollection getVerseOfDayCollection()
	{
		// Falls back to the default collection when the setting is blank or names a collection
		// that cannot be found.
		String collectionId = getSettings().getString("verse-of-the-day-book-collection");
		BookCollection collection = null;
		if (TextUtils.isNotBlank(collectionId)) {
			collection = getBibleApp().findCollectionById(collectionId);
		}
		return collection != null ? collection : getBibleApp().getDefaultCollection();
	}

	private TimeOfDay getDailyReminderTime()
	{
		return getSettings().getTime("daily-reminder-time");
	}

	private AppHost getAppHost()
	{
		return ((ScriptureApplication)getContext().getApplicationContext()).getAppHost();
	}

	private PreferenceStore getSettings() {
		return getBibleApp().getCatalog().getSettings();
	}

	private ReaderSession getBibleApp()
	{
		return (ReaderSession)getAppConfig();
	}

	private TimeOfDay getVerseOfDayTime()
	{
		return getSettings().getTime("verse-of-the-day-time");
	}

	private boolean isDailyReminderSettingOn()
	{
		// Check if daily reminder setting is on.
		return getBibleApp().getCatalog().isEnabled("settings-daily-reminder");
	}

	@Override
	protected void createChannel()
	{
		super.createChannel();

		if (supportsChannels()) {
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this

			NotificationManager manager = getContext().getSystemService(NotificationManager.class);
			if (manager != null) {
				AudioAttributes attribs = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build();
				// Each channel is created only when its feature is enabled, so a disabled feature
				// has no channel registered here.
				if (isVerseOfDayNotificationOn()) {
					String name = getLocalizedString("Notification_Channel_Name_Verse_Of_The_Day", "Verse of the Day");
					int importance = getImportance("channel-verse");
					NotificationChannel channel = new NotificationChannel("channel-verse", name, importance);
					channel.setDescription(name);
					channel.setSound(getDefaultSoundUri(), attribs);
					manager.createNotificationChannel(channel);
				}
				if (isDailyReminderSettingOn()) {
					String name = getLocalizedString("Notification_Channel_Name_Daily_Reminder", "Daily Reminder");
					int importance = getImportance("channel-reminder");
					NotificationChannel channel = new NotificationChannel("channel-reminder", name, importance);
					channel.setDescription(name);
					channel.setSound(getDefaultSoundUri(), attribs);
					manager.createNotificationChannel(channel);
				}
				if (getSettings().getBoolean("text-on-image")) {
					String name = getLocalizedString("Notification_Channel_Name_Images", "Images");
					int importance = getImportance("channel-image");
					NotificationChannel channel = new NotificationChannel("channel-image", name, importance);
					channel.setDescription(name);
					// The image channel is silent: sound and audio attributes are both cleared.
					channel.setSound(null, null);
					manager.createNotificationChannel(channel);
				}
			}
		}
	}

	public void setDailyReminderAlarm(boolean force)
	{
		if (isDailyReminderOn()) {
			TimeOfDay time = getDailyReminderTime();
			if (time != null) {
				Calendar dayAndTime = getAlarmTime(time, force);
				setAlarm(dayAndTime, ACTION_DAILY_REMINDER, REQUEST_DAILY_REMINDER, "Daily Reminder");
			}
		}
	}

	public void setVerseOfDayAlarm(boolean force)
	{
		if (isVerseOfDayOn()) {
			TimeOfDay time = getVerseOfDayTime();
			if (time != null) {
				Calendar dayAndTime = getAlarmTime(time, force);
				setAlarm(dayAndTime, ACTION_VERSE_OF_THE_DAY, REQUEST_VERSE_OF_THE_DAY, "Verse of the Day");
			}
		}
	}

	public void createFileIntent (String path)
	{
		String title = translateKey("Text_On_Image_Saved");
		String filename = TextUtils.getFileName(path);
		// Uses the image channel and notification id 30, separate from the ids 10 and 20 used by
		// the verse and reminder notifications.
		NotificationData data = new NotificationData("channel-image", title, filename);
		data.setType(NotificationType.PICTURE);
		data.setPicturePath(path);
		show(30, build(data));
	}

	@Override
	protected void init()
	{
		super.init();
	}

	@Override
	public void render() // Scheduling the next notifications
	{
		loadAppDefinitionIfNeeded();

		Log.i(LOG_TAG, "Setting alarms...");
		// Cancelling first matters because the schedule calls do nothing for a disabled feature,
		// so a pending alarm would otherwise survive after the feature is turned off.
		cancelAlarms();
		scheduleVerseOfDay();
		scheduleDailyReminder();
	}
	
	public void cancelAlarms()
	{
		cancelVerseOfDayAlarm(); // Cancel the alarm for verse of the day
		cancelDailyReminderAlarm(); // Cancel the alarm for daily reminder
	}

	public void cancelDailyReminderAlarm()
	{
		cancelAlarm(REQUEST_DAILY_REMINDER);
	}

	public void cancelVerseOfDayAlarm()
	{
		cancelAlarm(REQUEST_VERSE_OF_THE_DAY);
	}

	public void showDailyReminder()
	{
		loadAppDefinitionIfNeeded();

		if (isDailyReminderOn()) {
			String title = translateKey("Notification_Daily_Reminder_Title");
			String text = translateKey("Notification_Daily_Reminder_Message");
			NotificationData data = new NotificationData("channel-reminder", title, text);
			show(20, build(data));
			// Rescheduled with force, so the next reminder lands tomorrow rather than again today.
			setDailyReminderAlarm(true);
		}
	}

	public void showVerseOfDay()
	{
		loadAppDefinitionIfNeeded();

		// Handle verse of the day.
		if (isVerseOfDayOn())
		{
			CurrentDay today = CurrentDay.today();
			// A blank reference skips the notification, but the alarm is still re-armed below.
			String refCode = getAppHost().getVerseReference(today);
			if (TextUtils.isNotBlank(refCode)) {
				Log.i(LOG_TAG, "Preparing to show Verse of the Day: " + refCode);
				Reference reference = new Reference(refCode);
				BookCollection collection = getVerseOfDayCollection();
				BookModel book = collection.findBook(reference.getBookName());
				getAppHost().prepareBook(collection, book);
				// A missing book or chapter leaves passage null, and the notification is skipped.
				Passage passage = book != null ? book.findPage(reference.getStartChapter()) : null;
				if (passage != null) {
					getAppHost().openPassage(collection, book, passage, false);

					String title = translateKey("Notification_Verse_Of_The_Day_Title");
					// Example: title "Verse of the Day" becomes "Verse of the Day - " followed by
					// the formatted reference; a blank translation leaves only the reference.
					if (TextUtils.isNotBlank(title)) {
						title += " - ";
					}
					title += getBibleApp().formatReference(collection, reference);

					String text = buildVerseText(reference, passage);
					if (TextUtils.isNotBlank(text)) {
						// The key has the form collection id, slash, reference code, and goes both
						// in the notification extras and in the Read button's data.
						String referenceKey = collection.getId() + "/" + refCode;
						Map<String, String> extras = new ArrayMap<>();
						extras.put("notification-reference", referenceKey);
						NotificationData data = new NotificationData("channel-verse", title, text);
						data.setExtras(extras);
						NotificationType type = NotificationType.fromName(getSettings().getString("verse-of-the-day-style"));
						data.setType(type);
						// Style properties are only built and attached for the CUSTOM notification
						// type.
						if (type == NotificationType.CUSTOM) {
							data.setCssProperties(buildCustomStyle(collection, book));
						}

						Map<String, String> buttonData = new ArrayMap<>();
						buttonData.put("notification-action", "notification-action-read");
						buttonData.put("notification-reference", referenceKey);
						data.addAction(translateKey("Button_Read"), buttonData);

						show(10, build(data));
					}
				}
			}
			// Forcing the next day ensures the alarm that just fired is not set again for today.
			setVerseOfDayAlarm(true);
		}
	}

	public void scheduleDailyReminder ()
	{
		// Not forced, so the reminder can still fire later today if its time has not yet passed.
		setDailyReminderAlarm(false);
	}

	public void scheduleVerseOfDay ()
	{
		setVerseOfDayAlarm(false);
	}
}
