/*
 * Drives a canvas game screen. run() loops while the current thread is still gameThread: it
 * processes received network data, repaints, and pads each pass to about 100 ms. Key releases
 * clear bits in the static chatCount mask, which isKeyDown reads and dispatchKeys turns into
 * select or confirm calls on a Button. Queued hint entries are drawn above the current player,
 * rise for a few frames, then are dropped. A chat form adds or removes an extra text field as its
 * choice group changes, and static helpers reach the screen through instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {

    public static Game instance;
    public static int chatCount = 0;
    private static int frameCount2 = 0;
    private static boolean paused = false;
    private static int pendingCount = 0;
    /**
     * Bit positions 0–9, one per digit key 0–9, checked in this order; the first held one wins.
     */
    private int[] indexOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    private int buttonCount;

    /**
     * Runs these three calls on currentPlayer in this order, so currentPlayer must already be set.
     */
    public final void reloadState() {
        currentPlayer.unloadBaseSet();
        currentPlayer.loadDefaults();
        currentPlayer.unloadWarriorSet();
    }

    /**
     * Only Button nodes react. The confirm check sits inside the loop, so it runs at i = 0
     * whenever digit bit 0 is clear. If digit 3 and key -8 (bit 20) are both held, confirm fires
     * and digit 3 is ignored. After a confirm the whole mask and pending state are cleared, so the
     * same press cannot confirm again on the next frame.
     */
    private void dispatchKeys(MenuNode las) {
        if (las != null && (las instanceof Button)) {
            Button lc = (Button) las;
            for (int i = 0; i < indexOrder.length; i++) {
                if (isKeyDown(indexOrder[i])) {
                    lc.select(indexOrder[i]);
                    return;
                } else if (isKeyDown(20) || isKeyDown(10)) {
                    lc.confirm();
                    chatCount = 0;
                    resetInputState();
                    return;
                }
            }
        }
    }

    private DialogScreen camera;
    private ColorRectWidget[] decorations;
    private TextButton[] buttons;
    private TextButton2[] effectSet;
    private Checkbox[] checkBoxes;
    private RoleCreateSlot[] cardWidgets;
    private TextGridWidget[] panelSet;
    private Button[] buttons2;

    /**
     * Nulls every slot but keeps each array and its length, then asks for a collection. Every
     * array must be non-null here.
     */
    private void clearReferences() {
        camera = null;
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

    private static int frameDelay = 300;
    private int frameCount;
    private boolean inBattle = false;
    private static long lastTickTime = 0L;
    private long bgmTime;
    private long frameTime;
    private volatile Thread gameThread;

    /**
     * Always draws an 80x21 frame; z only changes the last colour argument.
     */
    private void drawButton(Graphics graphics, int i, int i1, boolean z) {
        if (z) {
            MailScreen.drawFrame(graphics, i, i1, 80, 21, 1050113, 12815876);
            return;
        }
        MailScreen.drawFrame(graphics, i, i1, 80, 21, 1050113, 11642765);
    }

    private String[] mainMenuItems;
    private String[] menuNames;
    private String[] armorNames;
    private String[] listItems;
    public static int[] itemIds = new int[20];
    public static String[] itemNames = new String[20];
    public byte subState = 0;
    public MainMidlet midlet = null;
    private byte subState2 = 0;
    public ChoiceGroup choiceGroup = null;
    private Command backCommand = null;
    public Form form = null;
    private Command sendCommand = null;
    public TextField inputField = null;
    public int rowCount = 0;
    private Image[] iconImages = null;
    private byte selectedSlot = -1;

    public final void addMessage(String s) {
        chatState.messages.addElement(s);
    }

    /**
     * rowCount counts how far the current hint has risen, and chatTimeout asks for the queue head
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
                    chatTimeout = true;
                }
            }
            return;
        }

        // Screen position is the player's world position minus the camera offset, lifted by 48 +
        // 23 pixels.
        int drawX = currentPlayer.getPosX() - Camera.getInstance().cameraX;
        int drawY = currentPlayer.getPosY() - 48 - Camera.getInstance().cameraY - 23;

        // An entry is a String[] holding text at index 0 and icon names after it. {"t","a","b"}
        // loads "a.png" and "b.png" from the packed file. With a one-element entry the flag stays
        // set, so the entry is re-read each frame and no icons are drawn.
        if (chatTimeout) {
            hintLines = (String[]) hintQueue.elementAt(0);
            iconImages = new Image[hintLines.length - 1];
            if (hintLines.length > 1) {
                for (int i = 0; i < hintLines.length - 1; i++) {
                    new IconLoader();
                    iconImages[i] = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", hintLines[i + 1] + ".png"));
                }
                chatTimeout = false;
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

        // Once the count passes 25 it is held at 25 and the head entry is removed. chatTimeout
        // makes the next call load the new head.
        rowCount++;
        if (rowCount > 25) {
            rowCount = 25;
            if (hintQueue.size() > 0) {
                hintQueue.removeElementAt(0);
                iconImages = null;
                chatTimeout = true;
            }
        }
    }

    public static int scrollX = 0;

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
            listIndex2 = armorNames != null ? armorNames.length - 1 : 0;
            return;
        }
        if (GameHud.selectedTab == 3) {
            listIndex2 = listItems != null ? listItems.length - 1 : 0;
        }
    }

    /**
     * Needs instance to be set.
     */
    public static void resetFlags() {
        instance.connected = false;
        instance.subState = 0;
        GameHud.selectedTab = 0;
    }

    public static void openUrlAndExit() {
        // A failed platformRequest is swallowed, so images are always cleared and the MIDlet
        // always exits.
        String url = ClientConfig.debugText + instance.exitUrlParam;
        try {
            instance.midlet.platformRequest(url);
        }
        catch (Exception e) {
        }
        instance.clearImages();
        instance.midlet.exitMIDlet();
    }

    public TextField chatField = null;
    public String chatName = "";
    public int cursor = 0;
    public int listIndex2 = 4;

    // Clears the held-key bit of the released key.
    public final void keyReleased(int i) {
        // Digits '0'–'9' (48–57) map to bits 0–9, '*' to bit 15, '#' to bit 16, and soft codes -6,
        // -7 and -8 to bits 17, 18 and 20. Both switches run, so one code can clear a bit in each.
        switch (i) {
            case -8:
                chatCount &= ~0x100000;
                break;
            case -7:
                chatCount &= ~0x40000;
                break;
            case -6:
                chatCount &= ~0x20000;
                break;
            case 48:
                chatCount &= ~0x00001;
                break;
            case 49:
                chatCount &= ~0x00002;
                break;
            case 50:
                chatCount &= ~0x00004;
                break;
            case 51:
                chatCount &= ~0x00008;
                break;
            case 52:
                chatCount &= ~0x00010;
                break;
            case 53:
                chatCount &= ~0x00020;
                // Releasing '5' or FIRE also resets buttonCount.
                buttonCount = 0;
                break;
            case 54:
                chatCount &= ~0x00040;
                break;
            case 55:
                chatCount &= ~0x00080;
                break;
            case 56:
                chatCount &= ~0x00100;
                break;
            case 57:
                chatCount &= ~0x00200;
                break;
            case 35:
                chatCount &= ~0x10000;
                break;
            case 42:
                chatCount &= ~0x08000;
                break;
        }
        // Game actions UP, LEFT, RIGHT, DOWN and FIRE clear bits 11, 10, 12, 13 and 14.
        switch (getGameAction(i)) {
            case 8:
                chatCount &= ~0x4000;
                buttonCount = 0;
                break;
            case 1:
                chatCount &= ~0x0800;
                break;
            case 6:
                chatCount &= ~0x2000;
                break;
            case 5:
                chatCount &= ~0x1000;
                break;
            case 2:
                chatCount &= ~0x0400;
                break;
        }
    }

    // True while the key mapped to the given bit is held.
    public static boolean isKeyDown(int i) {
        // i is a bit position, not a key code: isKeyDown(14) tests 0x4000, the FIRE bit.
        if ((chatCount >>> i & 1) == 1) {
            return true;
        }
        return false;
    }
    private static byte lastKey = 0;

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

    public PlayerCharacter currentPlayer = null;
    private String pendingMessage = "";
    public MailScreen chatState = new MailScreen();

    /**
     * Ends any pause and zeroes its counters.
     */
    private static void resetInputState() {
        frameCount2 = 0;
        paused = false;
        pendingCount = 0;
    }
    public static byte pendingAction = 0;

    protected final void hideNotify() {
        // Drops every held bit, so no key still counts as held when the canvas is shown again.
        chatCount = 0;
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
                // At about 100 ms a pass, frameDelay 300 means roughly 30 s of battle frames
                // before the timeout message.
                if (inBattle && ++frameCount >= frameDelay) {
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
                bgmTime += 100L;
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

    private int blinkTimer = 0;
    public Vector hintQueue = new Vector(1, 1);
    private String[] hintLines = null;
    public boolean connected = false;
    private boolean chatTimeout = true;
    public boolean actionPending = false;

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
    public final void setPendingMessage(boolean z, String x_2, int i) {
        actionPending = true;
        pendingMessage = x_2;
        blinkTimer = i;
        listIndex2 = 0;
    }

    public final void showAlert(String s, String s1, int i, Displayable displayable) {
        // i is not read. The alert lasts 2000 ms; with a displayable given, the display moves to
        // it after the alert.
        Alert alert = new Alert(s);
        alert.setString(s1);
        alert.setTimeout(2000);
        if (displayable == null) {
            midlet.display.setCurrent(alert);
        } else {
            midlet.display.setCurrent(alert, displayable);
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
                chatField = new TextField("私聊对象:", chatName, 10, 0);
                form.insert(2, chatField);
            }
        } else if (chatField != null) {
            form.delete(2);
            chatField = null;
        }
    }
}
