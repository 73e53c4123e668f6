/**
 * The in-game panels: one object, held in Game.chatState, that draws, fills and drives every
 * screen Game hands off (drawStateN / initStateN / freeStateN / keyStateN). ContactSync and
 * GameHud fill its data fields from the packets. Key handlers take Game's action codes: 1 up,
 * 2 down, 3 left, 4 right, 5 fire, 6 left soft key (left corner tap), 7 right soft key (right
 * corner tap).
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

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
    public int selectedId;
    public int selectedIndex;
    public int shopMode; // shop mode: 0 buy, 1 sell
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

    // ---- chat ----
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
    public long addFriendId;
    public String addFriendName;

    // ---- mail ----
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

    // ---- friends, strangers, nearby players ----
    public Image glowImage;
    public Image hoverImage;
    public Image badgeImage;
    public Image pressedImage;
    public int friendAction;
    public int blacklistBadgeVisible;
    public String[][] itemNames;
    public long[] itemIds2;
    public byte[][] friendInfo;
    public int friendTab;
    public int pageBase;
    public int pageOffset;
    public byte flagA;
    public String[] actionLabels3;
    public String[] actionLabels4;
    public String[] blacklistActions;
    public String[] enemyActions;
    public String pendingName;
    public String targetIdText;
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

    // ---- team ----
    public Avatar[] teamMembers;
    public boolean teamReady;
    public boolean teamUpdated;
    public byte leaderSlot;
    public int headFramesA;
    public int headFramesB;
    public boolean syncing;
    public String endTime;
    public String headerText;
    public boolean isLocked;
    public Vector queuedItems = new Vector();
    public int columnCount3;

    // ---- settings ----
    public String[] hiddenLabels = new String[4];
    public String defaultSignature;
    public String currentTitle;
    public String[] groupNameList;
    public int groupLevel;

    // ---- stalls, mall, ranking, warehouse ----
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

    // ---- forging and crafting lists ----
    public int categoryIndex;
    public int gapX;
    public int rowSpacing;
    public boolean inEdit;
    public int addedStones;
    public int defenseShort;
    public String forgeLabel;
    public String levelShort;
    public int detailWidth;
    public byte pendingAction;
    public long itemCost;
    public boolean panelReady;
    public Object inTeam; // non-null while the player is in a team (set by S->C 31/32/38, cleared by 33/36)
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

    // =====================================================================================
    // Chat overlay (state 30): page 0 private messages, page 1 announcements
    // =====================================================================================

    public final void drawOverlay(Graphics g) {
        Vector source = overlayPage == 0 ? privateMessages : announcements;
        DrawUtils.drawFramedBox(g, 0, 32, 240, 22, borderColor3, headerColor);
        DrawUtils.drawShadowedString(g, "<", 20, 35, 16777215, 0, 17);
        DrawUtils.drawShadowedString(g, ">", 220, 35, 16777215, 0, 17);
        DrawUtils.drawShadowedString(g, overlayPage == 0 ? "私聊" : "公告", Game.screenWidth / 2, 35, 16777215, 0, 17);
        DrawUtils.drawFramedBox(g, 0, 54, 240, 182, borderColor3, 5335408);
        // Private lines carry a one-letter colour tag in front ("s"); announcements are plain.
        Vector lines = new Vector();
        for (int i = 0; i < source.size(); i++) {
            String s = (String) source.elementAt(i);
            String[] wrapped = DrawUtils.wrapText(overlayPage == 0 ? s.substring(1) : s, 224, g.getFont());
            for (int j = 0; j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        // The newest private line is the last one, the newest announcement the first one.
        int first = overlayPage == 0 && lines.size() > 9 ? lines.size() - 9 : 0;
        g.setColor(overlayPage == 0 ? 16777215 : broadcastColor);
        for (int i = first; i < lines.size() && i < first + 9; i++) {
            g.drawString((String) lines.elementAt(i), 8, 57 + (i - first) * 20, 20);
        }
        drawSoftKeys(g, overlayPage == 0 ? "关闭" : "私聊", overlayPage == 1 ? "关闭" : "公告");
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
                targetIdText = String.valueOf(requesterId);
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

    /** Left soft key picks page 0, key 7 page 1 (the same as the two tap sides). */
    public final void handleChatKey(int key) {
        switchOverlayPage(key == 6 ? 0 : 1);
    }

    /** Shows the page; picking the page already shown closes the overlay. */
    public final void switchOverlayPage(int page) {
        if (page == overlayPage) {
            isActive = false;
            showOverlay = false;
        } else {
            overlayPage = page;
        }
        if (overlayPage == 0) {
            hasNewPrivateMessage = false;
        } else {
            hasNewAnnouncement = false;
        }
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

    /** After a sale (the sold items are already out of the bag): recount the bag. */
    public final void refreshShop() {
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
                    g.drawString(String.valueOf(bag[i].count), x + 32, y + 33, 40);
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

    /** Arrows move over the grid, 5 uses the item, 6 drops it (form 58), 7 goes back; a digit 1-6 puts it on that shortcut slot. */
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
        } else {
            putOnShortcut(selectedIndex3, 0);
        }
    }

    /** A digit 1-6 held puts the bag item (kind 0, a potion) or skill (kind 1) at index on that slot; C->S 34 sends the bar. */
    private static void putOnShortcut(int index, int kind) {
        for (int i = 1; i <= ClientConfig.shortcutCount; i++) {
            if (Game.isKeyDown(i)) {
                Game.instance.currentPlayer.assignShortcut(i - 1, index, kind);
                NetworkClient.getInstance().sendPacket(34);
            }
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
     * transfer functions go to openNpcFunction. 7 goes back to the world.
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
                shopMode = 0;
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
        shopMode = 1;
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
                GameHud.getInstance().questId = menu.getId(scrollPosition);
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
            int id = Integer.parseInt(GameHud.getInstance().textRows[scrollPosition][0]);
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
        drawPanel(g, shopMode == 0 ? "购买" : "出售");
        ItemInfo[] list = hud.sellItems;
        int n = list == null ? 0 : list.length;
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            int price = shopMode == 0 ? list[i].speedScaled : list[i].speed;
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
            if (hud.sellItems[selectedIndex3].bagSlot == -2) {
                Game.instance.tradeMode = -1;
                Game.instance.viewSource = -1;
                selectedIndex = selectedIndex3;
                bagIndex = (byte) selectedIndex3;
                hud.selectTradeItem(0, selectedIndex3);
            } else {
                hud.selectTradeItem(1, selectedIndex3);
            }
        } else if (key == 6) {
            if (shopMode == 1) {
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
        shopMode = 1;
        initState50();
    }

    public final void initState48() {
        shopMode = 0;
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

    /** Over the world frame, which goes on (and tells the server the status bits 8 of this screen). */
    public final void drawState53(Graphics g) {
        Game.instance.renderFrame(g);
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

    public final void drawStateNeg10(Graphics g) {
        drawPanel(g, "短 消 息");
        g.setColor(16777215);
        if (viewCount > 0 && viewNames != null) {
            g.drawString(viewLabels[gapY] + "  (" + (gapY + 1) + "/" + viewCount + ")", 10, 60, 20);
            String[] lines = viewNames[gapY];
            for (int i = 0; i < lines.length && i < 8; i++) {
                g.drawString(lines[i], 10, 82 + i * 20, 20);
            }
        }
        drawSoftKeys(g, "回复", "返回");
    }

    public final void drawStateNeg6(Graphics g) {
        drawPanel(g, "仓库");
        String[] rows = new String[Game.instance.currentPlayer.depotSize];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "仓库" + (i + 1);
        }
        drawRows(g, rows, selectedIndex3, topFor(selectedIndex3, 0));
        drawSoftKeys(g, "进入", "返回");
    }

    public final void drawStateNeg5(Graphics g) {
        PlayerCharacter hero = Game.instance.currentPlayer;
        drawPanel(g, "仓库" + (hero.nextIndex + 1));
        drawDepotCells(g, hero.storage, 60, depotFocus == 0);
        drawDepotCells(g, hero.bag, 136, depotFocus == 1);
        ItemInfo[] cells = depotFocus == 0 ? hero.storage : hero.bag;
        if (cells != null && depotCursor < cells.length && cells[depotCursor] != null) {
            g.setColor(16777215);
            g.drawString(cells[depotCursor].itemName + " x" + cells[depotCursor].count, 10, 228, 36);
        }
        drawSoftKeys(g, depotFocus == 0 ? "背包" : "仓库", "返回");
    }

    public final void drawStateNeg4(Graphics g) {
        drawPanel(g, "读  信");
        GameHud h = GameHud.getInstance();
        g.setColor(16777215);
        int y = 60;
        if (h.playerNames != null && openedMail >= 0 && openedMail < h.playerNames.length) {
            g.drawString("发件人：" + h.playerNames[openedMail], 10, y, 20);
            g.drawString("标题：" + h.itemNames[openedMail], 10, y + 20, 20);
            y += 40;
        }
        for (int i = 0; mailLines != null && i < mailLines.length && i < 3; i++, y += 20) {
            g.drawString(mailLines[i], 10, y, 20);
        }
        if (h.mailMoney > 0) {
            g.drawString("金钱：" + h.mailMoney, 10, y, 20);
            y += 20;
        } else if (h.mailMoney < 0) {
            g.drawString("付费取信：" + (-h.mailMoney), 10, y, 20);
            y += 20;
        }
        if (h.mailItemSerial != 0L) {
            g.drawString("附件：物品 x" + h.mailItemCount, 10, y, 20);
        }
        for (int i = 0; i < READ_BUTTONS.length; i++) {
            DrawUtils.drawFramedBox(g, 6 + i * 56, 210, 54, 20, borderColor3, i == focusArea ? highlightColor2 : buttonColor);
            g.setColor(0);
            g.drawString(READ_BUTTONS[i], 33 + i * 56, 212, 17);
        }
        drawSoftKeys(g, "确定", "返回");
    }

    public final void drawStateNeg2(Graphics g) {
        drawPanel(g, "写  信");
        GameHud h = GameHud.getInstance();
        String[] rows = new String[6];
        for (int i = 0; i < 5; i++) {
            rows[i] = COMPOSE_LABELS[i] + queryFields[i];
        }
        if (h.categoryIndex == 1) {
            rows[0] = rows[0] + " (ID)";
        }
        rows[2] = COMPOSE_LABELS[2] + (mailLines == null ? "" : mailLines[0]);
        rows[4] = COMPOSE_LABELS[4] + queryText;
        if (h.queryMode == 1 && selectedItem != null) {
            rows[4] = rows[4] + " " + selectedItem.itemName;
        }
        rows[5] = COMPOSE_LABELS[5];
        drawRows(g, rows, focusArea, 0);
        g.setColor(16777215);
        for (int i = 1; mailLines != null && i < mailLines.length && i < 3; i++) {
            g.drawString(mailLines[i], 10, 182 + (i - 1) * 20, 20);
        }
        drawSoftKeys(g, "确定", "返回");
    }

    public final void drawStateNeg1(Graphics g) {
        GameHud h = GameHud.getInstance();
        int n = h.itemIds == null ? 0 : h.itemIds.length;
        drawPanel(g, "邮 件 (" + n + "/30)");
        if (envelopeImage != null) {
            g.drawImage(envelopeImage, 30, 36, 20);
        }
        String[] rows = new String[n + 1];
        rows[0] = "写  信";
        for (int i = 0; i < n; i++) {
            rows[i + 1] = h.playerNames[i] + "：" + h.itemNames[i];
        }
        drawRows(g, rows, focusListIndex, offsetTop);
        drawSoftKeys(g, "确定", "返回");
    }

    /** The hero's skills (name and level) and how to put one on the bar. */
    public final void drawState35(Graphics g) {
        drawPanel(g, "技能");
        Skill[] skills = Game.instance.currentPlayer.skills;
        String[] rows = new String[skills.length];
        for (int i = 0; i < skills.length; i++) {
            rows[i] = skills[i].skillName + "  等级" + skills[i].skillLevel;
        }
        drawRows(g, rows, listIndex, offsetTop);
        g.setColor(16777215);
        g.drawString("按1-6键设为快捷键", 10, 220, 20);
        drawSoftKeys(g, null, "返回");
    }

    /** 系统设置: the rows of 85 with their off and on boxes. */
    public final void drawState36(Graphics g) {
        drawPanel(g, "系统设置");
        for (int i = 0; i < 2; i++) {
            drawSwitchRow(g, i, SETTING_LABELS[i], settingOn(i));
        }
        drawSoftKeys(g, "确定", "返回");
    }

    // ---- 37 the team (S->C 31/32/38 fill teamMembers); C->S 33 leave, 36 expel, 39 make leader ----
    private int teamAction = -1; // highlighted row of the action pop-up, -1 while it is closed
    private static final String[] TEAM_ACTIONS = {"离开队伍", "开除", "授予队长"};
    private static final int[] TEAM_PACKETS = {33, 36, 39};

    /** The team (37): members with their level, the action pop-up over the highlighted one. */
    public final void drawState37(Graphics g) {
        drawPanel(g, "队伍");
        Avatar[] team = teamReady ? teamMembers : null;
        int n = team == null ? 0 : team.length;
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            rows[i] = team[i].ownerName + " L" + team[i].level + " " + team[i].label;
        }
        drawRows(g, rows, selectedIndex, 0);
        if (teamAction >= 0 && n > 0) {
            drawActionPopup(g, teamActions(team), teamAction);
        }
        drawSoftKeys(g, teamAction >= 0 ? "确定" : "操作", "返回");
    }

    public final void drawState39(Graphics g) {
    }

    /** The hero's status (26 rows): the values of world entry, labelled as Game.loadPlayer does. */
    public final void drawState45(Graphics g) {
        drawPanel(g, "状态");
        PlayerCharacter p = Game.instance.currentPlayer;
        String[] rows = {
            "玩家称号：" + p.rankTitle, "玩家声望" + p.reputation, "玩家等级" + p.level,
            "玩家当前经验" + p.experience, "玩家下一等级需要的经验" + p.nextExperience,
            "当前HP：" + p.hp, "最大HP：" + p.maxHp, "当前MP：" + p.mp, "最大MP：" + p.maxMp,
            "最小攻击：" + p.attackMin, "最大攻击：" + p.attackMax, "防御：" + p.defense,
            "最小魔攻：" + p.magicMin, "最大魔攻：" + p.magicMax, "最大魔防：" + p.magicDefense,
            "命中率：" + p.hitRate, "闪避率：" + p.dodgeRate, "暴击率：" + p.critRate,
            "攻击速度：" + p.attackSpeed, "移动速度：" + p.moveSpeed,
            "生命回复速度：" + p.hpRegenRate, "魔法回复速度：" + p.mpRegenRate,
            "玩家金钱：" + p.gold, "玩家存储金钱：" + p.bankGold, "玩家人民币：" + p.civilCoin,
            "玩家人气值：" + p.popularity
        };
        drawRows(g, rows, listIndex, offsetTop);
        drawSoftKeys(g, null, "返回");
    }

    /** The two rankings of reply 66 (ten rows each: name, level, score) and its footer line. */
    public final void drawState52(Graphics g) {
        drawPanel(g, "");
        String[] rows = new String[20];
        for (int i = 0; i < 10; i++) {
            rows[i] = (i + 1) + " " + rankNames[i] + " L" + rankLevels[i] + " " + rankScores[i];
            rows[10 + i] = (i + 1) + " " + altRankNames[i] + " L" + altRankLevels[i] + " " + altRankScores[i];
        }
        drawRows(g, rows, listIndex, offsetTop);
        g.setColor(16777215);
        g.drawString(footerText, 10, 220, 20);
        drawSoftKeys(g, null, "返回");
    }

    public final void drawState59(Graphics g) {
    }

    public final void drawState60(Graphics g) {
        drawPanel(g, "个人设置");
        String[] rows = {
            "姓名：" + hiddenLabels[0],
            "年龄：< " + hiddenLabels[1] + " >",
            "地区：" + hiddenLabels[2],
            "城市：" + hiddenLabels[3],
            "签名：" + (defaultSignature == null ? "" : defaultSignature),
            "保  存"
        };
        drawRows(g, rows, listIndex, 0);
        drawSoftKeys(g, "确定", "返回");
    }

    public final void drawState62(Graphics g) {
        if (stallMode == 2) {
            drawPanel(g, titleText == null ? "" : titleText);
            g.setColor(16777215);
            g.drawString(subtitleText == null ? "" : subtitleText, 10, 222, 36);
            drawRows(g, stallRows(), selectedIndex, topFor(selectedIndex, 0));
            drawSoftKeys(g, "购买", "离开");
        } else if (stallMode == 1) {
            drawPanel(g, goodsLabel == null ? "" : goodsLabel);
            g.setColor(16777215);
            g.drawString(welcomeText == null ? "" : welcomeText, 10, 222, 36);
            drawRows(g, stallRows(), -1, 0);
            drawSoftKeys(g, null, "收摊");
        } else if (allowSell) {
            drawPanel(g, STALL_ROWS[2]);
            ItemInfo[] bag = Game.instance.currentPlayer.bag;
            String[] rows = new String[bag.length];
            for (int i = 0; i < bag.length; i++) {
                rows[i] = bag[i] == null ? "-" : bag[i].itemName + " x" + bag[i].count
                        + (findStallItem(bag[i].serialNumber) >= 0 ? "  √" : "");
            }
            drawRows(g, rows, hoverIndex, topFor(hoverIndex, 0));
            drawSoftKeys(g, "选择", "返回");
        } else {
            drawPanel(g, "摆摊");
            String[] rows = new String[4 + items.size()];
            rows[0] = STALL_ROWS[0] + ": " + (goodsLabel == null ? "" : goodsLabel);
            rows[1] = STALL_ROWS[1] + ": " + (welcomeText == null ? "" : welcomeText);
            rows[2] = STALL_ROWS[2] + ": " + items.size();
            rows[3] = STALL_ROWS[3] + ": " + (currentTitle == null || currentTitle.length() == 0 ? "" : "******");
            String[] goods = stallRows();
            for (int i = 0; i < goods.length; i++) {
                rows[4 + i] = "  " + goods[i];
            }
            drawRows(g, rows, pageIndex, 0);
            drawSoftKeys(g, "摆摊", "返回");
        }
    }

    // =====================================================================================
    // 65 nearby players (private chat)
    // =====================================================================================

    public final void drawState65(Graphics g) {
        drawPanel(g, "周围玩家");
        Vector players = Game.instance.nearbyPlayers;
        int n = players == null ? 0 : players.size();
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            rows[i] = ((PlayerAvatar) players.elementAt(i)).nameTag;
        }
        drawRows(g, rows, listIndex, listTop);
        drawSoftKeys(g, actionLabels3 == null ? null : actionLabels3[0], "返回");
    }

    public final void drawState80(Graphics g) {
        drawMall(g);
    }

    public final void drawState81(Graphics g) {
        drawMall(g);
    }

    /** The item's text and its price: a group-1 item has the three options confirm(82) charges. */
    public final void drawState82(Graphics g) {
        ItemData item = selectedItem2;
        drawPanel(g, item == null ? "" : item.itemName);
        if (item != null) {
            String[] lines = DrawUtils.splitEscapedText(16, item.description, 216);
            g.setColor(16777215);
            for (int i = 0; lines != null && i < lines.length && i < 5; i++) {
                g.drawString(lines[i], 10, 62 + i * 18, 20);
            }
            String[] prices = item.group == 1 ? new String[]{item.power * item.defense + "梦想币",
                    item.power * item.hp * item.tier / 100 + "梦想币", item.power * item.speed * item.slot / 100 + "梦想币"}
                    : new String[]{item.cost + "梦想币"};
            for (int i = 0; i < prices.length; i++) {
                if (i == selectedIndex3) {
                    DrawUtils.drawFramedBox(g, 6, 160 + i * 20, 218, 20, borderColor3, highlightColor2);
                }
                g.setColor(i == selectedIndex3 ? 0 : 16777215);
                g.drawString(prices[i], 10, 162 + i * 20, 20);
            }
        }
        drawSoftKeys(g, "购买", "返回");
    }

    public final void drawState83(Graphics g) {
        drawPanel(g, "在线充值");
        drawRows(g, chargeOptions, selectedIndex3, 0);
        drawSoftKeys(g, "确定", "返回");
    }

    public final void drawState85(Graphics g) {
        drawPanel(g, "聊天设置");
        int[] counters = Game.instance.counters;
        for (int i = 0; i < 4; i++) {
            drawSwitchRow(g, i, FILTER_LABELS[i], counters[i] == 0);
        }
        drawSoftKeys(g, "确定", "返回");
    }

    /** A row of 85 or 36: its label (highlighted at listIndex) and the off and on boxes, the chosen one lit. */
    private void drawSwitchRow(Graphics g, int i, String label, boolean on) {
        int y = FILTER_ROWS[i];
        if (i == listIndex) {
            DrawUtils.drawFramedBox(g, 6, y - 2, 100, 24, borderColor3, highlightColor2);
        }
        g.setColor(i == listIndex ? 0 : 16777215);
        g.drawString(label, 10, y + 2, 20);
        DrawUtils.drawFramedBox(g, 115, y, 25, 20, borderColor3, on ? panelColor : buttonColor);
        DrawUtils.drawFramedBox(g, 200, y, 25, 20, borderColor3, on ? buttonColor : panelColor);
        g.setColor(0);
        g.drawString("关", 127, y + 2, 17);
        g.drawString("开", 212, y + 2, 17);
    }

    public final void drawState103(Graphics g) {
        if (!active) {
            active = true;
            NetworkClient.getInstance().sendPacket(100 + friendTab);
        }
        // S->C 120/121 shift the arrays; the count drops here.
        if (strangersDirty) {
            strangersDirty = false;
            if (strangerRemoveResult == 1) {
                strangerCount--;
            }
        }
        if (nearbyDirty) {
            nearbyDirty = false;
            if (nearbyRemoveResult == 1) {
                nearbyCount--;
            }
        }
        // The blacklist is what the chat drops.
        if (nearbyIds != null && (blockedIds == null || blockedIds.length != nearbyCount)) {
            blockedIds = new long[nearbyCount];
            System.arraycopy(nearbyIds, 0, blockedIds, 0, nearbyCount);
        }
        drawPanel(g, "<  " + FRIEND_TABS[friendTab] + "  >");
        int n = friendTotal();
        String[][] names = friendRows();
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            rows[i] = names[i][0];
        }
        drawRows(g, rows, pageBase + pageOffset, pageBase);
        byte[][] info = friendTab == 0 ? friendInfo : friendTab == 1 ? strangerInfo : null;
        for (int i = pageBase; info != null && i < n && i < pageBase + 8; i++) {
            int y = 62 + (i - pageBase) * 20;
            if (info[i][1] != 0 && badgeImage != null) {
                g.drawImage(badgeImage, 180, y, 20);
            } else if (info[i][1] == 0 && pressedImage != null) {
                g.drawImage(pressedImage, 180, y, 20);
            }
            if (info[i][2] > 0 && glowImage != null) {
                g.drawImage(glowImage, 200, y, 20);
            }
        }
        String[] actions = friendActions();
        if (actionMenuOpen == 1 && actions != null) {
            drawActionPopup(g, actions, friendAction);
        }
        drawSoftKeys(g, actionMenuOpen == 1 ? "确定" : "操作", "返回");
    }

    /** The 操作 pop-up of 103 and 37: its rows, the selected one highlighted (the hover image over it where loaded). */
    private void drawActionPopup(Graphics g, String[] actions, int selected) {
        DrawUtils.drawFramedBox(g, 130, 60, 94, actions.length * 20 + 4, borderColor3, panelColor);
        for (int i = 0; i < actions.length; i++) {
            if (i == selected) {
                DrawUtils.drawFramedBox(g, 132, 62 + i * 20, 90, 20, borderColor3, highlightColor2);
                if (hoverImage != null) {
                    g.drawImage(hoverImage, 132, 62 + i * 20, 20);
                }
            }
            g.setColor(0);
            g.drawString(actions[i], 177, 64 + i * 20, 17);
        }
    }

    // =====================================================================================
    // 104 crafting recipes (reply 133), 105 one recipe; the crafting popup is Game's (showCrafting)
    // =====================================================================================

    /** Shop name and notice; eight rows, categoryIndex the row in the window, gapX rows scrolled. */
    public final void drawState104(Graphics g) {
        drawPanel(g, shopName == null ? "" : shopName);
        String[] rows = new String[entryCount];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = entryNames[i][0];
        }
        drawRows(g, rows, categoryIndex + gapX, gapX);
        g.setColor(16777215);
        g.drawString(shopNotice == null ? "" : shopNotice, 10, 222, 36);
        drawSoftKeys(g, "查看", "返回");
    }

    /** Eight lines ending at rowSpacing (8 = the top). */
    public final void drawState105(Graphics g) {
        int e = categoryIndex + gapX;
        drawPanel(g, entryNames[e][0]);
        drawRows(g, recipeLines(e), -1, rowSpacing - 8);
        drawSoftKeys(g, "制作", "返回");
    }

    public final void drawState115(Graphics g) {
        drawPanel(g, forgeTitle(Game.currentState));
        String[] rows = new String[forgeItems.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((ItemInfo) forgeItems.elementAt(i)).itemName;
        }
        drawRows(g, rows, selectedIndex3, topFor(selectedIndex3, 0));
        drawSoftKeys(g, "确定", "返回");
    }

    /** The item, the materials of reply 135 with their amounts, and the stones added. */
    public final void drawState116(Graphics g) {
        drawPanel(g, forgeTitle(Game.currentState));
        String[] rows = new String[count > 0 && names != null ? count : 0];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = names[i] + "  " + values[i];
        }
        drawRows(g, rows, selectedIndex3, topFor(selectedIndex3, 0));
        g.setColor(16777215);
        g.drawString((forgeItem == null ? "" : forgeItem.itemName)
                + (addedStones > 0 ? "  " + forgeLabel + " x" + addedStones : ""), 10, 222, 36);
        drawSoftKeys(g, "确定", "返回");
    }

    public final void drawState118(Graphics g) {
        drawPanel(g, forgeTitle(Game.currentState));
        g.setColor(16777215);
        g.drawString(forgeItem == null ? "" : forgeItem.itemName, 10, 62, 20);
        drawSoftKeys(g, "确定", "返回");
    }

    // =====================================================================================
    // -10 short messages of a friend (S->C 70); 108 marks them read, reply goes to -11
    // =====================================================================================

    public final void initStateNeg10() {
        gapY = 0;
        maxTabs = viewCount;
    }

    // =====================================================================================
    // -4 read a mail (S->C 112 into GameHud): attachment 113, return 117, delete 114
    // =====================================================================================

    public final void initStateNeg4() {
        focusArea = 0;
        String text = GameHud.getInstance().mailBody;
        mailLines = text == null ? null : DrawUtils.wrapText(text, 210, Game.fonts[1]);
    }

    // =====================================================================================
    // -2 write a mail (Game's forms 0-4 write queryFields and the GameHud query values)
    // =====================================================================================

    public final void initStateNeg2() {
        queryFields = new String[]{"", "", "", "", ""};
        queryText = "";
        editingQuery = false;
        focusArea = 0;
        mailLines = null;
        GameHud h = GameHud.getInstance();
        h.categoryIndex = 0;
        h.queryValue = 0;
        h.queryItemId = 0;
        h.queryBindTag = 0L;
        h.queryMode = 0;
        h.queryPage = 0;
    }

    // =====================================================================================
    // -1 mail list (filled by S->C 107/111 into GameHud)
    // =====================================================================================

    public final void initStateNeg1() {
        focusListIndex = 0;
        offsetTop = 0;
        inList = true;
        envelopeImage = Game.instance.mainMenuImages == null ? null : Game.instance.mainMenuImages[19];
    }

    // =====================================================================================
    // 38, 39, 59: no line enters these states, so they draw nothing and their keys only
    // return to the world; 52 (the rankings) is entered by reply 66; 35 the skill list, 36
    // 系统设置 (flags 17 and 28), 37 the team and 45 the hero's status are entered from the
    // world menu
    // =====================================================================================

    public final void initState35() {
        listIndex = 0;
        offsetTop = 0;
    }

    public final void initState36() {
        listIndex = 0;
    }

    public final void initState37() {
        selectedIndex = 0;
        teamAction = -1;
    }

    public final void initState39() {
    }

    public final void initState45() {
        listIndex = 0;
        offsetTop = 0;
    }

    public final void initState52() {
        listIndex = 0;
        offsetTop = 0;
    }

    public final void initState59() {
    }

    // =====================================================================================
    // 60 personal settings (forms 61 name, 66 signature; C->S 61)
    // =====================================================================================

    public final void initState60() {
        // Coming back from the name or signature form keeps the row.
        if (Game.currentState != 61 && Game.currentState != 66) {
            listIndex = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (hiddenLabels[i] == null) {
                hiddenLabels[i] = "";
            }
        }
        hiddenLabels[1] = ageLabel(ageOf(hiddenLabels[1]));
    }

    public final void initState62() {
        // Replies 64 and 53 (another player's goods) set requestType 2 before entering 62.
        if (requestType == 2) {
            stallMode = 2;
            requestType = 0;
        }
        if (stallMode != 1 && stallMode != 2) {
            // a listing whose price form was cancelled has no price
            for (int i = items.size() - 1; i >= 0; i--) {
                if (((ItemInfo) items.elementAt(i)).price <= 0) {
                    items.removeElementAt(i);
                }
            }
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
    }

    public final void initState80() {
        mallAction = -1;
        if (Game.currentState == 82 || Game.currentState == 84) {
            selectedIndex3 = mallRow;
        } else {
            categoryIndex = 0;
            selectedIndex3 = 0;
        }
    }

    public final void initState81() {
        mallAction = -1;
        if (Game.currentState == 82) {
            selectedIndex3 = mallRow;
        } else {
            categoryIndex = 0;
            selectedIndex3 = 0;
        }
    }

    public final void initState82() {
        selectedIndex3 = 0;
    }

    // =====================================================================================
    // 85 chat filters: Game.counters[0..3], 1 = channel hidden (taps are handled by Game)
    // =====================================================================================

    public final void initState85() {
        listIndex = 0;
    }

    public final void initState115() {
        forgeItems.removeAllElements();
        ItemInfo[] bag = Game.instance.currentPlayer.bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].itemKind == 1) {
                forgeItems.addElement(bag[i]);
            }
        }
        selectedIndex3 = 0;
    }

    public final void initState116() {
        // the stone forms 121/123 come back here with addedStones set
        if (Game.currentState != 121 && Game.currentState != 123) {
            addedStones = 0;
            selectedIndex3 = 0;
        }
    }

    public final void initState118() {
    }

    public final void freeStateNeg10() {
        clearEntries();
    }

    public final void freeState35() {
    }

    public final void freeState36() {
    }

    public final void freeState37() {
    }

    public final void freeState39() {
    }

    public final void freeState45() {
    }

    public final void freeState59() {
    }

    /** Nothing is loaded for 60. */
    public final void freeState60() {
    }

    public final void freeState62() {
    }

    public final void freeState80() {
        mallAction = -1;
    }

    public final void freeState81() {
        mallAction = -1;
    }

    public final void freeState82() {
    }

    public final void keyStateNeg10(int key) {
        if ((key == 1 || key == 3) && gapY > 0) {
            gapY--;
        } else if ((key == 2 || key == 4) && gapY < viewCount - 1) {
            gapY++;
        } else if (key == 5 || key == 6) {
            markMessagesRead();
            Game.instance.openMailComposer((byte) -10, peerId, peerName, 0);
        } else if (key == 7) {
            markMessagesRead();
            Game.instance.setState((byte) 103, false);
        }
    }

    /** 1/2 move, 5/6 open the depot (send 153 with nextIndex; the reply opens -5), 7 back. */
    public final void keyStateNeg6(int key) {
        int n = Game.instance.currentPlayer.depotSize;
        selectedIndex3 = moveCursor(key, selectedIndex3, n);
        if ((key == 5 || key == 6) && n > 0) {
            Game.instance.currentPlayer.nextIndex = selectedIndex3;
            depotFocus = 1;
            depotCursor = 0;
            Game.instance.showNetworkWait();
            NetworkClient.getInstance().sendPacket(153);
        } else if (key == 7) {
            depotOpen = false;
            Game.instance.setState((byte) 30, false);
        }
    }

    /**
     * Arrows move in the focused grid, 6 switches grid, 5 stores the bag item (send 151) or takes
     * the depot item out (send 152), 7 goes back to the depot choice.
     */
    public final void keyStateNeg5(int key) {
        ItemInfo[] cells = depotFocus == 0 ? Game.instance.currentPlayer.storage : Game.instance.currentPlayer.bag;
        int n = cells == null ? 0 : cells.length;
        if (key == 1 && depotCursor >= 8) {
            depotCursor -= 8;
        } else if (key == 2 && depotCursor + 8 < n) {
            depotCursor += 8;
        } else if (key == 3 && depotCursor > 0) {
            depotCursor--;
        } else if (key == 4 && depotCursor < n - 1) {
            depotCursor++;
        } else if (key == 6) {
            depotFocus = 1 - depotFocus;
            depotCursor = 0;
        } else if (key == 5 && depotCursor < n && cells[depotCursor] != null) {
            selectedItem = cells[depotCursor];
            if (depotFocus == 1) {
                Game.instance.showNetworkWait();
            }
            NetworkClient.getInstance().sendPacket(depotFocus == 0 ? 152 : 151);
        } else if (key == 7) {
            Game.instance.setState((byte) -6, false);
        }
    }

    public final void keyStateNeg4(int key) {
        if (key == 1 || key == 3) {
            focusArea = focusArea > 0 ? focusArea - 1 : READ_BUTTONS.length - 1;
        } else if (key == 2 || key == 4) {
            focusArea = (focusArea + 1) % READ_BUTTONS.length;
        } else if (key == 5 || key == 6) {
            switch (focusArea) {
                case 0:
                    NetworkClient.getInstance().sendPacket(113);
                    break;
                case 1:
                    NetworkClient.getInstance().sendPacket(117);
                    Game.instance.showNetworkWait();
                    break;
                case 2:
                    NetworkClient.getInstance().sendPacket(114);
                    Game.instance.showNetworkWait();
                    break;
                default:
                    Game.instance.setState((byte) -1, false);
                    break;
            }
        } else if (key == 7) {
            Game.instance.setState((byte) -1, false);
        }
    }

    public final void keyStateNeg2(int key) {
        if (key == 1 || key == 2) {
            focusArea = moveCursor(key, focusArea, 6);
        } else if (key == 5 || key == 6) {
            if (focusArea < 5) {
                editingQuery = true;
                Game.instance.showMailForm(focusArea);
            } else {
                sendMail();
            }
        } else if (key == 7) {
            Game.instance.setState((byte) -1, false);
        }
    }

    public final void keyStateNeg1(int key) {
        GameHud h = GameHud.getInstance();
        int n = (h.itemIds == null ? 0 : h.itemIds.length) + 1;
        if (key == 1 || key == 2) {
            focusListIndex = moveCursor(key, focusListIndex, n);
            offsetTop = topFor(focusListIndex, offsetTop);
        } else if (key == 5 || key == 6) {
            if (focusListIndex == 0) {
                Game.instance.setState((byte) -2, false);
            } else {
                openedMail = focusListIndex - 1;
                h.mailId = h.itemIds[openedMail];
                NetworkClient.getInstance().sendPacket(112);
                Game.instance.showNetworkWait();
            }
        } else if (key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /** 1/2 move, a digit 1-6 puts the skill on that shortcut slot, 7 goes back. */
    public final void keyState35(int key) {
        Skill[] skills = Game.instance.currentPlayer.skills;
        if (key == 1 || key == 2) {
            listIndex = moveCursor(key, listIndex, skills.length);
            offsetTop = topFor(listIndex, offsetTop);
        } else if (key == 7) {
            Game.instance.setState((byte) 30, false);
        } else if (listIndex < skills.length) {
            putOnShortcut(listIndex, 1);
        }
    }

    /** As 85: 1/2 move, 3 off, 4 on, 5 switches the row's flag (toggleFlag), 6 and 7 go back. */
    public final void keyState36(int key) {
        if (key == 1 || key == 2) {
            listIndex = moveCursor(key, listIndex, 2);
        } else if (key == 5) {
            Game.instance.toggleFlag(SETTING_FLAGS[listIndex]);
        } else if (key == 3 || key == 4) {
            setSwitch36(listIndex, key == 4);
        } else if (key == 6 || key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /** Puts a row of 36 off or on (its box at x 115 or 200, a key 3 or 4). */
    public final void setSwitch36(int row, boolean on) {
        if (settingOn(row) != on) {
            Game.instance.toggleFlag(SETTING_FLAGS[row]);
        }
    }

    /** Row 0 is on when monster names show (flag 17), row 1 when the numeric scheme is chosen (flag 28 off). */
    private static boolean settingOn(int row) {
        return Game.instance.getFlag(SETTING_FLAGS[row]) == (row == 0);
    }

    /** 1/2 move, 5/6 open the actions (then 5/6 send 33, 36 or 39, 7 closes them), 7 back to the world. */
    public final void keyState37(int key) {
        Avatar[] team = teamReady ? teamMembers : null;
        int n = team == null ? 0 : team.length;
        if (teamAction >= 0 && n > 0) {
            String[] actions = teamActions(team);
            if (key == 1 || key == 2) {
                teamAction = moveCursor(key, teamAction, actions.length);
            } else if (key == 5 || key == 6) {
                NetworkClient.getInstance().sendPacket(TEAM_PACKETS[teamAction]);
                teamAction = -1;
            } else if (key == 7) {
                teamAction = -1;
            }
            return;
        }
        if (key == 1 || key == 2) {
            selectedIndex = moveCursor(key, selectedIndex, n);
        } else if ((key == 5 || key == 6) && n > 0) {
            teamAction = 0;
        } else if (key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /** 离开队伍; for the leader (his own row labelled 队长) also 开除 and 授予队长 on another member. */
    private String[] teamActions(Avatar[] team) {
        String me = Game.instance.currentPlayer.displayName;
        boolean leads = false;
        for (int i = 0; i < team.length; i++) {
            if (team[i].ownerName.equals(me)) {
                leads = "队长".equals(team[i].label);
            }
        }
        return leads && !team[selectedIndex].ownerName.equals(me) ? TEAM_ACTIONS : new String[]{TEAM_ACTIONS[0]};
    }

    public final void keyState38(int key) {
        closeUnusedState(key);
    }

    public final void keyState39(int key) {
        closeUnusedState(key);
    }

    public final void keyState45(int key) {
        listIndex = moveCursor(key, listIndex, 26);
        offsetTop = topFor(listIndex, offsetTop);
        closeUnusedState(key);
    }

    public final void keyState52(int key) {
        listIndex = moveCursor(key, listIndex, 20);
        offsetTop = topFor(listIndex, offsetTop);
        closeUnusedState(key);
    }

    public final void keyState59(int key) {
        closeUnusedState(key);
    }

    public final void keyState60(int key) {
        if (key == 1 || key == 2) {
            listIndex = moveCursor(key, listIndex, 6);
        } else if ((key == 3 || key == 4) && listIndex == 1) {
            hiddenLabels[1] = ageLabel((ageOf(hiddenLabels[1]) + (key == 3 ? 30 : 1)) % 31);
        } else if (key == 5 || key == 6) {
            if (listIndex == 0) {
                Game.instance.setState((byte) 61, false);
            } else if (listIndex == 4) {
                Game.instance.setState((byte) 66, false);
            } else if (listIndex == 5) {
                NetworkClient.getInstance().sendPacket(61);
            }
        } else if (key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /**
     * Another player's stall: 5/6 buy the row (form 71, then Game's confirm popup), 7 leaves.
     * Own open stall: 7 closes it (send 64; reply 65 returns to the world). Set-up: 5 edits the
     * row (forms 67/68/69, or the bag for the goods: 5/6 there list an item and price it with
     * form 70, or take a listed one off), 6 opens the stall (send 63), 7 gives up.
     */
    public final void keyState62(int key) {
        if (stallMode == 2) {
            selectedIndex = moveCursor(key, selectedIndex, items.size());
            if ((key == 5 || key == 6) && items.size() > 0) {
                ItemInfo item = (ItemInfo) items.elementAt(selectedIndex);
                item.count = item.version;
                item.price = item.stackLimit;
                selectedItem = item;
                Game.instance.setState((byte) 71, false);
            } else if (key == 7) {
                stallMode = -1;
                items.removeAllElements();
                Game.instance.currentPlayer.statusLevel = 0;
                Game.instance.setState((byte) 30, false);
            }
        } else if (stallMode == 1) {
            if (key == 7) {
                stallMode = -1;
                stallOpen = false;
                Game.instance.currentPlayer.statusLevel = 0;
                NetworkClient.getInstance().sendPacket(64);
            }
        } else if (allowSell) {
            ItemInfo[] bag = Game.instance.currentPlayer.bag;
            hoverIndex = moveCursor(key, hoverIndex, bag.length);
            if ((key == 5 || key == 6) && bag[hoverIndex] != null) {
                int listed = findStallItem(bag[hoverIndex].serialNumber);
                if (listed >= 0) {
                    items.removeElementAt(listed);
                    return;
                }
                // A copy goes on offer, so the price form can set its own quantity.
                ItemInfo held = bag[hoverIndex];
                ItemInfo offer = new ItemInfo();
                offer.serialNumber = held.serialNumber;
                offer.itemId = held.itemId;
                offer.itemName = held.itemName;
                offer.resId = held.resId;
                offer.count = held.count;
                offer.version = held.count; // the stock on offer, which reply 40 counts down
                items.addElement(offer);
                selectedItem = offer;
                Game.instance.displayOffset = hoverIndex;
                pageIndex = 2;
                Game.instance.setState((byte) 70, false);
            } else if (key == 7) {
                allowSell = false;
            }
        } else {
            pageIndex = moveCursor(key, pageIndex, 4);
            if (key == 5) {
                if (pageIndex == 2) {
                    hoverIndex = 0;
                    allowSell = true;
                } else {
                    Game.instance.setState(pageIndex == 0 ? (byte) 67 : pageIndex == 1 ? (byte) 68 : (byte) 69, false);
                }
            } else if (key == 6) {
                if (goodsLabel == null || goodsLabel.length() == 0 || items.size() == 0) {
                    Game.instance.setWaitMessage(true, "不能有空项");
                } else {
                    NetworkClient.getInstance().sendPacket(63);
                }
            } else if (key == 7) {
                items.removeAllElements();
                Game.instance.setState((byte) 30, false);
            }
        }
    }

    public final void keyState65(int key) {
        Vector players = Game.instance.nearbyPlayers;
        int n = players == null ? 0 : players.size();
        if (key == 1 || key == 2) {
            listIndex = moveCursor(key, listIndex, n);
            listTop = topFor(listIndex, listTop);
        } else if ((key == 5 || key == 6) && listIndex < n) {
            // 私聊: the chat form on the private channel, addressed to the player; back returns here.
            Game game = Game.instance;
            game.chatName = ((PlayerAvatar) players.elementAt(listIndex)).nameTag;
            game.cursor = 3;
            chatMode = 2;
            game.showChat();
            if (game.chatField == null) {
                game.chatField = new TextField("私聊对象:", game.chatName, 10, 0);
                game.form.insert(2, game.chatField);
            }
        } else if (key == 7) {
            listIndex = 0;
            listTop = 0;
            Game.instance.setState((byte) 30, false);
        }
    }

    public final void keyState80(int key) {
        mallKey(key);
    }

    public final void keyState81(int key) {
        mallKey(key);
    }

    /**
     * 1/2 choose the price option of a group-1 item; 5/6 buy it (confirm(82) checks the coins and
     * sends 73 with the option in selectedIndex), other items ask for a quantity (84); 7 back to
     * the list it came from.
     */
    public final void keyState82(int key) {
        ItemData item = selectedItem2;
        if (item != null && item.group == 1) {
            selectedIndex3 = moveCursor(key, selectedIndex3, 3);
        }
        if ((key == 5 || key == 6) && item != null) {
            if (item.group == 1) {
                selectedIndex = selectedIndex3;
                Renderer.getInstance().confirm((byte) 82);
            } else {
                Game.instance.setState((byte) 84, false);
            }
        } else if (key == 7) {
            Game.instance.setState(mallBack, false);
        }
    }

    /** 1/2 move, 5/6 ask the billing stand-in (unpaid: a message), 7 back to the world. */
    public final void keyState83(int key) {
        int n = chargeOptions == null ? 0 : chargeOptions.length;
        selectedIndex3 = moveCursor(key, selectedIndex3, n);
        if ((key == 5 || key == 6) && n > 0 && !chargePaid(selectedIndex3)) {
            Game.instance.setWaitMessage(true, "充值失败");
        } else if (key == 7) {
            selectedIndex3 = 0;
            Game.instance.setState((byte) 30, false);
        }
    }

    public final void keyState85(int key) {
        int[] counters = Game.instance.counters;
        if (key == 1 || key == 2) {
            listIndex = moveCursor(key, listIndex, 4);
        } else if (key == 3) {
            counters[listIndex] = 1;
        } else if (key == 4) {
            counters[listIndex] = 0;
        } else if (key == 5) {
            counters[listIndex] = 1 - counters[listIndex];
        } else if (key == 6 || key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }

    public final void keyState103(int key) {
        int n = friendTotal();
        int cursor = pageBase + pageOffset;
        if (cursor >= n && n > 0) {
            // a removal shortened the list under the cursor
            cursor = n - 1;
            pageBase = topFor(cursor, pageBase);
            pageOffset = cursor - pageBase;
        }
        if (actionMenuOpen == 1) {
            String[] actions = friendActions();
            if (key == 1 || key == 2) {
                friendAction = moveCursor(key, friendAction, actions.length);
            } else if (key == 5 || key == 6) {
                actionMenuOpen = 0;
                doFriendAction(actions[friendAction], cursor);
            } else if (key == 7) {
                actionMenuOpen = 0;
            }
            return;
        }
        if (key == 3 || key == 4) {
            friendTab = (friendTab + (key == 3 ? 2 : 1)) % 3;
            pageBase = 0;
            pageOffset = 0;
            NetworkClient.getInstance().sendPacket(100 + friendTab);
        } else if (key == 1 || key == 2) {
            cursor = moveCursor(key, cursor, n);
            pageBase = topFor(cursor, pageBase);
            pageOffset = cursor - pageBase;
        } else if ((key == 5 || key == 6) && n > 0 && friendActions() != null) {
            actionMenuOpen = 1;
            friendAction = 0;
        } else if (key == 7) {
            active = false;
            Game.instance.setState((byte) 30, false);
        }
    }

    /** 1/2 move (scrolling past row 7), 5/6 open the recipe (105), 7 back to the world. */
    public final void keyState104(int key) {
        if (key == 1) {
            if (categoryIndex > 0) {
                categoryIndex--;
            } else if (gapX > 0) {
                gapX--;
            }
        } else if (key == 2 && categoryIndex + gapX < entryCount - 1) {
            if (categoryIndex < 7) {
                categoryIndex++;
            } else {
                gapX++;
            }
        } else if ((key == 5 || key == 6) && entryCount > 0) {
            rowSpacing = 8;
            Game.instance.setState((byte) 105, false);
        } else if (key == 7) {
            selectedIndex3 = 0;
            Game.instance.setState((byte) 30, false);
            gapX = 0;
            categoryIndex = 0;
            scrollPosition = 0;
        }
    }

    /**
     * 1/2 scroll; 5/6 make it (send 134; the reply fills the crafting popup); 7 closes a finished
     * popup (send 26) or goes back to the list.
     */
    public final void keyState105(int key) {
        int e = categoryIndex + gapX;
        if (key == 1 && rowSpacing > 8) {
            rowSpacing--;
        } else if (key == 2 && rowSpacing < entryTags[e][0] + entryFlags[e][3] + entryFlags[e][4] + 4) {
            rowSpacing++;
        } else if (key == 5 || key == 6) {
            craftProgress = 0;
            craftPhase = 1;
            showCrafting = true;
            NetworkClient.getInstance().sendPacket(134);
        } else if (key == 7) {
            if (showCrafting && (craftPhase == 2 || craftPhase == 3)) {
                showCrafting = false;
                craftPhase = 0;
                NetworkClient.getInstance().sendPacket(26);
            } else {
                Game.instance.setState((byte) 104, false);
                rowSpacing = 8;
                gapX = 0;
                categoryIndex = 0;
                scrollPosition = 0;
            }
        }
    }

    /** 1/2 move, 5/6 ask for the operation on the item (135, action 1/3/5/7/9), 7 back to 41. */
    public final void keyState115(int key) {
        selectedIndex3 = moveCursor(key, selectedIndex3, forgeItems.size());
        if ((key == 5 || key == 6) && forgeItems.size() > 0) {
            forgeItem = (ItemInfo) forgeItems.elementAt(selectedIndex3);
            itemCost = forgeItem.serialNumber;
            byte state = Game.currentState;
            pendingAction = (byte) (state == 115 ? 1 : state == 120 ? 3 : state == 122 ? 5 : state == 124 ? 7 : 9);
            NetworkClient.getInstance().sendPacket(135);
        } else if (key == 7) {
            Game.instance.setState((byte) 41, false);
        }
    }

    /**
     * 1/2 move, 5 adds the highlighted stone (form 121/123 asks how many, up to its amount), 6
     * sends the operation (135, action 2/4 with the stones), 7 back to the choice.
     */
    public final void keyState116(int key) {
        int n = count > 0 && names != null ? count : 0;
        selectedIndex3 = moveCursor(key, selectedIndex3, n);
        if (key == 5 && n > 0) {
            forgeLabel = names[selectedIndex3];
            defenseShort = values[selectedIndex3];
            Game.instance.setState(Game.currentState == 116 ? (byte) 121 : (byte) 123, false);
        } else if (key == 6) {
            pendingAction = (byte) (Game.currentState == 116 ? 2 : 4);
            NetworkClient.getInstance().sendPacket(135);
        } else if (key == 7) {
            Game.instance.setState(Game.currentState == 116 ? (byte) 115 : (byte) 120, false);
        }
    }

    /** 5/6 reforge (135, action 6/8), 7 back to the choice. */
    public final void keyState118(int key) {
        if (key == 5 || key == 6) {
            pendingAction = (byte) (Game.currentState == 118 ? 6 : 8);
            NetworkClient.getInstance().sendPacket(135);
        } else if (key == 7) {
            Game.instance.setState(Game.currentState == 118 ? (byte) 122 : (byte) 124, false);
        }
    }

    // =====================================================================================
    // NPC functions of state 41 that lead to the equipment and depot screens
    // =====================================================================================

    /**
     * The smith functions open the equipment choice (115 upgrade, 120 enhance, 122 full reforge,
     * 124 partial reforge, 125 exchange); 进入仓库 asks for the depots (154, reply opens -6);
     * 扩充仓库 sends 150 (the reply is a message). 传送 has no request anywhere in the code and
     * does nothing.
     */
    public final void openNpcFunction(String f) {
        if ("升级装备".equals(f)) {
            Game.instance.setState((byte) 115, false);
        } else if ("强化装备".equals(f)) {
            Game.instance.setState((byte) 120, false);
        } else if ("完全重铸".equals(f)) {
            Game.instance.setState((byte) 122, false);
        } else if ("部分重铸".equals(f)) {
            Game.instance.setState((byte) 124, false);
        } else if ("装备兑换".equals(f)) {
            Game.instance.setState((byte) 125, false);
        } else if ("进入仓库".equals(f)) {
            Game.instance.showNetworkWait();
            NetworkClient.getInstance().sendPacket(154);
        } else if ("扩充仓库".equals(f)) {
            Game.instance.showNetworkWait();
            NetworkClient.getInstance().sendPacket(150);
        }
    }

    public final int getListPosition() {
        return mallAction;
    }

    /** After a form: the text field is wrapped again for the panel. */
    public final void refreshQuery() {
        mailLines = queryFields[2].length() == 0 ? null : DrawUtils.wrapText(queryFields[2], 160, Game.fonts[1]);
    }

    /** Position in the own mall items (81) of the item of that type (packets 76/77 send it + 1). */
    public final int findIndex(int typeId) {
        for (int i = 0; allItems != null && i < allItems.length; i++) {
            if (allItems[i].iconId == typeId) {
                return i;
            }
        }
        return -1;
    }

    /** Depot slot of selectedItem (packets 152 and 155 send it one-based). */
    public final int getCount() {
        ItemInfo[] storage = Game.instance.currentPlayer.storage;
        for (int i = 0; storage != null && i < storage.length; i++) {
            if (storage[i] == selectedItem) {
                return i;
            }
        }
        return 0;
    }

    /** After a take-out (reply 152, slot 1) the item leaves the depot; slot 0 is the bag. */
    public final void recordItem(int slot, long serial) {
        ItemInfo[] cells = slot == 0 ? Game.instance.currentPlayer.bag : Game.instance.currentPlayer.storage;
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (cells[i] != null && cells[i].serialNumber == serial) {
                cells[i] = null;
                return;
            }
        }
    }

    /** After a store (reply 151, slot 0) the item leaves the bag. */
    public final void setDepotItem(int slot, long serial) {
        recordItem(slot, serial);
    }

    /** Reply 76 (an item put on): the item it replaces leaves the own mall items. */
    public final void removeItem(long serial) {
        for (int g = 0; g < itemGroups.size(); g++) {
            ItemData[] list = (ItemData[]) itemGroups.elementAt(g);
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].expireTime == serial) {
                    ItemData[] rest = new ItemData[list.length - 1];
                    System.arraycopy(list, 0, rest, 0, i);
                    System.arraycopy(list, i + 1, rest, i, rest.length - i);
                    itemGroups.setElementAt(rest, g);
                    break;
                }
            }
        }
    }

    /** Mailbox warning of S->C 116, shown over the list. */
    public final void setTag(String tag) {
        Game.instance.setWaitMessage(true, tag);
    }

    public final void clearEntries() {
        viewNames = null;
        viewLabels = null;
        viewCount = 0;
        gapY = 0;
    }

    /**
     * The panels that follow: chat overlay, mail (-1, -2, -4), short messages (-10), friends
     * (103), nearby players (65), personal settings (60) and the chat filters (85).
     */
    // ---- screen state of their own ----
    private int overlayPage; // chat overlay page: 0 private messages, 1 announcements
    private int openedMail = -1; // list row (GameHud mail arrays) of the mail read in -4
    private int listIndex; // cursor of 35, 36, 52, 60, 65 and 85
    private int listTop; // first row shown in 65
    private long peerId; // friend picked in 103, answered from -10
    private String peerName;
    private String[] mailLines; // wrapped body of the mail being written (-2) or read (-4)

    private static final String[] COMPOSE_LABELS = {"收件人：", "标题：", "内容：", "邮寄金钱：", "付费取信：", "发  送"};
    private static final String[] READ_BUTTONS = {"收取附件", "退信", "删除", "返回"};
    private static final String[] FRIEND_TABS = {"好友", "陌生人", "黑名单"};
    private static final String[] FILTER_LABELS = {"世界频道", "区域频道", "队伍频道", "私聊频道"};
    private static final int[] FILTER_ROWS = {65, 90, 118, 145};
    private static final String[] SETTING_LABELS = {"怪物名称", "数字键操作"};
    private static final int[] SETTING_FLAGS = {17, 28};

    /** Fills the GameHud fields C->S 110 writes and sends it; S->C 110 answers and goes to 30. */
    private void sendMail() {
        if (queryFields[0].length() == 0 || queryFields[1].length() == 0) {
            Game.instance.setWaitMessage(true, "不能有空项");
            return;
        }
        GameHud h = GameHud.getInstance();
        h.mailReceiverId = 0L;
        h.mailReceiverName = queryFields[0];
        if (h.categoryIndex == 1) {
            try {
                h.mailReceiverId = Long.parseLong(queryFields[0]);
            } catch (NumberFormatException e) {
                Game.instance.setWaitMessage(true, "账号角色名错误");
                return;
            }
        }
        h.mailTitle = queryFields[1];
        h.mailText = queryFields[2];
        // A positive value is money sent, a negative one the price of cash on delivery.
        h.mailMoney = h.queryValue;
        h.mailItemSerial = h.queryMode == 1 ? h.queryBindTag : 0L;
        h.mailItemType = (byte) h.queryMode;
        h.mailSendCount = (byte) h.queryPage;
        NetworkClient.getInstance().sendPacket(110);
        Game.instance.showNetworkWait();
    }

    /** C->S 108: messages up to gapY of the friend picked in 103 have been read. */
    private void markMessagesRead() {
        if (viewCount > 0) {
            maxTabs = viewCount;
            NetworkClient.getInstance().sendPacket(108);
        }
    }

    // =====================================================================================
    // 103 friends (S->C 100), strangers (101) and blacklist (102)
    // =====================================================================================

    private int friendTotal() {
        return friendTab == 0 ? friendCount : friendTab == 1 ? strangerCount : nearbyCount;
    }

    private String[][] friendRows() {
        return friendTab == 0 ? friendNames : friendTab == 1 ? strangerNames : nearbyNames;
    }

    private long[] friendIdList() {
        return friendTab == 0 ? friendIds : friendTab == 1 ? strangerIds : nearbyIds;
    }

    private String[] friendActions() {
        return friendTab == 0 ? actionLabels4 : friendTab == 1 ? blacklistActions : enemyActions;
    }

    private void doFriendAction(String action, int i) {
        long id = friendIdList()[i];
        String name = friendRows()[i][0];
        peerId = id;
        peerName = name;
        if (action.equals("打开消息")) {
            // C->S 107 and 108 read the lists under these names.
            itemIds = friendIds;
            itemNames = friendNames;
            cellValues2 = friendInfo;
            altItemIds = strangerIds;
            altItemNames = strangerNames;
            altItemFlags = strangerInfo;
            NetworkClient.getInstance().sendPacket(107);
        } else if (action.equals("发送消息")) {
            Game.instance.openMailComposer((byte) 103, id, name, 0);
        } else if (action.equals("邀请组队")) {
            tradeTarget = new PlayerAvatar();
            tradeTarget.id = id;
            tradeTarget.nameTag = name;
            Game.instance.buyMenuImage = 0;
            NetworkClient.getInstance().sendPacket(53);
        } else if (action.equals("添加好友")) {
            addFriendId = id;
            addFriendName = name;
            NetworkClient.getInstance().sendPacket(103);
        } else if (action.equals("添加黑名单")) {
            chatTargetId = id;
            chatTargetName = name;
            NetworkClient.getInstance().sendPacket(105);
            NetworkClient.getInstance().sendPacket(100 + friendTab);
        } else if (action.equals("删除")) {
            targetIdText = String.valueOf(id);
            pendingName = name;
            pageStart = pageBase;
            cursorRow = pageOffset;
            if (friendTab == 0) {
                NetworkClient.getInstance().sendPacket(104);
                NetworkClient.getInstance().sendPacket(100);
            } else {
                NetworkClient.getInstance().sendPacket(friendTab == 1 ? 120 : 121);
            }
        } else if (action.equals("查看")) {
            String text = friendRows()[i][1];
            Game.instance.setWaitMessage(true, name + "：" + (text == null ? "" : text));
        }
    }

    /** Age as C->S 61 sends it: 0 "保密", 30 "30岁以上". */
    private static int ageOf(String label) {
        if (label.startsWith("30")) {
            return 30;
        }
        try {
            return Integer.parseInt(label);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String ageLabel(int age) {
        return age == 0 ? "保密" : age == 30 ? "30岁以上" : String.valueOf(age);
    }

    // =====================================================================================
    // 62 stall: own stall being set up, own open stall (stallMode 1), another player's (2)
    // =====================================================================================

    // Set-up rows: name (form 67), introduction (68), goods (bag items priced by form 70),
    // password (69). The forms return with pageIndex on their row; allowSell is true while a bag
    // item is being chosen (hoverIndex is the bag cursor then).
    private static final String[] STALL_ROWS = {"摊位名称", "摊位简介", "出售物品", "摊位密码"};

    /** The goods on offer as rows: name, quantity and price. */
    private String[] stallRows() {
        String[] rows = new String[items.size()];
        for (int i = 0; i < rows.length; i++) {
            ItemInfo item = (ItemInfo) items.elementAt(i);
            rows[i] = item.itemName + " x" + item.version + "  " + (stallMode == 2 ? item.stackLimit : item.price);
        }
        return rows;
    }

    private int findStallItem(long serial) {
        for (int i = 0; i < items.size(); i++) {
            if (((ItemInfo) items.elementAt(i)).serialNumber == serial) {
                return i;
            }
        }
        return -1;
    }

    // =====================================================================================
    // 80 mall list (reply 72), 81 own mall items (reply 74), 82 item detail, 83 top-up options
    // (84 is Game's quantity form)
    // =====================================================================================

    // Actions over the highlighted item; SplashScreen.confirm(80/81) reads the position (80: 1
    // buys by quantity (84), 2 opens the top-up page). An own item (81) is used with 75.
    private static final String[] MALL_ACTIONS = {"查看", "购买", "在线充值"};
    private static final String[] OWN_ACTIONS = {"查看", "使用", "在线充值"};

    // action list cursor, -1 while the list is closed
    private int mallAction = -1;
    // list row kept while 82 and 84 are up (82 uses selectedIndex3 for the price option)
    private int mallRow;
    // the list 82 was opened from
    private byte mallBack = 80;

    /** The group shown: the six lists of reply 72 in 80, the five of itemGroups in 81. */
    private ItemData[] mallGroup() {
        if (Game.currentState == 81) {
            return categoryIndex < itemGroups.size() ? (ItemData[]) itemGroups.elementAt(categoryIndex) : null;
        }
        ItemData[][] groups = {bagBound, bagUnbound, typeOne, typeTwo, typeThree, typeFour};
        return groups[categoryIndex];
    }

    /** Group n/m, the coin balance, the items with their price (80) or count (81), the actions. */
    private void drawMall(Graphics g) {
        drawPanel(g, "商城");
        ItemData[] list = mallGroup();
        int n = list == null ? 0 : list.length;
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            rows[i] = list[i].itemName + "  " + (Game.currentState == 81 ? "x" + list[i].count : list[i].cost + "梦想币");
        }
        drawRows(g, rows, selectedIndex3, topFor(selectedIndex3, 0));
        g.setColor(16777215);
        g.drawString("< " + (categoryIndex + 1) + "/" + (Game.currentState == 81 ? 5 : 6) + " >  梦想币:"
                + Game.instance.currentPlayer.civilCoin, 10, 222, 36);
        if (mallAction >= 0) {
            DrawUtils.drawFramedBox(g, 60, 110, 120, 64, borderColor3, panelColor);
            String[] actions = Game.currentState == 81 ? OWN_ACTIONS : MALL_ACTIONS;
            for (int i = 0; i < actions.length; i++) {
                if (i == mallAction) {
                    DrawUtils.drawFramedBox(g, 62, 112 + i * 20, 116, 20, borderColor3, highlightColor2);
                }
                g.setColor(0);
                g.drawString(actions[i], 120, 114 + i * 20, 17);
            }
        }
        drawSoftKeys(g, "确定", "返回");
    }

    /**
     * 1/2 move, 3/4 change the group, 5/6 open the actions over the item; in the actions 5/6
     * run one (查看 → 82, 使用 → send 75, the others through SplashScreen.confirm), 7 closes
     * them. 7 goes back (81 → 80 → world).
     */
    private void mallKey(int key) {
        byte state = Game.currentState;
        ItemData[] list = mallGroup();
        int n = list == null ? 0 : list.length;
        if (mallAction >= 0) {
            mallAction = moveCursor(key, mallAction, MALL_ACTIONS.length);
            if ((key == 5 || key == 6) && mallAction == 0) {
                mallAction = -1;
                if (n > 0) {
                    mallBack = state;
                    Game.instance.setState((byte) 82, false);
                }
            } else if ((key == 5 || key == 6) && state == 81 && mallAction == 1) {
                mallAction = -1;
                if (n > 0) {
                    Game.instance.showNetworkWait();
                    NetworkClient.getInstance().sendPacket(75);
                }
            } else if (key == 5 || key == 6) {
                Renderer.getInstance().confirm(state);
                mallAction = -1;
            } else if (key == 7) {
                mallAction = -1;
            }
            return;
        }
        selectedIndex3 = moveCursor(key, selectedIndex3, n);
        if (key == 3 || key == 4) {
            int groups = state == 81 ? 5 : 6;
            categoryIndex = (categoryIndex + (key == 3 ? groups - 1 : 1)) % groups;
            selectedIndex3 = 0;
        } else if (key == 5 || key == 6) {
            selectedItem2 = n > 0 ? list[selectedIndex3] : null;
            selected = selectedItem2;
            mallRow = selectedIndex3;
            mallAction = 0;
        } else if (key == 7) {
            Game.instance.setState(state == 81 ? (byte) 80 : (byte) 30, false);
        }
    }

    /** Billing stand-in for the top-up options: there is no payment service, so it answers unpaid. */
    private static boolean chargePaid(int option) {
        return false;
    }

    // =====================================================================================
    // -6 depot choice (reply 154), -5 one depot above the bag (reply 153)
    // =====================================================================================

    private int depotFocus; // 0 the depot grid, 1 the bag grid
    private int depotCursor;

    /** Eight 24-pixel cells a row; the focused grid shows its cursor. */
    private void drawDepotCells(Graphics g, ItemInfo[] cells, int y, boolean focused) {
        for (int i = 0; cells != null && i < cells.length; i++) {
            int x = 24 + (i & 7) * 24;
            int cy = y + (i >> 3) * 24;
            DrawUtils.drawFramedBox(g, x, cy, 23, 23, borderColor3, focused && i == depotCursor ? highlightColor2 : headerColor);
            if (cells[i] != null) {
                cells[i].loadIcon();
                if (cells[i].getIconImage() != null) {
                    g.drawImage(cells[i].getIconImage(), x + 11, cy + 11, 3);
                }
            }
        }
    }

    /** The recipe's names, its tagged values, its materials (have/need) and its products. */
    private String[] recipeLines(int e) {
        Vector lines = new Vector();
        for (int i = 0; i < 4; i++) {
            if (entryNames[e][i] != null && entryNames[e][i].length() > 0) {
                lines.addElement(entryNames[e][i]);
            }
        }
        for (int i = 1; i <= entryTags[e][0]; i++) {
            int tag = entryTags[e][i];
            lines.addElement(String.valueOf(tag == 6 ? entryFlags[e][6] : entryValues[e][2 + tag]));
        }
        for (int i = 0; i < entryFlags[e][3] && i < subNames[e].length; i++) {
            lines.addElement(subNames[e][i] + " " + subBytes[e][i][0] + "/" + subBytes[e][i][1]);
        }
        for (int i = 0; i < entryFlags[e][4] && i < optionNames[e].length; i++) {
            lines.addElement(optionNames[e][i] + " x" + optionBytes[e][i][0]);
        }
        String[] rows = new String[lines.size()];
        lines.copyInto(rows);
        return rows;
    }

    // =====================================================================================
    // 115-125 equipment: 115/120/122/124/125 choose the item, 116/117 upgrade/enhance with
    // stones (forms 121/123), 118/119 reforge
    // =====================================================================================

    private Vector forgeItems = new Vector(); // the bag equipment offered
    private ItemInfo forgeItem; // the item being worked on

    private static String forgeTitle(int state) {
        switch (state) {
            case 115:
            case 116:
                return "升级装备";
            case 117:
            case 120:
                return "强化装备";
            case 118:
            case 122:
                return "完全重铸";
            case 119:
            case 124:
                return "部分重铸";
            default:
                return "装备兑换";
        }
    }

    private static void closeUnusedState(int key) {
        if (key == 7) {
            Game.instance.setState((byte) 30, false);
        }
    }
}
