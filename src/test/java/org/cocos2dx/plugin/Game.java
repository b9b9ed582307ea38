package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.tmgp.zxnn.android.niuniu;

import gameserver.GameServer;

import org.cocos2dx.config.URLConfig;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game as the tests and the start run drive it: server stand-in, game activity, what the game got. */
public final class Game {
    private static GameServer sServer = null;

    /** Starts the game server stand-in once and points the server setting at it. */
    public static GameServer serve() throws IOException {
        if (sServer == null) {
            sServer = new GameServer();
        }
        // Set on every call, not just the first. URLConfig reads the property only when the
        // environment is switched.
        System.setProperty(URLConfig.SERVER_URL_PROPERTY, sServer.url());
        return sServer;
    }

    /**
     * The game activity taken through create, resume and pause, as the start run leaves it (its
     * wake lock, static, released), with the server stand-in behind it.
     */
    public static niuniu start() throws IOException {
        serve();
        // setup runs create, start and resume, and pause then releases the wake lock.
        return Robolectric.buildActivity(niuniu.class).setup().pause().get();
    }

    /** A table of the given keys and values, as the game's script hands the plug-ins. */
    public static Hashtable<String, String> table(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        // Pairs up the arguments, so ("a","1","b","2") gives {a=1, b=2}. An odd count throws
        // ArrayIndexOutOfBoundsException for the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier done) {
        // Deadline is wall-clock time, 10000 ms after the call.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs whatever is posted to the main looper, where the HTTP answers and their
            // callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets the client's background threads post their answers between
                // idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each result the game's script function got, in order. */
    public static List<JSONObject> results(String function) {
        List<JSONObject> results = new ArrayList<JSONObject>();
        // Each call is logged as the function name, a space, then the JSON value, so the JSON is
        // what remains after the head.
        for (String msg : messages(Cocos2dxLuaJavaBridge.TAG, function)) {
            try {
                results.add(new JSONObject(msg));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return results;
    }

    /** The body of each request the server stand-in got at path. */
    public static List<String> requests(String path) {
        return messages(GameServer.TAG, path);
    }

    /** Waits for the n-th result of function and returns it. */
    public static JSONObject awaitResult(final String function, final int n) {
        await(function + " #" + n, () -> results(function).size() >= n);
        // n is one-based. Results are recomputed from the whole log, so earlier results count
        // toward n.
        return results(function).get(n - 1);
    }

    private static List<String> messages(String tag, String head) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The trailing space keeps a head of "onLogin" from matching a line starting
            // "onLoginResult".
            if (item.msg.startsWith(head + " ")) {
                // Strips the head and its space, so "onShareResult {...}" gives "{...}".
                found.add(item.msg.substring(head.length() + 1));
            }
        }
        return found;
    }
}
