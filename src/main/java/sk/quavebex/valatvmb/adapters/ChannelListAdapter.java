/*
 * Binds one category's (id, channel) pairs to rows of the draglistview library's DragItemAdapter.
 * Each row shows the channel's name and the one default image given. A tap sends the channel's
 * content_id to the fragment field, which must be set before a row is tapped. The pair's first
 * value is the stable id the library needs to track rows while they move.
 */
package sk.quavebex.valatvmb.adapters;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

import sk.quavebex.valatvmb.R;
import sk.quavebex.valatvmb.data.Channel;
import sk.quavebex.valatvmb.fragments.ChannelListFragment;

/**
 * Shows a category's entries, each with its name and the default image given. A tap plays the
 * entry through the fragment; a long press on the grab handle starts a drag.
 */
public class ChannelListAdapter extends DragItemAdapter<Pair<Long, Channel>, ChannelListAdapter.ViewHolder>
{
	/**
	 * Assigned from outside; ViewHolder.onItemClicked dereferences it.
	 */
	public ChannelListFragment fragment;
	private int layoutId;
	private int grabHandleId;
	private boolean dragOnLongPress;
	private int defaultImage;

	public ChannelListAdapter(List<Pair<Long, Channel>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, int defaultImage)
	{
		this.layoutId = layoutId;
		this.grabHandleId = grabHandleId;
		this.dragOnLongPress = dragOnLongPress;
		this.defaultImage = defaultImage;
		setItemList(list);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Every view type inflates the same layout; ChannelGridAdapter changes only the type it
		// reports and the cell height.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
		holder.nameTextView.setText(mItemList.get(position).second.name);
		holder.imageView.setImageResource(defaultImage);
	}

	@Override
	public long getUniqueItemId(int position)
	{
		// The Long set by ChannelUtils.getChannelList is the channel's index when the list was
		// built, so ids are unique within one list.
		return mItemList.get(position).first;
	}

	public class ViewHolder extends DragItemAdapter.ViewHolder
	{
		TextView nameTextView;
		ImageView imageView;

		ViewHolder(View itemView)
		{
			// The library gets the grab handle's id and the long-press flag and uses them to
			// decide which touch starts a drag.
			super(itemView, grabHandleId, dragOnLongPress);
			nameTextView = itemView.findViewById(R.id.name_textView);
			imageView = itemView.findViewById(R.id.channel_imageView);
		}

		@Override
		public void onItemClicked(View view)
		{
			// getAdapterPosition gives the row's current position, which stays correct after a
			// drag has moved it.
			fragment.itemClick(mItemList.get(getAdapterPosition()).second.content_id);
		}
	}
}
