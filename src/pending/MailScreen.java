import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game panels: one object, held in Game.chatState, that draws, fills and drives every
 * screen Game hands off (drawStateN / initStateN / freeStateN / keyStateN). ContactSync and
 * GameHud fill its data fields from the packets. Key handlers take Game's action codes: 1 up,
 * 2 down, 3 left, 4 right, 5 fire, 6 left soft key (left corner tap), 7 right soft key (right
 * corner tap).
 */
public final class MailScreen {

    // ---- colours of the panels (QuestInfo draws with them too) ----
    public int panelColor = 14142379;
    public int borderColor3 = 9141857;
    public int headerColor = 11642765;
    public int buttonColor = 11642765;
    public int highlightColor2 = 16777215;
    public int frameColor = 0;

    // ---- shared list state ----
    public byte actionKey; // id of the state being entered, written by Game.setState
    public int selectedIndex3; // cursor of the bag and shop lists (Game saves it across 51/46/54)
    public int scrollOffset2; // first shown row of the bag and shop lists
    public int scrollPosition; // cursor of the NPC and quest lists
    public int detailHeight; // rows of the bag grid
    public String[] detailLines2; // wrapped description of selectedItem (state 46)
    public ItemInfo selectedItem;
    public ItemInfo selectedNpc;
    public int selectedId;
    public int selectedIndex;
    public int selectedIndex2; // shop mode: 0 buy, 1 sell
    public byte selectedItemIndex; // shop row the quantity form (51) applies to
    public ItemInfo[] saleItems; // items of a sale that need confirming (state 54)
    public Object dialogs;
    public int bagItemCount; // occupied bag slots
    public short[] learnedSkillIds;
    public boolean forceSit;

    // ---- overlays, invitations, notices ----
    public boolean showOverlay;
    public boolean isActive;
    public boolean isHidden; // friend request dialog
    public boolean isFlagged; // invitation notice
    public boolean isExpanded;
    public boolean isSelectedAll;
    public boolean isHighlighted;
    public boolean inviteDialogShown; // team invitation / join request waiting for an answer
    public boolean showInvites;
    /** Team invitations ("name:id") and join requests ("name;id"), oldest first. */
    public Vector invites = new Vector();
    public Vector inviteQueue = invites;
    public Vector pendingMessages = invites;
    public int inviteTimer;
    public boolean pendingFlag;
    public boolean hasJoinRequest;
    public boolean joinRequestNotice;
    public long noticeTargetId;
    public String noticeText;
    public int requestType;
    public byte requestResult;
    public String requestName;
    public long requesterId;
    public String requesterName;
    public boolean requestPending;
    public byte replyCode;
    public boolean replyPending;
    public byte inviteType;
    public long inviterId;
    public String inviterName;
    public boolean invitePending;
    public String pendingText;
    public int pendingIndex;

    // ---- crafting popup (Game paint) and crafting data ----
    public boolean showCrafting;
    public int craftPhase;
    public int craftProgress;
    public short craftItemId;
    public String craftItemName;
    public String craftMessage;
    public int mapId;
    public byte subState;
    public byte subCode;
    public short posX;
    public short posY;
    public byte count;
    public String[] names;
    public short[][] pairs;
    public short[] values;
    public ItemInfo itemInfo;
    public int itemSlot;

    // ---- tasks, gathering, rewards ----
    public int gatherState;
    public int gatherProgress;
    public int currentNpcId;
    public byte taskCount;
    public short[] nameIds;
    public String taskTitle;
    public String[] taskLines;
    public int taskIndex;
    public int rewardCount;
    public int rewardY;
    public int rewardSkillPoints;
    public int rewardExp;
    public int[][] rewardItems;
    public String statusText;
    public int stateCode;

    // ---- chat (part 2) ----
    public int chatMode;
    public long[] blockedIds;
    public Vector privateMessages = new Vector();
    public boolean hasNewPrivateMessage;
    public int broadcastColor;
    public Vector announcements = new Vector();
    public boolean hasNewAnnouncement;
    public long timestamp;
    public String title;
    public Object composeFields;
    public Vector chatMessages = new Vector();
    public boolean chatDirty;
    public Vector messages = new Vector();
    public long chatTargetId;
    public String chatTargetName;
    public long pendingIdC;
    public String pendingNameC;

    // ---- mail (part 2) ----
    public int composeStep;
    public boolean exitRequested;
    public boolean[] checkedFlags;
    public int focusArea;
    public int offsetTop;
    public Object recipientLabel;
    public Object backButton;
    public Object composeItems;
    public Object attachItem;
    public Object closeButton;
    public Object amountItem;
    public Object actionButtons;
    public Image envelopeImage;
    public Image attachmentIcon;
    public Object menuButtons;
    public String amountText;
    public boolean confirmShown;
    public Object navButtons;
    public Object closeButtons;
    public Object filterButtons;
    public Object countItems;
    public Object commandButtons;
    public Object helpButton;
    public boolean inList;
    public int focusListIndex;
    public String mailContent;
    public int pageIndex;
    public String[] queryFields;
    public String queryText;
    public boolean queryDirty;
    public boolean editingQuery;
    public boolean active;
    public int actionMenuOpen;

