/*
 * Shows one category of channels, picked by the "mode" argument (0 to 3), as a draggable list or
 * grid built on static lists and adapters held by MainActivity. onCreateView reads the mode, picks
 * a layout manager from the "channelsDisplay" preference, finds the first entry with an empty id,
 * and then calls setListView, which builds the adapter and hands it this fragment as a back
 * reference. Dragging an item moves it in MainActivity's matching order list and stores that order
 * as JSON in shared preferences under a key for each mode. In mode 0 a handler refreshes the TV
 * grid every two seconds while the fragment is resumed, and pull-to-refresh asks MainActivity to
 * reload sources.
 */
package sk.quavebex.valatvmb.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.quavebex.valatvmb.MainActivity;
import sk.quavebex.valatvmb.R;
import sk.quavebex.valatvmb.adapters.ChannelGridAdapter;
import sk.quavebex.valatvmb.adapters.ChannelListAdapter;
import sk.quavebex.valatvmb.data.Channel;
import sk.quavebex.valatvmb.utils.ChannelUtils;

public class ChannelListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Public so code outside the fragment can reach the refresh indicator; the drag listener also
	 * toggles its enabled state.
	 */
	public SwipeRefreshLayout swipeRefreshLayout;
	private DragListView dragListView;
	private TextView emptyListTextView;
	/**
	 * Index of the first channel whose id is empty, or -1 when there is none; drags and drops are
	 * limited to positions before it.
	 */
	private int promoPosition;
	private Handler handler;
	/**
	 * Selects which MainActivity lists, adapters, preference keys and saved scroll positions the
	 * fragment uses: 0 TV, 1 radio, 2 cam, 3 own, matching the names in each switch. It stays 0
	 * when no arguments were supplied.
	 */
	private int mode;
	/**
	 * Cached result of getGridHeight; -1 means not yet computed.
	 */
	private int gridItemHeight = -1;

	private DragListView.DragListListener dragListListener = new DragListView.DragListListener()
	{
		@Override
		public void onItemDragStarted(int position)
		{
			// Turns pull-to-refresh off while an item is moved, so a vertical drag does not also
			// start a refresh; onItemDragEnded turns it back on.
			swipeRefreshLayout.setEnabled(false);
		}

		@Override
		public void onItemDragging(int itemPosition, float x, float y)
		{

		}

		@Override
		public void onItemDragEnded(int fromPosition, int toPosition)
		{
			swipeRefreshLayout.setEnabled(true);
			// A drop onto the same position, or a fragment detached from its context, changes
			// nothing and writes nothing.
			if (getContext() != null && fromPosition != toPosition)
			{
				// Same preferences file that setLayoutManager reads the display setting from.
				SharedPreferences settings = getContext().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE);

				Channel fromChannel;
				switch (mode)
				{
					case 0:
						// Remove then insert moves one element. For example, from 1 to 3 in
						// [A,B,C,D,E]: removing B gives [A,C,D,E], and inserting at 3 gives
						// [A,C,D,B,E].
						fromChannel = MainActivity.channelsTvOrder.remove(fromPosition);
						MainActivity.channelsTvOrder.add(toPosition, fromChannel);

						try
						{
							// Saves the whole reordered list, not only the moved item. If JSON
							// building fails, the exception is swallowed, so the in-memory order
							// changes while the stored order stays as it was.
							settings.edit().putString("channelsTvOrder", getChannelsJson()).apply();
						}
						catch (JSONException e) {}
						break;
					case 1:
						fromChannel = MainActivity.channelsRadioOrder.remove(fromPosition);
						MainActivity.channelsRadioOrder.add(toPosition, fromChannel);

						try
						{
							settings.edit().putString("channelsRadioOrder", getChannelsJson()).apply();
						}
						catch (JSONException e) {}
						break;
					case 2:
						fromChannel = MainActivity.channelsCamOrder.remove(fromPosition);
						MainActivity.channelsCamOrder.add(toPosition, fromChannel);

						try
						{
							settings.edit().putString("channelsCamOrder", getChannelsJson()).apply();
						}
						catch (JSONException e) {}
						break;
					case 3:
						fromChannel = MainActivity.channelsOwnOrder.remove(fromPosition);
						MainActivity.channelsOwnOrder.add(toPosition, fromChannel);

						try
						{
							settings.edit().putString("channelsOwnOrder", getChannelsJson()).apply();
						}
						catch (JSONException e) {}
						break;
				}
			}
		}
	};

	/**
	 * Installed only when promoPosition is not -1; without it, every position can be dragged and
	 * dropped.
	 */
	private DragListView.DragListCallbackAdapter dragListCallbackAdapter = new DragListView.DragListCallbackAdapter()
	{
		@Override
		public boolean canDragItemAtPosition(int position)
		{
			// For example, with promoPosition 5, items 0 to 4 can be picked up and dropped, and
			// the entries from 5 onward stay fixed.
			return position < promoPosition;
		}

		@Override
		public boolean canDropItemAtPosition(int position)
		{
			return position < promoPosition;
		}
	};

	/**
	 * Refreshes the TV grid every 2 seconds by reposting itself. It is only started in mode 0, is
	 * removed in onPause and started again in onResume.
	 */
	private Runnable updateGrid = new Runnable()
	{
		@Override
		public void run()
		{
			if (MainActivity.tvGridAdapter != null)
				MainActivity.tvGridAdapter.notifyDataSetChanged();

			// Reposts unconditionally, so the loop ends only through removeCallbacks in onResume
			// or onPause.
			handler.postDelayed(this, 2000);
		}
	};

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
		handler = new Handler();
		if (getArguments() != null)
			mode = getArguments().getInt("mode");

		dragListView = view.findViewById(R.id.dragListView);
		dragListView.setDragListListener(dragListListener);
		dragListView.setCanDragHorizontally(false);
		// Must run before setListView so the grid's span lookup is in place when the adapter is
		// attached; setLayoutManager needs only dragListView and mode, both set above.
		setLayoutManager();
		emptyListTextView = view.findViewById(R.id.empty_list_textView);
		// Computed before setListView, which decides from this value whether to install the drag
		// callback.
		promoPosition = findPromoStart();

		swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		if (getContext() != null)
			swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));

		setListView();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// setListView has posted it already before the first resume.
		handler.removeCallbacks(updateGrid);
		if (mode == 0 && MainActivity.channelsTv.size() > 0)
			handler.postDelayed(updateGrid, 2000);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		handler.removeCallbacks(updateGrid);
	}

	/**
	 * Builds a new list or grid adapter for the current mode, stores it in MainActivity's static
	 * field and attaches it. For an empty category it hides the list and shows the empty-state
	 * text instead. It does nothing when the fragment has no activity.
	 */
	public void setListView()
	{
		if (getActivity() != null)
		{
			switch (mode)
			{
				case 0:
					if (MainActivity.channelsTv.size() > 0)
					{
						// The adapter type follows the parent channel fragment's isList flag,
						// while the layout manager follows the "channelsDisplay" preference read
						// in setLayoutManager.
						if (((MainActivity) getActivity()).channelFragment.isList)
						{
							MainActivity.tvListAdapter = new ChannelListAdapter(MainActivity.channelListTv, R.layout.item_channel_big, R.id.item_channel_layout, true, R.drawable.ic_default_tv);
							dragListView.setAdapter(MainActivity.tvListAdapter, true);
							dragListView.setCanDragHorizontally(false);
							MainActivity.tvListAdapter.fragment = this;
						}
						else
						{
							// The TV grid takes its data from ChannelUtils.getChannelListTv(),
							// whereas the TV list adapter and the other modes' grid adapters use
							// MainActivity's channelList fields directly.
							MainActivity.tvGridAdapter = new ChannelGridAdapter(ChannelUtils.getChannelListTv(), R.layout.item_channel_grid, R.id.parent_layout, true, 0, R.drawable.ic_default_tv);
							dragListView.setAdapter(MainActivity.tvGridAdapter, true);
							// Horizontal dragging is allowed only in grid form, where items sit
							// side by side.
							dragListView.setCanDragHorizontally(true);
							MainActivity.tvGridAdapter.fragment = this;
						}

						if (promoPosition != -1)
							dragListView.setDragListCallback(dragListCallbackAdapter);

						// Starts the two-second refresh loop for the TV grid; only mode 0 does
						// this.
						handler.postDelayed(updateGrid, 2000);

						// tvPosition is set by itemClick. Scrolling back to it and then resetting
						// it to -1 restores the clicked item once, after the list is rebuilt.
						if (((MainActivity) getActivity()).tvPosition != -1)
						{
							dragListView.getRecyclerView().scrollToPosition(((MainActivity) getActivity()).tvPosition);
							((MainActivity) getActivity()).tvPosition = -1;
						}
					}
					else
					{
						dragListView.setVisibility(View.GONE);
						emptyListTextView.setVisibility(View.VISIBLE);
					}
					break;
				// Radio, cam and own follow the same steps as TV, except that none of them starts
				// the grid refresh loop.
				case 1:
					if (MainActivity.channelsRadio.size() > 0)
					{
						if (((MainActivity) getActivity()).channelFragment.isList)
						{
							MainActivity.radioListAdapter = new ChannelListAdapter(MainActivity.channelListRadio, R.layout.item_channel_big, R.id.item_channel_layout, true, R.drawable.ic_default_radio);
							dragListView.setAdapter(MainActivity.radioListAdapter, true);
							dragListView.setCanDragHorizontally(false);
							MainActivity.radioListAdapter.fragment = this;
						}
						else
						{
							MainActivity.radioGridAdapter = new ChannelGridAdapter(MainActivity.channelListRadio, R.layout.item_channel_grid, R.id.parent_layout, true, 1, R.drawable.ic_default_radio);
							dragListView.setAdapter(MainActivity.radioGridAdapter, true);
							dragListView.setCanDragHorizontally(true);
							MainActivity.radioGridAdapter.fragment = this;
						}

						if (promoPosition != -1)
							dragListView.setDragListCallback(dragListCallbackAdapter);

						if (((MainActivity) getActivity()).radioPosition != -1)
						{
							dragListView.getRecyclerView().scrollToPosition(((MainActivity) getActivity()).radioPosition);
							((MainActivity) getActivity()).radioPosition = -1;
						}
					}
					else
					{
						dragListView.setVisibility(View.GONE);
						emptyListTextView.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if (MainActivity.channelsCam.size() > 0)
					{
						if (((MainActivity) getActivity()).channelFragment.isList)
						{
							MainActivity.camListAdapter = new ChannelListAdapter(MainActivity.channelListCam, R.layout.item_channel_big, R.id.item_channel_layout, true, R.drawable.ic_default_tv);
							dragListView.setAdapter(MainActivity.camListAdapter, true);
							dragListView.setCanDragHorizontally(false);
							MainActivity.camListAdapter.fragment = this;
						}
						else
						{
							MainActivity.camGridAdapter = new ChannelGridAdapter(MainActivity.channelListCam, R.layout.item_channel_grid, R.id.parent_layout, true, 2, R.drawable.ic_default_tv);
							dragListView.setAdapter(MainActivity.camGridAdapter, true);
							dragListView.setCanDragHorizontally(true);
							MainActivity.camGridAdapter.fragment = this;
						}

						if (promoPosition != -1)
							dragListView.setDragListCallback(dragListCallbackAdapter);

						if (((MainActivity) getActivity()).camPosition != -1)
						{
							dragListView.getRecyclerView().scrollToPosition(((MainActivity) getActivity()).camPosition);
							((MainActivity) getActivity()).camPosition = -1;
						}
					}
					else
					{
						dragListView.setVisibility(View.GONE);
						emptyListTextView.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					if (MainActivity.channelsOwn.size() > 0)
					{
						if (((MainActivity) getActivity()).channelFragment.isList)
						{
							MainActivity.ownListAdapter = new ChannelListAdapter(MainActivity.channelListOwn, R.layout.item_channel_big, R.id.item_channel_layout, true, R.drawable.ic_default_tv);
							dragListView.setAdapter(MainActivity.ownListAdapter, true);
							dragListView.setCanDragHorizontally(false);
							MainActivity.ownListAdapter.fragment = this;
						}
						else
						{
							MainActivity.ownGridAdapter = new ChannelGridAdapter(MainActivity.channelListOwn, R.layout.item_channel_grid, R.id.parent_layout, true, 3, R.drawable.ic_default_tv);
							dragListView.setAdapter(MainActivity.ownGridAdapter, true);
							dragListView.setCanDragHorizontally(true);
							MainActivity.ownGridAdapter.fragment = this;
						}

						if (promoPosition != -1)
							dragListView.setDragListCallback(dragListCallbackAdapter);

						if (((MainActivity) getActivity()).ownPosition != -1)
						{
							dragListView.getRecyclerView().scrollToPosition(((MainActivity) getActivity()).ownPosition);
							((MainActivity) getActivity()).ownPosition = -1;
						}
					}
					else
					{
						dragListView.setVisibility(View.GONE);
						emptyListTextView.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}

	/**
	 * Finds the clicked channel by content_id in the current mode's channel list. It stores a
	 * scroll position reduced by the number of hidden entries up to and including the match, then
	 * forwards the raw index to MainActivity.onItemClick.
	 */
	public void itemClick(String contentId)
	{
		if (getActivity() != null && contentId != null)
		{
			int hiddenPositions = 0;
			if (mode == 0)
			{
				for (int i = 0; i < MainActivity.channelsTv.size(); i++)
				{
					// Entries that are hidden or have an empty content_id are counted, since the
					// displayed list leaves them out.
					if (!MainActivity.channelsTv.get(i).isShow || "".equals(MainActivity.channelsTv.get(i).content_id))
						hiddenPositions++;

					// Example: [A shown, B hidden, C shown] with C clicked gives i = 2 and
					// hiddenPositions = 1, so tvPosition becomes 1 while onItemClick receives 2.
					// An unknown contentId changes nothing.
					if (contentId.equals(MainActivity.channelsTv.get(i).content_id))
					{
						((MainActivity) getActivity()).tvPosition = i;
						((MainActivity) getActivity()).tvPosition -= hiddenPositions;
						((MainActivity) getActivity()).onItemClick(i, mode);
						return;
					}
				}
			}
			else if (mode == 1)
			{
				for (int i = 0; i < MainActivity.channelsRadio.size(); i++)
				{
					if (!MainActivity.channelsRadio.get(i).isShow || "".equals(MainActivity.channelsRadio.get(i).content_id))
						hiddenPositions++;

					if (contentId.equals(MainActivity.channelsRadio.get(i).content_id))
					{
						((MainActivity) getActivity()).radioPosition = i;
						((MainActivity) getActivity()).radioPosition -= hiddenPositions;
						((MainActivity) getActivity()).onItemClick(i, mode);
						return;
					}
				}
			}
			else if (mode == 2)
			{
				for (int i = 0; i < MainActivity.channelsCam.size(); i++)
				{
					if (!MainActivity.channelsCam.get(i).isShow || "".equals(MainActivity.channelsCam.get(i).content_id))
						hiddenPositions++;

					if (contentId.equals(MainActivity.channelsCam.get(i).content_id))
					{
						((MainActivity) getActivity()).camPosition = i;
						((MainActivity) getActivity()).camPosition -= hiddenPositions;
						((MainActivity) getActivity()).onItemClick(i, mode);
						return;
					}
				}
			}
			else if (mode == 3)
			{
				for (int i = 0; i < MainActivity.channelsOwn.size(); i++)
				{
					if (!MainActivity.channelsOwn.get(i).isShow || "".equals(MainActivity.channelsOwn.get(i).content_id))
						hiddenPositions++;

					if (contentId.equals(MainActivity.channelsOwn.get(i).content_id))
					{
						((MainActivity) getActivity()).ownPosition = i;
						((MainActivity) getActivity()).ownPosition -= hiddenPositions;
						((MainActivity) getActivity()).onItemClick(i, mode);
						return;
					}
				}
			}
		}
	}

	/**
	 * Serialises the current mode's order list as an array of objects with "content_id" and
	 * "is_show", in list order. Any other mode gives an empty array.
	 */
	public String getChannelsJson() throws JSONException
	{
		JSONArray jsonArray = new JSONArray();
		switch (mode)
		{
			case 0:
				for (int i = 0; i < MainActivity.channelsTvOrder.size(); i++)
				{
					JSONObject item = new JSONObject();
					item.put("content_id", MainActivity.channelsTvOrder.get(i).content_id);
					item.put("is_show", MainActivity.channelsTvOrder.get(i).isShow);
					jsonArray.put(item);
				}
				break;
			case 1:
				for (int i = 0; i < MainActivity.channelsRadioOrder.size(); i++)
				{
					JSONObject item = new JSONObject();
					item.put("content_id", MainActivity.channelsRadioOrder.get(i).content_id);
					item.put("is_show", MainActivity.channelsRadioOrder.get(i).isShow);
					jsonArray.put(item);
				}
				break;
			case 2:
				for (int i = 0; i < MainActivity.channelsCamOrder.size(); i++)
				{
					JSONObject item = new JSONObject();
					item.put("content_id", MainActivity.channelsCamOrder.get(i).content_id);
					item.put("is_show", MainActivity.channelsCamOrder.get(i).isShow);
					jsonArray.put(item);
				}
				break;
			case 3:
				for (int i = 0; i < MainActivity.channelsOwnOrder.size(); i++)
				{
					JSONObject item = new JSONObject();
					item.put("content_id", MainActivity.channelsOwnOrder.get(i).content_id);
					item.put("is_show", MainActivity.channelsOwnOrder.get(i).isShow);
					jsonArray.put(item);
				}
				break;
		}
		return jsonArray.toString();
	}

	/**
	 * Uses a vertical list when "channelsDisplay" is true, and otherwise a grid with 3 columns on
	 * tablets or 2 elsewhere. It does nothing without a context.
	 */
	public void setLayoutManager()
	{
		if (getContext() != null)
		{
			SharedPreferences pref = getContext().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE);
			boolean showList = pref.getBoolean("channelsDisplay", false);
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			if (showList)
			{
				dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
			}
			else
			{
				GridLayoutManager layoutManager;

				if (isTablet)
					layoutManager = new GridLayoutManager(getContext(), 3);
				else
					layoutManager = new GridLayoutManager(getContext(), 2);

				layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
				{
					@Override
					public int getSpanSize(int position)
					{
						// The grid adapter is looked up on every call rather than captured,
						// because setListView replaces MainActivity's adapter each time it runs.
						ChannelGridAdapter adapter = null;
						switch (mode)
						{
							case 0:
								adapter = MainActivity.tvGridAdapter;
								break;
							case 1:
								adapter = MainActivity.radioGridAdapter;
								break;
							case 2:
								adapter = MainActivity.camGridAdapter;
								break;
							case 3:
								adapter = MainActivity.ownGridAdapter;
								break;
								default: break;
						}
						if (adapter != null)
						{
							int viewType = adapter.getItemViewType(position);
							// View type 0 spans the full row (3 on tablets, 2 otherwise), and view
							// type 1 takes one cell. Any other type, or a missing adapter, also
							// gives 1.
							if (viewType == 0)
							{
								if (isTablet)
									return 3;
								else
									return 2;
							}
							else if (viewType == 1)
								return 1;
						}

						return 1;
					}
				});
				dragListView.setLayoutManager(layoutManager);
			}
		}
	}

	/**
	 * Scans a copy of the mode's channel list for the first entry whose id is an empty string and
	 * returns its index, or -1 if there is none or the mode is unknown.
	 */
	public int findPromoStart()
	{
		ArrayList<Channel> channels = null;
		switch (mode)
		{
			case 0:
				channels = new ArrayList<>(MainActivity.channelsTv);
				break;
			case 1:
				channels = new ArrayList<>(MainActivity.channelsRadio);
				break;
			case 2:
				channels = new ArrayList<>(MainActivity.channelsCam);
				break;
			case 3:
				channels = new ArrayList<>(MainActivity.channelsOwn);
				break;
			default:
				break;
		}
		if (channels != null)
		{
			for (int i = 0; i < channels.size(); i++)
			{
				if ("".equals(channels.get(i).id))
					return i;
			}
		}

		return -1;
	}

	@Override
	public void onRefresh()
	{
		// Passes false to reloadSources; the refresh indicator is not stopped here, so it stays
		// active until something else stops it.
		if (getActivity() != null)
			((MainActivity) getActivity()).reloadSources(false);
	}

	/**
	 * Computes the grid item height once, from the screen width, and caches it in gridItemHeight.
	 */
	public int getGridHeight()
	{
		if (gridItemHeight == -1)
		{
			// Calculate grid item height
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// The doubled 4dp offset is subtracted from the full width before dividing by the
			// column count.
			if (!getResources().getBoolean(R.bool.isTablet))
				// Two items side by side
				gridItemHeight = (displayMetrics.widthPixels - (getResources().getDimensionPixelOffset(R.dimen.dimen_4dp) * 2)) / 2;
			else
				// Three items side by side
				gridItemHeight = (displayMetrics.widthPixels - (getResources().getDimensionPixelOffset(R.dimen.dimen_4dp) * 2)) / 3;

			// 16:9 ratio
			gridItemHeight = gridItemHeight / 16 * 9;
		}

		return gridItemHeight;
	}
}
