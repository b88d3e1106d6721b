/*
 * Builds a pager with one ChannelListFragment per category. The page position becomes the
 * fragment's mode argument, 0 to 3, which selects its category. reload makes the pager destroy and
 * rebuild every page, so the lists setSources replaced are shown.
 */
package sk.quavebex.valatvmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.quavebex.valatvmb.R;

/**
 * The channel screen: the four categories, a ChannelListFragment each, as pages with titles.
 */
public class ChannelFragment extends Fragment {

    /**
     * Read from the channelsDisplay preference, false when unset, each time the view is created.
     */
    public boolean isList;
    private ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isList = inflater.getContext().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE).getBoolean("channelsDisplay", false);
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_channel, container, false);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                // Position becomes mode: 0 TV, 1 radio, 2 cameras, 3 own.
                arguments.putInt("mode", position);
                ChannelListFragment fragment = new ChannelListFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The categories array needs at least four entries, one for each page.
                return getResources().getStringArray(R.array.categories)[position];
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE marks every page as changed, so notifyDataSetChanged recreates all
                // of them instead of keeping pages built from old lists.
                return PagerAdapter.POSITION_NONE;
            }
        });
        return viewPager;
    }

    /**
     * Ends the categories' refresh indicators and builds them again from the current lists.
     */
    public void reload() {
        // With no view there is no pager to refresh; pages built later read the current lists.
        if (getView() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                // A page's refresh layout stays null until that page has a view.
                if (fragment instanceof ChannelListFragment && ((ChannelListFragment) fragment).swipeRefreshLayout != null) {
                    ((ChannelListFragment) fragment).swipeRefreshLayout.setRefreshing(false);
                }
            }
            // Works together with getItemPosition's POSITION_NONE to rebuild the pages.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }
}
