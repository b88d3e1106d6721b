package sk.quavebex.valatvmb.data;

import org.json.JSONObject;

/**
 * The server's answer to a registration or sign-in: the HTTP code and what its body says.
 */
public class RegistrationResponse {

    public int code;
    public int zoneCode;
    public String message;
    public JSONObject ping;

    public RegistrationResponse(int code, JSONObject body) {
        this.code = code;
        zoneCode = body.optInt("zone_code");
        message = body.optString("message");
        ping = body.optJSONObject("ping");
    }
}
