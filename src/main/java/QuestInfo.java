/*
 * Parses one quest record from a DataBuffer, then lays it out and paints it as a scrolling page of
 * 20-pixel rows: title, description, completion conditions, rewards, extra reward lines and two
 * buttons. readTask must fill the arrays before reset caches the row counts, and drawTask and
 * handleKey then share scrollY, selected and those counts. What the buttons mean depends on Game's
 * state: in state 55 they read accept and cancel, otherwise abandon and back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 任务信息类，读取并绘制任务的详细信息 */
public final class QuestInfo {
    private String title;
    private String[] descLines;
    private String[] condNames;
    /**
     * Per condition, [0] and [1] are the two progress bytes shown as "a/b"; null for kind 1.
     */
    private byte[][] condValues;
    /**
     * Per reward, [0] is a short read first, [1] a byte and [2] the icon id used to load
     * rewardIcons.
     */
    private int[][] rewards;
    private String[] rewardNames;
    private Image[] rewardIcons;
    private String[] extraLines;
 	private int    taskId;
    /**
     * Result of readTask: 1 or 2 as computed there.
     */
    private int    state;
    private byte   kind;
    /**
     * 0 selects the left button, 1 the right.
     */
    private int    selected;
    /**
     * Rows scrolled off the top; each unit shifts every drawn element up by 20 pixels.
     */
    private int    scrollY = 0;
    private int    offsetY;
    private int    cursor;
    /**
     * Reward rows plus extra lines, set by reset.
     */
    private int    lineCount;
    private int    condCount;
    private int    descCount;

    public QuestInfo(int id) {
        this.taskId = id;
    }

    /**
     * Reads in a fixed order: title, kind, conditions, reward count and rewards, extra count and
     * lines, description. Any exception, including a negative byte count that makes array creation
     * fail, returns 0 and leaves the fields read so far in place.
     */
    public final int readTask(DataBuffer data) {
        try {
            this.title = data.readString();
            this.kind = data.readByte();
            // Kind 1 carries a single condition name with no progress numbers and always gives
            // state 1.
            if (this.kind == 1) {
                this.condNames = new String[1];
                this.condNames[0] = data.readString();
                this.state = 1;
            } else {
                int count = data.readByte();
                this.condNames = new String[count];
                this.condValues = new byte[count][2];
                for (int i = 0; i < count; i++) {
                    this.condNames[i] = data.readString();
                    this.condValues[i][0] = data.readByte();
                    this.condValues[i][1] = data.readByte();
                }
                int i = 0;
                if (this.kind != 1) {
                    // Stops at the first condition whose two bytes differ. With {3,5},{2,2} it
                    // stops at 0, so state is 1; with {5,5},{2,2} it reaches 2, the array length,
                    // so state is 2.
                    for (i = 0; i < this.condValues.length && this.condValues[i][0] == this.condValues[i][1]; i++) ;
                    this.state = i < this.condValues.length ? 1 : 2;
                }
            }
            byte rewardCount = data.readByte();
            this.rewards = new int[rewardCount][3];
            this.rewardNames = new String[rewardCount];
            this.rewardIcons = new Image[rewardCount];
            for (byte j = 0; j < rewardCount; j++) {
                this.rewards[j][0] = data.readShort();
                this.rewardNames[j] = data.readString();
                this.rewards[j][1] = data.readByte();
                this.rewards[j][2] = data.readShort();
                // Each reward icon is loaded immediately, using the icon id plus ".png" as the
                // entry name, e.g. id 12 reads "12.png".
                byte[] buf = DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(this.rewards[j][2]).append(".png").toString());
                this.rewardIcons[j] = DrawUtils.createImage(buf);
            }
            byte extraCount = data.readByte();
            this.extraLines = new String[extraCount];
            for (byte j = 0; j < extraCount; j++) {
                String line = data.readString();
                // Each extra line passes through Game.formatReward before it is stored.
                this.extraLines[j] = Game.formatReward(line);
            }
            String desc = data.readString();
            this.descLines = DrawUtils.splitEscapedText(16, desc, 176);
        } catch (Exception e) {
            return 0;
        }
        return this.state;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final String getTitle() {
        return this.title == null ? "" : this.title;
    }

