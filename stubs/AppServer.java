/*
 * Stand-in for the app's own server, which cannot be had: registration, sign-in and the account's
 * channel sources. Accounts live in memory; what the real service would send by SMS or e-mail (a
 * code, an activation link) is printed on the console. The channel lists come from channels.json
 * beside this file. Start it with: java stubs/AppServer.java 8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    /** For a phone number, the password is the SMS code. */
    static class Account {
        String password;
        boolean activated;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The activation tokens sent by e-mail, and the address each activates. */
    private final Map<String, String> activations = new ConcurrentHashMap<>();
    /** The pings of phone sign-ins, and how often each was asked. */
    private final Map<String, Integer> pings = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + (query == null ? "" : "&" + query));
        String username = form.getOrDefault("username", "");
        Account account = accounts.get(username);
        boolean signedIn = account != null && account.password.equals(form.get("password"));
        if (path.equals("/register")) {
            register(exchange, form);
        } else if (path.equals("/activate")) {
            String address = activations.remove(form.getOrDefault("token", ""));
            if (address == null) {
                send(exchange, 404, "{\"message\": \"Unknown activation link\"}");
            } else {
                accounts.get(address).activated = true;
                send(exchange, 200, "{\"message\": \"Account " + address + " activated\"}");
            }
        } else if (path.equals("/login")) {
            boolean phone = !username.contains("@");
            if (!signedIn) {
                send(exchange, phone ? 401 : 500, "{\"message\": \"Wrong username or password\"}");
            } else if (!account.activated) {
                send(exchange, 406, "{\"message\": \"Account not activated\"}");
            } else if (phone) {
                String token = UUID.randomUUID().toString();
                pings.put(token, 0);
                send(exchange, 200, "{\"ping\": {\"token\": \"" + token + "\"}}");
            } else {
                send(exchange, 200, "{}");
            }
        } else if (path.equals("/ping")) {
            Integer count = pings.computeIfPresent(form.getOrDefault("token", ""), (token, asked) -> asked + 1);
            send(exchange, count == null ? 500 : count == 1 ? 301 : 200, "{}");
        } else if (path.equals("/channels")) {
            if (signedIn && account.activated) {
                send(exchange, 200, new String(Files.readAllBytes(Paths.get("stubs", "channels.json")), StandardCharsets.UTF_8));
            } else {
                send(exchange, 401, "{\"message\": \"Wrong username or password\"}");
            }
        } else {
            send(exchange, 404, "{}");
        }
    }

    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.get("email");
        String phone = form.get("phone");
        String username = email != null ? email : phone;
        if (accounts.containsKey(username)) {
            send(exchange, 401, "{\"message\": \"" + username + " is already registered\"}");
        } else {
            Account account = new Account();
            if (email != null) {
                account.password = form.get("password");
                String token = UUID.randomUUID().toString();
                activations.put(token, email);
                System.out.println("E-mail to " + email + ": activate your account at http://127.0.0.1:"
                        + getPort() + "/activate?token=" + token);
            } else {
                account.password = String.format("%04d", random.nextInt(10000));
                account.activated = true;
                System.out.println("SMS to " + phone + ": your code is " + account.password);
            }
            accounts.put(username, account);
            send(exchange, 200, "{}");
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
