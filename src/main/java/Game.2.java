/*
 * Game is the Canvas that runs the client's frame loop, and each paint call does three things in
 * order. First, while gameState is 30 or higher, it advances the world: nearby sprites, the HUD,
 * the current player, effects and the running script. Second, it clears the screen and draws the
 * screen for the current state, mostly by handing off to MenuScreens (mailScreen), GameHud,
 * StageView or QuestLog. Widget screens (7, 10, 13, 14, 16) build a DialogScreen tree in camera
 * only while camera is null, so camera must be cleared before such a state is shown. Third, it
 * layers overlays that work across states: team invites, popups, the timed message box, delayed
 * state transitions, the broadcast ticker, the shortcut bar and the crafting popup.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {
    /**
     * Loaded when the instance is constructed, so the resource must exist before the canvas is
     * created.
     */
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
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
    public static byte gameState = 0;
    public static byte lastState = 0;
    public static byte stepFlag = 1;
    private static int idleTicks = 0;
    private static int idleLimit = 0;
    public static int waitCount = 0;
    public static int waitLimit = 30;
    public static String version = "2.0.0";
    /**
     * Default canvas size used for clearing and centring. Panels centred with it assume these
     * values unless they are reassigned.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static boolean busy = false;
    private static byte keyMode = 0;
    private static Ticker spamTicker = new Ticker("\u60a8\u7684\u53d1\u8a00\u592a\u9891\u7e41");
    /**
     * Counts painted frames and wraps back to 0 when it reaches 600, so it always stays in the
     * range 0 to 599.
     */
    private static int frameCounter;
    /**
     * paint selects fonts[1] on every frame, so this array must hold at least two fonts before the
     * first repaint.
     */
    public static Font[] fonts;
    /**
     * Static handle to the running canvas. paint reads sprites, characters, selectedSlot and
     * questLog through it rather than through this.
     */
    public static Game instance;
    public byte hudMode = 0;
    /**
     * Frame countdown for a delayed state change. paint decrements it once per frame and acts on
     * transitionType when it reaches 0.
     */
    private byte transitionTicks = 0;
    private byte transitionType = 0;
    public int selection = -1;
    private byte defaultOption = 3;
    private Command backCommand = null;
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
    /**
     * Index into characters of the slot the character screen acts on. The deletion banner reads
     * the name at this index.
     */
    public byte selectedSlot = 0;
    private long[] timestamps = new long[1];
    private byte pageIndex = 0;
    /**
     * Together with scrollWait, sets how many frames a broadcast waits before it starts scrolling.
     * paint resets both to 20 and 1 when a line finishes.
     */
    private int scrollDelay = 20;
    public int cursorIndex = 0;
    public int pageSize = 4;
    /**
     * Horizontal distance the current broadcast has moved left from the right edge, 3 pixels per
     * frame.
     */
    private int scrollOffset = 0;
    private int scrollWait = 1;
    private int auxCounter = 0;
    public Image menuPressed1 = null;
    public Image menuPressed2 = null;
    public Image menuPressed3 = null;
    public Image menuPressed4 = null;
    private byte pendingSelection = -1;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Characters shown on the selection screen. State 10 reads indexes 0 and 1, so at least two
     * entries must be present when that screen is built.
     */
    public PlayerCharacter[] characters = null;
    public PlayerCharacter currentPlayer = null;
    private int viewX = 0;
    private int viewY = 0;
    private short requestId = 0;
    private int retryTimer = 0;
    private String scrollText = "";
    private String noticeText = "";
    /**
     * Lines shown in the centred message box, one per 20-pixel row. It must be non-null whenever
     * showMessage is true.
     */
    String[] messageLines = null;
    private String[] optionLabels = null;
    private String popupText = "";
    /**
     * Result code for the login result panel. The value 0 shows the account and password; any
     * other value shows the error wording.
     */
    public short accountStatus = -1;
    public long lastActionTime = 0L;
    public MenuScreens mailScreen = new MenuScreens();
    private boolean deletingCharacter = false;
    private byte retryState = 0;
    /**
     * Counts frames while the state 30 notice bar is visible. The bar is hidden once this count
     * passes 30.
     */
    private int noticeTimer = 0;
    private int idleTimer = 0;
    public boolean ready = false;
    /**
     * When true, the world simulation at the top of paint is skipped, but the script runner still
     * ticks.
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
    private byte menuIndex;
    public byte selectedOption;
    /**
     * Button slots for the character screen. State 10 writes indexes 0 to 3, so this array needs
     * at least four slots.
     */
    private TextButton[] buttons;
    private int menuCount;
    public QuestLog questLog;
    /**
     * Card slots for the character screen. Indexes 0 and 1 are written, so this array needs at
     * least two slots.
     */
    private RoleCreateSlot[] cardWidgets;
    Image statusIcon6;
    Image statusIcon1;
    Image statusIcon3;
    Image teamIcon2;
    private Image menuBackground;
    /**
     * Stays null until the first type 1 transition completes. That null check is what makes the
     * large image load run only once.
     */
    public Image[] mainMenuImages;
    Image statusIcon5;
    Image statusIcon4;
    Image resMenuIcon;
    Image teamIcon3;
    Image teamIcon6;
    Image teamIcon4;
    public Image teamIcon1;
    Image teamIcon8;
    Image teamIcon7;
    Image statusIcon2;
    private int animFrame;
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
    private DialogScreen camera;
    /**
     * Added as extra children to every form screen built in paint, so it must be populated before
     * those screens appear.
     */
    private Decoration[] decorations;
    public String[] menuItems;
    private String[] mainMenuLabels;
    private String[] labels;
    /**
     * Input field slots for the form screens. Up to four are written, at indexes 0 to 3.
     */
    private Button[] buttons2;
    private SplashScreen splash;
    /**
     * Effects updated once per frame during world simulation; a null value simply skips them.
     */
    public Vector effects;
    /**
     * Animated sprites near the player. paint advances those within range and removes the rest
     * from this same Vector.
     */
    public Vector sprites;
    private TextField inputField = null;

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
            if (gameState >= 30) {
                if (!worldFrozen) {
                    // advance the animated sprites near the player and drop the distant ones
                    if (sprites != null) {
                        // The range test is a square box, not a circle. With the player at (500,
                        // 300), a sprite at (700, 100) has both distances at 200 and is kept,
                        // while one at (760, 300) has a horizontal distance of 260 and is removed.
                        for (int i = 0; i < sprites.size(); i++) {
                            AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                            int distanceX = Math.abs(instance.currentPlayer.getX() - sprite.x);
                            int distanceY = Math.abs(instance.currentPlayer.getY() - sprite.y);
                            if (distanceX < 240 && distanceY < 240) {
                                // The sprite is moved to its stored destination before its frame
                                // advances, so the new frame is drawn at the new position.
                                sprite.moveTo(sprite.destX, sprite.destY);
                                if (sprite.frames != null) {
                                    sprite.step();
                                    // Frames advance one per paint until the last frame of the
                                    // current action. For a 4-frame action, frame 3 is the last;
                                    // loop modes 0, 1 and 5 then return to 0, and any other mode
                                    // holds frame 3.
                                    if (sprite.frame < sprite.frames[sprite.action].length - 1) {
                                        sprite.frame++;
                                    } else {
                                        switch (sprite.loopMode) {
                                            case 0:
                                                sprite.frame = 0;
                                                break;
                                            case 1:
                                                sprite.frame = 0;
                                                break;
                                            case 5:
                                                sprite.frame = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            } else {
                                instance.sprites.removeElement(sprite);
                            }
                        }
                    }
                    // Order within a frame: HUD tick, then player update, then effects. Effects
                    // therefore see the player's position for this frame.
                    GameHud.getInstance().tick();
                    if (currentPlayer != null) {
                        currentPlayer.update();
                    }
                    if (effects != null) {
                        for (int i = 0; i < effects.size(); i++) {
                            ((Effect) effects.elementAt(i)).update();
                        }
                    }
                }
                // Runs outside the worldFrozen check, so scripts keep ticking even while the world
                // is frozen.
                if (ScriptRunner.current != null) {
                    ScriptRunner.current.tick();
                }
            }
            // The whole screen is cleared to black and fonts[1] is reselected on every frame.
            // State branches can therefore assume a blank screen and the default font.
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(fonts[1]);
            switch (gameState) {
                case -10:
                    mailScreen.drawStateNeg10(graphics);
                    break;
                case -6:
                    mailScreen.drawStateNeg6(graphics);
                    break;
                case -5:
                    mailScreen.drawStateNeg5(graphics);
                    break;
                case -4:
                    mailScreen.drawStateNeg4(graphics);
                    break;
                case -2:
                    mailScreen.drawStateNeg2(graphics);
                    break;
                case -1:
                    mailScreen.drawStateNeg1(graphics);
                    break;
                case 3:
                    StageView.getInstance().draw(graphics, (byte) 3);
                    break;
                case 6:
                    // State 6 is the plain-text main menu: background image, version string in the
                    // top-left corner, then one label per row.
                    graphics.drawImage(menuBackground, 0, 0, 20);
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append("Ver:").append(version).toString(), 0, 0, 0);
                    for (int i = 0; i < mainMenuLabels.length; i++) {
                        if (i == menuIndex) {
                            // Rows are 21 pixels apart starting at y 109. For example, menuIndex 2
                            // places the highlight box at y 151, and the label is drawn 2 pixels
                            // lower at 153.
                            DrawUtils.fillBox(graphics, 82, 109 + i * 21, 89, 20, 15223808, 15223808);
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(15132390);
                        }
                        // Anchor 17 is TOP|HCENTER, so each label is centred on x 127, the middle
                        // of the 89-pixel box that starts at x 82.
                        graphics.drawString(mainMenuLabels[i], 127, 109 + i * 21 + 2, 17);
                    }
                    break;
                case 7:
                    // The login screen tree is built on demand by buildLoginScreen the first time
                    // this state is painted with camera cleared.
                    if (camera == null) {
                        buildLoginScreen();
                    }
                    camera.draw(graphics);
                    // The overlay is drawn after the screen itself, so it always sits on top of
                    // the form.
                    if (camera.getOverlay() != null) {
                        camera.getOverlay().draw(graphics);
                    }
                    // The result panel is 100 by 50 pixels and centred; on a 240 by 320 screen its
                    // top-left corner is (70, 135). The text lines sit 20 pixels apart inside it.
                    if (showLoginResult) {
                        MenuScreens.drawPanel(graphics, (screenWidth - 100) / 2, (screenHeight - 50) / 2, 100, 50, 0,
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
                    paintState9(graphics);
                    break;
                case 10:
                    if (camera == null) {
                        // Builds the character selection screen once: a title, two character
                        // cards, a backdrop and four stacked buttons, 23 pixels apart from y 171
                        // down to y 240.
                        PlayerCharacter[] slotCharacters = characters;
                        camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
                        effectSet[0] = new TextButton2(5, 13, 120, 25, "\u9009 \u62e9 \u89d2 \u8272", 0, (byte) 3,
                                (byte) 3, true);
                        // Reading slotCharacters[0] and [1] requires characters to hold at least
                        // two entries here, even if a slot is empty.
                        cardWidgets[0] = new RoleCreateSlot(19, 52, 97, 103, slotCharacters[0]);
                        // Card 0 starts selected and focused, matching selectedSlot being reset to
                        // 0 a few lines below.
                        cardWidgets[0].setSelected(true);
                        cardWidgets[0].setSelected2(true);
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
                        camera.addChildren(decorations);
                        camera.addChildren(effectSet);
                        camera.addChildren(buttons);
                        camera.addChildren(cardWidgets);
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
                    camera.draw(graphics);
                    if (camera.getOverlay() != null) {
                        camera.getOverlay().draw(graphics);
                    }
                    // progress bar while a character is being deleted
                    if (deletingCharacter) {
                        // Deletion runs as a visible countdown. The fill grows 5 pixels per frame
                        // from deleteProgress, so starting from 0 it passes 208 on the 42nd frame,
                        // at the value 210.
                        String prefix = "\u6b63\u5728\u5220\u9664\u201c";
                        String hint = "\u70b9\u4efb\u610f\u952e\u53d6\u6d88\u5220\u9664";
                        DrawUtils.fillBox(graphics, 16, 150, 208, 52, 8280145, 10457197);
                        DrawUtils.fillBox(graphics, 18, 152, 204, 48, 8280145, 13809284);
                        // The fill is drawn before the increment, so the widest bar actually
                        // painted on the final frame is 205 pixels.
                        DrawUtils.fillBox(graphics, 19, 153, deleteProgress, 46, 12815876, 12815876);
                        deleteProgress += 5;
                        // Completion clamps the width, clears the flag and the hint, sends packet
                        // 5 and switches to state 15. The request goes out only when the bar
                        // fills, and until then the hint text stays on screen.
                        if (deleteProgress > 208) {
                            hint = "";
                            deleteProgress = 208;
                            deletingCharacter = false;
                            NetworkClient.getInstance().sendPacket(5);
                            setState((byte) 15, true);
                            setScroll(0, 20);
                        }
                        graphics.setColor(16777215);
                        // The name comes from characters[selectedSlot] through instance, so that
                        // slot must be non-null while deletion is in progress.
                        graphics.drawString(new StringBuffer().append(prefix)
                                .append(instance.characters[instance.selectedSlot].name).append("\u201d").toString(),
                                30, 158, 20);
                        graphics.drawString(hint, 49, 177, 20);
                    }
                    break;
                case 11:
                    paintState11(graphics);
                    break;
                case 13:
                    // Registration form: four labelled input rows, each 24 pixels high with a
                    // 2-pixel gap. The rows sit at y 64, 90, 116 and 142, each derived from the
                    // row above it.
                    if (camera == null) {
                        camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
                        effectSet[0] = new TextButton2(5, 13, 120, 25, "\u5e10 \u53f7 \u6ce8 \u518c", 0, (byte) 3,
                                (byte) 3, true);
                        effectSet[1] = new TextButton2(2, 50, 236, 232, "", 0, (byte) 7, (byte) 3, false);
                        effectSet[2] = new TextButton2(5, 60, 230, 211, "", 0, (byte) 8, (byte) 3, true);
                        effectSet[3] = new TextButton2(7, 64, 67, 24, "\u5e10  \u53f7", 0, (byte) 0, (byte) 3, true);
                        buttons2[0] = new Button(77, 64, 156, 24, 10, (byte) 0, "");
                        // Each label and field copies the position of the previous one and adds
                        // its height plus 2, so changing the first row moves the whole column.
                        effectSet[4] = new TextButton2(effectSet[3].posX,
                                effectSet[3].posY + effectSet[3].height + 2, effectSet[3].width,
                                effectSet[3].height, "\u5bc6  \u7801", 0, (byte) 0, (byte) 3, true);
                        buttons2[1] = new Button(buttons2[0].posX, buttons2[0].posY + buttons2[0].height + 2,
                                buttons2[0].width, buttons2[0].height, 10, (byte) 0, "");
                        effectSet[5] = new TextButton2(effectSet[4].posX,
                                effectSet[4].posY + effectSet[4].height + 2, effectSet[4].width,
                                effectSet[4].height, "\u5bc6  \u7801", 0, (byte) 0, (byte) 3, true);
                        buttons2[2] = new Button(buttons2[1].posX, buttons2[1].posY + buttons2[1].height + 2,
                                buttons2[1].width, buttons2[1].height, 10, (byte) 0, "");
                        effectSet[6] = new TextButton2(effectSet[5].posX,
                                effectSet[5].posY + effectSet[5].height + 2, effectSet[5].width,
                                effectSet[5].height, "\u624b\u673a\u53f7", 0, (byte) 0, (byte) 3, true);
                        // Unlike the other three fields, the last one is built with arguments 11
                        // and byte 2, matching the second field of state 16.
                        buttons2[3] = new Button(buttons2[2].posX, buttons2[2].posY + buttons2[2].height + 2,
                                buttons2[1].width, buttons2[1].height, 11, (byte) 2, "");
                        effectSet[7] = new TextButton2(7, 171, 226, 96, "", 0, (byte) 0, (byte) 0, true);
                        // Focus starts on the first field when the form opens.
                        DialogScreen.show(buttons2[0]);
                        camera.addChildren(effectSet);
                        camera.addChildren(buttons2);
                        camera.addChildren(decorations);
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
                    camera.draw(graphics);
                    // The fixed note text is drawn after camera but before the overlay. An open
                    // overlay therefore covers the notes.
                    graphics.setColor(14539758);
                    graphics.drawString("\u6ce8\u610f\uff1a", 10, 173, 20);
                    graphics.drawString("1.\u8d26\u53f7\u548c\u5bc6\u7801\u5efa\u8bae\u7531", 10, 192, 20);
                    graphics.drawString("\u6570\u5b57\u548c\u5b57\u6bcd\u7ec4\u6210\u3002", 24, 211, 20);
                    graphics.drawString("2.\u8bf7\u60a8\u8ba4\u771f\u586b\u5199\u4f60\u7684\u624b\u673a\u53f7\uff0c",
                            10, 230, 20);
                    graphics.drawString("\u8fd9\u662f\u53d6\u56de\u5bc6\u7801\u7684\u552f\u4e00\u51ed\u8bc1\u3002",
                            24, 249, 20);
                    if (camera.getOverlay() != null) {
                        camera.getOverlay().draw(graphics);
                    }
                    break;
                case 14:
                    // Password change form: four fixed rows 27 pixels apart, at y 74, 101, 128 and
                    // 155. Only code 3 links are set, so focus moves only downward.
                    if (camera == null) {
                        camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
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
                        camera.addChildren(effectSet);
                        camera.addChildren(buttons2);
                        camera.addChildren(decorations);
                        buttons2[0].setNeighbor(buttons2[1], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[2], (byte) 3, true);
                        buttons2[2].setNeighbor(buttons2[3], (byte) 3, true);
                    }
                    camera.draw(graphics);
                    // Notes are drawn at fixed coordinates inside the lower frame, effectSet[7],
                    // which starts at y 181.
                    graphics.setColor(14539758);
                    graphics.drawString("\u6ce8\u610f\uff1a", 14, 187, 20);
                    graphics.drawString("\u8d26\u53f7\u548c\u5bc6\u7801\u53ea\u80fd\u75314-10\u4f4d\u6570", 14,
                            206, 20);
                    graphics.drawString("\u5b57\u548c\u5b57\u6bcd\u7ec4\u6210", 14, 225, 20);
                    if (camera.getOverlay() != null) {
                        camera.getOverlay().draw(graphics);
                    }
                    break;
                case 15:
                    GameHud.getInstance().drawScreen(graphics);
                    break;
                case 16:
                    // Recovery form with two fields, account at y 73 and phone at y 100, plus a
                    // large text frame below them.
                    if (camera == null) {
                        camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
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
                        camera.addChildren(effectSet);
                        camera.addChildren(buttons2);
                        camera.addChildren(decorations);
                        buttons2[0].setNeighbor(buttons2[1], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[2], (byte) 3, true);
                        buttons2[1].setNeighbor(buttons2[0], (byte) 2, true);
                        DialogScreen.assignIndexes(buttons2, 0);
                    }
                    camera.draw(graphics);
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
                    if (camera.getOverlay() != null) {
                        camera.getOverlay().draw(graphics);
                    }
                    break;
                case 18:
                    paintState18(graphics);
                    break;
                case 19:
                    paintState19(graphics);
                    break;
                case 20:
                    // The splash screen is created lazily on first paint of state 20, then updated
                    // and drawn on every frame.
                    if (splash == null) {
                        splash = new SplashScreen();
                    }
                    if (splash != null) {
                        splash.update();
                    }
                    splash.draw(graphics);
                    break;
                case 30:
                    // In-world screen: the world first, then the HUD if showHud is set, then any
                    // overlay from mailScreen, the notice bar and finally the GameHud overlay.
                    paintWorld(graphics);
                    if (showHud) {
                        mailScreen.drawHud(graphics);
                    }
                    if (mailScreen.showOverlay) {
                        mailScreen.drawOverlay(graphics);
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
                        if (mailScreen.showInvites) {
                            inviteOffset = 22;
                        }
                        MenuScreens.drawPanel(graphics, 0, top + 32 + inviteOffset, 240, 22, 0, 14142379);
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
                    GameHud.getInstance().drawOverlay(graphics);
                    break;
                case 33:
                    // State 33 is drawn only when no delayed transition is counting down, so a
                    // pending switch shows a blank frame instead of a stale panel.
                    if (transitionTicks == 0) {
                        mailScreen.drawState33(graphics);
                    }
                    break;
                case 35:
                    mailScreen.drawState35(graphics);
                    break;
                case 36:
                    mailScreen.drawState36(graphics);
                    break;
                case 37:
                    mailScreen.drawState37(graphics);
                    break;
                case 38:
                    graphics.setColor(9266731);
                    graphics.fillRect(0, 0, 240, 320);
                    MenuScreens.drawPanel(graphics, 3, 33, 236, 203, mailScreen.frameColor, 5335408);
                    MenuScreens.drawPanel(graphics, 3, 33, 236, 24, mailScreen.frameColor, 10595525);
                    MenuScreens.drawTitleDecor(graphics);
                    break;
                case 39:
                    // Nothing is drawn for state 39 until mailScreen reports that its panel is
                    // ready.
                    if (mailScreen.panelReady) {
                        mailScreen.drawState39(graphics);
                    }
                    break;
                case 41:
                    mailScreen.drawState41(graphics);
                    break;
                case 42:
                    mailScreen.drawState42(graphics);
                    break;
                case 43:
                    mailScreen.drawState43(graphics);
                    break;
                case 44:
                // States 44 and 55 share the quest log drawer.
                case 55:
                    instance.questLog.draw(graphics);
                    break;
                case 45:
                    mailScreen.drawState45(graphics);
                    break;
                case 46:
                    mailScreen.drawState46(graphics);
                    break;
                case 47:
                    mailScreen.drawState47(graphics);
                    break;
                case 48:
                    mailScreen.drawState48(graphics);
                    break;
                case 50:
                    mailScreen.drawState50(graphics);
                    break;
                case 52:
                    mailScreen.drawState52(graphics);
                    break;
                case 53:
                    mailScreen.drawState53(graphics);
                    break;
                case 54:
                    mailScreen.drawState54(graphics);
                    break;
                case 59:
                    mailScreen.drawState59(graphics);
                    break;
                case 60:
                    mailScreen.drawState60(graphics);
                    break;
                case 62:
                    // State 62 is drawn only while the dialog is visible, unless mailScreen forces
                    // a draw.
                    if (!dialogVisible && !mailScreen.forceDraw) {
                        break;
                    }
                    mailScreen.drawState62(graphics);
                    break;
                case 65:
                    mailScreen.drawState65(graphics);
                    break;
                case 80:
                    mailScreen.drawState80(graphics);
                    break;
                case 81:
                    mailScreen.drawState81(graphics);
                    break;
                case 82:
                    mailScreen.drawState82(graphics);
                    break;
                case 83:
                    mailScreen.drawState83(graphics);
                    break;
                case 85:
                    mailScreen.drawState85(graphics);
                    break;
                case 103:
                    instance.mailScreen.drawState103(graphics);
                    break;
                case 104:
                    mailScreen.drawState104(graphics);
                    break;
                case 105:
                    mailScreen.drawState105(graphics);
                    break;
                // Several states reuse one drawer: 115, 120, 122, 124 and 125 all use
                // drawState115, 116 and 117 use drawState116, and 118 and 119 use drawState118.
                case 115:
                    mailScreen.drawState115(graphics);
                    break;
                case 116:
                    mailScreen.drawState116(graphics);
                    break;
                case 117:
                    mailScreen.drawState116(graphics);
                    break;
                case 118:
                    mailScreen.drawState118(graphics);
                    break;
                case 119:
                    mailScreen.drawState118(graphics);
                    break;
                case 120:
                    mailScreen.drawState115(graphics);
                    break;
                case 122:
                    mailScreen.drawState115(graphics);
                    break;
                case 124:
                    mailScreen.drawState115(graphics);
                    break;
                case 125:
                    mailScreen.drawState115(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {}
        // pending team invitations and join requests
        if (mailScreen.showInvites) {
            // This block sits outside the try, so it is drawn on top of every state. An empty list
            // switches the panel off on the first frame it is seen.
            if (mailScreen.invites.size() == 0) {
                mailScreen.showInvites = false;
            } else if (mailScreen.invites.size() == 1) {
                MenuScreens.drawPanel(graphics, 0, 32, 240, 22, 9141857, 9141857);
                MenuScreens.drawPanel(graphics, 23, 35, 194, 18, 14142379, 14142379);
                graphics.drawImage(instance.teamIcon7, 2, 34, 20);
                graphics.drawImage(instance.teamIcon8, 218, 34, 20);
                graphics.setColor(0);
                // The name is the text before ':' or ';'. For example, "abc:7" yields "abc". An
                // entry containing neither separator makes substring(0, -1) throw, and nothing
                // here catches that.
                String entry = (String) mailScreen.invites.elementAt(0);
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
                MenuScreens.drawPanel(graphics, 0, 32, 240, 22, 9141857, 9141857);
                MenuScreens.drawPanel(graphics, 23, 35, 194, 18, 14142379, 14142379);
                MenuScreens.drawPanel(graphics, 0, 54, 240, 22, 11642765, 11642765);
                graphics.setColor(0);
                String first = (String) mailScreen.invites.elementAt(0);
                String second = (String) mailScreen.invites.elementAt(1);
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
            if (mailScreen.inviteTimer > 3000) {
                if (mailScreen.invites.size() != 0) {
                    mailScreen.invites.removeElementAt(0);
                }
                mailScreen.inviteTimer = 0;
            }
            mailScreen.inviteTimer++;
        }
        // The popup box is drawn after the invites, so it covers them.
        if (showPopup) {
            drawMessageBox(graphics, popupText);
        }
        if (showMessage) {
            // The box is 140 pixels wide with 20 pixels per line and is centred. For example,
            // three lines give a 60-pixel box at (50, 130) on a 240 by 320 screen.
            int boxHeight = 20 * messageLines.length;
            int boxX = (screenWidth - 140) / 2;
            int boxY = (screenHeight - boxHeight) / 2;
            MenuScreens.drawPanel(graphics, boxX, boxY, 140, boxHeight, 0, 11642765);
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
                            GameHud.getInstance().dialogIcons = new Image[4];
                            GameHud.getInstance().dialogIcons[0] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "ask2.png"));
                            GameHud.getInstance().dialogIcons[1] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "ask.png"));
                            GameHud.getInstance().dialogIcons[2] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "sigh.png"));
                            GameHud.getInstance().dialogIcons[3] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "talk.png"));
                            GameHud.getInstance();
                            DrawUtils.createImage(DrawUtils.readResource("/baseGX.ddt", "mapChangPoint.png"));
                            GameHud.getInstance().textImage3 = DrawUtils.createImage(DrawUtils.readResource("/baseGX.ddt", "zi3.png"));
                            GameHud.getInstance().textImage4 = DrawUtils.createImage(DrawUtils.readResource("/baseGX.ddt", "zi4.png"));
                            GameHud.getInstance().menuTextImage3 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_ziti3.png"));
                            resMenuIcon = DrawUtils.createImage(DrawUtils.readResource("/dl.ddt", "ResMenu_1.png"));
                            teamIcon8 = DrawUtils.createImage(DrawUtils.readResource("/dl.ddt", "TeamMenu_08.png"));
                            teamIcon7 = DrawUtils.createImage(DrawUtils.readResource("/dl.ddt", "TeamMenu_07.png"));
                            statusIcon3 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "CharacterEstatMenu_03.png"));
                            statusIcon2 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "CharacterEstatMenu_02.png"));
                            statusIcon1 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "CharacterEstatMenu_01.png"));
                            statusIcon6 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "CharacterEstatMenu_06.png"));
                            statusIcon5 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "CharacterEstatMenu_05.png"));
                            statusIcon4 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "CharacterEstatMenu_04.png"));
                            teamIcon3 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "TeamMenu_03.png"));
                            teamIcon4 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "TeamMenu_04.png"));
                            teamIcon6 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "TeamMenu_06.png"));
                            teamIcon2 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "TeamMenu_02.png"));
                            teamIcon1 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "TeamMenu_01.png"));
                            menuPressed1 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_01d.png"));
                            menuPressed2 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_02d.png"));
                            menuPressed3 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_03d.png"));
                            menuPressed4 = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_04d.png"));
                            // Index 0 is the background and 1 to 20 are the menu pieces; slots 16
                            // and 17 are loaded from the same resource.
                            mainMenuImages = new Image[21];
                            mainMenuImages[0] = DrawUtils.loadImage("/MainMenu_Background.png");
                            mainMenuImages[1] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_01.png"));
                            mainMenuImages[2] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_02.png"));
                            mainMenuImages[3] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_03.png"));
                            mainMenuImages[4] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_04.png"));
                            mainMenuImages[5] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_05.png"));
                            mainMenuImages[6] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_06.png"));
                            mainMenuImages[7] = DrawUtils.loadImage("/MainMenu_07.png");
                            mainMenuImages[8] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_09.png"));
                            mainMenuImages[9] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_ziti.png"));
                            mainMenuImages[10] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_ziti2.png"));
                            mainMenuImages[11] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_25.png"));
                            mainMenuImages[12] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_26.png"));
                            mainMenuImages[13] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_27.png"));
                            mainMenuImages[14] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_28.png"));
                            mainMenuImages[15] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_17.png"));
                            mainMenuImages[16] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_23.png"));
                            mainMenuImages[17] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_23.png"));
                            mainMenuImages[18] = DrawUtils.createImage(DrawUtils.readResource("/ui.ddt", "MainMenu_22.png"));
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
        mailScreen.drawForeground(graphics);
        if (gameState == 30) {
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
            // paintStateOverlay is called only while gameState is exactly 30.
            paintStateOverlay(graphics);
        }
        // The shortcut bar is shown only when hudMode is 0, and never on state 15 or the state 20
        // splash.
        if (hudMode == 0 && gameState != 15 && gameState != 20) {
            for (int i = 0; i < 6; i++) {
                if (currentPlayer != null && currentPlayer.shortcuts[i] != null) {
                    // Six slots 32 pixels apart, starting at x 24 and drawn at y 236. Slot 5 is
                    // drawn at x 184, and empty slots are skipped.
                    currentPlayer.shortcuts[i].draw(graphics, 24 + i * 32, 236);
                }
            }
        }
        // crafting progress and result popup
        if (mailScreen.showCrafting) {
            // A crafting popup of about 166 by 66 pixels, centred horizontally. craftPhase picks
            // its content: 1 shows progress, 2 shows the item obtained and 3 shows a message.
            MenuScreens.drawPanel(graphics, (screenWidth - 166) / 2, 107, 166, 66, 0, 11642765);
            MenuScreens.drawPanel(graphics, (screenWidth - 164) / 2, 108, 164, 64, 0, 11642765);
            if (mailScreen.craftPhase == 1) {
                graphics.drawString("\u5236\u4f5c\u4e2d....", screenWidth / 2, 117, 17);
                MenuScreens.drawPanel(graphics, (screenWidth - 152) / 2, 151, 152, 9, 0, 16777215);
                graphics.setColor(4841479);
                // The fill starts 1 pixel inside the 152-pixel frame and is craftProgress pixels
                // wide, so values up to 150 stay inside the frame.
                graphics.fillRect((screenWidth - 150) / 2, 152, mailScreen.craftProgress, 7);
            }
            if (mailScreen.craftPhase == 2) {
                graphics.drawString("\u83b7\u5f97", screenWidth / 2, 117, 17);
                MenuScreens.drawPanel(graphics, (screenWidth - 150) / 2, 137, 150, 28, 11642765, 14142379);
                // The icon is read from /iconIS.ddt by item id and a new image is created on every
                // frame while phase 2 is shown.
                graphics.drawImage(DrawUtils.createImage(DrawUtils.readResource("/iconIS.ddt",
                        new StringBuffer().append(mailScreen.craftItemId).append(".png").toString())), 65, 141, 0);
                graphics.drawString(mailScreen.craftItemName, 90, 143, 0);
            }
            if (mailScreen.craftPhase == 3) {
                // Messages longer than 10 characters are split: the first 9 characters go on one
                // line and the rest on the next. A 14-character message gives characters 0 to 8,
                // then 9 to 13.
                if (mailScreen.craftMessage.length() > 10) {
                    graphics.drawSubstring(mailScreen.craftMessage, 0, 9, screenWidth / 2, 125, 17);
                    graphics.drawSubstring(mailScreen.craftMessage, 9, mailScreen.craftMessage.length() - 9,
                            screenWidth / 2, 140, 17);
                    // This return is the last step of paint, so returning early here skips only
                    // the single-line draw below.
                    return;
                }
                graphics.drawString(mailScreen.craftMessage, screenWidth / 2, 125, 17);
            }
        }
    }
}