    /**
     * Requires a readTask that got past every array allocation; otherwise one of the length reads
     * here meets a null array.
     */
    public final void reset() {
        this.selected = 0;
        this.descCount = this.descLines.length;
        this.condCount = this.condNames.length;
        this.lineCount = this.rewardNames.length + this.extraLines.length;
        this.scrollY = 0;
        this.cursor = 0;
        this.offsetY = 0;
    }

    public final void drawTask(Graphics g) {
        g.setColor(Game.instance.chatState.panelColor);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        DrawUtils.drawFramedBox(g, 3, 35, 232, 198, Game.instance.chatState.borderColor3, Game.instance.chatState.panelColor);
        // Every y below is a fixed row offset minus scrollY * 20, so one scroll step moves the
        // whole page up 20 pixels.
        DrawUtils.drawFramedBox(g, 3, 35 + -this.scrollY * 20, 223, 20, Game.instance.chatState.borderColor3, Game.instance.chatState.headerColor);
        // Adds four rows to the content counts; e.g. 3 description, 2 condition and 2 reward lines
        // give 11, so the scroll bar spans 11 - 8 = 3 steps, and the flag passed is true when 8 or
        // fewer rows exist.
        int totalLines = this.descCount + this.condCount + this.lineCount + 3 + 1;
        Game.instance.chatState.paintScrollBar(g, 226, 35, 180, totalLines - 8, totalLines <= 8, (byte) 1);
        DrawUtils.drawShadowedString(g, this.title, 17, 35 + this.scrollY * -20, 16777215, 9007693, 20);
        DrawUtils.drawFramedBox(g, 5, 57 + this.scrollY * -20, 100, 20, 13221017, 13221017);
        g.setColor(0);
        g.drawString("任务描述", 17, 37 + this.scrollY * -20 + 20, 20);
        for (int i = 0; i < this.descCount; i++) {
            g.setColor(0);
            g.drawString(this.descLines[i], 8, 57 + this.scrollY * -20 + 20 + i * 20, 20);
        }
        // The condition header sits one row below the last description line, and each later
        // section is pushed down by the row counts of all sections above it.
        DrawUtils.drawFramedBox(g, 5, 35 + -this.scrollY * 20 + 20 + 20 + this.descCount * 20, 100, 20, 13221017, 13221017);
        g.setColor(0);
        g.drawString("完成条件", 17, 37 + this.scrollY * -20 + 20 + 20 + this.descCount * 20, 20);
        for (int i = 0; i < this.condCount; i++) {
            if (this.kind == 1) {
                g.drawString(this.condNames[i], 11, 36 + this.scrollY * -20 + 20 + 20 + 20 + this.descCount * 20 + i * 20, 20);
            } else {
                g.drawString(new StringBuffer().append(this.condNames[i]).append("　").append(this.condValues[i][0]).append("/").append(this.condValues[i][1]).toString(), 11, 36 + this.scrollY * -20 + 20 + 20 + 20 + this.descCount * 20 + i * 20, 20);
            }
        }
        DrawUtils.drawFramedBox(g, 5, 35 + -this.scrollY * 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20, 100, 20, 13221017, 13221017);
        g.setColor(0);
        g.drawString("任务奖励", 11, 37 + this.scrollY * -20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20, 20);
        int rewardLen = this.rewardNames.length;
        for (int i = 0; i < rewardLen; i++) {
            g.drawImage(this.rewardIcons[i], 6, 37 + -this.scrollY * 20 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + i * 20, 20);
            g.setColor(0);
            g.drawString(this.rewardNames[i], 36, 37 + this.scrollY * -20 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + i * 20, 20);
        }
        int extraRewardLen = this.extraLines.length;
        for (int i = 0; i < extraRewardLen; i++) {
            g.setColor(0);
            g.drawString(this.extraLines[i], 36, 37 + this.scrollY * -20 + 20 + 20 + 20 + 20 + rewardLen * 20 + this.descCount * 20 + this.condCount * 20 + i * 20, 20);
        }
        // Both buttons are first drawn in the normal colour, then the selected one is drawn again
        // highlighted over it.
        drawButton(g, 10, 37 + -this.scrollY * 20 - 2 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + this.lineCount * 20 + 10, 1);
        drawButton(g, 160, 37 + -this.scrollY * 20 - 2 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + this.lineCount * 20 + 10, 1);
        g.setColor(0);
        if (this.selected == 0) {
            drawButton(g, 10, 37 + -this.scrollY * 20 - 2 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + this.lineCount * 20 + 10, 0);
        } else {
            drawButton(g, 160, 37 + this.scrollY * -20 - 2 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + this.lineCount * 20 + 10, 0);
        }
        g.setColor(0);
        // State 55 labels the buttons accept and cancel; any other state labels them abandon and
        // back.
        g.drawString(Game.getGameState() == 55 ? "接受" : "放弃", 24, 37 + this.scrollY * -20 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + this.lineCount * 20 + 10, 20);
        g.drawString(Game.getGameState() == 55 ? "取消" : "返回", 174, 37 + this.scrollY * -20 + 20 + 20 + 20 + 20 + this.descCount * 20 + this.condCount * 20 + this.lineCount * 20 + 10, 20);
        MailScreen.paintOverlay(g);
    }

