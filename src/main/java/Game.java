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
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {
    /**
     * Loaded when the instance is constructed, so the resource must exist before the canvas is
     * created.
     */
    
    /**
     * Loaded while the Game is being constructed, before any state is entered.
     */
    
    /**
     * Loaded once per Game instance, when the object is built, from the root of the application's
     * resources.
     */
    
    /**
     * Loaded from the JAR resource /M.png through DrawUtils.loadImage whenever a Game object is
     * constructed.
     */
    
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    public int mode = 0;
    /**
     * Milliseconds between frames of the run loop, kept static so every reference to the game
     * shares one value.
     */
    
    private static int frameDelay = 300;
   /**
    * Twenty slots, the same bound the constructor's clearing loop uses; resizing this or itemNames
    * means changing that loop bound too.
    */
	/**
	 * Twenty slots each; showChat walks itemNames in order and stops at the first empty string.
	 */
	public static int[] itemIds = new int[20];
   /**
    * Only the MainMidlet constructor fills these slots with empty strings; the no-argument
    * constructor leaves them null.
    */
    /**
     * Fixed at 20 slots; `returnToScreen` overwrites every slot with an empty string, so callers
     * may rely on no slot being null after that.
     */
    public static String[] itemNames = new String[20];
   private static int frameDelay2 = 100;
    /**
     * Scratch holder for the most recent trimmed first-field text; several states leave their
     * value here before sending a packet or changing state.
     */
    public static String statusText = "";
    /**
     * Time of the last accepted chat send in state 32; starting at 0 means the first send always
     * clears the five-second check.
     */
    private static long lastTickTime = 0L;
    /**
     * Id of the active screen. setState writes it only as its last step, so both of its switches
     * compare the old id with the requested one.
     */
    /**
     * The value commandAction switches on; states with no case there ignore every command.
     */
    /**
     * Screen code that pointerPressed switches on. It is changed through setState or, for the
     * delete-role form, by direct assignment. Negative codes and most codes above 100 go to
     * chatState handlers or are handled inline.
     */
    public static byte currentState = 0;
    /**
     * Holds the id requested while state 15 is active and busy is false. A later request
     * overwrites it, so only the latest deferred id is kept; setState does not replay it itself.
     */
    public static byte pendingAction = 0;
    public static byte direction = 1;
   private static int pendingCount = 0;
    /**
     * setState resets this to 0 when moving to a different id and leaves it unchanged when the
     * same id is requested again.
     */
    public static int heldKeys = 0;
   private static int frameCount2 = 0;
    public static int scrollX = 0;
   public static int cellHeight = 30;
    /**
     * `releaseEngine` stops this player and sets the field to null, so a second call does nothing.
     */
    
    static SoundPlayer currentMenu = null;
   public static String version = "2.0.0";
    /**
     * Default canvas size used for clearing and centring. Panels centred with it assume these
     * values unless they are reassigned.
     */
	/**
	 * Layout widths and heights are computed from these two values, although drawServerSelect
	 * fills a fixed 240 by 320 area.
	 */
	public static int screenWidth = 240;
   public static int screenHeight = 320;
   private static boolean paused = false;
    /**
     * When true, a state change requested during state 15 happens at once instead of being stored
     * in pendingAction.
     */
    
    public static boolean busy = false;
    /**
     * Read back in state 126, where Cancel copies it straight into currentState.
     */
    /**
     * Receives the value of currentState just before the delete-role form replaces it with 126, so
     * the earlier screen code is kept here.
     */
    private static byte stateBeforeDelete = 0;
   /**
    * Created once at class load and shared by all instances; its text warns that chat messages are
    * being sent too often.
    */
    /**
     * Attached to the chat form only while a send is being throttled, and removed again by the
     * next accepted send.
     */
    private static Ticker chatTicker = new Ticker("您的发言太频繁");
    /**
     * Holds the trimmed second-field text in the login and account states, so it is overwritten on
     * each confirm.
     */
    public static String secondFieldText;
    public static String serverName;
    /**
     * Counts painted frames and wraps back to 0 when it reaches 600, so it always stays in the
     * range 0 to 599.
     */
	/**
	 * renderFrame sends its periodic packets only on frames where this is a multiple of 20.
	 */
	private static int frameCounter;
   /**
    * Null until the MainMidlet constructor runs, which fills all four slots; code reading fonts
    * before that sees null.
    */
    /**
     * paint selects fonts[1] on every frame, so this array must hold at least two fonts before the
     * first repaint.
     */
    public static Font[] fonts;
   /**
    * Set only by the MainMidlet constructor, before it calls the singletons and GameHud, so during
    * those calls this already refers to the object being built.
    */
    /**
     * Static handle to the running canvas. paint reads sprites, characters, selectedSlot and
     * actionPanel through it rather than through this.
     */
	/**
	 * Static handle used by resetPendingState; it must be assigned before that call, or the call
	 * throws NullPointerException.
	 */
	/**
	 * renderFrame and showChat reach hints, currentPlayer and getFlag through this static
	 * reference as well as through this.
	 */
    /**
     * setState reaches chatState through this static reference in states 50, 103, 44 and 55, so it
     * must be assigned before those transitions happen.
     */
    /**
     * `returnToScreen` and `findPlayerAt` dereference this static field, so it must be assigned
     * before either is called or they throw `NullPointerException`.
     */
    /**
     * pointerPressed reaches chatState, currentPlayer, actionPanel, counters and setState partly
     * through this shared reference rather than this. Those effects land on whichever object
     * instance points at.
     */
    public static Game instance;
    public byte subState = 0;
    /**
     * Every form state (12, 51, 58, 61, 66 to 72, 84, 110 to 113) calls midlet.display.setCurrent,
     * so this must be set before any of them is entered.
     */
    
    public MainMidlet midlet = null;
    private byte subState2 = 0;
    private byte loadTarget = 0;
    Alert alert = null;
    public int selectedIndex = -1;
    private byte barHeight = 7;
	
	/**
	 * Bars are 3 px wide and drawn at a 4 px step, which leaves a 1 px gap between them.
	 */
	
    private byte barWidth = 3;
    public ChoiceGroup choiceGroup = null;
    /**
     * The first four entries are set to 1 or 0 by the toggle boxes of state 85. pointerPressed
     * never touches the fifth.
     */
    
    public int[] counters = new int[]{0, 0, 0, 0, 0};
    /**
     * Compared by identity rather than label in states -11 and 32, so the same object must be the
     * one added to the form.
     */
    
    private Command backCommand = null;
    /**
     * Each form state replaces this with a new Form and the previous one is simply dropped. After
     * setCurrent the Canvas is no longer the displayed screen.
     */
    
    /**
     * Rebuilt, along with inputField, every time the delete-role form is opened from state 10.
     */
    
    public Form form = null;
    private Command sendCommand = null;
    /**
     * First TextField of the latest form. chatField holds the second, nameField the third and
     * confirmPasswordField the fourth. Only states 111 and 112 fill all four, and a form with
     * fewer fields leaves the rest as they were.
     */
    
    public TextField inputField = null;
    private int scrollX2 = 0;
    public int rowCount = 0;
    private int scrollY = 0;
    /**
     * Index into characters of the slot the character screen acts on. The deletion banner reads
     * the name at this index.
     */
    
    /**
     * Index of the role card tapped in state 10: 0 for the left card, 1 for the right.
     */
    
    public byte selectedSlot = 0;
    public int listIndex = 0;
    /**
     * One-element array holding the gameTime of the last recorded action; 0 means no action is
     * recorded, and checkDelay resets it to 0.
     */
    
    private long[] lastActionTimes = new long[1];
    private byte pageIndex = 0;
    private int rowHeight = 20;
    public int cursor = 0;
	/**
	 * In drawMessageBox, 0 highlights the left button and any other value highlights the right
	 * one, so the initial 4 selects the right button.
	 */
	
	/**
	 * Index of the highlighted popup-menu row; row y is 216 - listIndex2 * 20, so index 0 is the
	 * lowest row and the default of 4 is the fifth row up.
	 */
	
    /**
     * Starts at 4; while actionPending is set, the key whose bit is 10 sets it to 0 and the key
     * whose bit is 12 sets it to 1.
     */
    
    /**
     * Row picked from a state-30 pop-up menu. It is stored here before handleKey(6) acts on
     * it.
     */
    
    public int listIndex2 = 4;
    private int animFrame = 0;
    private int animStep = 1;
    private int frameCount = 0;
   public long sessionId;
    public long featureMask = 0L;
    /**
     * Together with backImage, loaded on entry to state 9 when null and cleared when leaving 9, so
     * every visit to 9 reads both files again.
     */
    
    private Image backgroundDown = null;
    private Image[] iconImages = null;
    public Image avatarImage = null;
    public Image footerImage = null;
    public Image borderImage = null;
    public Image bodyImage = null;
    private Image backImage = null;
    private byte miniOrientation = -1;
    private int miniX = 0;
    private int miniY = 0;
    /**
     * Characters shown on the selection screen. State 10 reads indexes 0 and 1, so at least two
     * entries must be present when that screen is built.
     */
    
    /**
     * State 6 replaces this with a new two-slot array on every entry.
     */
    
    public PlayerCharacter[] characters = null;
   public int friendCount;
    public PlayerCharacter currentPlayer = null;
    private int miniCellHeight = 0;
    private int miniCellWidth = 0;
    /**
     * State 71 stores an item's quantity here before replacing it with the amount the player
     * wants to buy.
     */
    
    private short savedStock = 0;
    /**
     * Language row of ClientConfig.fontMetrics (MenuNode takes its line height from it).
     */
    public static int languageIndex = 0;
    int cursorDepth = 0;
    public int displayOffset = 0;
    String defaultChannel = null;
   String accountInput;
   String passwordInput;
    public String hintText;
    private String loadingText = "\u7f51\u7edc\u5904\u7406\u4e2d      ";
   private String nameInput;
    public String chatName = "";
   String codeInput;
    private String chatText = "";
    public String[] menuItems = null;
    private String[] hintLines = null;
    private String pendingMessage = "";
    /**
     * Result code for the login result panel. The value 0 shows the account and password; any
     * other value shows the error wording.
     */
    
    public short accountStatus = -1;
   public long lastMessageId;
   public String serverAddress;
   public int sceneId;
   public String chatTarget;
	/**
	 * Holds chatState.inTeam, totalValue, groupLevel and groupNameList, which renderFrame reads to choose
	 * packets, the countdown and the menu contents.
	 */
	
    /**
     * Holds most per-screen data. setState pairs its freeStateN calls on exit with its initStateN
     * calls on entry, and calls afterStateChange between them.
     */
    
    /**
     * Object that owns most in-game panels. Many states forward taps to its handlers, and the list
     * screens 104 and 105 edit its scrolling fields directly.
     */
    
    public MailScreen chatState = new MailScreen();
    private boolean confirmPending = false;
    /**
     * savedListIndex and savedListScroll are byte copies of chatState.selectedIndex3 and
     * scrollOffset2, saved when leaving 50 for 51, 46 or 54. A value above 127 wraps, for example
     * 200 is stored as -56.
     */
    
    private byte savedListIndex = 0;
    private byte savedListScroll = 0;
    public TextField chatField = null;
   private int chatTimer;
    private int pendingKind = 0;
    /**
     * Vector starts with room for one element and grows by one slot each time it fills.
     */
    
    public Vector hintQueue = new Vector(1, 1);
	/**
	 * Chooses the drawServerSelect layout: true shows the focused server's rows with load bars,
	 * false shows only the buttons and a fixed text block.
	 */
	
    private boolean serverListOpen = false;
    public boolean soundOn = false;
    public boolean isLoading = false;
	/**
	 * While true, renderFrame draws the minimap overlay instead of the world view.
	 */
	
    private boolean showMiniMap = false;
    /** '*' was pressed in the world in the numeric scheme: the next digit 1-6 uses its shortcut slot. */
    private boolean comboPending = false;
    public boolean downFlag = true;
   public int bufferWidth;
   public int bufferHeight;
    public boolean enableInput = true;
   public boolean enableMap;
	/**
	 * While true, renderFrame draws the popup menu over whichever view is shown.
	 */
	
    public boolean connected = false;
    /**
     * While true, the next tap anywhere is used only to clear this flag and reset accountStatus to
     * -1.
     */
    
    public boolean hasFont = false;
    /**
     * While true, only the confirm dialog's two buttons respond; every other tap is ignored.
     */
    
    public boolean actionPending = false;
    private boolean isBusy = false;
    private boolean inBattle = false;
	/**
	 * Together with focusRow, marks the focused cell on the server screen; only column 1 gets a
	 * highlighted row panel.
	 */
	
    private int focusColumn = 1;
    int focusRow = 0;
   private Vector chatQueue;
    /**
     * Bit positions 0–9, one per digit key 0–9, checked in this order; the first held one wins.
     */
    
    private int[] indexOrder = {0,1,2,3,4,5,6,7,8,9};
   public boolean needsSave;
    private boolean helpFromWorld = false;
   private boolean inputLock;
   private boolean messagePending;
   private boolean chatActive;
    boolean drawGameScreen = true;
   public String helpText;
   public String promptText;
    Image panelImage;
    public Image titleImage = null;
    Image arrowImage;
    public Image cursorImage = null;
    /**
     * Animated sprites near the player. paint advances those within range and removes the rest
     * from this same Vector.
     */
    
    public Vector sprites;
   private byte spriteIndex;
    public int mapWidth;
   public byte mapHeight;
   private byte layerIndex;
   public byte[][] mapCells;
   private int tileCount;
   private boolean mapLoaded;
   private Npc[] npcs;
   public int npcCount;
   private ItemInfo[] items;
   public int mapOffsetX;
   public int mapOffsetY;
	/**
	 * Loaded once when the Game object is constructed, through DrawUtils.loadImage.
	 */
	
    public Image menuImage = DrawUtils.loadImage("/M.png");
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
    public int effectCount;
    /**
     * Monsters of the map, updated once per frame during world simulation; null skips them.
     */
    
    public Vector monsters;
   private byte[] effectTypes;
   public short[][] tileIds;
   public short[][][] tileLayers;
    private int viewX = 0;
    private int viewY = 0;
   public int[][] positions;
   public byte mapType;
   private long lastPaintTime;
   public byte[] receivedData;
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
    private String[] subMenuItems = null;
   private String[] popupItems;
   private String[] systemMenuItems;
    public String noticeText = "";
   public String[] helpLines;
   private Skill[] skills;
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
      this.transitionType = 0;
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
      this.miniOrientation = -1;
      this.miniX = 0;
      this.miniY = 0;
      this.characters = null;
      this.friendCount = 0;
      this.currentPlayer = null;
      this.miniCellHeight = 0;
      this.miniCellWidth = 0;
      this.savedStock = 0;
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
      this.chatState = new MailScreen();
      this.confirmPending = false;
      this.savedListIndex = 0;
      this.savedListScroll = 0;
      this.chatField = null;
      this.chatTimer = 0;
      this.pendingKind = 0;
      // Initial capacity 1, growing by one slot each time it fills, so each overflow reallocates.
      this.hintQueue = new Vector(1, 1);
      this.serverListOpen = false;
      this.soundOn = false;
      this.isLoading = false;
      this.showMiniMap = false;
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
      this.helpFromWorld = false;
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
        this.transitionType = 0;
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
        this.miniOrientation = -1;
        this.miniX = 0;
        this.miniY = 0;
        this.characters = null;
        this.friendCount = 0;
        this.currentPlayer = null;
        this.miniCellHeight = 0;
        this.miniCellWidth = 0;
        this.savedStock = 0;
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
        this.chatState = new MailScreen();
        this.confirmPending = false;
        this.savedListIndex = 0;
        this.savedListScroll = 0;
        this.chatField = null;
        this.chatTimer = 0;
        this.pendingKind = 0;
        this.hintQueue = new Vector(1, 1);
        this.serverListOpen = false;
        this.soundOn = false;
        this.isLoading = false;
        this.showMiniMap = false;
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
        this.helpFromWorld = false;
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
        this.menuNames = new String[]{"周围玩家", "  聊天", "  摆摊", "  队伍", "  好友"};
        String[] petActions = new String[]{"喂养", "修行", "技能", "守护神"};
        String[] messageActions = new String[]{"频道设置", "短信", "聊天"};
        String[] socialActions = new String[]{"好友管理", "队伍", "周围玩家"};
        // Six labels for exiting, help and the chat, friend, personal and system settings screens.
        this.systemMenuItems = new String[]{"退出游戏", "游戏帮助", "聊天设置", "好友设置", "个人设置", "系统设置"};
        int i = 0;

        // Loop runs 20 times; when i reaches 20 it runs the remaining setup and returns. For
        // example, the pass with i = 19 clears the last slot and raises i to 20, and the next pass
        // loads NPC caches and changes state. So state 3 is entered only after every item name is
        // "".
        while (true) {
            if (i >= 20) {
                GameHud.getInstance().openNpcCache();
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

    /*
     * Game is the Canvas that runs the client's frame loop, and each paint call does three things in
     * order. First, while currentState is 30 or higher, it advances the world: nearby sprites, the HUD,
     * the current player, monsters and the moving platforms. Second, it clears the screen and draws the
     * screen for the current state, mostly by handing off to MailScreen (chatState), GameHud,
     * the Renderer or the QuestInfo panel. Widget screens (7, 10, 13, 14, 16) build a DialogScreen tree in rootScreen
     * only while rootScreen is null, so rootScreen must be cleared before such a state is shown. Third, it
     * layers overlays that work across states: team invites, popups, the timed message box, delayed
     * state transitions, the broadcast ticker, the shortcut bar and the crafting popup.
     */
    public static byte optionFlag = 1;
    private static int timerLimit = 300;
    /**
     * Shared by reference through the static field, so every holder of Game.intTable sees the same
     * 20 slots.
     */
    public static int[] intTable = new int[20];
    private static int delay = 100;
    private static long lastTime = 0L;
    /**
     * Current screen code. It selects the branch of the switch in paint, and any value of 30 or
     * more also turns on the world simulation at the top of paint.
     */
    public static byte lastState = 0;
    public static byte stepFlag = 1;
    private static int idleTicks = 0;
    private static int idleLimit = 0;
    public static int waitCount = 0;
    public static int waitLimit = 30;
    private static byte keyMode = 0;
    private static Ticker spamTicker = new Ticker("\u60a8\u7684\u53d1\u8a00\u592a\u9891\u7e41");
    public byte hudMode = 0;
    /**
     * Frame countdown for a delayed state change. paint decrements it once per frame and acts on
     * transitionType when it reaches 0.
     */
    private byte transitionTicks = 0;
    private byte transitionType = 0;
    public int selection = -1;
    private byte defaultOption = 3;
    /**
     * Frame counter for the message box. In plain mode it limits how long the box stays up; in
     * waiting mode it drives the blinking dots.
     */
    private int messageTick = 0;
    /**
     * Width in pixels of the deletion progress fill on the character screen. It grows by 5 per
     * frame and is clamped to 208.
     */
    private int deleteProgress = 0;
    private long[] timestamps = new long[1];
    /**
     * Together with scrollWait, sets how many frames a broadcast waits before it starts scrolling.
     * paint resets both to 20 and 1 when a line finishes.
     */
    private int scrollDelay = 20;
    public int miniWidth = 0;
    public int pageSize = 4;
    /**
     * Horizontal distance the current broadcast has moved left from the right edge, 3 pixels per
     * frame.
     */
    
    public int scrollOffset = 0;
    private int scrollWait = 1;
    private int auxCounter = 0;
    public Image menuPressed1 = null;
    public Image menuPressed2 = null;
    public Image menuPressed3 = null;
    public Image menuPressed4 = null;
    private byte pendingSelection = -1;
    private int offsetY = 0;
    private short requestId = 0;
    private int retryTimer = 0;
    private String scrollText = "";
    /**
     * Lines shown in the centred message box, one per 20-pixel row. It must be non-null whenever
     * showMessage is true.
     */
    String[] messageLines = null;
    private String[] optionLabels = null;
    private String popupText = "";
    public long lastActionTime = 0L;
    private boolean deletingCharacter = false;
    private byte retryState = 0;
    /**
     * Counts frames while the state 30 notice bar is visible. The bar is hidden once this count
     * passes 30.
     */
    private int noticeTimer = 0;
    private static int idleTimer = 300;
    public boolean ready = false;
    /**
     * When true, the world simulation at the top of paint is skipped, but the map's moving
     * platforms still update.
     */
    private boolean worldFrozen = false;
    public boolean optionEnabled = true;
    public boolean dialogVisible = true;
    public boolean showLoginResult = false;
    public boolean showPopup = false;
    /**
     * Turns the centred message box on. messageWaiting decides whether the box closes by itself or
     * stays up with blinking dots.
     */
    private boolean showMessage = false;
    private boolean messageWaiting = false;
    private int stepSize = 1;
    private int stepCounter = 0;
    /**
     * FIFO of broadcast strings for state 30. One line is taken at a time, and the next only after
     * the current one has scrolled off.
     */
    private Vector broadcastQueue = new Vector<>(4, 2);
    private int[] digits = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private boolean pendingInit = true;
    private boolean showNotice = false;
    /**
     * True while a broadcast line is scrolling. It also moves the notice bar down by 44 pixels so
     * the two do not overlap.
     */
    private boolean broadcasting = false;
    boolean showHud = true;
    public String password;
    public String account;
    /**
     * Highlighted row of the state 6 main menu, compared with the label index in paint.
     */
    
    public int menuIndex = 0;
    public byte selectedOption = -1;
    /**
     * Button slots for the character screen. State 10 writes indexes 0 to 3, so this array needs
     * at least four slots.
     */
    private TextButton[] buttons;
    private int menuCount;
    /**
     * Card slots for the character screen. Indexes 0 and 1 are written, so this array needs at
     * least two slots.
     */
    /**
     * The two role cards of state 10: index 0 is the left card and index 1 the right. Selecting
     * one clears the other.
     */
    private RoleCreateSlot[] cardWidgets;
    Image statusIcon6;
    Image statusIcon1;
    Image statusIcon3;
    Image teamIcon2;
    private Image menuBackground;
    /**
     * Stays null until a type 1 transition completes, and again after clearImages. That null
     * check is what makes the large image load run once a login.
     */
    public Image[] mainMenuImages;
    Image statusIcon5;
    Image statusIcon4;
    Image resMenuIcon;
    Image teamIcon3;
    Image teamIcon6;
    Image teamIcon4;
    public Image teamIcon1;
    /**
     * HUD icons of the map's zone (thousands digit of the map id 1, 2, 3 or 9), drawn by GameHud.
     */
    public Image zoneIcon1;
    public Image zoneIcon2;
    public Image zoneIcon3;
    public Image zoneIcon9;
    Image teamIcon8;
    Image teamIcon7;
    Image statusIcon2;
    /**
     * Label and frame widgets for the form screens. State 13 writes indexes 0 to 7, so at least
     * eight slots are needed.
     */
    private TextButton2[] effectSet;
    private int animTick;
    public byte loadStep;
    /**
     * Widget tree of the current form screen. A null value tells the state branches in paint to
     * rebuild the tree on the next frame.
     */
	/**
	 * The draw methods treat null as "build this screen", so it must be cleared when the screen
	 * changes, or the previous screen's widgets stay in use.
	 */
    /**
     * Leaving states 7, 10, 11, 13, 14, 16, 17, 18 or 30 calls clearNeighbors and then
     * clearReferences. Only the exit from 30 also sets rootScreen to null.
     */
    /**
     * In state 10 the delete button only responds when getParent() on this object is
     * non-null.
     */
    private DialogScreen rootScreen;
    /**
     * Added as extra children to every form screen built in paint, so it must be populated before
     * those screens appear.
     */
    
    private ColorRectWidget[] decorations;
    private String[] mainMenuLabels;
    private String[] labels;
    /**
     * Input field slots for the form screens. Up to four are written, at indexes 0 to 3.
     */
    /**
     * Entry 0 is the extra button of states 13, 14 and 16, and entry 9 is the delete button of
     * state 10. Either may be null, which skips its hit test.
     */
    
    private Button[] buttons2;

    /**
     * Called by the platform for each repaint. All game logic that runs per frame is driven from
     * here rather than from a separate update call.
     */
    protected final void paint(Graphics graphics) {
        // The increment happens before the comparison, so the counter reaches 600 only for an
        // instant and is stored back as 0.
        if (++frameCounter >= 600) {
            frameCounter = 0;
        }
        // Everything up to the matching catch is guarded. Any exception thrown while simulating or
        // drawing the current state is silently dropped, so a failing screen may leave a black or
        // partial frame while the overlays below it still draw.
        try {
            // The simulation runs for every state of 30 or more, not only state 30. The world
            // therefore keeps moving behind in-game menus unless worldFrozen is set.
            if (currentState >= 30) {
                if (!worldFrozen) {
                    // advance the animated sprites near the player and drop the distant ones
                    if (nearbyPlayers != null) {
                        // The range test is a square box, not a circle. With the player at (500,
                        // 300), a sprite at (700, 100) has both distances at 200 and is kept,
                        // while one at (760, 300) has a horizontal distance of 260 and is removed.
                        for (int i = 0; i < nearbyPlayers.size(); i++) {
                            PlayerAvatar sprite = (PlayerAvatar) nearbyPlayers.elementAt(i);
                            int distanceX = Math.abs(instance.currentPlayer.getPosX() - sprite.posX);
                            int distanceY = Math.abs(instance.currentPlayer.getPosY() - sprite.posY);
                            if (distanceX < 240 && distanceY < 240) {
                                // The sprite is moved to its stored destination before its frame
                                // advances, so the new frame is drawn at the new position.
                                sprite.update(sprite.targetX, sprite.targetY);
                                if (sprite.frameTable != null) {
                                    sprite.updateFrame();
                                    // Frames advance one per paint until the last frame of the
                                    // current action. For a 4-frame action, frame 3 is the last;
                                    // loop modes 0, 1 and 5 then return to 0, and any other mode
                                    // holds frame 3.
                                    if (sprite.frameIndex < sprite.frameTable[sprite.actionIndex].length - 1) {
                                        sprite.frameIndex++;
                                    } else {
                                        switch (sprite.action) {
                                            case 0:
                                                sprite.frameIndex = 0;
                                                break;
                                            case 1:
                                                sprite.frameIndex = 0;
                                                break;
                                            case 5:
                                                sprite.frameIndex = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            } else {
                                instance.nearbyPlayers.removeElement(sprite);
                            }
                        }
                    }
                    // Order within a frame: HUD tick, then player update, then monsters. Monsters
                    // therefore see the player's position for this frame.
                    GameHud.getInstance().resetNpcs();
                    if (currentPlayer != null) {
                        currentPlayer.update();
                    }
                    if (monsters != null) {
                        for (int i = 0; i < monsters.size(); i++) {
                            ((Monster) monsters.elementAt(i)).update();
                        }
                    }
                }
                // Runs outside the worldFrozen check, so the moving platforms of the map keep moving
                // (and carry the hero) even while the world is frozen.
                if (Camera.instance != null) {
                    Camera.instance.update();
                }
            }
            // The whole screen is cleared to black and fonts[1] is reselected on every frame.
            // State branches can therefore assume a blank screen and the default font.
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(fonts[1]);
            switch (currentState) {
                case -10:
                    chatState.drawStateNeg10(graphics);
                    break;
                case -6:
                    chatState.drawStateNeg6(graphics);
                    break;
                case -5:
                    chatState.drawStateNeg5(graphics);
                    break;
                case -4:
                    chatState.drawStateNeg4(graphics);
                    break;
                case -2:
                    chatState.drawStateNeg2(graphics);
                    break;
                case -1:
                    chatState.drawStateNeg1(graphics);
                    break;
                case 3:
                    Renderer.getInstance().paint(graphics, (byte) 3);
                    break;
                case 6:
                    // State 6 is the plain-text main menu: background image, version string in the
                    // top-left corner, then one label per row.
                    graphics.drawImage(logoBackground, 0, 0, 20);
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append("Ver:").append(version).toString(), 0, 0, 0);
                    for (int i = 0; i < labels.length; i++) {
                        if (i == labelIndex) {
                            // Rows are 21 pixels apart starting at y 109. For example, menuIndex 2
                            // places the highlight box at y 151, and the label is drawn 2 pixels
                            // lower at 153.
                            DrawUtils.drawFramedBox(graphics, 82, 109 + i * 21, 89, 20, 15223808, 15223808);
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(15132390);
                        }
                        // Anchor 17 is TOP|HCENTER, so each label is centred on x 127, the middle
                        // of the 89-pixel box that starts at x 82.
                        graphics.drawString(labels[i], 127, 109 + i * 21 + 2, 17);
                    }
                    break;
                case 7:
                    // The login screen tree is built on demand by initLoginScreen the first time
                    // this state is painted with rootScreen cleared.
                    if (rootScreen == null) {
                        initLoginScreen();
                    }
                    rootScreen.paint(graphics);
                    // The overlay is drawn after the screen itself, so it always sits on top of
                    // the form.
                    if (rootScreen.getParent() != null) {
                        rootScreen.getParent().paint(graphics);
                    }
                    // The result panel is 100 by 50 pixels and centred; on a 240 by 320 screen its
                    // top-left corner is (70, 135). The text lines sit 20 pixels apart inside it.
                    if (hasFont) {
                        DrawUtils.drawFramedBox(graphics, (screenWidth - 100) / 2, (screenHeight - 50) / 2, 100, 50, 0,
                                11966568);
                        graphics.setColor(0, 0, 0);
                        if (accountStatus == 0) {
                            graphics.drawString(new StringBuffer().append("\u5e10\u53f7\uff1a").append(account)
                                    .toString(), (screenWidth - 100) / 2 + 20, (screenHeight - 50) / 2 + 10, 0);
                            graphics.drawString(new StringBuffer().append("\u5bc6\u7801\uff1a").append(password)
                                    .toString(), (screenWidth - 100) / 2 + 20, (screenHeight - 50) / 2 + 30, 0);
                        } else {
                            graphics.drawString("\u5e10\u53f7\u6216\u624b\u673a\u53f7", (screenWidth - 100) / 2 + 15,
                                    (screenHeight - 50) / 2 + 10, 0);
                            graphics.drawString("\u9519\u8bef", (screenWidth - 100) / 2 + 15,
                                    (screenHeight - 50) / 2 + 30, 0);
                        }
                    }
                    break;
                case 9:
                    drawServerSelect(graphics);
                    break;
                case 10:
                    if (rootScreen == null) {
                        // Builds the character selection screen once: a title, two character
                        // cards, a backdrop and four stacked buttons, 23 pixels apart from y 171
                        // down to y 240.
                        PlayerCharacter[] slotCharacters = characters;
                        rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
                        effectSet[0] = new TextButton2(5, 13, 120, 25, "\u9009 \u62e9 \u89d2 \u8272", 0, (byte) 3,
                                (byte) 3, true);
                        // Reading slotCharacters[0] and [1] requires characters to hold at least
                        // two entries here, even if a slot is empty.
                        cardWidgets[0] = new RoleCreateSlot(19, 52, 97, 103, slotCharacters[0]);
                        // Card 0 starts selected and focused, matching selectedSlot being reset to
                        // 0 a few lines below.
                        cardWidgets[0].setSelected(true);
                        cardWidgets[0].setHighlighted(true);
                        cardWidgets[1] = new RoleCreateSlot(123, 52, 97, 103, slotCharacters[1]);
                        effectSet[1] = new TextButton2(35, 157, 169, 114, "", 0, (byte) 7, (byte) 3, false);
                        effectSet[2] = new TextButton2(38, 167, 164, 94, "", 0, (byte) 8, (byte) 3, true);
                        buttons[0] = new TextButton(55, 171, 130, 19, "\u8fdb\u5165\u6e38\u620f", (byte) 0);
                        buttons[1] = new TextButton(55, 194, 130, 19, "\u521b\u5efa\u89d2\u8272", (byte) 0);
                        buttons[2] = new TextButton(55, 217, 130, 19, "\u5220\u9664\u89d2\u8272", (byte) 0);
                        buttons[3] = new TextButton(55, 240, 130, 19, "\u8fd4\u56de\u4e3b\u754c\u9762", (byte) 0);
                        DialogScreen.show(cardWidgets[0]);
                        selectedSlot = 0;
                        // Children are added in this order, so decorations go in first and the
                        // cards last.
                        rootScreen.addChildren(decorations);
                        rootScreen.addChildren(effectSet);
                        rootScreen.addChildren(buttons);
                        rootScreen.addChildren(cardWidgets);
                        // Card 0 links to card 1 with code 1. Each code 3 link joins an item to
                        // the one drawn below it: cards to buttons[0], then down the button column
                        // to buttons[3].
                        cardWidgets[0].setNeighbor(cardWidgets[1], (byte) 1, true);
                        cardWidgets[0].setNeighbor(buttons[0], (byte) 3, true);
                        cardWidgets[1].setNeighbor(buttons[0], (byte) 3, false);
                        buttons[0].setNeighbor(buttons[1], (byte) 3, true);
                        buttons[1].setNeighbor(buttons[2], (byte) 3, true);
                        buttons[2].setNeighbor(buttons[3], (byte) 3, true);
                        // Cards get offset 0 and buttons offset 2, one past the two card slots.
                        DialogScreen.assignIndexes(cardWidgets, 0);
                        DialogScreen.assignIndexes(buttons, 2);
                    }
                    rootScreen.paint(graphics);
                    if (rootScreen.getParent() != null) {
                        rootScreen.getParent().paint(graphics);
                    }
                    // progress bar while a character is being deleted
                    if (confirmPending) {
                        // Deletion runs as a visible countdown. The fill grows 5 pixels per frame
                        // from scrollY, so starting from 0 it passes 208 on the 42nd frame,
                        // at the value 210.
                        String prefix = "\u6b63\u5728\u5220\u9664\u201c";
                        String hint = "\u70b9\u4efb\u610f\u952e\u53d6\u6d88\u5220\u9664";
                        DrawUtils.drawFramedBox(graphics, 16, 150, 208, 52, 8280145, 10457197);
                        DrawUtils.drawFramedBox(graphics, 18, 152, 204, 48, 8280145, 13809284);
                        // The fill is drawn before the increment, so the widest bar actually
                        // painted on the final frame is 205 pixels.
                        DrawUtils.drawFramedBox(graphics, 19, 153, scrollY, 46, 12815876, 12815876);
                        scrollY += 5;
                        // Completion clamps the width, clears the flag and the hint, switches to
                        // state 15 and sends packet 5, so the reply's state comes after the wait.
                        // The request goes out only when the bar fills, and until then the hint
                        // text stays on screen.
                        if (scrollY > 208) {
                            hint = "";
                            scrollY = 208;
                            confirmPending = false;
                            setState((byte) 15, true);
                            setScroll(0, 20);
                            NetworkClient.getInstance().sendPacket(5);
                        }
                        graphics.setColor(16777215);
                        // The name comes from characters[selectedSlot] through instance, so that
                        // slot must be non-null while deletion is in progress.
                        graphics.drawString(new StringBuffer().append(prefix)
                                .append(instance.characters[instance.selectedSlot].displayName).append("\u201d").toString(),
                                30, 158, 20);
                        graphics.drawString(hint, 49, 177, 20);
                    }
                    break;
                case 11:
                    drawCreateRole(graphics);
                    break;
                case 13:
                    // Registration form: four labelled input rows, each 24 pixels high with a
                    // 2-pixel gap. The rows sit at y 64, 90, 116 and 142, each derived from the
                    // row above it.
                    if (rootScreen == null) {
                        rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
                        effectSet[0] = new TextButton2(5, 13, 120, 25, "\u5e10 \u53f7 \u6ce8 \u518c", 0, (byte) 3,
                                (byte) 3, true);
                        effectSet[1] = new TextButton2(2, 50, 236, 232, "", 0, (byte) 7, (byte) 3, false);
                        effectSet[2] = new TextButton2(5, 60, 230, 211, "", 0, (byte) 8, (byte) 3, true);
                        effectSet[3] = new TextButton2(7, 64, 67, 24, "\u5e10  \u53f7", 0, (byte) 0, (byte) 3, true);
                        buttons2[0] = new Button(77, 64, 156, 24, 10, (byte) 0, "");
                        // Each label and field copies the position of the previous one and adds
                        // its height plus 2, so changing the first row moves the whole column.
                        effectSet[4] = new TextButton2(effectSet[3].x,
                                effectSet[3].y + effectSet[3].height + 2, effectSet[3].width,
                                effectSet[3].height, "\u5bc6  \u7801", 0, (byte) 0, (byte) 3, true);
                        buttons2[1] = new Button(buttons2[0].x, buttons2[0].y + buttons2[0].height + 2,
                                buttons2[0].width, buttons2[0].height, 10, (byte) 0, "");
                        effectSet[5] = new TextButton2(effectSet[4].x,
                                effectSet[4].y + effectSet[4].height + 2, effectSet[4].width,
                                effectSet[4].height, "\u5bc6  \u7801", 0, (byte) 0, (byte) 3, true);
                        buttons2[2] = new Button(buttons2[1].x, buttons2[1].y + buttons2[1].height + 2,
                                buttons2[1].width, buttons2[1].height, 10, (byte) 0, "");
                        effectSet[6] = new TextButton2(effectSet[5].x,
                                effectSet[5].y + effectSet[5].height + 2, effectSet[5].width,
                                effectSet[5].height, "\u624b\u673a\u53f7", 0, (byte) 0, (byte) 3, true);
                        // Unlike the other three fields, the last one is built with arguments 11
                        // and byte 2, matching the second field of state 16.
                        buttons2[3] = new Button(buttons2[2].x, buttons2[2].y + buttons2[2].height + 2,
                                buttons2[1].width, buttons2[1].height, 11, (byte) 2, "");
                        effectSet[7] = new TextButton2(7, 171, 226, 96, "", 0, (byte) 0, (byte) 0, true);
                        // Focus starts on the first field when the form opens.
                        DialogScreen.show(buttons2[0]);
                        rootScreen.addChildren(effectSet);
                        rootScreen.addChildren(buttons2);
                        rootScreen.addChildren(decorations);
                        // Fields are linked in both directions, code 3 to the next row down and
                        // code 2 back up, so focus can move either way.
                        buttons2[0].setNeighbor(buttons2[1], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[2], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[0], (byte) 2, true);
                        buttons2[2].setNeighbor(buttons2[3], (byte) 3, true);
                        buttons2[2].setNeighbor(buttons2[1], (byte) 2, true);
                        buttons2[3].setNeighbor(buttons2[2], (byte) 2, true);
                        DialogScreen.assignIndexes(buttons2, 0);
                    }
                    rootScreen.paint(graphics);
                    // The fixed note text is drawn after rootScreen but before the overlay. An open
                    // overlay therefore covers the notes.
                    graphics.setColor(14539758);
                    graphics.drawString("\u6ce8\u610f\uff1a", 10, 173, 20);
                    graphics.drawString("1.\u8d26\u53f7\u548c\u5bc6\u7801\u5efa\u8bae\u7531", 10, 192, 20);
                    graphics.drawString("\u6570\u5b57\u548c\u5b57\u6bcd\u7ec4\u6210\u3002", 24, 211, 20);
                    graphics.drawString("2.\u8bf7\u60a8\u8ba4\u771f\u586b\u5199\u4f60\u7684\u624b\u673a\u53f7\uff0c",
                            10, 230, 20);
                    graphics.drawString("\u8fd9\u662f\u53d6\u56de\u5bc6\u7801\u7684\u552f\u4e00\u51ed\u8bc1\u3002",
                            24, 249, 20);
                    if (rootScreen.getParent() != null) {
                        rootScreen.getParent().paint(graphics);
                    }
                    break;
                case 14:
                    // Password change form: four fixed rows 27 pixels apart, at y 74, 101, 128 and
                    // 155. Only code 3 links are set, so focus moves only downward.
                    if (rootScreen == null) {
                        rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
                        effectSet[0] = new TextButton2(5, 13, 120, 25, "\u4fee \u6539 \u5bc6 \u7801", 0, (byte) 3,
                                (byte) 3, true);
                        effectSet[1] = new TextButton2(2, 60, 236, 196, "", 0, (byte) 7, (byte) 3, false);
                        effectSet[2] = new TextButton2(5, 70, 230, 176, "", 0, (byte) 8, (byte) 3, true);
                        effectSet[3] = new TextButton2(7, 74, 69, 22, "\u5e10  \u53f7", 0, (byte) 0, (byte) 3, true);
                        buttons2[0] = new Button(78, 74, 155, 22, 10, (byte) 0, "");
                        effectSet[4] = new TextButton2(7, 101, 69, 22, "\u539f \u5bc6 \u7801", 0, (byte) 0, (byte) 3,
                                true);
                        buttons2[1] = new Button(78, 101, 155, 22, 10, (byte) 0, "");
                        effectSet[5] = new TextButton2(7, 128, 69, 22, "\u65b0 \u5bc6 \u7801", 0, (byte) 0, (byte) 3,
                                true);
                        buttons2[2] = new Button(78, 128, 155, 22, 10, (byte) 0, "");
                        effectSet[6] = new TextButton2(7, 155, 69, 22, "\u65b0 \u5bc6 \u7801", 0, (byte) 0, (byte) 3,
                                true);
                        buttons2[3] = new Button(78, 155, 155, 22, 10, (byte) 0, "");
                        effectSet[7] = new TextButton2(7, 181, 226, 64, "", 0, (byte) 0, (byte) 0, true);
                        DialogScreen.show(buttons2[0]);
                        rootScreen.addChildren(effectSet);
                        rootScreen.addChildren(buttons2);
                        rootScreen.addChildren(decorations);
                        buttons2[0].setNeighbor(buttons2[1], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[2], (byte) 3, true);
                        buttons2[2].setNeighbor(buttons2[3], (byte) 3, true);
                    }
                    rootScreen.paint(graphics);
                    // Notes are drawn at fixed coordinates inside the lower frame, effectSet[7],
                    // which starts at y 181.
                    graphics.setColor(14539758);
                    graphics.drawString("\u6ce8\u610f\uff1a", 14, 187, 20);
                    graphics.drawString("\u8d26\u53f7\u548c\u5bc6\u7801\u53ea\u80fd\u75314-10\u4f4d\u6570", 14,
                            206, 20);
                    graphics.drawString("\u5b57\u548c\u5b57\u6bcd\u7ec4\u6210", 14, 225, 20);
                    if (rootScreen.getParent() != null) {
                        rootScreen.getParent().paint(graphics);
                    }
                    break;
                case 15:
                    GameHud.getInstance().drawLoading(graphics);
                    break;
                case 16:
                    // Recovery form with two fields, account at y 73 and phone at y 100, plus a
                    // large text frame below them.
                    if (rootScreen == null) {
                        rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
                        effectSet[0] = new TextButton2(5, 13, 120, 25, "\u53d6 \u56de \u5bc6 \u7801", 0, (byte) 3,
                                (byte) 3, true);
                        effectSet[1] = new TextButton2(4, 73, 73, 24, "\u5e10\u53f7", 0, (byte) 0, (byte) 3, true);
                        buttons2[0] = new Button(77, 73, 159, 24, 10, (byte) 0, "");
                        effectSet[2] = new TextButton2(4, 100, 73, 24, "\u624b\u673a\u53f7", 0, (byte) 0, (byte) 3,
                                true);
                        // Built with the same arguments, 11 and byte 2, as the last registration
                        // field.
                        buttons2[1] = new Button(77, 100, 159, 24, 11, (byte) 2, "");
                        effectSet[3] = new TextButton2(4, 124, 232, 120, "", 0, (byte) 0, (byte) 3, true);
                        DialogScreen.show(buttons2[0]);
                        rootScreen.addChildren(effectSet);
                        rootScreen.addChildren(buttons2);
                        rootScreen.addChildren(decorations);
                        buttons2[0].setNeighbor(buttons2[1], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[2], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[0], (byte) 2, true);
                        DialogScreen.assignIndexes(buttons2, 0);
                    }
                    rootScreen.paint(graphics);
                    // The help text is drawn in fixed lines on top of effectSet[3], with the
                    // overlay drawn last.
                    graphics.setColor(14539758);
                    graphics.drawString("\u8bf7\u8f93\u5165\u60a8\u7684\u8d26\u53f7\u548c\u624b\u673a", 42, 127,
                            20);
                    graphics.drawString("\u53f7\uff0c\u6211\u4eec\u5c06\u4f1a\u5c06\u60a8\u7684\u5bc6\u7801\u53d1",
                            10, 146, 20);
                    graphics.drawString("\u9001\u5230\u60a8\u586b\u5199\u7684\u624b\u673a\u53f7\u7801\u4e2d\u3002",
                            10, 165, 20);
                    graphics.drawString("\u82e5\u60a8\u6709\u5176\u4ed6\u95ee\u9898\u8bf7\u62e8\u6253", 42, 184,
                            20);
                    graphics.drawString("\u5ba2\u670d\u7535\u8bdd 010-55550100 ", 10, 203, 20);
                    if (rootScreen.getParent() != null) {
                        rootScreen.getParent().paint(graphics);
                    }
                    break;
                case 18:
                    drawAboutScreen(graphics);
                    break;
                case 19:
                    drawStatusScreen(graphics);
                    break;
                case 20:
                    // The splash screen is created lazily on first paint of state 20, then updated
                    // and drawn on every frame.
                    if (loadingScreen == null) {
                        loadingScreen = new Snow();
                    }
                    if (loadingScreen != null) {
                        loadingScreen.update();
                    }
                    loadingScreen.render(graphics);
                    break;
                case 30:
                    // In-world screen: the world first, then the HUD if showHud is set, then any
                    // overlay from chatState, the notice bar and finally the GameHud overlay.
                    renderFrame(graphics);
                    if (showHud) {
                        chatState.drawHud(graphics);
                    }
                    if (chatState.showOverlay) {
                        chatState.drawOverlay(graphics);
                    }
                    if (showNotice) {
                        // The notice bar starts at y 32 and moves down 44 pixels during a
                        // broadcast and 22 more when invites are shown. With both active it is
                        // drawn at y 98.
                        int top = 0;
                        if (broadcasting) {
                            top = 44;
                        }
                        int inviteOffset = 0;
                        if (chatState.showInvites) {
                            inviteOffset = 22;
                        }
                        DrawUtils.drawFramedBox(graphics, 0, top + 32 + inviteOffset, 240, 22, 0, 14142379);
                        graphics.setColor(16777215);
                        graphics.drawString(noticeText, 50, top + 35 + inviteOffset, 20);
                        // The check runs before the increment, so the bar stays up for about 31
                        // frames before it is hidden.
                        if (noticeTimer > 30) {
                            noticeTimer = 0;
                            showNotice = false;
                        }
                        noticeTimer++;
                    }
                    GameHud.getInstance().drawStageTitle(graphics);
                    break;
                case 33:
                    // State 33 is drawn only when no delayed transition is counting down, so a
                    // pending switch shows a blank frame instead of a stale panel.
                    if (transitionTicks == 0) {
                        chatState.drawState33(graphics);
                    }
                    break;
                case 35:
                    chatState.drawState35(graphics);
                    break;
                case 36:
                    chatState.drawState36(graphics);
                    break;
                case 37:
                    chatState.drawState37(graphics);
                    break;
                case 38:
                    graphics.setColor(9266731);
                    graphics.fillRect(0, 0, 240, 320);
                    DrawUtils.drawFramedBox(graphics, 3, 33, 236, 203, chatState.frameColor, 5335408);
                    DrawUtils.drawFramedBox(graphics, 3, 33, 236, 24, chatState.frameColor, 10595525);
                    MailScreen.drawTitleDecor(graphics);
                    break;
                case 39:
                    // Nothing is drawn for state 39 until chatState reports that its panel is
                    // ready.
                    if (chatState.panelReady) {
                        chatState.drawState39(graphics);
                    }
                    break;
                case 41:
                    chatState.drawState41(graphics);
                    break;
                case 42:
                    chatState.drawState42(graphics);
                    break;
                case 43:
                    chatState.drawState43(graphics);
                    break;
                case 44:
                // States 44 and 55 share the quest panel drawer.
                case 55:
                    instance.actionPanel.drawTask(graphics);
                    break;
                case 45:
                    chatState.drawState45(graphics);
                    break;
                case 46:
                    chatState.drawState46(graphics);
                    break;
                case 47:
                    chatState.drawState47(graphics);
                    break;
                case 48:
                    chatState.drawState48(graphics);
                    break;
                case 50:
                    chatState.drawState50(graphics);
                    break;
                case 52:
                    chatState.drawState52(graphics);
                    break;
                case 53:
                    chatState.drawState53(graphics);
                    break;
                case 54:
                    chatState.drawState54(graphics);
                    break;
                case 59:
                    chatState.drawState59(graphics);
                    break;
                case 60:
                    chatState.drawState60(graphics);
                    break;
                case 62:
                    // State 62 is drawn only while the dialog is visible, unless chatState forces
                    // a draw.
                    if (!dialogVisible && !chatState.forceDraw) {
                        break;
                    }
                    chatState.drawState62(graphics);
                    break;
                case 65:
                    chatState.drawState65(graphics);
                    break;
                case 80:
                    chatState.drawState80(graphics);
                    break;
                case 81:
                    chatState.drawState81(graphics);
                    break;
                case 82:
                    chatState.drawState82(graphics);
                    break;
                case 83:
                    chatState.drawState83(graphics);
                    break;
                case 85:
                    chatState.drawState85(graphics);
                    break;
                case 103:
                    instance.chatState.drawState103(graphics);
                    break;
                case 104:
                    chatState.drawState104(graphics);
                    break;
                case 105:
                    chatState.drawState105(graphics);
                    break;
                // Several states reuse one drawer: 115, 120, 122, 124 and 125 all use
                // drawState115, 116 and 117 use drawState116, and 118 and 119 use drawState118.
                case 115:
                    chatState.drawState115(graphics);
                    break;
                case 116:
                    chatState.drawState116(graphics);
                    break;
                case 117:
                    chatState.drawState116(graphics);
                    break;
                case 118:
                    chatState.drawState118(graphics);
                    break;
                case 119:
                    chatState.drawState118(graphics);
                    break;
                case 120:
                    chatState.drawState115(graphics);
                    break;
                case 122:
                    chatState.drawState115(graphics);
                    break;
                case 124:
                    chatState.drawState115(graphics);
                    break;
                case 125:
                    chatState.drawState115(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {}
        // pending team invitations and join requests
        if (chatState.showInvites) {
            // This block sits outside the try, so it is drawn on top of every state. An empty list
            // switches the panel off on the first frame it is seen.
            if (chatState.invites.size() == 0) {
                chatState.showInvites = false;
            } else if (chatState.invites.size() == 1) {
                DrawUtils.drawFramedBox(graphics, 0, 32, 240, 22, 9141857, 9141857);
                DrawUtils.drawFramedBox(graphics, 23, 35, 194, 18, 14142379, 14142379);
                graphics.drawImage(instance.teamIcon7, 2, 34, 20);
                graphics.drawImage(instance.teamIcon8, 218, 34, 20);
                graphics.setColor(0);
                // The name is the text before ':' or ';'. For example, "abc:7" yields "abc". An
                // entry containing neither separator makes substring(0, -1) throw, and nothing
                // here catches that.
                String entry = (String) chatState.invites.elementAt(0);
                // Entries with ':' get the invitation wording; the others are cut at ';' and get
                // the join-request wording.
                if (entry.indexOf(":") != -1) {
                    graphics.drawString(new StringBuffer().append(entry.substring(0, entry.indexOf(":")))
                            .append("\u9080\u8bf7\u4f60\u7ec4\u961f!").toString(), 30, 35, 20);
                } else {
                    graphics.drawString(new StringBuffer().append(entry.substring(0, entry.indexOf(";")))
                            .append("\u7533\u8bf7\u52a0\u5165\u4f60\u7684\u961f\u4f0d!").toString(), 30, 35, 20);
                }
            } else {
                // With two or more entries, only the first two are shown, on two stacked bars at y
                // 55 and y 77.
                DrawUtils.drawFramedBox(graphics, 0, 32, 240, 22, 9141857, 9141857);
                DrawUtils.drawFramedBox(graphics, 23, 35, 194, 18, 14142379, 14142379);
                DrawUtils.drawFramedBox(graphics, 0, 54, 240, 22, 11642765, 11642765);
                graphics.setColor(0);
                String first = (String) chatState.invites.elementAt(0);
                String second = (String) chatState.invites.elementAt(1);
                if (first.indexOf(":") != -1) {
                    graphics.drawString(new StringBuffer().append(first.substring(0, first.indexOf(":")))
                            .append("\u9080\u8bf7\u4f60\u7ec4\u961f!").toString(), 30, 55, 20);
                } else {
                    graphics.drawString(new StringBuffer().append(first.substring(0, first.indexOf(";")))
                            .append("\u9080\u8bf7\u4f60\u7ec4\u961f!").toString(), 30, 55, 20);
                }
                if (second.indexOf(":") != -1) {
                    graphics.drawString(new StringBuffer().append(second.substring(0, second.indexOf(":")))
                            .append("\u9080\u8bf7\u4f60\u7ec4\u961f!").toString(), 30, 77, 20);
                } else {
                    graphics.drawString(new StringBuffer().append(second.substring(0, second.indexOf(";")))
                            .append("\u9080\u8bf7\u4f60\u7ec4\u961f!").toString(), 30, 77, 20);
                }
            }
            // The oldest entry is dropped after more than 3000 frames and the timer restarts, so
            // the list shrinks one entry at a time until the panel switches off.
            if (chatState.inviteTimer > 3000) {
                if (chatState.invites.size() != 0) {
                    chatState.invites.removeElementAt(0);
                }
                chatState.inviteTimer = 0;
            }
            chatState.inviteTimer++;
        }
        // The popup box is drawn after the invites, so it covers them.
        if (actionPending) {
            drawMessageBox(graphics, pendingMessage);
        }
        if (showMessage) {
            // The box is 140 pixels wide with 20 pixels per line and is centred. For example,
            // three lines give a 60-pixel box at (50, 130) on a 240 by 320 screen.
            int boxHeight = 20 * messageLines.length;
            int boxX = (screenWidth - 140) / 2;
            int boxY = (screenHeight - boxHeight) / 2;
            DrawUtils.drawFramedBox(graphics, boxX, boxY, 140, boxHeight, 0, 11642765);
            graphics.setColor(0);
            messageTick++;
            // In plain mode the box closes itself once messageTick passes 30, and the counter is
            // left at 30.
            if (!messageWaiting) {
                for (int line = 0; line < messageLines.length; line++) {
                    graphics.drawString(messageLines[line], boxX + 5, boxY + line * 20 + 2, 20);
                }
                if (messageTick > 30) {
                    messageTick = 30;
                    showMessage = false;
                }
            } else {
                for (int line = 0; line < messageLines.length; line++) {
                    graphics.drawString(messageLines[line], boxX + 5, boxY + line * 20 + 2, 20);
                }
                // In waiting mode the box stays open and "..." blinks on every other frame. The
                // counter wraps to 0 after 30 so the blinking continues.
                if (messageTick % 2 == 0) {
                    graphics.drawString("...", boxX + 2 + 100, boxY + 2, 20);
                }
                if (messageTick > 30) {
                    messageTick = 0;
                }
            }
        }
        // delayed screen change; the main menu images are loaded on first use
        if (transitionTicks > 0) {
            // Each transition type counts down once per frame, and when the count reaches 0 it
            // clears the wait message and switches state: type 1 goes to 7, type 2 to 33 and type
            // 3 to 52.
            switch (transitionType) {
                case 1:
                    transitionTicks--;
                    if (transitionTicks == 0) {
                        // The null check on mainMenuImages guards the whole batch. Because the
                        // array is assigned only after the other images load, the batch runs again
                        // if it has not completed.
                        if (mainMenuImages == null) {
                            GameHud.getInstance().stageImages = new Image[4];
                            GameHud.getInstance().stageImages[0] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "ask2.png"));
                            GameHud.getInstance().stageImages[1] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "ask.png"));
                            GameHud.getInstance().stageImages[2] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "sigh.png"));
                            GameHud.getInstance().stageImages[3] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "talk.png"));
                            GameHud.getInstance();
                            DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "mapChangPoint.png"));
                            GameHud.getInstance().fullStarIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "zi3.png"));
                            GameHud.getInstance().halfStarIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "zi4.png"));
                            GameHud.getInstance().emptyStarIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_ziti3.png"));
                            resMenuIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/dl.ddt", "ResMenu_1.png"));
                            teamIcon8 = DrawUtils.createImage(DrawUtils.readPackedEntry("/dl.ddt", "TeamMenu_08.png"));
                            teamIcon7 = DrawUtils.createImage(DrawUtils.readPackedEntry("/dl.ddt", "TeamMenu_07.png"));
                            statusIcon3 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "CharacterEstatMenu_03.png"));
                            statusIcon2 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "CharacterEstatMenu_02.png"));
                            statusIcon1 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "CharacterEstatMenu_01.png"));
                            statusIcon6 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "CharacterEstatMenu_06.png"));
                            statusIcon5 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "CharacterEstatMenu_05.png"));
                            statusIcon4 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "CharacterEstatMenu_04.png"));
                            teamIcon3 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "TeamMenu_03.png"));
                            teamIcon4 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "TeamMenu_04.png"));
                            teamIcon6 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "TeamMenu_06.png"));
                            teamIcon2 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "TeamMenu_02.png"));
                            teamIcon1 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "TeamMenu_01.png"));
                            menuPressed1 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_01d.png"));
                            menuPressed2 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_02d.png"));
                            menuPressed3 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_03d.png"));
                            menuPressed4 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_04d.png"));
                            // The top bar's zone icon, picked by the thousands digit of the map id.
                            zoneIcon1 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "zone_1.png"));
                            zoneIcon2 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "zone_2.png"));
                            zoneIcon3 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "zone_3.png"));
                            zoneIcon9 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "zone_9.png"));
                            // Index 0 is the background and 1 to 20 are the menu pieces; slots 16
                            // and 17 are loaded from the same resource.
                            mainMenuImages = new Image[21];
                            mainMenuImages[0] = DrawUtils.loadImage("/MainMenu_Background.png");
                            mainMenuImages[1] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_01.png"));
                            mainMenuImages[2] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_02.png"));
                            mainMenuImages[3] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_03.png"));
                            mainMenuImages[4] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_04.png"));
                            mainMenuImages[5] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_05.png"));
                            mainMenuImages[6] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_06.png"));
                            mainMenuImages[7] = DrawUtils.loadImage("/MainMenu_07.png");
                            mainMenuImages[8] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_09.png"));
                            mainMenuImages[9] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_ziti.png"));
                            mainMenuImages[10] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_ziti2.png"));
                            mainMenuImages[11] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_25.png"));
                            mainMenuImages[12] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_26.png"));
                            mainMenuImages[13] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_27.png"));
                            mainMenuImages[14] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_28.png"));
                            mainMenuImages[15] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_17.png"));
                            mainMenuImages[16] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_23.png"));
                            mainMenuImages[17] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_23.png"));
                            mainMenuImages[18] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_22.png"));
                            mainMenuImages[19] = DrawUtils.loadImage("/MainMenu_11.png");
                            mainMenuImages[20] = DrawUtils.loadImage("/MainMenu_22.png");
                        }
                        // The login screen (state 7) is entered only after every image above has
                        // loaded, so its drawing can rely on them.
                        setWaitMessage(false, "");
                        setState((byte) 7, false);
                    }
                    break;
                case 2:
                    transitionTicks--;
                    if (transitionTicks == 0) {
                        setState((byte) 33, false);
                        setWaitMessage(false, "");
                    }
                    break;
                case 3:
                    transitionTicks--;
                    if (transitionTicks == 0) {
                        setState((byte) 52, false);
                        setWaitMessage(false, "");
                    }
                    break;
                default:
                    break;
            }
        }
        // Drawn on every frame regardless of state, after the transitions and before the state 30
        // ticker.
        chatState.drawForeground(graphics);
        if (currentState == 30) {
            // scrolling broadcast line, taken one at a time from the queue
            if (!broadcasting && broadcastQueue.size() != 0) {
                // Only one broadcast is active at a time. The next string is dequeued only after
                // the current one has finished and broadcasting has been cleared.
                scrollText = (String) broadcastQueue.elementAt(0);
                broadcasting = true;
                broadcastQueue.removeElementAt(0);
            }
            if (broadcasting) {
                graphics.setClip(0, 0, 240, 320);
                // scrollWait climbs from 1 until it equals scrollDelay, 20, and movement starts
                // once it passes 19. Each new line therefore pauses for about 19 frames first.
                if (scrollDelay - scrollWait > 0) {
                    scrollWait++;
                }
                if (scrollWait > 19) {
                    int length = scrollText.length();
                    graphics.setClip(0, 0, 240, 320);
                    // The end test allows about 10 pixels per character. A 20-character line
                    // finishes once the offset passes 440, which takes 147 moving frames at 3
                    // pixels each.
                    if (scrollOffset > 240 + length * 10) {
                        broadcasting = false;
                        scrollDelay = 20;
                        scrollWait = 1;
                        scrollOffset = 0;
                    }
                    if (scrollText != null) {
                        graphics.setColor(16777215);
                        // The text's x position is 240 minus the offset, so it enters from the
                        // right edge and moves left along y 217.
                        graphics.drawString(scrollText, 240 - scrollOffset, 217, 20);
                    }
                    scrollOffset += 3;
                }
            }
            // drawScrollingHint is called only while currentState is exactly 30.
            drawScrollingHint(graphics);
        }
        // The shortcut bar is shown only when hudMode is 0, and never on state 15 or the state 20
        // loadingScreen.
        if (hudMode == 0 && currentState != 15 && currentState != 20) {
            for (int i = 0; i < 6; i++) {
                if (currentPlayer != null && currentPlayer.activeEffects[i] != null) {
                    // Six slots 32 pixels apart, starting at x 24 and drawn at y 236. Slot 5 is
                    // drawn at x 184, and empty slots are skipped.
                    currentPlayer.activeEffects[i].draw(graphics, 24 + i * 32, 236);
                }
            }
        }
        // crafting progress and result popup
        if (chatState.showCrafting) {
            // A crafting popup of about 166 by 66 pixels, centred horizontally. craftPhase picks
            // its content: 1 shows progress, 2 shows the item obtained and 3 shows a message.
            DrawUtils.drawFramedBox(graphics, (screenWidth - 166) / 2, 107, 166, 66, 0, 11642765);
            DrawUtils.drawFramedBox(graphics, (screenWidth - 164) / 2, 108, 164, 64, 0, 11642765);
            if (chatState.craftPhase == 1) {
                graphics.drawString("\u5236\u4f5c\u4e2d....", screenWidth / 2, 117, 17);
                DrawUtils.drawFramedBox(graphics, (screenWidth - 152) / 2, 151, 152, 9, 0, 16777215);
                graphics.setColor(4841479);
                // The fill starts 1 pixel inside the 152-pixel frame and is craftProgress pixels
                // wide, so values up to 150 stay inside the frame.
                graphics.fillRect((screenWidth - 150) / 2, 152, chatState.craftProgress, 7);
            }
            if (chatState.craftPhase == 2) {
                graphics.drawString("\u83b7\u5f97", screenWidth / 2, 117, 17);
                DrawUtils.drawFramedBox(graphics, (screenWidth - 150) / 2, 137, 150, 28, 11642765, 14142379);
                // The icon is read from /iconIS.ddt by item id and a new image is created on every
                // frame while phase 2 is shown.
                graphics.drawImage(DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt",
                        new StringBuffer().append(chatState.craftItemId).append(".png").toString())), 65, 141, 0);
                graphics.drawString(chatState.craftItemName, 90, 143, 0);
            }
            if (chatState.craftPhase == 3) {
                // Messages longer than 10 characters are split: the first 9 characters go on one
                // line and the rest on the next. A 14-character message gives characters 0 to 8,
                // then 9 to 13.
                if (chatState.craftMessage.length() > 10) {
                    graphics.drawSubstring(chatState.craftMessage, 0, 9, screenWidth / 2, 125, 17);
                    graphics.drawSubstring(chatState.craftMessage, 9, chatState.craftMessage.length() - 9,
                            screenWidth / 2, 140, 17);
                    // This return is the last step of paint, so returning early here skips only
                    // the single-line draw below.
                    return;
                }
                graphics.drawString(chatState.craftMessage, screenWidth / 2, 125, 17);
            }
        }
    }

    /*
     * Paints and builds the game's full-screen UI states on one Canvas: a centred two-button message
     * box, a network-wait overlay, character creation, a scrolling help page and the account login
     * form. Screens are built lazily: while the shared rootScreen field is null, a DialogScreen is created
     * and filled with TextButton2 panels from effectSet, and it is then painted on every frame. Login
     * reads an account name, a password and two remember flags from the "acount" record store, then
     * links the form widgets into a focus graph with setNeighbor. startGame and releaseResources
     * bracket play on a map: the first sends packet 190 and switches state, the second drops map
     * arrays, vectors and loader caches.
     */
	/**
	 * Eight arrow images for character creation, two per row: the left arrow at even index 2i and
	 * the right arrow at odd index 2i+1.
	 */
	
    /**
     * This widget array and the ones declared alongside it (effectSet, panelSet, buttons2,
     * decorations, checkBoxes, buttons, cardWidgets) are created together on entry to state 6 when
     * effectSet is null. They are dropped together when leaving 30 while rootScreen is set.
     */
    
    private LoginMenuImage[] cursorItems;
	private Checkbox[] checkBoxes;
    public boolean[][] flags;
	/**
	 * Four creation choices: index 0 is passed through clampRole, index 1 equal to 1 gives gender
	 * 1 and anything else gives 2, index 2 feeds setPart, and indexes 2 and 3 are shown plus one.
	 */
	
    private byte[] appearance;
    public short[][] mapData;
	/**
	 * For marker i, layerMap[i][0][0] and layerMap[i][0][1] are tile column and row; hints[i] and
	 * collision[i] share the same index.
	 */
	public short[][][] layerMap;
	public byte[] collision;
	public String accountPassword;
	public String[] hints;
    /**
     * Holds `PlayerAvatar` objects. `removePlayer` tolerates a null vector, but `findPlayer` and
     * `findPlayerAt` do not.
     */
    public Vector nearbyPlayers;
    private String[] aboutLines;
	private byte aboutScroll;
    /**
     * Becomes true on entry to state 110 and with a retrieved account (reply 13); the next
     * initLoginScreen then keeps account instead of reading the store, and clears it.
     */
    boolean initialized = false;
    /**
     * Fourth text field of the same account forms, passed with the other three to the check
     * methods.
     */
    private TextField confirmPasswordField = null;

	public Object pendingDialog;
	public Object pendingItems;
	public Object pendingMenu;
	public Object pendingList;
	public Object pendingLabel;
	public Object pendingTarget;
	public boolean hasPending;
	public int pendingStep;

	// Drops the pending state held by the shared instance.
	public static void resetPendingState() {
		instance.pendingDialog = null;
		instance.pendingItems = null;
		instance.pendingMenu = null;
		instance.pendingList = null;
		instance.pendingLabel = null;
		instance.pendingTarget = null;
		instance.hasPending = false;
		instance.pendingStep = 0;
	}

	private void drawMessageBox(Graphics g, String message) {
		String[] lines = DrawUtils.splitEscapedText(16, message, 112);
		// One extra 20-pixel row holds the buttons; for example, 3 text lines give 4 rows and
		// height 80, and on 240x320 the box lands at x=(240-140)/2=50, y=(320-80)/2=120.
		int messageLines = lines.length + 1;
		int messageHeight = messageLines * 20;
		int messageWidth = 140;
		int messageX = (screenWidth - messageWidth) / 2;
		int messageY = (screenHeight - messageHeight) / 2;
		// Two nested frames, 148 and 144 wide, leave a 4-pixel and a 2-pixel margin around the
		// 140-wide content area.
		DrawUtils.drawFramedBox(g, messageX - 4, messageY - 4, 148, messageHeight + 8, 0, 9141857);
		DrawUtils.drawFramedBox(g, messageX - 2, messageY - 2, 144, messageHeight + 4, 0, 15723229);
		// Two 68x18 button cells sit on the row after the last text line, the second offset by 70.
		DrawUtils.drawFramedBox(g, messageX + 1, messageY + 1 + lines.length * 20, 68, 18, 13221017, 13221017);
		DrawUtils.drawFramedBox(g, messageX + 1 + 70, messageY + 1 + lines.length * 20, 68, 18, 13221017, 13221017);
		g.setColor(0);
		g.drawString("\u786e\u5b9a", messageX + 2 + 10, messageY + lines.length * 20 + 2, 20);
		g.drawString("\u53d6\u6d88", messageX + 70 + 2 + 10, messageY + lines.length * 20 + 2, 20);
		// The selected cell is redrawn as a 70x20 frame, and its label is repainted in white over
		// the black one drawn just above.
		if (this.listIndex2 == 0) {
			DrawUtils.drawFramedBox(g, messageX, messageY + lines.length * 20, 70, 20, 16777215, 12815876);
			g.setColor(16777215);
			g.drawString("\u786e\u5b9a", messageX + 2 + 10, messageY + lines.length * 20 + 2, 20);
		} else {
			DrawUtils.drawFramedBox(g, messageX + 70, messageY + lines.length * 20, 70, 20, 16777215, 12815876);
			g.setColor(16777215);
			g.drawString("\u53d6\u6d88", messageX + 70 + 2 + 10, messageY + lines.length * 20 + 2, 20);
		}
		// The colour is reset to black because the highlight branch left it white; anchor 20 is
		// TOP|LEFT.
		g.setColor(0);
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], messageX + 6, messageY + i * 20 + 2, 20);
		}
	}

	/**
	 * Shows (true) or hides the centred message box with the given text, split into its lines, and
	 * zeroes messageTick so the box gets its full time on screen.
	 */
	public final void setWaitMessage(boolean isWaiting, String message) {
		this.showMessage = isWaiting;
		this.loadingText = message;
		this.messageTick = 0;
		this.messageLines = DrawUtils.splitEscapedText(16, this.loadingText, 112);
	}

	/**
	 * Unlike setWaitMessage alone, this also raises messageWaiting (the box stays up with blinking
	 * dots and run() counts towards the timeout); hideNetworkWait clears both flags and
	 * additionally zeroes frameCount.
	 */
	public final void showNetworkWait() {
		this.setWaitMessage(true, "\u7f51\u7edc\u5904\u7406\u4e2d");
		this.messageWaiting = true;
		this.showMessage = true;
		this.messageTick = 0;
	}

	public final void hideNetworkWait() {
		this.messageWaiting = false;
		this.showMessage = false;
		this.messageTick = 0;
		this.frameCount = 0;
	}

	private void drawCreateRole(Graphics g) {
		// Widgets are built only on the first frame of this screen; later frames only paint.
		if (this.rootScreen == null) {
			this.rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
			this.effectSet[0] = new TextButton2(5, 13, 120, 25, "\u521b \u5efa \u89d2 \u8272", 0, (byte) 3, (byte) 3, false);
			this.effectSet[1] = new TextButton2(22, 53, 196, 219, "", 0, (byte) 7, (byte) 3, false);
			this.effectSet[2] = new TextButton2(25, 63, 190, 199, "", 0, (byte) 8, (byte) 3, true);
			// appearance is defaulted only when null, so choices survive a rebuild of the screen.
			if (this.appearance == null) {
				this.appearance = new byte[4];
				this.appearance[0] = 1;
				this.appearance[1] = 1;
				this.appearance[2] = 0;
				this.appearance[3] = 0;
			}
			// Choosing slot 1 while slot 0 is empty falls back to slot 0, so the first slot is
			// filled first.
			if (this.selectedSlot == 1 && this.characters[0] == null) {
				this.selectedSlot = 0;
			}
			this.characters[this.selectedSlot] = null;
			this.characters[this.selectedSlot] = new PlayerCharacter();
			this.characters[this.selectedSlot].displayName = "";
			this.characters[this.selectedSlot].avatarVariant = Game.clampRole(this.appearance[0]);
			this.characters[this.selectedSlot].hairVariant = this.appearance[1] == 1 ? (byte) 1 : 2;
			// Setup order: ids are cleared, base fields copied, part 17 reset to 0 and then set to
			// the hair index plus one (appearance[2]=0 gives 1), then copyBodyFields runs.
			PlayerCharacter.loadBaseAvatar();
			this.characters[this.selectedSlot].copyBaseFields();
			this.characters[this.selectedSlot].setPart((short) 17, (short) 0);
			this.characters[this.selectedSlot].setPart((short) 17, (byte) (this.appearance[2] + 1));
			this.characters[this.selectedSlot].copyBodyFields();
			// i<<1 is 2i; row i gets a left arrow at x=105 and a right arrow at x=192, at
			// y=150+23i, so row 3 sits at y=219.
			for (int i = 0; i < 4; ++i) {
				this.cursorItems[i << 1] = new LoginMenuImage(false, true, 105, 150 + i * 23);
				this.cursorItems[(i << 1) + 1] = new LoginMenuImage(false, false, 192, 150 + i * 23);
			}
			// Only the first row's arrows start highlighted, matching pageIndex 0.
			this.cursorItems[0].setHighlighted(true);
			this.cursorItems[1].setHighlighted(true);
			this.pageIndex = 0;
			this.rootScreen.addChildren(this.effectSet);
		}
		this.rootScreen.paint(g);
		DrawUtils.drawFramedBox(g, 85, 70, 70, 70, 12629402, 12629402);
		// The last argument is 7 for gender 2 and 3 otherwise.
		this.characters[this.selectedSlot].drawPreview(g, 120, 128, this.characters[this.selectedSlot].hairVariant == 2 ? 7 : 3);
		int count = 0;
		// The focused row gets the highlight colours and continue skips the normal ones; pageIndex
		// 4 instead highlights the wide name row at y=238.
		for (int row = 0; row < 4; ++row) {
			if (this.pageIndex == row) {
				DrawUtils.drawFramedBox(g, 35, 146 + row * 22, 65, 20, 16777215, 12815876);
				DrawUtils.drawFramedBox(g, 126, 146 + row * 22, 65, 20, 16777215, 12815876);
				continue;
			}
			DrawUtils.drawFramedBox(g, 35, 146 + row * 22, 65, 20, 10849635, 13809284);
			DrawUtils.drawFramedBox(g, 126, 146 + row * 22, 65, 20, 10849635, 13809284);
		}
		// Each label pair is white when its row is focused and black otherwise; anchor 17 is
		// TOP|HCENTER, so x is the text centre.
		g.setColor(this.pageIndex == 0 ? 16777215 : 0);
		g.drawString("\u804c\u4e1a", 66, 148, 17);
		g.drawString(PlayerCharacter.getProfessionName(Game.clampRole(this.appearance[0])), 156, 148, 17);
		g.setColor(this.pageIndex == 1 ? 16777215 : 0);
		g.drawString("\u6027\u522b", 66, 170, 17);
		g.drawString(this.appearance[1] == 1 ? "\u7537" : "\u5973", 156, 170, 17);
		g.setColor(this.pageIndex == 2 ? 16777215 : 0);
		g.drawString("\u5934\u53d1", 66, 192, 17);
		g.drawString("\u5934\u53d1" + (this.appearance[2] + 1), 155, 192, 17);
		g.setColor(this.pageIndex == 3 ? 16777215 : 0);
		g.drawString("\u773c\u775b", 66, 214, 17);
		g.drawString("\u773c\u775b" + (this.appearance[3] + 1), 155, 214, 17);
		if (this.pageIndex == 4) {
			DrawUtils.drawFramedBox(g, 42, 238, 156, 20, 16777215, 12815876);
			g.setColor(16777215);
		} else {
			DrawUtils.drawFramedBox(g, 42, 238, 156, 20, 10849635, 13809284);
			g.setColor(0);
		}
		g.drawString("\u8f93\u5165\u89d2\u8272\u540d\u79f0", 120, 240, 17);
		for (int i = 0; i < 8; ++i) {
			this.cursorItems[i].paint(g);
		}
	}

	public final void startGame() {
		NetworkClient.getInstance().sendPacket(190);
		// Asks back the display settings the last 195 carried; reply 196 restores them (loadFlags).
		NetworkClient.getInstance().sendPacket(196);
		// The nearbyPlayers vector (capacity 5, growth 2) is created only when missing, so players
		// kept from before are not lost.
		this.clearUnits();
		if (this.nearbyPlayers == null) {
			this.nearbyPlayers = new Vector(5, 2);
		}
		this.currentPlayer.init();
		Game.setScroll(30, 33);
		this.setState((byte) 30, false);
		if (this.showMiniMap) {
			// When showMiniMap is set, the layout height shrinks by 110, for example 320 to 210.
			this.computeLayout(screenWidth, screenHeight - 110);
		}
	}
	public final void releaseResources() {
		// Map arrays, vectors and loader caches are all dropped here; startGame recreates the
		// nearbyPlayers vector if it is still null.
		Camera.release();
		if (this.nearbyPlayers != null) {
			this.nearbyPlayers.removeAllElements();
			this.nearbyPlayers = null;
		}
		ResourceLoader.getInstance().clearPending();
		ResourceLoader.getInstance().clear();
		if (this.monsters != null) {
			this.monsters.removeAllElements();
			this.monsters = null;
		}
		this.mapData = null;
		this.layerMap = null;
		this.collision = null;
		this.flags = null;
		this.hints = null;
		GameHud.getInstance().animFrameIndex = null;
		GameHud.getInstance().clearNpcs();
		// Only a hint to the VM after the references above are dropped.
		System.gc();
	}

	private void resetAndRelease() {
		this.releaseResources();
		// Also drops Camera's tile and overlay images, which releaseResources keeps.
		Camera.tileImage = null;
		Camera.overlayImage = null;
	}

	private void drawAboutScreen(Graphics g) {
		if (this.rootScreen == null) {
			this.rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
			this.effectSet[0] = new TextButton2(5, 13, 120, 25, "\u5173 \u4e8e \u6e38 \u620f", 0, (byte) 3, (byte) 3, true);
			this.effectSet[1] = new TextButton2(4, 61, 232, 208, "", 0, (byte) 0, (byte) 0, true);
			this.aboutScroll = 0;
			this.aboutLines = new String[]{"\u793a\u4f8b\u5de5\u4f5c\u5ba4", "\u8363\u8a89\u51fa\u54c1", "\u7f51\u5740:", "www.studio.example", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000", "\u90ae\u7bb1\uff1a", "service@studio.example", "  ", "\u64cd\u4f5c\u65b9\u5f0f", "\u65b9\u5411\u952e\u65b9\u5f0f:", "\u5de6\u8f6f\u952e   \u7cfb\u7edf\u83dc\u5355", "\u53f3\u8f6f\u952e   \u5468\u56f4\u73a9\u5bb6", "\u4e0a   \u524d\u8df3", "\u4e0b   \u5750\u4e0b", "\u5de6   \u5411\u5de6\u8d70", "\u53f3   \u5411\u53f3\u8d70", "\u4e2d   \u666e\u901a\u653b\u51fb", "123456   \u6280\u80fd\u5feb\u6377\u952e", "0   \u804a\u5929\u9891\u9053", "\u6570\u5b57\u952e\u65b9\u5f0f:", "\u5de6\u8f6f\u952e   \u7cfb\u7edf\u83dc\u5355", "\u53f3\u8f6f\u952e   \u5468\u56f4\u73a9\u5bb6", "\u4e0a   \u4e0a\u8df3", "\u4e0b   \u5750\u4e0b", "\u5de6   \u5411\u5de6\u8d70", "\u53f3   \u5411\u53f3\u8d70", "\u4e2d   \u666e\u901a\u653b\u51fb", "1   \u5de6\u8df3", "2   \u4e0a\u8df3", "3   \u53f3\u8df3", "4   \u5411\u5de6\u8d70", "5   \u666e\u901a\u653b\u51fb", "6   \u5411\u53f3\u8d70", "8   \u5750\u4e0b", "*   \u7ec4\u5408\u6280\u80fd\u5feb\u6377\u952e", "0   \u804a\u5929\u9891\u9053"};
			this.rootScreen.addChildren(this.effectSet);
		}
		this.rootScreen.paint(g);
		int lineIndex = 0;
		g.setColor(0);
		int row = 0;
		// Shows at most 10 lines starting at aboutScroll and stops early at the list end; with 37
		// lines and aboutScroll 30, 7 rows are drawn, at y=63+20*row.
		while (row < 10 && (lineIndex = this.aboutScroll + row) < this.aboutLines.length) {
			g.drawString(this.aboutLines[lineIndex], 6, 63 + row * 20, 20);
			++row;
		}
	}
	/**
	 * Returns 1, 2 or 3 unchanged and maps every other value to 1, so 0 or 4 becomes 1.
	 */
	private static byte clampRole(int v) {
		int result = 1;
		switch (v) {
			case 1: {
				result = 1;
				break;
			}
			case 2: {
				result = 2;
				break;
			}
			case 3: {
				result = 3;
				break;
			}
			default: {
				break;
			}
		}
		return (byte)result;
	}

	private void initLoginScreen() {
		// Both remember flags default to 1 when the store is empty or is not read.
		byte[] array = new byte[2];
		array[0] = 1;
		array[1] = 1;
		if (!this.initialized) {
			try {
				RecordStoreManager.openStore("acount");
				// Record 1 holds the two flags, records 2 and 3 hold the UTF-8 account and
				// password; a flag of 0 blanks the matching field.
				if (RecordStoreManager.getRecordCount("acount") > 0) {
					array = RecordStoreManager.getRecord("acount", 1);
					this.account = new String(RecordStoreManager.getRecord("acount", 2), "UTF-8");
					this.accountPassword = new String(RecordStoreManager.getRecord("acount", 3), "UTF-8");
					if (array[0] == 0) {
						this.account = "";
					}
					if (array[1] == 0) {
						this.accountPassword = "";
					}
				} else {
					this.account = "";
					this.accountPassword = "";
				}
			} catch (Exception ex) {
			} finally {
				// The finally block closes the store on both the normal and the exception path.
				RecordStoreManager.closeStore("acount");
			}
		}
		this.initialized = false;
		// Unlike the other screens, login always builds a fresh DialogScreen instead of testing
		// rootScreen for null.
		this.rootScreen = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
		this.effectSet[0] = new TextButton2(5, 13, 120, 25, "\u5e10 \u53f7 \u767b \u9646", 0, (byte) 3, (byte) 3, true);
		this.effectSet[1] = new TextButton2(2, 79, 236, 145, "", 0, (byte) 7, (byte) 3, false);
		this.effectSet[2] = new TextButton2(5, 89, 230, 126, "", 0, (byte) 8, (byte) 3, true);
		this.effectSet[3] = new TextButton2(7, 93, 44, 23, "\u5e10 \u53f7", 0, (byte) 0, (byte) 3, true);
		this.buttons2[0] = new Button(54, 93, 113, 23, 10, (byte) 0, this.account);
		this.buttons[0] = new TextButton(170, 93, 63, this.buttons2[0].height, "\u4fdd \u5b58", (byte) 0);
		// The checkbox starts checked when its stored flag is 1.
		this.checkBoxes[0] = new Checkbox(213, 97, 16, 15, array[0] == 1, (byte) 0);
		this.effectSet[4] = new TextButton2(this.effectSet[3].x, this.effectSet[3].y + this.effectSet[3].height + 1, this.effectSet[3].width, this.effectSet[3].height, "\u5bc6 \u7801", 0, (byte) 0, (byte) 3, true);
		// The password field sits directly under the account field at y + height + 1, so 93+23+1 =
		// 117.
		this.buttons2[1] = new Button(this.buttons2[0].x, this.buttons2[0].y + this.buttons2[0].height + 1, this.buttons2[0].width, this.buttons2[0].height, 10, (byte) 1, this.accountPassword);
		this.buttons[1] = new TextButton(this.buttons[0].x, this.buttons[0].y + this.buttons[0].height + 1, this.buttons[0].width, this.buttons[0].height, "\u4fdd \u5b58", (byte) 0);
		this.checkBoxes[1] = new Checkbox(this.checkBoxes[0].x, this.checkBoxes[0].y + this.checkBoxes[0].height + 9, this.checkBoxes[0].width, this.checkBoxes[0].height, array[1] == 1, (byte) 0);
		// buttons[2..5] form a 2x2 grid of 111x21 buttons: the first column at x=7, the second at
		// 7+111+3 = 121, the rows at y=117+23+3 = 143 and 143+21+2 = 166.
		this.buttons[2] = new TextButton(this.effectSet[4].x, this.effectSet[4].y + this.effectSet[4].height + 3, 111, 21, "\u767b \u9646 \u6e38 \u620f", (byte) 0);
		this.buttons[3] = new TextButton(this.buttons[2].x + this.buttons[2].width + 3, this.buttons[2].y, this.buttons[2].width, this.buttons[2].height, "\u6ce8 \u518c \u5e10 \u53f7", (byte) 0);
		this.buttons[4] = new TextButton(this.buttons[2].x, this.buttons[2].y + this.buttons[2].height + 2, this.buttons[2].width, this.buttons[2].height, "\u4fee \u6539 \u5bc6 \u7801", (byte) 0);
		this.buttons[5] = new TextButton(this.buttons[3].x, this.buttons[3].y + this.buttons[3].height + 2, this.buttons[3].width, this.buttons[3].height, "\u53d6 \u56de \u5bc6 \u7801", (byte) 0);
		// buttons[6] is placed absolutely at (40,190), below the grid.
		this.buttons[6] = new TextButton(40, 190, 151, 20, "\u514d\u6ce8\u518c\u4f53\u9a8c\u6e38\u620f", (byte) 0);
		DialogScreen.show(this.buttons[2]);
		this.rootScreen.addChildren(this.effectSet);
		this.rootScreen.addChildren(this.decorations);
		this.rootScreen.addChildren(this.buttons2);
		this.rootScreen.addChildren(this.buttons);
		this.rootScreen.addChildren(this.checkBoxes);
		// By the coordinates, direction 3 links to the widget below, 1 to the widget on the right
		// and 2 to the one above; the last argument is false only for links touching buttons[6] or
		// buttons[7].
		this.buttons2[0].setNeighbor(this.buttons2[1], (byte) 3, true);
		this.buttons2[0].setNeighbor(this.buttons[0], (byte) 1, true);
		this.buttons2[1].setNeighbor(this.buttons[1], (byte) 1, true);
		this.buttons2[1].setNeighbor(this.buttons[2], (byte) 3, true);
		this.buttons[2].setNeighbor(this.buttons[3], (byte) 1, true);
		this.buttons[2].setNeighbor(this.buttons[4], (byte) 3, true);
		this.buttons[4].setNeighbor(this.buttons[5], (byte) 1, true);
		this.buttons[3].setNeighbor(this.buttons[5], (byte) 3, true);
		this.buttons[5].setNeighbor(this.buttons[6], (byte) 3, false);
		this.buttons[4].setNeighbor(this.buttons[6], (byte) 3, false);
		this.buttons[6].setNeighbor(this.buttons[4], (byte) 2, false);
		this.buttons[0].setNeighbor(this.buttons[1], (byte) 3, true);
		this.buttons[1].setNeighbor(this.buttons[3], (byte) 3, true);
		this.buttons[6].setNeighbor(this.buttons[7], (byte) 3, false);
		// Numbers the buttons array via assignIndexes, starting at 0, after all widgets have been
		// created and added.
		DialogScreen.assignIndexes(this.buttons, 0);
	}

    /*
     * Draws the game's canvas screens and builds its chat form. drawServerSelect paints the server
     * list with per-row load bars, and levelColor picks each bar colour. renderFrame runs once per
     * frame: it throttles network packets by frameCounter, then draws either the minimap overlay or
     * the world view. On top of that it draws the popup menu, the bottom bar and the chat. showChat
     * builds the chat Form on its first call, reuses it afterwards and switches the display to it.
     * Drawing reads state shared through the static instance, currentPlayer and chatState, and the
     * world-view layers stack in the order they are painted.
     */
	public static int counter = 0;
	public static int interval = 30;
	public String message;
	private Image iconImage;
	private byte barCount;
	/**
	 * Load value per server and row, indexed like chatRows and passed to levelColor.
	 */
	public byte[][] levels;
	public int countdown;
	private int miniHeight;
	/**
	 * Entries [i][0] and [i][1] are world pixel positions, scaled straight to the minimap without
	 * the tile conversion used for layerMap.
	 */
	public int[][] attrMap;
	/**
	 * Minimap divisor: a minimap offset is (world << 7) / ratioWidth, so world x 640 with ratio
	 * 1280 gives 640 * 128 / 1280 = 64.
	 */
	
    private int ratioWidth = 0;
	private int ratioHeight;
    /**
     * Menu contents for the state-30 tabs: tab 0 uses mainMenuItems, 1 menuNames, 2 systemMenuItems and
     * 3 listItems. The length of the open tab's array decides which tapped rows are accepted.
     */
    private String[] menuNames;
	private String[] mainMenuItems;
	private String[] listItems;
    public String[] serverNames;
	/**
	 * Row labels per server; a null entry means the server has no rows to expand.
	 */
	
    public String[][] chatRows;
    private byte[] optionFlags;
	private byte qualityMode;
	
	/**
	 * Servers are stacked 25 px apart from y = 68, and the focused server is drawn again on top in
	 * highlight colours. For example, cursorDepth 2 puts the focused button at y = 118.
	 */
	private void drawServerSelect(Graphics graphics)
	{
	    graphics.setColor(15723229);
	    graphics.fillRect(0, 0, 240, 320);
	    graphics.drawImage(backImage, 0, 0, 0);
	    graphics.drawImage(backgroundDown, 0, screenHeight - backgroundDown.getHeight(), 0);
	    graphics.setColor(0);
	    graphics.drawString("\u8bf7\u9009\u62e9\u670d\u52a1\u5668", 14, 19, 20);
	    DrawUtils.drawFramedBox(graphics, (screenWidth - 220) / 2, 50, 220, 200, 8280145, 10457197);
	    DrawUtils.drawFramedBox(graphics, (screenWidth - 220) / 2 + 3, 53, 214, 194, 8280145, 12629402);
	    graphics.setColor(15392964);
	    graphics.fillRect((screenWidth - 220) / 2 + 5, 60, 210, 180);

	    if (serverListOpen)
	    {
	        for (int i = 0; i < serverNames.length; i++)
	        {
	            DrawUtils.drawFramedBox(graphics, 25, 68 + i * 25, 58, 22, 10849635, 13809284);
	            graphics.setColor(0);
	            graphics.drawString(serverNames[i], 35, 71 + i * 25, 20);

	            // Only the focused server's rows are expanded into the right-hand column.
	            if (cursorDepth == i && chatRows[i] != null)
	            {
	                for (int row = 0; row < chatRows[i].length; row++)
	                {
	                    DrawUtils.drawFramedBox(graphics, 88, 68 + row * 25, 125, 22, 10849635, 13809284);
	                    graphics.setColor(0);
	                    graphics.drawString(chatRows[i][row], 98, 72 + row * 25, 20);
	                    // levelColor runs before the bar loop because it sets barCount. Bars step
	                    // 4 px from x = 160, so ten bars span x 160 to 196.
	                    graphics.setColor(levelColor(levels[i][row]));
	                    for (int k = 0; k < barCount; k++)
	                    {
	                        graphics.fillRect(160 + (k << 2), 76 + row * 25, barWidth, barHeight);
	                    }
	                }
	            }
	        }

	        // Draw focused server button
	        DrawUtils.drawFramedBox(graphics, 25, 68 + cursorDepth * 25, 58, 22, 16777215, 12815876);
	        graphics.setColor(255, 255, 255);
	        graphics.drawString(serverNames[cursorDepth], 35, 71 + cursorDepth * 25, 20);

	        // Draw focused item
	        if (chatRows[cursorDepth] != null)
	        {
	            // With focusColumn other than 1 the row panel stays unhighlighted, and only its
	            // bars are repainted.
	            if (focusColumn == 1)
	            {
	                DrawUtils.drawFramedBox(graphics, 88, 68 + focusRow * 25, 125, 22, 16777215, 12815876);
	                graphics.setColor(255, 255, 255);
	                graphics.drawString(chatRows[cursorDepth][focusRow], 98, 72 + focusRow * 25, 20);
	            }

	            // focusRow must be a valid row of chatRows[cursorDepth] and levels[cursorDepth].
	            graphics.setColor(levelColor(levels[cursorDepth][focusRow]));
	            for (int k = 0; k < barCount; k++)
	            {
	                graphics.fillRect(160 + (k << 2), 76 + focusRow * 25, barWidth, barHeight);
	            }
	        }
	    }
	    else
	    {
	        // Without detail data, the right-hand column shows a fixed six-line text block instead
	        // of server rows.
	        for (int i = 0; i < serverNames.length; i++)
	        {
	            DrawUtils.drawFramedBox(graphics, 25, 68 + i * 25, 58, 22, 10849635, 13809284);
	            graphics.setColor(0);
	            graphics.drawString(serverNames[i], 35, 71 + i * 25, 20);
	        }

	        DrawUtils.drawFramedBox(graphics, 25, 68 + cursorDepth * 25, 58, 22, 16777215, 12815876);
	        graphics.setColor(255, 255, 255);
	        graphics.drawString(serverNames[cursorDepth], 35, 71 + cursorDepth * 25, 20);

	        DrawUtils.drawFramedBox(graphics, 88, 68, 130, 145, 10849635, 13809284);
	        graphics.setColor(0);
	        graphics.drawString("\u8bf7\u9009\u62e9\u4f60\u8981\u767b", 98, 72, 0);
	        graphics.drawString("\u9646\u7684\u670d\u52a1\u5668\u3002", 98, 95, 0);
	        graphics.drawString("\u670d\u52a1\u5668\u5f7c\u6b64\u72ec", 98, 118, 0);
	        graphics.drawString("\u7acb\uFF0C\u6e38\u620f\u4eba\u7269", 98, 141, 0);
	        graphics.drawString("\u65e0\u6cd5\u5171\u7528\uFF0C\u8bf7", 98, 164, 0);
	        graphics.drawString("\u614e\u91cd\u9009\u62e9\u3002", 98, 187, 0);
	    }

	    // Load legend boxes
	    for (int i = 0; i < 3; i++)
	    {
	        // Three legend boxes, 70 px apart, at x = 22, 92 and 162.
	        DrawUtils.drawFramedBox(graphics, 22 + i * 70, 255, 58, 26, 10849635, 12629402);
	    }

	    graphics.setColor(0);
	    graphics.drawString("\u826f\u597d", 26, 260, 0);
	    graphics.drawString("\u7e41\u5fd9", 96, 260, 0);
	    graphics.drawString("\u7206\u6ee1", 166, 260, 0);

	    // Level bar visuals
	    graphics.setColor(0, 255, 0);
	    // Each legend sample has four bars at a 4 px step, in green, yellow and red, matching the
	    // three bands of levelColor.
	    for (int i = 0; i < 4; i++)
	    {
	        graphics.fillRect(56 + (i << 2), 265, barWidth, barHeight);
	    }

	    graphics.setColor(255, 255, 0);
	    for (int i = 0; i < 4; i++)
	    {
	        graphics.fillRect(126 + (i << 2), 265, barWidth, barHeight);
	    }

	    graphics.setColor(255, 0, 0);
	    for (int i = 0; i < 4; i++)
	    {
	        graphics.fillRect(196 + (i << 2), 265, barWidth, barHeight);
	    }

	    graphics.setColor(0);
	    // Softkey labels sit in the bottom-left and bottom-right corners.
	    graphics.drawString("\u786e\u5b9a", 13, 294, 20);
	    graphics.drawString("\u53d6\u6d88", 194, 294, 20);
	}
	
	// Picks the load colour for a server and sets the number of bar segments
	private int levelColor(int level)
	{
	    int color;

	    if (level >= 0 && level <= 50)
	    {
	        color = 5032518;
	    }
	    else if (level > 50 && level < 80)
	    {
	        color = 14272301;
	    }
	    else
	    {
	        color = 15148058;
	    }

	    barCount = 10;

	    return color;
	}
	
	/**
	 * Both commands are created once. The Form, its ChoiceGroup and its ChatEntry items are built
	 * only while form is null and are reused on later calls.
	 */
	public final void showChat()
	{
		if(sendCommand == null)
		{
			// Both commands have priority 2.
			sendCommand = new Command("\u53D1\u9001", Command.OK, 2);
			backCommand = new Command("\u8FD4\u56DE", Command.BACK, 2);
		}
		inputField = new TextField("\u5185\u5BB9 :", "", 28, TextField.ANY);
		if(form == null)
		{
			form = new Form("\u804A\u5929");
			form.addCommand(sendCommand);
			form.addCommand(backCommand);
			form.append(inputField);
			// A POPUP choice, so only one channel is selected at a time.
			choiceGroup = new ChoiceGroup("\u804A\u5929\u9891\u9053", ChoiceGroup.POPUP);
			choiceGroup.append("\u4E16\u754C", null);
			choiceGroup.append("\u533A\u57DF", null);
			choiceGroup.append("\u961F\u4F0D", null);
			choiceGroup.append("\u79C1\u804A", null);
			// A cursor of -1 leaves the default selection; any other value must lie in 0 to 3, the
			// four appended channels.
			if(cursor != -1)
				choiceGroup.setSelectedIndex(cursor, true);
			form.append(choiceGroup);
			// Registering this object routes item changes and command presses to this class's
			// listener methods.
			form.setItemStateListener(this);
			form.setCommandListener(this);
			for(int i = 0; i < itemNames.length; i++)
			{
				if(itemNames[i].equals(""))
					break;
				ChatEntry chatEntry = new ChatEntry(itemNames[i], 0L);
				chatEntry.initCommands();
				form.append(chatEntry);
			}

		}
		// The state is switched to 32 before the form becomes current; then the player's
		// extraFlag is set to 1 and packet 10 is sent.
		setState((byte)32, false);
		midlet.display.setCurrent(form);
		instance.currentPlayer.extraFlag = 1;
		NetworkClient.getInstance().sendPacket(10);
	}
	
	/**
	 * Drawing order sets the layering: the network tick first, then the overlay or the world, then
	 * the popup menu, the bottom bar and the chat, each drawn over the last.
	 */
	public final void renderFrame(Graphics graphics)
	{
		// Network and countdown work runs only when midlet.isStart() returns true.
		if((currentState != 39 && currentState != 15) && midlet.isStart())
		{
			// Packet 10 goes out once every 20 frames; packet 62 is added while the overlay is
			// open and chatState.inTeam is non-null.
			if(frameCounter % 20 == 0)
			{
				NetworkClient.getInstance().sendPacket(10);
			}
			if(this.showMiniMap && this.chatState.inTeam != null && frameCounter % 20 == 0)
			{
				NetworkClient.getInstance().sendPacket(62);
			}
			// While totalValue is 2, countdown drops by one per frame to a floor of 0. revive
			// fires on the frame it reaches 1, so a countdown of 3 resets on the second frame.
			if(this.chatState.totalValue == 2)
			{
				this.countdown = (this.countdown > 0 ? --this.countdown : 0);
				if(this.countdown == 1)
					this.currentPlayer.revive();
			}
		}
		if(showMiniMap)
		{
			// The overlay spans the full width from y = 30, and its height is screenHeight - 110,
			// which is 210 on a 320 px screen.
			int panelWidth = screenWidth;
			int panelHeight = screenHeight - 110;
			int startX = 0;
			int startY = 30;
			if(showMiniMap)
			{
				graphics.setColor(6183764);
				graphics.fillRect(startX, startY, panelWidth, panelHeight);
				DrawUtils.drawFramedBox(graphics, startX + 2, startY + 2, panelWidth - 4, panelHeight - 4, 0, 9211020);
				DrawUtils.drawFramedBox(graphics, startX + 2, startY + 2, panelWidth - 4, 22, 0, 11966568);
				graphics.setColor(0);
				graphics.drawString(this.currentPlayer.areaName, screenWidth >> 1, startY + 2 + 3, 17);
				// Legend box with four 10 px swatches, spaced 17 px apart vertically.
				DrawUtils.drawFramedBox(graphics, startX + 5, startY + 26, 68, 73, 0, 8352876);
				graphics.setColor(45565);
				graphics.fillRect(startX + 5 + 3, startY + 26 + 3, 10, 10);
				graphics.drawString("\u4F20\u9001\u70B9", startX + 5 + 3 + 15, startY + 26 - 1, 20);
				graphics.setColor(9883468);
				graphics.fillRect(startX + 5 + 3, startY + 26 + 3 + 17, 10, 10);
				graphics.drawString("\u81ea\u5df2", startX + 5 + 3 + 15, startY + 26 - 1 + 17, 20);
				graphics.setColor(15501567);
				graphics.fillRect(startX + 5 + 3, startY + 26 + 3 + 34, 10, 10);
				graphics.drawString("\u961F\u53CB", startX + 5 + 3 + 15, startY + 26 - 1 + 34, 20);
				graphics.setColor(16777215);
				graphics.fillRect(startX + 5 + 3, startY + 26 + 3 + 51, 10, 10);
				graphics.drawString("NPC", startX + 5 + 3 + 15, startY + 26 - 1 + 51, 20);
				// The minimap frame sits at miniX, startY + miniY and is miniWidth wide
				// by miniHeight tall.
				int anchorX = startX + this.miniX;
				int anchorY = startY + this.miniY;
				DrawUtils.drawFramedBox(graphics, anchorX, anchorY, this.miniWidth, this.miniHeight, 0, 10399406);
				Camera.getInstance();
				Camera.drawMiniMap(graphics, anchorX, anchorY, this.ratioWidth, this.ratioHeight, this.miniCellWidth, this.miniCellHeight);
				graphics.setColor(0);
				graphics.drawRect(anchorX, anchorY, this.miniWidth, this.miniHeight);

				int baseX = anchorX;
				int baseY = anchorY;
				for(int i = 0; i < this.layerMap.length; i++)
				{
					// A tile index becomes the pixel ((tile + 1) << 4), is shifted left by 7 more
					// bits and is divided by the ratio. Tile 9 with ratioWidth 1280 gives 10 * 16
					// * 128 / 1280 = 16.
					int px = ((this.layerMap[i][0][0] + 1) << 4 << 7) / this.ratioWidth;
					int py = ((this.layerMap[i][0][1] + 1) << 4 << 7) / this.ratioHeight;
					int markerX = px;
					// Labels near the map edges are anchored so they stay inside the map
					if(this.layerMap[i][0][0] <= 2)
					{
						// The last arguments 36, 40 and 33 equal Graphics BOTTOM combined with
						// LEFT, RIGHT and HCENTER. The 9 px marker is shifted by its full width at
						// the right edge and by 4 px elsewhere, so it lines up with its label.
						drawWrappedText(graphics, instance.hints[i], baseX + px, baseY - 25 + py, 36);
					}
					else if(this.layerMap[i][0][0] >= Camera.columns - 3)
					{
						drawWrappedText(graphics, instance.hints[i], baseX + px, baseY - 25 + py, 40);
						markerX -= 9;
					}
					else
					{
						drawWrappedText(graphics, instance.hints[i], baseX + px, baseY - 25 + py, 33);
						markerX -= 4;
					}
					graphics.setColor(1757437);
					graphics.fillRect(baseX + markerX, baseY - 11 + py, 9, 9);
					graphics.setColor(16777215);
					graphics.drawRect(baseX + markerX, baseY - 11 + py, 9, 9);
				}
				GameHud.getInstance().drawMiniMapNpcs(graphics, anchorX, anchorY, this.ratioWidth, this.ratioHeight);
				// Dots are drawn only when chatState.inTeam is non-null and listIndex is positive, and
				// attrMap must then hold at least listIndex entries.
				if(this.chatState.inTeam != null && this.listIndex > 0)
				{
					if(this.attrMap != null)
					{
						for(int i = 0; i < this.listIndex; i++)
						{
							graphics.setColor(15501567);
							int dotX = anchorX + (this.attrMap[i][0] << 7) / this.ratioWidth;
							int dotY = anchorY - 10 + (this.attrMap[i][1] << 7) / this.ratioHeight;
							graphics.fillRect(dotX - 3, dotY, 5, 8);
							graphics.setColor(0);
							graphics.drawRect(dotX - 3, dotY, 5, 8);
						}
					}
				}

				graphics.setColor(8582682);
				// The player is scaled the same way as attrMap, and its 6 by 10 marker is offset 3
				// px left and 12 px up.
				int playerX = anchorX + (this.currentPlayer.getPosX() << 7) / this.ratioWidth;
				int playerY = anchorY - 12 + (this.currentPlayer.getPosY() << 7) / this.ratioHeight;
				graphics.fillRect(playerX - 3, playerY, 6, 10);
				graphics.setColor(0);
				graphics.drawRect(playerX - 3, playerY, 6, 10);
			}
		}
		else
		{
			// The world view draws the camera, then flag-22 markers, monsters,
			// NPCs, avatars, the player and the prompts, each layer over the previous one.
			Camera.getInstance().paint(graphics);
			if(instance.getFlag(22))
			{
				for(int i = 0; i < this.layerMap.length; i++)
				{
					// Tile to screen is (tile + 1) * 16 minus the camera offset, plus 8 in x and
					// minus 4 in y. Tile (4, 6) with the camera at (0, 0) gives (88, 108), and
					// icons within 20 px outside the screen are still drawn.
					int mapX = ((this.layerMap[i][0][0] + 1) << 4) - Camera.getInstance().scrollX + 8;
					int mapY = ((this.layerMap[i][0][1] + 1) << 4) - Camera.getInstance().scrollY - 4;
					if(DrawUtils.pointInRect(mapX, mapY, -20, -20, Game.screenWidth + 20, Game.screenHeight + 20))
						GameHud.getInstance().drawMcpEffect(graphics, mapX, mapY, this.collision[i], i);
				}

			}
			if(monsters != null)
			{
				for(int i = 0; i < monsters.size(); i++)
				{
					Monster ch;
					(ch = (Monster)monsters.elementAt(i)).draw(graphics);
				}

			}
			GameHud.getInstance().drawNpcs(graphics);
			if(nearbyPlayers != null)
			{
				for(int i = 0; i < nearbyPlayers.size(); i++)
				{
					PlayerAvatar avatar = (PlayerAvatar)nearbyPlayers.elementAt(i);
					// Each avatar advances one frame before it is painted, so animation runs at
					// the render rate.
					avatar.updateFrame();
					avatar.paint(graphics);
				}

			}
			currentPlayer.render(graphics);
			GameHud.getInstance().drawNpcPrompt(graphics);
			// A non-negative nearbyPlayerIndex or portalIndex turns on the matching prompt.
			if(currentPlayer.nearbyPlayerIndex >= 0)
				GameHud.getInstance().drawStallPrompt(graphics,currentPlayer.nearbyPlayerIndex);
			if(instance.currentPlayer.portalIndex >= 0)
				GameHud.getInstance().drawPortalPrompt(graphics);

			// Quality mode 3 shows the quality text centred at y = 32.
			if(qualityMode == 3)
			{
				graphics.setColor(16711680);
				graphics.drawString(this.getQualityText(), screenWidth >> 1, 32, 17);
			}
		}
		if(connected)
		{
			// The menu is rebuilt every frame while connected. Group levels 0, 1 and 2 give 5, 6
			// and 7 items, and the group names are inserted from index 3.
			if(chatState.groupLevel == 0)
			{
				this.mainMenuItems = new String[] {
					"\u5730\u56FE","\u4EFB\u52A1",
					"\u72B6\u6001","\u6280\u80FD",
					"\u9053\u5177"
				};
			}
			if(this.chatState.groupLevel == 1)
			{
				this.mainMenuItems = new String[] {
					"\u5730\u56FE","\u4EFB\u52A1",
					"\u72B6\u6001",this.chatState.groupNameList[0],
					"\u6280\u80FD","\u9053\u5177"
				};
			}
			if(this.chatState.groupLevel == 2)
			{
				this.mainMenuItems = new String[] {
					"\u5730\u56FE","\u4EFB\u52A1",
					"\u72B6\u6001",this.chatState.groupNameList[1],
					this.chatState.groupNameList[0],"\u6280\u80FD",
					"\u9053\u5177"
				};
			}
			// The column x is 23 + selectedTab * 50, except that tab 3 is pinned at 150; tab 2,
			// for example, gives 123.
			int startX = 23;
			startX += GameHud.selectedTab * 50;
			if(GameHud.selectedTab == 3)
				startX = 150;
			switch(GameHud.selectedTab)
			{
			case 0:
				// Rows stack upward from y = 216 in 20 px steps. The selected row is then redrawn
				// highlighted with white text, so listIndex2 must be valid for the active list.
				for(int i = 0; i < this.mainMenuItems.length; i++)
				{
					this.drawButton(graphics,startX, 216 - i * 20, false);
					graphics.setColor(0);
					graphics.drawString("    " + this.mainMenuItems[i], startX, 218 - i * 20, 20);
				}

				this.drawButton(graphics,startX, 216 - this.listIndex2 * 20, true);
				graphics.setColor(16777215);
				graphics.drawString("    " + this.mainMenuItems[this.listIndex2], startX, 218 - this.listIndex2 * 20, 20);
				break;

			case 1:
				for(int i = 0; i < this.menuNames.length; i++)
				{
					this.drawButton(graphics,startX, 216 - i * 20, false);
					graphics.setColor(0);
					graphics.drawString("  " + this.menuNames[i], startX - 3, 218 - i * 20, 20);
				}

				this.drawButton(graphics,startX, 216 - this.listIndex2 * 20, true);
				graphics.setColor(16777215);
				graphics.drawString("  " + this.menuNames[this.listIndex2], startX - 3, 218 - this.listIndex2 * 20, 20);
				break;

			case 2:
				for(int i = 0; i < this.systemMenuItems.length; i++)
				{
					this.drawButton(graphics,startX, 216 - i * 20, false);
					graphics.setColor(0);
					graphics.drawString(" " + this.systemMenuItems[i], startX, 218 - i * 20, 20);
				}

				this.drawButton(graphics,startX, 216 - this.listIndex2 * 20, true);
				graphics.setColor(16777215);
				graphics.drawString(" " + this.systemMenuItems[this.listIndex2], startX, 218 - this.listIndex2 * 20, 20);
				break;

			case 3:
				for(int i = 0; i < this.listItems.length; i++)
				{
					this.drawButton(graphics,startX, 216 - i * 20, false);
					graphics.setColor(0);
					graphics.drawString(" " + this.listItems[i], startX, 218 - i * 20, 20);
				}

				this.drawButton(graphics,startX, 216 - this.listIndex2 * 20, true);
				graphics.setColor(16777215);
				graphics.drawString(" " + this.listItems[this.listIndex2], startX, 218 - this.listIndex2 * 20, 20);
				break;

			default:
				break;
			}
		}
		// The bottom bar is always drawn, and the chat is drawn over it when flag 26 is set.
		GameHud.getInstance().drawHud(graphics, subState, (byte)0);
		if(instance.getFlag(26))
			GameHud.getInstance().drawChatLog(graphics);
	}
	/**
	 * Shows text in the notice bar of state 30.
	 */
	public final void setPendingText(boolean flag, String text)
	{
		showNotice = true;
		noticeText = text;
	}

    /*
     * Switches the game's active screen. Each screen is a numbered state held in the static
     * currentState. setState first releases what the old state holds, then requests a garbage
     * collection, then lets the MailScreen in chatState react, then sets up the new state, and only
     * then records the new id. Setup does one of three things: it calls a MailScreen initStateN
     * method, it loads images, or it builds an LCDUI Form of TextFields with OK and Cancel commands
     * and puts it on the midlet's display. Both switches read currentState before it is overwritten,
     * so entry code can tell which state it came from.
     */










    /**
     * The Canvas registers itself as the CommandListener of every Form that setState builds, so OK and
     * Cancel on those forms are delivered back to this object.
     */
    private static int refreshDelay = 300;
    private byte subPage = 0;
    private int confirmCount = 0;
    private int listTop = 0;
    private int listBottom = 0;
    private int pageCount = 1;
    /**
     * Starts with capacity 4 and grows by 2.
     */
    private Vector messageQueue = new Vector<>(4, 2);
    private Image bgImage;
    private Image bottomLeft;
    private Image bottomRight;
    private byte listCursor;
    /**
     * Reset through instance on entry to state 44 or 55.
     */
    
    public QuestInfo actionPanel;
    /**
     * Loaded again on every entry to state 6 and set to null when leaving 6.
     */
    private Image logoBackground;
    public Image[] animFrames;
    private Image mainMenuImage3;
    private Image dialogImage;
    Image bottomImage;
    public Image avatarImage2;
    private int tabCount;
    private int slotCount;
    private int slotIndex;
    private int itemCount;
    private String[] menuLabels;
    private TextGridWidget[] panelSet;
    /**
     * Released and set to null when leaving state 20. setState never creates it, so it must be set
     * before state 20 is left.
     */
    private Snow loadingScreen;
    /**
     * Serves as the loaded flag for the six menu images of state 19. No exit case clears them, so
     * they are read once and kept for later visits.
     */
    private Image backgroundArt;
    public String[][] chatLines;
    /**
     * Third text field of the account forms (states 111 and 112), read only when OK is pressed
     * there.
     */
    private TextField nameField = null;
    private String chatText2 = "";
    /**
     * Chooses the action for state 126; only value 1, name editing, does anything when OK is
     * pressed.
     */
    private int activeTab;

    /**
     * Runs the full transition in this order: the state-15 deferral check, recording the target in
     * chatState.actionKey, updating heldKeys, teardown chosen by the old id, System.gc,
     * afterStateChange, setup chosen by the new id, assigning currentState, and an optional scroll
     * reset. For example, going from 50 to 51 saves the list position and opens a two-digit
     * quantity form. Going back from 51 to 50 restores that position instead of calling
     * initState50.
     */
    public final void setState(byte newState, boolean clearScroll) {
        // while state 15 is active the switch is deferred unless busy is set
        if (currentState == 15 && !busy) {
            pendingAction = newState;
            return;
        }

        // actionKey receives the target id even when the target equals the current state.
        chatState.actionKey = newState;
        // For example, 35 to 35 keeps the counter, while 35 to 36 resets it to 0.
        heldKeys = (newState != currentState) ? 0 : heldKeys;

        // release what the state being left holds
        switch (currentState) {
            // The data of state -10 is kept when moving to -11. Entry to -10 likewise skips
            // initStateNeg10 when coming from -11, so the two states share one set of data across
            // a round trip.
            case -10:
                if(newState != -11){
                    chatState.freeStateNeg10();
                }
                break;

            // Clears the compose screen field by field. Unlike -4 below, this case also clears
            // closeButton and amountText, while -4 also resets confirmShown.
            case -2:
                chatState.composeStep = 0;
                chatState.exitRequested = false;
                chatState.checkedFlags = null;
                chatState.focusArea = 0;
                chatState.offsetTop = 0;
                chatState.recipientLabel = null;
                chatState.backButton = null;
                chatState.composeItems = null;
                chatState.attachItem = null;
                chatState.closeButton = null;
                chatState.amountItem = null;
                chatState.actionButtons = null;

                chatState.envelopeImage = null;
                chatState.attachmentIcon = null;
                chatState.menuButtons = null;
                chatState.amountText = null;
                break;

            case -4:
                chatState.confirmShown = false;
                chatState.composeStep = 0;
                chatState.exitRequested = false;
                chatState.checkedFlags = null;
                chatState.focusArea = 0;
                chatState.offsetTop = 0;
                chatState.recipientLabel = null;
                chatState.backButton = null;
                chatState.composeItems = null;
                chatState.attachItem = null;
                chatState.amountItem = null;
                chatState.actionButtons = null;

                chatState.attachmentIcon = null;
                chatState.envelopeImage = null;
                chatState.menuButtons = null;
                break;

            // Drops the list screen's buttons and items and returns focus and scroll to the top.
            case -1:
                chatState.navButtons = null;
                chatState.closeButtons = null;
                chatState.filterButtons = null;
                chatState.countItems = null;
                chatState.commandButtons = null;
                chatState.helpButton = null;
                chatState.menuButtons = null;
                chatState.envelopeImage = null;
                chatState.focusArea = 0;
                chatState.offsetTop = 0;
                chatState.inList = false;
                chatState.focusListIndex = 0;
                break;

            case 3:
                Renderer.getInstance();
                break;
            case 6:
                logoBackground = null;
                labels = null;
                labelIndex = 0;
                break;

            // State 7 releases only when rootScreen exists, and state 10 calls clearReferences
            // either way. States 11 to 18 call rootScreen.clearNeighbors directly, so rootScreen must be
            // set while in those states.
            case 7:
                if(rootScreen != null){
                    rootScreen.clearNeighbors();
                    clearReferences();
                }
                break;

            case 9:
                backImage = null;
                backgroundDown = null;
                break;

            case 10:
                if(rootScreen != null){
                    rootScreen.clearNeighbors();
                }
                clearReferences();
                break;
            case 11:
                if(rootScreen != null)
                    rootScreen.clearNeighbors();
                clearReferences();
                break;
            case 13:
                if(rootScreen != null)
                    rootScreen.clearNeighbors();
                clearReferences();
                break;
            case 14:
                if(rootScreen != null)
                    rootScreen.clearNeighbors();
                clearReferences();
                break;
            case 16:
                if(rootScreen != null)
                    rootScreen.clearNeighbors();
                clearReferences();
                break;
            case 17:
                if(rootScreen != null)
                    rootScreen.clearNeighbors();
                clearReferences();
                break;
            case 18:
                if(rootScreen != null)
                    rootScreen.clearNeighbors();
                clearReferences();
                break;
            case 20:
                loadingScreen.release();
                loadingScreen = null;
                break;
            // Dropping the widget arrays here means the next entry to state 6 allocates them
            // again.
            case 30:
                if(rootScreen != null){
                    rootScreen.clearNeighbors();
                    clearReferences();
                    rootScreen = null;
                    effectSet = null;
                    panelSet = null;
                    buttons2 = null;
                    decorations = null;
                    checkBoxes = null;
                    buttons = null;
                    cardWidgets = null;
                    cursorItems = null;
                }
                break;
            case 33:
                chatState.freeState33();
                break;
            case 35:
                chatState.freeState35();
                break;
            case 36:
                chatState.freeState36();
                break;
            case 37:
                chatState.freeState37();
                break;
            case 39:
                chatState.freeState39();
                break;
            case 45:
                chatState.freeState45();
                break;
            case 46:
                chatState.selectedItem = null;
                chatState.detailLines2 = null;
                break;
            case 50:
                // keep the selection when moving to 51, 46 or 54 so it can be restored
                if((newState != 51 && newState != 46) && newState != 54){
                    chatState.freeState50();
                }else{
                    // The saved values are written back by the entry case for 50 when returning
                    // from 51, 46 or 54. For example, index 5 and offset 2 come back as 5 and 2.
                    savedListIndex = (byte)instance.chatState.selectedIndex3;
                    savedListScroll = (byte)instance.chatState.scrollOffset2;
                }
                break;
            case 53:
                chatState.freeState53();
                break;
            case 54:
                chatState.dialogs = null;
                break;
            case 59:
                chatState.freeState59();
                break;
            case 60:
                chatState.freeState60();
                break;
            case 62:
                chatState.freeState62();
                break;
            case 80:
                chatState.freeState80();
                break;
            case 81:
                chatState.freeState81();
                break;
            case 82:
                chatState.freeState82();
                break;
            case 83:
                chatState.chargeOptions = null;
                break;
            // The friend-list images, labels and counters survive a trip to -10 or -11. Entry to
            // 103 skips its loading when coming from those two states, which keeps the pair
            // matched.
            case 103:
                if((newState != -10) && newState != -11){
                    instance.chatState.glowImage = null;
                    instance.chatState.hoverImage = null;
                    instance.chatState.badgeImage = null;
                    instance.chatState.pressedImage = null;
                    instance.chatState.friendAction = 0;
                    instance.chatState.blacklistBadgeVisible = 0;
                    instance.chatState.itemNames = null;
                    instance.chatState.itemIds2 = null;
                    instance.chatState.friendInfo = null;
                    instance.chatState.friendTab = 0;
                    instance.chatState.pageBase = 0;
                    instance.chatState.pageOffset = 0;
                    instance.chatState.flagA = 0;
                    instance.chatState.actionLabels4 = null;
                    instance.chatState.blacklistActions = null;
                    instance.chatState.enemyActions = null;
                    instance.chatState.pendingName = null;
                    instance.chatState.targetIdText = null;
                }
                break;
        }

        // Requested after the old state's references are dropped, so their images can be reclaimed
        // before the entry switch loads new ones. The JVM may ignore the request.
        System.gc();

        if(this.chatState != null){
            // Runs while currentState still holds the old id, after the old state has been
            // released and before the new one is built.
            chatState.afterStateChange();
        }

        // set up the state being entered
        switch (newState){
            case -10:
                if(currentState != -11){
                    chatState.initStateNeg10();
                }
                break;

            // Puts selection, page and scroll back at the start.
            case -6:
                chatState.selectedIndex3 = 0;
                chatState.pageIndex = 0;
                chatState.scrollOffset2 = 0;
                break;
            case -5:
                // Reuses the setup of state 33, then sets detailHeight to 6.
                chatState.initState33();
                chatState.detailHeight = 6;
                break;
            case -4:
                chatState.initStateNeg4();
                break;

            case -2:
                chatState.initStateNeg2();
                break;

            case -1:
                chatState.initStateNeg1();
                break;

            case 3:
                Renderer.getInstance().initState((byte)3);
                break;
            case 6:
                // Runs the Renderer's initState and loads the logo image on every entry. The widget
                // arrays below are created only when absent.
                Renderer.getInstance().initState((byte)6);
                logoBackground = DrawUtils.loadImage("/LogoMenu_Background.png");
                labelIndex = 0;
                if (this.effectSet == null) {
                    this.effectSet = new TextButton2[15];
                    panelSet = new TextGridWidget[5];
                    buttons2 = new Button[10];
                    decorations = new ColorRectWidget[10];
                    checkBoxes = new Checkbox[5];
                    buttons = new TextButton[10];
                    cardWidgets = new RoleCreateSlot[5];
                    cursorItems = new LoginMenuImage[8];
                }

                characters = new PlayerCharacter[2];

                break;

            case 9:
                listIndex2 = 0;
                // The list opens collapsed, as the right soft key leaves it.
                serverListOpen = false;
                confirmCount = 0;
                focusRow = 0;

                if (backImage == null) {
                    backImage = DrawUtils.loadImage("/Background_Up.png");
                }

                if (backgroundDown == null) {
                    backgroundDown = DrawUtils.loadImage("/Background_Down.png");
                }
                break;

            case 12:
                // Every form state follows the same pattern: a Form with an OK command of priority
                // 0 and a Cancel command of priority 1, this object as listener, and the form made
                // current. This one has a single free-text field of at most 5 characters.
                form = new Form("登录");
                Command confirmCommand = new Command("确定",Command.OK,0);
                Command cancelCommand = new Command("取消",Command.CANCEL,1);

                inputField = new TextField("角色名称：","",5,TextField.ANY);

                this.form.append(inputField);
                this.form.addCommand(confirmCommand);
                this.form.addCommand(cancelCommand);

                this.form.setCommandListener(this);

                midlet.display.setCurrent(this.form);
                break;
            case 15:
                // While 15 is active, later setState calls are stored in pendingAction unless busy
                // is set.
                GameHud.getInstance().initLoading(0);
                break;
            case 19:
                //----------------MENU----------------
                if (backgroundArt == null) {
                    // Five images are cut from the packed archives /ui.ddt and /dl.ddt. The sixth
                    // is a plain resource loaded inside try, so a failure leaves bgImage null
                    // without stopping the transition.
                    backgroundArt = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_ziti.png"));

                    iconImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "TeamMenu_03.png"));

                    mainMenuImage3 = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_05.png"));

                    dialogImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/dl.ddt", "ResMenu_1.png"));

                    bottomLeft = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_01.png"));

                    bottomRight = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "MainMenu_03.png"));

                    try {
                        bgImage = Image.createImage("/MainMenu_Background.png");
                    } catch (Exception e) {

                    }
                }

                // States 9 and 19 both reset listIndex2 to 0 on every entry.
                listIndex2 = 0;
                break;
            case 33:
                chatState.initState33();
                break;
            case 35:
                chatState.initState35();
                break;
            case 36:
                chatState.initState36();
                break;
            case 37:
                chatState.initState37();
                break;
            case 39:
                chatState.initState39();
                break;
            case 41:
                chatState.initState41();
                break;
            case 42:
                chatState.initState42();
                break;
            case 45:
                chatState.initState45();
                break;
            case 46:
                // Splits the selected item's text into detailLines2 before selectedItem.release()
                // is called, so the lines are captured from the item first.
                chatState.detailLines2 = DrawUtils.splitEscapedText(16, chatState.selectedItem.description, 176);
                if(chatState.selectedItem != null){
                    chatState.selectedItem.releaseIcon();
                }
                break;
            case 47:
                chatState.initState47();
                break;
            case 48:
                chatState.initState48();
                break;
            case 50:
                // coming back from 51, 46 or 54 restores the saved selection
                if(((currentState == 51) || currentState == 46) || currentState == 54){
                    instance.chatState.selectedIndex3 = savedListIndex;
                    instance.chatState.scrollOffset2 = savedListScroll;
                }
                else{
                    chatState.initState50();
                }
                break;
            case 51:
                // Quantity field is numeric with at most 2 digits, so it holds at most 99.
                form = new Form("输入数量(1-99)");
				Command confirmCommand1 = new Command("确定", Command.OK, 0);
				Command cancelCommand1 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("物品数量：", "", 2, TextField.NUMERIC);
                form.append(inputField);

				form.addCommand(confirmCommand1);
				form.addCommand(cancelCommand1);
				form.setCommandListener(this);
				midlet.display.setCurrent(form);
                break;
            case 52:
                chatState.initState52();
                break;
            case 53:
                chatState.initState53();
                break;
            case 58:
                // Numeric quantity field of up to 10 digits.
                form = new Form("输入丢弃数量");
				Command confirmCommand13 = new Command("确定", Command.OK, 0);
				Command cancelCommand3 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("丢弃数量：", "", 10, TextField.NUMERIC);
				form.append(inputField);
				form.addCommand(confirmCommand13);
				form.addCommand(cancelCommand3);
				form.setCommandListener(this);
				midlet.display.setCurrent(form);
                break;
            case 59:
                chatState.initState59();
                break;
            case 60:
                chatState.initState60();
                break;
            case 61:
                // Single free-text field of at most 4 characters.
                form = new Form("输入你的姓名");

                Command confirmCommand2 = new Command("确定",Command.OK,0);
				Command cancelCommand2 = new Command("取消",Command.CANCEL,1);

                inputField = new TextField("姓名","",4,TextField.ANY);
                form.append(inputField);
                form.addCommand(confirmCommand2);
                form.addCommand(cancelCommand2);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 62:
                chatState.initState62();
                break;
            case 65:
                chatState.actionLabels3 = new String[]{"私聊"};
                break;
            case 66:
                // Its one field goes into chatField, so inputField keeps whatever an earlier form
                // left in it.
                form = new Form("输入你的签名");
                Command confirmCommand3 = new Command("确定", Command.OK, 0);
				Command cancelCommand4 = new Command("取消", Command.CANCEL, 1);
                chatField = new TextField("签名",  "",30, TextField.ANY);
                form.append(chatField);
                form.addCommand(confirmCommand3);
                form.addCommand(cancelCommand4);
                form.setCommandListener(this);
				midlet.display.setCurrent(form);
                break;
            case 67:
                form = new Form("输入摊位名称");
                Command confirmCommand14 = new Command("确定", Command.OK, 0);
				Command cancelCommand6 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("名称", "",5, TextField.ANY);
                form.append(inputField);
                form.addCommand(confirmCommand14);
				form.addCommand(cancelCommand6);
				form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 68:
                form = new Form("输入摊位简介");
                Command confirmCommand15 = new Command("确定", Command.OK, 0);
				Command cancelCommand8 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("简介","",32, TextField.ANY);
                form.append(inputField);
                form.addCommand(confirmCommand15);
                form.addCommand(cancelCommand8);
				form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 69:
                // Two free-text fields of at most 6 characters, in inputField and chatField.
                form = new Form("输入你的密码");
                Command confirmCommand4 = new Command("确定", Command.OK, 0);
				Command cancelCommand9 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("输入密码","",6, TextField.ANY);
                chatField = new TextField("再次输入密码","",6, TextField.ANY);
                form.append(inputField);
                form.append(chatField);
                form.addCommand(confirmCommand4);
				form.addCommand(cancelCommand9);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;

            case 70:
                // Price field of up to 8 digits in inputField. Quantity field in chatField starts
                // at "1" and holds at most 2 digits.
                form = new Form("摆摊");
                Command confirmCommand5 = new Command("确定", Command.OK, 0);
				Command cancelCommand10 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("物品价格：","",8, TextField.NUMERIC);
                chatField = new TextField("物品数量：","1",2, TextField.NUMERIC);
                form.append(inputField);
                form.append(chatField);
                form.addCommand(confirmCommand5);
				form.addCommand(cancelCommand10);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;

            case 71:
                // Numeric field of up to 10 digits.
                form = new Form("输入买入数量");
                Command confirmCommand6 = new Command("确定", Command.OK, 0);
				Command cancelCommand11 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("买入数量：", "", 10, TextField.NUMERIC);
                form.append(inputField);
                form.addCommand(confirmCommand6);
                form.addCommand(cancelCommand11);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 72:
                // Free-text field of up to 10 characters.
                form = new Form("输入摊位密码");
                Command confirmCommand7 = new Command("确定", Command.OK, 0);
				Command cancelCommand12 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("密码：", "", 10, TextField.ANY);
                form.append(inputField);
                form.addCommand(confirmCommand7);
                form.addCommand(cancelCommand12);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;

            case 80:
                chatState.initState80();
                break;
            case 81:
                chatState.initState81();
                break;
            case 82:
                chatState.initState82();
                break;
            case 83:
                // chargeOptions gets four entries. The labels array here is a local variable, not
                // the labels field.
                chatState.chargeOptions = new String[]{"a", "b", "c", "d"};
                String[] labels = new String[]{"a1", "b1", "c1", "d1"};
                break;
            case 84:
                //----------------inputAmount----------------
                form = new Form("输入购买数量");
                // Numeric field of up to 10 digits.
                Command confirmCommand8 = new Command("确定", Command.OK, 0);
				Command cancelCommand13 = new Command("取消", Command.CANCEL, 1);
                inputField = new TextField("购买数量：", "", 10, TextField.NUMERIC);
                form.append(inputField);
                form.addCommand(confirmCommand8);
                form.addCommand(cancelCommand13);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;

            case 85:
                chatState.initState85();
                break;
            case 103:
                if((currentState != -10) && currentState != -11){
                    // Loads four images and three action lists of 6, 7 and 3 entries. This is
                    // skipped when returning from -10 or -11, matching the exit case that keeps
                    // them.
                    instance.chatState.glowImage = DrawUtils.loadImage("/FriendMenu_04.png");
                    instance.chatState.hoverImage = DrawUtils.loadImage("/FriendMenu_02.png");
                    instance.chatState.badgeImage = DrawUtils.loadImage("/FriendMenu_01.png");
                    instance.chatState.pressedImage = DrawUtils.loadImage("/FriendMenu_03.png");

                    instance.chatState.actionLabels4 = new String[]{"打开消息", "发送消息", "邀请组队", "添加黑名单", "删除", "查看"};
                    instance.chatState.blacklistActions = new String[]{"打开消息", "发送消息", "邀请组队", "添加好友", "添加黑名单", "删除", "查看"};
                    instance.chatState.enemyActions = new String[]{"添加好友", "删除", "查看"};
                }
                break;
            case 110:
                initialized = true;
                // Two free-text fields of at most 16 characters each.
                form = new Form("登录");
                Command confirmCommand9 = new Command("确定",Command.OK,0);
                Command cancelCommand14 = new Command("取消",Command.CANCEL,1);

                inputField = new TextField("账号：","",16,TextField.ANY);
                chatField = new TextField("密码：","",16,TextField.ANY);

                form.append(inputField);
                form.append(chatField);

                form.addCommand(confirmCommand9);
                form.addCommand(cancelCommand14);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 111:
                // Four fields. The first three are free text of at most 10 characters; the fourth,
                // in confirmPasswordField, is numeric with at most 11 digits.
                form = new Form("注册");
                Command confirmCommand10 = new Command("确定",Command.OK,0);
                Command cancelCommand15 = new Command("取消",Command.CANCEL,1);

                inputField = new TextField("账号：","",10,TextField.ANY);
                chatField = new TextField("密码：","",10,TextField.ANY);
                nameField = new TextField("确认密码：","",10,TextField.ANY);

                confirmPasswordField = new TextField("手机号：","",11,TextField.NUMERIC);

                form.append(inputField);
                form.append(chatField);
                form.append(nameField);
                form.append(confirmPasswordField);
				form.addCommand(confirmCommand10);
				form.addCommand(cancelCommand15);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 112:
				// First field allows 16 characters, the other three 10 each.
				form = new Form("修改密码");
                Command confirmCommand11 = new Command("确定",Command.OK,0);
                Command cancelCommand16 = new Command("取消",Command.CANCEL,1);

                inputField = new TextField("账号：","",16,TextField.ANY);
                chatField = new TextField("原密码：","",10,TextField.ANY);
                nameField = new TextField("新密码：","",10,TextField.ANY);

                confirmPasswordField = new TextField("确认密码：","",10,TextField.ANY);

                form.append(inputField);
                form.append(chatField);
                form.append(nameField);
                form.append(confirmPasswordField);
                form.addCommand(confirmCommand11);
                form.addCommand(cancelCommand16);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 113:
				// Two free-text fields of at most 16 characters.
				form = new Form("取回密码");
				Command confirmCommand12 = new Command("确定",Command.OK,0);
                Command cancelCommand17 = new Command("取消",Command.CANCEL,1);

                inputField = new TextField("账号：","",16,TextField.ANY);
                chatField = new TextField("手机号：","",16,TextField.ANY);

                form.append(inputField);
                form.append(chatField);
                form.addCommand(confirmCommand12);
                form.addCommand(cancelCommand17);
                form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;

            case 115:
                // Several ids share one setup: 115, 120, 122, 124 and 125 use initState115; 116
                // and 117 use initState116; 118 and 119 use initState118; 121 and 123 use
                // showAddMaterialForm.
                chatState.initState115();
                break;
            case 116:
                chatState.initState116();
                break;
            case 117:
                chatState.initState116();
                break;
            case 118:
                chatState.initState118();
                break;
            case 119:
                chatState.initState118();
                break;

            case 120:
                chatState.initState115();
                break;
            case 121:
                showAddMaterialForm();
                break;
            case 122:
                chatState.initState115();
                break;
            case 123:
                showAddMaterialForm();
                break;
            case 124:
                chatState.initState115();
                break;
            case 125:
                chatState.initState115();
                break;
            case 55:
            case 44:
                // Reached through instance rather than this.
                instance.actionPanel.reset();
                break;
            // Ids with no case, such as 0, get no setup, but currentState is still updated below.
            default:
              break;

        }

        // Written last, so if a teardown or setup step throws, currentState keeps the old id.
        currentState = newState;

        // Only scrollX is reset here; other scroll fields depend on the per-state code above.
        if (clearScroll) {
            scrollX = 0;
        }

    }

    /*
     * Turns key presses into a bitmask of pressed keys and one action number, then sends that action
     * to the handler for the current mode. The player record is loaded from a data buffer by a
     * separate method. keyPressed first lets an open log take the key. It then ORs bits into the
     * shared static heldKeys mask and derives an action code from those bits in a fixed priority order. The
     * code goes to chat mode, a pending action, an overlay or the currentState switch, in that order of
     * precedence. checkDelay and recordActionTime share lastActionTimes and gameTime to space out
     * repeated actions. loadPlayer must read fields in exactly the order the buffer holds them, and
     * then copies appearance parts from the selected character slot.
     */









    // Game canvas: key handling that routes presses to the current screen, and loading of the
    // player record from a data buffer. The other members of this class are declared elsewhere.
    public static byte screenMode = 1;
    /**
     * Frame count an open network log must reach before a key press may close it; keyPressed
     * compares frameCountForLog against it.
     */
    private static int _frameDelay2 = 300;
    private static int _frameDelay3 = 100;
    private static long inputDelay = 0L;
    private static int currentMail = 0;
    /**
     * Not used: the held-key bitmask is heldKeys (keyPressed sets its bits, keyReleased clears
     * them, isKeyDown reads them).
     */
    public static int keyState = 0;
    /**
     * Snapshot of heldKeys taken after each dispatched key press, except while _pause is set.
     */
    private static int lastKeyState = 0;
    public static int inputFlags = 0;
    static SoundPlayer initState = null;
    private static boolean _pause = false;
    public static byte modeFlag = 1;
    public int focusIndex = -1;
    public int[] slotValues = {0, 0, 0, 0, 0};
    private int tickCount = 0;
    private int tickStep = 1;
    private int frameCountForLog = 0;
    private Image[] frameImages = null;
    private int animTimer = 0;
    private int animDelay = 0;
    public byte inputMode = 0;
    public TextField textField = null;
    public boolean firstRun = true;
    private boolean showLog = false;
    private boolean logMessage = false;
    private int logScroll = 0;
    private boolean enabled = true;
    boolean redrawNeeded = true;
    /**
     * Index into labels, kept in the range 0 to labels.length - 1 by wrap-around in the state 6
     * key handling.
     */
    private byte labelIndex;
    public byte menuRow;
    public byte menuColumn;
    private boolean waiting;
    public Image headerImage;
    Image barImage;
    Image markImage;
    private byte[] buffer;
    /**
     * Timestamp that both checkDelay and recordActionTime read; neither method updates it, so
     * their result depends on it being advanced elsewhere.
     */
    private long gameTime;
    private int dialogWidth;
    private int dialogHeight;
    public String titleText;
    public String messageText;
    public String leftLabel;
    public String rightLabel;
    String tipText;
    private byte dialogType;
    private byte dialogResult;
    private String inputValue = "";

    public static byte getGameState() {

        return currentState;
    }

    // True once at least two seconds have passed since the recorded action; clears the record.
    public final boolean checkDelay(int delay, byte slot) {
        // The window is measured in gameTime units: with a recorded time of 10000, a gameTime of
        // 11999 returns false and 12000 returns true. After the reset to 0, any gameTime of 2000 or
        // more passes at once.
        if (lastActionTimes[0] + 2000 > gameTime) {
            return false;
        }
        lastActionTimes[0] = 0L;
        return true;
    }

    public final void recordActionTime(byte slot) {
        // Only one slot exists, so a new record overwrites the previous one regardless of the byte
        // argument.
        lastActionTimes[0] = gameTime;
    }

    public final void keyPressed(int keyCode) {
        // While the log is shown, every key is consumed here and no bits reach heldKeys.
        if (showLog) {
            // A plain log closes on any key; a log with a message can only close after the frame
            // threshold.
            if (!logMessage) {
                showLog = false;
                return;
            }
            if (frameCountForLog >= _frameDelay2) {
                hideNetworkWait();
            }
            return;
        }
        // Standard MIDP codes map to the low bits: KEY_NUM0..KEY_NUM9 (48..57) set bits 0..9, so
        // '5' sets 32 = 1<<5. KEY_STAR (42) sets bit 15 and KEY_POUND (35) sets bit 16. The
        // negative device codes -6, -7 and -8 set bits 17, 18 and 20.
        switch (keyCode) {
            case -8:
                heldKeys |= 1048576;
                break;
            case -7:
                heldKeys |= 262144;
                break;
            case -6:
                heldKeys |= 131072;
                break;
            case 35:
                heldKeys |= 65536;
                break;
            case 42:
                heldKeys |= 32768;
                break;
            case 48:
                heldKeys |= 1;
                break;
            case 49:
                heldKeys |= 2;
                break;
            case 50:
                heldKeys |= 4;
                break;
            case 51:
                heldKeys |= 8;
                break;
            case 52:
                heldKeys |= 16;
                break;
            case 53:
                heldKeys |= 32;
                break;
            case 54:
                heldKeys |= 64;
                break;
            case 55:
                heldKeys |= 128;
                break;
            case 56:
                heldKeys |= 256;
                break;
            case 57:
                heldKeys |= 512;
        }

        // Number keys 2, 4, 5, 6 and 8 are not also mapped to game actions
        if (keyCode != 50 && keyCode != 52 && keyCode != 54 && keyCode != 56 && keyCode != 53) {

            // Canvas game actions UP (1), LEFT (2), RIGHT (5), DOWN (6) and FIRE (8) set bits 11,
            // 10, 12, 13 and 14 respectively, e.g. UP sets 2048 = 1<<11.
            switch (getGameAction(keyCode)) {
                case 1:
                    heldKeys |= 2048;
                    break;
                case 2:
                    heldKeys |= 1024;
                    break;
                case 5:
                    heldKeys |= 4096;
                    break;
                case 6:
                    heldKeys |= 8192;
                    break;
                case 8:
                    heldKeys |= 16384;
            }
        }

        // The arguments are the bit positions set above, tested in a fixed priority: the first
        // match decides the action, and 0 means none matched. For example, if bits 11 (UP) and 14
        // (FIRE) are both held, the result is 1, not 5. A key still held from an earlier press can
        // outrank the key just pressed.
        int action = isKeyDown(17) ? 6
                : isKeyDown(18) ? 7
                : isKeyDown(11) ? 1
                : isKeyDown(13) ? 2
                : isKeyDown(10) ? 3
                : isKeyDown(12) ? 4 : isKeyDown(14)
                ? 5 : isKeyDown(2) ? 8 : isKeyDown(8) ? 9 : isKeyDown(4) ? 10 : isKeyDown(6) ? 11 : isKeyDown(5) ? 12 : 0;
        // Chat mode takes precedence over every other route; only bit 17 and bit 7 do anything
        // here, and the action code is not passed on.
        if (chatState.isActive) {
            if (isKeyDown(17)) {
                chatState.handleChatKey(6);

            } else if (isKeyDown(7)) {
                chatState.handleChatKey(7);
            }
        } else {
            // A pending action takes over the keys before any screen handler sees them: bit 17 or
            // FIRE gives subcode 6, bit 18 gives 7, and left or right only change listIndex2.
            if (actionPending) {
                if (isKeyDown(17) || isKeyDown(14)) {
                    handleSubKey(6);

                } else if (isKeyDown(10)) {
                    listIndex2 = 0;
                } else if (isKeyDown(12)) {
                    listIndex2 = 1;
                } else if (isKeyDown(18)) {
                    handleSubKey(7);
                }
            } else {
                // Any of these overlay flags on instance.chatState sends the key to
                // handleOverlayKey instead of the state switch. In that case the lastKeyState
                // snapshot and the dialog key dispatch below are also skipped.
                if (!instance.chatState.isHidden &&
                        !instance.chatState.isFlagged &&
                        !instance.chatState.isExpanded &&
                        !instance.chatState.isSelectedAll &&
                        !instance.chatState.isHighlighted &&
                        !instance.chatState.inviteDialogShown) {
                    // Each currentState value is routed to exactly one handler, and values not listed
                    // are ignored; several states share a handler, e.g. 115, 120, 122, 124 and 125
                    // all go to chatState.keyState115.
                    switch (currentState) {
                        case -10:
                            chatState.keyStateNeg10(action);
                            break;
                        case -6:
                            chatState.keyStateNeg6(action);
                            break;
                        case -5:
                            chatState.keyStateNeg5(action);
                            break;
                        case -4:
                            chatState.keyStateNeg4(action);
                            break;
                        case -2:
                            chatState.keyStateNeg2(action);
                            break;
                        case -1:
                            chatState.keyStateNeg1(action);
                            break;
                        case 6: {
                            // Bit 5, FIRE or bit 17 confirms the current label through the
                            // renderer's confirm; the up and down bits cycle through labels instead.
                            if (isKeyDown(5) || isKeyDown(14) || isKeyDown(17)) {
                                Renderer.getInstance().confirm((byte) 6);
                            } else if (isKeyDown(11)) {
                                this.labelIndex--;
                                // labelIndex is a byte and labels must be non-empty: with 3
                                // labels, stepping up from 0 gives -1, which wraps to 2.
                                if (this.labelIndex < 0) {
                                    this.labelIndex = (byte) (this.labels.length - 1);
                                }
                            } else if (isKeyDown(13)) {
                                this.labelIndex++;
                                // Stepping down from the last index wraps to 0, e.g. with 3 labels
                                // index 3 becomes 0.
                                if (this.labelIndex > this.labels.length - 1) {
                                    this.labelIndex = 0;
                                }
                            }
                            break;
                        }
                        case 7: {
                            MenuNode active = ComponentGroup.activeTab;
                            // Nothing happens in state 7 unless the dialog has a current node.
                            if (active != null) {
                                // Action 7 (bit 18) leaves this screen by switching to state 6
                                // without running any login action.
                                if (action == 7) {
                                    this.setState((byte) 6, false);
                                } else {
                                    // While hasFont is set, the first confirming key only clears
                                    // it and resets accountStatus to -1; a second press is needed
                                    // to act on the node.
                                    if (this.hasFont) {
                                        this.hasFont = false;
                                        this.accountStatus = -1;
                                    } else {
                                        int index;
                                        // The node's attribute picks the login action. Only
                                        // indexes 0..6 are accepted, and only action 6 (bit 17) or
                                        // 5 (FIRE) triggers it, e.g. attribute 3 with FIRE calls
                                        // handleLoginAction(3).
                                        if ((index = active.getAttributes()) >= 0 && index <= 6 && (action == 6 || action == 5)) {
                                            this.handleLoginAction(index);
                                            // Clearing heldKeys here stops the bits of this press
                                            // from deciding the action of the next press.
                                            heldKeys = 0;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 9:
                            handleMenuKey(action);
                            break;
                        case 10:
                            handleRoleSelect(ComponentGroup.activeTab, action);
                            break;
                        case 11:
                            handleAppearanceKey(action);
                            break;
                        case 13:
                            handleAccountKey(action);
                            break;
                        case 14:
                            handlePasswordChangeKey(action);
                            break;
                        case 16:
                            handleRecoveryKey(action);
                            break;
                        case 18:
                            handleAboutKey(action);
                            break;
                        case 19:
                            handleHelpKey(action);
                            break;
                        case 30:
                            handleKey(action);
                            break;
                        case 33:
                            chatState.keyState33(action);
                            break;
                        case 35:
                            chatState.keyState35(action);
                            break;
                        case 36:
                            chatState.keyState36(action);
                            break;
                        case 37:
                            chatState.keyState37(action);
                            break;
                        case 38:
                            chatState.keyState38(action);
                            break;
                        case 39:
                            chatState.keyState39(action);
                            break;
                        case 41:
                            chatState.keyState41(action);
                            break;
                        case 42:
                            chatState.keyState42(action);
                            break;
                        case 43:
                            chatState.keyState43(action);
                            break;
                        case 44:
                        // States 44 and 55 share the action panel rather than a chatState handler.
                        case 55:
                            instance.actionPanel.handleKey(action);
                            break;
                        case 45:
                            chatState.keyState45(action);
                            break;
                        case 46:
                            chatState.keyState46(action);
                            break;
                        case 47:
                            chatState.keyState47(action);
                            break;
                        case 48:
                            chatState.keyState48(action);
                            break;
                        case 50:
                            chatState.keyState50(action);
                            break;
                        case 52:
                            chatState.keyState52(action);
                            break;
                        case 53:
                            chatState.keyState53(action);
                            break;
                        case 54:
                            chatState.keyState54(action);
                            break;
                        case 59:
                            chatState.keyState59(action);
                            break;
                        case 60:
                            chatState.keyState60(action);
                            break;
                        case 62:
                            chatState.keyState62(action);
                            break;
                        case 65:
                            chatState.keyState65(action);
                            break;
                        case 80:
                            chatState.keyState80(action);
                            break;
                        case 81:
                            chatState.keyState81(action);
                            break;
                        case 82:
                            chatState.keyState82(action);
                            break;
                        case 83:
                            chatState.keyState83(action);
                            break;
                        case 85:
                            chatState.keyState85(action);
                            break;
                        case 103:
                            instance.chatState.keyState103(action);
                            break;
                        case 104:
                            chatState.keyState104(action);
                            break;
                        case 105:
                            chatState.keyState105(action);
                            break;
                        case 115:
                            chatState.keyState115(action);
                            break;
                        case 116:
                        case 117:
                            chatState.keyState116(action);
                            break;
                        case 118:
                        case 119:
                            chatState.keyState118(action);
                            break;
                        case 120:
                            chatState.keyState115(action);
                            break;
                        case 122:
                            chatState.keyState115(action);
                            break;
                        case 124:
                            chatState.keyState115(action);
                            break;
                        case 125:
                            chatState.keyState115(action);
                            break;
                    }
                    // While paused, lastKeyState keeps its value from before the pause.
                    if (!_pause) {
                        lastKeyState = heldKeys;
                    }

                    // The dialog reset runs before dispatchKeys reads ComponentGroup.activeTab, so
                    // the node passed is the one current after the reset. The value from getParent
                    // is discarded.
                    if (rootScreen != null) {
                        rootScreen.getParent();
                        ComponentGroup.handleKeys();
                        dispatchKeys(ComponentGroup.activeTab);
                    }
                    // Returning here keeps the overlay handler below for the case where one of the
                    // overlay flags is set.
                    return;
                }
                instance.chatState.handleOverlayKey();
            }
        }
    }

    /**
     * Every read advances the buffer, so the order of reads here is the record layout: adding,
     * removing or moving one read shifts every field after it. currentPlayer and characters must
     * be set, and selectedSlot must index a valid character, before this is called.
     */
    public final void loadPlayer(DataBuffer data) {
        this.currentPlayer.displayName = data.readString();
        // Gender and mode arrive as text and are parsed as bytes, so a non-numeric or out-of-range
        // string throws NumberFormatException and stops the load partway.
        this.currentPlayer.hairVariant = Byte.parseByte(data.readString());
        this.currentPlayer.avatarVariant = Byte.parseByte(data.readString());
        this.currentPlayer.mapId = data.readShort();
        this.currentPlayer.setPosX(data.readInt());
        this.currentPlayer.setPosY(data.readInt());
        this.chatState.hiddenLabels[0] = data.readString();

        String text;
        // The byte is turned into decimal text; only the value 30 gets the suffix appended, e.g.
        // 30 gives "30以上" while 25 stays "25".
        if ((text = String.valueOf(data.readByte())).equals("30")) {
            this.chatState.hiddenLabels[1] = new StringBuffer().append(text).append("以上").toString();
        } else {
            this.chatState.hiddenLabels[1] = text;
        }

        this.chatState.hiddenLabels[2] = data.readString();
        this.chatState.hiddenLabels[3] = data.readString();
        this.chatState.defaultSignature = data.readString();
        this.currentPlayer.faction = data.readShort();
        this.currentPlayer.strength = data.readInt();
        this.currentPlayer.agility = (short) data.readInt();
        this.currentPlayer.reviveRegion = data.readShort();
        this.currentPlayer.familyX = data.readInt();
        this.currentPlayer.familyY = data.readInt();
        this.currentPlayer.rankTitle = data.readString();
        // An empty title is replaced with a fixed default so the title text is never blank.
        if (this.currentPlayer.rankTitle.equals("")) {
            this.currentPlayer.rankTitle = "初学者";
        }

        this.currentPlayer.reputation = data.readShort();
        // The level is stored in one byte of the record but kept as a short.
        this.currentPlayer.level = data.readByte();
        this.currentPlayer.experience = data.readInt();
        this.currentPlayer.nextExperience = data.readInt();
        this.currentPlayer.hp = data.readInt();
        this.currentPlayer.maxHp = data.readInt();
        this.currentPlayer.mp = data.readInt();
        this.currentPlayer.maxMp = data.readInt();
        this.currentPlayer.attackMin = data.readShort();
        this.currentPlayer.attackMax = data.readShort();
        this.currentPlayer.defense = data.readShort();
        this.currentPlayer.magicMin = data.readShort();
        this.currentPlayer.magicMax = data.readShort();
        this.currentPlayer.magicDefense = data.readShort();
        this.currentPlayer.hitRate = data.readShort();
        this.currentPlayer.dodgeRate = data.readShort();
        this.currentPlayer.critRate = data.readShort();
        this.currentPlayer.attackSpeed = data.readShort();
        this.currentPlayer.moveSpeed = data.readShort();
        // Both regen rates are divided by 10 with integer division, so a raw 125 becomes 12 and
        // any raw value from -9 to 9 becomes 0.
        this.currentPlayer.hpRegenRate = (short) (data.readShort() / 10);
        this.currentPlayer.mpRegenRate = (short) (data.readShort() / 10);
        this.currentPlayer.gold = data.readInt();
        this.currentPlayer.bankGold = data.readInt();
        this.currentPlayer.civilCoin = data.readInt();
        this.currentPlayer.popularity = data.readInt();
        this.currentPlayer.vipLevel = data.readShort();
        this.currentPlayer.skinTone = data.readShort();
        this.currentPlayer.faceType = data.readShort();
        this.currentPlayer.guildRank = data.readShort();
        this.currentPlayer.titleLevel = data.readShort();
        // Appearance does not come from the buffer. Each part is taken from the character in the
        // selected slot and passed with its slot number, e.g. 17 for hair and 8 for body.
        this.currentPlayer.setPart((short) 17, this.characters[this.selectedSlot].headAnimFrame);
        this.currentPlayer.setPart((short) 1, this.characters[this.selectedSlot].headAnimTimer);
        this.currentPlayer.setPart((short) 2, this.characters[this.selectedSlot].warriorAnimTimer);
        this.currentPlayer.setPart((short) 3, this.characters[this.selectedSlot].baseBodyAnimTimer);
        this.currentPlayer.setPart((short) 8, this.characters[this.selectedSlot].avatarHeadAnimTimer);
        this.currentPlayer.setPart((short) 9, this.characters[this.selectedSlot].avatarHeadAnimTimer2);
        this.currentPlayer.setPart((short) 10, this.characters[this.selectedSlot].avatarHeadAnimTimer3);
        this.currentPlayer.setPart((short) 11, this.characters[this.selectedSlot].avatarBodyAnimTimer);
        this.currentPlayer.setPart((short) 12, this.characters[this.selectedSlot].avatarFootAnimTimer);
        this.currentPlayer.setPart((short) 13, this.characters[this.selectedSlot].avatarFootAnimTimer2);
        this.currentPlayer.setPart((short) 15, this.characters[this.selectedSlot].avatarFootAnimTimer3);
        // Part 14 (left hand) is copied as a value, like the parts above it is taken from the
        // selected slot, so the player matches that slot's appearance.
        this.currentPlayer.avatarFootAnimTimer4 = this.characters[this.selectedSlot].avatarFootAnimTimer4;
        reloadState();
        // Runs only after the player's appearance and frames have been set from the slot.
        clearUnits();
        new StringBuffer().append("玩家姓名：").append(this.currentPlayer.displayName).toString();
        new StringBuffer().append("玩家性别：").append(this.currentPlayer.hairVariant).toString();
        new StringBuffer().append("玩家职业：").append(this.currentPlayer.avatarVariant).toString();
        new StringBuffer().append("区域代码：").append(this.currentPlayer.mapId).toString();
        new StringBuffer().append("玩家坐标X：").append(this.currentPlayer.getPosX()).toString();
        new StringBuffer().append("玩家坐标Y：").append(this.currentPlayer.getPosY()).toString();
        new StringBuffer().append("复活区域代码：").append(this.currentPlayer.reviveRegion).toString();
        new StringBuffer().append("iFamilyX 复活区域X：").append(this.currentPlayer.familyX).toString();
        new StringBuffer().append("iFamilyY 复活区域Y：").append(this.currentPlayer.familyY).toString();
        new StringBuffer().append("玩家称号：").append(this.currentPlayer.rankTitle).toString();
        new StringBuffer().append("玩家声望").append(this.currentPlayer.reputation).toString();
        new StringBuffer().append("玩家等级").append(this.currentPlayer.level).toString();
        new StringBuffer().append("玩家当前经验").append(this.currentPlayer.experience).toString();
        new StringBuffer().append("玩家下一等级需要的经验").append(this.currentPlayer.nextExperience).toString();
        new StringBuffer().append("当前HP：").append(this.currentPlayer.hp).toString();
        new StringBuffer().append("最大HP：").append(this.currentPlayer.maxHp).toString();
        new StringBuffer().append("当前MP：").append(this.currentPlayer.mp).toString();
        new StringBuffer().append("最大MP：").append(this.currentPlayer.maxMp).toString();
        new StringBuffer().append("最小攻击：").append(this.currentPlayer.attackMin).toString();
        new StringBuffer().append("最大攻击：").append(this.currentPlayer.attackMax).toString();
        new StringBuffer().append("防御：").append(this.currentPlayer.defense).toString();
        new StringBuffer().append("最小魔攻：").append(this.currentPlayer.magicMin).toString();
        new StringBuffer().append("最大魔攻：").append(this.currentPlayer.magicMax).toString();
        new StringBuffer().append("最大魔防：").append(this.currentPlayer.magicDefense).toString();
        new StringBuffer().append("命中率：").append(this.currentPlayer.hitRate).toString();
        new StringBuffer().append("闪避率：").append(this.currentPlayer.dodgeRate).toString();
        new StringBuffer().append("暴击率：").append(this.currentPlayer.critRate).toString();
        new StringBuffer().append("攻击速度：").append(this.currentPlayer.attackSpeed).toString();
        new StringBuffer().append("移动速度：").append(this.currentPlayer.moveSpeed).toString();
        new StringBuffer().append("生命回复速度：").append(this.currentPlayer.hpRegenRate).toString();
        new StringBuffer().append("魔法回复速度：").append(this.currentPlayer.mpRegenRate).toString();
        new StringBuffer().append("玩家金钱：").append(this.currentPlayer.gold).toString();
        new StringBuffer().append("玩家存储金钱：").append(this.currentPlayer.bankGold).toString();
        new StringBuffer().append("玩家人民币：").append(this.currentPlayer.civilCoin).toString();
        new StringBuffer().append("玩家人气值：").append(this.currentPlayer.popularity).toString();
        new StringBuffer().append("bAvatar_Hair:").append(this.currentPlayer.headAnimFrame).toString();
        new StringBuffer().append("bAvatar_HeadUp:").append(this.currentPlayer.headAnimTimer).toString();
        new StringBuffer().append("bAvatar_HeadMid:").append(this.currentPlayer.warriorAnimTimer).toString();
        new StringBuffer().append("bAvatar_HeadDown:").append(this.currentPlayer.baseBodyAnimTimer).toString();
        new StringBuffer().append("bAvatar_Body:").append(this.currentPlayer.avatarHeadAnimTimer).toString();
        new StringBuffer().append("bAvatar_LeftArm:").append(this.currentPlayer.avatarHeadAnimTimer2).toString();
        new StringBuffer().append("bAvatar_RightArm:").append(this.currentPlayer.avatarHeadAnimTimer3).toString();
        new StringBuffer().append("bAvatar_Leg:").append(this.currentPlayer.avatarBodyAnimTimer).toString();
        new StringBuffer().append("bAvatar_Foot:").append(this.currentPlayer.avatarFootAnimTimer).toString();
        new StringBuffer().append("bAvatar_Back:").append(this.currentPlayer.avatarFootAnimTimer2).toString();
        new StringBuffer().append("bAvatar_RightHand:").append(this.currentPlayer.avatarFootAnimTimer3).toString();
        new StringBuffer().append("bAvatar_LeftHand:").append(this.currentPlayer.avatarFootAnimTimer4).toString();
        // The stage is the thousands digit of mapId: 12345 / 1000 = 12 and 12 % 10 = 2. A
        // negative code gives a negative digit, e.g. -2345 gives -2.
        GameHud.lastShownStage = instance.currentPlayer.mapId / 1000 % 10;
        // Uses the same formula as the line above, so the HUD's current stage and last shown stage
        // start out equal after a load.
        GameHud.getInstance().stage = instance.currentPlayer.mapId / 1000 % 10;
    }

    /*
     * Drives a canvas game screen. run() loops while the current thread is still gameThread: it
     * processes received network data, repaints, and pads each pass to about 100 ms. Key releases
     * clear bits in the static heldKeys mask, which isKeyDown reads and dispatchKeys turns into
     * select or confirm calls on a Button. Queued hint entries are drawn above the current player,
     * rise for a few frames, then are dropped. A chat form adds or removes an extra text field as its
     * choice group changes, and static helpers reach the screen through instance.
     */
    private int buttonCount;

    /**
     * Runs these three calls on currentPlayer in this order, so currentPlayer must already be set.
     */
    public final void reloadState() {
        currentPlayer.loadClassAct();
        currentPlayer.copyBodyFields();
        currentPlayer.copyBaseFields();
    }

    /**
     * Only Button nodes react. The deleteLast check sits inside the loop, so it runs at i = 0
     * whenever digit bit 0 is clear. If digit 3 and key -8 (bit 20) are both held, deleteLast fires
     * and digit 3 is ignored. After a deleteLast the whole mask and pending state are cleared, so the
     * same press cannot delete again on the next frame.
     */
    private void dispatchKeys(MenuNode node) {
        if (node != null && (node instanceof Button)) {
            Button button = (Button) node;
            for (int i = 0; i < indexOrder.length; i++) {
                if (isKeyDown(indexOrder[i])) {
                    button.typeKey(indexOrder[i]);
                    return;
                } else if (isKeyDown(20) || isKeyDown(10)) {
                    button.deleteLast();
                    heldKeys = 0;
                    resetInputState();
                    return;
                }
            }
        }
    }

    /**
     * Nulls every slot but keeps each array and its length, then asks for a collection. Every
     * array must be non-null here.
     */
    private void clearReferences() {
        rootScreen = null;
        for (int i = 0; i < effectSet.length; i++) {
            effectSet[i] = null;
        }
        for (int i = 0; i < panelSet.length; i++) {
            panelSet[i] = null;
        }
        for (int i = 0; i < buttons2.length; i++) {
            buttons2[i] = null;
        }
        for (int i = 0; i < decorations.length; i++) {
            decorations[i] = null;
        }
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = null;
        }
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = null;
        }
        for (int i = 0; i < cardWidgets.length; i++) {
            cardWidgets[i] = null;
        }
        System.gc();
    }
    private long frameTime;

    /**
     * Always draws an 80x21 frame; selected only changes the last colour argument.
     */
    private void drawButton(Graphics graphics, int x, int y, boolean selected) {
        if (selected) {
            DrawUtils.drawFramedBox(graphics, x, y, 80, 21, 1050113, 12815876);
            return;
        }
        DrawUtils.drawFramedBox(graphics, x, y, 80, 21, 1050113, 11642765);
    }

    public final void addMessage(String message) {
        chatState.messages.addElement(message);
    }

    /**
     * rowCount counts how far the current hint has risen, and loadNextHint asks for the queue head
     * to be loaded. With an empty queue the counter still advances and is held at 25.
     */
    private void drawScrollingHint(Graphics graphics) {
        if (hintQueue == null || hintQueue.size() <= 0) {
            rowCount++;
            if (rowCount > 25) {
                rowCount = 25;
                if (hintQueue.size() > 0) {
                    hintQueue.removeElementAt(0);
                    iconImages = null;
                    loadNextHint = true;
                }
            }
            return;
        }

        // Screen position is the player's world position minus the camera offset, lifted by 48 +
        // 23 pixels.
        int drawX = currentPlayer.getPosX() - Camera.getInstance().scrollX;
        int drawY = currentPlayer.getPosY() - 48 - Camera.getInstance().scrollY - 23;

        // An entry is a String[] holding text at index 0 and icon names after it. {"t","a","b"}
        // loads "a.png" and "b.png" from the packed file. With a one-element entry the flag stays
        // set, so the entry is re-read each frame and no icons are drawn.
        if (loadNextHint) {
            hintLines = (String[]) hintQueue.elementAt(0);
            iconImages = new Image[hintLines.length - 1];
            if (hintLines.length > 1) {
                for (int i = 0; i < hintLines.length - 1; i++) {
                    iconImages[i] = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", hintLines[i + 1] + ".png"));
                }
                loadNextHint = false;
            }
        }

        if (iconImages != null) {
            for (int i = 0; i < iconImages.length; i++) {
                // Icons start n*10 pixels left of drawX and step 25 apart, so two icons land at
                // drawX-20 and drawX+5. Both rise as rowCount grows. Anchor 20 is TOP|LEFT.
                graphics.drawImage(iconImages[i], drawX - (hintLines.length - 1) * 10 + i * 25, drawY - rowCount - 10, 20);
            }
        }
        if (hintLines[0] != null) {
            graphics.setColor(16777215);
            graphics.drawString(hintLines[0], drawX - 25, drawY - rowCount - 30, 20);
        }

        // Once the count passes 25 the head entry is removed and the count starts again at 0
        // for the next one. loadNextHint makes the next call load the new head.
        rowCount++;
        if (rowCount > 25) {
            rowCount = 25;
            if (hintQueue.size() > 0) {
                hintQueue.removeElementAt(0);
                iconImages = null;
                loadNextHint = true;
                rowCount = 0;
            }
        }
    }

    /**
     * listIndex2 becomes the last index of the list for the current tab. A null list gives 0, an
     * empty array gives -1, and tabs outside 0–3 leave it unchanged.
     */
    public final void updateMaxIndex() {
        if (GameHud.selectedTab == 0) {
            listIndex2 = mainMenuItems != null ? mainMenuItems.length - 1 : 0;
            return;
        }
        if (GameHud.selectedTab == 1) {
            listIndex2 = menuNames != null ? menuNames.length - 1 : 0;
            return;
        }
        if (GameHud.selectedTab == 2) {
            listIndex2 = systemMenuItems != null ? systemMenuItems.length - 1 : 0;
            return;
        }
        if (GameHud.selectedTab == 3) {
            listIndex2 = listItems != null ? listItems.length - 1 : 0;
        }
    }

    /**
     * Soft keys and pop-up menus of the world screen (state 30), for keys and taps alike: the
     * bottom corners give 6 and 7 and a tapped menu row gives 6. Under the six shortcut cells
     * (subState 0) the left soft key brings up the four tabs with the list of the selected one
     * (subState 1) and the right soft key lists the players nearby. With the tabs up, left and
     * right change the tab, up and down the row (row 0 is the lowest), fire or the left soft key
     * opens what the row names and the right soft key goes back to the shortcut cells. The map
     * view closes with either soft key.
     */
    private void handleKey(int key) {
        if (showMiniMap) {
            if (key == 6 || key == 7) {
                showMiniMap = false;
            }
            return;
        }
        if (subState == 0) {
            if (key == 6) {
                subState = 1;
                applyTabSelection();
            } else if (key == 7) {
                setState((byte) 65, false);
            } else if (isKeyDown(0)) {
                // the help text's "按0键可以快速进入聊天模式"
                chatState.chatMode = 0;
                showChat();
            } else if (isKeyDown(7)) {
                // the quality notice's "按7键切换": high, middle, low, NPCs only
                setQuality((byte) ((qualityMode + 1) % 4));
            } else if (getFlag(28)) {
                // the help text's "123456 技能快捷键" (direction-key scheme; in the numeric one the
                // digits move the hero)
                useHeldShortcuts(false);
            } else if (comboPending) {
                // the numeric scheme's "* 组合技能快捷键": the digit after '*' uses its slot and its
                // bit is dropped, so the hero does not also walk, jump or attack with it
                comboPending = false;
                useHeldShortcuts(true);
            } else if (isKeyDown(15)) {
                comboPending = true;
            }
            return;
        }
        switch (key) {
            case 1: {
                int row = listIndex2 + 1;
                updateMaxIndex();
                listIndex2 = row > listIndex2 ? 0 : row;
                break;
            }
            case 2:
                if (--listIndex2 < 0) {
                    updateMaxIndex();
                }
                break;
            case 3:
                GameHud.selectedTab = (byte) ((GameHud.selectedTab + 3) % 4);
                applyTabSelection();
                break;
            case 4:
                GameHud.selectedTab = (byte) ((GameHud.selectedTab + 1) % 4);
                applyTabSelection();
                break;
            case 5:
            case 6:
                if (!connected) {
                    applyTabSelection();
                    break;
                }
                int row = listIndex2;
                switch (GameHud.selectedTab) {
                    case 0: {
                        // 地图, 任务, 状态 (the hero's status, 45), the group names, 技能, 道具; no
                        // screen is named for the group names, so they only close the list
                        int last = mainMenuItems.length - 1;
                        resetFlags();
                        if (row == 0) {
                            showMiniMap = true;
                            computeLayout(screenWidth, screenHeight - 110);
                        } else if (row == 1) {
                            NetworkClient.getInstance().sendPacket(45);
                        } else if (row == 2) {
                            setState((byte) 45, false);
                        } else if (row == last - 1) {
                            setState((byte) 35, false);
                        } else if (row == last) {
                            setState((byte) 33, false);
                        }
                        break;
                    }
                    case 1:
                        // 周围玩家, 聊天, 摆摊, 队伍 (the team, 37; without one a notice), 好友
                        resetFlags();
                        switch (row) {
                            case 0:
                                setState((byte) 65, false);
                                break;
                            case 1:
                                chatState.chatMode = 0;
                                showChat();
                                break;
                            case 2:
                                setState((byte) 62, false);
                                break;
                            case 3:
                                if (chatState.inTeam == null) {
                                    setWaitMessage(true, "你还没有队伍");
                                } else {
                                    setState((byte) 37, false);
                                }
                                break;
                            case 4:
                                setState((byte) 103, false);
                                NetworkClient.getInstance().sendPacket(100);
                                break;
                        }
                        break;
                    case 2:
                        // 退出游戏, 游戏帮助, 聊天设置, 好友设置, 个人设置, 系统设置; no screen is
                        // named for 好友设置, so it only closes the list
                        resetFlags();
                        switch (row) {
                            case 0:
                                returnToScreen(1);
                                break;
                            case 1:
                                setSendEnabled(true);
                                setState((byte) 19, false);
                                break;
                            case 2:
                                setState((byte) 85, false);
                                break;
                            case 4:
                                setState((byte) 60, false);
                                break;
                            case 5:
                                setState((byte) 36, false);
                                break;
                        }
                        break;
                    case 3:
                        // 商城介绍, 在线充值, 进入商城
                        Renderer.getInstance().confirm((byte) 30);
                        resetFlags();
                        break;
                }
                break;
            case 7:
                resetFlags();
                break;
        }
    }

    /**
     * Opens the pop-up list of GameHud.selectedTab with its top row picked.
     */
    private void applyTabSelection() {
        connected = true;
        updateMaxIndex();
    }

    /**
     * Needs instance to be set.
     */
    public static void resetFlags() {
        instance.connected = false;
        instance.subState = 0;
        GameHud.selectedTab = 0;
    }

    /** The top-up screen (83) that the mall's "在线充值" rows open; its charges answer unpaid. */
    public static void openMenu() {
        instance.setState((byte) 83, false);
    }

    public static void openUrlAndExit() {
        // A failed platformRequest is swallowed, so images are always cleared and the MIDlet
        // always exits.
        String url = ClientConfig.exitPageUrl + instance.exitUrlParam;
        try {
            instance.midlet.platformRequest(url);
        }
        catch (Exception e) {
        }
        instance.clearImages();
        instance.midlet.exitMIDlet();
    }

    // Clears the held-key bit of the released key.
    public final void keyReleased(int keyCode) {
        // Digits '0'–'9' (48–57) map to bits 0–9, '*' to bit 15, '#' to bit 16, and soft codes -6,
        // -7 and -8 to bits 17, 18 and 20. Both switches run, so one code can clear a bit in each.
        switch (keyCode) {
            case -8:
                heldKeys &= ~0x100000;
                break;
            case -7:
                heldKeys &= ~0x40000;
                break;
            case -6:
                heldKeys &= ~0x20000;
                break;
            case 48:
                heldKeys &= ~0x00001;
                break;
            case 49:
                heldKeys &= ~0x00002;
                break;
            case 50:
                heldKeys &= ~0x00004;
                break;
            case 51:
                heldKeys &= ~0x00008;
                break;
            case 52:
                heldKeys &= ~0x00010;
                break;
            case 53:
                heldKeys &= ~0x00020;
                // Releasing '5' or FIRE also resets buttonCount.
                buttonCount = 0;
                break;
            case 54:
                heldKeys &= ~0x00040;
                break;
            case 55:
                heldKeys &= ~0x00080;
                break;
            case 56:
                heldKeys &= ~0x00100;
                break;
            case 57:
                heldKeys &= ~0x00200;
                break;
            case 35:
                heldKeys &= ~0x10000;
                break;
            case 42:
                heldKeys &= ~0x08000;
                break;
        }
        // Game actions UP, LEFT, RIGHT, DOWN and FIRE clear bits 11, 10, 12, 13 and 14.
        switch (getGameAction(keyCode)) {
            case 8:
                heldKeys &= ~0x4000;
                buttonCount = 0;
                break;
            case 1:
                heldKeys &= ~0x0800;
                break;
            case 6:
                heldKeys &= ~0x2000;
                break;
            case 5:
                heldKeys &= ~0x1000;
                break;
            case 2:
                heldKeys &= ~0x0400;
                break;
        }
    }

    // True while the key mapped to the given bit is held.
    public static boolean isKeyDown(int bit) {
        // bit is a bit position, not a key code: isKeyDown(14) tests 0x4000, the FIRE bit.
        if ((heldKeys >>> bit & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Tests bit 15 of frameCount2 whatever i is. A hit sets paused, which run() clears after ten
     * more passes.
     */
    private static boolean checkPendingBit(int i) {
        if ((frameCount2 >>> 15 & 1) == 1) {
            paused = true;
            return true;
        }
        return false;
    }

    /**
     * Ends any pause and zeroes its counters.
     */
    static void resetInputState() {
        frameCount2 = 0;
        paused = false;
        pendingCount = 0;
    }

    protected final void hideNotify() {
        // Drops every held bit, so no key still counts as held when the canvas is shown again.
        heldKeys = 0;
        resetInputState();
    }

    protected final void showNotify() {
    }

    public final void run() {
        Thread thread = Thread.currentThread();
        new StringBuffer().append("main:").append(thread).toString();
        // The loop ends after the current pass once gameThread is set to another thread or null.
        for (; thread == gameThread; ) {
            try {
                // Post-increment: the reset happens on the pass that sees pendingCount at 10, the
                // eleventh pass since it was zero.
                if (paused && pendingCount++ >= 10) {
                    resetInputState();
                }
                // At about 100 ms a pass, frameDelay 300 means roughly 30 s of network waiting
                // before the timeout message.
                if (messageWaiting && ++frameCount >= frameDelay) {
                    setWaitMessage(true, "网络超时请重试");
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Received data is processed under this object's monitor. On failure, ContactSync
                // resumes, the network wait is hidden and an error message is shown.
                synchronized (this) {
                    try {
                        NetworkClient.getInstance().processReceived();
                    } catch (Exception e) {
                        ContactSync.resume();
                        instance.hideNetworkWait();
                        instance.setWaitMessage(true, "网络故障，请重新登陆游戏");
                    }
                }
                // Advances by a fixed 100 per pass, not by measured time.
                gameTime += 100L;
                repaint();
                serviceRepaints();
                frameTime = System.currentTimeMillis() - currentTimeMillis;
                // wait inside synchronized releases the monitor, so a notify can end the pause
                // early. Passes of 100 ms or more only yield, and exceptions are swallowed so the
                // loop keeps going.
                if (frameTime < 100L) {
                    synchronized (this) {
                        wait(100L - frameTime);
                    }
                    continue;
                }
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }
    private boolean loadNextHint = true;

    /**
     * Only drops references; the current display does not change.
     */
    public final void clearForm() {
        form = null;
        sendCommand = null;
        backCommand = null;
        inputField = null;
        chatField = null;
    }

    /**
     * z is not read. Showing a message also resets listIndex2 to 0.
     */
    public final void setPendingMessage(boolean z, String message, int kind) {
        actionPending = true;
        pendingMessage = message;
        pendingKind = kind;
        listIndex2 = 0;
    }

    /**
     * The OK/Cancel pop-up that setPendingMessage opens (actionPending), for keys and for its two
     * buttons: 6 takes the picked button (listIndex2 0 is 确定, 1 is 取消), 7 is 取消. pendingKind
     * holds the kind its caller gave: 1 abandons the quest actionPanel shows (packet 46), 6 buys
     * the stall item of form 71 (packet 66); cancelling that purchase puts back the stock count
     * form 71 kept in savedStock.
     */
    private void handleSubKey(int key) {
        actionPending = false;
        boolean confirmed = key == 6 && listIndex2 == 0;
        switch (pendingKind) {
            case 1:
                if (confirmed) {
                    NetworkClient.getInstance().sendPacket(46);
                }
                break;
            case 6:
                if (confirmed) {
                    NetworkClient.getInstance().sendPacket(66);
                } else {
                    chatState.selectedItem.count = savedStock;
                }
                break;
        }
    }

    public final void showAlert(String title, String text, int timeout, Displayable next) {
        // timeout is not read. The alert lasts 2000 ms; with next set, the display moves to
        // it after the alert.
        Alert alert = new Alert(title);
        alert.setString(text);
        alert.setTimeout(2000);
        if (next == null) {
            midlet.display.setCurrent(alert);
        } else {
            midlet.display.setCurrent(alert, next);
        }
    }

    public final void itemStateChanged(Item item) {
        // Choice index 3 inserts a text field (up to 10 characters, prefilled with chatName) at
        // form position 2, once only. Any other choice deletes position 2, which relies on that
        // field still sitting there.
        instance.chatState.chatMode = 0;
        cursor = choiceGroup.getSelectedIndex();
        if (cursor == 3) {
            if (chatField == null) {
                chatField = new TextField("私聊对象:", chatName, 10, TextField.ANY);
                form.insert(2, chatField);
            }
        } else if (chatField != null) {
            form.delete(2);
            chatField = null;
        }
    }

    /*
     * Handles the soft-key commands of the game's text-entry forms, on a canvas that is also the game
     * screen. commandAction reads the shared static currentState to learn which form is showing. It
     * reads the trimmed text of inputField and, where the form has them, chatField, nameField and
     * confirmPasswordField. Each input then either raises an alert over the form and leaves it open,
     * or is written into chatState, GameHud, the current PlayerCharacter or the account fields. Most
     * accepted inputs then move to a follow-up state through setState, put this canvas back on the
     * display and call clearForm, and several also send a numbered packet through NetworkClient.
     */












    /**
     * One object serves as the drawing surface, the runnable and the listener for forms built over it;
     * static fields plus the static instance reference let other code reach the same state without
     * holding this object.
     */
    public static byte displayMode = 1;
    private byte highlightIndex = -1;
    public long lastUpdateTime = 0L;
    /**
     * Not read in the commands below.
     */
    private boolean inputLocked = false;
    private boolean refreshPending = false;
    /**
     * Gate for state -11: a send goes out only while this is true, and a successful send clears it
     * so repeated presses send nothing more.
     */
    private boolean awaitingInput;
    /**
     * Selects which of chatState.queryFields the state -2 form is editing, and with it which
     * GameHud query values are updated.
     */
    private int editIndex;
    public String[] choiceNames;

    /**
     * Commands from the forms over this canvas arrive here; the shared currentState picks the
     * branch. Label checks compare exact text, so a command whose label matches neither OK nor
     * Cancel passes through with no effect.
     */
    public final void commandAction(Command c, Displayable d) {
        switch (currentState) {
            case -11:
                if (c == sendCommand) {
                    String str = inputField.getString().trim();
                    // Trimming already ran on the line above; the real gate is awaitingInput
                    // together with non-empty text.
                    if (awaitingInput && str != null && !str.equals("")) {
                        NetworkClient.getInstance().sendPacket(106);
                        instance.chatState.active = true;
                        instance.chatState.actionMenuOpen = 0;
                        awaitingInput = false;
                    }
                    return;
                }
                if (c == backCommand) {
                    // Back returns to the state saved in inputMode and clears mail state before
                    // the canvas is shown again.
                    instance.setState(inputMode, false);
                    resetMailState();
                    midlet.display.setCurrent(instance);
                    instance.chatState.active = true;
                    instance.chatState.actionMenuOpen = 0;
                    return;
                }
                break;
            case -2:
                // Commands are handled only while a query field is being edited; otherwise state
                // -2 ignores them.
                if (chatState.editingQuery) {
                    if (c.getLabel().equals("确定")) {
                        switch (editIndex) {
                            case 0:
                                chatState.queryDirty = false;
                                // Only field 0 also copies the category picked in the choice
                                // group, and only when that group exists.
                                if (choiceGroup != null) {
                                    GameHud.getInstance().categoryIndex = choiceGroup.getSelectedIndex();
                                }
                                chatState.queryFields[editIndex] = inputField.getString().trim();
                                chatState.refreshQuery();
                                break;
                            case 1:
                            case 2:
                                chatState.queryDirty = false;
                                chatState.queryFields[editIndex] = inputField.getString().trim();
                                chatState.refreshQuery();
                                break;
                            case 3:
                                chatState.queryDirty = false;
                                chatState.queryFields[editIndex] = inputField.getString().trim();
                                // Field 3 is a number: it becomes queryValue, and the item id and
                                // queryText are cleared, so field 3 and field 4 never feed the
                                // query together.
                                GameHud.getInstance().queryValue = chatState.queryFields[editIndex].equals("") ? 0 : Integer.parseInt(chatState.queryFields[editIndex]);
                                GameHud.getInstance().queryItemId = 0;
                                chatState.queryText = "";
                                chatState.refreshQuery();
                                break;
                            case 4: {
                                if (chatState.selectedItem != null) {
                                    GameHud.getInstance().queryItemId = chatState.selectedItem.itemId;
                                    GameHud.getInstance().queryBindTag = chatState.selectedItem.serialNumber;
                                    GameHud.getInstance().queryMode = 1;
                                    GameHud.getInstance().queryPage = 1;
                                }
                                // The reverse of field 3: field 4 clears queryFields[3] and takes
                                // its number from inputField text into queryText.
                                chatState.queryFields[3] = "";
                                chatState.queryText = inputField.getString().trim();
                                // An empty field counts as 0, which sets no queryValue.
                                int value = chatState.queryText.equals("") ? 0 : Integer.parseInt(chatState.queryText);
                                // 非0的数值以负数保存
                                if (value != 0) {
                                    GameHud.getInstance().queryValue = -value;
                                }
                                chatState.refreshQuery();
                                break;
                            }
                            default:
                                break;
                        }
                        // Reached after any OK, even for an editIndex with no case, so the canvas
                        // always comes back and resumes.
                        chatState.editingQuery = false;
                        midlet.display.setCurrent(this);
                        resetForms();
                    }
                    // Checked separately, not as else; the labels differ, so at most one branch
                    // runs.
                    if (c.getLabel().equals("取消")) {
                        chatState.editingQuery = false;
                        midlet.display.setCurrent(this);
                        resetForms();
                        return;
                    }
                }
                break;
            case 12:
                if (c.getLabel().equals("确定")) {
                    //提交
                    statusText = inputField.getString().trim();
                    // The text is written into the selected character's nickname before the empty
                    // check, so an empty entry is also stored there while the alert shows.
                    characters[selectedSlot].displayName = statusText;
                    if (statusText.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        NetworkClient.getInstance().sendPacket(4);

                        // A fresh Alert with a 5000 ms timeout replaces the form while packet 4 is
                        // sent.
                        alert = new Alert("");
                        alert.setString("网络连接中...");
                        alert.setTimeout(5000);
                        midlet.display.setCurrent(alert);
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    setState((byte) 11, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;

            case 32:
                if (c == sendCommand) {
                    // 出错处理
                    if (instance.mode == 4) {
                        if (chatState.hiddenLabels[3].equals("保密")) {
                            showAlert("错误", "还没有设置城市!", 2000, form);
                            return;
                        }
                    }
                    // 输入消息不能为空
                    statusText = inputField.getString().trim();
                    // An empty message leaves the form unchanged and does not touch the ticker.
                    if ("".equals(statusText.trim())) {
                        break;
                    }
                    // When a second field is present it must also be non-empty; otherwise the
                    // command is dropped without an alert.
                    if (chatField != null) {
                        if ("".equals(chatField.getString())) {
                            return;
                        }
                    }
                    // 5秒内只能发送一条消息
                    if ((System.currentTimeMillis() - lastTickTime) < 5000) {
                        // 设置提示
                        if (form.getTicker() == null) {
                            form.setTicker(chatTicker);
                        }
                        return;
                    }
                    // The timestamp is taken only after the packet is sent and the field cleared,
                    // so refused tries do not restart the five-second wait.
                    NetworkClient.getInstance().sendPacket(51);
                    inputField.setString("");
                    lastTickTime = System.currentTimeMillis();
                    // 重置提示
                    if (form.getTicker() != null) {
                        form.setTicker(null);
                    }
                } else if (c == backCommand) {
                    // chatMode picks where Back leads: 0 to state 30, 1 to state 62 with
                    // hoverIndex 2 and selling off, 2 to state 65. For modes 3 and 4, packet 72 is
                    // sent and the state is not changed here.
                    if (instance.chatState.chatMode == 0) setState((byte) 30, false);
                    else if (instance.chatState.chatMode == 1) {
                        instance.chatState.hoverIndex = 2;
                        instance.chatState.allowSell = false;
                        instance.setState((byte) 62, false);
                    } else if (instance.chatState.chatMode == 2) setState((byte) 65, false);
                    else if (instance.chatState.chatMode == 3 || instance.chatState.chatMode == 4)
                        NetworkClient.getInstance().sendPacket(72);
                    // These steps run for every chatMode, including ones that matched none of the
                    // branches above.
                    instance.updateMaxIndex();
                    resetFlags();
                    midlet.display.setCurrent(this);
                    clearForm();
                    instance.currentPlayer.extraFlag = 0;
                }
                break;
            case 51:
                //数量设置
                if (c.getLabel().equals("确定")) {
                    String str = inputField.getString().trim();
                    int value = str.equals("") ? 0 : Integer.parseInt(str);
                    // Only counts from 1 to 65535 are acted on; any other number or an empty field
                    // leaves the form open with no message.
                    if (value > 0 && value < 65536) {
                        int t = 0;
                        int r = -1;
                        // shopMode 0 uses setBuyCount, 1 uses setSellCount; for any
                        // other value r stays -1 and t stays 0, so the form stays open.
                        switch (instance.chatState.shopMode) {
                            case 0:
                                r = GameHud.getInstance().setBuyCount(value);
                                if (r == 0)
                                    t = 0;
                                else if (r == 1)
                                    t = 1;
                                break;
                            case 1:
                                r = GameHud.getInstance().setSellCount(value);
                                if (r == 0)
                                    t = 0;
                                else if (r == 1)
                                    t = 1;
                                else if (r == 2)
                                    t = 1;
                                break;
                        }
                        // The form closes to state 50 when the setter returns 1, or 2 with
                        // shopMode 1; a return of 0 keeps the form open.
                        if (t != 0) {
                            setState((byte) 50, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                        }
                        // Checked after the state change, so with r == 2 the wait message shows
                        // over state 50 rather than the form.
                        if (instance.chatState.shopMode == 1 && r == 2) {
                            setWaitMessage(true, "没有那么多可销售的物品");
                        }

                    }
                } else if (c.getLabel().equals("取消")) {
                    setState((byte) 50, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 58:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    if (statusText.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        int num = Integer.parseInt(statusText);
                        // The count runs from 1 to the selected item's maxCount. Example: maxCount
                        // 5 accepts 3 and rejects 6 or -1 with an alert.
                        if (num > 0 && num <= chatState.selectedItem.count) {
                            currentPlayer.pendingItemId = chatState.selectedItem.serialNumber;
                            // itemPending holds the positive count while removeItem runs, then is set
                            // negative before packet 30. Example: 3 goes to removeItem as 3 and is
                            // left as -3.
                            currentPlayer.itemPending = num;

                            currentPlayer.removeItem(currentPlayer.pendingItemId, currentPlayer.itemPending);
                            currentPlayer.itemPending = -num;
                            NetworkClient.getInstance().sendPacket(30);
                            // Both OK with a valid count and Cancel go through startLoading(2)
                            // instead of setState.
                            instance.startLoading((byte) 2);
                            midlet.display.setCurrent(this);
                            clearForm();
                        } else {
                            showAlert("错误", "数量不够！", 2000, form);
                        }

                    }
                    // Cleared after every OK, whether or not the count was accepted.
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    instance.startLoading((byte) 2);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 61:
                if (c.getLabel().equals("确定")) {
                    // OK stores the text in hiddenLabels[0]; both labels then return to state 60,
                    // so Cancel only skips the store.
                    chatState.hiddenLabels[0] = inputField.getString().trim();
                } else if (c.getLabel().equals("取消")) {
                }
                setState((byte) 60, false);
                midlet.display.setCurrent(this);
                clearForm();
                break;
            case 66:
                if (c.getLabel().equals("确定")) {
                    // Reads chatField rather than inputField, so this form's text is in its second
                    // field.
                    chatState.defaultSignature = chatField.getString().trim();
                } else if (c.getLabel().equals("取消")) {
                }
                setState((byte) 60, false);
                midlet.display.setCurrent(this);
                clearForm();
                break;
            case 67:
                if (c.getLabel().equals("确定")) {
                    chatState.goodsLabel = inputField.getString().trim();
                } else if (c.getLabel().equals("取消")) {
                }
                // Both labels return to state 62 with page 0 of mode2 1; only OK updates
                // goodsLabel.
                instance.chatState.hoverIndex = 0;
                instance.chatState.allowSell = false;
                setState((byte) 62, false);
                instance.chatState.mode2 = 1;
                instance.chatState.pageIndex = 0;
                midlet.display.setCurrent(this);
                clearForm();
                break;
            case 68:
                if (c.getLabel().equals("确定")) {
                    chatState.welcomeText = inputField.getString().trim();
                } else if (c.getLabel().equals("取消")) {
                }
                // Same return path as state 67 but to page 1.
                instance.chatState.hoverIndex = 0;
                instance.chatState.allowSell = false;
                setState((byte) 62, false);
                instance.chatState.mode2 = 1;
                instance.chatState.pageIndex = 1;
                midlet.display.setCurrent(this);
                clearForm();
                break;
            case 69:
                if (c.getLabel().equals("确定")) {
                    String entered = inputField.getString().trim();
                    String repeated = chatField.getString().trim();
                    // The two entries must match after trimming; on a mismatch the alert shows and
                    // the form stays open with nothing stored.
                    if (entered.trim().equals(repeated.trim())) {
                        chatState.currentTitle = inputField.getString().trim();
                    } else {
                        showAlert("错误", "二次输入的不一样!", 2000, form);
                        return;
                    }
                } else if (c.getLabel().equals("取消")) {
                }
                instance.chatState.hoverIndex = 0;
                instance.chatState.allowSell = false;
                setState((byte) 62, false);

                midlet.display.setCurrent(this);
                clearForm();
                instance.chatState.mode2 = 1;
                instance.chatState.pageIndex = 3;
                break;
            case 70:
                //设置出售价格与数量
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    String quantityText = chatField.getString().trim();
                    if (statusText.equals("") || quantityText.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        // inputField carries the price and chatField the quantity.
                        int value = Integer.parseInt(statusText);
                        int num = Integer.parseInt(quantityText);
                        // A zero price is refused before the range test, so the test below in
                        // effect accepts prices 1 to 99999999.
                        if (value == 0) {
                            showAlert("错误", "物品出售价格不能为0！！", 2000, form);
                            return;
                        }
                        // Example: with maxCount 10, quantity 4 and price 500 pass; quantity 0 or
                        // 11, or a price of 100000000, brings up the input error alert.
                        if (num <= chatState.selectedItem.count && value <= 99999999 && num > 0 && value >= 0) {
                            //用于设置物品的新的价格与数量
                            chatState.selectedItem.price = value;
                            // Quantity is stored as a short; the maxCount check above is what
                            // keeps it in range.
                            chatState.selectedItem.count = (short) num;
                            chatState.selectedItem.version = (short) num;
                            instance.chatState.hoverIndex = 0;
                            instance.chatState.allowSell = false;
                            instance.setState((byte) 62, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                        } else {
                            showAlert("错误", "输入有误！", 2000, form);
                            return;
                        }
                    }
                } else if (c.getLabel().equals("取消")) {
                    instance.chatState.hoverIndex = 0;
                    //取消选择物品进行出售
                    instance.currentPlayer.bag[displayOffset].bound = false;
                    instance.setState((byte) 62, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                    return;
                }
                break;
            case 71:
                //商品购买
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    // Only the exact text "0" is refused here; other inputs go on to parseInt and
                    // the stock check, which takes counts from 1 up to the stock.
                    if (statusText.equals("") || statusText.equals("0")) {
                        showAlert("错误", "不能有空项或数量为0", 2000, form);
                        return;
                    } else {
                        int num = Integer.parseInt(statusText);
                        if (num > 0 && num <= chatState.selectedItem.count) {
                            //保存旧的数量并设置新的数量
                            savedStock = chatState.selectedItem.count;
                            chatState.selectedItem.count = (short) num;
                            instance.chatState.hoverIndex = 2;
                            instance.setState((byte) 62, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                            chatState.selectedItem.lastQuantity = chatState.selectedItem.count;
                            chatState.selectedItem.lastPrice = chatState.selectedItem.price;
                        } else {
                            showAlert("错误", "数量不够！", 2000, form);
                            return;
                        }
                        //用于定义花费金钱个数
                        long cost = chatState.selectedItem.count * chatState.selectedItem.price;
                        if (currentPlayer.gold >= cost) {
                            //确定进行购买的选择对话框
                            setPendingMessage(true, "您确定要花费" + chatState.selectedItem.count * chatState.selectedItem.price + "金币购买" + instance.currentPlayer.playerName + "的" + chatState.selectedItem.itemName + "吗？", 6);
                        } else {
                            showAlert("错误", "金钱不足", 2000, this);
                        }
                    }
                } else if (c.getLabel().equals("取消")) {
                    instance.chatState.hoverIndex = 2;
                    instance.setState((byte) 62, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 72:
                if (c.getLabel().equals("确定")) {
                    // The text is kept in statusText, and packet 65 is sent after the form is
                    // cleared and state 30 is set.
                    statusText = inputField.getString().trim();
                    instance.setState((byte) 30, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                    NetworkClient.getInstance().sendPacket(65);
                } else if (c.getLabel().equals("取消")) {
                    instance.setState((byte) 30, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 84:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    if (statusText.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        // A number other than 0 moves to state 80 and sends packet 73; zero or
                        // empty input keeps the form open with an alert.
                        int value = Integer.parseInt(statusText);
                        if (value == 0) {
                            showAlert("错误", "数量为0！", 2000, form);
                        } else {
                            instance.setState((byte) 80, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                            NetworkClient.getInstance().sendPacket(73);
                        }
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    instance.setState((byte) 80, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 110:
                if (c.getLabel().equals("确定")) {
                    //登陆
                    statusText = inputField.getString().trim();
                    secondFieldText = chatField.getString().trim();
                    // Both account and password must be non-empty before they are stored and the
                    // state moves to 7.
                    if (statusText.equals("") || secondFieldText.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        setState((byte) 7, false);
                        midlet.display.setCurrent(this);
                        clearForm();
                        account = statusText;
                        accountPassword = secondFieldText;
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    //保存输入账号密码
                    statusText = inputField.getString().trim();
                    secondFieldText = chatField.getString().trim();
                    setState((byte) 7, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                    account = statusText == null ? "" : statusText;
                    accountPassword = secondFieldText == null ? "" : secondFieldText;
                }
                break;
            case 111:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    secondFieldText = chatField.getString().trim();
                    String confirm = nameField.getString().trim();
                    String phone = confirmPasswordField.getString().trim();
                    // Result 1 means the passwords differ and 2 means a field is empty; 0 gets no
                    // handling here.
                    int result = checkRegister(statusText, secondFieldText, confirm, phone);
                    switch (result) {
                        case 0:

                            break;
                        case 1:
                            showAlert("错误", "密码不一样", 2000, form);
                            break;
                        case 2:
                            showAlert("错误", "不能有空项", 2000, form);
                            break;
                        default:
                            break;
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    setState((byte) 13, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 112:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    secondFieldText = chatField.getString().trim();
                    String newPassword = nameField.getString().trim();
                    String confirm = confirmPasswordField.getString().trim();
                    // In this check the codes are reversed from state 111: 1 means an empty field
                    // and 2 means the two entries differ.
                    int result = checkPasswordChange(statusText, secondFieldText, newPassword, confirm);
                    switch (result) {
                        case 1:
                            showAlert("错误", "不能有空项", 2000, form);
                            break;
                        case 2:
                            showAlert("错误", "二次输入不一样", 2000, form);
                            break;
                        default:
                            break;
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    setState((byte) 14, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 121:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    // An empty field or the exact text "0" is refused; any other count must lie
                    // between 1 and the stones held.
                    if (statusText.equals("") || statusText.equals("0")) {
                        showAlert("错误", "输入的数量不能为0", 2000, form);
                    } else {
                        chatState.addedStones = Integer.parseInt(statusText);
                        if (chatState.addedStones < 1 || chatState.addedStones > chatState.defenseShort) {
                            showAlert("错误", chatState.forgeLabel + "数量不足", 2000, form);
                            // A count above the available amount is reset to 0 so no stones stay
                            // recorded while the form stays open.
                            chatState.addedStones = 0;
                        } else {
                            instance.setState((byte) 116, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                        }
                    }
                }
                if (c.getLabel().equals("取消")) {
                    instance.setState((byte) 116, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 123:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    if (statusText.equals("") || statusText.equals("0")) {
                        showAlert("错误", "输入的数量不能为0", 2000, form);
                    } else {
                        // Same rules as state 121, but success and Cancel both lead to state 117
                        // instead of 116.
                        chatState.addedStones = Integer.parseInt(statusText);
                        if (chatState.addedStones < 1 || chatState.addedStones > chatState.defenseShort) {
                            showAlert("错误", chatState.forgeLabel + "数量不足", 2000, form);
                            chatState.addedStones = 0;
                        } else {
                            instance.setState((byte) 117, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                        }
                    }
                }
                if (c.getLabel().equals("取消")) {
                    instance.setState((byte) 117, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 113:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    secondFieldText = chatField.getString().trim();
                    // checkRecovery returns 1 for an empty field; other results get no alert here.
                    int num = checkRecovery(statusText, secondFieldText);
                    switch (num) {
                        case 0:
                            break;
                        case 1:
                            showAlert("错误", "不能有空项", 2000, form);
                            break;
                        default:
                            break;
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    setState((byte) 7, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
            case 126:
                if (c.getLabel().equals("确定")) {
                    chatText2 = inputField.getString().trim();
                    // Only activeTab 1 has an action; for any other tab OK keeps the form open and
                    // changes nothing.
                    switch (activeTab) {
                        //编辑姓名
                        case 1:
                            confirmName(chatText2);
                            break;
                    }
                } else if (c.getLabel().equals("取消")) {
                    // Cancel writes stateBeforeDelete straight into currentState without going through
                    // setState.
                    currentState = stateBeforeDelete;
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
        }
    }

    /*
     * Main game canvas that holds the shared UI state and the helpers that act on it. Static fields
     * such as `instance`, `currentState`, `busy` and `itemNames` are read and reset from many places,
     * and several methods go through `instance` rather than `this`. Other players' avatars live in
     * `nearbyPlayers` and are looked up by id or by screen point. The class tears down images, units
     * and the network client when returning to a screen, lays out the minimap, and draws the help
     * overlay. Mail and short-message forms are shown through `midlet.display`, with `this` as their
     * command listener, and `resetForms` or `resetMailState` drop them afterwards.
     */
    private static int baseCount = 100;
    private byte loadState = 0;
    Image grassImage;
    Image rankImage;
    Image levelImage;
    Image coverImage;
    Image bannerImage;
    Image checkImage;
    Image expBarImage;
    Image coinImage;
    public String lobbyName;
    public byte mailStatus;
    public long lastPing;

    public static void releaseEngine() {
        if (currentMenu != null) {
            currentMenu.stop();
            currentMenu = null;
        }
    }

    /**
     * Releases and removes the first avatar whose id matches. It returns at once, so the index
     * shift caused by `removeElementAt` never affects the scan; a missing id or a null vector
     * changes nothing.
     */
    public final void removePlayer(long playerId) {
        if (this.nearbyPlayers != null) {

            for (int i = 0; i < this.nearbyPlayers.size(); i++) {

                PlayerAvatar avatar = (PlayerAvatar) this.nearbyPlayers.elementAt(i);
                if (avatar.id == playerId) {

                    avatar.releaseResources();
                    this.nearbyPlayers.removeElementAt(i);

                    return;
                }
            }
        }
    }

    /**
     * Scans the whole vector without stopping, so if two avatars share an id the later one is
     * returned; returns null when none matches.
     */
    public final PlayerAvatar findPlayer(long playerId) {
        PlayerAvatar found = null;

        for (int i = 0; i < this.nearbyPlayers.size(); i++) {

            if (((PlayerAvatar) this.nearbyPlayers.elementAt(i)).id == playerId) {

                found = (PlayerAvatar) this.nearbyPlayers.elementAt(i);

            }
        }

        return found;
    }

    /**
     * Drops references to HUD and screen images so the garbage collector can reclaim them. Each
     * image must be loaded again before anything draws it.
     */
    public final void clearImages() {
        GameHud.getInstance().stageImages = null;
        GameHud.getInstance();
        GameHud.getInstance().fullStarIcon = null;
        GameHud.getInstance().halfStarIcon = null;
        GameHud.getInstance().emptyStarIcon = null;

        this.avatarImage = null;
        this.footerImage = null;
        this.borderImage = null;
        this.bodyImage = null;

        buttonImage = null;
        expBarImage = null;
        coinImage = null;
        levelImage = null;
        cursorImage = null;
        rankImage = null;
        grassImage = null;

        this.bannerImage = null;
        this.badgeImage = null;
        arrowImage = null;
        checkImage = null;

        this.coverImage = null;
        this.animFrames = null;
        // the next type 1 transition (登录游戏) loads the batch again, these images with it
        mainMenuImages = null;

        System.gc();
    }

    /**
     * Releases the selected unit's resources before dropping it; does nothing harmful when no unit
     * is selected.
     */
    private void releaseSelectedUnit() {
        if (this.currentPlayer != null) {
            this.currentPlayer.release();
        }
        this.currentPlayer = null;
    }

    public static void stopAudio() {
        NetworkClient.getInstance().close();
    }

    /** Each digit 1-6 held uses its shortcut slot, in the player modes a tap on a shortcut cell allows; dropKeys clears the used digits' bits. */
    private void useHeldShortcuts(boolean dropKeys) {
        for (int i = 1; i <= ClientConfig.shortcutCount; i++) {
            if (isKeyDown(i) && (currentPlayer.state == 0 || currentPlayer.state == 1)) {
                currentPlayer.useShortcut(i - 1);
                if (dropKeys) {
                    heldKeys &= ~(1 << i);
                }
            }
        }
    }

    /**
     * Resets the chat, input and item state shared by every target first, then performs teardown
     * for the target. Target 1 also changes state to 6, closes the network client and shows this
     * canvas. Target 0 only releases resources. Any other value gets just the common reset.
     * `subState` returns to 0 in every case.
     */
    public final void returnToScreen(int screen) {
        if (instance.chatState.playerName != null) {
            instance.chatState.playerName = null;
        }
        GameHud.getInstance().chatLog = null;

        for (int index = 0; index < 20; index++) {
            itemNames[index] = "";
        }
        instance.enableInput = true;
        instance.chatState.queuedItems.removeAllElements();

        instance.chatState.hoverIndex = -1;
        instance.chatState.columnCount3 = 0;
        instance.chatState.isLocked = false;
        instance.chatState.inTeam = null; // the server ends the team with the connection
        instance.updateMaxIndex();
        resetFlags();
        switch (screen) {
            case 1:
                releaseEngine();
                resetAndRelease();
                // `busy` stays raised across the state change, network close, display switch and
                // image release, and is cleared only once they have finished.
                busy = true;
                setState((byte) 6, false);
                NetworkClient.getInstance().close();

                this.midlet.display.setCurrent(this);
                clearImages();
                releaseSelectedUnit();
                busy = false;
                break;
            case 0:

                releaseEngine();
                resetAndRelease();

                clearImages();

                releaseSelectedUnit();

        }

        instance.subState = 0;
    }

    /**
     * Expects the form "T?value": a type digit, one skipped separator character, then the value.
     * For example, "2:150" gives type 2 and the number 150 appended after that type's label. Types
     * 1, 2, 5 and 6 parse the value as an int, while type 3 appends the rest as text. An unknown
     * type yields "". A non-digit type character or a non-numeric value throws
     * `NumberFormatException`, and input shorter than two characters throws from `substring`.
     */
    public static String formatReward(String reward) {
        String text = "";

        int type = Integer.parseInt(reward.substring(0, 1));
        switch (type) {
            case 1:
                int experience = Integer.parseInt(reward.substring(2, reward.length()));
                text = new StringBuffer().append("\u5f97\u5230\u7ecf\u9a8c ").append(experience).toString();
                break;
            case 5:
                int reputation = Integer.parseInt(reward.substring(2, reward.length()));
                text = new StringBuffer().append("\u5f97\u5230\u58f0\u671b ").append(reputation).toString();
                break;
            case 6:
                int affection = Integer.parseInt(reward.substring(2, reward.length()));
                text = new StringBuffer().append("\u5f97\u5230\u597d\u611f\u5ea6 ").append(affection).toString();
                break;
            case 2:
                int gold = Integer.parseInt(reward.substring(2, reward.length()));
                text = new StringBuffer().append("\u5f97\u5230\u91d1\u94b1 ").append(gold).toString();
                break;
            case 3:
                String name = reward.substring(2, reward.length());
                text = new StringBuffer().append("\u5f97\u5230\u79f0\u53f7 ").append(name).toString();
                break;
        }
        return text;
    }

    /**
     * Only 1 sets `direction` to 1; every other value, including 0 and negative values, sets it to
     * 0.
     */
    public static void setSoundFlag(byte musicState) {
        switch (musicState) {
            case 1:
                direction = 1;
                break;
            default:
                direction = 0;
                break;
        }
    }

    /**
     * Shows the wait message and stores `transitionTicks` 2 together with the target; nothing is loaded
     * here.
     */
    public final void startLoading(byte target) {
        setWaitMessage(true, "\u52a0\u8f7d\u8d44\u6e90\u8bf7\u7a0d\u5019...");
        this.transitionTicks = 2;
        this.transitionType = target;
    }

    // Chooses a horizontal or vertical minimap layout for the screen and derives its scale and position
    private void computeLayout(int screenW, int screenH) {
        // Map size in pixels: tile counts times 16.
        int mapW = Camera.columns << 4;
        int mapH = Camera.rows << 4;
        // Orientation 0 when the map is relatively wider than the screen, comparing truncated
        // integer ratios; otherwise 1, the rotated layout beside a side panel.
        this.miniOrientation = (byte) (mapW / screenW >= mapH / screenH ? 0 : 1);
        // Reserves margins: orientation 0 loses 22+73+8 pixels of height, and orientation 1 loses
        // 68+10 pixels of width.
        int areaW = this.miniOrientation == 0 ? screenW - 6 : screenW - 68 - 10;
        int areaH = this.miniOrientation == 0 ? screenH - 22 - 73 - 8 : screenH - 22 - 5;
        // In the rotated layout the fit dimensions swap, so the map width is fitted against the
        // area height.
        int fitW = this.miniOrientation == 0 ? areaW : areaH;
        int fitH = this.miniOrientation == 0 ? areaH : areaW;
        if (this.miniOrientation == 0) {
            // Scale in 1/128 fixed point, rounded up so the scaled map never exceeds the area. For
            // example, mapW 640 and fitW 234 give (81920+233)/234 = 351.
            this.ratioWidth = ((mapW << 7) + (fitW - 1)) / fitW;
            this.ratioHeight = ((mapH << 7) + (fitH - 1)) / fitH;
        } else {
            this.ratioWidth = ((mapW << 7) + (fitH - 1)) / fitH;
            this.ratioHeight = ((mapH << 7) + (fitW - 1)) / fitW;
        }
        // Scaled map size, rounded up; with 640 and 351 this gives (81920+350)/351 = 234 pixels.
        this.miniWidth = ((mapW << 7) + (this.ratioWidth - 1)) / this.ratioWidth;
        this.miniHeight = ((mapH << 7) + (this.ratioHeight - 1)) / this.ratioHeight;
        // 2048 is one 16-pixel tile times 128, so this is one tile's minimap size rounded up;
        // ratio 351 gives 6.
        this.miniCellWidth = (2048 + (this.ratioWidth - 1)) / this.ratioWidth;
        this.miniCellHeight = (2048 + (this.ratioHeight - 1)) / this.ratioHeight;
        // Subtraction binds before the shift. Orientation 0 centres the minimap horizontally and
        // places it 3 pixels above the bottom edge. Orientation 1 right-aligns it with a 3-pixel
        // margin at y 24.
        this.miniX = this.miniOrientation == 0 ? screenW - this.miniWidth >> 1 : screenW - this.miniWidth - 3;
        this.miniY = this.miniOrientation == 0 ? screenH - this.miniHeight - 3 : 24;
    }

    /**
     * Draws in black. Text of up to 3 characters goes on one line; longer text puts its first 3
     * characters 17 pixels above `y` and the remainder at `y`. Null text throws.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setColor(0);

        int length;

        if ((length = text.length()) <= 3) {
            graphics.drawString(text, x, y, anchor);
        }
        else if (length > 3) {
            graphics.drawString(text.substring(0, 3), x, y - 17, anchor);
            graphics.drawString(text.substring(3), x, y, anchor);
        }
    }

    /**
     * Drops the monsters of the map (a spawn list with no monster in it).
     */
    public final void resetEnemies() {
        this.monsters = null;
    }

    private void clearUnits() {
        this.characters = null;

        System.gc();
    }

    /**
     * True when the hundreds digit is 9, for example 2950 gives 2950/100 = 29 and 29%10 = 9, or
     * for the three listed codes. Negative codes never match the digit test, because Java's
     * remainder keeps the sign.
     */
    private static boolean isStallMap(int mapId) {
        return ((mapId / 100 % 10 == 9 || mapId == 1041) || mapId == 1051) || mapId == 1131;
    }

    /**
     * Hit tests only while the current player's command is a chat command and only avatars with a
     * positive `bubbleType`. Each avatar's box spans 40 pixels either side of `posX`, 50 above and
     * 30 below `posY`. The first hit index wins, and -1 means none; `instance.currentPlayer` must
     * not be null.
     */
    public final int findPlayerAt(int x, int y) {
        if (isStallMap(instance.currentPlayer.mapId) && this.nearbyPlayers.size() > 0) {

            for (int i = 0; i < this.nearbyPlayers.size(); i++) {
                PlayerAvatar avatar = (PlayerAvatar) this.nearbyPlayers.elementAt(i);
                int posX = avatar.posX;
                int posY = avatar.posY;
                if (avatar.bubbleType > 0 && DrawUtils.pointInRect(x, y, posX - 40, posY - 50, 80, 80)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Uses fixed coordinates for a 240-pixel-wide layout. Only the background draw is guarded, so
     * the other images must be loaded, since a null image makes `drawImage` throw.
     */
    private void drawStatusScreen(Graphics graphics) {
        try {
            graphics.drawImage(this.bgImage, 0, 0, 0);
        } catch (Exception exception) {
        }

        graphics.drawImage(this.bottomLeft, 0, 235, 0);

        graphics.drawImage(this.bottomRight, 215, 235, 0);

        graphics.setColor(4204316);
        graphics.fillRect(0, 258, 240, 63);

        graphics.setColor(6188397);
        graphics.fillRect(0, 32, 240, 205);

        DrawUtils.drawDigits(graphics, backgroundArt, 4, 34, 17, 22, 3, true, 1);

        graphics.drawImage(this.iconImage, 34, 2, 20);

        // Six slots 32 pixels apart starting at x 24, with the second image drawn over the first
        // at an 8-pixel offset.
        for (int i = 0; i < 6; i++) {
            graphics.drawImage(this.dialogImage, 24 + (i << 5) + 8, 236, 0);

            graphics.drawImage(this.mainMenuImage3, 24 + (i << 5), 236, 0);
        }

        // White leader lines that connect the labels below to parts of the screen.
        graphics.setColor(16777215);
        graphics.drawLine(75, 20, 75, 50);
        graphics.drawLine(75, 50, 95, 50);
        graphics.drawLine(60, 5, 60, 70);
        graphics.drawLine(60, 70, 80, 70);
        graphics.drawLine(45, 5, 45, 90);
        graphics.drawLine(45, 90, 65, 90);
        graphics.drawLine(30, 25, 30, 110);
        graphics.drawLine(30, 110, 50, 110);
        graphics.drawLine(15, 20, 15, 130);
        graphics.drawLine(15, 130, 30, 130);

        graphics.drawLine(190, 30, 190, 50);
        graphics.drawLine(175, 50, 190, 50);
        graphics.drawLine(230, 25, 230, 130);
        graphics.drawLine(215, 130, 230, 130);

        graphics.drawLine(10, 160, 10, 235);
        graphics.drawLine(10, 160, 25, 160);
        graphics.drawLine(45, 235, 45, 205);
        graphics.drawLine(45, 205, 60, 205);
        graphics.drawLine(215, 170, 230, 170);
        graphics.drawLine(230, 170, 230, 235);

        graphics.drawString("\u9b54\u6cd5\u503c", 97, 40, 0);
        graphics.drawString("\u751f\u547d\u503c", 80, 60, 0);
        graphics.drawString("\u804c\u4e1a", 67, 84, 0);
        graphics.drawString("\u7b49\u7ea7", 52, 105, 0);
        graphics.drawString("\u4eba\u7269\u5934\u50cf", 33, 125, 0);
        graphics.drawString("\u70b9\u51fb\u5de6\u952e", 27, 150, 0);
        graphics.drawString("\u5f39\u51fa\u64cd\u4f5c\u83dc\u5355", 27, 170, 0);
        graphics.drawString("\u6280\u80fd\u62e6#\u952e\u53ef\u5207\u6362", 62, 195, 0);
        graphics.drawString("\u7ecf\u9a8c\u503c", 140, 40, 0);

        graphics.drawString("\u5e74\u4ee3\u663e\u793a", 156, 124, 0);

        graphics.drawString("\u70b9\u51fb\u53f3\u952e", 142, 154, 0);
        graphics.drawString("\u663e\u793a\u5468\u56f4\u73a9\u5bb6", 142, 174, 0);
        graphics.drawString("\u804a\u5929\u680f  \u70b9\u51fb0\u952e", 120, 270, 17);
        graphics.drawString("\u53ef\u4ee5\u5feb\u901f\u8fdb\u5165\u804a\u5929", 120, 290, 17);
    }

    /**
     * Nulls the images that `drawStatusScreen` draws; they must be reloaded before that screen is
     * painted again.
     */
    private void releaseImages() {
        this.backgroundArt = null;

        this.iconImage = null;

        this.mainMenuImage3 = null;

        this.dialogImage = null;

        this.bottomLeft = null;

        this.bottomRight = null;
    }

    /**
     * `kind` selects the title, label, maximum length and constraints; MIDP constraint 0 is ANY
     * and 2 is NUMERIC. Kind 0 adds a popup choice group (type 4) with two options. An unknown
     * kind leaves the maximum length at 0, which makes the `TextField` constructor throw
     * `IllegalArgumentException`. The kind is kept in `editIndex`.
     */
    public final void showMailForm(int kind) {
        this.editIndex = kind;

        int maxLength;
        int inputType = maxLength = 0;
        String title = "";
        String label = "";

        switch (kind) {
            case 0:
                title = "\u8f93\u5165\u6536\u4ef6\u4eba\u59d3\u540d\u6216ID";
                this.choiceGroup = new ChoiceGroup("\u9009\u62e9\u6536\u4ef6\u4eba\u6807\u793a", ChoiceGroup.POPUP);
                this.choiceGroup.append("\u6536\u4ef6\u4eba\u59d3\u540d", null);
                this.choiceGroup.append("\u6536\u4ef6\u4ebaID", null);
                inputType = 0;
                maxLength = 10;
                break;
            case 1:
                title = "\u8f93\u5165\u90ae\u4ef6\u6807\u9898";
                label = "\u6807\u9898";
                inputType = 0;
                maxLength = 5;
                break;
            case 2:
                title = "\u8f93\u5165\u90ae\u4ef6\u5185\u5bb9\uff0c\u6700\u591a\u4e0d\u8d85\u8fc730\u5b57";
                label = "\u90ae\u4ef6\u5185\u5bb9";
                inputType = 0;
                maxLength = 30;
                break;
            case 3:
                title = "\u8f93\u5165\u90ae\u5bc4\u91d1\u94b1";
                label = "\u8f93\u5165\u6570\u91cf";
                inputType = 2;

                maxLength = 8;
                break;
            case 4:
                title = "\u8f93\u5165\u53d6\u4fe1\u6240\u9700\u91d1\u5e01\u6570\u91cf";
                label = "\u8f93\u5165\u6570\u91cf";
                inputType = 2;

                maxLength = 8;
                break;
        }

        this.form = new Form(title);
        // The priorities order the two commands on the form.
        Command ok = new Command("\u786e\u5b9a", Command.OK, 0);
        Command cancel = new Command("\u53d6\u6d88", Command.CANCEL, 1);

        this.inputField = new TextField(label, "", maxLength, inputType);

        this.form.addCommand(ok);
        this.form.addCommand(cancel);

        if (this.choiceGroup != null) {
            this.form.append(this.choiceGroup);
        }
        this.form.append(this.inputField);

        this.form.setCommandListener(this);

        this.midlet.display.setCurrent(this.form);
    }

    private void resetForms() {
        this.form = null;
        this.sendCommand = null;
        this.backCommand = null;
        this.inputField = null;
        this.chatField = null;
        this.choiceGroup = null;
    }

    /**
     * Stores the recipient and marks input as pending. The send and back commands are created once
     * and then reused. A form is built and wired only when none exists. The state switches to -11
     * before the form is shown.
     */
    public final void openMailComposer(byte lobby, long recipientId, String recipientName, int actionType) {
        this.inputMode = lobby;
        this.lastPing = recipientId;
        this.lobbyName = recipientName;
        this.mailStatus = 1;

        this.awaitingInput = true;

        if (this.sendCommand == null) {

            this.sendCommand = new Command("\u53d1\u9001", Command.OK, 2);

            this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
        }

        // A fresh 60-character field whose label includes the recipient name is created on every
        // call.
        this.inputField = new TextField(new StringBuffer().append("\u53d1\u9001\u7ed9\uff1a").append(this.lobbyName).toString(), "", 60, TextField.ANY);

        if (this.form == null) {
            this.form = new Form("\u77ed\u4fe1\u53d1\u9001");
            this.form.addCommand(this.sendCommand);

            this.form.addCommand(this.backCommand);

            this.form.append(this.inputField);

            this.form.setCommandListener(this);
        }

        setState((byte) -11, false);

        this.midlet.display.setCurrent(this.form);
    }

    /**
     * Restores the idle mail state, with -1 marking no input mode. The commands are kept for reuse
     * by the next `openMailComposer` call.
     */
    public final void resetMailState() {
        this.inputMode = -1;
        this.lastPing = 0L;
        this.lobbyName = null;
        this.mailStatus = 0;
        this.inputField = null;
        this.form = null;

        this.awaitingInput = false;
    }

    /**
     * Advances state 42 to 55 and 43 to 44; every other state is ignored.
     */
    public final void handleKeyAction() {
        switch (currentState) {
            case 42:
                setState((byte) 55, false);
                break;
            case 43:
                setState((byte) 44, false);
                break;
        }
    }

    public final void setSendEnabled(boolean flag) {
        this.helpFromWorld = flag;
    }

    public final void setMenuItems(String[] values) {
        this.labels = values;
    }

    public final void setOptionItems(String[] values) {
        this.listItems = values;
    }

    public final int getTickCount() {
        return this.labelIndex;
    }

    public final int getColumns() {
        return this.listIndex2;
    }

    public final byte getSubState() {

        return this.subState;
    }

    public final boolean isDialogOpen() {

        return this.connected;
    }

    public final boolean isReady() {

        return this.showMiniMap;
    }

    /**
     * State 1 tests a 50×25 box at (4, 290). State 2 tests the 27×22 corner at (0, 236), where
     * `bottomLeft` is drawn. Any other state returns false.
     */
    private static boolean hitTestLeftButton(int state, int x, int y) {
        switch (state) {
            case 1:
                return DrawUtils.pointInRect(x, y, 4, 290, 50, 25);
            case 2:
                return DrawUtils.pointInRect(x, y, 0, 236, 27, 22);
        }
        return false;
    }

    /**
     * Mirrors the left test on the right edge: 183+50 = 233 and 213+27 = 240.
     */
    private static boolean hitTestRightButton(int state, int x, int y) {
        switch (state) {
            case 1:
                return DrawUtils.pointInRect(x, y, 183, 290, 50, 25);
            case 2:
                return DrawUtils.pointInRect(x, y, 213, 236, 27, 22);
        }
        return false;
    }

    /*
     * Turns touch taps on a MIDP game canvas into game actions. pointerPressed checks overlays in a
     * fixed priority order: the chat overlay's page arrows, the hasFont flag, the confirm dialog, then
     * chatState's own panels. Only after those does it switch on the screen code in currentState. Most
     * screens turn a tap on the left or right soft-button area into key code 6 or 7 and pass it to
     * that screen's key handler, so taps and key presses take the same path. A few screens read
     * coordinates directly: the role cards, the HUD bar and its pop-up menus, a toggle grid, and two
     * scrolling lists. Shared state is held in static fields such as currentState and instance and in
     * the MailScreen object in chatState, whose fields the list screens change in place.
     */








    /**
     * A Canvas that also listens for the commands of the LCDUI form it builds, because it passes
     * itself to setCommandListener. pointerPressed is the MIDP callback that receives each tap.
     */
    private static int baseDelay = 300;
    private static int maxLength = 100;
    public static byte savedState = 0;
    private static int soundCounter = 0;
    public static String accountName;
    /**
     * Appended to ClientConfig.exitPageUrl by openUrlAndExit (the id= value of the page it opens).
     */
    public String exitUrlParam = "";
    /**
     * Picks the bottom-bar layout in state 30: 0 gives six 31-pixel item cells, and 1 gives four
     * 46-pixel tab cells with pop-up menus.
     */
    public byte currentScreen = 0;
    private byte tabState = 0;
    private int actionIndex = 0;
    private int scrollStep = 1;
    private int textScrollOffset = 0;
    private int charIndex = 0;
    private int centerHorizontalIndex = 0;
    private int centerVerticalIndex = 0;
    private int colorCycleState = 0;
    private boolean barFlag = false;
    private byte animFrameAlt = 0;
    /**
     * When true on screen 1 of state 30, a tap above the bottom bar is read as a pop-up menu row
     * pick.
     */
    public boolean menuOpen = false;

    /**
     * Handles one tap; the first matching check wins and nothing else runs. Hit boxes are fixed
     * pixel rectangles, and the right-edge ones end at x = 240.
     */
    public final void pointerPressed(int x, int y) {
        // While the overlay is active it takes every tap, and taps outside its two arrow pairs do
        // nothing.
        if (chatState.isActive) {
            // The left arrows at the top (0,32) and bottom (0,236) both select page 0; the
            // mirrored pair on the right selects page 1.
            if (DrawUtils.pointInRect(x, y, 0, 32, 40, 22)
                    || DrawUtils.pointInRect(x, y, 0, 236, 27, 22)) {
                chatState.switchOverlayPage(0);
            } else if (DrawUtils.pointInRect(x, y, 200, 32, 40, 22)
                    || DrawUtils.pointInRect(x, y, 213, 236, 27, 22)) {
                chatState.switchOverlayPage(1);
            }
        } else if (hasFont) {
            hasFont = false;
            accountStatus = -1;
        } else if (actionPending) {
            // The two dialog buttons sit side by side at y 170. They are forwarded as key codes 6
            // and 7 so the dialog's key handler does the work.
            if (DrawUtils.pointInRect(x, y, 50, 170, 68, 20)) {
                handleSubKey(6);
            } else if (DrawUtils.pointInRect(x, y, 120, 170, 70, 20)) {
                handleSubKey(7);
            }
        } else if (instance.chatState.isHidden
                || instance.chatState.isFlagged
                || instance.chatState.isExpanded) {
            // If any of these three flags is set, chatState.onPointerPressed gets the raw
            // coordinates, and no per-state handling runs.
            instance.chatState.onPointerPressed(x, y);
        } else {
            // Most cases follow one pattern: a tap on the left button becomes key 6 and one on the
            // right becomes key 7 for that screen's handler. The first argument of
            // hitTestLeftButton and hitTestRightButton is 1 for states 7 to 18 and 2 for the rest.
            switch (currentState) {
                // The negative states each forward to the chatState handler named for them.
                case -10:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyStateNeg10(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyStateNeg10(7);
                    }
                    break;
                case -6:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyStateNeg6(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyStateNeg6(7);
                    }
                    break;
                case -5:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyStateNeg5(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyStateNeg5(7);
                    }
                    break;
                case -4:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyStateNeg4(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyStateNeg4(7);
                    }
                    break;
                case -2:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyStateNeg2(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyStateNeg2(7);
                    }
                    break;
                case -1:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyStateNeg1(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyStateNeg1(7);
                    }
                    break;
                // The renderer gets the raw point with mode 6 instead of a button test.
                case 6:
                    Renderer.getInstance().tap(x, y, (byte) 6);
                    break;
                case 7:
                    // The box at (54,93), 113 by 46 pixels, leads to state 110 and is checked
                    // before the soft buttons. The left button passes the dialog's current result
                    // to handleLoginAction, and the right button returns to state 6. A tap on one
                    // of the seven buttons (0-6) acts as that button.
                    if (DrawUtils.pointInRect(x, y, 54, 93, 113, 46)) {
                        setState((byte) 110, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleLoginAction(ComponentGroup.activeTab.getAttributes());
                    } else if (hitTestRightButton(1, x, y)) {
                        setState((byte) 6, false);
                    } else {
                        for (int i = 0; i <= 6; i++) {
                            if (DrawUtils.pointInRect(x, y, buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height)) {
                                handleLoginAction(i);
                                break;
                            }
                        }
                    }
                    break;
                case 9:
                    if (hitTestLeftButton(1, x, y)) {
                        handleMenuKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleMenuKey(7);
                    }
                    break;
                case 10: {
                    // Card areas use strict inequalities, so a tap exactly on a card's border line
                    // selects neither card. Selecting the left card clears the right card's
                    // selected and highlighted flags, so only one card shows as chosen.
                    if (x > 20 && x < 113 && y > 52 && y < 151) {
                        selectedSlot = 0;
                        cardWidgets[0].setSelected(true);
                        cardWidgets[1].setSelected(false);
                        cardWidgets[1].setHighlighted(false);
                    } else if (x > 125 && x < 218 && y > 52 && y < 151) {
                        selectedSlot = 1;
                        cardWidgets[0].setSelected(false);
                        cardWidgets[0].setHighlighted(false);
                        cardWidgets[1].setSelected(true);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleRoleSelect(ComponentGroup.activeTab, 6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleRoleSelect(ComponentGroup.activeTab, 7);
                    } else if (rootScreen.getParent() != null && buttons2[9] != null
                            && DrawUtils.pointInRect(x, y, buttons2[9].getX(), buttons2[9].getY(), buttons2[9].getWidth(), buttons2[9].getHeight())) {
                        // The delete button is reachable only when rootScreen has a current item and
                        // buttons2[9] exists. It opens an LCDUI form with a numeric TextField of
                        // at most 11 characters.
                        int len = 11;
                        String title = "删除角色", label = "手机号：";
                        activeTab = 1;
                        // Must run before the assignment below, or stateBeforeDelete would receive 126
                        // instead of the earlier screen code.
                        stateBeforeDelete = currentState;
                        currentState = 126;
                        form = new Form(title);
                        Command okCmd = new Command("确定", Command.OK, 0);
                        Command cancelCmd = new Command("取消", Command.CANCEL, 1);
                        inputField = new TextField(label, "", len, TextField.NUMERIC);
                        form.append(inputField);
                        form.addCommand(okCmd);
                        form.addCommand(cancelCmd);
                        // This Game receives the form's OK and Cancel commands. Once setCurrent
                        // shows the form, the canvas is no longer on screen, so it gets no taps
                        // until the display is switched back.
                        form.setCommandListener(this);
                        midlet.display.setCurrent(form);
                    }
                    break;
                }
                case 11: {
                    // Taps are ignored while pageIndex is negative.
                    if (pageIndex >= 0) {
                        if (hitTestLeftButton(1, x, y)) {
                            handleAppearanceKey(6);
                        } else if (hitTestRightButton(1, x, y)) {
                            handleAppearanceKey(7);
                        }
                    }
                    break;
                }
                case 13:
                    // The box height is (height + 2) << 2, because + binds tighter than <<. A
                    // 20-pixel button gives an 88-pixel box from its top edge. A hit leads to
                    // state 111 ahead of the soft buttons.
                    if (buttons2[0] != null && DrawUtils.pointInRect(x, y, buttons2[0].getX(), buttons2[0].getY(), buttons2[0].getWidth(), buttons2[0].getHeight() + 2 << 2)) {
                        setState((byte) 111, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleAccountKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleAccountKey(7);
                    }

                    break;
                case 14:
                    // The same enlarged box as in state 13, here leading to state 112.
                    if (buttons2[0] != null && DrawUtils.pointInRect(x, y, buttons2[0].getX(), buttons2[0].getY(), buttons2[0].getWidth(), buttons2[0].getHeight() + 2 << 2)) {
                        setState((byte) 112, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handlePasswordChangeKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handlePasswordChangeKey(7);
                    }

                    break;
                case 16:
                    // Here the shift is by one, so a 20-pixel button gives (20 + 2) << 1 = 44
                    // pixels of height. A hit leads to state 113.
                    if (buttons2[0] != null && DrawUtils.pointInRect(x, y, buttons2[0].getX(), buttons2[0].getY(), buttons2[0].getWidth(), buttons2[0].getHeight() + 2 << 1)) {
                        setState((byte) 113, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleRecoveryKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleRecoveryKey(7);
                    }
                    break;
                case 18:
                    if (hitTestLeftButton(1, x, y)) {
                        handleAboutKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleAboutKey(7);
                    }
                    break;
                case 19:
                    if (hitTestLeftButton(2, x, y)) {
                        handleHelpKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        handleHelpKey(7);
                    }
                    break;
                case 30:
                    if (hitTestLeftButton(2, x, y)) {
                        handleKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        handleKey(7);
                    } else if (!showMiniMap && DrawUtils.pointInRect(x, y, 27, 236, 186, 22)) {
                        // bottom bar cells are 31 px wide on screen 0 and 46 px wide on screen 1
                        int slot = (x - 27) / (subState == 0 ? 31 : 46);
                        // Example: x = 120 gives (120 - 27) / 31 = 3 on screen 0 and (120 - 27) /
                        // 46 = 2 on screen 1. The 186-pixel bar holds six whole 31-pixel cells but
                        // only four 46-pixel ones, so slot 4 on screen 1 (from x = 211) is dropped
                        // by the range check below.
                        switch (subState) {
                            case 0:
                                // Item slots are used only when the player's mode is 0 or 1; in
                                // any other mode the tap does nothing.
                                if (slot >= 0 && slot <= 5
                                        && (instance.currentPlayer.state == 0 || instance.currentPlayer.state == 1)) {
                                    instance.currentPlayer.useShortcut(slot);
                                }
                                break;
                            case 1:
                                if (slot >= 0 && slot <= 3) {
                                    // The chosen tab is stored in GameHud.selectedTab first,
                                    // because applyTabSelection acts on that value.
                                    GameHud.selectedTab = (byte) slot;
                                    applyTabSelection();
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (subState == 1 && connected) {
                        // Each pop-up menu column is 50 pixels wide, starting at 23 + tab * 50
                        // (23, 73 or 123). Tab 3 is the exception: it is placed at 150 rather than
                        // 173.
                        int left = 23 + GameHud.selectedTab * 50;
                        if (GameHud.selectedTab == 3) {
                            left = 150;
                        }
                        int row;
                        if (x >= left && x <= left + 50) {
                            // menu rows are 20 px high, stacked upwards from y = 236
                            row = (236 - y) / 20;
                            // Rows outside the open tab's array become -1. Example: y = 195 gives
                            // (236 - 195) / 20 = 2, which is accepted only if that tab has at
                            // least three entries.
                            switch (GameHud.selectedTab) {
                                case 0:
                                    row = row >= 0 && row < mainMenuItems.length ? row : -1;
                                    break;
                                case 1:
                                    row = row >= 0 && row < menuNames.length ? row : -1;
                                    break;
                                case 2:
                                    row = row >= 0 && row < systemMenuItems.length ? row : -1;
                                    break;
                                case 3:
                                    row = row >= 0 && row < listItems.length ? row : -1;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            row = -1;
                        }
                        // A valid row is stored in listIndex2 and confirmed through
                        // handleKey(6), the same call a left-button tap makes in this state.
                        if (row != -1) {
                            listIndex2 = row;
                            handleKey(6);
                        }
                    }
                    break;
                case 33:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState33(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState33(7);
                    }
                    break;
                case 35:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState35(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState35(7);
                    }
                    break;
                case 36:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState36(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState36(7);
                    }
                    // the boxes of 系统设置's two rows (y 65 and 90), as in 85: x 115 off, x 200 on
                    for (int row = 0; row < 2; row++) {
                        if (y > 65 + row * 25 && y < 85 + row * 25 && (x > 115 && x < 140 || x > 200 && x < 225)) {
                            chatState.setSwitch36(row, x > 200);
                        }
                    }
                    break;
                case 37:
                    if (hitTestLeftButton(2, x, y)) {
                        // This state uses MailScreen's static handler rather than the chatState
                        // instance.
                        chatState.keyState37(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState37(7);
                    }
                    break;
                case 38:
                    // Only the right button responds in this state, as it does in states 46 and
                    // 83.
                    if (hitTestRightButton(2, x, y)) {
                        chatState.keyState38(7);
                    }
                    break;
                case 39:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState39(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState39(7);
                    }
                    break;
                case 41:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState41(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState41(7);
                    }
                    break;
                case 42:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState42(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState42(7);
                    }
                    break;
                case 43:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState43(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState43(7);
                    }
                    break;
                case 44:
                // States 44 and 55 share the actionPanel held by instance instead of going through
                // chatState.
                case 55:
                    if (hitTestLeftButton(2, x, y)) {
                        instance.actionPanel.handleKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        instance.actionPanel.handleKey(7);
                    }
                    break;
                case 45:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState45(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState45(7);
                    }
                    break;
                case 46:
                    if (hitTestRightButton(2, x, y)) {
                        chatState.keyState46(7);
                    }
                    break;
                case 47:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState47(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState47(7);
                    }
                    break;
                case 48:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState48(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState48(7);
                    }
                    break;
                case 50:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState50(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState50(7);
                    }
                    break;
                case 52:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState52(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState52(7);
                    }
                    break;
                case 53:
                    if (hitTestLeftButton(2, x, y)) {
                        // Only a left-button tap is handled here.
                        chatState.keyState53(6);
                    }
                    break;
                case 54:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState54(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState54(7);
                    }
                    break;
                case 59:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState59(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState59(7);
                    }
                    break;
                case 60:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState60(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState60(7);
                    }
                    break;
                case 62:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState62(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState62(7);
                    }
                    break;
                case 65:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState65(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState65(7);
                    }
                    break;
                case 80:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState80(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState80(7);
                    }
                    break;
                case 81:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState81(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState81(7);
                    }
                    break;
                case 82:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState82(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState82(7);
                    }
                    break;
                case 83:
                    if (hitTestRightButton(2, x, y)) {
                        // selectedIndex3 is reset to 0 before returning to state 30.
                        chatState.selectedIndex3 = 0;
                        instance.setState((byte) 30, false);
                    }
                    break;
                case 85:
                    // Two bottom corner squares both return to state 30. The other boxes form a
                    // toggle grid of four rows, top to bottom: the box starting at x 115 sets
                    // counters[row] to 1, and the box at x 200 sets it to 0. These are independent
                    // if statements, so every box is tested on each tap.
                    if (x > 0 && x < 25 && y > 235 && y < 260) {
                        instance.setState((byte) 30, false);
                    }
                    if (x > 215 && x < 240 && y > 235 && y < 260) {
                        instance.setState((byte) 30, false);
                    }
                    if (x > 115 && x < 140 && y > 65 && y < 85) {
                        instance.counters[0] = 1;
                    }
                    if (x > 200 && x < 225 && y > 65 && y < 85) {
                        instance.counters[0] = 0;
                    }
                    if (x > 115 && x < 140 && y > 90 && y < 110) {
                        instance.counters[1] = 1;
                    }
                    if (x > 200 && x < 225 && y > 90 && y < 110) {
                        instance.counters[1] = 0;
                    }
                    if (x > 115 && x < 140 && y > 120 && y < 140) {
                        instance.counters[2] = 1;
                    }
                    if (x > 200 && x < 225 && y > 115 && y < 135) {
                        instance.counters[2] = 0;
                    }
                    if (x > 115 && x < 140 && y > 145 && y < 165) {
                        instance.counters[3] = 1;
                    }
                    if (x > 200 && x < 225 && y > 145 && y < 165) {
                        instance.counters[3] = 0;
                    }
                    break;
                case 103:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState103(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState103(7);
                    }
                    break;
                case 104:
                    // The right corner exits to state 30 and zeroes gapX, categoryIndex and
                    // scrollPosition.
                    if (x > 214 && x < 239 && y > 236 && y < 256) {
                        chatState.selectedIndex3 = 0;
                        instance.setState((byte) 30, false);
                        chatState.gapX = 0;
                        chatState.categoryIndex = 0;
                        chatState.scrollPosition = 0;
                    }
                    // The left corner opens state 105 only when the list has at least one item.
                    if (x > 0 && x < 25 && y > 236 && y < 256) {
                        if (chatState.entryCount > 0) {
                            instance.setState((byte) 105, false);
                        }
                    }
                    // Up arrow. The list window has eight rows: categoryIndex is the highlighted
                    // row inside the window and gapX the number of rows scrolled past, so the
                    // chosen entry is categoryIndex + gapX. Moving up from row 0 scrolls by
                    // decrementing gapX; at the very top nothing moves. scrollPosition is stepped
                    // alongside and stops at 0.
                    if (x > 225 && x < 235 && y > 56 && y < 66) {
                        if (chatState.gapX > 0) {
                            if (chatState.categoryIndex == 0) {
                                chatState.categoryIndex = 0;
                                chatState.gapX--;
                            } else {
                                chatState.categoryIndex--;
                            }
                        } else {
                            if (chatState.categoryIndex == 0) {
                                chatState.categoryIndex = 0;
                            } else {
                                chatState.categoryIndex--;
                            }
                        }
                        if (chatState.scrollPosition == 0) {
                            chatState.scrollPosition = 0;
                        } else {
                            chatState.scrollPosition--;
                        }
                    }

                    // Down arrow. With eight or fewer items only the highlight moves, stopping at
                    // entryCount - 1. With more items the highlight moves down to row 7, and then
                    // gapX grows until the last entry is chosen. Example: entryCount 10, categoryIndex
                    // 7 and gapX 1 gives 8 < 9, so gapX becomes 2 and entry 9 is chosen.
                    if (x > 225 && x < 235 && y > 222 && y < 232) {
                        if (chatState.entryCount <= 8) {
                            if (chatState.categoryIndex == chatState.entryCount - 1) {
                                chatState.categoryIndex = chatState.entryCount - 1;
                            } else {
                                chatState.categoryIndex++;
                            }
                        } else {
                            if (chatState.categoryIndex + chatState.gapX < chatState.entryCount - 1) {
                                if (chatState.categoryIndex == 7) {
                                    chatState.categoryIndex = 7;
                                    chatState.gapX++;
                                } else {
                                    chatState.categoryIndex++;
                                }
                            }
                        }
                        // scrollPosition climbs on its own and is capped at entryCount - 1.
                        if (chatState.scrollPosition < chatState.entryCount - 1) {
                            chatState.scrollPosition++;
                        }
                    }
                    break;
                case 105:
                    // The right corner ends an edit whose craftPhase is 2 or 3 and sends packet
                    // 26. Otherwise it returns to state 104 with rowSpacing back at 8 and the list
                    // position cleared.
                    if (x > 214 && x < 239 && y > 236 && y < 256) {
                        if (chatState.showCrafting && (chatState.craftPhase == 2 || chatState.craftPhase == 3)) {
                            chatState.showCrafting = false;
                            chatState.craftPhase = 0;
                            NetworkClient.getInstance().sendPacket(26);
                        } else {
                            instance.setState((byte) 104, false);
                            chatState.rowSpacing = 8;
                            chatState.gapX = 0;
                            chatState.categoryIndex = 0;
                            chatState.scrollPosition = 0;
                        }

                    }

                    // The left corner sends packet 134 and starts an edit with craftPhase 1; the
                    // reply to 134 sets craftPhase to 2 or 3 with the result.
                    if (x > 0 && x < 25 && y > 236 && y < 256) {
                        NetworkClient.getInstance().sendPacket(134);
                        chatState.showCrafting = true;
                        chatState.craftPhase = 1;
                    }

                    // Up arrow: rowSpacing never drops below 8, and scrollPosition stops at 0.
                    if (x > 225 && x < 235 && y > 59 && y < 69) {
                        if (chatState.rowSpacing == 8) {
                            chatState.rowSpacing = 8;
                        } else {
                            chatState.rowSpacing--;
                        }
                        if (chatState.scrollPosition == 0) {
                            chatState.scrollPosition = 0;
                        } else {
                            chatState.scrollPosition--;
                        }
                    }
                    // Down arrow: both values step up while they are below a limit taken from the
                    // chosen entry e = categoryIndex + gapX, namely entryTags[e][0] +
                    // entryFlags[e][3] + entryFlags[e][4] + 4. Example: 5 + 2 + 1 + 4 = 12, so
                    // rowSpacing can go from 8 up to 12.
                    if (x > 225 && x < 235 && y > 222 && y < 232) {
                        if (chatState.rowSpacing < chatState.entryTags[chatState.categoryIndex + chatState.gapX][0] + chatState.entryFlags[chatState.categoryIndex + chatState.gapX][3] + chatState.entryFlags[chatState.categoryIndex + chatState.gapX][4] + 4) {
                            chatState.rowSpacing++;
                        }
                        if (chatState.scrollPosition < chatState.entryTags[chatState.categoryIndex + chatState.gapX][0] + chatState.entryFlags[chatState.categoryIndex + chatState.gapX][3] + chatState.entryFlags[chatState.categoryIndex + chatState.gapX][4] + 4) {
                            chatState.scrollPosition++;
                        }
                    }
                    break;
                // States 115, 120, 122, 124 and 125 all share keyState115. In the same
                // way, 116 and 117 share keyState116, and 118 and 119 share keyState118.
                case 115:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState115(7);
                    }
                    break;
                case 116:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState116(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState116(7);
                    }
                    break;
                case 117:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState116(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState116(7);
                    }
                    break;
                case 118:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState118(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState118(7);
                    }
                    break;
                case 119:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState118(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState118(7);
                    }
                    break;
                case 120:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState115(7);
                    }
                    break;
                case 122:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState115(7);
                    }
                    break;
                case 124:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState115(7);
                    }
                    break;
                case 125:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.keyState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.keyState115(7);
                    }
                    break;
                // States not listed ignore taps that got past the overlay checks above.
                default:
                    break;
            }
        }
    }
    public static int symbolCodes[] = new int[20];
    public static String symbolNames[] = new String[20];
    private static long itemStarttime = 0L;

    private static boolean isUseNETKeyPress = false;
    private byte currentLevel = 0;
    private byte levelLimit = 3;
    public int maxVisibleItems = 4;
    String loginName = null;
    String regAccount = "";
    String regExtra = "";
    String regPassword = "";
    String loginPassword = null;
    private LoginMenuImage menuImages[];
    private RoleCreateSlot roleSlots[];
    private boolean battleMode;
    private boolean autoBattle;
    private DialogScreen dialog;
    public short nextMapId;
    /**
     * Sender and text of the chat line GameHud.handleChatMessage is handling.
     */
    public static String chatSender;
    public static String chatContent;
    /**
     * Portal-list flags that Camera.loadEntries resets with a new portal table.
     */
    public boolean entryListShown;
    public boolean entrySelected;
    public boolean entryListChanged;
    /**
     * Reach in pixels of a plain melee attack (Monster.getRangeFor gives a warrior's plain attack
     * the same 48).
     */
    public static int meleeRange = 48;
    /**
     * Values ContactSync keeps on the canvas: the accept flag of C->S 32 (blacklistBadgeVisible),
     * the layout switch of C->S 48 (tradeMode) and its list mode (viewSource, -1 = list), the
     * choice byte of the trade request (buyMenuImage), the added-name flag (addedName), the
     * exp-change tick (expTick), the zone ids and map origin of the server list (serverIds,
     * mapOriginX, mapOriginY), the stall-closed, list-updating and session flags (stallClosed,
     * updating, sessionReady) and the server status of S->C 195 (serverKey, serverLevel,
     * serverTime, serverFlags).
     */
    public boolean blacklistBadgeVisible;
    public byte tradeMode;
    public byte viewSource;
    public byte buyMenuImage;
    public boolean addedName;
    public int expTick;
    public String[] serverIds;
    public int mapOriginX;
    public int mapOriginY;
    public boolean stallClosed;
    public boolean updating;
    public boolean sessionReady;
    public static short serverKey;
    public short serverLevel;
    public int serverTime;
    public int serverFlags;
    /**
     * Gathering timer, started at 30 when the gather reaches phase 2.
     */
    public int gatherDelay;
    public String answer;
    public String bannerText;
    public String dataRows[][];
    public String mapHints[];

		
private void handleMenuKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            // second confirm on a server entry connects to it
            if(serverListOpen && confirmCount == 1 && chatLines[cursorDepth] != null)
            {
                NetworkClient.getInstance().close();
                ClientConfig.serverUrl = dataRows[cursorDepth][focusRow];
                (new StringBuffer()).append("Cons.GameServerURL=").append(ClientConfig.serverUrl).toString();
                NetworkClient.getInstance();
                chatState.currentPlayerName = chatRows[cursorDepth][focusRow];
                NetworkClient.getInstance().sendPacket(3);
                setScroll(0, 20);
                setState((byte)15, true);
            }
            serverListOpen = true;
            confirmCount++;
        }
        label0:
        if(serverListOpen)
        {
            if(keycode == 1)
            {
                if(focusColumn == 0)
                    if(cursorDepth == 0) {
                        cursorDepth = 0;
						break label0;
                    } else {
                    cursorDepth--;
					break label0;
                    }
                    
                if(focusColumn == 1 && chatRows.length > 0)
                    if(focusRow == 0)
                    {
                        focusRow = 0;
						break label0;
                    } else
                    {
                        focusRow--;
						break label0;
                    }
                    		
            } else
            if(keycode == 2)
            {
                if(focusColumn == 0)
                    if(cursorDepth == serverNames.length - 1) {
                        cursorDepth = serverNames.length - 1;
						break label0;
                    } else {
                        cursorDepth++;
						break label0;
                    }
                if(focusColumn == 1 && chatRows[cursorDepth] != null)
                {
                    if(focusRow == chatRows[cursorDepth].length - 1) {
                        focusRow = chatRows[cursorDepth].length - 1;
						break label0;
                    } else {
                        focusRow++;
						break label0;
                    }
                }
            } else
            if(keycode == 3)
            {
                if(focusRow == 0 && focusColumn == 1)
                    focusColumn = 0;
            } else
            if(keycode == 4 && focusColumn == 0)
                focusColumn = 1;
        } else
		{
			if(keycode == 1)
			{
				if(cursorDepth == 0) {
					cursorDepth = 0;
				} else {
					cursorDepth--;
				}
			} else
			if(keycode == 2)
			{
				if(cursorDepth == serverNames.length - 1) {
					cursorDepth = serverNames.length - 1;
				} else {
					cursorDepth++;
				}
			}
		}
        if(keycode == 7)
            if(serverListOpen)
            {
                serverListOpen = false;
                confirmCount = 0;
                focusRow = 0;
            } else
            {
                setState((byte)7, false);
                focusColumn = 1;
                focusRow = 0;
                cursorDepth = 0;
            }
    }

    private void handleAccountKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            int status;
            switch(status = checkRegister(buttons2[0].getText(), buttons2[1].getText(), buttons2[2].getText(), buttons2[3].getText()))
            {
            default:
                break;

            case 1:
                setWaitMessage(true, "密码不一样");
                break;

            case 2:
                setWaitMessage(true, "不能有空项");
                break;
            }
        } else
        if(keycode == 7)
            if(rootScreen.getParent() != null)
            {
                rootScreen.setParent(null);
                setState((byte)13, false);
            } else
            {
                setState((byte)6, false);
            }
    }

    private void handleAboutKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            setState((byte)6, false);
        } else
        {
            if(keycode == 7)
            {
                setState((byte)6, false);
                return;
            }
            if(keycode == 1)
            {
                if(aboutScroll > 0)
                    aboutScroll--;
            } else
            if(keycode == 2 && aboutScroll + 10 < aboutLines.length)
                aboutScroll++;
        }
    }

    private void handleHelpKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            if(helpFromWorld)
            {
                setState((byte)30, false);
                releaseImages();
            } else
            {
                setState((byte)6, false);
            }
        } else
        if(keycode == 7)
            if(helpFromWorld)
            {
                setState((byte)30, false);
                releaseImages();
            } else
            {
                setState((byte)6, false);
            }
    }

    private void handlePasswordChangeKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            int status;
            switch(status = checkPasswordChange(buttons2[0].getText(), buttons2[1].getText(), buttons2[2].getText(), buttons2[3].getText()))
            {
            default:
                break;

            case 1:
                setWaitMessage(true, "不能有空项");
                break;

            case 2:
                setWaitMessage(true, "二次输入不一样");
                break;
            }
        } else
        if(keycode == 7)
            if(rootScreen.getParent() != null)
                rootScreen.setParent(null);
            else
                setState((byte)7, false);
    }

    private void handleRecoveryKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            int status;
            switch(status = checkRecovery(buttons2[0].getText(), buttons2[1].getText()))
            {
            default:
                break;

            case 1:
                setWaitMessage(true, "不能有空项");
                break;
            }
        } else
        if(keycode == 7)
            if(rootScreen.getParent() != null)
            {
                rootScreen.setParent(null);
                setState((byte)13, false);
            } else
            {
                setState((byte)7, false);
            }
    }

    /**
     * The buttons of the login screen (state 7), numbered 0-6 by assignIndexes: the two 保 存
     * boxes, 登 陆 游 戏, 注 册 帐 号, 修 改 密 码, 取 回 密 码 and 免注册体验游戏. Logging in
     * remembers the two boxes with the account and password (saveAccount; initLoginScreen reads
     * them back) and sends packet 2 to the login server from the loading screen (15); its answer
     * opens the server list (9).
     */
    private void handleLoginAction(int index)
    {
        switch(index)
        {
        case 0:
        case 1:
            checkBoxes[index].setChecked(!checkBoxes[index].isChecked());
            break;

        case 2:
            accountName = buttons2[0].getText();
            accountPassword = buttons2[1].getText();
            if(accountName.equals("") || accountPassword.equals(""))
            {
                setWaitMessage(true, "不能有空项");
                break;
            }
            battleMode = checkBoxes[0].isChecked();
            autoBattle = checkBoxes[1].isChecked();
            saveAccount();
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            NetworkClient.getInstance().sendPacket(2);
            setState((byte)15, true);
            setScroll(0, 20);
            break;

        case 3:
            setState((byte)13, false);
            break;

        case 4:
            setState((byte)14, false);
            break;

        case 5:
            setState((byte)16, false);
            break;

        case 6:
            // Play without an account: the login packet goes out with an empty account and
            // password, and the login server answers as for any login.
            accountName = "";
            accountPassword = "";
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            NetworkClient.getInstance().sendPacket(2);
            setState((byte)15, true);
            setScroll(0, 20);
            break;
        }
    }

    private void handleRoleSelect(MenuNode menuNode, int keycode)
    {
        if(confirmPending)
        {
            confirmPending = false;
            scrollY = 0;
            setState((byte)10, false);
        }
        if(menuNode == null)
            return;
        if(keycode == 7)
        {
            confirmPending = false;
            scrollY = 0;
            NetworkClient.getInstance().close();
            setState((byte)9, false);
            clearUnits();
        } else
        {
            int status;
            if((status = menuNode.getAttributes()) < 0)
                return;
            switch(status)
            {
            case 0:
                if(keycode == 4)
                {
                    selectedSlot = 1;
                    cardWidgets[0].setHighlighted(false);
                    cardWidgets[1].setHighlighted(true);
                    return;
                }
                if(isKeyDown(13))
                {
                    cardWidgets[0].setHighlighted(true);
                    cardWidgets[1].setHighlighted(false);
                    return;
                }
                if(keycode == 6 || keycode == 5)
                {
                    if(cardWidgets[0].hasRole)
                    {
                        setState((byte)15, true);
                        NetworkClient.getInstance().sendPacket(6);
                        setScroll(0, 10);
                    } else
                    {
                        setState((byte)11, false);
                    }
                    return;
                }
                break;

            case 1:
                if(keycode == 3)
                {
                    selectedSlot = 0;
                    cardWidgets[0].setHighlighted(true);
                    cardWidgets[1].setHighlighted(false);
                    return;
                }
                if(keycode == 2)
                {
                    cardWidgets[0].setHighlighted(false);
                    cardWidgets[1].setHighlighted(true);
                    return;
                }
                if(keycode == 6 || keycode == 5)
                {
                    if(cardWidgets[1].hasRole)
                    {
                        setState((byte)15, true);
                        NetworkClient.getInstance().sendPacket(6);
                        setScroll(0, 10);
                    } else
                    {
                        setState((byte)11, false);
                    }
                    return;
                }
                break;

            case 2:
                if(keycode == 6 || keycode == 5)
                {
                    if(cardWidgets[selectedSlot].hasRole)
                    {
                        setState((byte)15, true);
                        NetworkClient.getInstance().sendPacket(6);
                        setScroll(0, 10);
                    } else
                    {
                        setWaitMessage(true, "没有选中角色");
                    }
                    return;
                }
                if(keycode == 1)
                {
                    cardWidgets[0].setHighlighted(true);
                    cardWidgets[1].setHighlighted(false);
                    selectedSlot = 0;
                    return;
                }
                break;

            case 3:
                if(keycode == 6 || keycode == 5)
                {
                    if(cardWidgets[selectedSlot].hasRole)
                    {
                        setWaitMessage(true, "角色已创建");
                    } else
                    {
                        setState((byte)11, true);
                    }
                    return;
                }
                break;

            case 4:
                if(keycode == 6 || keycode == 5)
                {
                    if(cardWidgets[selectedSlot].hasRole)
                    {
                        // asks for the phone number before deleting the role
                        DialogScreen dialogScreen = new DialogScreen(16, 150, 0, 0, (byte)1, false, false);
                        TextButton2 textButton = new TextButton2(16, 150, 208, 25, "输入你的手机号码", 0, (byte)0, (byte)3, true);
                        buttons2[9] = new Button(16, 175, 208, 25, 11, (byte)0, "");
                        DialogScreen.show(buttons2[9]);
                        dialogScreen.addChild(textButton);
                        dialogScreen.addChild(buttons2[9]);
                        DialogScreen.assignIndexes(buttons2, 6);
                        rootScreen.setParent(dialogScreen);
                    } else
                    {
                        setWaitMessage(true, "无可删除角色");
                    }
                    return;
                }
                if(keycode == 7)
                    rootScreen.setParent(null);
                break;

            case 5:
                if(keycode == 6 || keycode == 5)
                {
                    setState((byte)6, false);
                    clearUnits();
                    clearReferences();
                    return;
                }
                break;

            case 6:
                if(keycode == 6 || keycode == 5)
                {
                    if(rootScreen != null && rootScreen.getParent() != null)
                    {
                        accountInput = buttons2[9].getText();
                        confirmName(accountInput);
                        return;
                    }
                    break;
                }
                if(keycode == 7)
                {
                    confirmPending = false;
                    scrollY = 0;
                }
                break;
            }
        }
    }

    private void handleAppearanceKey(int keycode)
    {
        if(pageIndex < 0)
            return;
        boolean flag = false;
        if(keycode == 6 || keycode == 5)
        {
            setState((byte)12, false);
            return;
        }
        if(keycode == 7)
        {
            appearance = null;
            characters[selectedSlot] = null;
            setState((byte)10, false);
            pageIndex = 0;
            return;
        }
        label0:
        switch(pageIndex)
        {
        default:
            break;

        case 0:
            if(keycode == 3)
            {
                appearance[0]--;
                appearance[0] = appearance[0] >= 1 ? appearance[0] : 3;
                flag = true;
            } else
            if(keycode == 4)
            {
                appearance[0]++;
                appearance[0] = appearance[0] <= 3 ? appearance[0] : 1;
                flag = true;
            } else
            if(keycode == 2) {
				pageIndex = 1;
				break label0;
            } else
            if(keycode == 1) {
				pageIndex = 4;
				break label0;
            }
            if(flag)
            {
                PlayerCharacter player = characters[selectedSlot];
                byte val = appearance[0];
                player.avatarVariant = val;
            }
            break;

        case 1:
            if(keycode == 3)
            {
                appearance[1]--;
                appearance[1] = appearance[1] >= 1 ? appearance[1] : 2;
                flag = true;
            } else
            if(keycode == 4)
            {
                appearance[1]++;
                appearance[1] = appearance[1] <= 2 ? appearance[1] : 1;
                flag = true;
            } else
            if(keycode == 2) {
				pageIndex = 2;
				break label0;
            } else
            if(keycode == 1) {
				pageIndex = 0;
				break label0;
            }
            if(flag)
            {
                if(characters[selectedSlot].hairVariant != appearance[1] || characters[selectedSlot].hairVariant == -1)
                    characters[selectedSlot].hairVariant = appearance[1];
                characters[selectedSlot].setPart((short)17, (short)0);
                characters[selectedSlot].setPart((short)17, (byte)(appearance[2] + 1));
                characters[selectedSlot].copyBodyFields();
            }
            break;

        case 2:
            if(keycode == 3)
            {
                appearance[2]--;
                appearance[2] = appearance[2] >= 0 ? appearance[2] : 2;
                flag = true;
            } else
            if(keycode == 4)
            {
                appearance[2]++;
                appearance[2] = appearance[2] <= 2 ? appearance[2] : 0;
                flag = true;
            } else
            if(keycode == 2) {
				pageIndex = 3;
				break label0;
            } else
            if(keycode == 1) {
				pageIndex = 1;
				break label0;
            }
            if(flag)
            {
                characters[selectedSlot].setPart((short)17, (short)0);
                characters[selectedSlot].setPart((short)17, (byte)(appearance[2] + 1));
                characters[selectedSlot].copyBodyFields();
            }
            break;

        case 3:
            if(keycode == 3)
            {
                appearance[3]--;
                appearance[3] = appearance[3] >= 0 ? appearance[3] : 0;
            } else
            if(keycode == 4)
            {
                appearance[3]++;
                appearance[3] = appearance[3] <= 0 ? appearance[3] : 0;
            } else
            if(keycode == 1)
                pageIndex = 2;
            else
            if(keycode == 2)
                pageIndex = 4;
            break;

        case 4:
            if(keycode == 6 || keycode == 5)
            {
                setState((byte)12, false);
                pageIndex = 0;
                return;
            }
            if(keycode == 1)
                pageIndex = 3;
            else
            if(keycode == 2)
                pageIndex = 0;
            break;
        }
        // highlight the label pair of the selected row
        for(int i = 0; i < 4; i++)
        {
            boolean selected = i == pageIndex;
            cursorItems[i << 1].setHighlighted(selected);
            cursorItems[(i << 1) + 1].setHighlighted(selected);
        }

    }

    private void showAddMaterialForm()
    {
        form = new Form("添加材料");
        Command cmdOk = new Command("\u786E\u5B9A", Command.OK, 0);
        Command cmdCancel = new Command("\u53D6\u6D88", Command.CANCEL, 1);
        inputField = new TextField((new StringBuffer()).append("\u8BF7\u8F93\u5165\u8981\u6DFB\u52A0\u7684").append(chatState.forgeLabel).append("\u7684\u6570\u91CF\uFF1A").toString(), "", 10, TextField.NUMERIC);
        form.append(inputField);
        form.addCommand(cmdOk);
        form.addCommand(cmdCancel);
        form.setCommandListener(this);
        midlet.display.setCurrent(form);
    }
    
    private String getQualityText()
    {
        switch(qualityMode)
        {
            case 0:
                return "已切换为高画质";
            case 1:
                return "已切换为中画质";
            case 2:
                return "已切换为低画质";
            case 3:
                return "仅显示NPC 按7键切换";
        }
        return "按7键切换";
    }

    
    private void setQuality(byte config)
    {
        qualityMode = config;
        if(optionFlags == null)
        {
            optionFlags = new byte[30];
        }
        for(int i = 0; i < optionFlags.length; i++)
        {
            if(ClientConfig.defaultAppearance[qualityMode][i] != -1)
            {
                optionFlags[i] = ClientConfig.defaultAppearance[qualityMode][i];
            }
        }
    }

    
    public final void saveFlags(DataBuffer dataBuffer)
    {
        dataBuffer.writeByte((byte)(qualityMode + 1));

        for(int i = 0; i < optionFlags.length; i++)
        {
            dataBuffer.writeByte(optionFlags[i]);
        }
    }

    
    public final void loadFlags(DataBuffer dataBuffer)
    {
        qualityMode = (byte)(dataBuffer.readByte() - 1);
        for(int i = 0; i < optionFlags.length; i++)
        {
            optionFlags[i] = dataBuffer.readByte();
        }
    }

    
    public final boolean getFlag(int index)
    {
        if(index >= 0 && index < 30)
        {
            return optionFlags[index] == 1;
        } else
        {
            return true;
        }
    }

    
    private void setFlag(int index, byte value)
    {
		if(index >= 0 && index < 30)
        {
			optionFlags[index] = value;
        }
    }

    
    public final void toggleFlag(int index)
    {
        if(index >= 0 && index < 30)
        {
			optionFlags[index] = (byte)(optionFlags[index] == 0 ? 1 : 0);
        }
    }

    
    public final void loadMapData(int index)
    {
		this.nextMapId = (instance.mapData[index])[0];
        this.effectCount = (mapData[index])[1] << 4;
        this.mapWidth = (mapData[index])[2] << 4;
        this.isLoading = (flags[index])[0];
        this.soundOn = flags[index][1];
        this.downFlag = (flags[index])[2];
        this.bannerText = hints[index];
        (new StringBuffer()).append("Next Map Id:").append(this.nextMapId).toString();
        (new StringBuffer()).append("Next Map changeX:").append(this.effectCount).toString();
        (new StringBuffer()).append("Next Map changeY:").append(this.mapWidth).toString();
        (new StringBuffer()).append("switch:").append(this.isLoading).toString();
        (new StringBuffer()).append("though:").append(this.soundOn).toString();
        (new StringBuffer()).append("down:").append(this.downFlag).toString();
    }

    
    public final void saveAccount()
    {
        byte options[] = new byte[2];
        options[0] = battleMode ? (byte)1 : 0;
        options[1] = autoBattle ? (byte)1 : 0;
        try
        {
            byte accountBytes[] = accountName.getBytes("UTF-8");
            byte passwordBytes[] = accountPassword.getBytes("UTF-8");
            RecordStoreManager.deleteStore("acount");
            RecordStoreManager.openStore("acount");
            RecordStoreManager.getRecordCount("acount");
            RecordStoreManager.addRecord("acount", options);
            RecordStoreManager.addRecord("acount", accountBytes);
            RecordStoreManager.addRecord("acount", passwordBytes);
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            RecordStoreManager.closeStore("acount");
        }
    }

    
    public final void setDetailLevel(int level)
    {
        subState = (byte)level;
    }

    private int checkRegister(String name, String pass, String confirmPassword, String answer)
    {
        byte result = 0;
        accountName = name;
        accountPassword = pass;
        this.answer = answer;
        if(!accountPassword.equals(confirmPassword))
            result = 1;
        else
        if(accountName.equals("") || accountPassword.equals("") || confirmPassword.equals("") || this.answer.equals(""))
        {
            result = 2;
        } else
        {
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            midlet.display.setCurrent(this);
            instance.showNetworkWait();
            NetworkClient.getInstance().sendPacket(1);
        }
        if(result != 0)
        {
            this.answer = "";
            accountPassword = "";
            accountName = "";
        }
        return result;
    }

    private int checkPasswordChange(String account, String oldPassword, String newPassword, String confirm)
    {
        byte result = 0;
        regAccount = account;
        regExtra = oldPassword;
        regPassword = newPassword;
        if(regAccount.equals("") || regPassword.equals("") || confirm.equals("") || regExtra.equals(""))
        {
            result = 1;
        } else
        if(!regPassword.equals(confirm))
        {
            result = 2;
        } else
        {
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            NetworkClient.getInstance().sendPacket(12);
            midlet.display.setCurrent(this);
            setState((byte)15, true);
            setScroll(0, 20);
        }
        if(result != 0)
        {
            regPassword = "";
            regExtra = "";
            regAccount = "";
        }
        return result;
    }

    private int checkRecovery(String username, String phone)
    {
        int result = 0;
        loginName = username;
        loginPassword = phone;
        if(loginName.equals("") || loginPassword.equals(""))
            result = 1;
        else
        {
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            NetworkClient.getInstance().sendPacket(13);
            midlet.display.setCurrent(this);
            setState((byte)15, true);
            setScroll(0, 20);
        }
        return result;
    }

    private void confirmName(String name)
    {
        accountInput = name;
        rootScreen.setParent(null);
        confirmPending = true;
        scrollY = 0;
        if(currentState == 126)
        {
            currentState = stateBeforeDelete;
            midlet.display.setCurrent(this);
            clearForm();
        }
    }
}
