/*
 * Switches the game's active screen. Each screen is a numbered state held in the static
 * currentState. setState first releases what the old state holds, then requests a garbage
 * collection, then lets the MailScreen in chatState react, then sets up the new state, and only
 * then records the new id. Setup does one of three things: it calls a MailScreen initStateN
 * method, it loads images, or it builds an LCDUI Form of TextFields with OK and Cancel commands
 * and puts it on the midlet's display. Both switches read currentState before it is overwritten,
 * so entry code can tell which state it came from.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * The Canvas registers itself as the CommandListener of every Form that setState builds, so OK and
 * Cancel on those forms are delivered back to this object.
 */
public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener{
    /**
     * Loaded while the Game is being constructed, before any state is entered.
     */
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    public static byte mode = (byte)1;
    private static int refreshDelay = 300;
    public static int[] itemIds = new int[20];
    public static String[] itemNames = new String[20];
    private static long lastTickTime = 0L;
    /**
     * Id of the active screen. setState writes it only as its last step, so both of its switches
     * compare the old id with the requested one.
     */
    public static byte currentState = 0;
    /**
     * Holds the id requested while state 15 is active and busy is false. A later request
     * overwrites it, so only the latest deferred id is kept; setState does not replay it itself.
     */
    public static byte pendingAction = 0;
    private static int frameCount = 0;
    /**
     * setState resets this to 0 when moving to a different id and leaves it unchanged when the
     * same id is requested again.
     */
    public static int chatCount = 0;
    private static int frameCount2 = 0;
    public static int scrollX = 0;
    private static boolean paused = false;
    /**
     * When true, a state change requested during state 15 happens at once instead of being stored
     * in pendingAction.
     */
    public static boolean busy = false;
    private static byte lastKey = 0;
    /**
     * setState reaches chatState through this static reference in states 50, 103, 44 and 55, so it
     * must be assigned before those transitions happen.
     */
    public static Game instance;
    /**
     * Every form state (12, 51, 58, 61, 66 to 72, 84, 110 to 113) calls midlet.display.setCurrent,
     * so this must be set before any of them is entered.
     */
    public MainMidlet midlet = null;
    private byte pageIndex = 0;
    public int selectedIndex = -1;
    private byte barWidth = 3;
    public ChoiceGroup choiceGroup = null;
    private Command backCommand = null;
    /**
     * Each form state replaces this with a new Form and the previous one is simply dropped. After
     * setCurrent the Canvas is no longer the displayed screen.
     */
    public Form form = null;
    /**
     * First TextField of the latest form. chatField holds the second, nameField the third and
     * confirmPasswordField the fourth. Only states 111 and 112 fill all four, and a form with
     * fewer fields leaves the rest as they were.
     */
    public TextField inputField = null;
    private int dialogIndex = 0;
    private int scrollY = 0;
    private byte subPage = 0;
    private int rowHeight = 20;
    public int cursor = 0;
    public int listIndex2 = 4;
    private int chatScroll = 0;
    private int focusColumn = 1;
    private int cursorDepth = 0;
    /**
     * Together with backImage, loaded on entry to state 9 when null and cleared when leaving 9, so
     * every visit to 9 reads both files again.
     */
    private Image backgroundDown = null;
    private Image backImage = null;
    private byte direction = -1;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * State 6 replaces this with a new two-slot array on every entry.
     */
    public PlayerCharacter[] characters = null;
    private int fieldCount = 0;
    private int cursorIndex = 0;
    private int ratioWidth = 0;
    public int displayOffset = 0;
    String defaultChannel = null;
    /**
     * Holds most per-screen data. setState pairs its freeStateN calls on exit with its initStateN
     * calls on entry, and calls afterStateChange between them.
     */
    public MailScreen chatState = new MailScreen();
    /**
     * anim and animFrame2 are byte copies of chatState.selectedIndex3 and scrollOffset2, saved
     * when leaving 50 for 51, 46 or 54. A value above 127 wraps, for example 200 is stored as -56.
     */
    private byte anim = 0;
    private byte animFrame2 = 0;
    public TextField chatField = null;
    private int listTop = 0;
    private int listBottom = 0;
    /**
     * Vector starts with room for one element and grows by one slot each time it fills.
     */
    public Vector hintQueue = new Vector<>(1, 1);
    private int pageCount = 1;
    /**
     * Starts with capacity 4 and grows by 2.
     */
    private Vector messageQueue = new Vector<>(4, 2);
    boolean drawGameScreen = true;
    private Image iconImage;
    private Image bgImage;
    private Image bottomLeft;
    private Image bottomRight;
    /**
     * This widget array and the ones declared alongside it (effectSet, panelSet, buttons2,
     * decorations, checkBoxes, buttons, cardWidgets) are created together on entry to state 6 when
     * effectSet is null. They are dropped together when leaving 30 while camera is set.
     */
    private CursorItem[] cursorItems;
    private byte listCursor;
    private TextButton[] buttons;
    private int menuCount;
    private Checkbox[] checkBoxes;
    /**
     * Reset through instance on entry to state 44 or 55.
     */
    public QuestInfo actionPanel;
    private RoleCreateSlot[] cardWidgets;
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
    private TextButton2[] effectSet;
    private int slotCount;
    private int slotIndex;
    /**
     * Leaving states 7, 10, 11, 13, 14, 16, 17, 18 or 30 calls clearNeighbors and then
     * releaseResources2. Only the exit from 30 also sets camera to null.
     */
    private DialogScreen camera;
    private ColorRectWidget[] decorations;
    private int itemCount;
    private String[] labels;
    private String[] menuLabels;
    private TextGridWidget[] panelSet;
    private Button[] buttons2;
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
     * Becomes true on the first entry to state 110; setState never resets it.
     */
    private boolean initialized = false;
    private TextField nameField = null;
    private TextField confirmPasswordField = null;
    private String chatText2 = "";
    private int activeTab;

    /**
     * Runs the full transition in this order: the state-15 deferral check, recording the target in
     * chatState.actionKey, updating chatCount, teardown chosen by the old id, System.gc,
     * afterStateChange, setup chosen by the new id, assigning currentState, and an optional scroll
     * reset. For example, going from 50 to 51 saves the list position and opens a two-digit
     * quantity form. Going back from 51 to 50 restores that position instead of calling
     * initState50.
     */
    public final void setState(byte newCloudID, boolean clearScroll) {
        // while state 15 is active the switch is deferred unless busy is set
        if ((currentState == 15 || currentState == 15) && !busy) {
            pendingAction = newCloudID;
            return;
        }

        // actionKey receives the target id even when the target equals the current state.
        chatState.actionKey = newCloudID;
        // For example, 35 to 35 keeps the counter, while 35 to 36 resets it to 0.
        chatCount = (newCloudID != currentState) ? 0 : chatCount;

        // release what the state being left holds
        switch (currentState) {
            // The data of state -10 is kept when moving to -11. Entry to -10 likewise skips
            // initStateNeg10 when coming from -11, so the two states share one set of data across
            // a round trip.
            case -10:
                if(newCloudID != -11){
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
                listCursor = (byte)0;
                break;

            // State 7 releases only when camera exists, and state 10 calls releaseResources2
            // either way. States 11 to 18 call camera.clearNeighbors directly, so camera must be
            // set while in those states.
            case 7:
                if(camera != null){
                    camera.clearNeighbors();
                    releaseResources2();
                }
                break;

            case 9:
                backImage = null;
                backgroundDown = null;
                break;

            case 10:
                if(camera != null){
                    camera.clearNeighbors();
                }
                releaseResources2();
                break;
            case 11:
                camera.clearNeighbors();
                releaseResources2();
                break;
            case 13:
                camera.clearNeighbors();
                releaseResources2();
                break;
            case 14:
                camera.clearNeighbors();
                releaseResources2();
                break;
            case 16:
                camera.clearNeighbors();
                releaseResources2();
                break;
            case 17:
                camera.clearNeighbors();
                releaseResources2();
                break;
            case 18:
                camera.clearNeighbors();
                releaseResources2();
                break;
            case 20:
                loadingScreen.release();
                loadingScreen = null;
                break;
            // Dropping the widget arrays here means the next entry to state 6 allocates them
            // again.
            case 30:
                if(camera != null){
                    camera.clearNeighbors();
                    releaseResources2();
                    camera = null;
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
                if((newCloudID != 51 && newCloudID != 46) && newCloudID != 54){
                    chatState.freeState50();
                }else{
                    // The saved values are written back by the entry case for 50 when returning
                    // from 51, 46 or 54. For example, index 5 and offset 2 come back as 5 and 2.
                    anim = (byte)instance.chatState.selectedIndex3;
                    animFrame2 = (byte)instance.chatState.scrollOffset2;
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
                if((newCloudID != -10) && newCloudID != -11){
                    instance.chatState.glowImage = null;
                    instance.chatState.hoverImage = null;
                    instance.chatState.badgeImage = null;
                    instance.chatState.pressedImage = null;
                    instance.chatState.countA = 0;
                    instance.chatState.blacklistBadgeVisible = 0;
                    instance.chatState.itemNames = null;
                    instance.chatState.itemIds2 = null;
                    instance.chatState.friendInfo = null;
                    instance.chatState.pageIndexA = 0;
                    instance.chatState.pageBase = 0;
                    instance.chatState.pageOffset = 0;
                    instance.chatState.flagA = 0;
                    instance.chatState.actionLabels4 = null;
                    instance.chatState.blacklistActions = null;
                    instance.chatState.enemyActions = null;
                    instance.chatState.pendingName = null;
                    instance.chatState.costTotal = 0L;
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
        switch (newCloudID){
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
                Renderer.getInstance().setLevel((byte)3);
                break;
            case 6:
                // Sets the Renderer level and loads the logo image on every entry. The widget
                // arrays below are created only when absent.
                Renderer instance2 = Renderer.getInstance();
                instance2.setLevel((byte)6);
                logoBackground = DrawUtils.loadImage("/LogoMenu_Background.png");
                listCursor = (byte)0;
                if (this.effectSet == null) {
                    this.effectSet = new TextButton2[15];
                    panelSet = new TextGridWidget[5];
                    buttons2 = new Button[10];
                    decorations = new ColorRectWidget[10];
                    checkBoxes = new Checkbox[5];
                    buttons = new TextButton[10];
                    cardWidgets = new RoleCreateSlot[5];
                    cursorItems = new CursorItem[8];
                }

                characters = new PlayerCharacter[2];

                break;

            case 9:
                listIndex2 = 0;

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

                this.form.setCommandListener((CommandListener)this);

                midlet.display.setCurrent(this.form);
                break;
            case 15:
                // While 15 is active, later setState calls are stored in pendingAction unless busy
                // is set.
                GameHud hud = GameHud.getInstance();
                hud.initLoading(0);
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
                chatState.detailLines2 = DrawUtils.splitEscapedText(16, chatState.selectedItem.text, 176);
                if(chatState.selectedItem != null){
                    chatState.selectedItem.release();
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
                    instance.chatState.selectedIndex3 = anim;
                    instance.chatState.scrollOffset2 = animFrame2;
                }
                else{
                    chatState.initState50();
                }
                break;
            case 51:
                // Quantity field is numeric with at most 2 digits, so it holds at most 99. Command
                // types 4 and 3 are the MIDP constants OK and CANCEL.
                form = new Form("输入数量(1-99)");
				Command confirmCommand1 = new Command("确定", 4, 0);
				Command cancelCommand1 = new Command("取消", 3, 1);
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
				Command cancelCommand3 = new Command("确定", 4, 0);
				Command drawCommand3 = new Command("取消", 3, 1);
                inputField = new TextField("丢弃数量：", "", 10, TextField.NUMERIC);
				form.append(inputField);
				form.addCommand(cancelCommand3);
				form.addCommand(drawCommand3);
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
                Command confirmCommand3 = new Command("确定", 4, 0);
				Command cancelCommand4 = new Command("取消", 3, 1);
                chatField = new TextField("签名",  "",30, TextField.ANY);
                form.append(chatField);
                form.addCommand(confirmCommand3);
                form.addCommand(cancelCommand4);
                form.setCommandListener(this);
				midlet.display.setCurrent(form);
                break;
            case 67:
                form = new Form("输入摊位名称");
                Command cancelCommand5 = new Command("确定", 4, 0);
				Command cancelCommand6 = new Command("取消", 3, 1);
                inputField = new TextField("名称", "",5, TextField.ANY);
                form.append(inputField);
                form.addCommand(cancelCommand5);
				form.addCommand(cancelCommand6);
				form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 68:
                form = new Form("输入摊位简介");
                Command cancelCommand7 = new Command("确定", 4, 0);
				Command cancelCommand8 = new Command("取消", 3, 1);
                inputField = new TextField("简介","",32, TextField.ANY);
                form.append(inputField);
                form.addCommand(cancelCommand7);
                form.addCommand(cancelCommand8);
				form.setCommandListener(this);
                midlet.display.setCurrent(form);
                break;
            case 69:
                // Two free-text fields of at most 6 characters, in inputField and chatField.
                form = new Form("输入你的密码");
                Command confirmCommand4 = new Command("确定", 4, 0);
				Command cancelCommand9 = new Command("取消", 3, 1);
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
                Command confirmCommand5 = new Command("确定", 4, 0);
				Command cancelCommand10 = new Command("取消", 3, 1);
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
                Command confirmCommand6 = new Command("确定", 4, 0);
				Command cancelCommand11 = new Command("取消", 3, 1);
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
                Command confirmCommand7 = new Command("确定", 4, 0);
				Command cancelCommand12 = new Command("取消", 3, 1);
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
                Command confirmCommand8 = new Command("确定", 4, 0);
				Command cancelCommand13 = new Command("取消", 3, 1);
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
                form.setCommandListener((CommandListener)this);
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
        currentState = newCloudID;

        // Only scrollX is reset here; other scroll fields depend on the per-state code above.
        if (clearScroll) {
            scrollX = 0;
        }

    }

}
