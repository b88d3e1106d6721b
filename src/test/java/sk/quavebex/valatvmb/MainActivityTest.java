/*
 * Checks which screen MainActivity opens at start. Without a saved sign-in it shows registration
 * on the username step, with the action bar hidden and the drawer locked closed. After signIn it
 * shows the channel fragment with the bar and loads the channels from AppServer.
 */
package sk.quavebex.valatvmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavebex.valatvmb.fragments.RegistrationFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    @Test
    public void firstStartShowsRegistrationWithBarHiddenAndDrawerLocked() throws Exception {
        MainActivity activity = start();
        waitFor(() -> shown(activity) instanceof RegistrationFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.username_include).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mail_include).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void signedInStartShowsChannelScreenAndLoadsChannels() throws Exception {
        signIn("+421900000001");
        MainActivity activity = start();
        // The channel fragment is in place right after setup, before any network answer, so no
        // waitFor is needed here.
        assertSame(activity.channelFragment, shown(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        waitFor(() -> MainActivity.channelsTv.size() == 4 && category(activity, 0) != null);
        // Only the first entry's name is checked; it comes from the channel data AppServer serves.
        assertEquals("News 24", MainActivity.channelsTv.get(0).name);
    }
}
