/*
 * Npc is one map character: the constructor reads its tile position, stats, button mask and
 * mission menu from a DataBuffer in a fixed field order. It then needs either setImageIndex plus
 * loadImage, or setAnimIndex, before init, because init sizes the NPC from the bitmap or the
 * sprite and sets its patrol bounds. After that, update runs once per tick and draw renders the
 * sprite, name and menu. For animated NPCs, update loops the current animation and, while the NPC
 * is within 50 pixels of the screen, runs a small state machine: idle turning, walking between
 * bounds, or snapping to a tile. getButtons and getDialogText turn the type, subType and button
 * bits into interaction labels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc {
    /**
     * Ticks left before the idle behavior may act again; resetCooldown sets it and tickCounters
     * lowers it.
     */
    private byte cooldown; // 行为冷却计数
    /**
     * Loaded from the sprite's cell value each time the frame advances; update waits while it is
     * above zero.
     */
    private short frameDelay = 0; // 当前动画帧剩余延时
    private byte animFrame; // 帧
    private byte previewFrame = 0; // 预览动画帧
    public int animId; // 动画编号
    private short width = 10; // 宽
    private short height = 10; // 高
    private short oppX = 0; // 向左或向右偏移量
    private short oppY = 0; // 向上偏移量
    private byte animIndex = -1; // 动画ID
    private byte imageIndex = -1; // 图片ID
    private byte type; // 类型
    public byte subType; // 子类型声明
    private byte hasAnimation; // 是否为动画图
    private byte facing; // 朝向
    private byte aiMode; // 怪物AI
    /**
     * Read from the data but not otherwise used by the code here.
     */
    private byte attackType;
    /**
     * Idle behavior: 1 turns around when the cooldown ends, 2 turns and starts walking;
     * resetCooldown also keys its tick count on this.
     */
    private int behavior; // 行为模式
    private byte attackFrequency; // 攻击频率
    private byte animSequence; // 动画序列 走,打等等
    /**
     * 0 idle, 1 walking, 9 snap-to-tile; setNpcState rejects any other value.
     */
    private byte npcState; // 状态
    private byte level; // NPC等级
    private int exp; // NPC经验
    /**
     * Bit mask of offered buttons, decoded by getButtons; only 0 to 255 is honoured.
     */
    private int npcButton; // NPC按钮位
    public String name; // 姓名
    public int tileX; // 地图X
    public int tileY; // 地图Y
    /**
     * Pixel position at 16 pixels per tile; pixelY is the bottom edge of the tile row, matching
     * the bottom anchor used when drawing.
     */
    public int pixelX;
    public int pixelY;
    private String imgKey; // 图像键
    private String conKey; // 对话键
    public String talk; // 对话内容
    private int hp; // 生命
    private int mp; // 魔法
    private short flee; // 闪避
    private short hit; // 命中
    private short minMageAttack; // 魔攻下限
    private short maxMageAttack; // 魔攻上限
    private short minAttack; // 物攻下限
    private short maxAttack; // 物攻上限
    private short critical; // 暴击
    private short defence; // 防御
    private short magicDefence; // 魔防
    private short attackBound = 10; // AI参数，攻击距离
    private short alertBound = 30; // AI参数，警戒距离
    private short chaseBound = 50; // AI参数，追击距离
    private short patrolBound; // AI参数，巡逻距离
    private short moveSpeed; // 移动速度
    private short attackSpeed; // 攻击速度
    /**
     * Walking range, set by init to pixelX plus or minus patrolBound and shrunk to the stopping
     * point when a wall is hit.
     */
    private int leftBound; // 移动左边界
    private int rightBound; // 移动右边界
    /**
     * Static bitmap for non-animated NPCs; it is also passed to drawFrame for animated ones.
     */
    private Image image;
    private Sprite animation;
    private byte state; // 状态 0为显示
    /**
     * Set by init; while it is null, checkBlockedAhead reports the way as free.
     */
    private Camera map;
    /**
     * Only becomes 1 for type 2 with subType 8; every other NPC keeps 0.
     */
    private byte specialFlag; // 特殊NPC标记

    private byte woundFrost; // 中毒冰冻
    /**
     * Set to 1 when the NPC starts walking and cleared by init.
     */
    public byte flag;
    /**
     * Null when the loaded mission list is empty, so draw shows no menu.
     */
    public MissionList menu;

    public Npc() {
    }

    /**
     * Fields must be read in exactly this order to stay aligned with the stream. A failure in the
     * inner block keeps the fields already read and leaves the rest at their defaults, but the NPC
     * is still made visible and its menu is still read. A failure in the tile reads or in loadMenu
     * is swallowed by the outer catch.
     */
    public Npc(DataBuffer buf) {
        try {
            // 构造npc
            tileX = buf.readInt();
            tileY = buf.readInt();
            // Tile to pixel: tileX 3 gives pixelX 48; tileY 2 gives pixelY (2+1)*16 = 48, the
            // bottom of that tile.
            pixelX = tileX << 4;
            pixelY = (tileY + 1) << 4;
            // hasAnimation is still 0 here, so setFacing only stores the value and the frame reset
            // does nothing.
            setFacing(buf.readByte());
            try {
                animId = buf.readInt();
                name = buf.readString();
                type = buf.readByte();
                level = buf.readByte();
                exp = buf.readInt();
                npcButton = buf.readInt(); // npc按钮
                imgKey = buf.readString(); // npc图像标识
                conKey = buf.readString(); // npc对话标识

                attackType = buf.readByte(); // 攻击类型
                subType = buf.readByte();
                aiMode = buf.readByte();

                hp = buf.readInt();
                mp = buf.readInt();

                minAttack = buf.readShort();
                maxAttack = buf.readShort();
                defence = buf.readShort();
                minMageAttack = buf.readShort();
                maxMageAttack = buf.readShort();
                magicDefence = buf.readShort();
                hit = buf.readShort();
                flee = buf.readShort();
                critical = buf.readShort();
                attackBound = buf.readShort();
                alertBound = buf.readShort();
                chaseBound = buf.readShort();
                patrolBound = buf.readShort();
                attackSpeed = buf.readShort();
                attackFrequency = buf.readByte();
                woundFrost = buf.readByte();
                moveSpeed = buf.readShort();
                talk = buf.readString();

                new StringBuffer().append(" iX = ").append(pixelX / 16).toString();
                new StringBuffer().append(" iY = ").append(pixelY / 16).toString();
                new StringBuffer().append(" animID = ").append(animId).toString();
                new StringBuffer().append(" strName = ").append(name).toString();
                new StringBuffer().append(" type = ").append(type).toString();
                new StringBuffer().append(" bLevel = ").append(level).toString();
                new StringBuffer().append(" exp = ").append(exp).toString();
                new StringBuffer().append(" npcButton = ").append(npcButton).toString();
                new StringBuffer().append(" imgKey = ").append(imgKey).toString();
                new StringBuffer().append(" conKey = ").append(conKey).toString();
                new StringBuffer().append(" bAttackType = ").append(attackType).toString();
                new StringBuffer().append(" typeTwo = ").append(subType).toString();
                new StringBuffer().append(" bMonstorAI = ").append(aiMode).toString();
                new StringBuffer().append(" sHp = ").append(hp).toString();
                new StringBuffer().append(" sMp = ").append(mp).toString();
                new StringBuffer().append(" sMinAttack = ").append(minAttack).toString();
                new StringBuffer().append(" sMaxAttack = ").append(maxAttack).toString();
                new StringBuffer().append(" sDefence = ").append(defence).toString();
                new StringBuffer().append(" sMinMageAttack = ").append(minMageAttack).toString();
                new StringBuffer().append(" sMaxMageAttack = ").append(maxMageAttack).toString();
                new StringBuffer().append(" sMagicDefence = ").append(magicDefence).toString();
                new StringBuffer().append(" sHit = ").append(hit).toString();
                new StringBuffer().append(" sFlee = ").append(flee).toString();
                new StringBuffer().append(" sCritical = ").append(critical).toString();
                new StringBuffer().append(" sAttackBound = ").append(attackBound).toString();
                new StringBuffer().append(" sAlartBound = ").append(alertBound).toString();
                new StringBuffer().append(" sChevyBound = ").append(chaseBound).toString();
                new StringBuffer().append(" sPatrolBound = ").append(patrolBound).toString();
                new StringBuffer().append(" sAttackSpeed = ").append(attackSpeed).toString();
                new StringBuffer().append(" bAttackFrequency = ").append(attackFrequency).toString();
                new StringBuffer().append(" bWoundFrost = ").append(woundFrost).toString();
                new StringBuffer().append(" sMoveSpeed = ").append(moveSpeed).toString();
                new StringBuffer().append(" strNpcTalk = ").append(talk).toString();
            } catch (Exception e) {
            }
            // Visible by default; draw and update skip any NPC whose state is not 0.
            setState(0);
            // specialFlag is only assigned for type 2, so other types keep its default of 0.
            if (type == 2) {
                if (subType == 8) {
                    specialFlag = 1;
                } else {
                    specialFlag = 0;
                }
            }
            // The menu block follows the NPC fields in the same buffer.
            loadMenu(buf);
        } catch (Exception e) {
        }
    }

    public final void setState(int newState) {
        state = (byte) newState;
    }

    public final byte getState() {
        return state;
    }

    public final byte getSpecialFlag() {
        return specialFlag;
    }

    public final void setImageIndex(byte index) {
        imageIndex = index;
    }

    /**
     * Returns an empty string instead of null.
     */
    public final String getImgKey() {
        if (imgKey == null) {
            return "";
        }
        return imgKey;
    }

    public final void setAnimIndex(byte index) {
        animIndex = index;
    }

    public final String getConKey() {
        // A "-1" key, even with surrounding spaces, means no dialogue and is returned as an empty
        // string.
        if (conKey == null || conKey.trim().equals("-1")) {
            return "";
        }
        return conKey;
    }

    public final void loadImage() {
        // With a negative index the image is left as it was, so init would then size the NPC from
        // whatever image is already held.
        if (imageIndex >= 0) {
            if (GameHud.npcImages[imageIndex] == null) {
                new StringBuffer().append("Npc---setImage imgIndex=").append(imageIndex).toString();
            }
            image = GameHud.npcImages[imageIndex];
        }
    }

    public final void init() {
        // The animated path takes its size and origin from the shared sprite; the static path
        // centres horizontally on the bitmap and puts the origin at its bottom. For example, a
        // 20x30 image gives oppX 10 and oppY 30.
        if (animIndex >= 0) {
            hasAnimation = 1;
            if (GameHud.getInstance().npcSprites[animIndex] == null) {
                new StringBuffer().append("Npc---setImage imgIndex=").append(animIndex).toString();
            }
            animation = GameHud.getInstance().npcSprites[animIndex];
            width = animation.tileWidth;
            height = animation.tileHeight;
            oppX = animation.originX;
            oppY = animation.originY;
            new StringBuffer().append("aniMationID=").append(animId).append(" width = ").append(width).append(" height=").append(height).append(" oppX=").append(oppX).append(" oppY=").append(oppY).toString();
            if (animation == null) {
            }
        } else {
            hasAnimation = 0;
            width = (short) image.getWidth();
            height = (short) image.getHeight();
            oppX = (short) (width >> 1);
            oppY = height;
        }
        map = Camera.getInstance();
        // For example, pixelX 48 and patrolBound 32 give a walking range of 16 to 80.
        leftBound = pixelX - patrolBound;
        rightBound = pixelX + patrolBound;
        flag = 0;
        // On a fresh NPC npcState is already 0, so setNpcState does nothing here and cooldown
        // stays 0.
        setAiMode(0);
    }

    /**
     * setNpcState runs before behavior changes, so any resetCooldown it triggers uses the previous
     * behavior's tick count.
     */
    public final void setAiMode(int newMode) {
        setNpcState((byte) 0);
        behavior = newMode;
    }

    public final void draw(Graphics graphics) {
        if (state != 0) {
            return;
        }
        // Convert to screen coordinates; anything further than about 50 pixels off-screen is
        // neither drawn nor labelled.
        int x = pixelX - Camera.getInstance().scrollX;
        int y = pixelY - Camera.getInstance().scrollY;
        if (!DrawUtils.pointInRect(x, y, -50, -50, Game.screenWidth + 50, Game.screenHeight + 50)) {
            return;
        }
        // Game flags 10 and 23 only gate the body; the name and the menu below are still drawn
        // when both are off.
        if (Game.instance.getFlag(10) || Game.instance.getFlag(23)) {
            if (hasAnimation == 0) {
                if (facing == 1) {
                    // Anchor 33 is HCENTER|BOTTOM, so pixelX and pixelY mark the bottom centre of
                    // the figure.
                    graphics.drawImage(image, x, y, 33);
                } else {
                    // Transform 2 is the MIDP mirror transform, so a static image faces right as
                    // stored and is flipped for any other facing.
                    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, 33);
                }
            } else if (animation != null) {
                try {
                    animation.drawFrame(graphics, image, animSequence, animFrame, facing, x, y);
                } catch (Exception e) {
                }
            }
        }
        // Moves y up to the top of the figure so that the name sits 10 pixels above it and the
        // menu 28 pixels above it.
        if (hasAnimation == 0) {
            y -= height;
        } else {
            y += animation == null ? -height : (int) animation.originY;
        }
        if (Game.instance.getFlag(12)) {
            // White text (16777215) with a black shadow.
            DrawUtils.drawShadowedString(graphics, name, x, y - 10, 16777215, 0, 33);
        }
        if (menu != null) {
            menu.draw(graphics, x, y - 28);
        }
    }

    public final void update() {
        if (state != 0) {
            return;
        }
        // Static NPCs never move or animate; only animated ones run the logic below.
        if (hasAnimation != 0) {
            // 非状态9时等待当前帧延时结束
            if (npcState != 9 && frameDelay > 0) {
                tickCounters();
                return;
            }
            // When the next frame would run past the sequence, frame 0 is restored in states 0, 1
            // and 9, so those animations loop.
            if (animation != null && (animFrame + 1 >= animation.cellCount(animSequence) || setAnimFrame(animFrame + 1) == 0)) {
                switch (npcState) {
                    case 0:
                        setAnimFrame(0);
                        break;
                    case 1:
                        setAnimFrame(0);
                        break;
                    case 9:
                        setAnimFrame(0);
                        break;
                    default:
                        break;
                }
            }
            // Each frame's delay comes from the sprite's cell value, so per-frame timing is set by
            // the animation data.
            frameDelay = animation.getCellValue(animSequence, animFrame);
            // Behavior and movement only run while the NPC is on or near the screen.
            if (DrawUtils.pointInRect(pixelX - Camera.getInstance().scrollX, pixelY - Camera.getInstance().scrollY, -50, -50, Game.screenWidth + 50, Game.screenHeight + 50)) {
                switch (npcState) {
                    case 0:
                        switch (behavior) {
                            case 1:
                                // Behavior 1 turns on the spot, and resetCooldown then sets 100
                                // ticks before the next turn.
                                if (cooldown <= 0) {
                                    turnAround(facing);
                                    resetCooldown();
                                }
                                break;
                            case 2:
                                // Behavior 2 turns and starts walking; the cooldown is not reset
                                // here, but the later stop in setAiMode(2) gives it 20 ticks.
                                if (cooldown <= 0) {
                                    turnAround(facing);
                                    setNpcState((byte) 1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (facing) {
                            case 0:
                                // Facing 0 walks left, 4 pixels per animation step. The step is
                                // undone if the new position is blocked or out of range.
                                pixelX -= 4;
                                // Given checkBlockedAhead, only 0 (free) or 2 (blocked) come back,
                                // so case 1 is not reached from it.
                                switch (checkBlockedAhead(pixelX, pixelY)) {
                                    case 0:
                                        // Past the range: undo the step and go idle. For example,
                                        // leftBound 16 and pixelX 18 go to 14 and then back to 18.
                                        if (pixelX < leftBound) {
                                            pixelX += 4;
                                            setAiMode(2);
                                        }
                                        break;
                                    case 1:
                                        pixelX += 4;
                                        setAiMode(2);
                                        leftBound = pixelX;
                                        break;
                                    case 2:
                                    case 3:
                                        // Blocked: undo the step, keep walking the other way, and
                                        // pull the bound in to this spot so the next patrol turns
                                        // here.
                                        pixelX += 4;
                                        setFacing((byte) 1);
                                        leftBound = pixelX;
                                        break;
                                }
                                break;
                            case 1:
                                pixelX += 4;
                                switch (checkBlockedAhead(pixelX, pixelY)) {
                                    case 0:
                                        if (pixelX > rightBound) {
                                            pixelX -= 4;
                                            setAiMode(2);
                                        }
                                        break;
                                    case 1:
                                        pixelX -= 4;
                                        setAiMode(2);
                                        rightBound = pixelX;
                                        break;
                                    case 2:
                                    case 3:
                                        pixelX -= 4;
                                        setFacing((byte) 0);
                                        rightBound = pixelX;
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 9:
                        // Rounds down to the top of the tile row, for example 50 to 48, then goes
                        // idle.
                        pixelY = (pixelY / 16) << 4; // 对齐到格子
                        setNpcState((byte) 0);
                        break;
                }
                tickCounters();
            }
        }
    }

    // 帧延时与冷却各减一，最小为0
    private void tickCounters() {
        // Both counters floor at 0; the cooldown reaches at most 100, which fits in a byte.
        frameDelay = (short) (frameDelay <= 0 ? 0 : frameDelay - 1);
        cooldown = (byte) (cooldown > 0 ? cooldown - 1 : 0);
    }

    /**
     * Ignores its size and position arguments and always draws at 23, 92 facing right. Each call
     * advances sequence 0 by one frame and wraps at the end.
     */
    public final void drawPreview(Graphics graphics, int width, int height, int x, int y) {
        if (hasAnimation == 0) {
            if (facing == 1) {
                graphics.drawImage(image, 23, 92, 33);
            } else {
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, 23, 92, 33);
            }
        } else if (animation != null) {
            previewFrame++;
            if (previewFrame >= animation.cellCount(0)) {
                previewFrame = 0;
            }
            animation.drawFrame(graphics, image, 0, previewFrame, 1, 23, 92);
        }
    }

    /**
     * The frame restarts only when the facing actually changes.
     */
    private void setFacing(byte facing) {
        if (this.facing != facing) {
            this.facing = facing;
            setAnimFrame(0);
        }
    }

    /**
     * Returns 1 and restarts at frame 0 when seq is below the sprite's frameCount; otherwise
     * returns 0 and keeps the current sequence.
     */
    private int setAnimSeq(int seq) {
        if (hasAnimation == 0) {
            return 0;
        }
        if (seq < animation.frameCount()) {
            animSequence = (byte) seq;
            setAnimFrame(0);
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 when the frame exists in the current sequence, otherwise 0 with no change; static
     * NPCs always get 0.
     */
    private int setAnimFrame(int frame) {
        if (hasAnimation == 0) {
            return 0;
        }
        if (frame < animation.cellCount(animSequence)) {
            animFrame = (byte) frame;
            return 1;
        }
        return 0;
    }

    /**
     * Static NPCs ignore state changes, and setting the current state again is a no-op, so a
     * repeated 0 does not restart the cooldown.
     */
    public final void setNpcState(byte newState) {
        if (hasAnimation == 0) {
            return;
        }
        if (npcState != newState) {
            new StringBuffer().append("=============== npc------------------------newState = ").append(newState).append("  ========oldState=").append(npcState).toString();
            switch (newState) {
                case 0:
                    npcState = newState;
                    setAnimSeq(0);
                    // Entering idle restarts the cooldown for the current behavior, as the pause
                    // before the next turn.
                    resetCooldown();
                    return;
                case 1:
                    npcState = newState;
                    setAnimSeq(1);
                    flag = 1;
                    return;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                // Unknown states leave npcState as it was.
                default:
                    new StringBuffer().append("Error!! GameObj:setState() ").append(npcState).toString();
                    return;
                case 9:
                    npcState = newState;
                    setAnimSeq(0);
                    return;
            }
        }
    }

    /**
     * The menu block is always consumed from the buffer, even when it turns out to be empty.
     */
    public final void loadMenu(DataBuffer buf) {
        menu = null;
        menu = new MissionList();
        menu.load(buf);
        if (menu.getCount() == 0) {
            menu = null;
        }
    }

    public final String[] getButtons() {
        String[] buttonNames = null;
        int npcButtonNum = 0;
        int[] npcButtons = new int[8];
        int btn = npcButton;
        new StringBuffer().append("npcButton==").append(btn).toString();
        // Values outside 0 to 255 give null. Set bits are collected from low to high: npcButton 5
        // (binary 101) gives indices {0, 2} and a count of 2.
        if (btn >= 0 && btn < 256) {
            btn &= 255;
            for (int i = 0; i < 8; i++) {
                npcButtons[i] = -1;
            }
            for (int i = 0; i < 8; i++) {
                if ((btn >> i & 1) == 1) {
                    npcButtons[npcButtonNum] = i;
                    npcButtonNum++;
                }
            }
            if (npcButtonNum > 0) {
                // Each subType caps the number of buttons; over the cap, or with a subType not
                // listed, the result is null. An index with no label leaves a null entry, so for
                // subType 1 with mask 5 the second entry is null.
                switch (subType) {
                    case 1:
                        if (npcButtonNum <= 2) {
                            buttonNames = new String[npcButtonNum];
                            for (int i = 0; i < npcButtonNum; i++) {
                                switch (npcButtons[i]) {
                                    case 0:
                                        buttonNames[i] = "购买";
                                        break;
                                    case 1:
                                        buttonNames[i] = "出售";
                                        break;
                                }
                            }
                        }
                        break;
                    case 2:
                        if (npcButtonNum <= 1) {
                            buttonNames = new String[npcButtonNum];
                            for (int i = 0; i < npcButtonNum; i++) {
                                switch (npcButtons[i]) {
                                    case 0:
                                        buttonNames[i] = "存储记录点";
                                        break;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (npcButtonNum <= 5) {
                            buttonNames = new String[npcButtonNum];
                            for (int i = 0; i < npcButtonNum; i++) {
                                switch (npcButtons[i]) {
                                    case 0:
                                        buttonNames[i] = "升级装备";
                                        break;
                                    case 1:
                                        buttonNames[i] = "强化装备";
                                        break;
                                    case 2:
                                        buttonNames[i] = "完全重铸";
                                        break;
                                    case 3:
                                        buttonNames[i] = "部分重铸";
                                        break;
                                    case 4:
                                        buttonNames[i] = "装备兑换";
                                        break;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (npcButtonNum <= 2) {
                            buttonNames = new String[npcButtonNum];
                            for (int i = 0; i < npcButtonNum; i++) {
                                switch (npcButtons[i]) {
                                    case 0:
                                        buttonNames[i] = "进入仓库";
                                        break;
                                    case 1:
                                        buttonNames[i] = "扩充仓库";
                                        break;
                                }
                            }
                        }
                        break;
                    case 5:
                        if (npcButtonNum <= 1) {
                            buttonNames = new String[npcButtonNum];
                            for (int i = 0; i < npcButtonNum; i++) {
                                switch (npcButtons[i]) {
                                    case 0:
                                        buttonNames[i] = "传送";
                                        break;
                                }
                            }
                        }
                        break;
                }
            }
        }
        return buttonNames;
    }

    /**
     * Returns 2 when the camera reports a side flag in the facing direction within half the NPC's
     * width of x, y; otherwise 0.
     */
    private int checkBlockedAhead(int x, int y) {
        int result = 0;
        if (map != null) {
            if (map.checkSideFlagAt(facing, x, y, width >> 1)) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * Tick counts per behavior: 0 and 1 wait 100, 2 waits 20, 3 waits 0, and any other value keeps
     * the current cooldown.
     */
    private void resetCooldown() {
        switch (behavior) {
            case 0:
                cooldown = 100;
                return;
            case 1:
                cooldown = 100;
                return;
            case 2:
                cooldown = 20;
                return;
            case 3:
                cooldown = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Flips facing 0 and 1; any other facing stays as it is.
     */
    private void turnAround(byte facing) {
        switch (facing) {
            case 0:
                setFacing((byte) 1);
                return;
            case 1:
                setFacing((byte) 0);
                return;
            default:
                return;
        }
    }

    public final String getDialogText() {
        String defaultText = new StringBuffer().append("与").append(name).append("交谈").toString();
        // Type 2 uses the mailbox prompt for subType 6 and the spaced talk prompt otherwise. Type
        // 4 reflects the shared gathering state, where state 2 shows the status text set
        // elsewhere. Other types get the unspaced talk prompt.
        switch (type) {
            case 2:
                return subType == 6 ? "打开邮箱" : new StringBuffer().append("与 ").append(name).append(" 交谈").toString();
            case 4:
                switch (Game.instance.chatState.gatherState) {
                    case 0:
                        return "尝试采集";
                    case 1:
                    case 3:
                        return "正在采集";
                    case 2:
                        return Game.instance.chatState.statusText;
                    default:
                        return "尝试采集";
                }
            default:
                return defaultText;
        }
    }
}
