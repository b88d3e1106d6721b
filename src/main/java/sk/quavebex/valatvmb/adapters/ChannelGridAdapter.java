package sk.quavebex.valatvmb.adapters;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import java.util.List;

import sk.quavebex.valatvmb.data.Channel;

/**
 * The grid form of ChannelListAdapter: cells getGridHeight() high, and a promo entry (view type
 * 0) across the whole row.
 */
public class ChannelGridAdapter extends ChannelListAdapter
{
	public ChannelGridAdapter(List<Pair<Long, Channel>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, int mode, int defaultImage)
	{
		super(list, layoutId, grabHandleId, dragOnLongPress, defaultImage);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
		holder.itemView.getLayoutParams().height = fragment.getGridHeight();
	}

	@Override
	public int getItemViewType(int position)
	{
		return "".equals(mItemList.get(position).second.id) ? 0 : 1;
	}
}
