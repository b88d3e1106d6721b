/*
 * Base class for the Robolectric tests. Before each test it copies System.out into a buffer,
 * starts an AppServer on a port the system picks, points the app's server_url preference at it and
 * empties MainActivity's static channel lists. After each test it stops the server and restores
 * System.out. The helpers start MainActivity, pump the main looper until a condition holds,
 * register a phone number and read back the code the server prints, and find the shown fragment or
 * a channel category. signIn reads the code from the copied output, so it only works once
 * startServer has replaced System.out.
 */
package sk.quavebex.valatvmb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.quavebex.valatvmb.fragments.ChannelListFragment;
import stubs.AppServer;

/** What the tests share: the stand-in on a free port, the app's settings pointed at it, and its console. */
public abstract class AppHarness {

    /**
     * A new AppServer is created for each test, so accounts registered in one test do not exist in
     * the next.
     */
    protected AppServer server;
    protected SharedPreferences settings;
    /**
     * JUnit makes a new instance for each test, so this buffer holds only the current test's
     * output, and everything printed in that test stays in it.
     */
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real console, captured when the instance is created; startServer keeps writing to it and
     * stopServer puts it back.
     */
    private final PrintStream console = System.out;
    /** The last started activity's lifecycle. */
    protected static ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        // Each byte goes both to the buffer and to the real console, so output is still visible
        // while it is recorded; the PrintStream flushes automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
        // Port 0 asks the system for any free port; getPort then reports the port it chose.
        server = new AppServer(0);
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE);
        // This is committed before any activity starts, so MainActivity's first load already goes
        // to this server.
        settings.edit().putString("server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        // These lists are static, so without this reset one test's channels would still be there
        // when the next test starts.
        MainActivity.channelsTv = new ArrayList<>();
        MainActivity.channelsRadio = new ArrayList<>();
        MainActivity.channelsCam = new ArrayList<>();
        MainActivity.channelsOwn = new ArrayList<>();
    }

    /**
     * Stops the server before restoring System.out, so any last server output is still recorded.
     */
    @After
    public void stopServer() {
        server.stop();
        System.setOut(console);
    }

    protected static MainActivity start() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tests can later pause, resume or destroy it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Lets the main thread run at least once, its clock going on, until done holds (the network answers on it). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 100 ms looper time plus a 10 ms real sleep: about 30 s of simulated
        // clock and 3 s of wall time. The sleep lets network threads finish and post their results
        // to the main looper.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail();
    }

    /** Registers the phone number on the stand-in as a person would and saves it as signed in. */
    protected void signIn(String phone) throws IOException {
        // Registers straight over HTTP instead of through the UI, so the test starts already
        // signed in.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/register").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Reading the response code waits until the server has answered, so the SMS line has been
        // printed before lastPrinted reads it.
        connection.getResponseCode();
        settings.edit().putString("username", phone).putString("password", lastPrinted("code is (\\d+)"))
                .putBoolean("user_registration", true).commit();
    }

    protected String lastPrinted(String regex) {
        // (?s) lets .* run across lines, and the greedy leading .* makes the last match win: codes
        // 1234 and then 5678 give 5678. If nothing matches, the whole printed text comes back.
        return printed.toString().replaceAll("(?s).*" + regex + ".*", "$1");
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static ChannelListFragment category(MainActivity activity, int mode) {
        // Returns the child whose "mode" argument matches, or null while the category fragments
        // are not attached yet; waitFor conditions rely on that null.
        for (Fragment fragment : activity.channelFragment.getChildFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("mode") == mode) {
                return (ChannelListFragment) fragment;
            }
        }
        return null;
    }
}
