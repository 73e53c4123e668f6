/*
 * Main game canvas that holds the shared UI state and the helpers that act on it. Static fields
 * such as `instance`, `currentState`, `busy` and `itemNames` are read and reset from many places,
 * and several methods go through `instance` rather than `this`. Chat avatars live in
 * `chatMessages` and are looked up by id or by screen point. The class tears down images, units
 * and the network client when returning to a screen, lays out the minimap, and draws the help
 * overlay. Mail and short-message forms are shown through `midlet.display`, with `this` as their
 * command listener, and `resetForms` or `resetMailState` drop them afterwards.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class Game
extends Canvas
implements Runnable, CommandListener, ItemStateListener {
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    public static byte modeFlag = 1;
    /**
     * Fixed at 20 slots; `returnToScreen` overwrites every slot with an empty string, so callers
     * may rely on no slot being null after that.
     */
    public static String[] itemNames = new String[20];
    private static int baseCount = 100;
    public static String statusText = "";
    public static byte currentState = 0;
    private static byte lastKey = 0;
    public static byte pendingAction = 0;
    public static byte direction = 1;
    public static int chatCount = 0;
    public static int scrollX = 0;
    /**
     * `releaseEngine` stops this player and sets the field to null, so a second call does nothing.
     */
    static SoundPlayer currentMenu = null;
    public static String version = "2.0.0";
    private static boolean paused = false;
    public static boolean busy = false;
    private static Ticker chatTicker = new Ticker("\u60a8\u7684\u53d1\u8a00\u592a\u9891\u7e41");
    public byte subState = 0;
    public MainMidlet midlet = null;
    private byte loadState = 0;
    private byte loadTarget = 0;
    public int selectedIndex = -1;
    private byte barWidth = (byte)3;
    public ChoiceGroup choiceGroup = null;
    public int[] counters = new int[]{0, 0, 0, 0, 0};
    private Command backCommand = null;
    public Form form = null;
    private Command sendCommand = null;
    public TextField inputField = null;
    private int scrollX2 = 0;
    private int scrollY = 0;
    private byte pageIndex = 0;
    private int rowHeight = 20;
    public int cursor = 0;
    public int listIndex2 = 4;
    private int animFrame = 0;
    public Image avatarImage = null;
    public Image footerImage = null;
    public Image borderImage = null;
    public Image bodyImage = null;
    private byte direction2 = -1;
    private int offsetX = 0;
    private int dialogIndex = 0;
    public PlayerCharacter[] characters = null;
    public PlayerCharacter currentPlayer = null;
    private int bufferCount = 0;
    private int chatScroll = 0;
    public MailScreen chatState = new MailScreen();
    private byte anim = 0;
    public TextField chatField = null;
    private boolean inEdit = false;
    public boolean enableInput = true;
    public boolean connected = false;
    private boolean isBusy = false;
    private boolean chatEnabled = false;
    private Image iconImage;
    private Image bgImage;
    private Image bottomLeft;
    private Image bottomRight;
    private byte listCursor;
    private boolean awaitingInput;
    Image grassImage;
    Image rankImage;
    Image levelImage;
    /**
     * `returnToScreen` and `findMessageAt` dereference this static field, so it must be assigned
     * before either is called or they throw `NullPointerException`.
     */
    public static Game instance;
    Image coverImage;
    public Image[] animFrames;
    private Image mainMenuImage3;
    Image bannerImage;
    Image badgeImage;
    private Image dialogImage;
    Image buttonImage;
    Image arrowImage;
    Image checkImage;
    Image expBarImage;
    Image coinImage;
    Image cursorImage;
    public static Font[] fonts;
    private int cursorIndex;
    private int miniHeight;
    public byte inputMode;
    private int ratioWidth;
    private int ratioHeight;
    private int editIndex;
    public String lobbyName;
    public byte mailStatus;
    public long lastPing;
    private String[] labels;
    private String[] listItems;
    private Image backgroundArt;
    /**
     * Holds `PlayerAvatar` objects. `removeMessage` tolerates a null vector, but `findMessage` and
     * `findMessageAt` do not.
     */
    public Vector chatMessages;

    public static void releaseEngine() {
        if (currentMenu != null) {
            currentMenu.stop2();
            currentMenu = null;
        }
    }

    /**
     * Releases and removes the first avatar whose id matches. It returns at once, so the index
     * shift caused by `removeElementAt` never affects the scan; a missing id or a null vector
     * changes nothing.
     */
    public final void removeMessage(long messageId) {
        if (this.chatMessages != null) {

            for (int i = 0; i < this.chatMessages.size(); i++) {

                PlayerAvatar avatar = (PlayerAvatar) this.chatMessages.elementAt(i);
                if (avatar.id == messageId) {

                    avatar.releaseResources();
                    this.chatMessages.removeElementAt(i);

                    return;
                }
            }
        }
    }

    /**
     * Scans the whole vector without stopping, so if two avatars share an id the later one is
     * returned; returns null when none matches.
     */
    public final PlayerAvatar findMessage(long chatId) {
        PlayerAvatar chatContent = null;

        for (int i = 0; i < this.chatMessages.size(); i++) {

            if (((PlayerAvatar) this.chatMessages.elementAt(i)).id == chatId) {

                chatContent = (PlayerAvatar) this.chatMessages.elementAt(i);

            }
        }

        return chatContent;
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

        System.gc();
    }

    /**
     * Releases the selected unit's resources before dropping it; does nothing harmful when no unit
     * is selected.
     */
    private void releaseSelectedUnit() {
        if (this.currentPlayer != null) {
            this.currentPlayer.releaseResources();
        }
        this.currentPlayer = null;
    }

    public static void stopAudio() {
        NetworkClient.getInstance().close();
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
        String getMessage = "";

        int getType = Integer.parseInt(reward.substring(0, 1));
        switch (getType) {
            case 1:
                int times = Integer.parseInt(reward.substring(2, reward.length()));
                getMessage = new StringBuffer().append("\u5f97\u5230\u7ecf\u9a8c ").append(times).toString();
                break;
            case 5:
                int reputation = Integer.parseInt(reward.substring(2, reward.length()));
                getMessage = new StringBuffer().append("\u5f97\u5230\u58f0\u671b ").append(reputation).toString();
                break;
            case 6:
                int affection = Integer.parseInt(reward.substring(2, reward.length()));
                getMessage = new StringBuffer().append("\u5f97\u5230\u597d\u611f\u5ea6 ").append(affection).toString();
                break;
            case 2:
                int reward2 = Integer.parseInt(reward.substring(2, reward.length()));
                getMessage = new StringBuffer().append("\u5f97\u5230\u91d1\u94b1 ").append(reward2).toString();
                break;
            case 3:
                String name = reward.substring(2, reward.length());
                getMessage = new StringBuffer().append("\u5f97\u5230\u79f0\u53f7 ").append(name).toString();
                break;
        }
        return getMessage;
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
     * Shows the wait message and stores `loadState` 2 together with the target; nothing is loaded
     * here.
     */
    public final void startLoading(byte target) {
        setWaitMessage(true, "\u52a0\u8f7d\u8d44\u6e90\u8bf7\u7a0d\u5019...");
        this.loadState = 2;
        this.loadTarget = target;
    }

    // Chooses a horizontal or vertical minimap layout for the screen and derives its scale and position
    private void computeLayout(int screenW, int screenH) {
        // Map size in pixels: tile counts times 16.
        int mapW = Camera.tileCols << 4;
        int mapH = Camera.tileRows << 4;
        // Orientation 0 when the map is relatively wider than the screen, comparing truncated
        // integer ratios; otherwise 1, the rotated layout beside a side panel.
        this.direction2 = (byte) (mapW / screenW >= mapH / screenH ? 0 : 1);
        // Reserves margins: orientation 0 loses 22+73+8 pixels of height, and orientation 1 loses
        // 68+10 pixels of width.
        int areaW = this.direction2 == 0 ? screenW - 6 : screenW - 68 - 10;
        int areaH = this.direction2 == 0 ? screenH - 22 - 73 - 8 : screenH - 22 - 5;
        // In the rotated layout the fit dimensions swap, so the map width is fitted against the
        // area height.
        int fitW = this.direction2 == 0 ? areaW : areaH;
        int fitH = this.direction2 == 0 ? areaH : areaW;
        if (this.direction2 == 0) {
            // Scale in 1/128 fixed point, rounded up so the scaled map never exceeds the area. For
            // example, mapW 640 and fitW 234 give (81920+233)/234 = 351.
            this.ratioWidth = ((mapW << 7) + (fitW - 1)) / fitW;
            this.ratioHeight = ((mapH << 7) + (fitH - 1)) / fitH;
        } else {
            this.ratioWidth = ((mapW << 7) + (fitH - 1)) / fitH;
            this.ratioHeight = ((mapH << 7) + (fitW - 1)) / fitW;
        }
        // Scaled map size, rounded up; with 640 and 351 this gives (81920+350)/351 = 234 pixels.
        this.cursorIndex = ((mapW << 7) + (this.ratioWidth - 1)) / this.ratioWidth;
        this.miniHeight = ((mapH << 7) + (this.ratioHeight - 1)) / this.ratioHeight;
        // 2048 is one 16-pixel tile times 128, so this is one tile's minimap size rounded up;
        // ratio 351 gives 6.
        this.chatScroll = (2048 + (this.ratioWidth - 1)) / this.ratioWidth;
        this.bufferCount = (2048 + (this.ratioHeight - 1)) / this.ratioHeight;
        // Subtraction binds before the shift. Orientation 0 centres the minimap horizontally and
        // places it 3 pixels above the bottom edge. Orientation 1 right-aligns it with a 3-pixel
        // margin at y 24.
        this.offsetX = this.direction2 == 0 ? screenW - this.cursorIndex >> 1 : screenW - this.cursorIndex - 3;
        this.dialogIndex = this.direction2 == 0 ? screenH - this.miniHeight - 3 : 24;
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

    private void clearUnits() {
        this.characters = null;

        System.gc();
    }

    /**
     * True when the hundreds digit is 9, for example 2950 gives 2950/100 = 29 and 29%10 = 9, or
     * for the three listed codes. Negative codes never match the digit test, because Java's
     * remainder keeps the sign.
     */
    private static boolean isChatCommand(int code) {
        return ((code / 100 % 10 == 9 || code == 1041) || code == 1051) || code == 1131;
    }

    /**
     * Hit tests only while the current player's command is a chat command and only avatars with a
     * positive `bubbleType`. Each avatar's box spans 40 pixels either side of `posX`, 50 above and
     * 30 below `posY`. The first hit index wins, and -1 means none; `instance.currentPlayer` must
     * not be null.
     */
    public final int findMessageAt(int x, int y) {
        if (isChatCommand(instance.currentPlayer.commandCode) && this.chatMessages.size() > 0) {
            PlayerAvatar msg = null;

            for (int i = 0; i < this.chatMessages.size(); i++) {
                PlayerAvatar avatar = (PlayerAvatar) this.chatMessages.elementAt(i);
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
                this.choiceGroup = new ChoiceGroup("\u9009\u62e9\u6536\u4ef6\u4eba\u6807\u793a", 4);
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
        // Command types 4 and 3 are the MIDP OK and CANCEL types; their priorities order them on
        // the form.
        Command ok = new Command("\u786e\u5b9a", 4, 0);
        Command cancel = new Command("\u53d6\u6d88", 3, 1);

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

            this.sendCommand = new Command("\u53d1\u9001", 4, 2);

            this.backCommand = new Command("\u8fd4\u56de", 2, 2);
        }

        // A fresh 60-character field whose label includes the recipient name is created on every
        // call.
        this.inputField = new TextField(new StringBuffer().append("\u53d1\u9001\u7ed9\uff1a").append(this.lobbyName).toString(), "", 60, 0);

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
        this.chatEnabled = flag;
    }

    public final void setMenuItems(String[] values) {
        this.labels = values;
    }

    public final void setOptionItems(String[] values) {
        this.listItems = values;
    }

    public final int getTickCount() {
        return this.listCursor;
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

        return this.inEdit;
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
}