    /**
     * State 1 uses the button colour and state 0 the highlight colour; any other value draws
     * nothing.
     */
    private static void drawButton(Graphics g, int x, int y, int state) {
        if (state == 1) {
            DrawUtils.drawFramedBox(g, x, y, 59, 21, Game.instance.chatState.buttonColor, Game.instance.chatState.buttonColor);
        } else if (state == 0) {
            DrawUtils.drawFramedBox(g, x, y, 59, 21, Game.instance.chatState.highlightColor2, Game.instance.chatState.highlightColor2);
        }
    }

    public final void handleKey(int k) {
        // Must match the row total used by drawTask so scroll limits agree with the scroll bar.
        int totalLines = this.descCount + this.condCount + this.lineCount + 3 + 1;
        // Keys 5 and 6 act on the selected button. In state 44 the left button raises a prompt
        // naming the quest and the right returns to state 43; in state 55 the left sends packet 44
        // and shows the network wait, the right goes to state 41.
        if (k == 6 || k == 5) {
            switch (Game.getGameState()) {
                case 44: {
                    if (this.selected == 0) {
                        Game.instance.setPendingMessage(true, new StringBuffer().append("你要放弃").append(this.title).append("吗？").toString(), 1);
                        return;
                    } else if (this.selected == 1) {
                        Game.instance.setState((byte) 43, false);
                    }
                    break;
                }
                case 55: {
                    if (this.selected == 0) {
                        NetworkClient.getInstance().sendPacket(44);
                        Game.instance.showNetworkWait();
                        return;
                    } else if (this.selected == 1) {
                        Game.instance.setState((byte) 41, false);
                        return;
                    }
                    break;
                }
            }
            return;
        }
        if (k == 1) {
            // Scrolling happens only when more than 8 rows exist, and scrollY never drops below 0.
            if (totalLines > 8) {
                this.scrollY--;
                if (this.scrollY < 0) {
                    this.scrollY = 0;
                }
            }
            if (this.cursor > 0) {
                this.cursor--;
            } else if (this.offsetY < 0) {
                this.offsetY += 20;
            }
        } else if (k == 2) {
            if (totalLines > 8) {
                this.scrollY++;
                // Upper bound is totalLines - 8, e.g. 11 rows stop at scrollY 3.
                if (this.scrollY > totalLines - 8) {
                    this.scrollY = totalLines - 8;
                }
            }
            // cursor counts up to 8 positions; after that offsetY moves in -20 steps and is
            // floored at -20 * (totalLines - 8).
            if (this.cursor < 8 && this.cursor < totalLines - 1) {
                this.cursor++;
            } else if (this.offsetY < totalLines - 9) {
                this.offsetY -= 20;
            }
            if (this.offsetY <= -20 * (totalLines - 9)) {
                this.offsetY = -20 * (totalLines - 8);
            }
        } else if (k == 4) {
            // Key 4 selects the right button and key 3 the left.
            this.selected = 1;
        } else if (k == 3) {
            this.selected = 0;
        } else if (k == 7) {
            // Key 7 leaves without using the selection: state 44 returns to 43, while state 55
            // goes to 41 and also resets chatState.scrollPosition to 0.
            switch (Game.getGameState()) {
                case 44: {
                    Game.instance.setState((byte) 43, false);
                    break;
                }
                case 55: {
                    Game.instance.setState((byte) 41, false);
                    Game.instance.chatState.scrollPosition = 0;
                }
            }
        }
    }

}
