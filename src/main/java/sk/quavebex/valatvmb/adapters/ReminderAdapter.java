/*
 * Shows the activity's ReminderList in the system's two-line row. The adapter reads the list anew
 * on each bind and count instead of holding a copy, so after reloadReminders calls
 * notifyDataSetChanged the rows match the reloaded list.
 */
package sk.quavebex.valatvmb.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.quavebex.valatvmb.MainActivity;

/**
 * Lists the activity's reminders: the programme's title, then its channel and when the reminder
 * fires.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ViewHolder> {

    private final MainActivity activity;

    public ReminderAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // optString gives empty text when a key is missing.
        holder.titleTextView.setText(activity.reminderList.get(position).optString("title"));
        // The time shown is the fire time, the start minus the minutes before, not the programme's
        // start. With a 21:00 start and 5 minutes, the row shows the channel, then the day and
        // month, then 20:55.
        holder.detailTextView.setText(activity.reminderList.get(position).optString("channel") + ", "
                + DateFormat.format("dd.MM. HH:mm", activity.reminderList.getFireTime(position)));
    }

    @Override
    public int getItemCount() {
        // The count follows reminderList's current size, so rows shrink when reminders that have
        // started drop out on reload.
        return activity.reminderList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView detailTextView;

        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(android.R.id.text1);
            detailTextView = itemView.findViewById(android.R.id.text2);
        }
    }
}
