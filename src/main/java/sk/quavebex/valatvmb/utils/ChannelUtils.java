package sk.quavebex.valatvmb.utils;

import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sk.quavebex.valatvmb.MainActivity;
import sk.quavebex.valatvmb.data.Channel;

public class ChannelUtils
{
	public static List<Pair<Long, Channel>> getChannelListTv()
	{
		return getChannelList(MainActivity.channelsTv);
	}

	/**
	 * The adapters' items: one for each channel, in the same order, each with its own id.
	 */
	public static List<Pair<Long, Channel>> getChannelList(List<Channel> channels)
	{
		List<Pair<Long, Channel>> list = new ArrayList<>();
		for (int i = 0; i < channels.size(); i++)
			list.add(new Pair<>((long) i, channels.get(i)));

		return list;
	}

	/**
	 * The server's channels of one category in the order saved under orderKey (with is_show read
	 * from it), then the channels it does not name in the server's order, then the promo entries.
	 */
	public static List<Channel> getChannels(SharedPreferences settings, JSONArray sources, String orderKey)
	{
		List<Channel> channels = new ArrayList<>();
		List<Channel> rest = new ArrayList<>();
		List<Channel> promo = new ArrayList<>();
		for (int i = 0; sources != null && i < sources.length(); i++)
		{
			Channel channel = new Channel(sources.optJSONObject(i));
			if ("".equals(channel.id))
				promo.add(channel);
			else
				rest.add(channel);
		}

		JSONArray order;
		try
		{
			order = new JSONArray(settings.getString(orderKey, "[]"));
		}
		catch (Exception e)
		{
			order = new JSONArray();
		}
		for (int i = 0; i < order.length(); i++)
		{
			JSONObject item = order.optJSONObject(i);
			for (Channel channel : rest)
			{
				if (channel.content_id.equals(item.optString("content_id")))
				{
					channel.isShow = item.optBoolean("is_show", true);
					channels.add(channel);
					rest.remove(channel);
					break;
				}
			}
		}
		channels.addAll(rest);
		channels.addAll(promo);
		return channels;
	}

	public static List<Channel> withoutPromo(List<Channel> channels)
	{
		List<Channel> list = new ArrayList<>();
		for (Channel channel : channels)
			if (!"".equals(channel.id))
				list.add(channel);

		return list;
	}
}
