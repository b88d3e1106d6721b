/*
 * Runs when an alarm set by ReminderList fires. It reads the title and channel extras and posts
 * one notification on the reminders channel.
 */
package sk.quavebex.valatvmb.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import sk.quavebex.valatvmb.R;

/**
 * Posts a reminder's notification, naming the programme and its channel, when its alarm fires.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. Creating one that already exists changes
        // nothing, so doing it on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("reminders",
                    context.getString(R.string.reminders), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = intent.getStringExtra("title");
        // The title's hash is the notification id, so reminders with the same title replace each
        // other's notification.
        notificationManager.notify(title.hashCode(), new NotificationCompat.Builder(context, "reminders")
                .setSmallIcon(R.drawable.ic_default_tv)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra("channel"))
                .build());
    }
}