    // ---- friends, strangers, nearby players (part 2) ----
    public Image glowImage;
    public Image hoverImage;
    public Image badgeImage;
    public Image pressedImage;
    public int countA;
    public int blacklistBadgeVisible;
    public String[][] itemNames;
    public long[] itemIds2;
    public byte[][] friendInfo;
    public int pageIndexA;
    public int pageBase;
    public int pageOffset;
    public byte flagA;
    public String[] actionLabels3;
    public String[] actionLabels4;
    public String[] blacklistActions;
    public String[] enemyActions;
    public String pendingName;
    public String costTotal;
    public long[] itemIds;
    public long[] altItemIds;
    public String[][] altItemNames;
    public byte[][] cellValues2;
    public byte[][] altItemFlags;
    public int gapY;
    public int maxTabs;
    public byte friendCount;
    public byte unreadCount;
    public String[][] friendNames;
    public long[] friendIds;
    public byte[] friendStatus;
    public byte hasNewMessages;
    public byte strangerCount;
    public String[][] strangerNames;
    public byte[][] strangerInfo;
    public long[] strangerIds;
    public byte[] strangerFlags;
    public byte nearbyCount;
    public String[][] nearbyNames;
    public byte[] nearbyFlags;
    public long[] nearbyIds;
    public byte strangerRemoveResult;
    public byte nearbyRemoveResult;
    public boolean strangersDirty;
    public boolean nearbyDirty;
    public int pageStart;
    public int cursorRow;
    public String[][] viewNames;
    public String[] viewLabels;
    public short viewId;
    public byte viewCount;
    public String playerName;
    public long playerId;
    public String currentPlayerName;

    // ---- team (part 2) ----
    public Avatar[] teamMembers;
    public boolean teamReady;
    public boolean teamUpdated;
    public byte leaderSlot;
    public int headFramesA;
    public int headFramesB;
    public boolean syncing;
    public String endTime;
    public String headerText;
    public Avatar[] slots;
    public boolean isLocked;
    public Vector queuedItems = new Vector();
    public int columnCount3;

    // ---- settings (part 2) ----
    public String[] hiddenLabels = new String[4];
    public String defaultSignature;
    public String currentTitle;
    public String[] groupNameList;
    public int groupLevel;

    // ---- stalls, mall, ranking, warehouse (part 3) ----
    public Vector items = new Vector();
    public boolean hasItems;
    public String titleText;
    public String subtitleText;
    public int scrollIndex;
    public long[] rankIds;
    public short[] rankLevels;
    public short[] rankScores;
    public String[] rankNames;
    public long[] altRankIds;
    public short[] altRankLevels;
    public short[] altRankScores;
    public String[] altRankNames;
    public String footerText;
    public boolean allowSell;
    public int hoverIndex;
    public int mode2;
    public String goodsLabel;
    public String welcomeText;
    public boolean forceDraw;
    public boolean stallOpen;
    public byte stallMode;
    public Vector stallItems = new Vector();
    public ItemData selected; // the mall item chosen in 80-82
    public PlayerAvatar tradeTarget;
    public int tradeListType;
    public String[] primaryList;
    public String[] secondaryList;
    public int tradeCursor;
    public byte tradeType;
    public long tradeId;
    public long targetId;
    public byte bagIndex;
    public String[] chargeOptions;
    public ItemData selectedItem2;
    public ItemData[] allItems;
    public ItemData[] typeOneItems;
    public ItemData[] typeTwoItems;
    public ItemData[] typeThreeItems;
    public ItemData[] typeFourItems;
    public Vector itemGroups = new Vector();
    public ItemData[] bagBound;
    public ItemData[] bagUnbound;
    public ItemData[] typeOne;
    public ItemData[] typeTwo;
    public ItemData[] typeThree;
    public ItemData[] typeFour;
    public ItemInfo selectedEquipment;
    public boolean depotOpen;
    public byte depositCount;
    public byte pageSize;
    public int gold;
    public short[][] itemPairs;

    // ---- forging and crafting lists (part 3) ----
    public int categoryIndex;
    public int gapX;
    public int itemCount;
    public int rowSpacing;
    public int groupHeight;
    public boolean inEdit;
    public byte[][] attrCounts;
    public byte[][] groupBytes;
    public int[][] bonusValues;
    public int addedStones;
    public int defenseShort;
    public String forgeLabel;
    public String levelShort;
    public int detailWidth;
    public byte pendingAction;
    public long itemCost;
    public boolean panelReady;
    public Object effects;
    public int totalValue;
    public short shopId;
    public String shopName;
    public String shopNotice;
    public byte shopType;
    public byte pageCount;
    public byte entryCount;
    public short[][] entryValues;
    public String[][] entryNames;
    public byte[][] entryFlags;
    public int[][] entryTags;
    public String[][] optionNames;
    public byte[][][] optionBytes;
    public Image[][] optionIcons;
    public String[][] subNames;
    public byte[][][] subBytes;
    public Image lastIcon;

    // =====================================================================================
    // Shared pieces
    // =====================================================================================

    /** Panel background, body frame and title bar, as Game draws the frame of state 38. */
    private void drawPanel(Graphics g, String caption) {
        g.setColor(panelColor);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        DrawUtils.drawFramedBox(g, 3, 33, 236, 203, frameColor, 5335408);
        DrawUtils.drawFramedBox(g, 3, 33, 236, 24, frameColor, 10595525);
        drawTitleDecor(g);
        DrawUtils.drawShadowedString(g, caption, Game.screenWidth / 2, 37, 16777215, 0, 17);
    }

    /** Soft-key labels over the two bottom corner buttons. */
    private static void drawSoftKeys(Graphics g, String left, String right) {
        paintOverlay(g);
        if (left != null) {
            DrawUtils.drawShadowedString(g, left, 30, 239, 16777215, 0, 20);
        }
        if (right != null) {
            DrawUtils.drawShadowedString(g, right, 210, 239, 16777215, 0, 24);
        }
    }

    /** Rows of 20 pixels from y 60, at most 8 shown, the cursor row highlighted. */
    private void drawRows(Graphics g, String[] rows, int cursor, int top) {
        int n = rows == null ? 0 : rows.length;
        for (int i = top; i < n && i < top + 8; i++) {
            int y = 60 + (i - top) * 20;
            if (i == cursor) {
                DrawUtils.drawFramedBox(g, 6, y, 218, 20, borderColor3, highlightColor2);
            }
            g.setColor(i == cursor ? 0 : 16777215);
            g.drawString(rows[i], 10, y + 2, 20);
        }
        drawScrollBar(g, 226, 60, 160, n - 8, n <= 8, (byte) 1, top);
    }

