package sk.quavebex.valatvmb.data;

import org.json.JSONObject;

/**
 * One entry of a channel category as the server sends it. An empty id marks a promo entry.
 */
public class Channel
{
	public String id;
	public String content_id;
	public String name;
	public String url;
	public boolean isShow = true;

	public Channel(JSONObject json)
	{
		id = json.optString("id");
		content_id = json.optString("content_id");
		name = json.optString("name");
		url = json.optString("url");
	}
}
