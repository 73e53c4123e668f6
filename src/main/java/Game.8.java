/*
 * Handles the soft-key commands of the game's text-entry forms, on a canvas that is also the game
 * screen. commandAction reads the shared static currentState to learn which form is showing. It
 * reads the trimmed text of inputField and, where the form has them, chatField, nameField and
 * confirmPasswordField. Each input then either raises an alert over the form and leaves it open,
 * or is written into ChatState, GameHud, the current PlayerCharacter or the account fields. Most
 * accepted inputs then move to a follow-up state through setState, put this canvas back on the
 * display and call clearForm, and several also send a numbered packet through NetworkClient.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * One object serves as the drawing surface, the runnable and the listener for forms built over it;
 * static fields plus the static instance reference let other code reach the same state without
 * holding this object.
 */
public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {
    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    public static byte displayMode = 1;
    /**
     * Milliseconds between frames of the run loop, kept static so every reference to the game
     * shares one value.
     */
    private static int frameDelay = 300;
    public static int[] itemIds = new int[20];
    public static String[] itemNames = new String[20];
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
     * The value commandAction switches on; states with no case there ignore every command.
     */
    public static byte currentState = 0;
    public static byte pendingAction = 0;
    public static byte direction = 1;
    public static int scrollX = 0;
    public static int cellHeight = 30;
    private static boolean paused = false;
    /**
     * Read back in state 126, where Cancel copies it straight into currentState.
     */
    private static byte lastKey = 0;
    /**
     * Attached to the chat form only while a send is being throttled, and removed again by the
     * next accepted send.
     */
    private static Ticker chatTicker = new Ticker("您的发言太频繁");
    /**
     * Holds the trimmed second-field text in the login and account states, so it is overwritten on
     * each confirm.
     */
    public static String debugText;
    public static Game instance;
    public GameMidlet midlet = null;
    private byte subState2 = 0;
    Alert alert = null;
    public ChoiceGroup choiceGroup = null;
    /**
     * Compared by identity rather than label in states -11 and 32, so the same object must be the
     * one added to the form.
     */
    private Command backCommand = null;
    public Form form = null;
    private Command sendCommand = null;
    public TextField inputField = null;
    public byte selectedSlot = 0;
    public int mode = 0;
    public int listIndex2 = 4;
    private int frameCount = 0;
    public long featureMask = 0L;
    private Image[] iconImages = null;
    public Image bodyImage = null;
    private byte highlightIndex = -1;
    public PlayerCharacter[] characters = null;
    public PlayerCharacter currentPlayer = null;
    /**
     * Despite its name, state 71 stores an item's quantity here before replacing it with the
     * amount the player wants to buy.
     */
    private short langIndex = 0;
    public int displayOffset = 0;
    public long lastUpdateTime = 0L;
    public ChatState chatState = new ChatState();
    public TextField chatField = null;
    /**
     * Not read in the commands below.
     */
    private boolean inputLocked = false;
    public boolean downFlag = true;
    private boolean refreshPending = false;
    private byte listCursor;
    /**
     * Gate for state -11: a send goes out only while this is true, and a successful send clears it
     * so repeated presses send nothing more.
     */
    private boolean awaitingInput;
    private int fieldCount;
    private byte[] appearance;
    public byte inputMode;
    /**
     * Selects which of chatState.queryFields the state -2 form is editing, and with it which
     * GameHud query values are updated.
     */
    private int editIndex;
    public String[] choiceNames;
    public String account;
    public String accountPassword;
    public String serverName;
    public String[] hints;
    /**
     * Third text field of the account forms (states 111 and 112), read only when OK is pressed
     * there.
     */
    private TextField nameField = null;
    /**
     * Fourth text field of the same account forms, passed with the other three to the check
     * methods.
     */
    private TextField confirmPasswordField = null;
    private String chatText2 = "";
    /**
     * Chooses the action for state 126; only value 1, name editing, does anything when OK is
     * pressed.
     */
    private int activeTab;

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
                                GameHud.getInstance().queryValue = Integer.parseInt(chatState.queryFields[editIndex]);
                                GameHud.getInstance().queryItemId = 0;
                                chatState.queryText = "";
                                chatState.refreshQuery();
                                break;
                            case 4: {
                                if (chatState.selectedItem != null) {
                                    GameHud.getInstance().queryItemId = chatState.selectedItem.itemId;
                                    GameHud.getInstance().queryBindTag = chatState.selectedItem.bindTag;
                                    GameHud.getInstance().queryMode = 1;
                                    GameHud.getInstance().queryPage = 1;
                                }
                                // The reverse of field 3: field 4 clears queryFields[3] and takes
                                // its number from inputField text into queryText.
                                chatState.queryFields[3] = "";
                                chatState.queryText = inputField.getString().trim();
                                // parseInt throws NumberFormatException on text that is not a
                                // decimal integer, and nothing here catches it.
                                int value = Integer.parseInt(chatState.queryText);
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
                        resumeCanvas();
                    }
                    // Checked separately, not as else; the labels differ, so at most one branch
                    // runs.
                    if (c.getLabel().equals("取消")) {
                        chatState.editingQuery = false;
                        midlet.display.setCurrent(this);
                        resumeCanvas();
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
                    characters[selectedSlot].nickname = statusText;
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
                    instance.currentPlayer.selectState = 0;
                }
                break;
            case 51:
                //数量设置
                if (c.getLabel().equals("确定")) {
                    String str = inputField.getString().trim();
                    int value = Integer.parseInt(str);
                    // Only counts from 1 to 65535 are acted on; any other number leaves the form
                    // open with no message.
                    if (value > 0 && value < 65536) {
                        int t = 0;
                        int r = -1;
                        // selectedIndex2 0 uses setItemCount, 1 uses setItemCountChecked; for any
                        // other value r stays -1 and t stays 0, so the form stays open.
                        switch (instance.chatState.selectedIndex2) {
                            case 0:
                                r = GameHud.getInstance().setItemCount(value);
                                if (r == 0)
                                    t = 0;
                                else if (r == 1)
                                    t = 1;
                                break;
                            case 1:
                                r = GameHud.getInstance().setItemCountChecked(value);
                                if (r == 0)
                                    t = 0;
                                else if (r == 1)
                                    t = 1;
                                else if (r == 2)
                                    t = 1;
                                break;
                        }
                        // The form closes to state 50 when the setter returns 1, or 2 with
                        // selectedIndex2 1; a return of 0 keeps the form open.
                        if (t != 0) {
                            setState((byte) 50, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                        }
                        // Checked after the state change, so with r == 2 the wait message shows
                        // over state 50 rather than the form.
                        if (instance.chatState.selectedIndex2 == 1 && r == 2) {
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
                        // The count may not exceed the selected item's maxCount. Example: maxCount
                        // 5 accepts 3 and rejects 6 with an alert.
                        if (num <= chatState.selectedItem.maxCount) {
                            currentPlayer.skillCode = chatState.selectedItem.bindTag;
                            // sellCount holds the positive count while applyItem runs, then is set
                            // negative before packet 30. Example: 3 goes to applyItem as 3 and is
                            // left as -3.
                            currentPlayer.sellCount = num;

                            currentPlayer.applyItem(currentPlayer.skillCode, currentPlayer.sellCount);
                            currentPlayer.sellCount = -num;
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
                    String str = inputField.getString().trim();
                    // OK stores the text in hiddenLabels[0]; both labels then return to state 60,
                    // so Cancel only skips the store.
                    chatState.hiddenLabels[0] = str;
                } else if (c.getLabel().equals("取消")) {
                }
                setState((byte) 60, false);
                midlet.display.setCurrent(this);
                clearForm();
                break;
            case 66:
                if (c.getLabel().equals("确定")) {
                    String str = chatField.getString().trim();
                    // Reads chatField rather than inputField, so this form's text is in its second
                    // field.
                    chatState.defaultSignature = str;
                } else if (c.getLabel().equals("取消")) {
                }
                setState((byte) 60, false);
                midlet.display.setCurrent(this);
                clearForm();
                break;
            case 67:
                if (c.getLabel().equals("确定")) {
                    String str = inputField.getString().trim();
                    chatState.goodsLabel = str;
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
                    String str = inputField.getString().trim();
                    chatState.welcomeText = str;
                } else if (c.getLabel().equals("取消")) {
                }
                // Same return path as state 67 but to page 1; this branch changes only state
                // fields and does not switch the display or clear the form.
                instance.chatState.hoverIndex = 0;
                instance.chatState.allowSell = false;
                setState((byte) 62, false);
                instance.chatState.mode2 = 1;
                instance.chatState.pageIndex = 1;
                break;
            case 69:
                if (c.getLabel().equals("确定")) {
                    String str = inputField.getString().trim();
                    String str1 = chatField.getString().trim();
                    // The two entries must match after trimming; on a mismatch the alert shows and
                    // the form stays open with nothing stored.
                    if (str.trim().equals(str1.trim())) {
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
                    String str1 = chatField.getString().trim();
                    if (statusText.equals("") || str1.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        // inputField carries the price and chatField the quantity.
                        int value = Integer.parseInt(statusText);
                        int num = Integer.parseInt(str1);
                        // A zero price is refused before the range test, so the test below in
                        // effect accepts prices 1 to 99999999.
                        if (value == 0) {
                            showAlert("错误", "物品出售价格不能为0！！", 2000, form);
                            return;
                        }
                        // Example: with maxCount 10, quantity 4 and price 500 pass; quantity 0 or
                        // 11, or a price of 100000000, brings up the input error alert.
                        if (num <= chatState.selectedItem.maxCount && value <= 99999999 && num > 0 && value >= 0) {
                            //用于设置物品的新的价格与数量
                            chatState.selectedItem.price = value;
                            // Quantity is stored as a short; the maxCount check above is what
                            // keeps it in range.
                            chatState.selectedItem.quantity = (short) num;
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
                    instance.currentPlayer.skillSlots[displayOffset].enabled = false;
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
                    // the stock check.
                    if (statusText.equals("") || statusText.equals("0")) {
                        showAlert("错误", "不能有空项或数量为0", 2000, form);
                        return;
                    } else {
                        int num = Integer.parseInt(statusText);
                        if (num <= chatState.selectedItem.quantity) {
                            //保存旧的数量并设置新的数量
                            langIndex = chatState.selectedItem.quantity;
                            chatState.selectedItem.quantity = (short) num;
                            instance.chatState.hoverIndex = 2;
                            instance.setState((byte) 62, false);
                            midlet.display.setCurrent(this);
                            clearForm();
                            chatState.selectedItem.lastQuantity = chatState.selectedItem.quantity;
                            chatState.selectedItem.lastPrice = chatState.selectedItem.price;
                        } else {
                            showAlert("错误", "数量不够！", 2000, form);
                            return;
                        }
                        //用于定义花费金钱个数
                        long i = chatState.selectedItem.quantity * chatState.selectedItem.price;
                        if (currentPlayer.gold >= i) {
                            //确定进行购买的选择对话框
                            setPendingMessage(true, "您确定要花费" + chatState.selectedItem.quantity * chatState.selectedItem.price + "金币购买" + instance.currentPlayer.playerName + "的" + chatState.selectedItem.itemName + "吗？", 6);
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
                    debugText = chatField.getString().trim();
                    // Both account and password must be non-empty before they are stored and the
                    // state moves to 7.
                    if (statusText.equals("") || debugText.equals("")) {
                        showAlert("错误", "不能有空项", 2000, form);
                    } else {
                        setState((byte) 7, false);
                        midlet.display.setCurrent(this);
                        clearForm();
                        account = statusText;
                        accountPassword = debugText;
                    }
                    appearance = null;
                } else if (c.getLabel().equals("取消")) {
                    //保存输入账号密码
                    statusText = inputField.getString().trim();
                    debugText = chatField.getString().trim();
                    setState((byte) 7, false);
                    midlet.display.setCurrent(this);
                    clearForm();
                    account = statusText == null ? "" : statusText;
                    accountPassword = debugText == null ? "" : debugText;
                }
                break;
            case 111:
                if (c.getLabel().equals("确定")) {
                    statusText = inputField.getString().trim();
                    debugText = chatField.getString().trim();
                    String str = nameField.getString().trim();
                    String str1 = confirmPasswordField.getString().trim();
                    // Result 1 means the passwords differ and 2 means a field is empty; 0 gets no
                    // handling here.
                    int resullt = checkPasswordChange(statusText, debugText, str, str1);
                    switch (resullt) {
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
                    debugText = chatField.getString().trim();
                    String str = nameField.getString().trim();
                    String str1 = confirmPasswordField.getString().trim();
                    // In this check the codes are reversed from state 111: 1 means an empty field
                    // and 2 means the two entries differ.
                    int result = checkRegistration(statusText, debugText, str, str1);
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
                    // Only the exact text "0" is refused; any other count is parsed, then narrowed
                    // to a byte.
                    if (statusText.equals("0")) {
                        showAlert("错误", "输入的数量不能为0", 2000, form);
                    } else {
                        // The cast keeps the low 8 bits, so an entry of 200 is stored as -56
                        // before the comparison with defenseShort.
                        chatState.addedStones = (byte) Integer.parseInt(statusText);
                        if (chatState.addedStones > chatState.defenseShort) {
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
                    if (statusText.equals("0")) {
                        showAlert("错误", "输入的数量不能为0", 2000, form);
                    } else {
                        // Same rules as state 121, but success and Cancel both lead to state 117
                        // instead of 116.
                        chatState.addedStones = (byte) Integer.parseInt(statusText);
                        if (chatState.addedStones > chatState.defenseShort) {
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
                    debugText = chatField.getString().trim();
                    // checkLogin returns 1 for an empty field; other results get no alert here.
                    int num = checkLogin(statusText, debugText);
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
                    // Cancel writes lastKey straight into currentState without going through
                    // setState.
                    currentState = (byte) lastKey;
                    midlet.display.setCurrent(this);
                    clearForm();
                }
                break;
        }
    }
}