    /** Cursor step for keys 1/2 in a list of n rows. */
    private static int moveCursor(int key, int cursor, int n) {
        if (key == 1 && cursor > 0) {
            return cursor - 1;
        }
        if (key == 2 && cursor < n - 1) {
            return cursor + 1;
        }
        return cursor;
    }

    /** First row shown so that the cursor stays inside an 8-row window. */
    private static int topFor(int cursor, int top) {
        if (cursor < top) {
            return cursor;
        }
        if (cursor > top + 7) {
            return cursor - 7;
        }
        return top;
    }

    /** The two corner buttons of every panel (the images the world HUD loads). */
    public static void paintOverlay(Graphics g) {
        Image[] images = Game.instance.mainMenuImages;
        if (images != null) {
            g.drawImage(images[1], 0, 235, 0);
            g.drawImage(images[3], 215, 235, 0);
        }
    }

    /** Title-bar ornaments at both ends of the bar at y 33. */
    public static void drawTitleDecor(Graphics g) {
        if (Game.instance.teamIcon7 != null) {
            g.drawImage(Game.instance.teamIcon7, 5, 35, 20);
            g.drawImage(Game.instance.teamIcon8, 216, 35, 20);
        }
    }

    /**
     * Vertical scroll bar at (x, y), h pixels high, for range hidden rows; the thumb sits at
     * scrollPosition. Nothing but the track is drawn when no scrolling is needed.
     */
    public final void paintScrollBar(Graphics g, int x, int y, int h, int range, boolean disabled, byte style) {
        drawScrollBar(g, x, y, h, range, disabled, style, scrollPosition);
    }

    private void drawScrollBar(Graphics g, int x, int y, int h, int range, boolean disabled, byte style, int position) {
        DrawUtils.drawFramedBox(g, x, y, 8, h, borderColor3, panelColor);
        if (disabled || range <= 0) {
            return;
        }
        int thumb = h / (range + 1);
        if (thumb < 8) {
            thumb = 8;
        }
        int pos = position > range ? range : position;
        DrawUtils.drawFramedBox(g, x, y + (h - thumb) * pos / range, 8, thumb, borderColor3, style == 1 ? buttonColor : headerColor);
    }

    /**
     * In-world addition over the HUD: while a gather runs (gatherState 1) gatherProgress counts
     * the frames up to 100 and fills a bar; PlayerCharacter sets it back to 0 when the gather ends.
     */
    public final void drawHud(Graphics g) {
        if (gatherState == 1) {
            if (gatherProgress < 100) {
                gatherProgress++;
            }
            DrawUtils.drawFramedBox(g, (Game.screenWidth - 102) / 2, 200, 102, 9, 0, 16777215);
            g.setColor(4841479);
            g.fillRect((Game.screenWidth - 100) / 2, 201, gatherProgress, 7);
        }
    }

    public final void drawOverlay(Graphics g) {
        throw new RuntimeException("MailScreen: state 30 (overlay pages) is written in part 2");
    }

    /**
     * Drawn on every frame: raises the answer dialogs for what the packets queued, then draws the
     * dialog that is up.
     */
    public final void drawForeground(Graphics g) {
        if (pendingFlag || hasJoinRequest) {
            pendingFlag = false;
            hasJoinRequest = false;
            joinRequestNotice = false;
            showInvites = true;
            inviteDialogShown = true;
        }
        if (requestPending) {
            requestPending = false;
            isHidden = true;
        }
        if (invitePending) {
            invitePending = false;
            isFlagged = true;
        }
        String text = null;
        if (isHidden) {
            text = requestType == 1 ? requestName + "加你为好友" : requesterName + "请求加你为好友";
        } else if (isFlagged) {
            text = inviterName + "邀请你";
        } else if (inviteDialogShown && invites.size() == 0) {
            inviteDialogShown = false;
        }
        if (text != null) {
            DrawUtils.drawFramedBox(g, 20, 130, 200, 64, borderColor3, panelColor);
            g.setColor(0);
            g.drawString(text, Game.screenWidth / 2, 140, 17);
            drawSoftKeys(g, "确定", "取消");
        } else if (inviteDialogShown) {
            drawSoftKeys(g, "同意", "拒绝");
        }
    }

    /**
     * Answers the dialog that is up: 5/6 accept, 7 refuse. A team invitation is answered with
     * 32 (accept flag in Game.blacklistBadgeVisible); a join request is accepted with 37 and
     * refused with the notice 38 (the applicant is told "<own name>没有接受你加入"); a friend
     * request (not type 1, which only tells that someone added us) is accepted with 104.
     */
    public final void handleOverlayKey() {
        int key = Game.instance.isKeyDown(17) || Game.instance.isKeyDown(14) ? 6 : Game.instance.isKeyDown(18) ? 7 : 0;
        answerOverlay(key);
    }

    private void answerOverlay(int key) {
        if (key != 6 && key != 7) {
            return;
        }
        if (isHidden) {
            isHidden = false;
            if (key == 6 && requestType != 1) {
                costTotal = String.valueOf(requesterId);
                pendingName = requesterName;
                NetworkClient.getInstance().sendPacket(104);
            }
        } else if (isFlagged) {
            isFlagged = false;
        } else if (inviteDialogShown && invites.size() > 0) {
            String entry = (String) invites.elementAt(0);
            if (entry.indexOf(":") != -1) {
                Game.instance.blacklistBadgeVisible = key == 6;
                NetworkClient.getInstance().sendPacket(32);
            } else if (key == 6) {
                NetworkClient.getInstance().sendPacket(37);
            } else {
                noticeTargetId = Long.parseLong(entry.substring(entry.indexOf(";") + 1));
                noticeText = Game.instance.currentPlayer.displayName;
                NetworkClient.getInstance().sendPacket(38);
            }
            invites.removeElementAt(0);
            inviteDialogShown = invites.size() > 0;
        } else {
            isExpanded = false;
            isSelectedAll = false;
            isHighlighted = false;
            inviteDialogShown = false;
        }
    }

