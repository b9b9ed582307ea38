/*
 * Chooses the server address from a one-based environment number and keeps it in a static field
 * that the plug-ins read. The system property overrides the chosen entry, but it is read only
 * inside switchGlobalUrl.
 */
package org.cocos2dx.config;

/**
 * The game server's address for each environment. The system property {@link #SERVER_URL_PROPERTY}
 * points the selected environment at another server, such as one on this machine.
 */
public class URLConfig {
    public static final String SERVER_URL_PROPERTY = "game.server.url";

    // Placeholders: the real addresses are the operator's.
    private static final String[] SERVER_URLS = {
        "http://dev.server.invalid/",     // 1: development
        "http://test.server.invalid/",    // 2: test
        "http://www.server.invalid/",     // 3: release
    };

    /**
     * Before any switch, this is the last entry (release), and the property is not consulted.
     */
    private static String globalUrl = SERVER_URLS[SERVER_URLS.length - 1];

    public static void switchGlobalUrl(int env) {
        // env is one-based: 1 gives SERVER_URLS[0], and 0 or 4 throws
        // ArrayIndexOutOfBoundsException. A property set after this call takes effect only on the
        // next switch.
        globalUrl = System.getProperty(SERVER_URL_PROPERTY, SERVER_URLS[env - 1]);
    }

    public static String getGlobalUrl() {
        return globalUrl;
    }
}
