package sk.quavebex.valatvmb.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sk.quavebex.valatvmb.MainActivity;
import sk.quavebex.valatvmb.R;
import sk.quavebex.valatvmb.fragments.ReminderFragment;
import sk.quavebex.valatvmb.receivers.ReminderReceiver;

/**
 * The reminders kept in the preferences under "reminders" (a JSON array of entries with a title,
 * a channel and a start in ms) whose programme has not started, each with its alarm set the
 * minutes of remindBefore before its start.
 */
public class ReminderList {

    private final MainActivity activity;
    private final SharedPreferences settings;
    private final List<JSONObject> reminders = new ArrayList<>();
    private int minutesBefore;

    public ReminderList(MainActivity activity) {
        this.activity = activity;
        settings = activity.getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE);
        minutesBefore = settings.getInt("remindBefore", 5);
    }

    public int size() {
        return reminders.size();
    }

    public JSONObject get(int position) {
        return reminders.get(position);
    }

    public long getFireTime(int position) {
        return reminders.get(position).optLong("start") - minutesBefore * 60000L;
    }

    public void setMinutesBefore(int minutesBefore) {
        this.minutesBefore = minutesBefore;
    }

    /**
     * Reads the store again and sets an alarm for each reminder, one PendingIntent per entry of
     * the store, so that a reload replaces the alarms it set before.
     */
    public void reloadReminders() {
        reminders.clear();
        JSONArray store;
        try {
            store = new JSONArray(settings.getString("reminders", "[]"));
        } catch (Exception e) {
            store = new JSONArray();
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < store.length(); i++) {
            JSONObject reminder = store.optJSONObject(i);
            if (reminder.optLong("start") > System.currentTimeMillis()) {
                reminders.add(reminder);
                Intent intent = new Intent(activity, ReminderReceiver.class)
                        .putExtra("title", reminder.optString("title"))
                        .putExtra("channel", reminder.optString("channel"));
                alarmManager.set(AlarmManager.RTC_WAKEUP, getFireTime(reminders.size() - 1),
                        PendingIntent.getBroadcast(activity, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ReminderFragment && fragment.getView() != null) {
            ((ReminderFragment) fragment).notifyDataSetChanged();
        }
    }
}
