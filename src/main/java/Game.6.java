/*
 * Turns key presses into a bitmask of pressed keys and one action number, then sends that action
 * to the handler for the current mode. The player record is loaded from a data buffer by a
 * separate method. keyPressed first lets an open log take the key. It then ORs bits into the
 * shared static keyState and derives an action code from those bits in a fixed priority order. The
 * code goes to chat mode, a pending action, an overlay or the gameState switch, in that order of
 * precedence. checkDelay and recordActionTime share lastActionTimes and bgmTime to space out
 * repeated actions. loadPlayer must read fields in exactly the order the buffer holds them, and
 * then copies appearance parts from the selected character slot.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// Game canvas: key handling that routes presses to the current screen, and loading of the
// player record from a data buffer. The other members of this class are declared elsewhere.
public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {

    /**
     * Loaded once per Game instance, when the object is built, from the root of the application's
     * resources.
     */
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    public static byte screenMode = 1;
    /**
     * Frame count an open network log must reach before a key press may close it; keyPressed
     * compares frameCountForLog against it.
     */
    private static int _frameDelay2 = 300;
    public static int[] itemIds = new int[20];
    public static String[] itemNames = new String[20];
    private static int _frameDelay3 = 100;
    public static String inputText = "";
    private static long inputDelay = 0L;
    public static byte gameState = 0;
    public static byte subState = 1;
    private static int currentMail = 0;
    /**
     * Bitmask of keys seen by keyPressed; bits are only ever ORed in by keyPressed, so a bit stays
     * set until some code assigns keyState, which here happens only in the login branch of state
     * 7.
     */
    public static int keyState = 0;
    /**
     * Snapshot of keyState taken after each dispatched key press, except while _pause is set.
     */
    private static int lastKeyState = 0;
    public static int inputFlags = 0;
    static SoundPlayer initState = null;
    private static boolean _pause = false;
    private static byte modeFlag = 0;
    public static String debugText;
    public static Game mainGame;
    private byte subState2 = 0;
    Alert alert = null;
    public int focusIndex = -1;
    private byte pageCount = 3;
    public ChoiceGroup choiceGroup = null;
    public int[] slotValues = {0, 0, 0, 0, 0};
    public Form form = null;
    private int offsetX = 0;
    private int offsetY = 0;
    public byte selectedSlot = 0;
    public int scrollOffset = 0;
    /**
     * One-element array holding the bgmTime of the last recorded action; 0 means no action is
     * recorded, and checkDelay resets it to 0.
     */
    private long[] lastActionTimes = new long[1];
    private byte pageIndex = 0;
    private int rowHeight = 20;
    public int listIndex = 0;
    /**
     * Starts at 4; while actionPending is set, the key whose bit is 10 sets it to 0 and the key
     * whose bit is 12 sets it to 1.
     */
    public int listIndex2 = 4;
    private int tickCount = 0;
    private int tickStep = 1;
    private int frameCountForLog = 0;
    private Image[] frameImages = null;
    public Image titleImage = null;
    public Image cursorImage = null;
    private byte selectedOption = -1;
    private int scrollX = 0;
    private int scrollY = 0;
    public Player[] characters = null;
    public Player currentPlayer = null;
    private int animFrame = 0;
    private int animTimer = 0;
    private int animDelay = 0;
    public int menuIndex = 0;
    String[] menuItems = null;
    private String[] subMenuItems = null;
    public short accountStatus = -1;
    public MailScreen chatState = new MailScreen();
    private byte inputMode = 0;
    public TextField textField = null;
    public boolean isLoading = false;
    public boolean firstRun = true;
    public boolean hasFont = false;
    public boolean actionPending = false;
    private boolean showLog = false;
    private boolean logMessage = false;
    private int logScroll = 0;
    private boolean enabled = true;
    boolean redrawNeeded = true;
    private Image logoImage;
    /**
     * Index into labels, kept in the range 0 to labels.length - 1 by wrap-around in the state 6
     * key handling.
     */
    private byte labelIndex;
    public byte menuRow;
    public byte menuColumn;
    private byte loadStep;
    private boolean waiting;
    public ActionPanel actionPanel;
    Image panelImage;
    Image buttonImage;
    Image arrowImage;
    Image borderImage;
    public Image headerImage;
    Image footerImage;
    Image barImage;
    Image markImage;
    private byte[] buffer;
    /**
     * Timestamp that both checkDelay and recordActionTime read; neither method updates it, so
     * their result depends on it being advanced elsewhere.
     */
    private long bgmTime;
    private DialogScreen camera;
    private int dialogWidth;
    private int dialogHeight;
    public String titleText;
    public String messageText;
    public String leftLabel;
    public String rightLabel;
    private String[] labels;
    String tipText;
    private byte dialogType;
    private byte dialogResult;
    private TextField inputField = null;
    private String inputValue = "";

    public static byte getGameState() {

        return gameState;
    }

    // True once at least two seconds have passed since the recorded action; clears the record.
    public final boolean checkDelay(int i, byte b) {
        // The window is measured in bgmTime units: with a recorded time of 10000, a bgmTime of
        // 11999 returns false and 12000 returns true. After the reset to 0, any bgmTime of 2000 or
        // more passes at once.
        if (lastActionTimes[0] + 2000 > bgmTime) {
            return false;
        }
        lastActionTimes[0] = 0L;
        return true;
    }

    public final void recordActionTime(byte b) {
        // Only one slot exists, so a new record overwrites the previous one regardless of the byte
        // argument.
        lastActionTimes[0] = bgmTime;
    }

    public final void keyPressed(int keyCode) {
        // While the log is shown, every key is consumed here and no bits reach keyState.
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
                keyState |= 1048576;
                break;
            case -7:
                keyState |= 262144;
                break;
            case -6:
                keyState |= 131072;
                break;
            case 35:
                keyState |= 65536;
                break;
            case 42:
                keyState |= 32768;
                break;
            case 48:
                keyState |= 1;
                break;
            case 49:
                keyState |= 2;
                break;
            case 50:
                keyState |= 4;
                break;
            case 51:
                keyState |= 8;
                break;
            case 52:
                keyState |= 16;
                break;
            case 53:
                keyState |= 32;
                break;
            case 54:
                keyState |= 64;
                break;
            case 55:
                keyState |= 128;
                break;
            case 56:
                keyState |= 256;
                break;
            case 57:
                keyState |= 512;
        }

        // Number keys 2, 4, 5, 6 and 8 are not also mapped to game actions
        if (keyCode != 50 && keyCode != 52 && keyCode != 54 && keyCode != 56 && keyCode != 53) {

            // Canvas game actions UP (1), LEFT (2), RIGHT (5), DOWN (6) and FIRE (8) set bits 11,
            // 10, 12, 13 and 14 respectively, e.g. UP sets 2048 = 1<<11.
            switch (getGameAction(keyCode)) {
                case 1:
                    keyState |= 2048;
                    break;
                case 2:
                    keyState |= 1024;
                    break;
                case 5:
                    keyState |= 4096;
                    break;
                case 6:
                    keyState |= 8192;
                    break;
                case 8:
                    keyState |= 16384;
            }
        }

        // The arguments are the bit positions set above, tested in a fixed priority: the first
        // match decides the action, and 0 means none matched. For example, if bits 11 (UP) and 14
        // (FIRE) are both set in keyState, the result is 1, not 5. Because keyState accumulates, a
        // bit left from an earlier press can outrank the key just pressed.
        int action = isKeyPressed(17) ? 6
                : isKeyPressed(18) ? 7
                : isKeyPressed(11) ? 1
                : isKeyPressed(13) ? 2
                : isKeyPressed(10) ? 3
                : isKeyPressed(12) ? 4 : isKeyPressed(14)
                ? 5 : isKeyPressed(2) ? 8 : isKeyPressed(8) ? 9 : isKeyPressed(4) ? 10 : isKeyPressed(6) ? 11 : isKeyPressed(5) ? 12 : 0;
        // Chat mode takes precedence over every other route; only bit 17 and bit 7 do anything
        // here, and the action code is not passed on.
        if (chatState.isActive) {
            if (isKeyPressed(17)) {
                handleChatKey(6);

            } else if (isKeyPressed(7)) {
                handleChatKey(7);
            }
        } else {
            // A pending action takes over the keys before any screen handler sees them: bit 17 or
            // FIRE gives subcode 6, bit 18 gives 7, and left or right only change listIndex2.
            if (actionPending) {
                if (isKeyPressed(17) || isKeyPressed(14)) {
                    handleSubKey(6);

                } else if (isKeyPressed(10)) {
                    listIndex2 = 0;
                } else if (isKeyPressed(12)) {
                    listIndex2 = 1;
                } else if (isKeyPressed(18)) {
                    handleSubKey(7);
                }
            } else {
                // Any of these overlay flags on mainGame.chatState sends the key to
                // handleOverlayKey instead of the state switch. In that case the lastKeyState
                // snapshot and the dialog key dispatch below are also skipped.
                if (!mainGame.chatState.isHidden &&
                        !mainGame.chatState.isFlagged &&
                        !mainGame.chatState.isExpanded &&
                        !mainGame.chatState.isSelectedAll &&
                        !mainGame.chatState.isHighlighted &&
                        !mainGame.chatState.inviteDialogShown) {
                    // Each gameState value is routed to exactly one handler, and values not listed
                    // are ignored; several states share a handler, e.g. 115, 120, 122, 124 and 125
                    // all go to handleState115Key.
                    switch (gameState) {
                        case -10:
                            chatState.handleStateMinus10Key(action);
                            break;
                        case -6:
                            chatState.handleStateMinus6Key(action);
                            break;
                        case -5:
                            chatState.handleStateMinus5Key(action);
                            break;
                        case -4:
                            chatState.handleStateMinus4Key(action);
                            break;
                        case -2:
                            chatState.handleStateMinus2Key(action);
                            break;
                        case -1:
                            chatState.handleStateMinus1Key(action);
                            break;
                        case 6: {
                            Game game = this;
                            // Bit 5, FIRE or bit 17 confirms the current label by switching the
                            // renderer's mode; the up and down bits cycle through labels instead.
                            if (isKeyPressed(5) || isKeyPressed(14) || isKeyPressed(17)) {
                                Renderer.getInstance().setMode((byte) 6);
                            } else if (isKeyPressed(11)) {
                                game.labelIndex--;
                                // labelIndex is a byte and labels must be non-empty: with 3
                                // labels, stepping up from 0 gives -1, which wraps to 2.
                                if (game.labelIndex < 0) {
                                    game.labelIndex = (byte) (game.labels.length - 1);
                                }
                            } else if (isKeyPressed(13)) {
                                game.labelIndex++;
                                // Stepping down from the last index wraps to 0, e.g. with 3 labels
                                // index 3 becomes 0.
                                if (game.labelIndex > game.labels.length - 1) {
                                    game.labelIndex = 0;
                                }
                            }
                            break;
                        }
                        case 7: {
                            MenuNode node = DialogScreen.currentNode;
                            int key = action;
                            MenuNode active = node;
                            Game game = this;
                            // Nothing happens in state 7 unless the dialog has a current node.
                            if (active != null) {
                                // Action 7 (bit 18) leaves this screen by switching to state 6
                                // without running any login action.
                                if (key == 7) {
                                    game.setState((byte) 6, false);
                                } else {
                                    // While hasFont is set, the first confirming key only clears
                                    // it and resets accountStatus to -1; a second press is needed
                                    // to act on the node.
                                    if (game.hasFont) {
                                        game.hasFont = false;
                                        game.accountStatus = -1;
                                    } else {
                                        int index;
                                        // The node's attribute picks the login action. Only
                                        // indexes 0..6 are accepted, and only action 6 (bit 17) or
                                        // 5 (FIRE) triggers it, e.g. attribute 3 with FIRE calls
                                        // handleLoginAction(3).
                                        if ((index = active.getAttributes()) >= 0 && index <= 6 && (key == 6 || key == 5)) {
                                            game.handleLoginAction(index);
                                            // Clearing keyState here stops the bits of this press
                                            // from deciding the action of the next press.
                                            keyState = 0;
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
                            handleRoleSelect(DialogScreen.currentNode, action);
                            break;
                        case 11:
                            handleAppearanceKey(action);
                            break;
                        case 13:
                            handleAccountKey(action);
                            break;
                        case 14:
                            handleRegisterKey(action);
                            break;
                        case 16:
                            handleDeleteKey(action);
                            break;
                        case 18:
                            handleHelpKey(action);
                            break;
                        case 19:
                            handleRoleKey(action);
                            break;
                        case 30:
                            handleKey(action);
                            break;
                        case 33:
                            chatState.moveCursorUp();
                            break;
                        case 35:
                            chatState.handleState35Key(action);
                            break;
                        case 36:
                            chatState.handleState36Key(action);
                            break;
                        case 37:
                            MailScreen.handleState37Key(action);
                            break;
                        case 38:
                            MailScreen.handleState38Key(action);
                            break;
                        case 39:
                            chatState.handleState39Key(action);
                            break;
                        case 41:
                            chatState.handleState41Key(action);
                            break;
                        case 42:
                            chatState.handleState42Key(action);
                            break;
                        case 43:
                            chatState.handleState43Key(action);
                            break;
                        case 44:
                        // States 44 and 55 share the action panel rather than a chatState handler.
                        case 55:
                            mainGame.actionPanel.handleKey(action);
                            break;
                        case 45:
                            chatState.handleState45Key(action);
                            break;
                        case 46:
                            chatState.handleState46Key(action);
                            break;
                        case 47:
                            chatState.handleState47Key(action);
                            break;
                        case 48:
                            chatState.handleState48Key(action);
                            break;
                        case 50:
                            chatState.handleState50Key(action);
                            break;
                        case 52:
                            chatState.handleState52Key(action);
                            break;
                        case 53:
                            chatState.handleState53Key(action);
                            break;
                        case 54:
                            chatState.handleState54Key(action);
                            break;
                        case 59:
                            chatState.moveCursorDown();
                            break;
                        case 60:
                            chatState.handleSelect();
                            break;
                        case 62:
                            chatState.handleState62Key(action);
                            break;
                        case 65:
                            chatState.handleState65Key(action);
                            break;
                        case 80:
                            chatState.moveCursorLeft();
                            break;
                        case 81:
                            chatState.moveCursorRight();
                            break;
                        case 82:
                            chatState.navigateVertical();
                            break;
                        case 83:
                            chatState.scrollList();
                            break;
                        case 85:
                            chatState.handleInput();
                            break;
                        case 103:
                            mainGame.chatState.handleState103Key();
                            break;
                        case 104:
                            chatState.handleInputAlt();
                            break;
                        case 105:
                            chatState.handleState105Key();
                            break;
                        case 115:
                            chatState.handleState115Key(action);
                            break;
                        case 116:
                        case 117:
                            chatState.handleState116Key(action);
                            break;
                        case 118:
                        case 119:
                            chatState.handleState118Key(action);
                            break;
                        case 120:
                            chatState.handleState115Key(action);
                            break;
                        case 122:
                            chatState.handleState115Key(action);
                            break;
                        case 124:
                            chatState.handleState115Key(action);
                            break;
                        case 125:
                            chatState.handleState115Key(action);
                            break;
                    }
                    // While paused, lastKeyState keeps its value from before the pause.
                    if (!_pause) {
                        lastKeyState = keyState;
                    }

                    // The dialog reset runs before dispatchKeys reads DialogScreen.currentNode, so
                    // the node passed is the one current after the reset. The value from getParent
                    // is discarded.
                    if (camera != null) {
                        camera.getParent();
                        DialogScreen.reset();
                        dispatchKeys(DialogScreen.currentNode);
                    }
                    // Returning here keeps the overlay handler below for the case where one of the
                    // overlay flags is set.
                    return;
                }
                mainGame.chatState.handleOverlayKey();
            }
        }
    }

    /**
     * Every read advances the buffer, so the order of reads here is the record layout: adding,
     * removing or moving one read shifts every field after it. currentPlayer and characters must
     * be set, and selectedSlot must index a valid character, before this is called.
     */
    public final void loadPlayer(DataBuffer i1) {
        this.currentPlayer.name = i1.readString();
        // Gender and mode arrive as text and are parsed as bytes, so a non-numeric or out-of-range
        // string throws NumberFormatException and stops the load partway.
        this.currentPlayer.gender = Byte.parseByte(i1.readString());
        this.currentPlayer.mode = Byte.parseByte(i1.readString());
        this.currentPlayer.regionCode = i1.readShort();
        this.currentPlayer.setPosX(i1.readInt());
        this.currentPlayer.loadMageGx(i1.readInt());
        this.chatState.hiddenLabels[0] = i1.readString();

        String text;
        // The byte is turned into decimal text; only the value 30 gets the suffix appended, e.g.
        // 30 gives "30以上" while 25 stays "25".
        if ((text = String.valueOf(i1.readByte())).equals("30")) {
            this.chatState.hiddenLabels[1] = new StringBuffer().append(text).append("以上").toString();
        } else {
            this.chatState.hiddenLabels[1] = text;
        }

        this.chatState.hiddenLabels[2] = i1.readString();
        this.chatState.hiddenLabels[3] = i1.readString();
        this.chatState.defaultSignature = i1.readString();
        this.currentPlayer.faction = i1.readShort();
        this.currentPlayer.strength = i1.readInt();
        this.currentPlayer.agility = i1.readInt();
        this.currentPlayer.reviveRegion = i1.readShort();
        this.currentPlayer.familyX = i1.readInt();
        this.currentPlayer.familyY = i1.readInt();
        this.currentPlayer.title = i1.readString();
        // An empty title is replaced with a fixed default so the title text is never blank.
        if (this.currentPlayer.title.equals("")) {
            this.currentPlayer.title = "初学者";
        }

        this.currentPlayer.reputation = i1.readShort();
        // The level is stored in one byte of the record but kept as a short.
        this.currentPlayer.level = (short) i1.readByte();
        this.currentPlayer.currentExp = i1.readInt();
        this.currentPlayer.nextExp = i1.readInt();
        this.currentPlayer.currentHp = i1.readInt();
        this.currentPlayer.maxHp = i1.readInt();
        this.currentPlayer.currentMp = i1.readInt();
        this.currentPlayer.maxMp = i1.readInt();
        this.currentPlayer.minAttack = i1.readShort();
        this.currentPlayer.maxAttack = i1.readShort();
        this.currentPlayer.defense = i1.readShort();
        this.currentPlayer.minMagicAttack = i1.readShort();
        this.currentPlayer.maxMagicAttack = i1.readShort();
        this.currentPlayer.maxMagicDefense = i1.readShort();
        this.currentPlayer.hitRate = i1.readShort();
        this.currentPlayer.dodgeRate = i1.readShort();
        this.currentPlayer.critRate = i1.readShort();
        this.currentPlayer.attackSpeed = i1.readShort();
        this.currentPlayer.moveSpeed = i1.readShort();
        // Both regen rates are divided by 10 with integer division, so a raw 125 becomes 12 and
        // any raw value from -9 to 9 becomes 0.
        this.currentPlayer.hpRegen = (short) (i1.readShort() / 10);
        this.currentPlayer.mpRegen = (short) (i1.readShort() / 10);
        this.currentPlayer.gold = i1.readInt();
        this.currentPlayer.bankGold = i1.readInt();
        this.currentPlayer.civilCoin = i1.readInt();
        this.currentPlayer.qi = i1.readInt();
        this.currentPlayer.vipLevel = i1.readShort();
        this.currentPlayer.skinTone = i1.readShort();
        this.currentPlayer.faceType = i1.readShort();
        this.currentPlayer.guildRank = i1.readShort();
        this.currentPlayer.titleLevel = i1.readShort();
        // Appearance does not come from the buffer. Each part is taken from the character in the
        // selected slot and passed with its slot number, e.g. 17 for hair and 8 for body.
        this.currentPlayer.showMessage((short) 17, this.characters[this.selectedSlot].hairPart);
        this.currentPlayer.showMessage((short) 1, this.characters[this.selectedSlot].headUpPart);
        this.currentPlayer.showMessage((short) 2, this.characters[this.selectedSlot].headMidPart);
        this.currentPlayer.showMessage((short) 3, this.characters[this.selectedSlot].headDownPart);
        this.currentPlayer.showMessage((short) 8, this.characters[this.selectedSlot].bodyPart);
        this.currentPlayer.showMessage((short) 9, this.characters[this.selectedSlot].leftArmPart);
        this.currentPlayer.showMessage((short) 10, this.characters[this.selectedSlot].rightArmPart);
        this.currentPlayer.showMessage((short) 11, this.characters[this.selectedSlot].legPart);
        this.currentPlayer.showMessage((short) 12, this.characters[this.selectedSlot].footPart);
        this.currentPlayer.showMessage((short) 13, this.characters[this.selectedSlot].backPart);
        this.currentPlayer.showMessage((short) 15, this.characters[this.selectedSlot].rightHandPart);
        // frames is taken from the same selected character as the parts above, so the player
        // matches that slot's appearance.
        this.currentPlayer.frames = this.characters[this.selectedSlot].frames;
        // Runs only after the player's appearance and frames have been set from the slot.
        clearUnits();
        Game game = this;
        new StringBuffer().append("玩家姓名：").append(game.currentPlayer.name).toString();
        new StringBuffer().append("玩家性别：").append(game.currentPlayer.gender).toString();
        new StringBuffer().append("玩家职业：").append(game.currentPlayer.mode).toString();
        new StringBuffer().append("区域代码：").append(game.currentPlayer.regionCode).toString();
        new StringBuffer().append("玩家坐标X：").append(game.currentPlayer.getPosX()).toString();
        new StringBuffer().append("玩家坐标Y：").append(game.currentPlayer.getPosY()).toString();
        new StringBuffer().append("复活区域代码：").append(game.currentPlayer.reviveRegion).toString();
        new StringBuffer().append("iFamilyX 复活区域X：").append(game.currentPlayer.familyX).toString();
        new StringBuffer().append("iFamilyY 复活区域Y：").append(game.currentPlayer.familyY).toString();
        new StringBuffer().append("玩家称号：").append(game.currentPlayer.title).toString();
        new StringBuffer().append("玩家声望").append(game.currentPlayer.reputation).toString();
        new StringBuffer().append("玩家等级").append(game.currentPlayer.level).toString();
        new StringBuffer().append("玩家当前经验").append(game.currentPlayer.currentExp).toString();
        new StringBuffer().append("玩家下一等级需要的经验").append(game.currentPlayer.nextExp).toString();
        new StringBuffer().append("当前HP：").append(game.currentPlayer.currentHp).toString();
        new StringBuffer().append("最大HP：").append(game.currentPlayer.maxHp).toString();
        new StringBuffer().append("当前MP：").append(game.currentPlayer.currentMp).toString();
        new StringBuffer().append("最大MP：").append(game.currentPlayer.maxMp).toString();
        new StringBuffer().append("最小攻击：").append(game.currentPlayer.minAttack).toString();
        new StringBuffer().append("最大攻击：").append(game.currentPlayer.maxAttack).toString();
        new StringBuffer().append("防御：").append(game.currentPlayer.defense).toString();
        new StringBuffer().append("最小魔攻：").append(game.currentPlayer.minMagicAttack).toString();
        new StringBuffer().append("最大魔攻：").append(game.currentPlayer.maxMagicAttack).toString();
        new StringBuffer().append("最大魔防：").append(game.currentPlayer.maxMagicDefense).toString();
        new StringBuffer().append("命中率：").append(game.currentPlayer.hitRate).toString();
        new StringBuffer().append("闪避率：").append(game.currentPlayer.dodgeRate).toString();
        new StringBuffer().append("暴击率：").append(game.currentPlayer.critRate).toString();
        new StringBuffer().append("攻击速度：").append(game.currentPlayer.attackSpeed).toString();
        new StringBuffer().append("移动速度：").append(game.currentPlayer.moveSpeed).toString();
        new StringBuffer().append("生命回复速度：").append(game.currentPlayer.hpRegen).toString();
        new StringBuffer().append("魔法回复速度：").append(game.currentPlayer.mpRegen).toString();
        new StringBuffer().append("玩家金钱：").append(game.currentPlayer.gold).toString();
        new StringBuffer().append("玩家存储金钱：").append(game.currentPlayer.bankGold).toString();
        new StringBuffer().append("玩家人民币：").append(game.currentPlayer.civilCoin).toString();
        new StringBuffer().append("玩家人气值：").append(game.currentPlayer.qi).toString();
        Game game1 = this;
        new StringBuffer().append("bAvatar_Hair:").append(game1.currentPlayer.hairPart).toString();
        new StringBuffer().append("bAvatar_HeadUp:").append(game1.currentPlayer.headUpPart).toString();
        new StringBuffer().append("bAvatar_HeadMid:").append(game1.currentPlayer.headMidPart).toString();
        new StringBuffer().append("bAvatar_HeadDown:").append(game1.currentPlayer.headDownPart).toString();
        new StringBuffer().append("bAvatar_Body:").append(game1.currentPlayer.bodyPart).toString();
        new StringBuffer().append("bAvatar_LeftArm:").append(game1.currentPlayer.leftArmPart).toString();
        new StringBuffer().append("bAvatar_RightArm:").append(game1.currentPlayer.rightArmPart).toString();
        new StringBuffer().append("bAvatar_Leg:").append(game1.currentPlayer.legPart).toString();
        new StringBuffer().append("bAvatar_Foot:").append(game1.currentPlayer.footPart).toString();
        new StringBuffer().append("bAvatar_Back:").append(game1.currentPlayer.backPart).toString();
        new StringBuffer().append("bAvatar_RightHand:").append(game1.currentPlayer.rightHandPart).toString();
        new StringBuffer().append("bAvatar_LeftHand:").append(game1.currentPlayer.leftHandPart).toString();
        // The stage is the thousands digit of regionCode: 12345 / 1000 = 12 and 12 % 10 = 2. A
        // negative code gives a negative digit, e.g. -2345 gives -2.
        GameHud.lastShownStage = mainGame.currentPlayer.regionCode / 1000 % 10;
        // Uses the same formula as the line above, so the HUD's current stage and last shown stage
        // start out equal after a load.
        GameHud.getInstance().currentStage = mainGame.currentPlayer.regionCode / 1000 % 10;
    }
}
