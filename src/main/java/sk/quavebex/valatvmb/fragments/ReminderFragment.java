/*
 * Shows the activity's reminder list and lets the user set remindBefore, the minute count kept in
 * the shared preferences file with a default of 5. On save, the value is written there, passed to
 * the activity's reminderList, and the reminders are reloaded. notifyDataSetChanged lets outside
 * code refresh the list adapter.
 */
package sk.quavebex.valatvmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import sk.quavebex.valatvmb.MainActivity;
import sk.quavebex.valatvmb.R;
import sk.quavebex.valatvmb.adapters.ReminderAdapter;

public class ReminderFragment extends Fragment implements View.OnClickListener {

    private EditText minuteEditText;
    private ReminderAdapter reminderAdapter;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reminder, container, false);

        if (getContext() != null) {
            int remindBefore = getContext().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE).getInt("remindBefore", 5);

            Button saveButton = rootView.findViewById(R.id.save_button);
            saveButton.setOnClickListener(this);

            minuteEditText = rootView.findViewById(R.id.minute_editText);
            // The field stays empty and shows the stored value as a hint, so pressing save without
            // typing changes nothing.
            minuteEditText.setHint(String.valueOf(remindBefore));
        }


        RecyclerView reminderRecyclerView = rootView.findViewById(R.id.reminder_recyclerView);

        reminderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created only while the fragment is attached to its activity.
        if (getActivity() != null) {
            reminderAdapter = new ReminderAdapter((MainActivity) getActivity());
            reminderRecyclerView.setAdapter(reminderAdapter);

            // The empty-list message is set only here, when the view is created.
            if (((MainActivity) getActivity()).reminderList.size() == 0) {
                rootView.findViewById(R.id.no_reminders_textView).setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:

                String typedMinutes = minuteEditText.getText().toString();

                // Empty input is ignored. Text that is not an int, such as "12a" or a number
                // beyond int range, leaves the switch through the catch without saving.
                if (!"".equals(typedMinutes)) {
                    if (getActivity() != null && getContext() != null) {
                        int minutes;
                        try {
                            minutes = Integer.valueOf(typedMinutes);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        getContext().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE).edit()
                                .putInt("remindBefore", minutes)
                                .apply();

                        // Clears the field and moves the saved value into the hint, so the field
                        // again shows the current setting.
                        minuteEditText.setText("");
                        minuteEditText.setHint(typedMinutes);

                        ((MainActivity) getActivity()).reminderList.setMinutesBefore(minutes);
                        ((MainActivity) getActivity()).reminderList.reloadReminders();
                    }
                }

                break;
        }
    }

    /**
     * Relies on onCreateView having created the adapter.
     */
    public void notifyDataSetChanged() {
        reminderAdapter.notifyDataSetChanged();
    }
}
