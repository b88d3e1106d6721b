/*
 * Each request runs on a new thread. The pairs are form-encoded and posted to the server address
 * plus the path, the reply is read as JSON, and the Answer runs on the main looper. The three
 * RegistrationFragment helpers wrap post and turn code 0 into a null response, so the fragment can
 * tell a failed connection from a server reply.
 */
package sk.quavebex.valatvmb.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import sk.quavebex.valatvmb.R;
import sk.quavebex.valatvmb.data.RegistrationPingResponse;
import sk.quavebex.valatvmb.data.RegistrationResponse;
import sk.quavebex.valatvmb.fragments.RegistrationFragment;

/**
 * Talks to the app's server, at the address of the preference server_url (else the string
 * resource server_url), on a background thread; answers reach the caller on the main thread.
 */
public class Networking {

    /**
     * Always called on the main thread.
     */
    public interface Answer {
        /** code is the HTTP status, 0 when the connection failed; body is never null. */
        void onAnswer(int code, JSONObject body);
    }

    public static void customerRegistration(final RegistrationFragment fragment, String email, String password, String phone) {
        post(fragment.getContext(), "register", (code, body) ->
                fragment.handleRegistrationResponse(code == 0 ? null : new RegistrationResponse(code, body)),
                "email", email, "password", password, "phone", phone);
    }

    public static void login(final RegistrationFragment fragment, String username, String password) {
        post(fragment.getContext(), "login", (code, body) ->
                fragment.handleSignInResponse(code == 0 ? null : new RegistrationResponse(code, body)),
                "username", username, "password", password);
    }

    /**
     * Sends only the token field of the ping object; a missing token is sent as empty text.
     */
    public static void syncCallbackPing(final RegistrationFragment fragment, JSONObject ping) {
        post(fragment.getContext(), "ping", (code, body) ->
                fragment.handlePingResponse(code == 0 ? null : new RegistrationPingResponse(code)),
                "token", ping.optString("token"));
    }

    /**
     * Posts the name and value pairs (a null value is left out) as a form to the server's path.
     */
    public static void post(Context context, final String path, final Answer answer, final String... params) {
        // Read on the calling thread before the worker starts. The path is appended with no
        // separator, so the address has to end with one; for example, an address ending in "/"
        // plus "login".
        final String server = context.getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.server_url));
        // Bound to the main looper, so answers can touch views whatever thread called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Code 0 and an empty body remain unless the whole exchange succeeds.
            int code = 0;
            JSONObject body = new JSONObject();
            try {
                StringBuilder form = new StringBuilder();
                // params alternate name and value, and only values are encoded. For example
                // ("username", "ana", "password", null) gives "username=ana". An odd count reads
                // past the end and ends in code 0.
                for (int i = 0; i < params.length; i += 2) {
                    if (params[i + 1] != null) {
                        form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                // Setting output on makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                int status = connection.getResponseCode();
                // Codes of 400 and above come through the error stream, so their JSON body still
                // reaches the answer. That stream can be null, which the loop's check covers.
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    String text = bytes.toString("UTF-8");
                    // An empty reply keeps the empty object. A reply that is not JSON throws, so
                    // the code stays 0 even though the server answered.
                    body = text.isEmpty() ? body : new JSONObject(text);
                }
                // Set last, so any failure before this point leaves code 0.
                code = status;
            } catch (Exception e) {
                // code stays 0: no answer could be had
            }
            final int answerCode = code;
            final JSONObject answerBody = body;
            // Final copies, because the lambda can only capture effectively final locals.
            handler.post(() -> answer.onAnswer(answerCode, answerBody));
        }).start();
    }
}