    /** Taps while a dialog is up: the corner buttons answer it. */
    public final void onPointerPressed(int x, int y) {
        if (DrawUtils.pointInRect(x, y, 0, 236, 27, 22)) {
            answerOverlay(6);
        } else if (DrawUtils.pointInRect(x, y, 213, 236, 27, 22)) {
            answerOverlay(7);
        }
    }

    /** Nothing is carried from one panel to the next. */
    public final void afterStateChange() {
    }

    public final void handleChatKey(int key) {
        throw new RuntimeException("MailScreen: state 30 (chat overlay) is written in part 2");
    }

    public final void switchOverlayPage(int page) {
        throw new RuntimeException("MailScreen: state 30 (chat overlay) is written in part 2");
    }

    /**
     * Equipment slot (0-9) of an item position. Head parts 1-7 share slot 0; positions 8-14 take
     * slots 1-7; both hand parts (15, 16) slot 8; hair (17) slot 9.
     */
    public final int findEquipSlot(int position) {
        if (position <= 7) {
            return 0;
        }
        if (position <= 14) {
            return position - 7;
        }
        return position <= 16 ? 8 : 9;
    }

    public final int getSelectedBagSlot() {
        return selectedIndex3;
    }

    /** After a purchase: recount the bag for the next purchase check. */
    public final void refreshItems() {
        bagItemCount = Game.instance.currentPlayer.countBagItems();
        GameHud.getInstance().carriedCount = bagItemCount;
    }

    /** After a sale: take the sold items out of the bag. */
    public final void refreshShop() {
        GameHud.getInstance().applySale();
        bagItemCount = Game.instance.currentPlayer.countBagItems();
    }

    // =====================================================================================
    // 33 bag
    // =====================================================================================

    public final void initState33() {
        selectedIndex3 = 0;
        scrollOffset2 = 0;
        detailHeight = 4;
        bagItemCount = Game.instance.currentPlayer.countBagItems();
    }

