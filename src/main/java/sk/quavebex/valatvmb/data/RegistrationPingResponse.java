package sk.quavebex.valatvmb.data;

/**
 * The server's answer to a sign-in ping: 301 while it waits, 200 once confirmed.
 */
public class RegistrationPingResponse {

    public int code;

    public RegistrationPingResponse(int code) {
        this.code = code;
    }
}
