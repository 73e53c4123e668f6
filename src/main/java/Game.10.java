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
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * A Canvas that also listens for the commands of the LCDUI form it builds, because it passes
 * itself to setCommandListener. pointerPressed is the MIDP callback that receives each tap.
 */
public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {

    /**
     * Loaded from the JAR resource /M.png through DrawUtils.loadImage whenever a Game object is
     * constructed.
     */
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    private static int baseDelay = 300;
    public static int[] itemIds = new int[20];
    public static String[] itemNames = new String[20];
    private static int maxLength = 100;
    public static String statusText = "";
    private static long lastTickTime = 0L;
    /**
     * Screen code that pointerPressed switches on. It is changed through setState or, for the
     * delete-role form, by direct assignment. Negative codes and most codes above 100 go to
     * chatState handlers or are handled inline.
     */
    public static byte currentState = 0;
    public static byte savedState = 0;
    public static byte direction = 1;
    private static int pendingCount = 0;
    private static int soundCounter = 0;
    static SoundPlayer currentMenu = null;
    private static boolean paused = false;
    /**
     * Receives the value of currentState just before the delete-role form replaces it with 126, so
     * the earlier screen code is kept here.
     */
    private static byte lastKey = 0;
    public static String accountName;
    /**
     * pointerPressed reaches chatState, currentPlayer, actionPanel, counters and setState partly
     * through this shared reference rather than this. Those effects land on whichever object
     * instance points at.
     */
    public static Game instance;
    /**
     * Picks the bottom-bar layout in state 30: 0 gives six 31-pixel item cells, and 1 gives four
     * 46-pixel tab cells with pop-up menus.
     */
    public byte currentScreen = 0;
    public GameMidlet midlet = null;
    private byte tabState = 0;
    public int selectedIndex = -1;
    private byte frameDelay = 3;
    /**
     * The first four entries are set to 1 or 0 by the toggle boxes of state 85. pointerPressed
     * never touches the fifth.
     */
    public int[] counters = {0, 0, 0, 0, 0};
    /**
     * Rebuilt, along with inputField, every time the delete-role form is opened from state 10.
     */
    public Form form = null;
    public TextField inputField = null;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Index of the role card tapped in state 10: 0 for the left card, 1 for the right.
     */
    public byte selectedSlot = 0;
    private byte pageIndex = 0;
    private int rowHeight = 20;
    public int cursor = 0;
    /**
     * Row picked from a state-30 pop-up menu. It is stored here before handleGameKey(6) acts on
     * it.
     */
    public int listIndex2 = 4;
    private int actionIndex = 0;
    private int scrollStep = 1;
    private int dialogIndex = 0;
    private byte highlightIndex = -1;
    private int textScrollOffset = 0;
    private int charIndex = 0;
    public PlayerCharacter currentPlayer = null;
    private int centerHorizontalIndex = 0;
    private int centerVerticalIndex = 0;
    private int colorCycleState = 0;
    public int listIndex = 0;
    String[] menuItems = null;
    public short accountStatus = -1;
    /**
     * Object that owns most in-game panels. Many states forward taps to its handlers, and the list
     * screens 104 and 105 edit its scrolling fields directly.
     */
    public MailScreen chatState = new MailScreen();
    private boolean barFlag = false;
    private byte animFrameAlt = 0;
    private boolean inEdit = false;
    /**
     * When true on screen 1 of state 30, a tap above the bottom bar is read as a pop-up menu row
     * pick.
     */
    public boolean menuOpen = false;
    /**
     * While true, the next tap anywhere is used only to clear this flag and reset accountStatus to
     * -1.
     */
    public boolean hasFont = false;
    /**
     * While true, only the confirm dialog's two buttons respond; every other tap is ignored.
     */
    public boolean actionPending = false;
    public String noticeText;
    public QuestInfo actionPanel;
    /**
     * The two role cards of state 10: index 0 is the left card and index 1 the right. Selecting
     * one clears the other.
     */
    private RoleCreateSlot[] cardWidgets;
    Image cursorImage;
    public byte subState;
    /**
     * In state 10 the delete button only responds when getCurrentItem() on this object is
     * non-null.
     */
    private DialogScreen camera;
    public String titleText;
    public String hintText;
    /**
     * Menu contents for the state-30 tabs: tab 0 uses listItems, 1 menuNames, 2 armorNames and 3
     * mainMenuItems. The length of the open tab's array decides which tapped rows are accepted.
     */
    private String[] menuNames;
    private String[] listItems;
    private String[] mainMenuItems;
    private String[] armorNames;
    /**
     * Entry 0 is the extra button of states 13, 14 and 16, and entry 9 is the delete button of
     * state 10. Either may be null, which skips its hit test.
     */
    private Button[] buttons2;
    public String[][] chatRows;
    private int activeTab;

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
                switchOverlayPage(0);
            } else if (DrawUtils.pointInRect(x, y, 200, 32, 40, 22)
                    || DrawUtils.pointInRect(x, y, 213, 236, 27, 22)) {
                switchOverlayPage(1);
            }
        } else if (hasFont) {
            hasFont = false;
            accountStatus = -1;
        } else if (actionPending) {
            // The two dialog buttons sit side by side at y 170. They are forwarded as key codes 6
            // and 7 so the dialog's key handler does the work.
            if (DrawUtils.pointInRect(x, y, 50, 170, 68, 20)) {
                handleConfirmDialogKey(6);
            } else if (DrawUtils.pointInRect(x, y, 120, 170, 70, 20)) {
                handleConfirmDialogKey(7);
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
                        chatState.handleKeyForStateMinus10(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForStateMinus10(7);
                    }
                    break;
                case -6:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForStateMinus6(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForStateMinus6(7);
                    }
                    break;
                case -5:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForStateMinus5(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForStateMinus5(7);
                    }
                    break;
                case -4:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForStateMinus4(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForStateMinus4(7);
                    }
                    break;
                case -2:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForStateMinus2(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForStateMinus2(7);
                    }
                    break;
                case -1:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForStateMinus1(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForStateMinus1(7);
                    }
                    break;
                // The renderer gets the raw point with mode 6 instead of a button test.
                case 6:
                    Renderer.getInstance().drawAt(x, y, (byte) 6);
                    break;
                case 7:
                    // The box at (54,93), 113 by 46 pixels, leads to state 110 and is checked
                    // before the soft buttons. The left button passes the dialog's current result
                    // to handleLoginAction, and the right button returns to state 6.
                    if (DrawUtils.pointInRect(x, y, 54, 93, 113, 46)) {
                        setState((byte) 110, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleLoginAction(DialogScreen.current.getResult());
                    } else if (hitTestRightButton(1, x, y)) {
                        setState((byte) 6, false);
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
                        handleDialogKey(DialogScreen.current, 6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleDialogKey(DialogScreen.current, 7);
                    } else if (camera.getCurrentItem() != null && buttons2[9] != null
                            && DrawUtils.pointInRect(x, y, buttons2[9].getX(), buttons2[9].getY(), buttons2[9].getWidth(), buttons2[9].getHeight())) {
                        // The delete button is reachable only when camera has a current item and
                        // buttons2[9] exists. It opens an LCDUI form with a numeric TextField of
                        // at most 11 characters; 4 and 3 are Command.OK and Command.CANCEL, and 2
                        // is TextField.NUMERIC.
                        int len = 11;
                        String title = "删除角色", label = "手机号：";
                        activeTab = 1;
                        // Must run before the assignment below, or lastKey would receive 126
                        // instead of the earlier screen code.
                        lastKey = currentState;
                        currentState = 126;
                        form = new Form(title);
                        Command okCmd = new Command("确定", 4, 0);
                        Command cancelCmd = new Command("取消", 3, 1);
                        inputField = new TextField(label, "", len, 2);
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
                        handleRoleKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleRoleKey(7);
                    }

                    break;
                case 14:
                    // The same enlarged box as in state 13, here leading to state 112.
                    if (buttons2[0] != null && DrawUtils.pointInRect(x, y, buttons2[0].getX(), buttons2[0].getY(), buttons2[0].getWidth(), buttons2[0].getHeight() + 2 << 2)) {
                        setState((byte) 112, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleRegisterKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleRegisterKey(7);
                    }

                    break;
                case 16:
                    // Here the shift is by one, so a 20-pixel button gives (20 + 2) << 1 = 44
                    // pixels of height. A hit leads to state 113.
                    if (buttons2[0] != null && DrawUtils.pointInRect(x, y, buttons2[0].getX(), buttons2[0].getY(), buttons2[0].getWidth(), buttons2[0].getHeight() + 2 << 1)) {
                        setState((byte) 113, false);
                    } else if (hitTestLeftButton(1, x, y)) {
                        handleDeleteKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleDeleteKey(7);
                    }
                    break;
                case 18:
                    if (hitTestLeftButton(1, x, y)) {
                        handleHelpKey(6);
                    } else if (hitTestRightButton(1, x, y)) {
                        handleHelpKey(7);
                    }
                    break;
                case 19:
                    if (hitTestLeftButton(2, x, y)) {
                        handleAccountKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        handleAccountKey(7);
                    }
                    break;
                case 30:
                    if (hitTestLeftButton(2, x, y)) {
                        handleGameKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        handleGameKey(7);
                    } else if (!inEdit && DrawUtils.pointInRect(x, y, 27, 236, 186, 22)) {
                        // bottom bar cells are 31 px wide on screen 0 and 46 px wide on screen 1
                        int slot = (x - 27) / (currentScreen == 0 ? 31 : 46);
                        // Example: x = 120 gives (120 - 27) / 31 = 3 on screen 0 and (120 - 27) /
                        // 46 = 2 on screen 1. The 186-pixel bar holds six whole 31-pixel cells but
                        // only four 46-pixel ones, so slot 4 on screen 1 (from x = 211) is dropped
                        // by the range check below.
                        switch (currentScreen) {
                            case 0:
                                // Item slots are used only when the player's mode is 0 or 1; in
                                // any other mode the tap does nothing.
                                if (slot >= 0 && slot <= 5
                                        && (instance.currentPlayer.mode == 0 || instance.currentPlayer.mode == 1)) {
                                    instance.currentPlayer.useSlot(slot);
                                }
                                break;
                            case 1:
                                if (slot >= 0 && slot <= 3) {
                                    // The chosen tab is stored in HudTabs.selectedTab first,
                                    // because applyTabSelection acts on that value.
                                    HudTabs.selectedTab = (byte) slot;
                                    applyTabSelection();
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (currentScreen == 1 && menuOpen) {
                        // Each pop-up menu column is 50 pixels wide, starting at 23 + tab * 50
                        // (23, 73 or 123). Tab 3 is the exception: it is placed at 150 rather than
                        // 173.
                        int left = 23 + HudTabs.selectedTab * 50;
                        if (HudTabs.selectedTab == 3) {
                            left = 150;
                        }
                        int row;
                        if (x >= left && x <= left + 50) {
                            // menu rows are 20 px high, stacked upwards from y = 236
                            row = (236 - y) / 20;
                            // Rows outside the open tab's array become -1. Example: y = 195 gives
                            // (236 - 195) / 20 = 2, which is accepted only if that tab has at
                            // least three entries.
                            switch (HudTabs.selectedTab) {
                                case 0:
                                    row = row >= 0 && row < listItems.length ? row : -1;
                                    break;
                                case 1:
                                    row = row >= 0 && row < menuNames.length ? row : -1;
                                    break;
                                case 2:
                                    row = row >= 0 && row < armorNames.length ? row : -1;
                                    break;
                                case 3:
                                    row = row >= 0 && row < mainMenuItems.length ? row : -1;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            row = -1;
                        }
                        // A valid row is stored in listIndex2 and confirmed through
                        // handleGameKey(6), the same call a left-button tap makes in this state.
                        if (row != -1) {
                            listIndex2 = row;
                            handleGameKey(6);
                        }
                    }
                    break;
                case 33:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleChoiceKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleChoiceKey(7);
                    }
                    break;
                case 35:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleInventoryKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleInventoryKey(7);
                    }
                    break;
                case 36:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleTradeKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleTradeKey(7);
                    }
                    break;
                case 37:
                    if (hitTestLeftButton(2, x, y)) {
                        // This state uses MailScreen's static handler rather than the chatState
                        // instance.
                        MailScreen.handleStaticKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        MailScreen.handleStaticKey(7);
                    }
                    break;
                case 38:
                    // Only the right button responds in this state, as it does in states 46 and
                    // 83.
                    if (hitTestRightButton(2, x, y)) {
                        MailScreen.handleCancelKey2(7);
                    }
                    break;
                case 39:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleOptionKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleOptionKey(7);
                    }
                    break;
                case 41:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleItemListKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleItemListKey(7);
                    }
                    break;
                case 42:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handlePurchaseKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handlePurchaseKey(7);
                    }
                    break;
                case 43:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleAction(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleAction(7);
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
                        chatState.handleKeyCommand(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyCommand(7);
                    }
                    break;
                case 46:
                    if (hitTestRightButton(2, x, y)) {
                        chatState.handleActionAlt(7);
                    }
                    break;
                case 47:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleSellKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleSellKey(7);
                    }
                    break;
                case 48:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleShopKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleShopKey(7);
                    }
                    break;
                case 50:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKey(7);
                    }
                    break;
                case 52:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKey2(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKey2(7);
                    }
                    break;
                case 53:
                    if (hitTestLeftButton(2, x, y)) {
                        // Only a left-button tap is handled here.
                        chatState.handleSelect(6);
                    }
                    break;
                case 54:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleCancelKey(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleCancelKey(7);
                    }
                    break;
                case 59:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.resetAndClose(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.resetAndClose(7);
                    }
                    break;
                case 60:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleConfirm(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleConfirm(7);
                    }
                    break;
                case 62:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState62(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState62(7);
                    }
                    break;
                case 65:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState65(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState65(7);
                    }
                    break;
                case 80:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState80(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState80(7);
                    }
                    break;
                case 81:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState81(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState81(7);
                    }
                    break;
                case 82:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleAction2(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleAction2(7);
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
                        chatState.handleKeyForState103(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState103(7);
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
                        if (chatState.itemCount > 0) {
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
                    // itemCount - 1. With more items the highlight moves down to row 7, and then
                    // gapX grows. Example: itemCount 10, categoryIndex 7 and gapX 1 gives 8 < 10,
                    // so gapX becomes 2 and entry 9 is chosen.
                    if (x > 225 && x < 235 && y > 222 && y < 232) {
                        if (chatState.itemCount <= 8) {
                            if (chatState.categoryIndex == chatState.itemCount - 1) {
                                chatState.categoryIndex = chatState.itemCount - 1;
                            } else {
                                chatState.categoryIndex++;
                            }
                        } else {
                            if (chatState.categoryIndex + chatState.gapX < chatState.itemCount) {
                                if (chatState.categoryIndex == 7) {
                                    chatState.categoryIndex = 7;
                                    chatState.gapX++;
                                } else {
                                    chatState.categoryIndex++;
                                }
                            }
                        }
                        // scrollPosition climbs on its own and is capped at itemCount - 1.
                        if (chatState.scrollPosition < chatState.itemCount - 1) {
                            chatState.scrollPosition++;
                        }
                    }
                    break;
                case 105:
                    // The right corner ends an edit whose groupHeight is 2 or 3 and sends packet
                    // 26. Otherwise it returns to state 104 with rowSpacing back at 8 and the list
                    // position cleared.
                    if (x > 214 && x < 239 && y > 236 && y < 256) {
                        if (chatState.inEdit && (chatState.groupHeight == 2 || chatState.groupHeight == 3)) {
                            chatState.inEdit = false;
                            chatState.groupHeight = 0;
                            NetworkClient.getInstance().sendPacket(26);
                        } else {
                            instance.setState((byte) 104, false);
                            chatState.rowSpacing = 8;
                            chatState.gapX = 0;
                            chatState.categoryIndex = 0;
                            chatState.scrollPosition = 0;
                        }

                    }

                    // The left corner sends packet 134 and starts an edit with groupHeight 1.
                    // pointerPressed itself never sets groupHeight to 2 or 3, so the right corner
                    // closes the screen until something else does.
                    if (x > 0 && x < 25 && y > 236 && y < 256) {
                        NetworkClient.getInstance().sendPacket(134);
                        chatState.inEdit = true;
                        chatState.groupHeight = 1;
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
                    // chosen entry e = categoryIndex + gapX, namely attrCounts[e][0] +
                    // groupBytes[e][3] + groupBytes[e][4] + 4. Example: 5 + 2 + 1 + 4 = 12, so
                    // rowSpacing can go from 8 up to 12.
                    if (x > 225 && x < 235 && y > 222 && y < 232) {
                        if (chatState.rowSpacing < chatState.attrCounts[chatState.categoryIndex + chatState.gapX][0] + chatState.groupBytes[chatState.categoryIndex + chatState.gapX][3] + chatState.groupBytes[chatState.categoryIndex + chatState.gapX][4] + 4) {
                            chatState.rowSpacing++;
                        }
                        if (chatState.scrollPosition < chatState.attrCounts[chatState.categoryIndex + chatState.gapX][0] + chatState.groupBytes[chatState.categoryIndex + chatState.gapX][3] + chatState.groupBytes[chatState.categoryIndex + chatState.gapX][4] + 4) {
                            chatState.scrollPosition++;
                        }
                    }
                    break;
                // States 115, 120, 122, 124 and 125 all share handleKeyForState115. In the same
                // way, 116 and 117 share handleNavigation, and 118 and 119 share onKeyPressed.
                case 115:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState115(7);
                    }
                    break;
                case 116:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleNavigation(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleNavigation(7);
                    }
                    break;
                case 117:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleNavigation(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleNavigation(7);
                    }
                    break;
                case 118:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.onKeyPressed(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.onKeyPressed(7);
                    }
                    break;
                case 119:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.onKeyPressed(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.onKeyPressed(7);
                    }
                    break;
                case 120:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState115(7);
                    }
                    break;
                case 122:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState115(7);
                    }
                    break;
                case 124:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState115(7);
                    }
                    break;
                case 125:
                    if (hitTestLeftButton(2, x, y)) {
                        chatState.handleKeyForState115(6);
                    } else if (hitTestRightButton(2, x, y)) {
                        chatState.handleKeyForState115(7);
                    }
                    break;
                // States not listed ignore taps that got past the overlay checks above.
                default:
                    break;
            }
        }
    }
}
