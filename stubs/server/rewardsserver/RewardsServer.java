// Stand-in for the rewards server, which can't be had here: the five paths the app posts to, on the JDK's
// HTTP server, over one store of accounts kept in memory while it runs. Replies are JSON of strings, or a
// short message of at most 20 characters.
package rewardsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardsServer {

    public static final int SPINS = 5, CARDS = 5, VIDEOS = 5, VIDEO_REWARD = 20;

    static class Account {
        int coin, spin = SPINS, s_card = CARDS, video = VIDEOS;
        long spin_time, s_card_time, video_time;
        String ref_code;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String> payments = new ArrayList<>();
    private final HttpServer server;

    public RewardsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("rewards server on port " + new RewardsServer(Integer.parseInt(args[0])).port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), form);
        } catch (NumberFormatException e) {
            reply = "Bad amount";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public synchronized String answer(String path, Map<String, String> form) {
        String uname = form.getOrDefault("uname", "nothing");
        Account a = accounts.computeIfAbsent(uname, RewardsServer::open);
        String type = form.getOrDefault("type", "");
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/info.php":
                return json("coin", a.coin, "spin", a.spin, "video", a.video, "s_card", a.s_card,
                        "spin_time", a.spin_time, "s_card_time", a.s_card_time, "video_time", a.video_time, "ref_code", a.ref_code);
            case "/spin.php":
                if (a.spin == 0) {
                    return "No spin left today";
                }
                if (type.equals("spin_c")) {
                    a.coin += Integer.parseInt(form.get("coin"));
                    a.spin--;
                    a.spin_time = now;
                } else if (!type.equals("spin")) {
                    return "Unknown type";
                }
                return json("spin", a.spin, "coin", a.coin);
            case "/s_card.php":
                if (a.s_card == 0) {
                    return "No card left today";
                }
                if (type.equals("card_c")) {
                    a.coin += Integer.parseInt(form.get("coin"));
                    a.s_card--;
                    a.s_card_time = now;
                } else if (!type.equals("card")) {
                    return "Unknown type";
                }
                return json("s_card", a.s_card, "coin", a.coin);
            case "/video.php":
                if (!type.equals("video_c")) {
                    return "Unknown type";
                }
                if (a.video == 0) {
                    return "No video left today";
                }
                a.coin += VIDEO_REWARD;
                a.video--;
                a.video_time = now;
                return json("video", a.video, "coin", a.coin);
            case "/payment.php":
                int amount = Integer.parseInt(form.get("coin"));
                if (amount <= 0 || amount > a.coin) {
                    return "Not enough coin";
                }
                a.coin -= amount;
                payments.add(uname + " " + form.get("number") + " " + amount);
                return "payment request added";
            default:
                return "Not found";
        }
    }

    private static Account open(String uname) {
        Account a = new Account();
        String letters = uname.toUpperCase().replaceAll("[^A-Z0-9]", "");
        a.ref_code = letters.substring(0, Math.min(6, letters.length())) + Math.floorMod(uname.hashCode(), 1000);
        return a;
    }

    // the app compares the values with "0", so each is a string
    private static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
        }
        return out.append('}').toString();
    }
}
