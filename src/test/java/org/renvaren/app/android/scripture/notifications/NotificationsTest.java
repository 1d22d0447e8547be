package org.renvaren.app.android.scripture.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import app.text.CurrentDay;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.vellavel.apdasv.n2.n.AppAlertReceiver;
import org.vellavel.apdasv.n2.n.AppMainActivity;

import java.util.Calendar;

/**
 * Robolectric tests for the verse-of-the-day and daily reminder alarms and the notifications they
 * post.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    private ScriptureApplication app;
    private ShadowAlarmManager alarms;

    @Before
    public void start()
    {
        app = (ScriptureApplication) RuntimeEnvironment.getApplication();
        alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void verseOfTheDaySettingSetsAndCancelsItsAlarm()
    {
        app.getAppHost().getSession().getCatalog().getUserSettings().putString("verse-of-the-day-time", "07:30");
        app.getAppHost().getSession().getCatalog().getUserSettings().putString("verse-of-the-day", "true");
        // The alarm is only checked after onSettingsChanged, which runs once both keys have been
        // written.
        app.onSettingsChanged();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals("intent.action.VERSE_OF_THE_DAY", fired.getAction());
        assertEquals(AppAlertReceiver.class.getName(), fired.getComponent().getClassName());
        // Android 12 and later require every PendingIntent to state whether it is mutable, and
        // this one must be immutable.
        assertTrue((Shadows.shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        app.getAppHost().getSession().getCatalog().getUserSettings().putString("verse-of-the-day", "false");
        app.onSettingsChanged();
        // Turning the setting off must cancel the alarm, so none is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void verseOfTheDayIsPostedAndReadOpensItsChapter() throws Exception
    {
        app.getAppHost().getSession().getCatalog().getUserSettings().putString("verse-of-the-day", "true");
        Notification notification = receive("intent.action.VERSE_OF_THE_DAY", 10);

        String[] verses = { "In the beginning was the Word", "All things were made through him", "Blessed is the man" };
        String[] chapters = { "John 1", "John 1", "Psalms 1" };
        // The verse follows the day of the year, counted from 0 and taken modulo the number of
        // verses. Day 1 gives the first verse and day 5 gives the second, because (5 - 1) % 3 = 1.
        int today = (CurrentDay.today().getDayOfYear() - 1) % verses.length;
        assertTrue(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString().contains(verses[today]));
        // The next alarm may be set off the main looper, so this polls for up to 100 × 50 ms = 5
        // seconds.
        for (int wait = 0; wait < 100 && alarms.peekNextScheduledAlarm() == null; wait++) {
            Thread.sleep(50);
        }
        // The new alarm must be more than an hour away, so it cannot be the alarm that was just
        // handled going off again.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 60 * 60 * 1000L);

        Intent[] read = Shadows.shadowOf(notification.actions[0].actionIntent).getSavedIntents();
        // The last saved intent is the one the Read action sends.
        Intent opened = read[read.length - 1];
        assertEquals("notification-action-read", opened.getStringExtra("notification-action"));
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class, opened).setup().get();
        // The looper is run so the activity can handle the read action before its title is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chapters[today], activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void dailyReminderIsPosted() throws Exception
    {
        app.getAppHost().getSession().getCatalog().getUserSettings().putString("daily-reminder", "true");
        Notification notification = receive("intent.action.DAILY_REMINDER", 20);
        assertEquals("Time to read today's chapter", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        assertTrue((Shadows.shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    /**
     * The id is the notification id the given action posts under. The notification may be posted
     * off the main looper, so this polls for up to 5 seconds.
     */
    private Notification receive(String action, int id) throws InterruptedException
    {
        app.sendBroadcast(new Intent(action).setClass(app, AppAlertReceiver.class));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int wait = 0; wait < 100 && Shadows.shadowOf(manager).getNotification(id) == null; wait++) {
            Thread.sleep(50);
        }
        Notification notification = Shadows.shadowOf(manager).getNotification(id);
        assertNotNull(notification);
        return notification;
    }
}
