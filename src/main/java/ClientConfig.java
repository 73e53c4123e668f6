/**
 * The game's constants and settings. defaultServerUrl is the login server's socket address: the
 * setting that points the client at a server (the stand-in server of stubs/ on this machine).
 * serverUrl is the server the next connection opens; login, register and the password screens
 * set it to defaultServerUrl and the server list to the chosen server.
 */
public final class ClientConfig {

    /** Login server; the "server.url" system property, where set, takes its place. */
    public static String defaultServerUrl = "socket://127.0.0.1:9900";

    public static String serverUrl = defaultServerUrl;

    /** Id of the server line this client registers and logs in on (sent as a string). */
    public static String serverId = "1";

    /** Bag slots: PlayerCharacter.inventory holds 16. */
    public static byte bagSize = 16;

    /**
     * Display-quality presets of the 30 option flags (high, middle, low, NPCs only); -1 keeps the
     * flag. The drawing reads 0-4 the hero, 5-7 other players, 10/23 and 12 NPCs and their names,
     * 15, 17 and 19 monsters, their names and HP bars, 20/21 the map, 22 portals, 26 the chat
     * lines, 27 the shaded prompt box.
     */
    public static byte[][] defaultAppearance = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, 1, -1, -1, 1, -1, 1, -1, 1, 1, 1, 1, 1, -1, -1, 1, 1, -1, -1},
        {1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, -1, 1, -1, -1, 1, -1, 0, -1, 1, 1, 1, 1, 1, -1, -1, 1, 1, -1, -1},
        {1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, -1, 1, -1, -1, 1, -1, 0, -1, 0, 1, 1, 1, 1, -1, -1, 1, 0, -1, -1},
        {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, -1, 1, -1, -1, 0, -1, 0, -1, 0, 1, 1, 1, 1, -1, -1, 1, 0, -1, -1}
    };

    /** Per language: [0] the line height of the small font. */
    public static int[][] fontMetrics = {{16}, {16}};

    /** Base address of the page the exit screen opens; the exit parameter is appended to it. */
    public static String exitPageUrl = "http://127.0.0.1:9901/?id=";

    /** Jump: dy per tick; a jump rises 48 px and then falls. */
    public static int[] jumpSteps = {-12, -10, -8, -7, -5, -3, -2, -1};

    /** Fall: dy per tick; the last entry repeats until the ground is reached. */
    public static int[] fallSteps = {1, 2, 3, 5, 7, 8};

    /** Walk speed in pixels per tick; only [0] is read. */
    public static int[] walkSpeed = {8};

    /** Shortcut slots: the bar under the world screen has six cells. */
    public static int shortcutCount = 6;

    /** Ticks the hurt pose lasts. */
    public static byte hurtTime = 4;

    static {
        try {
            String url = System.getProperty("server.url");
            if (url != null) {
                defaultServerUrl = url;
                serverUrl = url;
            }
        } catch (Exception e) {
        }
    }
}
