/*
 * Hosts the app's one content frame, which the drawer menu switches between the channel screen and
 * the reminder screen, and holds the channel lists that adapters and utilities read statically.
 * Channel data arrives through TvNetworking.getSetting, which posts to the server and later calls
 * setSources on the main thread. setSources rebuilds every list through ChannelUtils and then asks
 * channelFragment to rebuild its pages. A successful sign-in in showSignIn stores the credentials
 * and the registration flag, which onCreate reads on the next start to skip the intro screen.
 */
package sk.quavebex.valatvmb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sk.quavebex.valatvmb.adapters.ChannelGridAdapter;
import sk.quavebex.valatvmb.adapters.ChannelListAdapter;
import sk.quavebex.valatvmb.data.Channel;
import sk.quavebex.valatvmb.dialogs.SignInDialog;
import sk.quavebex.valatvmb.fragments.ChannelFragment;
import sk.quavebex.valatvmb.fragments.RegistrationFragment;
import sk.quavebex.valatvmb.fragments.ReminderFragment;
import sk.quavebex.valatvmb.networking.Networking;
import sk.quavebex.valatvmb.networking.TvNetworking;
import sk.quavebex.valatvmb.utils.ChannelUtils;
import sk.quavebex.valatvmb.utils.ReminderList;

/**
 * The start. A first start shows the intro screen (registration) with the action bar hidden and
 * the drawer locked; a signed-in start shows the channel screen and loads the account's channels.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Each category's channels in display order as ChannelUtils.getChannels returns them: saved
     * order first, then channels the saved order does not name, then promo entries. setSources
     * replaces these lists instead of changing them in place, and onItemClick indexes them by
     * position.
     */
    public static List<Channel> channelsTv = new ArrayList<>();
    public static List<Channel> channelsRadio = new ArrayList<>();
    public static List<Channel> channelsCam = new ArrayList<>();
    public static List<Channel> channelsOwn = new ArrayList<>();
    /**
     * The same categories with promo entries (those with an empty id) removed by
     * ChannelUtils.withoutPromo.
     */
    public static List<Channel> channelsTvOrder = new ArrayList<>();
    public static List<Channel> channelsRadioOrder = new ArrayList<>();
    public static List<Channel> channelsCamOrder = new ArrayList<>();
    public static List<Channel> channelsOwnOrder = new ArrayList<>();
    /**
     * Adapter items, each channel paired with its index in its category list; the drag list uses
     * that index as the row's stable id.
     */
    public static List<Pair<Long, Channel>> channelListTv = new ArrayList<>();
    public static List<Pair<Long, Channel>> channelListRadio = new ArrayList<>();
    public static List<Pair<Long, Channel>> channelListCam = new ArrayList<>();
    public static List<Pair<Long, Channel>> channelListOwn = new ArrayList<>();
    public static ChannelGridAdapter tvGridAdapter;
    public static ChannelGridAdapter radioGridAdapter;
    public static ChannelGridAdapter camGridAdapter;
    public static ChannelGridAdapter ownGridAdapter;
    public static ChannelListAdapter tvListAdapter;
    public static ChannelListAdapter radioListAdapter;
    public static ChannelListAdapter camListAdapter;
    public static ChannelListAdapter ownListAdapter;

    /**
     * One instance is kept so that the drawer's first entry, closeIntroScreen and setSources all
     * reach the same fragment; its reload does nothing until it has a view.
     */
    public ChannelFragment channelFragment = new ChannelFragment();
    public int tvPosition = -1;
    public int radioPosition = -1;
    public int camPosition = -1;
    public int ownPosition = -1;
    public DrawerLayout drawer;
    public Handler requestHandler;
    public ReminderList reminderList;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the action bar's home button to the drawer; syncState after adding the
        // listener makes the icon match the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        ListView menuListView = findViewById(R.id.menu_listView);
        menuListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menu)));
        menuListView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 reuses the kept channel screen; any other position builds a new
            // ReminderFragment each time.
            showFragment(position == 0 ? channelFragment : new ReminderFragment());
            drawer.closeDrawers();
        });

        reminderList = new ReminderList(this);
        // Sets an alarm again for each stored reminder whose programme has not started yet.
        reminderList.reloadReminders();
        // From API 33 posting notifications needs a runtime permission, without which
        // ReminderReceiver's notifications are not shown.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
        }

        // showSignIn sets this flag after a 200 answer; when it is missing it reads false, and the
        // start is treated as a first start.
        if (getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE).getBoolean("user_registration", false)) {
            showFragment(channelFragment);
            reloadSources(true);
        } else {
            // The intro screen runs with no action bar and the drawer locked closed, so the menu
            // cannot leave it; closeIntroScreen undoes both.
            getSupportActionBar().hide();
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            showFragment(new RegistrationFragment());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; any other item falls to
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the frame holds, and commit schedules the change instead
        // of running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Loads the account's channels again; the flag of the first commit's caller changes nothing here.
     */
    public void reloadSources(boolean firstLoad) {
        // Returns at once; the answer comes back later on the main thread through setSources.
        TvNetworking.getSetting(this);
    }

    /**
     * Fills the channel lists from the server's sources, or keeps them and says so when the
     * sources are null, then builds the shown categories again.
     */
    public void setSources(JSONObject sources) {
        // null means the server did not answer with 200, so the previous lists stay as they were.
        if (sources == null) {
            Toast.makeText(this, R.string.message_fail_connect, Toast.LENGTH_LONG).show();
        } else {
            SharedPreferences settings = getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE);
            channelsTv = ChannelUtils.getChannels(settings, sources.optJSONArray("tv"), "channelsTvOrder");
            channelsRadio = ChannelUtils.getChannels(settings, sources.optJSONArray("radio"), "channelsRadioOrder");
            channelsCam = ChannelUtils.getChannels(settings, sources.optJSONArray("cam"), "channelsCamOrder");
            channelsOwn = ChannelUtils.getChannels(settings, sources.optJSONArray("own"), "channelsOwnOrder");
            channelsTvOrder = ChannelUtils.withoutPromo(channelsTv);
            channelsRadioOrder = ChannelUtils.withoutPromo(channelsRadio);
            channelsCamOrder = ChannelUtils.withoutPromo(channelsCam);
            channelsOwnOrder = ChannelUtils.withoutPromo(channelsOwn);
            channelListTv = ChannelUtils.getChannelListTv();
            channelListRadio = ChannelUtils.getChannelList(channelsRadio);
            channelListCam = ChannelUtils.getChannelList(channelsCam);
            channelListOwn = ChannelUtils.getChannelList(channelsOwn);
        }
        // Runs on both branches, so a failed load also stops the categories' refresh indicators.
        channelFragment.reload();
    }

    /**
     * Plays the entry at that position of that category (0 TV, 1 radio, 2 cameras, 3 own) in the
     * system's player.
     */
    public void onItemClick(int position, int mode) {
        // Any mode other than 0, 1 or 2 picks the own channels. For example, mode 2 with position
        // 3 plays the fourth camera entry's url.
        List<Channel> channels = mode == 0 ? channelsTv : mode == 1 ? channelsRadio : mode == 2 ? channelsCam : channelsOwn;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(channels.get(position).url)));
    }

    /**
     * Shows the sign-in screen with the username filled in. Signing in saves the account and
     * closes the intro screen.
     */
    public void showSignIn(String username) {
        // The view is inflated without a parent because the dialog supplies its own container.
        final View view = getLayoutInflater().inflate(R.layout.dialog_sign_in, null);
        final EditText usernameEditText = view.findViewById(R.id.username_editText);
        usernameEditText.setText(username);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sign_in)
                .setView(view)
                .setPositiveButton(R.string.sign_in, (dialogInterface, which) -> {
                    final String name = usernameEditText.getText().toString();
                    final String password = ((EditText) view.findViewById(R.id.password_editText)).getText().toString();
                    // A null message makes the dialog show its progress bar until the answer
                    // arrives.
                    final SignInDialog dialog = new SignInDialog(this, getString(R.string.title_sign_in), null);
                    dialog.show();
                    Networking.post(this, "login", (code, body) -> {
                        // On 200 the name, password and registration flag are saved, the intro
                        // screen closes and the channel sources are loaded.
                        if (code == 200) {
                            dialog.dismiss();
                            Toast.makeText(this, R.string.login_success, Toast.LENGTH_LONG).show();
                            getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE).edit()
                                    .putString("username", name)
                                    .putString("password", password)
                                    .putBoolean("user_registration", true)
                                    .apply();
                            closeIntroScreen();
                            TvNetworking.getSetting(this);
                        } else {
                            // 406 asks the user to activate the e-mail, 0 means no connection, and
                            // any other code is shown as a wrong password, so 500 also shows
                            // wrong_password. The progress dialog stays open with the message.
                            dialog.registrationError(getString(code == 406 ? R.string.text_activate_email
                                    : code == 0 ? R.string.message_fail_connect : R.string.wrong_password));
                        }
                    }, "username", name, "password", password);
                })
                .show();
    }

    public void hideSoftKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(drawer.getWindowToken(), 0);
    }

    /**
     * Replaces the intro screen with the channel screen, with the action bar and the drawer back.
     */
    public void closeIntroScreen() {
        showFragment(channelFragment);
        getSupportActionBar().show();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }
}
