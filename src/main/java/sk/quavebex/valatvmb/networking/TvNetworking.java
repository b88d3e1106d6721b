package sk.quavebex.valatvmb.networking;

import android.content.Context;
import android.content.SharedPreferences;

import sk.quavebex.valatvmb.MainActivity;

public class TvNetworking {

    /**
     * Asks the server, with the saved username and password, for the account's channel sources
     * and hands them to the activity, or null when they could not be had.
     */
    public static void getSetting(final MainActivity activity) {
        SharedPreferences settings = activity.getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE);
        Networking.post(activity, "channels", (code, body) -> activity.setSources(code == 200 ? body : null),
                "username", settings.getString("username", ""), "password", settings.getString("password", ""));
    }
}
