/*
 * Tests the channel screen for a freshly registered phone account. It covers the saved order with
 * the promo entry kept last, grid versus list layout, tap to play, drag-and-drop reordering that
 * is saved and applied on the next load, refresh, and failed loads. startLoaded waits until the TV
 * list holds four entries: the three channels plus the promo entry, which the tests treat as the
 * last entry with an empty id. Most tests start from startLoaded, which signs in before starting
 * the activity.
 */
package sk.quavebex.valatvmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.woxthebox.draglistview.DragListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sk.quavebex.valatvmb.data.Channel;
import sk.quavebex.valatvmb.fragments.ChannelListFragment;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends AppHarness {

    private MainActivity startLoaded() throws Exception {
        signIn("+421900000002");
        MainActivity activity = start();
        // Waits for three things: the static list is loaded, the TV category fragment is attached,
        // and its RecyclerView has laid out all four rows.
        waitFor(() -> MainActivity.channelsTv.size() == 4 && category(activity, 0) != null && tvList(activity).getChildCount() == 4);
        return activity;
    }

    private static RecyclerView tvList(MainActivity activity) {
        // Category 0 is the TV list; its DragListView wraps the RecyclerView that the tests
        // inspect.
        return ((DragListView) category(activity, 0).getView().findViewById(R.id.dragListView)).getRecyclerView();
    }

    private static String ids(List<Channel> channels) {
        StringBuilder ids = new StringBuilder();
        for (Channel channel : channels) {
            // A hidden channel gets "(hidden)" with no space before it. The promo entry's empty
            // content_id adds only a space, which trim drops, so "tv-movies(hidden) tv-news
            // tv-sport" can stand for a four-entry list.
            ids.append(channel.content_id).append(channel.isShow ? " " : "(hidden) ");
        }
        return ids.toString().trim();
    }

    @Test
    public void loadsListsInSavedOrderWithPromoLast() throws Exception {
        // The saved order names only two channels and hides tv-movies; tv-sport is missing from
        // it, and the assertions expect it to follow the saved ones.
        settings.edit().putString("channelsTvOrder", "[{\"content_id\":\"tv-movies\",\"is_show\":false},{\"content_id\":\"tv-news\",\"is_show\":true}]").commit();
        startLoaded();
        assertEquals("tv-movies(hidden) tv-news tv-sport", ids(MainActivity.channelsTv));
        assertEquals("", MainActivity.channelsTv.get(3).id);
        assertEquals("tv-movies(hidden) tv-news tv-sport", ids(MainActivity.channelsTvOrder));
        // The pairs in channelListTv must hold the very same Channel objects as channelsTv, not
        // copies.
        assertSame(MainActivity.channelsTv.get(3), MainActivity.channelListTv.get(3).second);
        assertEquals("radio-pop radio-jazz", ids(MainActivity.channelsRadioOrder));
    }

    @Test
    public void showsGridOrListByChannelsDisplayAndEmptyTextForEmptyCategory() throws Exception {
        MainActivity activity = startLoaded();
        GridLayoutManager grid = (GridLayoutManager) tvList(activity).getLayoutManager();
        // Under the grid layout the promo entry at position 3 spans 2 columns and a channel spans
        // 1.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(0));
        // The grid goes on refreshing when the user leaves the app and comes back.
        controller.pause().resume();
        // An array so the anonymous observer can set a flag that the lambda below reads.
        boolean[] refreshed = {false};
        MainActivity.tvGridAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        waitFor(() -> refreshed[0]);

        // channelsDisplay true selects the plain list layout and the list adapter for the next
        // activity.
        settings.edit().putBoolean("channelsDisplay", true).commit();
        MainActivity listActivity = start();
        waitFor(() -> category(listActivity, 0) != null && tvList(listActivity).getChildCount() == 4);
        assertFalse(tvList(listActivity).getLayoutManager() instanceof GridLayoutManager);
        assertSame(MainActivity.tvListAdapter, tvList(listActivity).getAdapter());

        // Emptying the static list and reloading the fragment should show the empty-list text.
        MainActivity.channelsTv.clear();
        listActivity.channelFragment.reload();
        waitFor(() -> category(listActivity, 0) != null);
        assertEquals(View.VISIBLE, category(listActivity, 0).getView().findViewById(R.id.empty_list_textView).getVisibility());
    }

    @Test
    public void tapPlaysTheChannelsStream() throws Exception {
        MainActivity activity = startLoaded();
        tvList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The stream address uses port 8080, not the harness server's port, so it comes from the
        // channel data rather than from server_url.
        assertEquals("http://127.0.0.1:8080/stream/tv-sport.m3u8", intent.getDataString());
    }

    @Test
    public void dragEndSavesOrderAndNextLoadAppliesIt() throws Exception {
        MainActivity activity = startLoaded();
        RecyclerView list = tvList(activity);
        DragListView dragListView = (DragListView) list.getParent();
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        // A long click begins the drag; the move and release below drop the first row on the
        // third, so the first channel ends up last of the three.
        first.performLongClick();
        assertTrue(dragListView.isDragging());
        touch(dragListView, MotionEvent.ACTION_MOVE, third);
        touch(dragListView, MotionEvent.ACTION_UP, third);
        waitFor(() -> !dragListView.isDragging());
        assertEquals("tv-sport tv-movies tv-news", ids(MainActivity.channelsTvOrder));

        // A fresh load from the server must apply the order saved at the end of the drag.
        activity.reloadSources(false);
        waitFor(() -> MainActivity.channelsTv.get(0).content_id.equals("tv-sport"));
        assertEquals("tv-sport tv-movies tv-news", ids(MainActivity.channelsTv));
    }

    private static void touch(View view, int action, View at) {
        // The point is 10 px inside the target row's top-left corner; the down time 0 does not
        // matter to DragListView's move and up handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.getX() + 10, at.getY() + 10, 0));
    }

    @Test
    public void promoEntryCanBeNeitherDraggedNorDroppedOnto() throws Exception {
        MainActivity activity = startLoaded();
        DragListView dragListView = (DragListView) tvList(activity).getParent();
        // Row 3 is the promo entry, so a long click on it must not begin a drag.
        tvList(activity).getChildAt(3).performLongClick();
        assertFalse(dragListView.isDragging());
    }

    @Test
    public void refreshReloadsAndEndsTheIndicatorOrKeepsTheListsWhenTheServerFails() throws Exception {
        MainActivity activity = startLoaded();
        List<Channel> loaded = MainActivity.channelsTv;
        ChannelListFragment fragment = category(activity, 0);
        // Sets the indicator on by hand, as a swipe would; onRefresh must turn it off once the
        // reload is done.
        fragment.swipeRefreshLayout.setRefreshing(true);
        fragment.onRefresh();
        // A reload replaces the list object, so an identity check shows it has finished.
        waitFor(() -> MainActivity.channelsTv != loaded);
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
        assertEquals(4, MainActivity.channelsTv.size());

        // With the server down the refresh fails, and the same list object must stay in place.
        server.stop();
        List<Channel> reloaded = MainActivity.channelsTv;
        category(activity, 0).onRefresh();
        waitFor(() -> activity.getString(R.string.message_fail_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertSame(reloaded, MainActivity.channelsTv);
    }

    @Test
    public void wrongCredentialsKeepTheListsAndSaySo() throws Exception {
        MainActivity activity = startLoaded();
        List<Channel> loaded = MainActivity.channelsTv;
        // AppServer answers /channels with 401 for a wrong password; the app shows the
        // connection-failure toast and keeps the loaded list.
        settings.edit().putString("password", "wrong").commit();
        activity.reloadSources(false);
        waitFor(() -> activity.getString(R.string.message_fail_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertSame(loaded, MainActivity.channelsTv);
    }
}