    public final void freeState33() {
        ItemInfo[] bag = Game.instance.currentPlayer.bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null) {
                bag[i].releaseIcon();
            }
        }
    }

    /** Six columns of 34-pixel cells, detailHeight rows; the selected item's name and text below. */
    public final void drawState33(Graphics g) {
        drawPanel(g, "道具");
        ItemInfo[] bag = Game.instance.currentPlayer.bag;
        for (int i = 0; i < bag.length && i < detailHeight * 6; i++) {
            int x = 18 + (i % 6) * 34;
            int y = 62 + (i / 6) * 34;
            DrawUtils.drawFramedBox(g, x, y, 33, 33, borderColor3, i == selectedIndex3 ? highlightColor2 : headerColor);
            if (bag[i] != null) {
                bag[i].loadIcon();
                if (bag[i].getIconImage() != null) {
                    g.drawImage(bag[i].getIconImage(), x + 16, y + 16, 3);
                }
                if (ItemInfo.isUsable(bag[i])) {
                    g.setColor(0);
                    g.drawString(String.valueOf(bag[i].intelligence), x + 32, y + 33, 40);
                }
            }
        }
        ItemInfo item = selectedIndex3 < bag.length ? bag[selectedIndex3] : null;
        if (item != null) {
            g.setColor(16777215);
            g.drawString(item.itemName, 10, 64 + detailHeight * 34, 20);
            String[] lines = DrawUtils.splitEscapedText(16, item.description, 216);
            if (lines != null && lines.length > 0) {
                g.drawString(lines[0], 10, 81 + detailHeight * 34, 20);
            }
        }
        drawSoftKeys(g, "丢弃", "返回");
    }

    /** Arrows move over the grid, 5 uses the item, 6 drops it (form 58), 7 goes back. */
    public final void keyState33(int key) {
        ItemInfo[] bag = Game.instance.currentPlayer.bag;
        int cells = Math.min(bag.length, detailHeight * 6);
        if (key == 1 && selectedIndex3 >= 6) {
            selectedIndex3 -= 6;
        } else if (key == 2 && selectedIndex3 + 6 < cells) {
            selectedIndex3 += 6;
        } else if (key == 3 && selectedIndex3 > 0) {
            selectedIndex3--;
        } else if (key == 4 && selectedIndex3 < cells - 1) {
            selectedIndex3++;
        } else if (key == 5) {
            Game.instance.currentPlayer.useSelectedItem();
        } else if (key == 6) {
            if (bag[selectedIndex3] != null) {
                selectedItem = bag[selectedIndex3];
                Game.instance.setState((byte) 58, false);
            }
        } else if (key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }

    // =====================================================================================
    // 41 NPC dialogue and function list, 42 quest offers, 43 own quests
    // =====================================================================================

    private String[] npcFunctions; // rows of state 41: "任务" when the NPC has quests, then its buttons

    public final void initState41() {
        scrollPosition = 0;
        Npc npc = GameHud.getInstance().getHoveredNpc();
        String[] buttons = npc == null ? null : npc.getButtons();
        int quests = npc != null && npc.menu != null ? 1 : 0;
        npcFunctions = new String[quests + (buttons == null ? 0 : buttons.length)];
        if (quests == 1) {
            npcFunctions[0] = "任务";
        }
        for (int i = quests; i < npcFunctions.length; i++) {
            npcFunctions[i] = buttons[i - quests];
        }
    }

    /** The NPC's name and talk text, then its function list. */
    public final void drawState41(Graphics g) {
        Npc npc = GameHud.getInstance().getHoveredNpc();
        drawPanel(g, npc == null ? "" : npc.name);
        String[] lines = npc == null ? null : DrawUtils.splitEscapedText(16, npc.talk, 216);
        int n = lines == null ? 0 : Math.min(lines.length, 3);
        g.setColor(16777215);
        for (int i = 0; i < n; i++) {
            g.drawString(lines[i], 10, 62 + i * 18, 20);
        }
        int top = 62 + n * 18 + 4;
        for (int i = 0; npcFunctions != null && i < npcFunctions.length; i++) {
            int y = top + i * 20;
            if (i == scrollPosition) {
                DrawUtils.drawFramedBox(g, 6, y, 218, 20, borderColor3, highlightColor2);
            }
            g.setColor(i == scrollPosition ? 0 : 16777215);
            g.drawString(npcFunctions[i] == null ? "" : npcFunctions[i], 10, y + 2, 20);
        }
        drawSoftKeys(g, "确定", "返回");
    }

    /**
     * 5/6 run the chosen function: 任务 → 42; 购买 → send 47 (shop list, reply opens 50);
     * 出售 → the bag as the sale list in 50; 存储记录点 → send 60. The forging, warehouse and
     * transfer functions come with part 3. 7 goes back to the world.
     */
    public final void keyState41(int key) {
        int n = npcFunctions == null ? 0 : npcFunctions.length;
        scrollPosition = moveCursor(key, scrollPosition, n);
        if (key == 7) {
            Game.instance.setState((byte) 30, false);
        } else if ((key == 5 || key == 6) && scrollPosition < n) {
            String f = npcFunctions[scrollPosition];
            if ("任务".equals(f)) {
                Game.instance.setState((byte) 42, false);
            } else if ("购买".equals(f)) {
                selectedIndex2 = 0;
                NetworkClient.getInstance().sendPacket(47);
            } else if ("出售".equals(f)) {
                openSaleList();
            } else if ("存储记录点".equals(f)) {
                NetworkClient.getInstance().sendPacket(60);
            } else {
                openNpcFunction(f);
            }
        }
    }

    /** Sell mode of the shop list: every bag item, with nothing chosen yet. */
    private void openSaleList() {
        ItemInfo[] bag = Game.instance.currentPlayer.bag;
        GameHud hud = GameHud.getInstance();
        int n = Game.instance.currentPlayer.countBagItems();
        hud.sellItems = new ItemInfo[n];
        hud.itemCounts = new short[n];
        for (int i = 0, j = 0; i < bag.length; i++) {
            if (bag[i] != null) {
                hud.sellItems[j++] = bag[i];
            }
        }
        selectedIndex2 = 1;
        Game.instance.setState((byte) 50, false);
    }

    public final void initState42() {
        scrollPosition = 0;
    }

    /** The NPC's quests with their state; the talk text of the highlighted one below. */
    public final void drawState42(Graphics g) {
        drawPanel(g, "任务");
        MissionList menu = npcMenu();
        int n = menu == null ? 0 : menu.getCount();
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            byte flag = menu.getFlag(i);
            rows[i] = menu.getName(i) + (flag == 1 ? "(可接受)" : flag == 2 ? "(未完成)" : flag == 3 ? "(可完成)" : "");
        }
        drawRows(g, rows, scrollPosition, topFor(scrollPosition, 0));
        if (n > 0) {
            int flag = menu.getFlag(scrollPosition);
            String[] lines = DrawUtils.splitEscapedText(16, menu.getTalkText(scrollPosition, flag > 0 ? flag - 1 : 0), 216);
            g.setColor(16777215);
            for (int i = 0; lines != null && i < lines.length && i < 2; i++) {
                g.drawString(lines[i], 10, 196 + i * 18, 20);
            }
        }
        drawSoftKeys(g, "确定", "返回");
    }

    private static MissionList npcMenu() {
        Npc npc = GameHud.getInstance().getHoveredNpc();
        return npc == null ? null : npc.menu;
    }

    /**
     * 5/6 on a quest that can be accepted asks for its details (43; the reply opens 55 with
     * 接受/取消); on a quest that can be completed sends 52. 7 goes back to 41.
     */
    public final void keyState42(int key) {
        MissionList menu = npcMenu();
        int n = menu == null ? 0 : menu.getCount();
        scrollPosition = moveCursor(key, scrollPosition, n);
        if (key == 7) {
            Game.instance.setState((byte) 41, false);
        } else if ((key == 5 || key == 6) && n > 0) {
            byte flag = menu.getFlag(scrollPosition);
            if (flag == 1) {
                Game.instance.actionPanel = new QuestInfo(menu.getId(scrollPosition));
                NetworkClient.getInstance().sendPacket(43);
                Game.instance.showNetworkWait();
            } else if (flag == 3) {
                GameHud.getInstance().cursorIndex = menu.getId(scrollPosition);
                NetworkClient.getInstance().sendPacket(52);
                Game.instance.showNetworkWait();
            }
        }
    }

    /** The own quest list of reply 45. */
    public final void drawState43(Graphics g) {
        if (taskLines == null || scrollPosition >= taskLines.length) {
            scrollPosition = 0;
        }
        drawPanel(g, "任务");
        drawRows(g, taskLines, scrollPosition, topFor(scrollPosition, 0));
        drawSoftKeys(g, "查看", "返回");
    }

    /** 5/6 ask for the quest's details (43; the reply opens 44 with 放弃/返回), 7 goes back. */
    public final void keyState43(int key) {
        int n = taskLines == null ? 0 : taskLines.length;
        if (scrollPosition >= n) {
            scrollPosition = 0;
        }
        scrollPosition = moveCursor(key, scrollPosition, n);
        if (key == 7) {
            Game.instance.setState((byte) 30, false);
        } else if ((key == 5 || key == 6) && n > 0) {
            int id = Integer.parseInt(GameHud.getInstance().taskStatus[scrollPosition][0]);
            Game.instance.actionPanel = new QuestInfo(id);
            NetworkClient.getInstance().sendPacket(43);
            Game.instance.showNetworkWait();
        }
    }

    // =====================================================================================
    // 50 NPC shop list (47 sell, 48 buy), 46 item detail, 54 sale confirmation
    // =====================================================================================

    public final void initState50() {
        selectedIndex3 = 0;
        scrollOffset2 = 0;
        GameHud hud = GameHud.getInstance();
        hud.totalValue = 0;
        hud.carriedCount = Game.instance.currentPlayer.countBagItems();
    }

    public final void freeState50() {
        GameHud.getInstance().releaseTrade();
    }

    /** Rows: name, unit price and the count chosen; the total and the gold below. */
    public final void drawState50(Graphics g) {
        GameHud hud = GameHud.getInstance();
        drawPanel(g, selectedIndex2 == 0 ? "购买" : "出售");
        ItemInfo[] list = hud.sellItems;
        int n = list == null ? 0 : list.length;
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            int price = selectedIndex2 == 0 ? list[i].speedScaled : list[i].speed;
            rows[i] = list[i].itemName + "  " + price + (hud.itemCounts[i] > 0 ? "  x" + hud.itemCounts[i] : "");
        }
        scrollOffset2 = topFor(selectedIndex3, scrollOffset2);
        drawRows(g, rows, selectedIndex3, scrollOffset2);
        g.setColor(16777215);
        g.drawString("总计:" + hud.totalValue + "  金钱:" + Game.instance.currentPlayer.gold, 10, 222, 36);
        drawSoftKeys(g, "确定", "返回");
    }

    /**
     * 1/2 move, 5 sets the count of the row (form 51), 4 shows the item (46; a buy row still
     * holding list data only is asked for with 48), 6 buys (49) or sells (50 / 54 for items that
     * need confirming), 7 goes back to the NPC.
     */
    public final void keyState50(int key) {
        GameHud hud = GameHud.getInstance();
        int n = hud.sellItems == null ? 0 : hud.sellItems.length;
        selectedIndex3 = moveCursor(key, selectedIndex3, n);
        if (key == 7) {
            Game.instance.setState((byte) 41, false);
        } else if (n == 0) {
            return;
        } else if (key == 5) {
            selectedItemIndex = (byte) selectedIndex3;
            Game.instance.setState((byte) 51, false);
        } else if (key == 4) {
            if (hud.sellItems[selectedIndex3].extraByte == -2) {
                Game.instance.tradeMode = -1;
                Game.instance.viewSource = -1;
                selectedIndex = selectedIndex3;
                bagIndex = (byte) selectedIndex3;
                hud.selectTradeItem(0, selectedIndex3);
            } else {
                hud.selectTradeItem(1, selectedIndex3);
            }
        } else if (key == 6) {
            if (selectedIndex2 == 1) {
                hud.prepareSale();
                return;
            }
            int r = hud.checkPurchase();
            if (r == 0) {
                NetworkClient.getInstance().sendPacket(49);
            } else if (r == 1) {
                Game.instance.setWaitMessage(true, "金钱不足");
            } else if (r == 2) {
                Game.instance.setWaitMessage(true, "道具栏已满");
            } else if (r == 3) {
                Game.instance.setWaitMessage(true, "金钱不足,道具栏已满");
            }
        }
    }

    public final void initState47() {
        selectedIndex2 = 1;
        initState50();
    }

    public final void initState48() {
        selectedIndex2 = 0;
        initState50();
    }

    public final void drawState47(Graphics g) {
        drawState50(g);
    }

    public final void drawState48(Graphics g) {
        drawState50(g);
    }

    public final void keyState47(int key) {
        keyState50(key);
    }

    public final void keyState48(int key) {
        keyState50(key);
    }

    /** Name and the wrapped description of selectedItem. */
    public final void drawState46(Graphics g) {
        drawPanel(g, selectedItem == null ? "" : selectedItem.itemName);
        int n = detailLines2 == null ? 0 : detailLines2.length;
        g.setColor(16777215);
        for (int i = detailTop; i < n && i < detailTop + 9; i++) {
            g.drawString(detailLines2[i], 10, 62 + (i - detailTop) * 18, 20);
        }
        drawSoftKeys(g, null, "返回");
    }

    private int detailTop;

    /** 1/2 scroll the text, 7 goes back to the shop list (to the world when no shop is open). */
    public final void keyState46(int key) {
        int n = detailLines2 == null ? 0 : detailLines2.length;
        if (key == 1 && detailTop > 0) {
            detailTop--;
        } else if (key == 2 && detailTop < n - 9) {
            detailTop++;
        } else if (key == 7) {
            detailTop = 0;
            Game.instance.setState(GameHud.getInstance().sellItems != null ? (byte) 50 : (byte) 30, false);
        }
    }

    /** The items of the sale that need confirming. */
    public final void drawState54(Graphics g) {
        drawPanel(g, "确定出售以下物品?");
        int n = saleItems == null ? 0 : saleItems.length;
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            rows[i] = saleItems[i].itemName;
        }
        drawRows(g, rows, -1, 0);
        drawSoftKeys(g, "确定", "取消");
    }

    /** 5/6 send the sale (50), 7 goes back to the list. */
    public final void keyState54(int key) {
        if (key == 5 || key == 6) {
            NetworkClient.getInstance().sendPacket(50);
            Game.instance.setWaitMessage(true, "正在出售物品请稍候.");
        } else if (key == 7) {
            Game.instance.setState((byte) 50, false);
        }
    }

    // =====================================================================================
    // 53 death
    // =====================================================================================

    public final void initState53() {
    }

    public final void freeState53() {
    }

    public final void drawState53(Graphics g) {
        DrawUtils.drawFramedBox(g, 20, 120, 200, 60, borderColor3, panelColor);
        g.setColor(0);
        g.drawString("你已经死亡", Game.screenWidth / 2, 140, 17);
        drawSoftKeys(g, "复活", null);
    }

    /** 5/6 revive the hero and return to the world. */
    public final void keyState53(int key) {
        if (key == 5 || key == 6) {
            Game.instance.currentPlayer.revive();
            Game.instance.setState((byte) 30, false);
        }
    }

    // =====================================================================================
    // Screens of parts 2 and 3
    // =====================================================================================

    public final void drawStateNeg10(Graphics g) { throw new RuntimeException("MailScreen: state -10 is written in part 2"); }
    public final void drawStateNeg6(Graphics g) { throw new RuntimeException("MailScreen: state -6 is written in part 3"); }
    public final void drawStateNeg5(Graphics g) { throw new RuntimeException("MailScreen: state -5 is written in part 3"); }
    public final void drawStateNeg4(Graphics g) { throw new RuntimeException("MailScreen: state -4 is written in part 2"); }
    public final void drawStateNeg2(Graphics g) { throw new RuntimeException("MailScreen: state -2 is written in part 2"); }
    public final void drawStateNeg1(Graphics g) { throw new RuntimeException("MailScreen: state -1 is written in part 2"); }
    public final void drawState35(Graphics g) { throw new RuntimeException("MailScreen: state 35 is written in part 3"); }
    public final void drawState36(Graphics g) { throw new RuntimeException("MailScreen: state 36 is written in part 3"); }
    public final void drawState37(Graphics g) { throw new RuntimeException("MailScreen: state 37 is written in part 3"); }
    public final void drawState39(Graphics g) { throw new RuntimeException("MailScreen: state 39 is written in part 3"); }
    public final void drawState45(Graphics g) { throw new RuntimeException("MailScreen: state 45 is written in part 3"); }
    public final void drawState52(Graphics g) { throw new RuntimeException("MailScreen: state 52 is written in part 3"); }
    public final void drawState59(Graphics g) { throw new RuntimeException("MailScreen: state 59 is written in part 3"); }
    public final void drawState60(Graphics g) { throw new RuntimeException("MailScreen: state 60 is written in part 2"); }
    public final void drawState62(Graphics g) { throw new RuntimeException("MailScreen: state 62 is written in part 3"); }
    public final void drawState65(Graphics g) { throw new RuntimeException("MailScreen: state 65 is written in part 2"); }
    public final void drawState80(Graphics g) { throw new RuntimeException("MailScreen: state 80 is written in part 3"); }
    public final void drawState81(Graphics g) { throw new RuntimeException("MailScreen: state 81 is written in part 3"); }
    public final void drawState82(Graphics g) { throw new RuntimeException("MailScreen: state 82 is written in part 3"); }
    public final void drawState83(Graphics g) { throw new RuntimeException("MailScreen: state 83 is written in part 3"); }
    public final void drawState85(Graphics g) { throw new RuntimeException("MailScreen: state 85 is written in part 2"); }
    public final void drawState103(Graphics g) { throw new RuntimeException("MailScreen: state 103 is written in part 2"); }
    public final void drawState104(Graphics g) { throw new RuntimeException("MailScreen: state 104 is written in part 3"); }
    public final void drawState105(Graphics g) { throw new RuntimeException("MailScreen: state 105 is written in part 3"); }
    public final void drawState115(Graphics g) { throw new RuntimeException("MailScreen: state 115 is written in part 3"); }
    public final void drawState116(Graphics g) { throw new RuntimeException("MailScreen: state 116 is written in part 3"); }
    public final void drawState118(Graphics g) { throw new RuntimeException("MailScreen: state 118 is written in part 3"); }

    public final void initStateNeg10() { throw new RuntimeException("MailScreen: state -10 is written in part 2"); }
    public final void initStateNeg4() { throw new RuntimeException("MailScreen: state -4 is written in part 2"); }
    public final void initStateNeg2() { throw new RuntimeException("MailScreen: state -2 is written in part 2"); }
    public final void initStateNeg1() { throw new RuntimeException("MailScreen: state -1 is written in part 2"); }
    public final void initState35() { throw new RuntimeException("MailScreen: state 35 is written in part 3"); }
    public final void initState36() { throw new RuntimeException("MailScreen: state 36 is written in part 3"); }
    public final void initState37() { throw new RuntimeException("MailScreen: state 37 is written in part 3"); }
    public final void initState39() { throw new RuntimeException("MailScreen: state 39 is written in part 3"); }
    public final void initState45() { throw new RuntimeException("MailScreen: state 45 is written in part 3"); }
    public final void initState52() { throw new RuntimeException("MailScreen: state 52 is written in part 3"); }
    public final void initState59() { throw new RuntimeException("MailScreen: state 59 is written in part 3"); }
    public final void initState60() { throw new RuntimeException("MailScreen: state 60 is written in part 2"); }
    public final void initState62() { throw new RuntimeException("MailScreen: state 62 is written in part 3"); }
    public final void initState80() { throw new RuntimeException("MailScreen: state 80 is written in part 3"); }
    public final void initState81() { throw new RuntimeException("MailScreen: state 81 is written in part 3"); }
    public final void initState82() { throw new RuntimeException("MailScreen: state 82 is written in part 3"); }
    public final void initState85() { throw new RuntimeException("MailScreen: state 85 is written in part 2"); }
    public final void initState115() { throw new RuntimeException("MailScreen: state 115 is written in part 3"); }
    public final void initState116() { throw new RuntimeException("MailScreen: state 116 is written in part 3"); }
    public final void initState118() { throw new RuntimeException("MailScreen: state 118 is written in part 3"); }

    public final void freeStateNeg10() { throw new RuntimeException("MailScreen: state -10 is written in part 2"); }
    public final void freeState35() { throw new RuntimeException("MailScreen: state 35 is written in part 3"); }
    public final void freeState36() { throw new RuntimeException("MailScreen: state 36 is written in part 3"); }
    public final void freeState37() { throw new RuntimeException("MailScreen: state 37 is written in part 3"); }
    public final void freeState39() { throw new RuntimeException("MailScreen: state 39 is written in part 3"); }
    public final void freeState45() { throw new RuntimeException("MailScreen: state 45 is written in part 3"); }
    public final void freeState59() { throw new RuntimeException("MailScreen: state 59 is written in part 3"); }
    public final void freeState60() { throw new RuntimeException("MailScreen: state 60 is written in part 2"); }
    public final void freeState62() { throw new RuntimeException("MailScreen: state 62 is written in part 3"); }
    public final void freeState80() { throw new RuntimeException("MailScreen: state 80 is written in part 3"); }
    public final void freeState81() { throw new RuntimeException("MailScreen: state 81 is written in part 3"); }
    public final void freeState82() { throw new RuntimeException("MailScreen: state 82 is written in part 3"); }

    public final void keyStateNeg10(int key) { throw new RuntimeException("MailScreen: state -10 is written in part 2"); }
    public final void keyStateNeg6(int key) { throw new RuntimeException("MailScreen: state -6 is written in part 3"); }
    public final void keyStateNeg5(int key) { throw new RuntimeException("MailScreen: state -5 is written in part 3"); }
    public final void keyStateNeg4(int key) { throw new RuntimeException("MailScreen: state -4 is written in part 2"); }
    public final void keyStateNeg2(int key) { throw new RuntimeException("MailScreen: state -2 is written in part 2"); }
    public final void keyStateNeg1(int key) { throw new RuntimeException("MailScreen: state -1 is written in part 2"); }
    public final void keyState35(int key) { throw new RuntimeException("MailScreen: state 35 is written in part 3"); }
    public final void keyState36(int key) { throw new RuntimeException("MailScreen: state 36 is written in part 3"); }
    public final void keyState37(int key) { throw new RuntimeException("MailScreen: state 37 is written in part 3"); }
    public final void keyState38(int key) { throw new RuntimeException("MailScreen: state 38 is written in part 3"); }
    public final void keyState39(int key) { throw new RuntimeException("MailScreen: state 39 is written in part 3"); }
    public final void keyState45(int key) { throw new RuntimeException("MailScreen: state 45 is written in part 3"); }
    public final void keyState52(int key) { throw new RuntimeException("MailScreen: state 52 is written in part 3"); }
    public final void keyState59(int key) { throw new RuntimeException("MailScreen: state 59 is written in part 3"); }
    public final void keyState60(int key) { throw new RuntimeException("MailScreen: state 60 is written in part 2"); }
    public final void keyState62(int key) { throw new RuntimeException("MailScreen: state 62 is written in part 3"); }
    public final void keyState65(int key) { throw new RuntimeException("MailScreen: state 65 is written in part 2"); }
    public final void keyState80(int key) { throw new RuntimeException("MailScreen: state 80 is written in part 3"); }
    public final void keyState81(int key) { throw new RuntimeException("MailScreen: state 81 is written in part 3"); }
    public final void keyState82(int key) { throw new RuntimeException("MailScreen: state 82 is written in part 3"); }
    public final void keyState83(int key) { throw new RuntimeException("MailScreen: state 83 is written in part 3"); }
    public final void keyState85(int key) { throw new RuntimeException("MailScreen: state 85 is written in part 2"); }
    public final void keyState103(int key) { throw new RuntimeException("MailScreen: state 103 is written in part 2"); }
    public final void keyState104(int key) { throw new RuntimeException("MailScreen: state 104 is written in part 3"); }
    public final void keyState105(int key) { throw new RuntimeException("MailScreen: state 105 is written in part 3"); }
    public final void keyState115(int key) { throw new RuntimeException("MailScreen: state 115 is written in part 3"); }
    public final void keyState116(int key) { throw new RuntimeException("MailScreen: state 116 is written in part 3"); }
    public final void keyState118(int key) { throw new RuntimeException("MailScreen: state 118 is written in part 3"); }

    public final void openNpcFunction(String f) { throw new RuntimeException("MailScreen: state 41 (NPC functions) is written in part 3"); }
    public final int getListPosition() { throw new RuntimeException("MailScreen: state 80 is written in part 3"); }
    public final void refreshQuery() { throw new RuntimeException("MailScreen: state -2 (query) is written in part 2"); }
    public final int findIndex(int typeId) { throw new RuntimeException("MailScreen: state 81 is written in part 3"); }
    public final int getCount() { throw new RuntimeException("MailScreen: state -5 is written in part 3"); }
    public final void recordItem(int slot, long serial) { throw new RuntimeException("MailScreen: state -5 is written in part 3"); }
    public final void setDepotItem(int slot, long serial) { throw new RuntimeException("MailScreen: state -6 is written in part 3"); }
    public final void removeItem(long serial) { throw new RuntimeException("MailScreen: state 81 is written in part 3"); }
    public final void setTag(String tag) { throw new RuntimeException("MailScreen: state -1 is written in part 2"); }
    public final void clearEntries() { throw new RuntimeException("MailScreen: state -10 is written in part 2"); }
}
