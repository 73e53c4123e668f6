/*
 * Full-screen LCDUI canvas that keeps the client's screen and game state in a large set of static
 * and instance fields: images, string tables, flags, counters and input fields. The MainMidlet
 * constructor resets every field to its default and publishes itself as the shared instance. It
 * then calls the NetworkClient and ResourceLoader singletons, builds four fonts, applies the
 * quality level and two flags, clears the item-name table, loads NPC caches through GameHud and
 * enters state 3. startThread and stopThread manage one worker thread that runs this object, and
 * setScroll updates shared layout values. Static fields are shared by every Game object, so the
 * most recently constructed one overwrites them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {
   public Image backgroundImage;
   public static byte mode = 1;
   private static int frameDelay = 300;
   /**
    * Twenty slots, the same bound the constructor's clearing loop uses; resizing this or itemNames
    * means changing that loop bound too.
    */
   public static int[] itemIds = new int[20];
   /**
    * Only the MainMidlet constructor fills these slots with empty strings; the no-argument
    * constructor leaves them null.
    */
   public static String[] itemNames = new String[20];
   private static int frameDelay2 = 100;
   public static String statusText = "";
   private static long lastTickTime = 0L;
   public static byte currentState = 0;
   public static byte pendingAction = 0;
   public static byte direction = 1;
   private static int pendingCount = 0;
   public static int chatCount = 0;
   private static int frameCount2 = 0;
   public static int scrollX = 0;
   public static int cellHeight = 30;
   static Menu currentMenu = null;
   public static String version = "2.0.0";
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   private static boolean paused = false;
   public static boolean busy = false;
   private static byte lastKey = 0;
   /**
    * Created once at class load and shared by all instances; its text warns that chat messages are
    * being sent too often.
    */
   private static Ticker chatTicker = new Ticker("您的发言太频繁");
   public static String debugText;
   public static String serverName;
   private static int frameCounter;
   /**
    * Null until the MainMidlet constructor runs, which fills all four slots; code reading fonts
    * before that sees null.
    */
   public static Font[] fonts;
   /**
    * Set only by the MainMidlet constructor, before it calls the singletons and GameHud, so during
    * those calls this already refers to the object being built.
    */
   public static Game instance;
   public byte subState;
   public MainMidlet midlet;
   private byte subState2;
   private byte loadTarget;
   Alert alert;
   public int selectedIndex;
   private byte barHeight;
   private byte barWidth;
   public ChoiceGroup choiceGroup;
   public int[] counters;
   private Command backCommand;
   public Form form;
   private Command sendCommand;
   public TextField inputField;
   private int scrollX2;
   public int rowCount;
   private int scrollY;
   public byte selectedSlot;
   public int listIndex;
   private long[] lastActionTimes;
   private byte pageIndex;
   private int rowHeight;
   public int cursor;
   public int listIndex2;
   private int animFrame;
   private int animStep;
   private int frameCount;
   public long sessionId;
   public long featureMask;
   private Image backgroundDown;
   private Image[] iconImages;
   public Image avatarImage;
   public Image footerImage;
   public Image borderImage;
   public Image bodyImage;
   private Image backImage;
   private byte direction2;
   private int offsetX;
   private int dialogIndex;
   public Player[] characters;
   public int friendCount;
   public Player currentPlayer;
   private int bufferCount;
   private int chatScroll;
   private short langIndex;
   private int cursorDepth;
   public int displayOffset;
   String defaultChannel;
   String accountInput;
   String passwordInput;
   String hintText;
   private String loadingText;
   private String nameInput;
   public String chatName;
   String codeInput;
   private String chatText;
   String[] menuItems;
   private String[] hintLines;
   private String pendingMessage;
   public short accountStatus;
   public long lastMessageId;
   public String serverAddress;
   public int sceneId;
   public String chatTarget;
   public ChatState chatState;
   private boolean confirmPending;
   private byte anim;
   private byte animFrame2;
   public TextField chatField;
   private int chatTimer;
   private int blinkTimer;
   public Vector hintQueue;
   private boolean dirty;
   public boolean soundOn;
   public boolean isLoading;
   private boolean inEdit;
   public boolean downFlag;
   public int bufferWidth;
   public int bufferHeight;
   public boolean enableInput;
   public boolean enableMap;
   public boolean connected;
   public boolean hasFont;
   public boolean actionPending;
   private boolean isBusy;
   private boolean inBattle;
   private int focusColumn;
   private int focusRow;
   private Vector chatQueue;
   private int[] indexOrder;
   public boolean needsSave;
   private boolean chatEnabled;
   private boolean inputLock;
   private boolean messagePending;
   private boolean chatActive;
   boolean drawGameScreen;
   public String helpText;
   public String promptText;
   private Image panelImage;
   private Image titleImage;
   private Image arrowImage;
   private Image cursorImage;
   private Sprite[] sprites;
   private byte spriteIndex;
   public byte mapWidth;
   public byte mapHeight;
   private byte layerIndex;
   public byte[][] mapCells;
   private Tile[] tiles;
   private int tileCount;
   private boolean mapLoaded;
   private Npc[] npcs;
   public int npcCount;
   public Pet pet;
   private Item[] items;
   public int mapOffsetX;
   public int mapOffsetY;
   Image menuImage;
   Image buttonImage;
   Image badgeImage;
   Image shadowImage;
   private Image logoImage;
   public Image[] faceImages;
   private Image loadingImage;
   Image hpBarImage;
   Image mpBarImage;
   private Image selectImage;
   Image leftArrowImage;
   Image rightArrowImage;
   Image upArrowImage;
   Image downArrowImage;
   public Image mapImage;
   Image boxImage;
   Image tabImage;
   Image numberImage;
   public boolean[][] blockedCells;
   public boolean mapReady;
   private boolean showMenu;
   private boolean showDialog;
   private int effectCount;
   private Effect[] effects;
   private byte[] effectTypes;
   public short[][] tileIds;
   public short[][][] tileLayers;
   private int viewX;
   private int viewY;
   public int[][] positions;
   public byte mapType;
   private long lastPaintTime;
   private MessageBox messageBox;
   public byte[] receivedData;
   private Animation[] animations;
   private int animationCount;
   private int animationIndex;
   public short mapId;
   /**
    * Acts as the handle to the single worker thread: non-null means a thread was started and not
    * yet stopped. It is volatile so the null written by stopThread is visible to other threads
    * without holding the lock.
    */
   private volatile Thread gameThread;
   private int sleepTime;
   public String[] optionTexts;
   public String roleName;
   public byte roleType;
   public long roleId;
   public String messageTitle;
   public String messageBody;
   public String senderName;
   public String receiverName;
   public String[][] tableRows;
   private String[] statusLines;
   public String[] channelNames;
   private String[] socialMenu;
   private String[] subMenuItems;
   private String[] popupItems;
   private String[] armorNames;
   String noticeText;
   public String[] helpLines;
   private Quest[] quests;
   private Skill[] skills;
   private Team team;
   private long lastSendTime;
   private Image popupImage;
   public Vector friendList;
   public Vector teamList;
   public String[][] friendInfo;
   public String[][] teamInfo;
   private byte[] settings;
   private byte qualityLevel;
   private String[] settingNames;
   private byte settingIndex;
   private boolean editing;
   private TextField accountField;
   private TextField passwordField;
   public boolean loggedIn;
   private String inputText;
   private int inputLength;

   /**
    * Sets the same field defaults as the MainMidlet constructor. It does not enter full-screen
    * mode, set instance or midlet, build fonts, clear itemNames or change state.
    */
   public Game() {
      // Each construction loads its own copy of the image; both constructors repeat this load.
      this.backgroundImage = DrawUtils.loadImage("/M.png");
      this.subState = 0;
      this.midlet = null;
      this.subState2 = 0;
      this.loadTarget = 0;
      this.alert = null;
      // Starts at -1, below every valid array index, rather than at 0.
      this.selectedIndex = -1;
      this.barHeight = 7;
      this.barWidth = 3;
      this.choiceGroup = null;
      // Five counters, all starting at zero.
      this.counters = new int[]{0, 0, 0, 0, 0};
      this.backCommand = null;
      this.form = null;
      this.sendCommand = null;
      this.inputField = null;
      this.scrollX2 = 0;
      this.rowCount = 0;
      this.scrollY = 0;
      this.selectedSlot = 0;
      this.listIndex = 0;
      // One-element array, so only index 0 can hold a timestamp.
      this.lastActionTimes = new long[1];
      this.pageIndex = 0;
      this.rowHeight = 20;
      this.cursor = 0;
      this.listIndex2 = 4;
      this.animFrame = 0;
      this.animStep = 1;
      this.frameCount = 0;
      this.sessionId = 0L;
      this.featureMask = 0L;
      this.backgroundDown = null;
      this.iconImages = null;
      this.avatarImage = null;
      this.footerImage = null;
      this.borderImage = null;
      this.bodyImage = null;
      this.backImage = null;
      this.direction2 = -1;
      this.offsetX = 0;
      this.dialogIndex = 0;
      this.characters = null;
      this.friendCount = 0;
      this.currentPlayer = null;
      this.bufferCount = 0;
      this.chatScroll = 0;
      this.langIndex = 0;
      this.cursorDepth = 0;
      this.displayOffset = 0;
      this.defaultChannel = null;
      this.accountInput = "";
      this.passwordInput = "";
      this.hintText = "";
      // The trailing spaces pad the loading text to a fixed width.
      this.loadingText = "网络处理中      ";
      this.nameInput = "";
      this.chatName = "";
      this.codeInput = null;
      this.chatText = "";
      this.menuItems = null;
      this.hintLines = null;
      this.pendingMessage = "";
      // Starts at -1 rather than 0.
      this.accountStatus = -1;
      this.lastMessageId = 0L;
      this.serverAddress = "";
      this.sceneId = 0;
      this.chatTarget = "";
      this.chatState = new ChatState();
      this.confirmPending = false;
      this.anim = 0;
      this.animFrame2 = 0;
      this.chatField = null;
      this.chatTimer = 0;
      this.blinkTimer = 0;
      // Initial capacity 1, growing by one slot each time it fills, so each overflow reallocates.
      this.hintQueue = new Vector(1, 1);
      this.dirty = false;
      this.soundOn = false;
      this.isLoading = false;
      this.inEdit = false;
      this.downFlag = true;
      this.enableInput = true;
      this.enableMap = true;
      this.connected = false;
      this.hasFont = false;
      this.actionPending = false;
      this.isBusy = false;
      this.inBattle = false;
      this.focusColumn = 1;
      this.focusRow = 0;
      // Starts with room for four entries and grows by two when full.
      this.chatQueue = new Vector(4, 2);
      // Identity order 0 through 9, so entry k holds k until something reorders it.
      this.indexOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
      this.needsSave = false;
      this.chatEnabled = false;
      // Starts locked, unlike most other flags here, which start false.
      this.inputLock = true;
      this.messagePending = false;
      this.chatActive = false;
      this.drawGameScreen = true;
      this.editing = false;
      this.accountField = null;
      this.passwordField = null;
      this.loggedIn = false;
      this.inputText = "";
   }

    /**
     * Main constructor, called with the owning MIDlet; it repeats the defaults of the no-argument
     * constructor and then does the full setup.
     */
    public Game(MainMidlet midlet) {
        // This block must stay in step with the no-argument constructor; a field default added to
        // one and not the other makes the two constructors disagree.
        this.backgroundImage = DrawUtils.loadImage("/M.png");
        this.subState = 0;
        this.midlet = null;
        this.subState2 = 0;
        this.loadTarget = 0;
        this.alert = null;
        this.selectedIndex = -1;
        this.barHeight = 7;
        this.barWidth = 3;
        this.choiceGroup = null;
        this.counters = new int[]{0, 0, 0, 0, 0};
        this.backCommand = null;
        this.form = null;
        this.sendCommand = null;
        this.inputField = null;
        this.scrollX2 = 0;
        this.rowCount = 0;
        this.scrollY = 0;
        this.selectedSlot = 0;
        this.listIndex = 0;
        this.lastActionTimes = new long[1];
        this.pageIndex = 0;
        this.rowHeight = 20;
        this.cursor = 0;
        this.listIndex2 = 4;
        this.animFrame = 0;
        this.animStep = 1;
        this.frameCount = 0;
        this.sessionId = 0L;
        this.featureMask = 0L;
        this.backgroundDown = null;
        this.iconImages = null;
        this.avatarImage = null;
        this.footerImage = null;
        this.borderImage = null;
        this.bodyImage = null;
        this.backImage = null;
        this.direction2 = -1;
        this.offsetX = 0;
        this.dialogIndex = 0;
        this.characters = null;
        this.friendCount = 0;
        this.currentPlayer = null;
        this.bufferCount = 0;
        this.chatScroll = 0;
        this.langIndex = 0;
        this.cursorDepth = 0;
        this.displayOffset = 0;
        this.defaultChannel = null;
        this.accountInput = "";
        this.passwordInput = "";
        this.hintText = "";
        this.loadingText = "网络处理中      ";
        this.nameInput = "";
        this.chatName = "";
        this.codeInput = null;
        this.chatText = "";
        this.menuItems = null;
        this.hintLines = null;
        this.pendingMessage = "";
        this.accountStatus = -1;
        this.lastMessageId = 0L;
        this.serverAddress = "";
        this.sceneId = 0;
        this.chatTarget = "";
        this.chatState = new ChatState();
        this.confirmPending = false;
        this.anim = 0;
        this.animFrame2 = 0;
        this.chatField = null;
        this.chatTimer = 0;
        this.blinkTimer = 0;
        this.hintQueue = new Vector(1, 1);
        this.dirty = false;
        this.soundOn = false;
        this.isLoading = false;
        this.inEdit = false;
        this.downFlag = true;
        this.enableInput = true;
        this.enableMap = true;
        this.connected = false;
        this.hasFont = false;
        this.actionPending = false;
        this.isBusy = false;
        this.inBattle = false;
        this.focusColumn = 1;
        this.focusRow = 0;
        this.chatQueue = new Vector(4, 2);
        this.indexOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        this.needsSave = false;
        this.chatEnabled = false;
        this.inputLock = true;
        this.messagePending = false;
        this.chatActive = false;
        this.drawGameScreen = true;
        this.editing = false;
        this.accountField = null;
        this.passwordField = null;
        this.loggedIn = false;
        this.inputText = "";
        // Full-screen mode lets the canvas draw over the whole display, including the area
        // normally kept for titles and soft-key labels.
        this.setFullScreenMode(true);
        instance = this;
        // Assigned after the defaults above, which set midlet to null, so the passed MIDlet is the
        // value that remains.
        this.midlet = midlet;
        // Both getInstance results are discarded, so these lines only call the singleton accessors
        // before later setup steps.
        NetworkClient.getInstance();
        ResourceLoader.getInstance();
        // By the MIDP Font constants: slot 1 is monospace plain small (face 32, style 0, size 8),
        // slot 2 is system plain medium and slot 3 is system plain large (size 16).
        fonts = new Font[4];
        fonts[0] = Font.getDefaultFont();
        fonts[1] = Font.getFont(32, 0, 8);
        fonts[2] = Font.getFont(0, 0, 0);
        fonts[3] = Font.getFont(0, 0, 16);
        this.qualityLevel = 0;
        // Quality starts at level 0 and is applied at once, before the flags and menus are set up.
        this.setQuality(this.qualityLevel);
        // Flags 28 and 29 are written after setQuality, so these values replace anything
        // setQuality may have set for them.
        this.setFlag(28, (byte)1);
        this.setFlag(29, (byte)0);
        // Five social-menu labels; every entry after the first carries two leading spaces.
        this.socialMenu = new String[]{"周围玩家", "  聊天", "  摆摊", "  队伍", "  好友"};
        String[] petActions = new String[]{"喂养", "修行", "技能", "守护神"};
        String[] messageActions = new String[]{"频道设置", "短信", "聊天"};
        String[] socialActions = new String[]{"好友管理", "队伍", "周围玩家"};
        // Six labels for exiting, help and the chat, friend, personal and system settings screens.
        this.armorNames = new String[]{"退出游戏", "游戏帮助", "聊天设置", "好友设置", "个人设置", "系统设置"};
        int i = 0;

        // Loop runs 20 times; when i reaches 20 it runs the remaining setup and returns. For
        // example, the pass with i = 19 clears the last slot and raises i to 20, and the next pass
        // loads NPC caches and changes state. So state 3 is entered only after every item name is
        // "".
        while (true) {
            if (i >= 20) {
                GameHud.getInstance().loadNpcCaches();
                // The state change is the last construction step, run after fonts, quality, menus
                // and item names are ready.
                setState((byte)3, false);
                return;
            }

            // Empty strings, not null, so code reading names after construction never gets null
            // from these twenty slots.
            itemNames[i] = "";
            ++i;
        }
    }

   /**
    * Synchronized with stopThread, so the check and the start cannot interleave. A second call
    * while the handle is non-null does nothing, so at most one thread is started per start/stop
    * cycle.
    */
   public final synchronized void startThread() {
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }
   }

   /**
    * Only clears the handle; it neither interrupts nor joins the thread. A startThread call made
    * afterwards creates and starts a new thread even if the old one is still running this object's
    * run method.
    */
   public final synchronized void stopThread() {
      this.gameThread = null;
   }

    /**
     * Static and unsynchronized: it writes the shared cellHeight and scrollX, then clears busy. A
     * reader on another thread may see the new values in any order.
     */
    public static void setScroll(int newScrollX, int newCellHeight) {
        cellHeight = newCellHeight;
        scrollX = newScrollX;
        busy = false;
    }
}
