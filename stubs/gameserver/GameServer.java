// Stand-in for the game's server (not here): a small HTTP server on loopback that answers the
// paths the plug-ins post to, with JSON whose "ret" is 0 when it accepts, and logs each request.
package gameserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    public static final String TAG = "GameServer";
    /** Where the game's script points OrderRequestURL. */
    public static final String ORDER_PATH = "pay/order";

    /** saveValue of each box the game sells. */
    private static final Map<String, String> BOXES = Map.of("1", "6", "2", "30", "3", "98");

    private final HttpServer mServer;
    private final AtomicInteger mNextId = new AtomicInteger(10001);
    private final Map<String, String> mPids = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mTickets = new ConcurrentHashMap<String, String>();
    private final Set<String> mOrders = ConcurrentHashMap.newKeySet();

    public GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address to give as the server's URL. */
    public String url() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Log.i(TAG, path + " " + body);
        JSONObject reply;
        try {
            reply = answer(path, parseForm(body));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Log.i(TAG, "answer to " + path + ": " + reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
        case "new/gateway/qq/login":
            return login(params, "openid", "kp_actoken");
        case "new/gateway/weixin/login":
            return login(params, "hy_gameid", "wc_actoken");
        case ORDER_PATH:
            return order(params);
        case "tencentapp/pay/sure":
            return mOrders.contains(params.getOrDefault("order", "")) ? accept() : refuse("unknown order");
        case "tencentapp/danji/pay":
            return mPids.containsValue(params.getOrDefault("pid", "")) && params.containsKey("sign")
                    ? accept() : refuse("unknown player or no sign");
        default:
            return refuse("unknown path");
        }
    }

    private JSONObject login(Map<String, String> params, String sessionId, String sessionType) throws JSONException {
        String openid = params.getOrDefault("openid", "");
        if (openid.isEmpty() || params.getOrDefault("token", "").isEmpty()) {
            return refuse("openid and token are required");
        }
        String pid = mPids.computeIfAbsent(openid, k -> String.valueOf(mNextId.getAndIncrement()));
        String ticket = UUID.randomUUID().toString();
        mTickets.put(ticket, pid);
        return accept().put("pid", pid).put("ticket", ticket).put("sessionId", sessionId).put("sessionType", sessionType);
    }

    private JSONObject order(Map<String, String> params) throws JSONException {
        if (!mTickets.containsKey(params.getOrDefault("ticket", ""))) {
            return refuse("no valid ticket");
        }
        String saveValue = BOXES.get(params.get("boxid"));
        if (saveValue == null) {
            return refuse("unknown box");
        }
        int id = mNextId.getAndIncrement();
        String order = "O" + id;
        mOrders.add(order);
        return accept().put("order", order).put("cpparam", String.format("%016d", id)).put("saveValue", saveValue);
    }

    private static JSONObject accept() {
        return new JSONObject(Map.of("ret", 0));
    }

    private static JSONObject refuse(String msg) {
        return new JSONObject(Map.of("ret", 1, "msg", msg));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
