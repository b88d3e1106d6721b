/*
 * Tests the reminders screen reached through the drawer. Three reminders are saved as JSON: one
 * starts in an hour, one started an hour ago, one starts in two hours. Only the two still to come
 * are listed, each with an alarm set a given number of minutes before its start, 5 in the first
 * test. Saving new minutes must move the alarms and the shown times. A fired alarm must post a
 * notification with the programme's title and channel.
 */
package sk.quavebex.valatvmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import sk.quavebex.valatvmb.fragments.ReminderFragment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppHarness {

    /**
     * Wall-clock milliseconds, one hour after this test instance is created; the other reminders
     * are set relative to it.
     */
    private final long start = System.currentTimeMillis() + 3600000;
    private MainActivity activity;

    /** Two reminders to come and one whose programme has started, shown through the drawer's entry. */
    private void showReminders() throws Exception {
        // Old Film starts two hours before start, so one hour ago; Match starts one hour after
        // start.
        settings.edit().putString("reminders", "[{\"title\":\"Evening News\",\"channel\":\"News 24\",\"start\":" + start + "},"
                + "{\"title\":\"Old Film\",\"channel\":\"Movies\",\"start\":" + (start - 7200000) + "},"
                + "{\"title\":\"Match\",\"channel\":\"Sport\",\"start\":" + (start + 3600000) + "}]").commit();
        signIn("+421900000007");
        activity = start();
        ListView menu = activity.findViewById(R.id.menu_listView);
        // The drawer entry at position 1 opens the reminder list; the position is also passed as
        // the id.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        // Two rows, not three: the reminder whose programme has started is left out.
        waitFor(() -> shown(activity) instanceof ReminderFragment && list().getChildCount() == 2);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.reminder_recyclerView);
    }

    private void assertRemindersAt(int minutes) {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // Alarm 0 is Evening News: with 5 minutes it fires at start − 300000 ms. Alarm 1 is Match,
        // one hour later.
        assertEquals(start - minutes * 60000L, alarms.get(0).getTriggerAtMs());
        assertEquals(start + 3600000 - minutes * 60000L, alarms.get(1).getTriggerAtMs());
        TextView first = list().getChildAt(0).findViewById(android.R.id.text2);
        assertEquals("Evening News", ((TextView) list().getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The second line shows the channel and the time the reminder fires, not the programme's
        // start.
        assertEquals("News 24, " + DateFormat.format("dd.MM. HH:mm", start - minutes * 60000L), first.getText().toString());
    }

    @Test
    public void listsRemindersToComeWithFireTimesAndAlarms() throws Exception {
        showReminders();
        assertRemindersAt(5);
    }

    @Test
    public void savedMinutesMoveTheAlarmsAndTimesAndAnEmptyOrTooLongFieldChangesNothing() throws Exception {
        showReminders();
        // An empty field and 99999999999, which is beyond int range, must both leave remindBefore
        // unset.
        for (String typed : new String[] {"", "99999999999"}) {
            ((EditText) activity.findViewById(R.id.minute_editText)).setText(typed);
            activity.findViewById(R.id.save_button).performClick();
            assertFalse(settings.contains("remindBefore"));
        }
        ((EditText) activity.findViewById(R.id.minute_editText)).setText("10");
        activity.findViewById(R.id.save_button).performClick();
        // One looper round lets the saved value reach the hint and the alarms.
        waitFor(() -> true);
        assertEquals(10, settings.getInt("remindBefore", 0));
        // The saved minutes are shown as the field's hint.
        assertEquals("10", ((EditText) activity.findViewById(R.id.minute_editText)).getHint().toString());
        assertRemindersAt(10);
    }

    @Test
    public void firedAlarmPostsItsNotification() throws Exception {
        showReminders();
        // Robolectric hands explicit broadcasts to no manifest receiver: the one the alarm names,
        // registered in the manifest, gets its intent here as the system would hand it.
        Intent intent = shadowOf(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(1).operation).getSavedIntent();
        // getReceiverInfo throws if the named receiver is not declared in the manifest, so this
        // checks the declaration.
        activity.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(activity, intent);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits because the notification may be posted after onReceive returns.
        waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Match", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sport", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
