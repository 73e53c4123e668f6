/*
 * Decodes each packet that arrives from the game server and encodes the packets the client sends
 * back. All of it runs through static methods that read and write the shared Game, GameHud and
 * Camera singletons. handlePacket reads a command id and a result code, then either dispatches the
 * payload to an inline case or a parse method, or, for a non-zero result, picks an error text and
 * a per-command screen change; buildPacket does the reverse, writing a command id followed by
 * fields taken from the current game state. Many handlers send the next request themselves, so
 * loading runs as chains: 16, 71, 17, 18, 40 for a remote map and 21, 180, 20, 70 for monsters. A
 * few static fields carry state from one packet to another: enemies holds monster templates from
 * command 21 until command 180 uses them, mailWarning waits from command 116 until the mail list
 * arrives, and currentId with currentName keep the last mail target for command 107.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ContactSync {
    /**
     * Together with currentName, the target that buildPacket 107 wrote last. Both keep their
     * values between calls, so a later 107 that assigns neither of them sends the same id and name
     * again.
     */
    private static long currentId = 0;
    private static short resultCode;
    /**
     * Text chosen by command 116 from the mail count. loadMailList hands it to chatState only
     * while mailWarningPending is true, so an old text stays here unused until the next warning
     * replaces it.
     */
    private static String mailWarning = null;
    
    /**
     * Number of entries in the last list parsed by handleInventoryFull. Case 74 reads it right
     * after that call to decide whether to add the empty-list message.
     */
    private static int itemCount = 0;
    /**
     * Set by command 116 only when a warning text was chosen, and cleared again at the start of
     * every 116 and by loadMailList once the text has been passed to chatState. Each warning is
     * therefore shown at most once.
     */
    private static boolean mailWarningPending;
    /**
     * Monster templates read by parseMonsterAttrib for command 21. parseMonsters, for command 180,
     * copies their stats into the spawned monsters whose animId matches, then sets this to null.
     */
    private static Monster[] enemies;
    private static String currentName = null;

    /**
     * Returns true on every path that completes. The header is two shorts, command and result
     * code, and the rest of data becomes data2, so each handler parses from the start of its own
     * DataBuffer. Exceptions thrown by the reads, by Byte.parseByte or by Long.parseLong inside a
     * handler are not caught in this method and leave it.
     */
    public static boolean handlePacket(byte[] data) {
        // The raw bytes, header included, go to NetworkClient before any parsing, so it sees error
        // replies as well as successful ones.
        NetworkClient.instance.onReceive(data);
        DataBuffer dataInputStream = new DataBuffer(data);
        int length = data.length;
        int receiveCmd = dataInputStream.readShort();
        // Kept in a static field because handlers such as command 13 read it after dispatch and
        // command 30 passes it on as the result of an item use.
        resultCode = dataInputStream.readShort();
        String tt = "receiveCmd = " + receiveCmd + "  successFlag =" + resultCode;
        // Payload after the 2-byte command and the 2-byte result code
        byte[] data2 = dataInputStream.readBytes((length - 2) - 2);
        // A result code of 0 selects the dispatch on receiveCmd. Any other value goes to the error
        // branch at the end, which does not call the command's parse method; only result code 20,
        // and command 66 with result code 12, read anything from the payload there.
        if (resultCode == 0) {
            // The label lets the inner switch in command 75 leave the whole dispatch and skip
            // hideNetworkWait for unknown sub-types.
            dispatch:
            switch (receiveCmd) {
                // Registration succeeded. The short in the payload is read and not used; the wait
                // indicator is hidden, the screen moves to state 6 and a success message is
                // queued.
                case 1: {
                    DataBuffer registerPacket = new DataBuffer(data2);
                    registerPacket.readShort();
                    Game.instance.hideNetworkWait();
                    Game.setScroll(30, 33);
                    Game.instance.setState((byte) 6, false);
                    Game.instance.setWaitMessage(true, "    注册成功！");
                    break;
                }
                case 2:
                    parseServerList(data2);
                    break;
                case 3:
                    readRoleList(data2);
                    break;
                // Reply to character creation (buildPacket 4). The new character's id, name,
                // avatar and hair variants, map id and one part value fill a fresh PlayerCharacter
                // in the selected slot. The two variants arrive as decimal strings, so
                // Byte.parseByte throws for text outside -128 to 127, for example "300".
                case 4: {
                    DataBuffer characterPacket = new DataBuffer(data2);
                    // Replaces the entry at the currently selected slot, so selectedSlot must
                    // be set before the create request is sent.
                    Game.instance.characters[Game.instance.selectedSlot] = new PlayerCharacter();
                    Game.instance.characters[Game.instance.selectedSlot].playerId = characterPacket.readLong();
                    tt = String.valueOf("") + Game.instance.characters[Game.instance.selectedSlot].playerId;
                    Game.instance.characters[Game.instance.selectedSlot].displayName = characterPacket.readString();
                    tt = String.valueOf("") + Game.instance.characters[Game.instance.selectedSlot].displayName;
                    Game.instance.characters[Game.instance.selectedSlot].avatarVariant = Byte.parseByte(characterPacket.readString());
                    tt = String.valueOf("") + Game.instance.characters[Game.instance.selectedSlot].avatarVariant;
                    Game.instance.characters[Game.instance.selectedSlot].hairVariant = Byte.parseByte(characterPacket.readString());
                    tt = String.valueOf("") + Game.instance.characters[Game.instance.selectedSlot].hairVariant;
                    Game.instance.characters[Game.instance.selectedSlot].mapId = characterPacket.readShort();
                    tt = String.valueOf("") + Game.instance.characters[Game.instance.selectedSlot].mapId;
                    // The short after the map id is stored as part 17 through setPart, before init
                    // runs.
                    Game.instance.characters[Game.instance.selectedSlot].setPart((short) 17, characterPacket.readShort());
                    tt = String.valueOf("") + Game.instance.characters[Game.instance.selectedSlot].level;
                    // init runs only after every field and part from the packet is set. The
                    // character's state becomes 1, Game goes back on the display in state 10 and
                    // the input form is cleared.
                    Game.instance.characters[Game.instance.selectedSlot].init();
                    Game.instance.characters[Game.instance.selectedSlot].state = (byte) 1;
                    Game.instance.setState((byte) 10, false);
                    Game.instance.midlet.display.setCurrent(Game.instance);
                    Game.instance.clearForm();
                    break;
                }
                // Reply to character deletion (buildPacket 5). The payload is not read; the
                // selected slot is emptied and the list in state 10 is shown again.
                case 5:
                    new DataBuffer(data2);
                    Game.instance.characters[Game.instance.selectedSlot] = null;
                    Game.setScroll(30, 33);
                    Game.instance.setState((byte) 10, false);
                    break;
                // Reply to entering the game (buildPacket 6). It builds a new current player with
                // fixed-size containers and reads map id, area name, map type, NPC count and the
                // sound flag. It then starts the follow-up requests in order: 7, then 16 or a
                // local map load, then 23.
                case 6: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    Game.instance.currentPlayer = new PlayerCharacter();
                    // The bag size of 24 is relied on elsewhere: handleStallSale scans exactly 24
                    // slots, and parseReward treats 24 used slots as a full bag.
                    Game.instance.currentPlayer.bag = new ItemInfo[24];
                    Game.instance.currentPlayer.storage = new ItemInfo[24];
                    Game.instance.currentPlayer.equipment = new ItemInfo[10];
                    Game.instance.currentPlayer.fashion = new ItemInfo[10];
                    Game.instance.currentPlayer.mapId = dataInputStream2.readShort();
                    Game.instance.currentPlayer.areaName = dataInputStream2.readString();
                    // The id comes from the character list rather than from the packet, so
                    // selectedSlot must still point at the chosen character.
                    Game.instance.currentPlayer.playerId = Game.instance.characters[Game.instance.selectedSlot].playerId;
                    // mapType and npcCount are single bytes here, so counts above 127 read as
                    // negative.
                    Game.instance.mapType = dataInputStream2.readByte();
                    Game.instance.npcCount = dataInputStream2.readByte();
                    Game.instance.soundOn = dataInputStream2.readBoolean();
                    tt = "Map id:" + Game.instance.currentPlayer.mapId;
                    tt = "Area Name:" + Game.instance.currentPlayer.areaName;
                    tt = "Enemy type num:" + Game.instance.mapType;
                    tt = "npc num:" + Game.instance.npcCount;
                    tt = "isSound:" + Game.instance.soundOn;
                    // setup runs after the packet fields are in place and before any follow-up
                    // request is sent.
                    Game.instance.currentPlayer.setup();
                    // The reply to command 7 is parsed by parseEnterMap, which reads the equipment
                    // and sends commands 102 and 29.
                    NetworkClient.getInstance().sendPacket(7);
                    Game.setScroll(Game.scrollX, 20);
                    // Map ids above 10000 are loaded locally by Camera. Any other id asks for the
                    // tile image with command 16, whose reply starts the chain 16, 71, 17, 18, 40.
                    // For example, map 10001 is loaded locally and map 5000 is requested.
                    if (Game.instance.currentPlayer.mapId > 10000) {
                        Camera.getInstance().loadMap(Game.instance.currentPlayer.mapId);
                    } else {
                        NetworkClient.getInstance().sendPacket(16);
                    }
                    // The reply to command 23 is parsed by parseStorageItems, which fills the bag
                    // array created above.
                    NetworkClient.getInstance().sendPacket(23);
                    Game.setScroll(Game.scrollX, 15);
                    GameHud.getInstance().resetSession();
                    break;
                }
                case 7:
                    parseEnterMap(data2);
                    break;
                case 8:
                    parseOtherPlayersJoin(data2);
                    break;
                case 9:
                    parseOtherPlayersLeave(data2);
                    break;
                case 10:
                    GameHud.getInstance();
                    GameHud.handlePlayerStates(data2);
                    break;
                case 11:
                    // Completes a map switch with the three values stored by command 75 sub-type
                    // 4: nextMapId becomes the map id, effectCount the x position and mapWidth the
                    // y position. portalUsed is cleared so the hero can use a portal again.
                    Game.instance.currentPlayer.mapId = Game.instance.nextMapId;
                    Game.instance.currentPlayer.setPosX(Game.instance.effectCount);
                    Game.instance.currentPlayer.setPosY(Game.instance.mapWidth);
                    Game.instance.currentPlayer.portalUsed = false;
                    // releaseResources runs before handleMapInfo reads the new map's data, so the
                    // old map's resources are dropped first.
                    Game.instance.releaseResources();
                    System.currentTimeMillis();
                    GameHud.getInstance();
                    GameHud.handleMapInfo(data2);
                    // stage is the thousands digit of the map id. Map 12345 gives 12345 / 1000 =
                    // 12, then 12 % 10 = 2.
                    GameHud.getInstance().stage = (short) ((Game.instance.currentPlayer.mapId / 1000) % 10);
                    break;
                // Reply to a password change (buildPacket 12). The payload is not read; the screen
                // moves to state 7 with a success message.
                case 12:
                    new DataBuffer(data2);
                    Game.setScroll(30, 33);
                    Game.instance.setState((byte) 7, false);
                    Game.instance.setWaitMessage(true, "修改密码成功！");
                    break;
                // Reply to account retrieval (buildPacket 13). The result code, always 0 on this
                // branch, is stored as accountStatus, and the account and password strings from
                // the payload are kept on Game.
                case 13: {
                    Game.instance.accountStatus = resultCode;
                    DataBuffer accountPacket = new DataBuffer(data2);
                    Game.instance.account = accountPacket.readString();
                    Game.instance.password = accountPacket.readString();
                    Game.instance.initialized = true; // the login screen keeps the retrieved account
                    Game.setScroll(30, 33);
                    Game.instance.setState((byte) 7, false);
                    Game.instance.hasFont = true;
                    break;
                }
                // First step of the remote map chain: a length-prefixed image becomes
                // Camera.tileImage. Both images are cleared before decoding, so a failed decode
                // leaves tileImage null; the exception is discarded and command 71 is still sent,
                // so the chain goes on.
                case 16: {
                    DataBuffer imagePacket = new DataBuffer(data2);
                    short imageLength = imagePacket.readShort();
                    byte[] imageData = imagePacket.readBytes(imageLength);
                    Camera.tileImage = null;
                    Camera.overlayImage = null;
                    try {
                        Camera.tileImage = Image.createImage(imageData, 0, imageLength);
                    } catch (Exception e) {
                    }
                    NetworkClient.getInstance().sendPacket(71);
                    break;
                }
                case 17: {
                    // The map data is length-prefixed and compressed. DrawUtils.inflate expands it
                    // before Camera.loadMapData reads it.
                    DataBuffer mapDataPacket = new DataBuffer(data2);
                    short mapDataLength = mapDataPacket.readShort();
                    byte[] mapData = mapDataPacket.readBytes(mapDataLength);
                    System.currentTimeMillis();
                    Camera.getInstance().loadMapData(DrawUtils.inflate(mapData));
                    System.currentTimeMillis();
                    // Continues the chain: the map's entries arrive in command 18.
                    NetworkClient.getInstance().sendPacket(18);
                    break;
                }
                // Last step of the chain: the entries block goes to Camera.loadEntries, then
                // command 40 is sent with the current map id written as one byte.
                case 18: {
                    DataBuffer entriesPacket = new DataBuffer(data2);
                    short entriesLength = entriesPacket.readShort();
                    byte[] entriesData = entriesPacket.readBytes(entriesLength);
                    Camera.getInstance();
                    Camera.loadEntries(entriesData);
                    System.currentTimeMillis();
                    NetworkClient.getInstance().sendPacket(40);
                    Game.setScroll(Game.scrollX, 28);
                    break;
                }
                // Two length-prefixed blocks in a row, grid data first. setPlatformSprites takes
                // them in the other order, block data first.
                case 19: {
                    DataBuffer mapGridDataPacket = new DataBuffer(data2);
                    short mapGridDataSize = mapGridDataPacket.readShort();
                    byte[] mapGridData = mapGridDataPacket.readBytes(mapGridDataSize);
                    byte[] mapBlockData = mapGridDataPacket.readBytes(mapGridDataPacket.readShort());
                    Camera.getInstance().setPlatformSprites(mapBlockData, mapGridData);
                    break;
                }
                case 20:
                    parseMonsterImages(data2);
                    break;
                case 21:
                    parseMonsterAttrib(data2);
                    break;
                // The length-prefixed bytes replace Game.currentMenu with a SoundPlayer created
                // for the audio/midi content type, and playback starts with onPlayback(0, -1,
                // true).
                case 22: {
                    DataBuffer musicDataPacket = new DataBuffer(data2);
                    short musicDataSize = musicDataPacket.readShort();
                    byte[] musicData = musicDataPacket.readBytes(musicDataSize);
                    Game.currentMenu = new SoundPlayer(musicData, "audio/midi", 1);
                    Game.currentMenu.onPlayback(0, -1, true);
                    break;
                }
                // The wait indicator is hidden only after the bag is filled.
                case 23:
                    parseStorageItems(data2);
                    Game.instance.hideNetworkWait();
                    break;
                case 24:
                    parseReward(data2);
                    break;
                // Appearance update for another player. After the id come ten shorts: slots 1, 2,
                // 3, 8, 9, 11, 12, 13 and 15 take nine of them, the short before slot 15 is
                // skipped, and slot 10 copies the player's leftArmSlot without a read. For an id
                // not in the list nothing more is read and nothing changes.
                case 25: {
                    DataBuffer avatarPacket = new DataBuffer(data2);
                    long playerId = avatarPacket.readLong();
                    if (Game.instance.findPlayer(playerId) != null) {
                        PlayerAvatar player = Game.instance.findPlayer(playerId);
                        player.setSlot((short) 1, avatarPacket.readShort());
                        player.setSlot((short) 2, avatarPacket.readShort());
                        player.setSlot((short) 3, avatarPacket.readShort());
                        player.setSlot((short) 8, avatarPacket.readShort());
                        player.setSlot((short) 9, avatarPacket.readShort());
                        player.setSlot((short) 10, player.leftArmSlot);
                        player.setSlot((short) 11, avatarPacket.readShort());
                        player.setSlot((short) 12, avatarPacket.readShort());
                        player.setSlot((short) 13, avatarPacket.readShort());
                        avatarPacket.readShort();
                        player.setSlot((short) 15, avatarPacket.readShort());
                        player.updateFrame();
                    }
                    break;
                }
                // Reply to learning a skill (buildPacket 27). The skill array grows by one through
                // a copy and the new skill goes last. A skill whose level is 99 is not added, but
                // its name is still announced.
                case 27: {
                    DataBuffer skillLearnPacket = new DataBuffer(data2);
                    Skill newSkill = new Skill(skillLearnPacket);
                    if (newSkill.skillLevel != 99) {
                        Skill[] newSkills = new Skill[Game.instance.currentPlayer.skills.length + 1];
                        System.arraycopy(Game.instance.currentPlayer.skills, 0, newSkills, 0, Game.instance.currentPlayer.skills.length);
                        Game.instance.currentPlayer.skills = newSkills;
                        int newIndex = Game.instance.currentPlayer.skills.length - 1;
                        Game.instance.currentPlayer.skills[newIndex] = newSkill;
                    }
                    Game.instance.setWaitMessage(true, "你学会了" + newSkill.skillName);
                    break;
                }
                // Reply to a skill upgrade (buildPacket 28). Only status 0 carries a skill. It
                // replaces the entry with the same skillNumber; when findSkill returns -1 nothing
                // changes and no message is shown.
                case 28: {
                    DataBuffer skillUpPacket = new DataBuffer(data2);
                    byte status = skillUpPacket.readByte();
                    if (status == 0) {
                        Skill newSkill = new Skill(skillUpPacket);
                        int skillIdx = Game.instance.currentPlayer.findSkill(newSkill.skillNumber);
                        if (skillIdx != -1) {
                            Game.instance.currentPlayer.skills[skillIdx] = null;
                            Game.instance.currentPlayer.skills[skillIdx] = newSkill;
                            Game.instance.setWaitMessage(true, String.valueOf(newSkill.skillName) + "提升到" + newSkill.skillLevel + "等级");
                        }
                    }
                    break;
                }
                case 29:
                    readTasksAndSkills(data2);
                    break;
                case 30: {
                    // The reply to an item use (C->S 30): the result code, 0 on this branch, is
                    // passed on as the use's result.
                    DataBuffer itemUsePacket = new DataBuffer(data2);
                    byte channel = itemUsePacket.readByte();
                    String resultText = itemUsePacket.readString();
                    Game.instance.currentPlayer.onItemUsed(resultCode, resultText);
                    break;
                }
                // Commands 31 to 39 rebuild chatState.teamMembers from a member list; the readers
                // differ only in the message and in how inTeam and an empty list are handled.
                case 31:
                    createTeam(data2);
                    Game.instance.hideNetworkWait();
                    break;
                case 32:
                    Game.instance.hideNetworkWait();
                    joinTeam(data2);
                    break;
                case 33:
                    Game.instance.hideNetworkWait();
                    leaveTeam(data2);
                    break;
                case 35:
                    applyShortcuts(data2);
                    break;
                case 36:
                    Game.instance.hideNetworkWait();
                    removeFromTeam(data2);
                    break;
                // A team invitation. When the flag is true, the team id and name are queued in
                // invites as "name;id", two further fields are skipped and both notice flags are
                // set; a false flag only shows a refusal message. The switch to state 30 is
                // skipped while canAct is false.
                case 37: {
                    DataBuffer joinPacket = new DataBuffer(data2);
                    if (joinPacket.readBoolean()) {
                        long teamId = joinPacket.readLong();
                        String teamName = joinPacket.readString();
                        joinPacket.readString();
                        joinPacket.readByte();
                        Game.instance.chatState.invites.addElement(String.valueOf(teamName) + ";" + teamId);
                        Game.instance.chatState.hasJoinRequest = true;
                        if (canAct()) {
                            Game.instance.setState((byte) 30, false);
                        }
                        Game.instance.chatState.joinRequestNotice = true;
                        break;
                    }
                    Game.instance.setWaitMessage(true, "不可以加入");
                    break;
                }
                case 38:
                    handleTeamJoin(data2);
                    break;
                case 39:
                    Game.instance.hideNetworkWait();
                    becomeLeader(data2);
                    break;
                case 40:
                    handleStallSale(data2);
                    break;
                // actionPanel reads the task directly from this payload, and handleKeyAction runs
                // after the wait indicator is hidden.
                case 43: {
                    DataBuffer taskPacket = new DataBuffer(data2);
                    Game.instance.actionPanel.readTask(taskPacket);
                    Game.instance.hideNetworkWait();
                    Game.instance.handleKeyAction();
                    break;
                }
                case 44:
                    readTaskAccept(data2);
                    break;
                case 45:
                    readTaskStatusList(data2);
                    break;
                // Reply to abandoning a task (buildPacket 46). A non-zero taskItemId is removed
                // from the bag with -1 passed as the count. The title used in the message is read
                // from actionPanel after both NPC menus have been reloaded.
                case 46: {
                    DataBuffer abandonPacket = new DataBuffer(data2);
                    // Each NPC id is followed by data that loadNpcMenu reads, so the two
                    // reads alternate strictly.
                    int firstNpcId = abandonPacket.readInt();
                    GameHud.getInstance().loadNpcMenu(abandonPacket, firstNpcId);
                    int secondNpcId = abandonPacket.readInt();
                    GameHud.getInstance().loadNpcMenu(abandonPacket, secondNpcId);
                    long taskItemId = abandonPacket.readLong();
                    if (taskItemId != 0) {
                        Game.instance.currentPlayer.removeItem(taskItemId, -1);
                    }
                    Game.instance.setState((byte) 30, false);
                    String taskName = Game.instance.actionPanel.getTitle();
                    Game.instance.hideNetworkWait();
                    Game.instance.setWaitMessage(true, "你放弃了任务" + taskName);
                    break;
                }
                // Shop goods, the reply to buildPacket 47. After readShopItems, npcState is set to
                // 1 and command 10 is sent; buildPacket 10 delegates to GameHud.buildStatePacket.
                case 47:
                    readShopItems(data2);
                    Game.instance.hideNetworkWait();
                    Game.instance.currentPlayer.npcState = (byte) 1;
                    NetworkClient.getInstance().sendPacket(10);
                    break;
                case 48:
                    readItemDetails(data2);
                    Game.instance.hideNetworkWait();
                    break;
                case 49:
                    readBuyResult(data2);
                    break;
                // Reply to selling (buildPacket 50). The payload holds only the new gold total,
                // which replaces the old one before the HUD sale state and the shop list are
                // refreshed and the shortcut bar is redrawn.
                case 50: {
                    DataBuffer salePacket = new DataBuffer(data2);
                    Game.instance.currentPlayer.gold = salePacket.readInt();
                    GameHud.getInstance().applySale();
                    Game.instance.chatState.refreshShop();
                    tt = "出售 npc 道具 ok--- player.iMoney=" + Game.instance.currentPlayer.gold;
                    Game.instance.hideNetworkWait();
                    Game.instance.setWaitMessage(true, "出售成功");
                    Game.instance.currentPlayer.refreshShortcuts(true);
                    Game.instance.setState((byte) 30, false);
                    break;
                }
                case 51:
                    GameHud.getInstance();
                    GameHud.handleChatMessage(data2);
                    break;
                case 52:
                    readTaskReward(data2);
                    break;
                case 53:
                    handleShopPurchase(data2);
                    Game.instance.hideNetworkWait();
                    break;
                // Task completion notice. The message gets a suffix and is queued as pending text,
                // then, as in command 46, an NPC id followed by its menu data is read twice.
                case 54: {
                    DataBuffer rewardPacket = new DataBuffer(data2);
                    String rewardMessage = rewardPacket.readString();
                    Game.instance.setPendingText(true, String.valueOf(rewardMessage) + "(完成)");
                    int firstNpcId = rewardPacket.readInt();
                    GameHud.getInstance().loadNpcMenu(rewardPacket, firstNpcId);
                    int secondNpcId = rewardPacket.readInt();
                    GameHud.getInstance().loadNpcMenu(rewardPacket, secondNpcId);
                    break;
                }
                // The payload of command 60 is not read; only a fixed message is queued.
                case 60:
                    Game.instance.setWaitMessage(true, "您已经将复活点记录在了这里");
                    break;
                case 61:
                    Game.instance.setState((byte) 30, false);
                    break;
                case 62:
                    readPositionList(data2);
                    break;
                // Reply to opening a stall (buildPacket 63). statusLevel keeps bits 9 and 10 of
                // the short: 0x0400 is 1024, 1024 >> 9 = 2 and 2 & 3 = 2, while 0x0600 gives 3.
                case 63: {
                    DataBuffer payloadBuffer = new DataBuffer(data2);
                    Game.instance.chatState.stallOpen = true;
                    Game.instance.chatState.stallMode = 1;
                    Game.instance.setState((byte) 62, false);
                    Game.instance.currentPlayer.statusLevel = (byte) ((payloadBuffer.readShort() >> 9) & 3);
                    Game.instance.hideNetworkWait();
                    break;
                }
                case 64:
                    readStallGoods(data2);
                    Game.instance.hideNetworkWait();
                    break;
                case 65:
                    handleStallClosed(data2);
                    Game.instance.hideNetworkWait();
                    break;
                // The close notice acts only when stallMode is 2: the stall list is emptied and
                // stallMode, statusLevel and stallOpen are reset before the flags are cleared. In
                // any other mode the packet is ignored.
                case 66:
                    readRankings(data2);
                    Game.instance.hideNetworkWait();
                    break;
                case 67:
                    handleStatus(data2);
                    break;
                case 68:
                    new DataBuffer(data2);
                    if (Game.instance.chatState.stallMode == 2) {
                        Game.instance.stallClosed = true;
                        Game.instance.chatState.stallItems.removeAllElements();
                        Game.instance.setWaitMessage(true, "摊主已经收摊了");
                        Game.instance.setState((byte) 30, true);
                        Game.instance.chatState.stallMode = -1;
                        Game.instance.currentPlayer.statusLevel = 0;
                        Game.instance.chatState.stallOpen = false;
                        Game.instance.updateMaxIndex();
                        Game.resetFlags();
                    }
                    break;
                case 69:
                    parseMonsterSprites(data2);
                    break;
                case 70:
                    loadStringTable(data2);
                    break;
                case 71: {
                    DataBuffer previewImagePacket = new DataBuffer(data2);
                    short previewImageLength = previewImagePacket.readShort();
                    byte[] previewImageData = previewImagePacket.readBytes(previewImageLength);
                    System.currentTimeMillis();
                    try {
                        Camera.overlayImage = Image.createImage(previewImageData, 0, previewImageLength);
                        System.currentTimeMillis();
                    } catch (Exception e4) {
                    }
                    NetworkClient.getInstance().sendPacket(17);
                    break;
                }
                case 72:
                    readItemList(data2);
                    Game.instance.hideNetworkWait();
                    break;
                case 73: {
                    DataBuffer equipPacket = new DataBuffer(data2);
                    Game.instance.currentPlayer.civilCoin = equipPacket.readInt();
                    Game.instance.setState((byte) 80, false);
                    Game.instance.hideNetworkWait();
                    Game.instance.setWaitMessage(true, "购买成功！");
                    break;
                }
                // handleInventoryFull sets itemCount before the check below. For an empty list it
                // has already switched to state 80, and only the message is added here.
                case 74:
                    handleInventoryFull(data2);
                    Game.instance.hideNetworkWait();
                    if (itemCount == 0) {
                        Game.instance.setWaitMessage(true, "没有道具！");
                    }
                    break;
                // Map-switch replies keyed by a sub-type byte. Sub-type 4 stores the target map id
                // and two ints that case 11 later applies as the hero's map and position, and
                // sends command 11; sub-type 8 only hides the wait indicator.
                case 75: {
                    DataBuffer dataInputStream4 = new DataBuffer(data2);
                    switch (dataInputStream4.readByte()) {
                        case 4:
                            Game.instance.nextMapId = dataInputStream4.readShort();
                            Game.instance.effectCount = dataInputStream4.readInt();
                            Game.instance.mapWidth = dataInputStream4.readInt();
                            NetworkClient.getInstance().sendPacket(11);
                            Game.setScroll(0, 10);
                            Game.instance.setState((byte) 15, true);
                            break;
                        case 8:
                            break;
                        default:
                            // Unknown sub-types leave the dispatch without calling hideNetworkWait.
                            break dispatch;
                    }
                    Game.instance.hideNetworkWait();
                    break;
                }
                // Reply to wearing a fashion item (buildPacket 76). A first byte of 1 shows the
                // expired message. Otherwise a non-zero item id is removed from chatState, the
                // selected equipment is marked worn with equipped 1, and it is placed in fashion
                // at the index findEquipSlot gives for its position.
                case 76: {
                    DataBuffer unequipPacket = new DataBuffer(data2);
                    byte unequipSlot = unequipPacket.readByte();
                    if (unequipSlot == (byte) 1) {
                        Game.instance.setWaitMessage(true, "该物品已经过期");
                    } else {
                        long itemId = unequipPacket.readLong();
                        if (itemId != 0) {
                            Game.instance.chatState.removeItem(itemId);
                        }
                        Game.instance.chatState.selectedEquipment.equipped = (byte) 1;
                        int cc = Game.instance.chatState.findEquipSlot(Game.instance.chatState.selectedEquipment.position);
                        Game.instance.currentPlayer.fashion[cc] = null;
                        Game.instance.currentPlayer.fashion[cc] = Game.instance.chatState.selectedEquipment;
                        // Uses the item position as the part key and its type id as the value.
                        Game.instance.currentPlayer.setPart(Game.instance.currentPlayer.fashion[cc].position, Game.instance.currentPlayer.fashion[cc].typeId);
                        // applyEquipmentStats runs after the part change so the stats include the
                        // new item.
                        Game.instance.currentPlayer.applyEquipmentStats();
                    }
                    Game.instance.hideNetworkWait();
                    break;
                }
                // Reply to taking off a fashion item (buildPacket 77). The payload is not read;
                // the selected equipment is marked 0 and the part at its slot index is refreshed.
                case 77: {
                    Game.instance.chatState.selectedEquipment.equipped = (byte) 0;
                    int slotIndex = Game.instance.chatState.findEquipSlot(Game.instance.chatState.selectedEquipment.position);
                    Game.instance.currentPlayer.refreshPart(slotIndex);
                    Game.instance.hideNetworkWait();
                    break;
                }
                // Part refresh for the type id in the payload; the short and the long after it are
                // read and not used.
                case 78: {
                    DataBuffer dataInputStream6 = new DataBuffer(data2);
                    int equipType = dataInputStream6.readInt();
                    dataInputStream6.readShort();
                    dataInputStream6.readLong();
                    int slotIndex = Game.instance.chatState.findEquipSlot(equipType);
                    Game.instance.currentPlayer.refreshPart(slotIndex);
                    break;
                }
                case 79:
                    readNpcImages(data2);
                    break;
                case 83:
                    readNpcSprites(data2);
                    break;
                case 100:
                    loadFriendList(data2);
                    break;
                case 101:
                    loadStrangerList(data2);
                    break;
                case 102:
                    loadNearbyList(data2);
                    break;
                // Friend request notice. Type 1 stores only the name, skipping the long before it;
                // any other type stores both requester id and name. requestPending is set last,
                // after every field is filled.
                case 103: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    Game.instance.chatState.requestType = dataInputStream2.readByte();
                    Game.instance.chatState.requestResult = dataInputStream2.readByte();
                    if (Game.instance.chatState.requestType == 1) {
                        dataInputStream2.readLong();
                        Game.instance.chatState.requestName = dataInputStream2.readString();
                    } else {
                        Game.instance.chatState.requesterId = dataInputStream2.readLong();
                        Game.instance.chatState.requesterName = dataInputStream2.readString();
                    }
                    Game.instance.chatState.requestPending = true;
                    break;
                }
                // Commands 104 and 105 store their fields on chatState and raise a pending flag;
                // no screen changes here.
                case 104: {
                    DataBuffer replyPacket = new DataBuffer(data2);
                    Game.instance.chatState.replyCode = replyPacket.readByte();
                    Game.instance.chatState.replyPending = true;
                    break;
                }
                case 105: {
                    DataBuffer invitePacket = new DataBuffer(data2);
                    Game.instance.chatState.inviteType = invitePacket.readByte();
                    Game.instance.chatState.inviterId = invitePacket.readLong();
                    Game.instance.chatState.inviterName = invitePacket.readString();
                    Game.instance.chatState.invitePending = true;
                    break;
                }
                // A byte of 1 restores the state saved in inputMode, puts Game back on the display
                // and resets the mail state; other values are ignored.
                case 106: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    if (dataInputStream2.readByte() == 1) {
                        Game.instance.setState(Game.instance.inputMode, false);
                        Game.instance.midlet.display.setCurrent(Game.instance);
                        Game.instance.resetMailState();
                    }
                    break;
                }
                case 107:
                    loadMailList(data2);
                    break;
                case 108: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    dataInputStream2.readByte();
                    break;
                }
                case 109:
                    new DataBuffer(data2);
                    break;
                // Reply to sending mail (buildPacket 110). The gold total comes first. Result 2
                // carries an error code mapped to a message for codes 1 to 5 and -1, and any other
                // code leaves the text empty. Every other result counts as success.
                case 110: {
                    String errText = "";
                    DataBuffer sendMailPacket = new DataBuffer(data2);
                    Game.instance.currentPlayer.gold = sendMailPacket.readInt();
                    byte result = sendMailPacket.readByte();
                    if (result == 2) {
                        byte errCode = sendMailPacket.readByte();
                        if (errCode == 1) {
                            errText = "账号角色名错误";
                        } else if (errCode == 2) {
                            errText = "对方邮箱已满";
                        } else if (errCode == 3) {
                            errText = "现金不足，无法发信。";
                        } else if (errCode == 4) {
                            errText = "绑定物品不能邮寄";
                        } else if (errCode == 5) {
                            errText = "此物品不能邮寄";
                        } else if (errCode == (byte) -1) {
                            errText = "系统错误";
                        }
                    } else {
                        errText = "邮件发送成功";
                        if (GameHud.getInstance().mailItemSerial != 0) {
                            // After a successful send, one of the attached item leaves the bag.
                            Game.instance.currentPlayer.removeItem(GameHud.getInstance().mailItemSerial, 1);
                        }
                    }
                    // All outcomes end the same way: wait hidden, GameHud session reset, state 30
                    // and the chosen text, even when it is empty.
                    Game.instance.hideNetworkWait();
                    GameHud.getInstance().resetSession();
                    Game.instance.setState((byte) 30, false);
                    Game.instance.setWaitMessage(true, errText);
                    break;
                }
                case 111:
                    loadMailList(data2);
                    break;
                // Reply to opening a mail (buildPacket 112). Status 1 fills the GameHud mail
                // fields in order: body, item serial, item count, item type, a skipped int, money
                // and mode, then opens state -4. Any other status queues a failure message with
                // false as the first argument.
                case 112: {
                    MailScreen mailScreen = Game.instance.chatState;
                    mailScreen.mailContent = null;
                    GameHud.getInstance().mailItemCount = 0;
                    DataBuffer mailPacket = new DataBuffer(data2);
                    if (mailPacket.readByte() == 1) {
                        GameHud.getInstance().mailBody = mailPacket.readString();
                        GameHud.getInstance().mailItemSerial = mailPacket.readLong();
                        GameHud.getInstance().mailItemCount = mailPacket.readShort();
                        GameHud.getInstance().mailItemType = mailPacket.readByte();
                        GameHud.getInstance();
                        mailPacket.readInt();
                        GameHud.getInstance().mailMoney = mailPacket.readInt();
                        GameHud.getInstance().mode = mailPacket.readByte();
                        Game.instance.setState((byte) -4, false);
                    } else {
                        Game.instance.setWaitMessage(false, "打开邮件失败");
                    }
                    Game.instance.hideNetworkWait();
                    break;
                }
                // Reply to taking a mail attachment. Status 1 replaces gold with the received
                // total and reports the difference: old 500 and new 800 give goldChange 300 and
                // the gain message, while new 200 gives -300 in the spend message. Kind 1 then
                // reads an item, sets its count, adds it and sends command 26; kind 2 only adds a
                // message.
                case 113: {
                    DataBuffer attachmentPacket = new DataBuffer(data2);
                    byte attachmentResult = attachmentPacket.readByte();
                    StringBuffer sb = new StringBuffer();
                    if (attachmentResult == 1) {
                        int oldGold = Game.instance.currentPlayer.gold;
                        GameHud.getInstance().mailMoney = attachmentPacket.readInt();
                        Game.instance.currentPlayer.gold = GameHud.getInstance().mailMoney;
                        int goldChange = GameHud.getInstance().mailMoney - oldGold;
                        if (goldChange > 0) {
                            sb.append("获得金钱" + goldChange);
                        } else if (goldChange < 0) {
                            sb.append("您花了" + goldChange + "钱");
                        }
                        byte attachmentKind = attachmentPacket.readByte();
                        short attachmentCount = attachmentPacket.readShort();
                        if (attachmentKind == 1) {
                            ItemInfo itemInfo = new ItemInfo(attachmentPacket);
                            itemInfo.count = attachmentCount;
                            Game.instance.currentPlayer.addItem(itemInfo);
                            NetworkClient.getInstance().sendPacket(26);
                            sb.append("得到道具" + itemInfo.itemName);
                        }
                        if (attachmentKind == 2) {
                            sb.append("得到商城道具");
                        }
                    } else if (attachmentResult == 2) {
                        sb.append("获得附件失败！");
                    }
                    GameHud.getInstance().resetSession();
                    Game.instance.hideNetworkWait();
                    Game.instance.setState((byte) 30, false);
                    Game.instance.setWaitMessage(true, sb.toString());
                    break;
                }
                // After a delete reply the list is requested again with command 111, whatever the
                // result; result values other than 1 and 2 show an empty text.
                case 114: {
                    DataBuffer deletePacket = new DataBuffer(data2);
                    byte deleteResult = deletePacket.readByte();
                    String str = "";
                    if (deleteResult == 1) {
                        str = "删除邮件成功";
                    } else if (deleteResult == 2) {
                        str = "删除邮件失败";
                    }
                    Game.instance.hideNetworkWait();
                    Game.instance.setWaitMessage(false, str);
                    NetworkClient.getInstance().sendPacket(111);
                    break;
                }
                case 115:
                    new DataBuffer(data2);
                    break;
                // Mail count check. 28 and 29 choose the near-full warning, exactly 30 the full
                // warning, and any other count none. lastSelection is reset to 0 before command
                // 111 is sent because buildPacket 111 writes that value; the warning appears when
                // loadMailList handles the reply.
                case 116: {
                    mailWarningPending = false;
                    DataBuffer mailCountPacket = new DataBuffer(data2);
                    int mailCount = mailCountPacket.readInt();
                    GameHud.getInstance().lastSelection = 0;
                    if (mailCount >= 28 && mailCount < 30) {
                        mailWarning = "您的邮件将满，请及时清理，以保证您能接收到好友的新邮件。";
                        mailWarningPending = true;
                    } else if (mailCount == 30) {
                        mailWarning = "您的邮箱已满，请及时清理。";
                        mailWarningPending = true;
                    }
                    NetworkClient.getInstance().sendPacket(111);
                    break;
                }
                // Reply to returning a mail: 1 is success and every other value is failure.
                case 117: {
                    DataBuffer returnPacket = new DataBuffer(data2);
                    byte returnResult = returnPacket.readByte();
                    String returnText;
                    if (returnResult == 1) {
                        returnText = "退信成功";
                    } else {
                        returnText = "退信失败";
                    }
                    Game.instance.hideNetworkWait();
                    Game.instance.setState((byte) 30, false);
                    Game.instance.setWaitMessage(true, returnText);
                    break;
                }
                // Unlike case 51, handleChatMessage is called here without the
                // GameHud.getInstance() call before it.
                case 119:
                    GameHud.handleChatMessage(data2);
                    break;
                case 120:
                    removeStranger(data2);
                    break;
                case 121:
                    removeNearby(data2);
                    break;
                case 130:
                    readNpcList(data2);
                    break;
                // NPC state change by id: type 0 sets state 1 and calls onTaskUpdate, type 1 sets
                // state 0, any other type does nothing.
                case 131: {
                    DataBuffer npcStatePacket = new DataBuffer(data2);
                    byte type = npcStatePacket.readByte();
                    int id = npcStatePacket.readInt();
                    Npc hudNpc = GameHud.getInstance().findNpcById(id);
                    switch (type) {
                        case 0:
                            hudNpc.setState(1);
                            Game.instance.currentPlayer.onTaskUpdate(hudNpc);
                            break;
                        case 1:
                            hudNpc.setState(0);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 133:
                    loadCraftRecipes(data2);
                    break;
                case 134:
                    parseCraftResult(data2);
                    break;
                case 135:
                    parseItemResult(data2);
                    break;
                // The leading short is read and not used; the string after it is shown whatever
                // its value.
                case 150: {
                    DataBuffer expandPacket = new DataBuffer(data2);
                    short expandResult = expandPacket.readShort();
                    Game.instance.hideNetworkWait();
                    Game.instance.setWaitMessage(true, expandPacket.readString());
                    break;
                }
                // Reply to storing an item. On result 0 the depository is reloaded, then a serial
                // is read and recorded with setDepotItem(0, serial); the byte and the trailing
                // string are read and not used. Any other result shows the payload's string
                // instead.
                case 151: {
                    DataBuffer storePacket = new DataBuffer(data2);
                    short storeResult = storePacket.readShort();
                    Game.instance.hideNetworkWait();
                    if (storeResult == 0) {
                        loadDepository(storePacket);
                        long storedSerial = storePacket.readLong();
                        storePacket.readByte();
                        Game.instance.chatState.setDepotItem(0, storedSerial);
                        storePacket.readString();
                        break;
                    }
                    Game.instance.setWaitMessage(true, storePacket.readString());
                    break;
                }
                case 152:
                    handleDepositoryItem(data2);
                    break;
                // Depository contents: result 0 reloads storage and opens state -5; any other
                // result shows the payload's string.
                case 153: {
                    DataBuffer warehousePacket = new DataBuffer(data2);
                    short warehouseSuccess = warehousePacket.readShort();
                    Game.instance.hideNetworkWait();
                    if (warehouseSuccess == 0) {
                        loadDepository(warehousePacket);
                        Game.instance.setState((byte) -5, false);
                        break;
                    }
                    Game.instance.setWaitMessage(true, warehousePacket.readString());
                    break;
                }
                case 154: {
                    DataBuffer depositPacket = new DataBuffer(data2);
                    short depositSuccess = depositPacket.readShort();
                    Game.instance.hideNetworkWait();
                    if (depositSuccess == 0) {
                        // The size byte is masked as unsigned, so a byte of -56 becomes 200.
                        Game.instance.currentPlayer.depotSize = depositPacket.readByte() & 0xff;
                        Game.instance.chatState.depotOpen = true;
                        Game.instance.setState((byte) -6, false);
                        break;
                    }
                    Game.instance.setWaitMessage(true, depositPacket.readString());
                    break;
                }
                // Damage dealt by the hero: the skill id is read, then the hit list is applied
                // with the hero's own id as attacker.
                case 162: {
                    DataBuffer monsterAttackPacket = new DataBuffer(data2);
                    short skillId = monsterAttackPacket.readShort();
                    tt = "（被主角攻击的）怪物受伤通知，S->C：[技能编号:" + skillId + "]";
                    handleMonsterAttacks(Game.instance.currentPlayer.playerId, monsterAttackPacket);
                    break;
                }
                // HP and MP from the packet replace the local values. HP at or below zero puts the
                // hero into state 13 and clamps HP to 0.
                case 164: {
                    DataBuffer hpmpPacket = new DataBuffer(data2);
                    int hp = hpmpPacket.readInt();
                    int mp = hpmpPacket.readInt();
                    tt = "server事件，主角HP/MP恢复，HP：" + hp + ", MP：" + mp;
                    Game.instance.currentPlayer.hp = hp;
                    Game.instance.currentPlayer.mp = mp;
                    if (Game.instance.currentPlayer.hp <= 0) {
                        Game.instance.currentPlayer.setState((byte) 13);
                        Game.instance.currentPlayer.hp = 0;
                    }
                    break;
                }
                case 165: {
                    DataBuffer playerStatePacket = new DataBuffer(data2);
                    byte state = playerStatePacket.readByte();
                    int x = playerStatePacket.readInt();
                    int y = playerStatePacket.readInt();
                    byte direction0 = playerStatePacket.readByte();
                    tt = "server事件，主角状态（位置）纠正，状态：" + state + " ，坐标：" + x + "," + y + " 方向：" + direction0;
                    Game.instance.currentPlayer.setPosX(x);
                    Game.instance.currentPlayer.setPosY(y);
                    Game.instance.currentPlayer.direction = direction0;
                    // Apply the corrected state locally without reporting it back
                    Game.instance.currentPlayer.stepSound = false;
                    Game.instance.currentPlayer.setState((byte) 7);
                    Game.instance.currentPlayer.stepSound = true;
                    break;
                }
                // Attack notice for another player. State 1 reads a skill id and plays action 2,
                // state 2 plays action 0, and state 3 reads a skill id, plays action 2 and applies
                // the monster hits with the attacker's id. The packet is read the same way when
                // the attacker is not in the list.
                case 173: {
                    DataBuffer otherAttackPacket = new DataBuffer(data2);
                    long attackerId = otherAttackPacket.readLong();
                    byte attackState = otherAttackPacket.readByte();
                    int attackX = otherAttackPacket.readInt();
                    int attackY = otherAttackPacket.readInt();
                    byte attackDir = otherAttackPacket.readByte();
                    tt = "其它玩家[角色ID：" + attackerId + "]攻击通知，S->C：[攻击状态:" + attackState + "]，坐标：" + attackX + "," + attackY + " 方向：" + attackDir;
                    int targetIndex = 0;
                    PlayerAvatar attacker = PlayerAvatar.findById(attackerId);
                    switch (attackState) {
                        case 1: {
                            short skillId2 = otherAttackPacket.readShort();
                            tt = " 技能编号：" + skillId2;
                            if (null != attacker) {
                                attacker.setAction((byte) 2);
                            }
                            break;
                        }
                        case 2:
                            if (null != attacker) {
                                attacker.setAction((byte) 0);
                            }
                            break;
                        case 3: {
                            short skillId2 = otherAttackPacket.readShort();
                            tt = " 技能编号：" + skillId2;
                            if (null != attacker) {
                                attacker.setAction((byte) 2);
                            }
                            handleMonsterAttacks(attackerId, otherAttackPacket);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 180:
                    parseMonsters(data2);
                    break;
                case 181:
                    parseMonsterAppear(data2);
                    break;
                // Monster HP update. The second int is read and not used, and the monster is woken
                // with setDormant(false).
                case 182: {
                    DataBuffer monsterHpPacket = new DataBuffer(data2);
                    Monster monster = Monster.findMonster(monsterHpPacket.readLong());
                    if (monster != null) {
                        monster.setHp(monsterHpPacket.readInt());
                        monsterHpPacket.readInt();
                        monster.setDormant(false);
                    }
                    break;
                }
                // Monster move: target position and direction, then behaviour 0. Dead or unknown
                // monsters are skipped and the rest of the payload is not read.
                case 183: {
                    DataBuffer monsterMovePacket = new DataBuffer(data2);
                    Monster monster2 = Monster.findMonster(monsterMovePacket.readLong());
                    if (monster2 != null && !monster2.isDead()) {
                        monster2.setTarget(monsterMovePacket.readInt(), monsterMovePacket.readInt());
                        monster2.setTargetDir(monsterMovePacket.readByte());
                        monster2.setDormant(false);
                        monster2.setBehavior((byte) 0);
                    }
                    break;
                }
                case 184:
                    parseMonsterUpdate(data2);
                    break;
                case 185:
                    parseBeAttacked(data2);
                    break;
                // Same layout as command 183, but the behaviour is set to 3.
                case 186: {
                    DataBuffer multiStatePacket = new DataBuffer(data2);
                    Monster monster3 = Monster.findMonster(multiStatePacket.readLong());
                    if (monster3 != null && !monster3.isDead()) {
                        monster3.setTarget(multiStatePacket.readInt(), multiStatePacket.readInt());
                        monster3.setTargetDir(multiStatePacket.readByte());
                        monster3.setDormant(false);
                        monster3.setBehavior((byte) 3);
                    }
                    break;
                }
                case 195:
                    parseServerStatus(data2);
                    break;
                case 196:
                    readSavedFlags(data2);
                    break;
                // The account was logged in elsewhere: audio stops, the client returns to screen 1
                // with a message and pending state is reset.
                case 252:
                    Game.stopAudio();
                    Game.instance.returnToScreen(1);
                    Game.instance.setWaitMessage(true, "该帐号已经从其它地方登录");
                    Game.resetPendingState();
                    break;
                // Reply to command 254: resume restarts play and returns to screen 1 before the
                // wait indicator is hidden.
                case 254:
                    resume();
                    Game.instance.hideNetworkWait();
                    break;
                default:
                    break;
            }
        } else {
            // Error branch. The wait indicator is hidden first, then tt takes the message for the
            // result code; codes with no branch below keep the "successFlag:" text, and that is
            // what is shown at the end.
            Game.instance.hideNetworkWait();
            tt = "successFlag:" + resultCode;
            if (resultCode == 2) {
                tt = "密码错误！";
                Game.resetPendingState();
            }
            if (resultCode == 3) {
                tt = "用户名或密码错误！";
                Game.resetPendingState();
            }
            if (resultCode == 4) {
                tt = "用户名错误！";
                Game.resetPendingState();
            }
            if (resultCode == 5) {
                tt = "数据错误！";
                Game.resetPendingState();
            }
            if (resultCode == 6) {
                tt = "系统错误！";
                Game.resetPendingState();
            }
            if (resultCode == 7) {
                tt = "该帐号已经被注册！";
                Game.resetPendingState();
            }
            if (resultCode == 8) {
                tt = "玩家离线！";
                Game.resetPendingState();
            }
            if (resultCode == 9) {
                tt = "该帐号正在使用，请5分钟后重试！";
                Game.resetPendingState();
            }
            if (resultCode == 10) {
                tt = "该名称已占用！";
                Game.resetPendingState();
            }
            if (resultCode == 11) {
                tt = "人数已达上限！";
                Game.resetPendingState();
            }
            if (resultCode == 12) {
                tt = "错误12";
                Game.resetPendingState();
            }
            if (resultCode == 13) {
                tt = "操作错误13";
                Game.resetPendingState();
            }
            if (resultCode == 14) {
                tt = "您以加入黑名单请与客服联系！";
                Game.resetPendingState();
            }
            if (resultCode == 15) {
                tt = "帐号已经绑定！";
                Game.resetPendingState();
            }
            if (resultCode == 16) {
                tt = "帐号未绑定！";
                Game.resetPendingState();
            }
            if (resultCode == 17) {
                tt = "地图切换合理性验证失败！";
                Game.resetPendingState();
            }
            // Code 51 shows an alert over Game.form and returns at once, skipping the per-command
            // handling below.
            if (resultCode == 51) {
                Game.instance.showAlert("错误", "您没有小喇叭,请进入商城购买小喇叭！", 2000, Game.instance.form);
                Game.resetPendingState();
                Game.busy = true;
                return true;
            }
            if (resultCode == 19) {
                tt = "帐号不符合规范！";
                Game.resetPendingState();
            }
            // Code 20 carries its own message text as the payload.
            if (resultCode == 20) {
                DataBuffer errorPacket = new DataBuffer(data2);
                tt = errorPacket.readString();
                Game.resetPendingState();
            }
            // busy is set for every error that reaches this point; code 51 sets it itself before
            // returning.
            Game.busy = true;
            // Some commands replace the default handling and return. The others change state, if
            // at all, and fall through to show tt at the end.
            switch (receiveCmd) {
                case 1:
                    // Code 18 has a message only for command 1; for other commands it keeps the
                    // "successFlag:" text.
                    if (resultCode == 18) {
                        tt = "手机号码不符合规范！";
                    }
                    // In state 13 the message is queued with setWaitMessage; in any other state it
                    // is shown as an alert over Game.form.
                    if (Game.currentState != 13) {
                        Game.instance.showAlert("错误", tt, 2000, Game.instance.form);
                        return true;
                    }
                    Game.instance.setWaitMessage(true, tt);
                    return true;
                case 2:
                    Game.instance.setState((byte) 7, false);
                    break;
                case 3:
                    Game.instance.setState((byte) 7, false);
                    Game.instance.setWaitMessage(true, tt);
                    Game.stopAudio();
                    return true;
                case 4:
                    // The alert's timeout is set before showAlert runs.
                    Game.instance.alert.setTimeout(10);
                    Game.instance.showAlert("错误", tt, 2000, Game.instance.form);
                    return true;
                case 5:
                    Game.instance.setState((byte) 10, false);
                    break;
                case 12:
                    Game.instance.setState((byte) 14, false);
                    break;
                case 13:
                    Game.instance.setState((byte) 7, false);
                    Game.instance.hasFont = true;
                    return true;
                case 49:
                    Game.instance.setWaitMessage(true, "购买失败");
                    return true;
                case 50:
                    Game.instance.setWaitMessage(true, "出售失败");
                    return true;
                case 63:
                    Game.instance.setState((byte) 30, false);
                    Game.instance.setWaitMessage(true, "周围已经有人摆摊了");
                    return true;
                case 65:
                    Game.instance.setState((byte) 30, false);
                    Game.instance.setWaitMessage(true, "摆摊密码错误");
                    return true;
                case 66:
                    // The tips string is the payload after the command and the result code.
                    if (receiveCmd == 66 && resultCode == 12) {
                        Game.instance.setState((byte) 30, false);
                        String tips = new DataBuffer(data2).readString();
                        Game.instance.setWaitMessage(true, tips);
                    }
                    // For command 66 with any result code other than 12, the method returns
                    // without showing anything.
                    return true;
                case 72:
                    Game.instance.setWaitMessage(true, "购买失败");
                    return true;
                case 73:
                    Game.instance.setWaitMessage(true, "购买失败");
                    Game.instance.setState((byte) 80, false);
                    return true;
                case 74:
                    Game.instance.setWaitMessage(true, "购买失败");
                    return true;
                default:
                    break;
            }
            // Reached by the commands that break out of the switch above and by commands with no
            // case there.
            Game.instance.setWaitMessage(true, tt);
        }
        return true;
    }

	static {
		itemCount = 0;
	}

	/**
	 * Applies a list of monster hits made by attackerId. Each record holds monster id, position,
	 * current and maximum HP, direction, a critical flag, HP and MP lost and a hit flag. When the
	 * monster is found and hit is true, a state code, remaining milliseconds and a speed value
	 * follow and go to playEffect.
	 */
	private static void handleMonsterAttacks(long attackerId, DataBuffer buf) {
		// The count is a signed byte, so a value above 127 reads as negative and the loop does not
		// run.
		byte count = buf.readByte();

		new StringBuffer()
				.append(" \u88ab\u653b\u51fb\u602a\u7269\u6570\u91cf\uff1a")
				.append(count).append(" {").toString();

		for (int i = 0; i < count; ++i) {
			Monster monster;
			long monsterId = buf.readLong();
			int x = buf.readInt();
			int y = buf.readInt();
			int curHp = buf.readInt();
			int maxHp = buf.readInt();
			byte dir = buf.readByte();
			boolean critical = buf.readBoolean();
			int dropHp = buf.readInt();
			int dropMp = buf.readInt();
			boolean hit = buf.readBoolean();

			new StringBuffer()
					.append("\u602a\u7269\u5b9e\u4f8bID\uff1a").append(monsterId)
					.append(", \u5f53\u524dHP\uff0fMP\uff1a").append(curHp)
					.append("\uff0f").append(maxHp)
					.append(", \u662f\u5426\u66b4\u51fb\uff1a")
					.append(critical).append(", \u6389HP\uff0fMP\uff1a")
					.append(dropHp).append("\uff0f").append(dropMp)
					.append(", \u662f\u5426\u4e2d\u4e86\u8be5\u6280\u80fd\uff1a")
					.append(hit).toString();

			if ((monster = Monster.findMonster(monsterId)) != null) {
				if (hit) {
					byte stateCode = buf.readByte();
					int remainMs = buf.readInt();
					short speedValue = buf.readShort();

					new StringBuffer()
							.append(", \u7279\u6b8a\u72b6\u6001\u7f16\u53f7\uff1a")
							.append(stateCode)
							.append(", \u5269\u4f59\u65f6\u95f4ms\uff1a")
							.append(remainMs)
							.append(", \u901f\u5ea6\u5f71\u54cd\u503c\uff1a")
							.append(speedValue).toString();

					monster.playEffect(stateCode, remainMs, speedValue);
				}

				// The monster's target is set from the record's position before the attacker is
				// tracked and before its direction and HP change.
				monster.setTarget(x, y);

				// The target is set before trackTarget, so the monster turns on the attacker from
				// its new position.
				monster.trackTarget(attackerId);
				monster.setTargetDir(dir);
				monster.setHp(curHp);

				// A critical hit uses popup type 0 and a normal hit -1; both show dropHp.
				if (critical) {
					monster.addPopup(0, dropHp);
				} else {
					monster.addPopup(-1, dropHp);
				}

				// The monster is woken before attack runs.
				monster.setDormant(false);
				monster.attack();
			}

		}

	}

	/**
	 * Parses a list of items into chatState. Each item is read in full, then the items are counted
	 * and placed by group into four arrays, and itemGroups lists all items followed by groups 3,
	 * 2, 1 and 4 before state 81 opens. With groups 1, 3, 3 and 4 the counts are 2 for group 3, 0
	 * for group 2, 1 for group 1 and 1 for group 4.
	 */
	private static void handleInventoryFull(byte[] bytes) {
		DataBuffer buf;
		int i;
		byte debugByte = 0;
		// The count also goes into the static itemCount, which case 74 reads after this call. With
		// 0 items the method opens state 80 and returns without touching the chatState arrays.
		itemCount = (buf = new DataBuffer(bytes)).readShort();

		if (itemCount == 0) {
			Game.instance.setState((byte) 80, false);
			return;
		}
		ItemData[] items = new ItemData[itemCount];
		ItemData item = null;
		for (int index = 0; index < itemCount; ++index) {
			(item = new ItemData()).expireTime = buf
					.readLong();
			item.count = buf.readShort();
			item.description = buf.readString();
			item.group = buf
					.readByte();
			item.rank = buf.readByte();
			item.attack = buf.readShort();
			item.maxCount = buf
					.readShort();
			item.iconId = buf.readShort();
			item.itemName = buf.readString();
			// stars and frameColor arrive as decimal strings, so parseByte throws for text that is
			// not a number in -128 to 127.
			item.stars = Byte
					.parseByte(buf.readString());
			item.frameColor = Byte.parseByte(buf.readString());
			// cost arrives as an int and is cast to short, so values above 32767 wrap.
			item.cost = (short) buf.readInt();
			// loadIcon runs only after iconId has been read.
			item.loadIcon();
			items[index] = item;
		}
		item = null;
		// categoryCounts follows the order of itemGroups (group 3, 2, 1, 4), while fillIndexes
		// below follows group number minus one. Each array is still filled up to exactly the size
		// counted for its group, and items in any other group appear only in allItems.
		byte[] categoryCounts = new byte[4];
		for (i = 0; i < itemCount; ++i) {
			if ((debugByte = items[i].group) == (byte) 3) {
				categoryCounts[0]++;
				continue;
			}
			if (debugByte == (byte) 2) {
				categoryCounts[1]++;
				continue;
			}
			if (debugByte == (byte) 1) {
				categoryCounts[2]++;
				continue;
			}
			if (debugByte == (byte) 4) {
				categoryCounts[3]++;
			}
		}

		Game.instance.chatState.allItems = new ItemData[itemCount];
		Game.instance.chatState.typeThreeItems = new ItemData[categoryCounts[0]];
		Game.instance.chatState.typeTwoItems = new ItemData[categoryCounts[1]];
		Game.instance.chatState.typeOneItems = new ItemData[categoryCounts[2]];
		Game.instance.chatState.typeFourItems = new ItemData[categoryCounts[3]];

		byte[] fillIndexes = new byte[4];

		for (i = 0; i < itemCount; ++i) {
			Game.instance.chatState.allItems[i] = items[i];

			if (items[i].group == 1) {
				Game.instance.chatState.typeOneItems[fillIndexes[0]++] = items[i];
				continue;
			}

			if (items[i].group == 2) {
				Game.instance.chatState.typeTwoItems[fillIndexes[1]++] = items[i];
				continue;
			}

			if (items[i].group == 3) {
				Game.instance.chatState.typeThreeItems[fillIndexes[2]++] = items[i];
				continue;
			}

			if (items[i].group == 4) {
				Game.instance.chatState.typeFourItems[fillIndexes[3]++] = items[i];
			}
		}

		// itemGroups is rebuilt on every call, so its order is always all items, then groups 3, 2,
		// 1 and 4.
		Game.instance.chatState.itemGroups = new Vector<>(5,
				1);

		Game.instance.chatState.itemGroups.addElement(Game.instance.chatState.allItems);

		Game.instance.chatState.itemGroups
				.addElement(Game.instance.chatState.typeThreeItems);

		Game.instance.chatState.itemGroups
				.addElement(Game.instance.chatState.typeTwoItems);

		Game.instance.chatState.itemGroups
				.addElement(Game.instance.chatState.typeOneItems);

		Game.instance.chatState.itemGroups
				.addElement(Game.instance.chatState.typeFourItems);
		Game.instance.setState((byte) 81, false);
	}

	/**
	 * Applies a sale from the stall. It reads the item serial, a skipped short, the number sold,
	 * the new gold total, a chat line and the hero's level and experience values, then lowers the
	 * sold item both in the bag and in the stall list.
	 */
	private static void handleStallSale(byte[] bytes) {
		DataBuffer buf;

		buf = new DataBuffer(bytes);
		long serialNumber = buf.readLong();
		buf.readShort();

		short usedCount = buf.readShort();
		Game.instance.currentPlayer.gold = buf.readInt();

		String chatLine = buf.readString();
		Game.instance.currentPlayer.level = buf.readShort();
		Game.instance.currentPlayer.experience = buf.readInt();
		Game.instance.currentPlayer.nextExperience = buf.readInt();

		// chatMessages keeps at most ten lines: after the add, the oldest line is dropped once the
		// size passes ten.
		Game.instance.chatState.chatMessages.addElement(chatLine);
		// The HUD gets the line without its first character.
		GameHud.getInstance().addChatMessage(
				chatLine.substring(1, chatLine.length()), "0");

		Game.instance.chatState.chatDirty = true;

		if (Game.instance.chatState.chatMessages.size() > 10) {
			Game.instance.chatState.chatMessages.removeElementAt(0);
		}

		// Every bag slot holding the serial is updated: a count of 5 with 2 sold becomes 3, while
		// a count of 2 or less with 2 sold empties the slot.
		for (int i = 0; i < 24; ++i) {
			if (Game.instance.currentPlayer.bag[i] != null
					&& Game.instance.currentPlayer.bag[i].serialNumber == serialNumber) {
				if (Game.instance.currentPlayer.bag[i].count > usedCount) {
					Game.instance.currentPlayer.bag[i].count = (short) (Game.instance.currentPlayer.bag[i].count - usedCount);
				} else {
					Game.instance.currentPlayer.bag[i] = null;
				}
			}
		}

		ItemInfo curItem = null;
		// In the stall list, version holds the remaining count. An entry at or below the sold
		// count is removed and the selection reset, with updating cleared during the removal;
		// otherwise version drops by the sold count.
		for (int i = 0; i < Game.instance.chatState.items.size(); ++i) {
			if ((curItem = (ItemInfo) Game.instance.chatState.items.elementAt(i)).serialNumber == serialNumber) {
				if (curItem.version <= usedCount) {
					Game.instance.updating = false;
					Game.instance.chatState.items.removeElementAt(i);
					Game.instance.chatState.selectedIndex = 0;
					Game.instance.updating = true;
					break;
				}
				curItem.version = (short) (curItem.version - usedCount);
			}
		}

		// hasItems is cleared once the stall list is empty.
		if (Game.instance.chatState.items.size() == 0) {
			Game.instance.chatState.hasItems = false;
		}
	}

	private static void handleShopPurchase(byte[] bytes) {
		DataBuffer buf;
		// The chat message is built from the current sell item before the reply is parsed. Its
		// total is the amount (count) multiplied by price.
		GameHud.getInstance().addChatMessage(new StringBuffer().append("\u60a8\u5728")
				.append(Game.instance.currentPlayer.playerName).append("\uff08")
				.append(Game.instance.currentPlayer.playerTitle)
				.append("\uff09\u7684\u644a\u4f4d\u4e0a\u8d2d\u4e70\u4e86")
				.append(Game.instance.chatState.selectedItem.count)
				.append("\u4e2a")
				.append(Game.instance.chatState.selectedItem.itemName)
				.append("\uff0c\u82b1\u8d39\u4e86")
				.append(Game.instance.chatState.selectedItem.count
						* Game.instance.chatState.selectedItem.price)
				.append("\u91d1\u5e01\u3002").toString(), "0");
		// The reply holds the new gold total and a list of the items bought. Each item is added to
		// the bag and matched by itemId against the stall list.
		buf = new DataBuffer(bytes);
		Game.instance.currentPlayer.gold = buf.readInt();

		short cnt;
		if ((cnt = buf.readShort()) > 0) {
			ItemInfo curItem = null;
			for (int i = 0; i < cnt; ++i) {
				ItemInfo item;
				short itemId = (item = new ItemInfo(buf)).itemId;
				short amount = item.count;
				Game.instance.currentPlayer.addItem(item);

				for (int j = 0; j < Game.instance.chatState.items
						.size(); ++j) {
					if ((curItem = (ItemInfo) Game.instance.chatState.items
							.elementAt(j)).itemId == itemId) {
						// reserved is the remaining count of a stall entry. With reserved 5 and 2
						// bought, version and reserved both become 3; with 2 or fewer left the
						// entry is removed and the loop stops.
						if (curItem.reserved <= amount) {
							Game.instance.updating = false;
							Game.instance.chatState.items
									.removeElementAt(j);
							Game.instance.chatState.selectedIndex = 0;
							Game.instance.updating = true;
							break;
						}
						curItem.version = (short) (curItem.reserved - amount);
						curItem.reserved = curItem.version;
					}
				}
			}

			// Command 26 is sent once after all bought items are added, and only when the list was
			// not empty.
			NetworkClient.getInstance().sendPacket(26);
		}
		// After a purchase the screen returns to state 62 with requestType 2, the same state
		// readStallGoods opens.
		Game.instance.chatState.requestType = 2;
		Game.instance.setState((byte) 62, false);
		if (Game.instance.chatState.items.size() == 0) {
			Game.instance.chatState.hasItems = false;
		}
	}

	/**
	 * Fills chatState with the goods of a stall: title, subtitle, then each item with its property
	 * pairs, a byte key widened to short and a short value.
	 */
	private static void readStallGoods(byte[] bytes) {
		DataBuffer buf;
		byte propertyCount = 0;
		buf = new DataBuffer(bytes);
		Game.instance.chatState.titleText = buf.readString();
		Game.instance.chatState.subtitleText = buf
				.readString();

		// This local itemCount hides the static field, which this method leaves unchanged.
		short itemCount = buf.readShort();
		// The list is emptied before the count is checked, so a count of 0 leaves an empty stall
		// list.
		Game.instance.chatState.items.removeAllElements();
		int idx = 0;
		if (itemCount > 0) {
			ItemInfo item = null;
			for (int i = 0; i < itemCount; ++i) {
				(item = new ItemInfo()).serialNumber = buf
						.readLong();
				item.itemId = buf.readShort();
				item.itemName = buf.readString();
				item.position = buf.readShort();
				item.itemCategory = buf.readByte();
				item.resId = buf.readShort();
				item.version = buf.readShort();
				// version and reserved start equal; handleStallSale lowers version and
				// handleShopPurchase lowers both.
				item.reserved = item.version;
				item.stackLimit = buf.readInt();
				item.sexLimit = Byte
						.parseByte(buf.readString());
				item.jobLimit = Byte
						.parseByte(buf.readString());

				item.levelLimit = buf
						.readByte();
				item.typeId = (short) buf.readInt();
				propertyCount = buf.readByte();
				item.properties = new short[propertyCount][2];
				for (idx = 0; idx < propertyCount; ++idx) {
					item.properties[idx][0] = (short) buf
							.readByte();
					item.properties[idx][1] = buf.readShort();
				}

				item.loadIcon();
				Game.instance.chatState.items.addElement(item);
			}
		}

		// After loading, pendingAction is cleared, requestType is set to 2 and state 62 opens.
		Game.pendingAction = 0;
		Game.instance.chatState.requestType = 2;
		Game.instance.setState((byte) 62, false);
	}

	/**
	 * Closing the stall: the hero's level and experience values are refreshed, the stall list and
	 * the pending text fields are cleared, the hero goes back to state 0 and the screen to state
	 * 30.
	 */
	private static void handleStallClosed(byte[] bytes) {
		DataBuffer buf;
		buf = new DataBuffer(bytes);
		Game.instance.currentPlayer.level = buf.readShort();
		Game.instance.currentPlayer.experience = buf.readInt();
		Game.instance.currentPlayer.nextExperience = buf.readInt();
		Game.instance.sessionReady = true;

		Game.instance.chatState.items.removeAllElements();
		Game.instance.chatState.scrollIndex = 0;
		Game.instance.currentPlayer.setState((byte) 0);
		Game.instance.setState((byte) 30, true);
		Game.instance.currentPlayer.stateFlag = 0;
		Game.instance.chatState.pendingFlag = false;
		Game.instance.chatState.pendingText = "";
		Game.instance.chatState.pendingIndex = 0;
		Game.instance.updateMaxIndex();
		Game.resetFlags();
	}

	/**
	 * Reads two ranking tables of exactly ten entries each, every entry an id, a level, a score
	 * and a name, then a footer, and starts loading with 3.
	 */
	private static void readRankings(byte[] bytes) {
		int i;
		DataBuffer buf = new DataBuffer(bytes);

		Game.instance.chatState.rankIds = new long[10];
		Game.instance.chatState.rankLevels = new short[10];
		Game.instance.chatState.rankScores = new short[10];

		Game.instance.chatState.rankNames = new String[10];
		// Any exception while reading is discarded; the arrays keep the entries read so far and
		// startLoading is not called.
		try {
			for (i = 0; i < 10; ++i) {
				Game.instance.chatState.rankIds[i] = buf
						.readLong();
				Game.instance.chatState.rankLevels[i] = buf.readShort();
				Game.instance.chatState.rankScores[i] = buf.readShort();

				Game.instance.chatState.rankNames[i] = buf
						.readString();

				new StringBuffer()
						.append(Game.instance.chatState.rankIds[i]).append(" L").toString();
				new StringBuffer()
						.append(Game.instance.chatState.rankLevels[i]).append(" L")
						.toString();

				new StringBuffer()
						.append(Game.instance.chatState.rankScores[i]).append(" L")
						.toString();

				new StringBuffer()
						.append(Game.instance.chatState.rankNames[i]).append(" L")
						.toString();
			}

			Game.instance.chatState.altRankIds = new long[10];
			Game.instance.chatState.altRankLevels = new short[10];
			Game.instance.chatState.altRankScores = new short[10];

			Game.instance.chatState.altRankNames = new String[10];
			for (i = 0; i < 10; ++i) {
				Game.instance.chatState.altRankIds[i] = buf
						.readLong();
				Game.instance.chatState.altRankLevels[i] = buf.readShort();
				Game.instance.chatState.altRankScores[i] = buf.readShort();

				Game.instance.chatState.altRankNames[i] = buf
						.readString();
				new StringBuffer()
						.append(Game.instance.chatState.altRankIds[i]).append(" L").toString();
				new StringBuffer()
						.append(Game.instance.chatState.altRankLevels[i]).append(" L")
						.toString();
				new StringBuffer()
						.append(Game.instance.chatState.altRankScores[i]).append(" L")
						.toString();

				new StringBuffer()
						.append(Game.instance.chatState.altRankNames[i]).append(" L")
						.toString();
			}

			Game.instance.chatState.footerText = buf.readString();
			Game.instance.startLoading((byte) 3);
		} catch (Exception ex) {
		}
	}

	/**
	 * Result of a join request. The joiner's name decides between the message for the hero and the
	 * message naming another player, and a member count of 0 shows the refusal message instead of
	 * a list.
	 */
	private static void handleTeamJoin(byte[] bytes) {
		DataBuffer buf;
		String joiner = (buf = new DataBuffer(bytes)).readString();

		byte count = buf.readByte();
		if (joiner.equals(Game.instance.currentPlayer.displayName)) {
			Game.instance.setPendingText(true,
					"\u4f60\u52a0\u5165\u4e86\u961f\u4f0d\uff01");
		} else {
			Game.instance.setPendingText(true, new StringBuffer().append(joiner)
					.append("\u52a0\u5165\u4e86\u961f\u4f0d\uff01").toString());
		}

		if (count != 0) {
			Game.instance.chatState.teamReady = false;
			if (Game.instance.chatState.teamMembers != null) {
				Game.instance.chatState.teamMembers = null;
			}

			// Each member record is visible flag, timestamp, owner name, label and state byte,
			// followed by the fields readMemberDetails reads. Every team handler in this class
			// uses the same layout.
			Game.instance.chatState.teamMembers = new Avatar[count];
			for (int i = 0; i < count; ++i) {
				Game.instance.chatState.teamMembers[i] = new Avatar();
				Game.instance.chatState.teamMembers[i].visible = buf
						.readBoolean();
				Game.instance.chatState.teamMembers[i].timestamp = buf
						.readLong();

				Game.instance.chatState.teamMembers[i].ownerName = buf
						.readString();

				Game.instance.chatState.teamMembers[i].label = buf.readString();
				Game.instance.chatState.teamMembers[i].state = buf
						.readByte();
				readMemberDetails(buf, i);

				Game.instance.chatState.teamMembers[i].ownerName
						.equals(Game.instance.currentPlayer.displayName);
			}

			// teamReady is false while the array is filled and becomes true only after every
			// member is read.
			Game.instance.chatState.teamReady = true;
			Game.instance.chatState.inTeam = Boolean.TRUE;

			if (canAct()) {
				Game.instance.setState((byte) 30, false);
			}
		} else {
			Game.instance.setPendingText(true,
					"\u6ca1\u6709\u63a5\u53d7\u4f60\u52a0\u5165");
			if (canAct()) {
				Game.instance.setState((byte) 30, false);
			}
		}
	}

    /**
     * 处理队伍相关的服务器消息：授予队长、开除、离开、加入、组队结果，
     * 以及读取玩家角色信息。
     */

    // ── Team management ───────────────────────────────────────

    private static void becomeLeader(byte[] data) {
        // Leader change: a name and a member count, then the members. teamMembers is cleared
        // before reading, so a count of 0 leaves it null.
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        if (ownerName.equals(Game.instance.currentPlayer.displayName)) {
            Game.instance.setPendingText(true, "你被授予队长！");
        } else {
            Game.instance.setPendingText(true, ownerName + "被授予队长！");
        }
        Game.instance.chatState.teamReady = false;
        if (Game.instance.chatState.teamMembers != null) {
            Game.instance.chatState.teamMembers = null;
        }
        if (memberCount != 0) {
            Game.instance.chatState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.instance.chatState.teamMembers[i] = new Avatar();
            Game.instance.chatState.teamMembers[i].visible = buf.readBoolean();
            Game.instance.chatState.teamMembers[i].timestamp = buf.readLong();
            Game.instance.chatState.teamMembers[i].ownerName = buf.readString();
            Game.instance.chatState.teamMembers[i].label = buf.readString();
            Game.instance.chatState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.instance.chatState.teamMembers[i].ownerName.equals(Game.instance.currentPlayer.displayName);
        }
        Game.instance.chatState.teamReady = true;
        if (canAct()) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /**
     * A member was expelled. When the name is the hero's, inTeam becomes null. The list is then
     * rebuilt as in becomeLeader, and a count of 0 leaves teamMembers null.
     */
    private static void removeFromTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        if (ownerName.equals(Game.instance.currentPlayer.displayName)) {
            Game.instance.setPendingText(true, "你被开除了！");
            Game.instance.chatState.inTeam = null;
        } else {
            Game.instance.setPendingText(true, ownerName + "被开除了！");
        }
        Game.instance.chatState.teamReady = false;
        if (Game.instance.chatState.teamMembers != null) {
            Game.instance.chatState.teamMembers = null;
        }
        if (memberCount != 0) {
            Game.instance.chatState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.instance.chatState.teamMembers[i] = new Avatar();
            Game.instance.chatState.teamMembers[i].visible = buf.readBoolean();
            Game.instance.chatState.teamMembers[i].timestamp = buf.readLong();
            Game.instance.chatState.teamMembers[i].ownerName = buf.readString();
            Game.instance.chatState.teamMembers[i].label = buf.readString();
            Game.instance.chatState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.instance.chatState.teamMembers[i].ownerName.equals(Game.instance.currentPlayer.displayName);
        }
        Game.instance.chatState.teamReady = true;
        if (canAct()) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /**
     * A member left. Same layout and handling as removeFromTeam; when the hero left, inTeam
     * becomes null.
     */
    private static void leaveTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        if (ownerName.equals(Game.instance.currentPlayer.displayName)) {
            Game.instance.setPendingText(true, "你离开了队伍！");
            Game.instance.chatState.inTeam = null;
        } else {
            Game.instance.setPendingText(true, ownerName + "离开了队伍！");
        }
        Game.instance.chatState.teamReady = false;
        if (Game.instance.chatState.teamMembers != null) {
            Game.instance.chatState.teamMembers = null;
        }
        if (memberCount != 0) {
            Game.instance.chatState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.instance.chatState.teamMembers[i] = new Avatar();
            Game.instance.chatState.teamMembers[i].visible = buf.readBoolean();
            Game.instance.chatState.teamMembers[i].timestamp = buf.readLong();
            Game.instance.chatState.teamMembers[i].ownerName = buf.readString();
            Game.instance.chatState.teamMembers[i].label = buf.readString();
            Game.instance.chatState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.instance.chatState.teamMembers[i].ownerName.equals(Game.instance.currentPlayer.displayName);
        }
        Game.instance.chatState.teamReady = true;
        if (canAct()) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /**
     * Reads the rest of a member record: level as a decimal string, then body, color, hair and
     * face shorts. loadBaseAssets runs before the four setPart calls, which map them to parts 17,
     * 1, 2 and 3.
     */
    private static void readMemberDetails(DataBuffer buf, int idx) {
        Game.instance.chatState.teamMembers[idx].level = Byte.parseByte(buf.readString());
        Game.instance.chatState.teamMembers[idx].bodyType = buf.readShort();
        Game.instance.chatState.teamMembers[idx].colorIndex = buf.readShort();
        Game.instance.chatState.teamMembers[idx].hairType = buf.readShort();
        Game.instance.chatState.teamMembers[idx].faceType = buf.readShort();
        Game.instance.chatState.teamMembers[idx].loadBaseAssets();
        Avatar avatar = Game.instance.chatState.teamMembers[idx];
        avatar.setPart((short) 17, avatar.bodyType);
        avatar.setPart((short) 1, avatar.colorIndex);
        avatar.setPart((short) 2, avatar.hairType);
        avatar.setPart((short) 3, avatar.faceType);
    }

    /**
     * Join notice. Unlike the other team handlers, a member count of 0 keeps the old teamMembers
     * array and shows no message; inTeam becomes TRUE only when members are listed.
     */
    private static void joinTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        if (memberCount != 0) {
            if (ownerName.equals(Game.instance.currentPlayer.displayName)) {
                Game.instance.setPendingText(true, "你加入了队伍！");
            } else {
                Game.instance.setPendingText(true, ownerName + "加入了队伍！");
            }
            Game.instance.chatState.inTeam = Boolean.TRUE;
        }
        Game.instance.chatState.teamReady = false;
        if (memberCount != 0) {
            Game.instance.chatState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.instance.chatState.teamMembers[i] = new Avatar();
            Game.instance.chatState.teamMembers[i].visible = buf.readBoolean();
            Game.instance.chatState.teamMembers[i].timestamp = buf.readLong();
            Game.instance.chatState.teamMembers[i].ownerName = buf.readString();
            Game.instance.chatState.teamMembers[i].label = buf.readString();
            Game.instance.chatState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.instance.chatState.teamMembers[i].ownerName.equals(Game.instance.currentPlayer.displayName);
        }
        Game.instance.chatState.teamReady = true;
        if (canAct()) {
            Game.instance.setState((byte) 30, false);
        }
    }

    /**
     * Team creation result. A false first flag means a member list follows; a true flag shows the
     * refusal message and resets the team screen fields. Both paths end by reading leaderSlot, the
     * error path after one skipped byte.
     */
    private static void createTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String records = "";
        boolean error = buf.readBoolean();
        int memberCount;

        if (!error) {
            memberCount = buf.readByte();
            String members = memberCount + "     -----";
            Game.instance.chatState.teamReady = false;
            if (Game.instance.chatState.teamMembers != null) {
                Game.instance.chatState.teamMembers = null;
            }
            if (memberCount != 0) {
                Game.instance.chatState.teamMembers = new Avatar[memberCount];
            }
            for (int i = 0; i < memberCount; i++) {
                Game.instance.chatState.teamMembers[i] = new Avatar();
                Game.instance.chatState.teamMembers[i].visible = buf.readBoolean();
                Game.instance.chatState.teamMembers[i].timestamp = buf.readLong();
                Game.instance.chatState.teamMembers[i].ownerName = buf.readString();
                String test = Game.instance.chatState.teamMembers[i].ownerName + " ^^^^^^^^ " + i;
                Game.instance.chatState.teamMembers[i].label = buf.readString();
                Game.instance.chatState.teamMembers[i].state = buf.readByte();
                readMemberDetails(buf, i);
                // records keeps only the last member's entry: empty when the last member is the
                // hero, otherwise "name:timestamp". For a member A followed by the hero it ends
                // empty; for the hero followed by B it holds B's entry.
                if (Game.instance.chatState.teamMembers[i].ownerName.equals(Game.instance.currentPlayer.displayName)) {
                    records = "";
                } else {
                    records = Game.instance.chatState.teamMembers[i].ownerName + ":" + Game.instance.chatState.teamMembers[i].timestamp;
                }

            }
            // An empty records value queues the sent message and sets inTeam. Otherwise the entry
            // is queued in invites with pendingFlag set, unless flag 29 is on, in which case
            // teamMembers is cleared instead.
            if (records.equals("")) {
                Game.instance.setPendingText(true, "组队信息已发出");
                Game.instance.chatState.inTeam = Boolean.TRUE;
            } else {
                if (!Game.instance.getFlag(29)) {
                    Game.instance.chatState.invites.addElement(records);
                    Game.instance.chatState.pendingFlag = true;
                } else {
                    // 记录格式为 "名字:时间戳"
                    String record = records;
                    int opcode = 32;
                    DataBuffer buf1 = new DataBuffer();
                    buf1.writeShort(opcode);
                    buf1.writeBoolean(false);
                    long time = Long.parseLong(record.substring(record.indexOf(":") + 1, record.length()));
                    String name = record.substring(0, record.indexOf(":"));
                    buf1.writeLong(time);
                    buf1.writeString(name);
                    if (Game.instance.chatState.teamMembers != null) {
                        Game.instance.chatState.teamMembers = null;
                    }
                    buf1.toByteArray();
                }
                if (canAct()) {
                    Game.instance.setState((byte) 30, false);
                }
            }

            Game.instance.chatState.teamReady = true;
        } else {
            Game.instance.setPendingText(true, "不可以组队");
            Game.instance.chatState.teamUpdated = true;
            buf.readByte();
            Game.instance.chatState.leaderSlot = buf.readByte();
            Game.instance.chatState.headFramesA = 0;
            Game.instance.chatState.headFramesB = 0;
            Game.instance.chatState.syncing = false;
            Game.instance.setState((byte) 30, false);
            Game.instance.setDetailLevel(0);
            Game.instance.connected = false;
            Game.instance.listIndex2 = 4;
            GameHud.selectedTab = 0;
            return;
        }

        Game.instance.chatState.teamUpdated = true;
        Game.instance.chatState.leaderSlot = buf.readByte();
        Game.instance.chatState.headFramesA = 0;
        Game.instance.chatState.headFramesB = 0;
        Game.instance.chatState.syncing = false;
        Game.instance.setState((byte) 30, false);
        Game.instance.setDetailLevel(0);
        Game.instance.connected = false;
        Game.instance.listIndex2 = 4;
        GameHud.selectedTab = 0;
    }

    /**
     * Character list after login: a count and one record per character go into Game.characters,
     * with a two-slot array created on first use, then state 10 opens.
     */
    private static void readRoleList(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        if (Game.instance.characters == null) {
            Game.instance.characters = new PlayerCharacter[2];
        }
        byte roleCount = buf.readByte();
        PlayerCharacter.loadBaseAvatar(); // the cards draw through the base avatar tables
        // The loop is bounded by the array length too, so when the array holds two slots, any
        // further roles are not read and their bytes stay in the buffer; the screen changes
        // below still run.
        for (int i = 0; i < roleCount && i < Game.instance.characters.length; i++) {
            Game.instance.characters[i] = new PlayerCharacter();
            Game.instance.characters[i].playerId = buf.readLong();
            Game.instance.characters[i].displayName = buf.readString();
            // level and avatarVariant arrive as decimal strings and go through Byte.parseByte,
            // which throws for text outside -128 to 127.
            Game.instance.characters[i].level = Byte.parseByte(buf.readString());
            Game.instance.characters[i].avatarVariant = Byte.parseByte(buf.readString());
            // The two shorts after the variant become the character's x and y position.
            Game.instance.characters[i].setPosX(buf.readShort());
            Game.instance.characters[i].setPosY(buf.readShort());
            String record = "" + Game.instance.characters[i].playerId + "  " + Game.instance.characters[i].displayName + " " + Game.instance.characters[i].level + " " + Game.instance.characters[i].avatarVariant;
            Game.instance.characters[i].setPart((short) 17, buf.readShort());
            Game.instance.characters[i].setPart((short) 1, buf.readShort());
            Game.instance.characters[i].setPart((short) 2, buf.readShort());
            Game.instance.characters[i].setPart((short) 3, buf.readShort());
            Game.instance.characters[i].setPart((short) 8, buf.readShort());
            Game.instance.characters[i].setPart((short) 9, buf.readShort());
            // Part 10 takes avatarHeadAnimTimer3 from the new object instead of from the buffer, so no short is
            // read for it; the sequence of reads must still match the sender's field order.
            Game.instance.characters[i].setPart((short) 10, Game.instance.characters[i].avatarHeadAnimTimer3);
            Game.instance.characters[i].setPart((short) 11, buf.readShort());
            Game.instance.characters[i].setPart((short) 12, buf.readShort());
            Game.instance.characters[i].setPart((short) 13, buf.readShort());
            Game.instance.characters[i].setPart((short) 15, buf.readShort());
            buf.readShort();
            // copyBodyFields runs after all parts are set, so it sees every value from the record.
            Game.instance.characters[i].copyBodyFields();
        }

        Game.setScroll(30, 33);
        Game.instance.setState((byte) 10, false);
    }


	/**
	 * Builds the outgoing packet for the given command id; unknown commands yield null.
	 */
	public static byte[] buildPacket(int commandId) {
		// packet stays null for command ids with no case and for command 160 when nothing needs
		// sending, so callers can receive null.
		byte[] packet = null;
		DataBuffer db;
		new StringBuffer().append("send----- commID = ").append(commandId).toString();
		switch (commandId) {

		// Registration request: account, password, answer, the text "1" and the server id, all as
		// strings.
		case 1: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.accountName);
			db.writeString(Game.instance.accountPassword);
			db.writeString(Game.instance.answer);
			db.writeString(String.valueOf(1));
			db.writeString(ClientConfig.serverId);
			packet = db.toByteArray();
			break;
		}

		// Login request: account, password, session id and client version.
		case 2: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.accountName);
			db.writeString(Game.instance.accountPassword);
			db.writeLong(Game.instance.sessionId);
			db.writeString(Game.version);
			packet = db.toByteArray();
			break;
		}

		// Character list request: the account name, two ints from Game and the server id.
		case 3: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.accountName);
			db.writeInt(Game.instance.cursorDepth);
			db.writeInt(Game.instance.focusRow);
			db.writeString(ClientConfig.serverId);

			packet = db.toByteArray();
			break;
		}
		// Character creation: the name comes from Game.statusText, and the variants and head frame
		// go as decimal strings, the same text form that case 4 of handlePacket parses back with
		// Byte.parseByte.
		case 4: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.statusText);
			db.writeString(
					String.valueOf(Game.instance.characters[Game.instance.selectedSlot].avatarVariant));
			db.writeString(String.valueOf(
					Game.instance.characters[Game.instance.selectedSlot].hairVariant));
			db.writeString(String.valueOf(Game.instance.characters[Game.instance.selectedSlot].headAnimFrame));
			packet = db.toByteArray();
			break;
		}
		case 5: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(
					Game.instance.characters[Game.instance.selectedSlot].playerId);
			db.writeString(Game.instance.accountInput);
			packet = db.toByteArray();
			break;
		}
		// Enter-game request. The map id is cast to a byte, so ids above 127 wrap. The chosen
		// character's id is also saved as roleId, which the NPC image and sprite requests write.
		case 6: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.characters[Game.instance.selectedSlot].playerId);
			db.writeByte(
					(byte) Game.instance.characters[Game.instance.selectedSlot].mapId);
			new StringBuffer().append("role id=====")
					.append(Game.instance.characters[Game.instance.selectedSlot].playerId).toString();
			Game.instance.roleId = Game.instance.characters[Game.instance.selectedSlot].playerId;
			new StringBuffer().append("area=====")
					.append(Game.instance.characters[Game.instance.selectedSlot].mapId).toString();
			db.writeLong(Game.instance.sessionId);

			packet = db.toByteArray();
			break;
		}
		// The same id and byte map id as command 6, without the session id.
		case 7: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(
					Game.instance.characters[Game.instance.selectedSlot].playerId);
			db.writeByte(
					(byte) Game.instance.characters[Game.instance.selectedSlot].mapId);

			packet = db.toByteArray();
			break;
		}
		case 10:
			return GameHud.getInstance().buildStatePacket(commandId);
		case 11:
			return GameHud.buildMapRequest(commandId);
		case 12: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.instance.regAccount);
			db.writeString(Game.instance.regExtra);
			db.writeString(Game.instance.regPassword);

			packet = db.toByteArray();
			break;
		}

		case 13: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.instance.loginName);

			db.writeString(Game.instance.loginPassword);

			packet = db.toByteArray();
			break;
		}
		// Commands 16 and 71 use sendRoleConfirm, and 17 to 22 and 70 use sendRoleRequest; both
		// write command, player id and session id.
		case 16:
			return sendRoleConfirm(commandId);
		case 17:
			return sendRoleRequest(commandId);
		case 18:
			return sendRoleRequest(commandId);
		case 19:
			return sendRoleRequest(commandId);
		case 20:
			return sendRoleRequest(commandId);
		case 21:
			return sendRoleRequest(commandId);
		case 22:
			return sendRoleRequest(commandId);
		case 23: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			new StringBuffer().append("role id============").append(Game.instance.currentPlayer.playerId).toString();
			packet = db.toByteArray();
			break;
		}
		// A zero byte and a zero short go before the enhance and star levels.
		case 24: {
			int roleid = 0;
			byte itemid = 0;
			db = new DataBuffer();
			db.writeShort(commandId);

			db.writeByte(itemid);
			db.writeShort((short) roleid);
			db.writeInt(Game.instance.currentPlayer.enhanceLevel);
			db.writeInt(Game.instance.currentPlayer.starLevel);
			packet = db.toByteArray();
			break;
		}
		case 25:
			return sendEquipmentSlots(commandId);
		case 26:
			return buildBagItemsPacket(commandId);
		case 27: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(Game.instance.currentPlayer.learnedSkillId);
			packet = db.toByteArray();
			break;
		}
		// Skill upgrade request: the current skill's number and level go as decimal strings, the
		// proficiency as an int.
		case 28: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(String.valueOf(Game.instance.currentPlayer.getCurrentSkill().skillNumber));
			db.writeString(String.valueOf(Game.instance.currentPlayer.getCurrentSkill().skillLevel));
			db.writeInt(Game.instance.currentPlayer.getCurrentSkill().proficiency);
			packet = db.toByteArray();
			break;
		}
		case 29: {
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}

		// Item use: the pending item's id and the itemPending value. The reply is case 30 of
		// handlePacket.
		case 30: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.pendingItemId);
			db.writeInt(Game.instance.currentPlayer.itemPending);
			packet = db.toByteArray();
			break;
		}
		case 31:
			db = new DataBuffer();
			db.writeShort(commandId);

			db.writeString(Game.instance.chatState.endTime);
			db.writeString(Game.instance.chatState.headerText);
			packet = db.toByteArray();
			break;
		// Answer to a team invite: the flag, then the first queued invite split at the first colon
		// into a numeric id and a trimmed name. For "abc:42" the id is 42 and the name "abc".
		case 32:
		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeBoolean(Game.instance.blacklistBadgeVisible);
			// entries are stored as "name:id"
			String strRole = (String) Game.instance.chatState.invites.elementAt(0);
			long idRole = Long.parseLong(strRole.substring(strRole.indexOf(":") + 1, strRole.length()));
			strRole = strRole.substring(0, strRole.indexOf(":"));
			db.writeLong(idRole);
			db.writeString(strRole.trim());
			packet = db.toByteArray();
			break;
		}
		case 33:
		{
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
		}
			break;
		case 34:
			return buildShortcutsPacket(commandId);
		case 35: {
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}
		// Commands 36 and 39 write the selected team member's timestamp and name; 39 also shows
		// the wait indicator first.
		case 36: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].timestamp);
			db.writeString(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].ownerName);
			new StringBuffer().append(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].ownerName)
					.append("  MainCanvas.mc.gu.teamer[MainCanvas.mc.gu.iListCur].strName").toString();
			packet = db.toByteArray();
			break;
		}
		case 37:
			return GameHud.buildInviteReply(commandId);
		case 38:
			return GameHud.buildNoticePacket(commandId);

		case 39: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].timestamp);
			db.writeString(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].ownerName);
			new StringBuffer().append(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].ownerName)
					.append("  MainCanvas.mc.gu.teamer[MainCanvas.mc.gu.iListCur].strName").toString();
			packet = db.toByteArray();
			break;
		}
		// The current map id as one byte, cut the same way as in command 6.
		case 40: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeByte(
					(byte) Game.instance.currentPlayer.mapId);
			packet = db.toByteArray();
			break;
		}
		// Commands 43, 44 and 46 each write only the task id from actionPanel.
		case 43: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(Game.instance.actionPanel.getTaskId());
			packet = db.toByteArray();
			break;
		}
		case 44: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(Game.instance.actionPanel.getTaskId());
			packet = db.toByteArray();
			break;
		}
		case 45: {
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}
		case 46: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(Game.instance.actionPanel.getTaskId());
			new StringBuffer().append("cur task id:===").append(Game.instance.actionPanel.getTaskId()).toString();
			packet = db.toByteArray();
			break;
		}
		// The hovered NPC's animId goes as an int, and the wait indicator is shown after the bytes
		// are built.
		case 47: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeInt(GameHud.getInstance().getHoveredNpc().animId);
			packet = db.toByteArray();
			Game.instance.showNetworkWait();
			break;
		}
		// The body depends on tradeMode. -1 sends the hovered NPC's animId, the id of the item at
		// bagIndex in sellItems and a zero long; 0 sends the trade target's id, a zero short and a
		// name from the primary or secondary list at tradeCursor; 1 sends the target player and
		// the selected item's serial; 3 sends the hero's id and the mail item serial. Any other
		// mode sends only the command.
		case 48: {
			db = new DataBuffer();
			db.writeShort(commandId);
			if (Game.instance.tradeMode == -1) {
				db.writeLong(GameHud.getInstance().getHoveredNpc().animId);
				byte bagSlot = Game.instance.chatState.bagIndex;
				db.writeShort(GameHud.getInstance().sellItems[bagSlot].itemId);
				db.writeLong(0L);
			} else if (Game.instance.tradeMode == 0) {
				db.writeLong(Game.instance.chatState.tradeTarget.id);
				db.writeShort(0);
				if (Game.instance.chatState.tradeListType == 1) {
					db.writeString(Game.instance.chatState.primaryList[Game.instance.chatState.tradeCursor]);
				} else if (Game.instance.chatState.tradeListType == 2) {
					db.writeString(Game.instance.chatState.secondaryList[Game.instance.chatState.tradeCursor]);
				}
			} else if (Game.instance.tradeMode == 1) {
				db.writeLong(Game.instance.currentPlayer.targetPlayerId);
				db.writeShort(0);
				db.writeLong(Game.instance.chatState.selectedItem.serialNumber);
			} else if (Game.instance.tradeMode == 3) {
				db.writeLong(Game.instance.currentPlayer.playerId);
				db.writeShort(0);
				db.writeLong(GameHud.getInstance().mailItemSerial);
			}
			packet = db.toByteArray();
			Game.instance.showNetworkWait();
			break;
		}
		// Commands 49 and 50 take their bodies from GameHud's buy and sell lists and show the wait
		// indicator after building.
		case 49: {
			db = new DataBuffer();
			db.writeShort(commandId);
			GameHud.getInstance().writeBuyList(db);
			packet = db.toByteArray();
			Game.instance.showNetworkWait();
			break;
		}
		case 50: {
			db = new DataBuffer();
			db.writeShort(commandId);
			GameHud.getInstance().writeSellList(db);
			packet = db.toByteArray();
			Game.instance.showNetworkWait();
			break;
		}
		case 51:
			return GameHud.buildChatPacket(commandId);
		case 52: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(GameHud.getInstance().questId);
			packet = db.toByteArray();

			break;
		}
		// buyMenuImage 0 writes id 0 and the trade target's nameTag; any other value writes the
		// selected team member's timestamp and name.
		case 53:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			if (Game.instance.buyMenuImage == 0) {
				db.writeLong(0);
				db.writeString(Game.instance.chatState.tradeTarget.nameTag);
			} else {
				db.writeLong(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].timestamp);
				db.writeString(Game.instance.chatState.teamMembers[Game.instance.chatState.selectedIndex].ownerName);
			}
			packet = db.toByteArray();
			break;
		}

		// The current map as one byte, then the hero's x and y.
		case 60:
		{

			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeByte((byte) Game.instance.currentPlayer.mapId);
			db.writeInt(
					Game.instance.currentPlayer.getPosX());
			db.writeInt(
					Game.instance.currentPlayer.getPosY());
			packet = db.toByteArray();
			break;
		}
		// Profile fields from hiddenLabels. The two fixed labels checked first map the age to 0
		// and 30; any other label must parse as a byte or parseByte throws.
		case 61: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.instance.chatState.hiddenLabels[0]);
			byte age = 0;
			if (Game.instance.chatState.hiddenLabels[1].equals("保密"))
				age = 0;
			else if (Game.instance.chatState.hiddenLabels[1].equals("30岁以上"))
				age = (byte) 30;
			else
				age = Byte.parseByte(Game.instance.chatState.hiddenLabels[1]);
			db.writeByte(age);
			db.writeString(Game.instance.chatState.hiddenLabels[2]);
			db.writeString(Game.instance.chatState.hiddenLabels[3]);
			db.writeString(Game.instance.chatState.defaultSignature);
			packet = db.toByteArray();
			break;
		}
		case 62:
		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeByte(
					(byte) Game.instance.currentPlayer.mapId);
			packet = db.toByteArray();
			break;
		}
		// The wait indicator is shown before sendStallOpen builds the body.
		case 63:
			Game.instance.showNetworkWait();
			return sendStallOpen(commandId);

		case 64: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}

		// Writes the hero's name, the target player's id and Game.statusText.
		case 65: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.instance.currentPlayer.playerName);
			db.writeLong(Game.instance.currentPlayer.targetPlayerId);
			db.writeString(Game.statusText);
			packet = db.toByteArray();
			break;
		}

		// Offer for a stall item: the hero's name and the target player, then the selected item's
		// serial, id, count and stackLimit.
		case 66: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.instance.currentPlayer.playerName);
			db.writeLong(Game.instance.currentPlayer.targetPlayerId);
			ItemInfo item = Game.instance.chatState.selectedItem;

			db.writeLong(item.serialNumber);
			db.writeShort(item.itemId);
			db.writeShort(item.count);
			db.writeInt(item.stackLimit);
			packet = db.toByteArray();
			break;
		}
		case 70:
			return sendRoleRequest(commandId);
		case 71:
			return sendRoleConfirm(commandId);

		case 72: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}

		case 73: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			// The selected item's iconId goes as a decimal string and its group as a byte, ahead
			// of the group-dependent fields.
			db.writeString(String.valueOf(Game.instance.chatState.selected.iconId));
			db.writeByte((byte) Game.instance.chatState.selected.group);
			// With group 1, a short and a byte chosen by selectedIndex follow. Index 0 always
			// pairs defense with 100, and indexes outside 0 to 2 send 0 and 0. Otherwise the typed
			// input must parse as an integer, or parseInt throws.
			if (Game.instance.chatState.selected.group == 1) {
				short fp = 0;
				byte vip = 0;

				if (Game.instance.chatState.selectedIndex == 0) {
					fp = Game.instance.chatState.selected.defense;
					vip = 100;
				} else if (Game.instance.chatState.selectedIndex == 1) {
					fp = Game.instance.chatState.selected.hp;
					vip = Game.instance.chatState.selected.tier;
				} else if (Game.instance.chatState.selectedIndex == 2) {
					fp = Game.instance.chatState.selected.speed;
					vip = Game.instance.chatState.selected.slot;
				}

				db.writeShort(fp);
				db.writeByte(vip);
			} else {
				db.writeShort(Integer.parseInt(Game.statusText));
			}
			packet = db.toByteArray();
			break;
		}
		case 74: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}

		// expireTime goes as a decimal string. Commands 76 and 77 put the index findIndex gives
		// for the iconId, plus one, in front of it.
		case 75:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(String.valueOf(Game.instance.chatState.selected.expireTime));
			packet = db.toByteArray();
			break;
		}
		case 76: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeInt(
					Game.instance.chatState.findIndex(Game.instance.chatState.selected.iconId) + 1);
			db.writeString(String.valueOf(Game.instance.chatState.selected.expireTime));
			packet = db.toByteArray();
			break;
		}

		case 77:
		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeInt(
					Game.instance.chatState.findIndex(Game.instance.chatState.selected.iconId) + 1);
			db.writeString(String.valueOf(Game.instance.chatState.selected.expireTime));
			packet = db.toByteArray();
			break;
		}
		case 79:
			return buildNpcImageRequest(commandId);

		// Commands 100 to 102 carry only the hero's id and display name.
		case 100: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			packet = db.toByteArray();
			break;
		}
		case 101: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			packet = db.toByteArray();
			break;
		}
		case 102: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			packet = db.toByteArray();
			break;

		}
		// Friend request: the hero's id and name, then the target id as a decimal string and the
		// target name.
		case 103: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			db.writeString(String.valueOf(Game.instance.chatState.addFriendId));
			db.writeString(Game.instance.chatState.addFriendName);
			packet = db.toByteArray();
			break;
		}
		case 104: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			db.writeString(Game.instance.chatState.targetIdText);
			db.writeString(Game.instance.chatState.pendingName);

			packet = db.toByteArray();
			break;
		}
		case 105: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			db.writeString(String.valueOf(Game.instance.chatState.chatTargetId));
			db.writeString(Game.instance.chatState.chatTargetName);

			packet = db.toByteArray();
			break;
		}
		// The inputMode byte, lastPing, lobbyName and the trimmed text of inputField.
		case 106: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeByte(Game.instance.inputMode);
			db.writeLong(Game.instance.lastPing);
			db.writeString(Game.instance.lobbyName);
			db.writeString(Game.instance.inputField.getString().trim());

			packet = db.toByteArray();
			break;
		}
		case 107: {

			db = new DataBuffer();
			db.writeShort(commandId);
			// When friendTab is neither 0 nor 1 and no name was added, the previous call's
			// currentId and currentName are sent again.
			if (Game.instance.addedName) {
				currentName = Game.instance.chatState.playerName;
				currentId = Game.instance.chatState.playerId;
			} else {
				int pos;
				switch (Game.instance.chatState.friendTab) {
				case 0: {

					// The list index is pageBase + pageOffset; tab 0 reads itemIds and itemNames,
					// tab 1 the alt arrays.
					pos = Game.instance.chatState.pageBase + Game.instance.chatState.pageOffset;
					currentId = Game.instance.chatState.itemIds[pos];
					currentName = Game.instance.chatState.itemNames[pos][0];
					break;
				}
				case 1: {
					pos = Game.instance.chatState.pageBase + Game.instance.chatState.pageOffset;
					currentId = Game.instance.chatState.altItemIds[pos];
					currentName = Game.instance.chatState.altItemNames[pos][0];

					break;
				}

				}
			}
			db.writeLong(currentId);
			db.writeString(currentName);
			new StringBuffer().append("command = + ").append(commandId).append("  id==").append(currentId)
					.append("  name=").append(currentName).toString();
			packet = db.toByteArray();
			break;
		}
		case 108: {

			db = new DataBuffer();
			db.writeShort(commandId);

			int pos;
			String targetName = null;
			long targetId = 0;

			pos = 0;

			// If friendTab is neither 0 nor 1, the packet carries id 0 and a null name.
			switch (Game.instance.chatState.friendTab) {
			case 0: {
				pos = Game.instance.chatState.pageBase + Game.instance.chatState.pageOffset;
				targetId = Game.instance.chatState.itemIds[pos];
				targetName = Game.instance.chatState.itemNames[pos][0];
				break;
			}
			case 1: {
				pos = Game.instance.chatState.pageBase + Game.instance.chatState.pageOffset;
				targetId = Game.instance.chatState.altItemIds[pos];
				targetName = Game.instance.chatState.altItemNames[pos][0];

				break;
			}

			}

			db.writeLong(targetId);
			db.writeString(targetName);

			// fyfsize is 1 while the screen is in state -10 and 2 otherwise.
			byte fyfsize;
			if (Game.currentState == -10) {
				fyfsize = 1;
			} else {
				fyfsize = 2;
			}
			db.writeByte(fyfsize);

			// gapY + 1 is sent, and the entry's remaining count becomes maxTabs - gapY - 1, or 0
			// once gapY + 1 reaches maxTabs. With maxTabs 5 and gapY 1 the count is 3 and flagA 1;
			// with gapY 4 it is 0 and flagA 0.
			db.writeInt(Game.instance.chatState.gapY + 1);
			switch (Game.instance.chatState.friendTab) {
			case 0: {

				pos = Game.instance.chatState.pageBase + Game.instance.chatState.pageOffset;
				Game.instance.chatState.cellValues2[pos][2] = (byte) ((Game.instance.chatState.gapY + 1
						< Game.instance.chatState.maxTabs) ? (Game.instance.chatState.maxTabs - Game.instance.chatState.gapY - 1)
								: 0);
				Game.instance.chatState.flagA = (byte) ((Game.instance.chatState.cellValues2[pos][2] > 0) ? 1 : 0);
				break;
			}
			case 1: {

				pos = Game.instance.chatState.pageBase + Game.instance.chatState.pageOffset;

				Game.instance.chatState.altItemFlags[pos][2] = (byte) ((Game.instance.chatState.gapY + 1
						< Game.instance.chatState.maxTabs) ? (Game.instance.chatState.maxTabs - Game.instance.chatState.gapY - 1)
								: 0);
				Game.instance.chatState.flagA = (byte) ((Game.instance.chatState.altItemFlags[pos][2] > 0) ? 1 : 0);

				break;
			}

			}

			packet = db.toByteArray();
			break;
		}

		case 109: {

			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}
		// Null title and text are replaced by empty strings and stored back into GameHud before
		// writing.
		case 110:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(GameHud.getInstance().mailReceiverId);
			db.writeString(GameHud.getInstance().mailReceiverName);
			if (GameHud.getInstance().mailTitle == null)
				GameHud.getInstance().mailTitle = "";
			db.writeString(GameHud.getInstance().mailTitle);
			if (GameHud.getInstance().mailText == null)
				GameHud.getInstance().mailText = "";
			db.writeString(GameHud.getInstance().mailText);
			db.writeLong(GameHud.getInstance().mailItemSerial);
			db.writeInt(GameHud.getInstance().mailMoney);
			db.writeByte(GameHud.getInstance().mailItemType);
			db.writeByte(GameHud.getInstance().mailSendCount);

			new StringBuffer().append("sendplayerid==========").append(GameHud.getInstance().mailReceiverId).toString();
			new StringBuffer().append("sendplayername========").append(GameHud.getInstance().mailReceiverName).toString();
			new StringBuffer().append("sendmailtitle=========").append(GameHud.getInstance().mailTitle).toString();
			new StringBuffer().append("sendmailcontent=======").append(GameHud.getInstance().mailText).toString();
			new StringBuffer().append("senditemsequence======").append(GameHud.getInstance().mailItemSerial)
					.toString();
			new StringBuffer().append("sendmoney=============").append(GameHud.getInstance().mailMoney).toString();
			new StringBuffer().append("senditemtype==========").append(GameHud.getInstance().mailItemType)
					.toString();
			new StringBuffer().append("senditemsendnum=======").append(GameHud.getInstance().mailSendCount).toString();
			packet = db.toByteArray();
			break;
		}
		// lastSelection, which case 116 of handlePacket resets to 0 before it sends this command.
		case 111: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeInt(GameHud.getInstance().lastSelection);
			packet = db.toByteArray();
			break;
		}
		case 112: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(GameHud.getInstance().mailId);
			new StringBuffer().append("send mail id==============").append(GameHud.getInstance().mailId)
					.toString();
			packet = db.toByteArray();
			break;
		}
		// The attachment request names the mail, its item serial and item type, and shows the wait
		// indicator first.
		case 113: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(GameHud.getInstance().mailId);
			db.writeLong(GameHud.getInstance().mailItemSerial);
			db.writeByte(GameHud.getInstance().mailItemType);

			new StringBuffer().append("curmailid==========").append(GameHud.getInstance().mailId).toString();
			new StringBuffer().append("curitemsequence====").append(GameHud.getInstance().mailItemSerial)
					.toString();
			new StringBuffer().append("curitemtype========").append(GameHud.getInstance().mailItemType).toString();

			packet = db.toByteArray();
			break;
		}
		case 114: {

			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(GameHud.getInstance().mailId);
			new StringBuffer().append("del mail id========").append(GameHud.getInstance().mailId).toString();
			packet = db.toByteArray();
			break;
		}
		case 116:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}
		case 117:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(GameHud.getInstance().mailId);
			packet = db.toByteArray();
			break;
		}
		case 118:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(GameHud.getInstance().mailId);
			db.writeLong(GameHud.getInstance().mailItemSerial);
			packet = db.toByteArray();
			break;
		}
		case 119:
			return buildNpcSpriteRequest(commandId);
		case 120:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			db.writeString(Game.instance.chatState.targetIdText);
			db.writeString(Game.instance.chatState.pendingName);

			packet = db.toByteArray();
			break;
		}
		case 121:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeString(
					Game.instance.currentPlayer.displayName);
			db.writeString(Game.instance.chatState.targetIdText);
			db.writeString(Game.instance.chatState.pendingName);

			packet = db.toByteArray();
			break;
		}

		// The NPC is looked up by chatState.detailWidth; command 132 uses the hovered NPC instead.
		// Both write hero id, the NPC's animId, the map id and the NPC's tile position.
		case 130: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			Npc n = GameHud.getInstance().findNpcById(Game.instance.chatState.detailWidth);
			db.writeInt(n.animId);
			db.writeInt(Game.instance.currentPlayer.mapId);
			db.writeInt(n.tileX);
			db.writeInt(n.tileY);
			packet = db.toByteArray();
			break;
		}
		case 132:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			Npc n = GameHud.getInstance().getHoveredNpc();
			db.writeInt(n.animId);
			db.writeInt(Game.instance.currentPlayer.mapId);
			db.writeInt(n.tileX);
			db.writeInt(n.tileY);
			packet = db.toByteArray();
			break;
		}
		case 133:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.instance.chatState.levelShort);
			packet = db.toByteArray();
			break;
		}
		// Two bytes from entryValues at row categoryIndex + gapX, columns 0 and 1.
		case 134:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeByte((byte) Game.instance.chatState.entryValues[Game.instance.chatState.categoryIndex
					+ Game.instance.chatState.gapX][0]);
			db.writeByte((byte) Game.instance.chatState.entryValues[Game.instance.chatState.categoryIndex
					+ Game.instance.chatState.gapX][1]);
			packet = db.toByteArray();
			break;
		}
		// The command and header (action, hero id, itemCost) are written only for pendingAction 1
		// to 9; for any other action the packet holds no bytes. Actions 2 and 4 append addedStones
		// and actions 6 and 8 append a 1.
		case 135:

		{
			db = new DataBuffer();
			if (Game.instance.chatState.pendingAction == 1 || Game.instance.chatState.pendingAction == 2
					|| Game.instance.chatState.pendingAction == 3 || Game.instance.chatState.pendingAction == 4
					|| Game.instance.chatState.pendingAction == 5 || Game.instance.chatState.pendingAction == 6
					|| Game.instance.chatState.pendingAction == 7 || Game.instance.chatState.pendingAction == 8
					|| Game.instance.chatState.pendingAction == 9) {
				db.writeShort(commandId);
				db.writeByte(Game.instance.chatState.pendingAction);

				db.writeLong(Game.instance.currentPlayer.playerId);
				db.writeLong(Game.instance.chatState.itemCost);

			}
			if (Game.instance.chatState.pendingAction == 2 || Game.instance.chatState.pendingAction == 4)
				db.writeByte((byte) Game.instance.chatState.addedStones);
			if (Game.instance.chatState.pendingAction == 6 || Game.instance.chatState.pendingAction == 8)
				db.writeByte((byte) 1);
			packet = db.toByteArray();
			break;
		}

		// Hero id, a zero long and the byte 1.
		case 150: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeLong(0);

			db.writeByte((byte) 1);
			packet = db.toByteArray();
			break;
		}
		// Commands 151, 153 and 155 send nextIndex + 1, so an index of 0 goes out as 1; 153 writes
		// that byte twice.
		case 151:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeByte((byte) (Game.instance.currentPlayer.nextIndex + 1));
			db.writeLong(Game.instance.chatState.selectedItem.serialNumber);
			db.writeByte((byte) Game.instance.chatState.selectedItem.count);
			packet = db.toByteArray();
			break;
		}
		case 152:
			return buildDepotTakePacket(commandId);
		case 153:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeByte((byte) (Game.instance.currentPlayer.nextIndex + 1));
			db.writeByte((byte) (Game.instance.currentPlayer.nextIndex + 1));
			packet = db.toByteArray();
			break;
		}

		case 154: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			packet = db.toByteArray();
			break;
		}
		case 155:

		{
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.instance.currentPlayer.playerId);
			db.writeByte((byte) (Game.instance.currentPlayer.nextIndex + 1));
			db.writeByte((byte) (Game.instance.chatState.getCount() + 1));
			db.writeLong(Game.instance.chatState.selectedItem.serialNumber);
			packet = db.toByteArray();
			break;
		}
		// Hero state report. States 0, 1, 3, 6 and 7 are sent as the same number, followed by
		// position and direction; any other state, or no current player, leaves the result null.
		case 160: {
			packet = null;
			if (null != Game.instance.currentPlayer) {
				boolean needSend = true;
				int animation = -1;
				String aniName = "";

				int curX = Game.instance.currentPlayer.getPosX();
				int curY = Game.instance.currentPlayer.getPosY();

				switch (Game.instance.currentPlayer.getState()) {
				case 0: {
					animation = 0;
					aniName = "站立";
					break;
				}
				case 1: {
					animation = 1;
					aniName = "行走";
					break;
				}
				case 3: {
					animation = 3;
					aniName = "跳起";
					break;
				}
				case 6: {
					animation = 6;
					aniName = "坐下";
					break;
				}
				case 7: {
					animation = 7;
					aniName = "跌落";
					break;
				}
				default: {
					needSend = false;
					break;
				}
				}

				if (needSend) {
					new StringBuffer().append("主角状态通知，C->S：进入[").append(aniName).append(":").append(animation)
							.append("]，坐标：").append(curX).append(",").append(curY).append(" 方向：")
							.append(Game.instance.currentPlayer.direction).toString();
					db = new DataBuffer();
					db.writeShort(commandId);
					db.writeByte((byte) animation);
					db.writeInt(curX);
					db.writeInt(curY);
					db.writeByte((byte) Game.instance.currentPlayer.direction);
					packet = db.toByteArray();
				}
			}
			break;
		}
		// Reports the hero entering or leaving a platform: inWater 1 goes as 1, anything else as
		// 2. While jumping, x moves 8 in the facing direction, so x 100 becomes 108 for direction
		// 0 and 92 for any other direction.
		case 161: {
			int hcurX = Game.instance.currentPlayer.getPosX();
			if (Game.instance.currentPlayer.jumping) {
				hcurX += (Game.instance.currentPlayer.direction == 0 ? 8 : -8);
			}
			StringBuffer trace = new StringBuffer().append("主角进入／离开电梯通知，C->S：")
					.append(Game.instance.currentPlayer.inWater == 1 ? "进入" : "离开").append("[电梯index:");
			Camera.getInstance().update();
			trace.append(Camera.selectedPlatformIndex).append("]，坐标：").append(hcurX).append(",")
					.append(Game.instance.currentPlayer.getPosY()).append(" 方向：")
					.append(Game.instance.currentPlayer.direction).toString();
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeByte((byte) (Game.instance.currentPlayer.inWater == 1 ? 1 : 2));
			db.writeInt(hcurX);
			db.writeInt(Game.instance.currentPlayer.getPosY());
			db.writeByte((byte) Game.instance.currentPlayer.direction);
			// Camera.update runs again right before selectedPlatformIndex is written, so the byte
			// reflects the current camera state.
			Camera.getInstance().update();
			db.writeByte((byte) Camera.selectedPlatformIndex);
			packet = db.toByteArray();
			break;
		}
		case 162:
			return sendAttack(commandId);
		case 163:

		{
			return sendSwitchPoint(commandId);
		}

		case 180:
			return buildMonsterListRequest(commandId);
		case 190:

		{
			// needsRefresh is cleared only after the packet is built.
			packet = buildRoleCheckPacket(commandId);
			Game.instance.currentPlayer.needsRefresh = false;
			break;
		}

		case 195:
			return buildFullPacket(commandId);
		case 196:
			return buildFlagsRequest(commandId);
		case 197:
			return buildServerLevelPacket(commandId);

		// The wait indicator is shown before the bytes are built.
		case 254: {
			Game.instance.showNetworkWait();
			db = new DataBuffer();
			db.writeShort(commandId);
			packet = db.toByteArray();
			break;
		}
		default:
			break;
		}
		return packet;
	}
    private static int requestState = 0;
    private static boolean waiting;
    private static String pendingMessage;
    private static short pendingId;
    private static Monster[] monsterTemplates;

    /**
     * Portal use inside a map: hero position, direction and portalIndex as one byte.
     */
    private static byte[] sendSwitchPoint(int msgId) {
        new StringBuffer()
                .append("\u4e3b\u89d2\u4f7f\u7528\u5730\u56fe\u5185\u5207\u6362\u70b9\u901a\u77e5\uff0cC->S\uff1a[\u5207\u6362\u70b9index:")
                .append(Game.instance.currentPlayer.portalIndex).append("]\uff0c\u5750\u6807\uff1a")
                .append(Game.instance.currentPlayer.getPosX()).append(",")
                .append(Game.instance.currentPlayer.getPosY()).append(" \u65b9\u5411\uff1a")
                .append(Game.instance.currentPlayer.direction).toString();
        DataBuffer out = new DataBuffer();
        out.writeShort(msgId);
        out.writeInt(Game.instance.currentPlayer.getPosX());
        out.writeInt(Game.instance.currentPlayer.getPosY());
        out.writeByte(Game.instance.currentPlayer.direction);
        out.writeByte((byte) Game.instance.currentPlayer.portalIndex);
        return out.toByteArray();
    }

    /**
     * Attack report: phase, position and direction. Phase 1 adds the current skill id; phase 3
     * adds the skill id, a target count and each target's monsterId. Only the ids are sent; the
     * range test below interrupts the local monster and does not change the packet.
     */
    private static byte[] sendAttack(int msgId) {
        DataBuffer out = new DataBuffer();
        out.writeShort(msgId);
        out.writeByte(Game.instance.currentPlayer.attackPhase);
        out.writeInt(Game.instance.currentPlayer.getPosX());
        out.writeInt(Game.instance.currentPlayer.getPosY());
        out.writeByte(Game.instance.currentPlayer.direction);
        new StringBuffer().append("\u4e3b\u89d2\u653b\u51fb\u901a\u77e5\uff0cC->S\uff1a[\u653b\u51fb\u72b6\u6001:")
                .append(Game.instance.currentPlayer.attackPhase).append("]\uff0c\u5750\u6807\uff1a")
                .append(Game.instance.currentPlayer.getPosX()).append(",")
                .append(Game.instance.currentPlayer.getPosY()).append(" \u65b9\u5411\uff1a")
                .append(Game.instance.currentPlayer.direction).toString();
        switch (Game.instance.currentPlayer.attackPhase) {
            case 1:
                out.writeShort(currentSkillId());
                new StringBuffer().append(" \u6280\u80fd\u7f16\u53f7\uff1a").append(currentSkillId()).toString();
                break;
            case 3:
                out.writeShort(currentSkillId());
                new StringBuffer().append(" \u6280\u80fd\u7f16\u53f7\uff1a").append(currentSkillId()).toString();
                Vector targets = findAttackTargets();
                out.writeByte((byte) targets.size());
                new StringBuffer().append(" \u88ab\u653b\u51fb\u76ee\u6807\u6570\u91cf\uff1a").append(targets.size())
                        .append(" {").toString();
                for (int i = 0; i < targets.size(); i++) {
                    Monster monster = (Monster) targets.elementAt(i);
                    out.writeLong(monster.monsterId);
                    byte attackType = Game.instance.currentPlayer.avatarVariant;
                    int heroX = Game.instance.currentPlayer.getPosX();
                    int heroY = Game.instance.currentPlayer.getPosY();
                    byte direction = Game.instance.currentPlayer.direction;
                    short skillId = currentSkillId();
                    // The target is hit when it lies on the same row and within range in front of the hero
                    boolean hit = false;
                    // Monsters for which animator.isActive(8) is true are never interrupted.
                    if (!monster.animator.isActive(8)) {
                        int range = monster.getRangeFor(attackType, skillId);
                        // The hit test needs the same row within 8 and a distance below the range
                        // from getRangeFor. findAttackTargets keeps only monsters on the facing
                        // side, so the difference is not negative. Facing direction 0 with hero x
                        // 100, monster x 60 and range 50: 100 - 60 = 40 < 50, a hit.
                        if (Math.abs(heroY - monster.posY) < 8) {
                            if (direction == 0) {
                                if (heroX - monster.posX < range) {
                                    hit = true;
                                }
                            } else if (monster.posX - heroX < range) {
                                hit = true;
                            }
                        }
                    }
                    if (hit) {
                        monster.interrupt();
                    }
                    new StringBuffer().append(monster.monsterId).append(",").toString();
                }
                break;
            default:
                break;
        }
        return out.toByteArray();
    }

    /**
     * The skillNumber at skillIndex, or -1 when skillIndex is negative.
     */
    private static short currentSkillId() {
        if (Game.instance.currentPlayer.skillIndex >= 0) {
            return Game.instance.currentPlayer.skills[Game.instance.currentPlayer.skillIndex].skillNumber;
        }
        return -1;
    }

    // Monsters on the hero's row, in front of it and within half a screen
    private static Vector findAttackTargets() {
        // The facing-side test includes equal x, and half the screen width is an integer division:
        // with screenWidth 240 a monster 120 away still counts and one 121 away does not.
        Vector targets = new Vector();
        Vector monsters = Game.instance.monsters;
        PlayerCharacter hero = Game.instance.currentPlayer;
        if (monsters != null) {
            for (int i = 0; i < monsters.size(); i++) {
                Monster monster = (Monster) Game.instance.monsters.elementAt(i);
                int heroY = hero.getPosY();
                if ((Math.abs(monster.posY - heroY) > 8 ? false : !monster.isDead())
                        && (hero.direction == 0 ? monster.posX <= hero.getPosX() : monster.posX >= hero.getPosX())
                        && Math.abs(hero.getPosX() - monster.posX) <= Game.screenWidth / 2) {
                    targets.addElement(monster);
                }
            }
        }
        return targets;
    }

    /**
     * Stall open request: label, welcome text and title, null sent as empty, hero position, then
     * each item's serial, id, count and price.
     */
    private static byte[] sendStallOpen(int msgId) {
        DataBuffer out = new DataBuffer();
        out.writeShort(msgId);
        out.writeString(Game.instance.chatState.goodsLabel);
        out.writeString(Game.instance.chatState.welcomeText == null ? "" : Game.instance.chatState.welcomeText);
        out.writeString(Game.instance.chatState.currentTitle == null ? "" : Game.instance.chatState.currentTitle);
        out.writeInt(Game.instance.currentPlayer.getPosX());
        out.writeInt(Game.instance.currentPlayer.getPosY());
        int size = Game.instance.chatState.items.size();
        out.writeShort((short) size);
        for (int i = 0; i < size; i++) {
            ItemInfo item = (ItemInfo) Game.instance.chatState.items.elementAt(i);
            out.writeLong(item.serialNumber);
            out.writeShort(item.itemId);
            out.writeShort(item.count);
            out.writeInt(item.price);
        }
        return out.toByteArray();
    }

    private static void parseServerList(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        if (in.readByte() == 0) {
            Game.instance.mapOriginX = in.readInt();
            Game.instance.mapOriginY = in.readInt();
            byte zoneCount = in.readByte();
            // A zone count of 0 leaves the previous arrays in place, and a zone with no hosts
            // keeps null rows.
            if (zoneCount != 0) {
                Game.instance.serverIds = new String[zoneCount];
                Game.instance.serverNames = new String[zoneCount];
                Game.instance.chatRows = new String[zoneCount][];
                Game.instance.chatLines = new String[zoneCount][];
                Game.instance.dataRows = new String[zoneCount][];
                Game.instance.levels = new byte[zoneCount][];
                for (int i = 0; i < zoneCount; i++) {
                    Game.instance.serverNames[i] = in.readString();
                    Game.instance.serverIds[i] = in.readString();
                    byte hostCount = in.readByte();
                    if (hostCount != 0) {
                        Game.instance.chatRows[i] = new String[hostCount];
                        Game.instance.chatLines[i] = new String[hostCount];
                        Game.instance.dataRows[i] = new String[hostCount];
                        Game.instance.levels[i] = new byte[hostCount];
                        for (int j = 0; j < hostCount; j++) {
                            Game.instance.chatRows[i][j] = in.readString();
                            Game.instance.chatLines[i][j] = in.readString();
                            Game.instance.dataRows[i][j] = String.valueOf(new StringBuffer().append("socket://").append(in.readInt())
                                    .append(".").append(String.valueOf(in.readInt())).append(".")
                                    .append(String.valueOf(in.readInt())).append(".").append(String.valueOf(in.readInt()))
                                    .append(":").append(String.valueOf(in.readInt())).toString());
                            Game.instance.levels[i][j] = in.readByte();
                        }
                    }
                }
            }
            // Flags are reset and the list opens in state 9 only on the success path.
            Game.resetFlags();
            Game.setScroll(30, 33);
            Game.instance.serviceRepaints();
            Game.instance.setState((byte) 9, false);
            return;
        }
        Game.instance.setDetailLevel(0);
        UpdateNotice.show(Game.instance.midlet);
    }

    /**
     * Enter-map reply. loadPlayer reads the hero's fields first, then one serial per equipment
     * slot, with an item following only a non-zero serial, and one expire time per equip slot,
     * with count and max following only a non-zero time. Command 102 goes out before the slots are
     * read and command 29 after.
     */
    private static void parseEnterMap(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        Game.instance.loadPlayer(in);
        NetworkClient.getInstance().sendPacket(102);
        for (int i = 0; i < Game.instance.currentPlayer.equipment.length; i++) {
            long serial = in.readLong();
            if (serial != 0L) {
                ItemInfo item = new ItemInfo(in, serial);
                Game.instance.currentPlayer.equipment[i] = item;
                // applyItemStats runs for each worn item as it is read.
                Game.instance.currentPlayer.applyItemStats(item);
            }
        }
        for (int i = 0; i < Game.instance.currentPlayer.equipSlots.length; i++) {
            long expireTime = in.readLong();
            if (expireTime != 0L) {
                ItemData slot = new ItemData();
                slot.expireTime = expireTime;
                slot.count = in.readShort();
                slot.maxCount = in.readShort();
                Game.instance.currentPlayer.equipSlots[i] = slot;
            }
        }
        NetworkClient.getInstance().sendPacket(29);
        Game.setScroll(Game.scrollX, 20);
    }

    /**
     * sendRoleRequest and sendRoleConfirm write identical layouts.
     */
    private static byte[] sendRoleRequest(int msgId) {
        DataBuffer out = new DataBuffer();
        out.writeShort(msgId);
        out.writeLong(Game.instance.currentPlayer.playerId);
        out.writeLong(Game.instance.sessionId);
        return out.toByteArray();
    }

    private static byte[] sendRoleConfirm(int msgId) {
        DataBuffer out = new DataBuffer();
        out.writeShort(msgId);
        out.writeLong(Game.instance.currentPlayer.playerId);
        out.writeLong(Game.instance.sessionId);
        return out.toByteArray();
    }

    /**
     * Monster images: per type an animId and a length-prefixed image, given to every monster with
     * that animId. Command 70 is sent whether or not any type was present.
     */
    private static void parseMonsterImages(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        byte typeCount = in.readByte();
        new StringBuffer().append("----------------------down enemy data-----------------Enemy type num: ").append(typeCount)
                .toString();
        if (typeCount > 0) {
            Image[] images = new Image[typeCount];
            int[] animIds = new int[typeCount];
            for (int i = 0; i < typeCount; i++) {
                animIds[i] = in.readInt();
                images[i] = DrawUtils.createImage(in.readBytes(in.readShort()));
            }
            for (int i = 0; i < typeCount; i++) {
                for (int j = 0; j < Game.instance.monsters.size(); j++) {
                    Monster monster = (Monster) Game.instance.monsters.elementAt(j);
                    if (monster.animId == animIds[i]) {
                        monster.setImage(images[i]);
                    }
                }
            }
        }
        NetworkClient.getInstance().sendPacket(70);
    }

    /**
     * Like parseMonsterImages, but each block is inflated and parsed into a sprite, and init runs
     * on every matched monster. startGame runs afterward in every case.
     */
    private static void parseMonsterSprites(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        byte typeCount = in.readByte();
        if (typeCount > 0) {
            Sprite[] sprites = new Sprite[typeCount];
            int[] animIds = new int[typeCount];
            for (int i = 0; i < typeCount; i++) {
                animIds[i] = in.readInt();
                byte[] data = in.readBytes(in.readShort());
                sprites[i] = Sprite.fromReader(new DataBuffer(DrawUtils.inflate(data)));
            }
            for (int i = 0; i < typeCount; i++) {
                for (int j = 0; j < Game.instance.monsters.size(); j++) {
                    Monster monster = (Monster) Game.instance.monsters.elementAt(j);
                    if (monster.animId == animIds[i]) {
                        monster.setSprite(sprites[i]);
                        monster.init();
                    }
                }
            }
        }
        Game.instance.startGame();
    }

    /**
     * Monster templates go into enemies. With at least one, command 180 asks for the spawns; with
     * none, the game starts at once.
     */
    private static void parseMonsterAttrib(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        byte count = in.readByte();
        new StringBuffer().append("-----------------parseMostorAttrib num:").append(count).toString();
        if (count > 0) {
            enemies = null;
            enemies = new Monster[count];
            for (int i = 0; i < count; i++) {
                enemies[i] = new Monster();
                enemies[i].load(in);
            }
            NetworkClient.getInstance().sendPacket(180);
            return;
        }
        Game.instance.startGame();
    }

    /**
     * Players entering view; nearbyPlayers is created on first use. Each record uses the slot
     * layout of case 25 with slot 17 first and a trailing byte. A player already listed by id only
     * gets the new target position, and the newly built object is dropped.
     */
    private static void parseOtherPlayersJoin(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        if (Game.instance.nearbyPlayers == null) {
            Game.instance.nearbyPlayers = new Vector(5, 2);
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            PlayerAvatar player = new PlayerAvatar();
            player.loadResources();
            player.id = in.readLong();
            player.nameTag = in.readString();
            player.variant = Byte.parseByte(in.readString());
            player.subIndex = Byte.parseByte(in.readString());
            player.level = in.readInt();
            player.visible = in.readBoolean();
            player.posX = in.readInt();
            player.posY = in.readInt();
            player.setTarget(player.posX, player.posY);
            player.setSlot((short) 17, in.readShort());
            player.setSlot((short) 1, in.readShort());
            player.setSlot((short) 2, in.readShort());
            player.setSlot((short) 3, in.readShort());
            player.setSlot((short) 8, in.readShort());
            player.setSlot((short) 9, in.readShort());
            player.setSlot((short) 10, player.leftArmSlot);
            player.setSlot((short) 11, in.readShort());
            player.setSlot((short) 12, in.readShort());
            player.setSlot((short) 13, in.readShort());
            in.readShort();
            player.setSlot((short) 15, in.readShort());
            in.readByte();
            player.updateFrame();
            player.setAction((byte) 7);
            PlayerAvatar existing = PlayerAvatar.findById(player.id);
            if (null == existing) {
                Game.instance.nearbyPlayers.addElement(player);
                new StringBuffer().append("\u65b0\u589e\u5176\u4ed6\u73a9\u5bb6\uff0cS->C \u73a9\u5bb6ID\uff1a")
                        .append(player.id).append(", \u540d\u79f0\uff1a").append(player.nameTag).append(", IX\uff1a")
                        .append(player.posX).append(", IY\uff1a").append(player.posY).toString();
            } else {
                existing.setTarget(player.posX, player.posY);
                new StringBuffer()
                        .append("\u65b0\u589e\u5176\u4ed6\u73a9\u5bb6[\u5df2\u7ecf\u91cd\u590d\u4e86\uff01]\uff0cS->C \u73a9\u5bb6ID\uff1a")
                        .append(player.id).append(", \u540d\u79f0\uff1a").append(player.nameTag).append(", IX\uff1a")
                        .append(player.posX).append(", IY\uff1a").append(player.posY).toString();
            }
        }
    }

    /**
     * Players leaving view: each id found is removed through removePlayer, and unknown ids are
     * ignored.
     */
    private static void parseOtherPlayersLeave(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            long playerId = in.readLong();
            PlayerAvatar player = PlayerAvatar.findById(playerId);
            if (null != player) {
                new StringBuffer().append("\u5220\u9664\u5176\u4ed6\u73a9\u5bb6\uff0cS->C \u73a9\u5bb6ID\uff1a")
                        .append(player.id).append(", \u540d\u79f0\uff1a").append(player.nameTag).toString();
                Game.instance.removePlayer(playerId);
            }
        }
    }

    /**
     * Bag contents: each item is followed by its slot byte, and items whose slot is outside 0 to
     * bag length minus 1 are read and dropped.
     */
    private static void parseStorageItems(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        short count = in.readShort();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            ItemInfo item = new ItemInfo(in);
            item.bagSlot = in.readByte();
            buffer.append(new StringBuffer().append(item.bagSlot).append("---").toString());
            if (item.bagSlot >= 0 && item.bagSlot < Game.instance.currentPlayer.bag.length) {
                Game.instance.currentPlayer.bag[item.bagSlot] = item;
                item.loadIcon();
            }
        }
    }

    /**
     * Reward notice by type. Type 1 carries the new gold and three skipped fields. Type 2 carries
     * experience for sub-type 1 or full stats for sub-type 2, the dropped items and the experience
     * gain, queued together as one hint. Command 26 is sent only when at least one item dropped.
     */
    private static void parseReward(byte[] payload) {
        boolean hasDrops = false;
        DataBuffer in = new DataBuffer(payload);
        switch (in.readByte()) {
            case 1:
                Game.instance.currentPlayer.gold = in.readInt();
                in.readShort();
                in.readInt();
                in.readInt();
                new StringBuffer().append("\u5f53\u524d\u91d1\u94b1").append(Game.instance.currentPlayer.gold).toString();
                break;
            case 2:
                byte rewardType = in.readByte();
                if (rewardType == 1) {
                    Game.instance.currentPlayer.experience = in.readInt();
                    Game.instance.expTick = 0;
                } else if (rewardType == 2) {
                    Game.instance.currentPlayer.readStats(in);
                    Game.instance.currentPlayer.applyEquipmentStats();
                }
                short dropCount = in.readShort();
                if (dropCount > 0) {
                    hasDrops = true;
                }
                // First entry holds the experience line, the rest the dropped items
                String[] lines = new String[dropCount + 1];
                for (int i = 0; i < dropCount; i++) {
                    ItemInfo item = new ItemInfo(in);
                    Game.instance.currentPlayer.addItem(item);
                    lines[i + 1] = String.valueOf(item.resId);
                }
                // Bag warnings: 24 used slots give the full message, 21 to 23 the nearly full one.
                int used = Game.instance.currentPlayer.countBagItems();
                if (used == 24) {
                    GameHud.getInstance().addChatMessage("(\u5305\u88f9\u5df2\u6ee1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406\uff01)", "0");
                } else if (used >= 21) {
                    GameHud.getInstance().addChatMessage("(\u5305\u88f9\u5373\u5c06\u6ee1\u4e86\uff01)", "0");
                }
                if (rewardType == 1) {
                    new StringBuffer().append("\u5f53\u524d\u7ecf\u9a8c").append(Game.instance.currentPlayer.experience).toString();
                }
                new StringBuffer().append("\u9053\u5177\u6389\u843d\u6570\u91cf\uff1a").append(dropCount).toString();
                Game.instance.currentPlayer.expGain = in.readInt();
                Game.instance.currentPlayer.bonusExp = in.readInt();
                // With expGain 120 and bonusExp 0 the first line shows the gain alone; with
                // bonusExp 30 it ends in "+120+30".
                if (Game.instance.currentPlayer.bonusExp == 0) {
                    lines[0] = new StringBuffer().append("\u7ecf\u9a8c+").append(Game.instance.currentPlayer.expGain).toString();
                } else {
                    lines[0] = new StringBuffer().append("\u7ecf\u9a8c+").append(Game.instance.currentPlayer.expGain).append("+")
                            .append(Game.instance.currentPlayer.bonusExp).toString();
                }
                if (Game.instance.hintQueue == null) {
                    Game.instance.hintQueue = new Vector(1, 1);
                }
                // A hint into an empty queue rises from the hero's head again.
                if (Game.instance.hintQueue.size() == 0) {
                    Game.instance.rowCount = 0;
                }
                Game.instance.hintQueue.addElement(lines);
                break;
            default:
                break;
        }
        if (hasDrops) {
            NetworkClient.getInstance().sendPacket(26);
        }
    }

    /**
     * Writes a zero long for each empty slot, in the same slot order parseEnterMap reads.
     */
    private static byte[] sendEquipmentSlots(int msgId) {
        DataBuffer out = new DataBuffer();
        out.writeShort(msgId);
        for (int i = 0; i < Game.instance.currentPlayer.equipment.length; i++) {
            if (Game.instance.currentPlayer.equipment[i] != null) {
                out.writeLong(Game.instance.currentPlayer.equipment[i].serialNumber);
            } else {
                out.writeLong(0L);
            }
        }
        for (int i = 0; i < Game.instance.currentPlayer.equipSlots.length; i++) {
            if (Game.instance.currentPlayer.equipSlots[i] != null) {
                out.writeLong(Game.instance.currentPlayer.equipSlots[i].expireTime);
            } else {
                out.writeLong(0L);
            }
        }
        return out.toByteArray();
    }
	private static short lastCommand;
	private static String lastMessage = null;

	// packet listing the serial number and bag position of every held item
	private static byte[] buildBagItemsPacket(int code)
	{
		// The avatar variant byte comes first, then a serial and slot pair for each filled bag
		// slot. No item count is written, so the number of pairs follows only from the packet
		// length.
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( code );

		buffer.writeByte( Game.instance.currentPlayer.avatarVariant );
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < Game.instance.currentPlayer.bag.length; i++ )
		{
			if ( Game.instance.currentPlayer.bag[i] != null )
			{
				buffer.writeLong( Game.instance.currentPlayer.bag[i].serialNumber );
				buffer.writeByte( Game.instance.currentPlayer.bag[i].bagSlot);
				sb.append("send:"+Game.instance.currentPlayer.bag[i].bagSlot+"---");
				new StringBuffer().append( "item sequnce===" ).append(
				Game.instance.currentPlayer.bag[i].serialNumber ).toString();
				new StringBuffer().append( "item bagPosition===" ).append(
				Game.instance.currentPlayer.bag[i].bagSlot ).toString();
			}
		}
		return buffer.toByteArray();
	}

	// restarts play: resumes the loop, resets the player and the world
	// and switches to screen 1
	public static void resume() {
		Game.instance.midlet.setStop(false);
		// setup runs on the current player before the engine is released and the client returns to
		// screen 1.
		Game.instance.currentPlayer.setup();
		Game.releaseEngine();
		Game.instance.returnToScreen(1);
		Game.resetFlags();
	}

	// reads a table of ids and names into the task state, followed by
	// the player's skill list
	private static void readTasksAndSkills( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		// The task table is replaced only for a positive count. Skills are replaced only when
		// their count is positive too, and then command 35 is sent, whose reply case 35 hands to
		// applyShortcuts.
		Game.instance.chatState.taskCount = dataIn.readByte();
		if ( Game.instance.chatState.taskCount > 0 ) {
			Game.instance.chatState.nameIds = new short[Game.instance.chatState.taskCount];
			Game.instance.chatState.names = new String[Game.instance.chatState.taskCount];
			for ( int i = 0; i < Game.instance.chatState.taskCount; i++ ) {
				Game.instance.chatState.nameIds[i] = dataIn.readShort();
				Game.instance.chatState.names[i] = dataIn.readString();
			}
		}
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			Game.instance.currentPlayer.skills = new Skill[count];
			for ( int k = 0; k < count; ++k ) {
				Skill skill = new Skill(dataIn);
				Game.instance.currentPlayer.skills[k] = skill;
			}
			NetworkClient.getInstance().sendPacket(35);
		}
	}

	// packet with a presence flag for every shortcut slot, followed by the
	// slot's type and data when it is filled
	private static byte[] buildShortcutsPacket(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( code );
		// The count comes from ClientConfig.shortcutCount and is cast to a byte.
		buffer.writeByte( (byte) ClientConfig.shortcutCount );

		// Every one of the shortcutCount slots gets a flag. Type and data follow only for filled slots.
		for ( int i = 0; i < ClientConfig.shortcutCount; i++ ) {
			if ( Game.instance.currentPlayer.activeEffects[i] == null ) {
				buffer.writeBoolean( false );
			} else {
				buffer.writeBoolean( true );

				int t = Game.instance.currentPlayer.activeEffects[i].getType();
				buffer.writeByte( (byte)t );

				buffer.writeBytes( Game.instance.currentPlayer.activeEffects[i].getData() );
			}
		}

		return buffer.toByteArray();
	}

	// reads new slot contents from a response packet into
	// the shortcut bar
	private static void applyShortcuts( byte[] result ) {
		DataBuffer buffer = new DataBuffer( result );
		// Each of count entries is a presence flag; present entries carry an index and a kind,
		// passed with the entry number i to assignShortcut.
		int count = buffer.readByte ();
		for ( int i = 0; i < count; i++ ) {
			if ( !buffer.readBoolean() ) {
				continue;
			}
			byte index = buffer.readByte();
			byte kind = buffer.readByte();
			// Exceptions from assignShortcut are discarded, so a failure on one slot does not stop the
			// later slots from being applied.
			try {

				Game.instance.currentPlayer.assignShortcut(i, index, kind);
			} catch ( Exception e2 ) {
				
			}
		}
	}

	// reads a list of entries into the hud and shows it; an empty list
	// sends packet 21 and changes the state instead
	private static void readNpcList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		// npcs is cleared first, so an empty list leaves it null.
		GameHud.getInstance().npcs = null;
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			Npc[] entries = new Npc[count];
			for ( int i = 0; i < count; i++ ) {
				entries[i] = new Npc( dataIn );
			}
			GameHud.getInstance().npcs = entries;
			GameHud.getInstance().loadNpcImages();
			return;
		}
		// With no entries, command 21 is sent, which starts the monster chain 21, 180, 20, 70.
		NetworkClient.getInstance().sendPacket(21);
		Game.setScroll(Game.scrollX, 30);
	}

	// reads length-prefixed data blocks and hands them to the hud
	private static void readNpcImages( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			byte[][] blocks = new byte[count][];
			for ( int i = 0; i < count; i++ ) {
				blocks[i] = dataIn.readBytes( dataIn.readShort() );
			}
			// storeNpcImages runs before loadNpcSprites; with a count of 0 neither runs.
			GameHud.getInstance().storeNpcImages( blocks );
			GameHud.getInstance().loadNpcSprites();
		}
	}

	// packet with the role id and the ids of all hud entries in state 2
	private static byte[] buildNpcImageRequest(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( code );
		buffer.writeLong( Game.instance.roleId );
		GameHud.getInstance();
		// The count written is GameHud.countMissing(npcFlags, 2), followed by the key of each
		// entry whose flag is 2.
		buffer.writeByte( (byte) GameHud.countMissing( GameHud.getInstance().npcFlags, 2 ) );
		for ( int i = 0; i < GameHud.getInstance().npcFlags.length; i++ ) {
			if ( GameHud.getInstance().npcFlags[i] == 2 ) {
				buffer.writeString( GameHud.getInstance().npcKeys[i] );
			}
		}
		return buffer.toByteArray();
	}

	// reads length-prefixed data blocks, decodes each one and hands
	// them to the hud
	private static void readNpcSprites( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			byte[][] blocks = new byte[count][];
			for ( int i = 0; i < count; i++ ) {
				blocks[i] = DrawUtils.inflate( dataIn.readBytes( dataIn.readShort() ) );
			}
			// storeNpcSprites runs before finishNpcLoading; with a count of 0 neither runs.
			GameHud.getInstance().storeNpcSprites( blocks );
			GameHud.getInstance().finishNpcLoading();
		}
	}

	// packet with the role id and the ids of all hud entries in state 2
	private static byte[] buildNpcSpriteRequest(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( code );
		buffer.writeLong( Game.instance.roleId );
		GameHud.getInstance();
		buffer.writeByte( (byte) GameHud.countMissing( GameHud.getInstance().npcFlags, 2 ) );
		for ( int i = 0; i < GameHud.getInstance().npcFlags.length; i++ ) {
			if ( GameHud.getInstance().npcFlags[i] == 2 ) {
				buffer.writeString( GameHud.getInstance().npcKeys[i] );
			}
		}
		return buffer.toByteArray();
	}

	// handles the reply to accepting a task: 1 accepted (with the items
	// handed out), 2 task list full, 3 bag full
	private static void readTaskAccept( byte[] data ) {
		int received = 0;
		DataBuffer dataIn = new DataBuffer( data );
		byte result;
		if ( ( result = dataIn.readByte() ) == 1 ) {
			Game.instance.chatState.taskTitle = dataIn.readString();
			// The loop runs once: one count byte, and one item when the count is positive. A
			// usable item is added once with that count; any other item is added count times as
			// the same object.
			for ( int k = 0; k < 1; k++ ) {
				byte count;
				if ( ( count = dataIn.readByte() ) > 0 ) {
					received = 1;
					ItemInfo item = new ItemInfo( dataIn );
					if ( ItemInfo.isUsable( item ) ) {
						item.count = (short) count;
						Game.instance.currentPlayer.addItem( item );
					} else {
						for ( int i = 0; i < count; i++ ) {
							Game.instance.currentPlayer.addItem( item );
						}
					}
				}
			}
			int first = dataIn.readInt();
			GameHud.getInstance().loadNpcMenu( dataIn, first );
			int second = dataIn.readInt();
			GameHud.getInstance().loadNpcMenu( dataIn, second );
			Game.instance.hideNetworkWait();
			Game.instance.setState((byte)30, false);
			String title = Game.instance.actionPanel.getTitle();
			Game.instance.setWaitMessage( true, "\u4f60\u63a5\u53d7\u4e86\u4efb\u52a1" + title );
			Game.instance.chatState.gatherState = 4;
		} else if ( result == 2 ) {
			Game.instance.hideNetworkWait();
			Game.instance.setState((byte)30, false);
			Game.instance.setWaitMessage( true, "\u4efb\u52a1\u5df2\u6ee1\u65e0\u6cd5\u63a5\u53d7" );
		} else if ( result == 3 ) {
			Game.instance.hideNetworkWait();
			Game.instance.setState((byte)30, false);
			Game.instance.setWaitMessage( true, "\u9053\u5177\u680f\u5df2\u6ee1\u65e0\u6cd5\u63a5\u53d7" );
		}
		// Command 26 is sent only when an item was received.
		if ( received != 0 ) {
			NetworkClient.getInstance().sendPacket(26);
		}
	}

	// reads a task status list: each entry carries an id, level, a
	// descriptive string and a status byte; status 2 and 5 append a
	// suffix to the display line. The lines are stored and the task
	// screen is opened
	private static void readTaskStatusList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		// Each row is id, level, text and status, kept as strings in textRows. Level 12 with text
		// "x" and status 0 gives the line "[12] x".
		short count = dataIn.readByte();
		GameHud.getInstance().textRows = new String[count][4];
		Game.instance.chatState.taskLines = null;
		Game.instance.chatState.taskLines = new String[count];
		for ( int i = 0; i < count; ++i ) {
			GameHud.getInstance().textRows[i][0] = String.valueOf(dataIn.readShort());
			GameHud.getInstance().textRows[i][1] = String.valueOf(dataIn.readByte());
			GameHud.getInstance().textRows[i][2] = dataIn.readString();
			byte t = dataIn.readByte();
			GameHud.getInstance().textRows[i][3] = String.valueOf(t);
			switch (t) {
			case 2: {
				Game.instance.chatState.taskLines[i] =
                    new StringBuffer().append("[")
                                      .append(GameHud.getInstance().textRows[i][1])
                                      .append("] ")
                                      .append(GameHud.getInstance().textRows[i][2])
                                      .append("(\u5b8c\u6210)")
                                      .toString();
				break;
			}
			case 5: {
				Game.instance.chatState.taskLines[i] =
                    new StringBuffer().append("[")
                                      .append(GameHud.getInstance().textRows[i][1])
                                      .append("] ")
                                      .append(GameHud.getInstance().textRows[i][2])
                                      .append("(\u5931\u8d25)")
                                      .toString();
				break;
			}
			default: {
				Game.instance.chatState.taskLines[i] =
                    new StringBuffer().append("[")
                                      .append(GameHud.getInstance().textRows[i][1])
                                      .append("] ")
                                      .append(GameHud.getInstance().textRows[i][2])
                                      .toString();
				break;
			}
			}
		}
		Game.instance.hideNetworkWait();
		Game.instance.setState((byte)43, false);
	}

	// reads the goods of an NPC's shop and opens the shop screen
	private static void readShopItems( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		// sellItems is cleared first, so an empty list leaves it null.
		GameHud.getInstance().sellItems = null;

		StringBuffer sb;
		int num;
		// With no goods, sellItems stays null and no screen opens.
		if ( ( num = dataIn.readShort() ) > 0 ) {
			sb = new StringBuffer().append(
				"----------npc in map num=" ).append( num );

			GameHud.getInstance().sellItems = new ItemInfo[num];

			short[] numArray = new short[num];
			int numCount = 0;
			for ( numCount = 0; numCount < num; ++numCount ) {
				numArray[numCount] = 0;
			}
			// itemCounts starts at zero for every entry.
			GameHud.getInstance().itemCounts = numArray;

			for ( int i = 0; i < num; ++i ) {
				ItemInfo item = new ItemInfo();
				item.itemId = dataIn.readShort();
				item.itemName = dataIn.readString();
				item.speed = dataIn.readShort();
				// speedScaled is speed times four: 25 becomes 100.
				item.speedScaled = (short)(item.speed << 2);
				item.description = dataIn.readString();
				item.resId = dataIn.readShort();
				item.itemCategory = dataIn.readByte();
				item.typeId = (short)dataIn.readInt();
				// -2 marks an entry that holds only list data. readItemDetails sets it to -1 once
				// the full details have been loaded.
				item.bagSlot = (byte)-2;

				GameHud.getInstance().sellItems[i] = item;
			}
			Game.instance.chatState.taskIndex = 0;

			Game.instance.setState((byte)50, false);
		}
	}

	// reads the full details of one entry and opens the detail screen;
	// in list mode (-1) the selected list entry is filled in, otherwise
	// a new record is created
	private static void readItemDetails( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );

		// viewSource -1 fills the list entry at selectedIndex in place; any other source reads
		// into a new ItemInfo that is shown directly.
		int index = Game.instance.chatState.selectedIndex;
		ItemInfo item = (Game.instance.viewSource == -1 ? GameHud.getInstance().sellItems[index]
											   : new ItemInfo());

		item.serialNumber = dataIn.readLong();
		item.itemId = dataIn.readShort();
		item.itemName = dataIn.readString();
		item.itemCategory = dataIn.readByte();
		item.position = dataIn.readShort();
		item.sexLimit = Byte.parseByte(dataIn.readString());
		item.jobLimit = Byte.parseByte(dataIn.readString());
		item.levelLimit = dataIn.readByte();

		item.attack = dataIn.readShort();
		item.defense = dataIn.readShort();
		item.magicAttack = dataIn.readShort();
		item.magicDefense = dataIn.readShort();
		item.bindType = dataIn.readByte();
		item.stamina = dataIn.readShort();
		item.rarity = dataIn.readByte();
		item.hpRestore = dataIn.readShort();
		item.mpRestore = dataIn.readShort();
		item.resId = dataIn.readShort();
		item.partitionTime = dataIn.readLong();
		item.typeId = (short) dataIn.readInt();
		item.itemKind = dataIn.readByte();
		int len;

		len = dataIn.readByte();
		item.properties = new short[len][2];
		for ( int i = 0; i < len; ++i ) {
			item.properties[i][0] = dataIn.readByte();
			item.properties[i][1] = dataIn.readShort();
		}
		item.description = dataIn.readString();

		if ( Game.instance.viewSource == -1 ) {
			item.bagSlot = (byte)-1;

			GameHud.getInstance().sellItems[index] = item;
			Game.instance.chatState.selectedItem = GameHud.getInstance().sellItems[index];

			Game.instance.chatState.selectedId = -1;
			Game.instance.setState((byte)46, false);
		} else {
			Game.instance.chatState.selectedItem = item;
			Game.instance.setState((byte)46, false);
		}
	}

	// handles the reply to a purchase: updates money, adds the bought
	// items and reports success or failure
	private static void readBuyResult( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		Game.instance.currentPlayer.gold = dataIn.readInt();
		short count;
		// refreshItems runs after each item is added, and command 26 is sent once after the loop.
		if ( ( count = dataIn.readShort() ) > 0 ) {
			for ( int i = 0; i < count; i++ ) {
				ItemInfo item = new ItemInfo( dataIn );
				Game.instance.currentPlayer.addItem( item );
				Game.instance.chatState.refreshItems();
			}
			NetworkClient.getInstance().sendPacket(26);
		}
		Game.instance.hideNetworkWait();
		if ( count > 0 ) {
			Game.instance.setWaitMessage( true, "\u8d2d\u4e70\u6210\u529f" );
		} else {
			Game.instance.setWaitMessage( true, "\u8d2d\u4e70\u5931\u8d25" );
		}
		Game.instance.currentPlayer.refreshShortcuts( true );
	}

	// handles the reply to finishing a task: applies the rewards and
	// reports them, or reports that the bag is full
	private static void readTaskReward( byte[] data ) {
		int received = 0;
		StringBuffer sb = new StringBuffer();
		DataBuffer dataIn = new DataBuffer( data );
		byte result;
		if ( ( result = dataIn.readByte() ) == 0 ) {
			long serial;
			if ( ( serial = dataIn.readLong() ) != 0L ) {
				// A non-zero serial is removed from the bag with -1 passed as the count, before
				// the rewards are added.
				Game.instance.currentPlayer.removeItem( serial, -1 );
			}
			byte itemCount;
			if ( ( itemCount = dataIn.readByte() ) > 0 ) {
				sb.append( "\u4f60\u83b7\u5f97\u4e86" );
				received = 1;
			}
			for ( int i = 0; i < itemCount; i++ ) {
				ItemInfo item = new ItemInfo( dataIn );
				sb.append( item.itemName + "," );
				Game.instance.currentPlayer.addItem( item );
			}
			int oldMoney = Game.instance.currentPlayer.gold;
			Game.instance.currentPlayer.gold = dataIn.readInt();
			int moneyGain;
			// Gold before 100 and after 160 report a gain of 60; a drop in gold is not reported.
			if ( ( moneyGain = Game.instance.currentPlayer.gold - oldMoney ) > 0 ) {
				sb.append( "\u91d1\u94b1:" + moneyGain );
			}
			String title;
			if ( !( title = dataIn.readString() ).equals( "" ) ) {
				sb.append( ",\u79f0\u53f7:" + title );
			}
			Game.instance.currentPlayer.favor = dataIn.readShort();
			short favorGain;
			if ( ( favorGain = dataIn.readShort() ) > 0 ) {
				sb.append( ",\u589e\u52a0\u5b88\u62a4\u795e\u597d\u611f:" + favorGain );
			}
			int oldExperience = Game.instance.currentPlayer.experience;
			byte levelState;
			// levelState 1 carries the new experience, 2 the full stats; the experience gain is
			// reported only when positive, and state 2 also adds the new level.
			if ( ( levelState = dataIn.readByte() ) == 1 ) {
				Game.instance.currentPlayer.experience = dataIn.readInt();
			} else if ( levelState == 2 ) {
				Game.instance.currentPlayer.readStats( dataIn );
				Game.instance.currentPlayer.applyEquipmentStats();
			}
			int experienceGain;
			if ( ( experienceGain = Game.instance.currentPlayer.experience - oldExperience ) > 0 ) {
				sb.append( ",\u83b7\u5f97\u7ecf\u9a8c:" + experienceGain );
			}
			if ( levelState == 2 ) {
				sb.append( ",\u5347\u5230\u4e86" + Game.instance.currentPlayer.level + "\u7ea7" );
			}
			int first = dataIn.readInt();
			GameHud.getInstance().loadNpcMenu( dataIn, first );
			int second = dataIn.readInt();
			GameHud.getInstance().loadNpcMenu( dataIn, second );
		}
		Game.instance.hideNetworkWait();
		Game.instance.setState((byte)30, false);
		if ( result == 0 ) {
			Game.instance.setWaitMessage( true, sb.toString() );
		} else {
			Game.instance.setWaitMessage( true, "\u9053\u5177\u680f\u6ee1\u65e0\u6cd5\u5b8c\u6210\u4efb\u52a1" );
		}
		if ( received != 0 ) {
			NetworkClient.getInstance().sendPacket(26);
		}
	}

	/**
	 * False in states 58, 51 and 32; the team handlers then skip the switch to state 30.
	 */
	private static boolean canAct() {
		 return Game.currentState != 58 && Game.currentState != 51 && Game.currentState != 32;
	}

	// reads up to five positions; entries whose id is 0 are skipped
	private static void readPositionList(byte[] data) {
		DataBuffer dataIn = new DataBuffer( data );
		int len = dataIn.readByte();
		int index = 0;
		// attrMap is reused when it exists and created as five pairs otherwise; entries past its
		// length are read and dropped. Ids 5, 0 and 7 store two positions and set listIndex to 2.
		// A non-positive count keeps attrMap as it was and sets listIndex to 0.
		int [][] newPosition = Game.instance.attrMap;
		if(len > 0){
			if(newPosition == null){
				newPosition = new int [5][2];
			}
			for(int i = 0; i < len; ++i){
				if ( dataIn.readLong() != 0L ) {
					int x = dataIn.readInt();
					int y = dataIn.readInt();
					if ( index < newPosition.length ) {
						newPosition[index][0] = x;
						newPosition[index][1] = y;
						index++;
					}
				}
			}
		}
		Game.instance.listIndex = index;
		Game.instance.attrMap = newPosition;
	}

	// deserializes a server-supplied item-definition table: each entry
	// provides stats, quality/group flags, cost and an icon, and is then
	// sorted into two arrays by quality flag and four arrays by group
	// before the item screen opens
	private static void readItemList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );

		// The coin balance arrives as text, so Integer.parseInt throws NumberFormatException if it
		// is not a decimal number and nothing after it is read.
		String text = dataIn.readString();
		Game.instance.currentPlayer.civilCoin = Integer.parseInt( text );

		// Group 1 items carry four extra fields after iconId, so the read order depends on the
		// group byte.
		short count = dataIn.readShort();
		ItemData[] t = new ItemData[count];

		ItemData itemdata = null;

		for ( int i = 0; i < count; i++ ) {
			itemdata = new ItemData();

			itemdata.count = dataIn.readShort();
			itemdata.description = dataIn.readString();
			itemdata.group = (byte)dataIn.readByte();
			itemdata.quality = (byte)dataIn.readByte();
			itemdata.category = dataIn.readByte();

			itemdata.power = (short)dataIn.readShort();
			itemdata.defense = (short)dataIn.readShort();
			dataIn.readByte();
			itemdata.maxCount = (short)dataIn.readShort();
			itemdata.iconId = (short)dataIn.readShort();

			if ( itemdata.group == 1 ) {
				itemdata.hp = (short)dataIn.readShort();
				itemdata.speed = (short)dataIn.readShort();
				itemdata.tier = (byte)dataIn.readByte();
				itemdata.slot = dataIn.readByte();
			}
			itemdata.itemName = dataIn.readString();
			itemdata.loadIcon();

			itemdata.stars = Byte.parseByte( dataIn.readString() );
			itemdata.frameColor = Byte.parseByte( dataIn.readString() );

			itemdata.cost = (short)dataIn.readInt();


			t[i] = itemdata;
		}

		// num and iMax share one layout: index 0 for quality bit 5, index 1 for quality bit 4, and
		// indexes 2 to 5 for groups 1 to 4.
		int[] num = new int[6];

		for ( int i = 0; i < count; i++ ) {
			byte group = t[i].group;
			if ( group == 1 ) {
				num[2]++;
			} else if ( group == 2 ) {
				num[3]++;
			} else if ( group == 3 ) {
				num[4]++;
			} else if ( group == 4 ) {
				num[5]++;
			}

			// Bit 5 of quality wins over bit 4: quality 48 has both and lands only in bagBound, 16
			// lands only in bagUnbound, and 0 in neither.
			group = t[i].quality;
			if( ((group >> 5) & 0x1) == 1 ) {
				num[0]++;
			} else if( ((group >> 4) & 0x1) == 1 ) {
				num[1]++;
			}
		}

		Game.instance.chatState.bagBound = new ItemData[num[0]];
		Game.instance.chatState.bagUnbound = new ItemData[num[1]];

		Game.instance.chatState.typeThree = new ItemData[num[4]];
		Game.instance.chatState.typeTwo = new ItemData[num[3]];
		Game.instance.chatState.typeOne = new ItemData[num[2]];
		Game.instance.chatState.typeFour = new ItemData[num[5]];

		int[] iMax = new int[6];

		for ( int i = 0; i < count; i++ ) {
			if( ((t[i].quality >> 5) & 0x1) == 1 ) {
				Game.instance.chatState.bagBound[iMax[0]] = t[i];
				iMax[0]++;
			} else if( ((t[i].quality >> 4) & 0x1) == 1 ) {
				Game.instance.chatState.bagUnbound[iMax[1]] = t[i];
				iMax[1]++;
			}

			if ( (int)t[i].group == 1 ) {
				Game.instance.chatState.typeOne[iMax[2]] = t[i];
				iMax[2]++;
			} else if ( (int)t[i].group == 2 ) {
				Game.instance.chatState.typeTwo[iMax[3]] = t[i];
				iMax[3]++;
			} else if ( (int)t[i].group == 3 ) {
				Game.instance.chatState.typeThree[iMax[4]] = t[i];
				iMax[4]++;
			} else if ( (int)t[i].group == 4 ) {
				Game.instance.chatState.typeFour[iMax[5]] = t[i];
				iMax[5]++;
			}
		}
		Game.instance.hideNetworkWait();
		Game.instance.setState((byte)80, false);
	}

    /**
     * Friend list. Each record fills one name pair and six info bytes: column 3 from a decimal
     * string, then columns 0, 5, 4 and 1 as bytes, the second name, column 2 as the message flag,
     * and a status byte.
     */
    private static void loadFriendList(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        Game.instance.chatState.friendCount = dataInputStream.readByte();
        Game.instance.chatState.unreadCount = dataInputStream.readByte();
        if (Game.instance.chatState.friendCount > 0) {
            Game.instance.chatState.friendNames = new String[Game.instance.chatState.friendCount][2];

            Game.instance.chatState.friendInfo = new byte[Game.instance.chatState.friendCount][6];
            Game.instance.chatState.friendIds = new long[Game.instance.chatState.friendCount];
            Game.instance.chatState.friendStatus = new byte[Game.instance.chatState.friendCount];
            for (int i = 0; i < Game.instance.chatState.friendCount; ++i) {
                new StringBuffer()
                        .append("－－－－－ 短信测试　－－－－－－－－－　i = ")
                        .append(i).toString();
                Game.instance.chatState.friendNames[i][0] = dataInputStream.readString();
                new StringBuffer()
                        .append(" MainCanvas.mc.gu.Friends[i][0]=")
                        .append(Game.instance.chatState.friendNames[i][0]).toString();
                Game.instance.chatState.friendInfo[i][3] = Byte.parseByte(dataInputStream.readString());
                Game.instance.chatState.friendIds[i] = dataInputStream.readLong();
                new StringBuffer()
                        .append(" MainCanvas.mc.gu.FriendID[i]=")
                        .append(Game.instance.chatState.friendIds[i]).toString();
                Game.instance.chatState.friendInfo[i][0] = dataInputStream.readByte();
                Game.instance.chatState.friendInfo[i][5] = dataInputStream.readByte();
                Game.instance.chatState.friendInfo[i][4] = dataInputStream.readByte();
                Game.instance.chatState.friendInfo[i][1] = dataInputStream.readByte();
                new StringBuffer()
                        .append("是否在线－－－－－－－－－－－－－－")
                        .append(Game.instance.chatState.friendInfo[i][1]).toString();
                Game.instance.chatState.friendNames[i][1] = dataInputStream.readString();
                Game.instance.chatState.friendInfo[i][2] = dataInputStream.readByte();
                new StringBuffer()
                        .append("是否有短消息－－－－－－－－－－－－－－")
                        .append(Game.instance.chatState.friendInfo[i][2]).toString();
                // hasNewMessages becomes 1 when any friend has a message flag above 0 and 0 only
                // for an empty list; a non-empty list with no flags keeps the previous value.
                if (Game.instance.chatState.friendInfo[i][2] > 0) {
                    Game.instance.chatState.hasNewMessages = 1;
                }
                Game.instance.chatState.friendStatus[i] = dataInputStream.readByte();
            }
        } else {
            Game.instance.chatState.hasNewMessages = 0;
        }
        Game.instance.hideNetworkWait();
    }

    /**
     * Stranger list. hasNewMessages is taken straight from the packet, and unreadCount becomes 1
     * when any stranger has a message flag, or 0 for an empty list.
     */
    private static void loadStrangerList(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        Game.instance.chatState.strangerCount = dataInputStream.readByte();
        Game.instance.chatState.hasNewMessages = dataInputStream.readByte();
        if (Game.instance.chatState.strangerCount > 0) {
            Game.instance.chatState.strangerNames = new String[Game.instance.chatState.strangerCount][2];

            Game.instance.chatState.strangerInfo = new byte[Game.instance.chatState.strangerCount][4];
            Game.instance.chatState.strangerIds = new long[Game.instance.chatState.strangerCount];
            Game.instance.chatState.strangerFlags = new byte[Game.instance.chatState.strangerCount];
            for (int i = 0; i < Game.instance.chatState.strangerCount; ++i) {
                Game.instance.chatState.strangerNames[i][0] = dataInputStream.readString();
                new StringBuffer()
                        .append("MainCanvas.mc.gu.Mosheng[i][0] name------------------")
                        .append(Game.instance.chatState.strangerNames[i][0]).toString();
                Game.instance.chatState.strangerInfo[i][0] = Byte.parseByte(dataInputStream.readString());
                Game.instance.chatState.strangerIds[i] = dataInputStream.readLong();
                new StringBuffer()
                        .append("MainCanvas.mc.gu.MoID[i] id------------------")
                        .append(Game.instance.chatState.strangerIds[i]).toString();
                Game.instance.chatState.strangerInfo[i][3] = dataInputStream.readByte();
                Game.instance.chatState.strangerInfo[i][1] = dataInputStream.readByte();
                Game.instance.chatState.strangerNames[i][1] = dataInputStream.readString();
                Game.instance.chatState.strangerInfo[i][2] = dataInputStream.readByte();
                new StringBuffer()
                        .append("是否有消息 id------------------")
                        .append(Game.instance.chatState.strangerInfo[i][2]).toString();
                Game.instance.chatState.strangerFlags[i] = dataInputStream.readByte();
                if (Game.instance.chatState.strangerInfo[i][2] > 0) {
                    Game.instance.chatState.unreadCount = 1;
                }
            }
        } else {
            Game.instance.chatState.unreadCount = 0;
        }
        Game.instance.hideNetworkWait();
    }

    private static void loadNearbyList(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        Game.instance.chatState.nearbyCount = dataInputStream.readByte();
        // The arrays are replaced only when the count is positive; a count of 0 keeps the previous
        // ones.
        if (Game.instance.chatState.nearbyCount > 0) {
            Game.instance.chatState.nearbyNames = new String[Game.instance.chatState.nearbyCount][2];
            Game.instance.chatState.nearbyFlags = new byte[Game.instance.chatState.nearbyCount];
            Game.instance.chatState.nearbyIds = new long[Game.instance.chatState.nearbyCount];
            for (int i = 0; i < Game.instance.chatState.nearbyCount; ++i) {
                Game.instance.chatState.nearbyNames[i][0] = dataInputStream.readString();
                Game.instance.chatState.nearbyIds[i] = dataInputStream.readLong();
                Game.instance.chatState.nearbyFlags[i] = dataInputStream.readByte();
                Game.instance.chatState.nearbyNames[i][1] = dataInputStream.readString();
            }
        }
        Game.instance.hideNetworkWait();
    }

    private static void removeStranger(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        Game.instance.chatState.strangerRemoveResult = dataInputStream.readByte();
        Game.instance.chatState.strangersDirty = true;
        // On result 1, the entries after the cursor shift left by one: with pageStart 0, cursorRow
        // 1 and four strangers, entries 2 and 3 move to 1 and 2. strangerCount itself is not
        // changed here, and strangerFlags is not shifted.
        if (Game.instance.chatState.strangerRemoveResult == 1 && Game.instance.chatState.pageStart + Game.instance.chatState.cursorRow < Game.instance.chatState.strangerCount - 1) {
            for (int i = Game.instance.chatState.pageStart + Game.instance.chatState.cursorRow; i < Game.instance.chatState.strangerCount - 1; ++i) {
                Game.instance.chatState.strangerInfo[i] = Game.instance.chatState.strangerInfo[i + 1];
                Game.instance.chatState.strangerNames[i] = Game.instance.chatState.strangerNames[i + 1];
                Game.instance.chatState.strangerIds[i] = Game.instance.chatState.strangerIds[i + 1];
            }
        }
    }

    private static void removeNearby(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        Game.instance.chatState.nearbyRemoveResult = dataInputStream.readByte();
        Game.instance.chatState.nearbyDirty = true;
        // Same shift as removeStranger for the nearby list, moving names and ids; nearbyFlags is
        // not shifted and nearbyCount is not changed.
        if (Game.instance.chatState.nearbyRemoveResult == 1 && Game.instance.chatState.pageStart + Game.instance.chatState.cursorRow < Game.instance.chatState.nearbyCount - 1) {
            for (int i = Game.instance.chatState.pageStart + Game.instance.chatState.cursorRow; i < Game.instance.chatState.nearbyCount - 1; ++i) {
                Game.instance.chatState.nearbyNames[i] = Game.instance.chatState.nearbyNames[i + 1];
                Game.instance.chatState.nearbyIds[i] = Game.instance.chatState.nearbyIds[i + 1];
            }
        }
    }

    /**
     * Mail list. All six arrays are cleared, then sized by the count and filled per mail with two
     * longs, two strings and two bytes before state -1 opens.
     */
    private static void loadMailList(final byte[] raw) {
        GameHud.getInstance().itemIds = null;
        GameHud.getInstance().tradeIds = null;
        GameHud.getInstance().playerNames = null;
        GameHud.getInstance().itemNames = null;
        GameHud.getInstance().itemCounts = null;
        GameHud.getInstance().tradeBytes = null;
        final DataBuffer buffer = new DataBuffer(raw);
        final byte mailCount = buffer.readByte();
        GameHud.getInstance().pendingCount = buffer.readByte();
        GameHud.getInstance().itemIds = new long[mailCount];
        GameHud.getInstance().tradeIds = new long[mailCount];
        GameHud.getInstance().itemNames = new String[mailCount];
        GameHud.getInstance().itemCounts = new short[mailCount];
        GameHud.getInstance().playerNames = new String[mailCount];
        GameHud.getInstance().tradeBytes = new byte[mailCount];
        for (int i = 0; i < mailCount; ++i) {
            GameHud.getInstance().itemIds[i] = buffer.readLong();
            GameHud.getInstance().tradeIds[i] = buffer.readLong();
            GameHud.getInstance().playerNames[i] = buffer.readString();
            GameHud.getInstance().itemNames[i] = buffer.readString();
            GameHud.getInstance().itemCounts[i] = buffer.readByte();
            GameHud.getInstance().tradeBytes[i] = buffer.readByte();
        }
        Game.instance.setState((byte) -1, false);
        Game.instance.hideNetworkWait();
        // The warning chosen by command 116 is passed on once and the flag cleared.
        if (mailWarningPending) {
            Game.instance.chatState.setTag(mailWarning);
            mailWarningPending = false;
        }
    }

    private static void loadStringTable(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        // Only message type 1 is handled; other types are read up to the type byte and ignored.
        final int messageType = dataInputStream.readByte();
        switch (messageType) {
            case 1: {
                final short messageId = dataInputStream.readShort();
                final byte count = dataInputStream.readByte();
                final String[][] messageLines = new String[count][];
                final String[] messageLabels = new String[count];
                for (int i = 0; i < count; ++i) {
                    // Each text is split by DrawUtils.splitEscapedText with 16 and 144 as its
                    // first and last arguments.
                    messageLines[i] = DrawUtils.splitEscapedText(16, dataInputStream.readString(), 144);
                    messageLabels[i] = dataInputStream.readString();
                }
                Game.instance.chatState.clearEntries();
                Game.instance.chatState.viewNames = null;
                Game.instance.chatState.viewLabels = null;
                Game.instance.chatState.viewId = messageId;
                Game.instance.chatState.viewCount = count;
                Game.instance.chatState.viewNames = messageLines;
                Game.instance.chatState.viewLabels = messageLabels;
                // state -10 is set only when the screen is not already there.
                if (Game.currentState != -10) {
                    Game.instance.setState((byte) -10, false);
                }
                break;
            }
        }
    }

    private static void loadDepository(final DataBuffer dataInputStream) {
        // The count is read as unsigned, so a byte of -56 gives 200.
        final int itemCount = dataInputStream.readByte() & 0xFF;
        new StringBuffer().append("depNum").append(itemCount).toString();
        // Storage is cleared before the items are read, so the list replaces it completely.
        for (int i = 0; i < Game.instance.currentPlayer.storage.length; ++i) {
            Game.instance.currentPlayer.storage[i] = null;
        }
        for (int i = 0; i < itemCount; ++i) {
            final ItemInfo item = new ItemInfo();
            item.serialNumber = dataInputStream.readLong();
            item.count = dataInputStream.readShort();
            item.itemName = dataInputStream.readString();
            item.resId = dataInputStream.readByte();
            item.itemKind = dataInputStream.readByte();
            // Only the property count is kept: each row is created with no columns.
            item.properties = new short[dataInputStream.readByte()][0];
            final byte position = dataInputStream.readByte();
            item.loadIcon();
            // Positions are 1-based: position 1 goes to slot 0, and position 0 or one past the end
            // is read and dropped.
            final int slot = position - 1;
            if (slot >= 0 && slot < Game.instance.currentPlayer.storage.length) {
                Game.instance.currentPlayer.storage[slot] = item;
            }
        }
        // itemTotal is the count read, including items whose position fell outside storage.
        Game.instance.currentPlayer.itemTotal = itemCount;
    }

    /**
     * An item taken out of the depository. On result 0 the item goes into the first empty bag
     * slot, and only when a storage entry with the same serial exists; the storage entry itself
     * stays in place here. With no empty slot, or no match, nothing is added. Any other result
     * shows the payload's string.
     */
    private static void handleDepositoryItem(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        final short result = dataInputStream.readShort();
        Game.instance.hideNetworkWait();
        if (result == 0) {
            final ItemInfo item = new ItemInfo(dataInputStream);
            new StringBuffer()
                    .append("Item From Depository num = ").append(item.count).toString();
            item.loadIcon();
            for (int i = 0; i < Game.instance.currentPlayer.storage.length; ++i) {
                if (Game.instance.currentPlayer.storage[i] != null && Game.instance.currentPlayer.storage[i].serialNumber == item.serialNumber) {
                    for (int slot = 0; slot < Game.instance.currentPlayer.bag.length; ++slot) {
                        if (Game.instance.currentPlayer.bag[slot] == null) {
                            Game.instance.currentPlayer.bag[slot] = item;
                            item.bagSlot = (byte) slot;
                            Game.instance.chatState
                                    .recordItem(1, item.serialNumber);
                            return;
                        }
                    }
                    return;
                }
            }
        } else {
            final String message = dataInputStream.readString();
            Game.instance.setWaitMessage(true, message);
        }
    }

    private static byte[] buildDepotTakePacket(final int code) {
        final DataBuffer packet = new DataBuffer();
        packet.writeShort(code);
        // freeSlot stays -1 when the bag is full and is written as a short.
        int freeSlot = -1;
        for (int i = 0; i < Game.instance.currentPlayer.bag.length; ++i) {
            if (Game.instance.currentPlayer.bag[i] == null) {
                freeSlot = i;
                break;
            }
        }
        packet.writeLong(Game.instance.currentPlayer.playerId);
        packet.writeByte((byte) (Game.instance.currentPlayer.nextIndex + 1));
        packet.writeLong(Game.instance.chatState.selectedItem.serialNumber);
        packet.writeByte((byte) (Game.instance.chatState.getCount() + 1));
        packet.writeShort((short) freeSlot);
        return packet.toByteArray();
    }

    private static void handleStatus(final byte[] raw) {
        final DataBuffer dataInput = new DataBuffer(raw);
        final byte type = dataInput.readByte();
        // Type 0 is the depository summary: counts, gold, capacity, an optional item list and,
        // when depositCount is positive, new items that are added to the bag. Any other type
        // updates the current NPC's status text, or ends the task when that NPC is not found.
        if (type == 0) {
            Game.instance.chatState.depositCount = dataInput.readByte();
            Game.instance.chatState.pageSize = dataInput.readByte();
            Game.instance.chatState.gold = dataInput.readInt();
            Game.instance.currentPlayer.capacity = dataInput.readInt();
            final byte withItemList = dataInput.readByte();
            if (withItemList == 1) {
                loadDepository(dataInput);
            }
            if (Game.instance.chatState.depositCount > 0) {
                final short newItemCount = dataInput.readShort();
                boolean hasNewItems = false;
                if (newItemCount > 0) {
                    hasNewItems = true;
                }
                // itemPairs keeps the count and resId of each new item.
                Game.instance.chatState.itemPairs = new short[newItemCount][2];
                for (int i = 0; i < newItemCount; ++i) {
                    final ItemInfo item = new ItemInfo(dataInput);
                    Game.instance.currentPlayer.addItem(item);
                    Game.instance.chatState.itemPairs[i][0] = item.count;
                    Game.instance.chatState.itemPairs[i][1] = item.resId;
                }
                if (hasNewItems) {
                    NetworkClient.getInstance().sendPacket(26);
                }
                Game.instance.chatState.stateCode = 110;
            }
            Game.instance.chatState.gatherState = 3;
            if (Game.instance.chatState.depositCount > 0) {
                Game.instance.chatState.statusText = new StringBuffer().append("").append(Game.instance.chatState.depositCount).toString();
            }
        } else {
            final Npc npc = GameHud.getInstance().findNpcById(Game.instance.chatState.currentNpcId);
            if (npc != null) {
                if (type == 5) {
                    npc.setState(1);
                }
                Game.instance.chatState.statusText = dataInput.readString();
                Game.instance.chatState.gatherState = 2;
                Game.instance.currentPlayer.onTaskUpdate(npc);
            } else {
                Game.instance.currentPlayer.endTask();
            }
        }
    }

    /**
     * Crafting recipes. Each entry fills fixed columns of entryValues, entryNames and entryFlags,
     * then its sub-items and options, and state 104 opens at the end.
     */
    private static void loadCraftRecipes(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        Game.instance.chatState.shopId = dataInputStream.readShort();
        Game.instance.chatState.shopName = dataInputStream.readString();
        Game.instance.chatState.shopNotice = dataInputStream.readString();
        Game.instance.chatState.shopType = dataInputStream.readByte();
        Game.instance.chatState.pageCount = dataInputStream.readByte();
        Game.instance.chatState.entryCount = dataInputStream.readByte();
        Game.instance.chatState.entryValues = new short[Game.instance.chatState.entryCount][11];
        Game.instance.chatState.entryNames = new String[Game.instance.chatState.entryCount][4];
        Game.instance.chatState.entryFlags = new byte[Game.instance.chatState.entryCount][10];
        Game.instance.chatState.entryTags = new int[Game.instance.chatState.entryCount][6];
        Game.instance.chatState.optionNames = new String[Game.instance.chatState.entryCount][99];
        Game.instance.chatState.optionBytes = new byte[Game.instance.chatState.entryCount][99][3];
        Game.instance.chatState.optionIcons = new Image[Game.instance.chatState.entryCount][99];
        Game.instance.chatState.subNames = new String[Game.instance.chatState.entryCount][99];
        Game.instance.chatState.subBytes = new byte[Game.instance.chatState.entryCount][99][2];
        for (int i = 0; i < Game.instance.chatState.entryCount; ++i) {
            Game.instance.chatState.entryValues[i][0] = dataInputStream.readShort();
            Game.instance.chatState.entryNames[i][0] = dataInputStream.readString();
            Game.instance.chatState.entryFlags[i][0] = dataInputStream.readByte();
            Game.instance.chatState.entryFlags[i][1] = dataInputStream.readByte();
            Game.instance.chatState.entryValues[i][1] = dataInputStream.readShort();
            Game.instance.chatState.entryNames[i][1] = dataInputStream.readString();
            Game.instance.chatState.entryFlags[i][9] = dataInputStream.readByte();
            Game.instance.chatState.entryFlags[i][2] = dataInputStream.readByte();
            Game.instance.chatState.entryNames[i][2] = dataInputStream.readString();
            Game.instance.chatState.entryNames[i][3] = dataInputStream.readString();
            Game.instance.chatState.entryValues[i][2] = dataInputStream.readShort();
            // entryTags[i][0] counts the non-zero fields and the slots after it list which ones:
            // values 5, 0, 3, 0 and flag 1 give 3, then 0, 2 and 6. At most five tags fit,
            // matching the array of six.
            if (Game.instance.chatState.entryValues[i][2] > 0) {
                Game.instance.chatState.entryTags[i][0]++;
                Game.instance.chatState.entryTags[i][Game.instance.chatState.entryTags[i][0]] = 0;
            }
            Game.instance.chatState.entryValues[i][3] = dataInputStream.readShort();
            if (Game.instance.chatState.entryValues[i][3] > 0) {
                Game.instance.chatState.entryTags[i][0]++;
                Game.instance.chatState.entryTags[i][Game.instance.chatState.entryTags[i][0]] = 1;
            }
            Game.instance.chatState.entryValues[i][4] = dataInputStream.readShort();
            if (Game.instance.chatState.entryValues[i][4] > 0) {
                Game.instance.chatState.entryTags[i][0]++;
                Game.instance.chatState.entryTags[i][Game.instance.chatState.entryTags[i][0]] = 2;
            }
            Game.instance.chatState.entryValues[i][5] = dataInputStream.readShort();
            if (Game.instance.chatState.entryValues[i][5] > 0) {
                Game.instance.chatState.entryTags[i][0]++;
                Game.instance.chatState.entryTags[i][Game.instance.chatState.entryTags[i][0]] = 3;
            }
            Game.instance.chatState.entryFlags[i][5] = dataInputStream.readByte();
            Game.instance.chatState.entryValues[i][6] = dataInputStream.readShort();
            Game.instance.chatState.entryFlags[i][6] = dataInputStream.readByte();
            if (Game.instance.chatState.entryFlags[i][6] > 0) {
                Game.instance.chatState.entryTags[i][0]++;
                Game.instance.chatState.entryTags[i][Game.instance.chatState.entryTags[i][0]] = 6;
            }
            Game.instance.chatState.entryFlags[i][7] = dataInputStream.readByte();
            Game.instance.chatState.entryValues[i][7] = dataInputStream.readShort();
            Game.instance.chatState.entryFlags[i][8] = dataInputStream.readByte();
            Game.instance.chatState.entryValues[i][8] = dataInputStream.readShort();
            Game.instance.chatState.entryValues[i][9] = dataInputStream.readShort();
            Game.instance.chatState.entryValues[i][10] = dataInputStream.readShort();
            Game.instance.chatState.entryFlags[i][3] = dataInputStream.readByte();
            if (Game.instance.chatState.entryFlags[i][3] > 0) {
                for (int j = 0; j < Game.instance.chatState.entryFlags[i][3]; ++j) {
                    final String subName = dataInputStream.readString();
                    final byte subByte0 = dataInputStream.readByte();
                    final byte subByte1 = dataInputStream.readByte();
                    // At most 99 sub-items and 99 options are kept per entry; the rest are read
                    // and dropped.
                    if (j < Game.instance.chatState.subNames[i].length) {
                        Game.instance.chatState.subNames[i][j] = subName;
                        Game.instance.chatState.subBytes[i][j][0] = subByte0;
                        Game.instance.chatState.subBytes[i][j][1] = subByte1;
                    }
                }
            }
            Game.instance.chatState.entryFlags[i][4] = dataInputStream.readByte();
            if (Game.instance.chatState.entryFlags[i][4] > 0) {
                for (int j = 0; j < Game.instance.chatState.entryFlags[i][4]; ++j) {
                    final String optionName = dataInputStream.readString();
                    final byte optionByte2 = dataInputStream.readByte();
                    final byte optionByte0 = dataInputStream.readByte();
                    final byte optionByte1 = dataInputStream.readByte();
                    if (j < Game.instance.chatState.optionNames[i].length) {
                        Game.instance.chatState.optionNames[i][j] = optionName;
                        Game.instance.chatState.optionBytes[i][j][2] = optionByte2;
                        Game.instance.chatState.optionBytes[i][j][0] = optionByte0;
                        Game.instance.chatState.optionBytes[i][j][1] = optionByte1;
                        // Icons are entries named by the byte value plus ".png" inside
                        // "/iconIS.ddt".
                        Game.instance.chatState.optionIcons[i][j] = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(Game.instance.chatState.optionBytes[i][j][2]).append(".png").toString()));
                    }
                    // lastIcon is rebuilt for every option from the entry's column 9 byte, so it
                    // ends with the icon of the last entry that has options.
                    Game.instance.chatState.lastIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(Game.instance.chatState.entryFlags[i][9]).append(".png").toString()));
                }
            }
        }
        Game.instance.setState((byte) 104, false);
        Game.instance.hideNetworkWait();
    }
    // 报文解析
    private static void parseCraftResult(byte[] messageData) {
        // craftProgress is set to rising values as parsing advances and ends at 150 on both paths;
        // craftPhase is 2 on success and 3 on failure.
        DataBuffer packetReader = new DataBuffer(messageData);

        Game.instance.chatState.showCrafting = true;
        Game.instance.chatState.craftProgress = 50;

        // A code of 0 means success and is followed by the crafted item and the items used up. Any other
        // code is followed by an error string.
        short errcode = packetReader.readShort();

        Game.instance.chatState.craftProgress = 80;

        if (errcode == 0) {
            ItemInfo craftedItem = new ItemInfo(packetReader);

            Game.instance.chatState.craftProgress = 100;
            Game.instance.chatState.craftItemId = craftedItem.resId;
            Game.instance.chatState.craftProgress = 120;
            Game.instance.chatState.craftItemName = craftedItem.itemName;
            Game.instance.chatState.craftProgress = 130;
            Game.instance.chatState.craftProgress = 150;
            Game.instance.chatState.craftPhase = 2;

            byte count = packetReader.readByte();

            // Each used material is removed by serial and count before the crafted item is added,
            // then command 26 is sent.
            for (int i = 0; i < count; i++) {
                long itemId = packetReader.readLong();
                byte usedCount = packetReader.readByte();
                Game.instance.currentPlayer.removeItem(itemId, usedCount);
            }

            Game.instance.currentPlayer.addItem(craftedItem);

            NetworkClient.getInstance().sendPacket(26);
            return;
        }

        Game.instance.chatState.craftProgress = 100;

        // 错误描述
        Game.instance.chatState.craftMessage = packetReader.readString();

        Game.instance.chatState.craftProgress = 150;

        Game.instance.chatState.showCrafting = true;
        Game.instance.chatState.craftPhase = 3;
    }

    private static byte[] buildRoleCheckPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort(opcode);

        // The session id is cut to a short: 70000 becomes 70000 - 65536 = 4464.
        packetWriter.writeShort((short) Game.instance.sessionId);
        // 发送逻辑ServerKey
        packetWriter.writeShort(Game.serverKey);

        return packetWriter.toByteArray();
    }

    // 刷怪
    private static void parseMonsters(byte[] messageData) {
        // Spawns. monsters is cleared first. With no spawns or no templates, resetEnemies runs and
        // command 20 is not sent. Each spawn is an animId, a monster id and an x range, and
        // matching template stats are copied into it.
        DataBuffer packetReader = new DataBuffer(messageData);
        Game.instance.monsters = null;
        byte monsterCount = packetReader.readByte();
        new StringBuffer().append("ParseCompress--- parseMonstorBorn enemy num:").append(monsterCount).toString();
        if (monsterCount <= 0 || enemies == null || enemies.length <= 0) {
            Game.instance.resetEnemies();
            return;
        }
        Vector tempList = new Vector(10, 2);
        for (int i = 0; i < monsterCount; i++) {
            Monster monster = new Monster();
            monster.animId = packetReader.readInt();
            monster.monsterId = packetReader.readLong();
            monster.setXRange(packetReader.readInt(), packetReader.readInt());
            tempList.addElement(monster);
        }
        int totalMonsterTypes = enemies.length;
        new StringBuffer().append("\u79cd\u7c7b\u4e2a\u6570\u3000len1 = ").append(totalMonsterTypes).toString();
        if (totalMonsterTypes > 0) {
            for (int i2 = 0; i2 < totalMonsterTypes; i2++) {
                int newAnimId = enemies[i2].animId;
                for (int j = 0; j < tempList.size(); j++) {
                    Monster existingMonster = (Monster) tempList.elementAt(j);
                    if (existingMonster.animId == newAnimId) {
                        Monster sourceMonster = enemies[i2];
                        existingMonster.animId = sourceMonster.animId;
                        existingMonster.name = sourceMonster.name;
                        existingMonster.type = sourceMonster.type;
                        existingMonster.level = sourceMonster.level;
                        existingMonster.exp = sourceMonster.exp;
                        existingMonster.npcButton = sourceMonster.npcButton;
                        existingMonster.imgKey = sourceMonster.imgKey;
                        existingMonster.conKey = sourceMonster.conKey;
                        existingMonster.attackType = sourceMonster.attackType;
                        existingMonster.typeTwo = sourceMonster.typeTwo;
                        existingMonster.aiType = sourceMonster.aiType;
                        existingMonster.maxHp = sourceMonster.maxHp;
                        existingMonster.maxMp = sourceMonster.maxMp;
                        existingMonster.minAttack = sourceMonster.minAttack;
                        existingMonster.maxAttack = sourceMonster.maxAttack;
                        existingMonster.defence = sourceMonster.defence;
                        existingMonster.minMageAttack = sourceMonster.minMageAttack;
                        existingMonster.maxMageAttack = sourceMonster.maxMageAttack;
                        existingMonster.magicDefence = sourceMonster.magicDefence;
                        existingMonster.hit = sourceMonster.hit;
                        existingMonster.flee = sourceMonster.flee;
                        existingMonster.critical = sourceMonster.critical;
                        existingMonster.attackBound = sourceMonster.attackBound;
                        existingMonster.alertBound = sourceMonster.alertBound;
                        existingMonster.chaseBound = sourceMonster.chaseBound;
                        existingMonster.patrolBound = sourceMonster.patrolBound;
                        existingMonster.attackSpeed = sourceMonster.attackSpeed;
                        existingMonster.attackFrequency = sourceMonster.attackFrequency;
                        existingMonster.woundFrost = sourceMonster.woundFrost;
                        existingMonster.moveSpeed = sourceMonster.moveSpeed;
                    }
                }
            }
            // enemies is cleared after use, so a later command 180 without a new 21 goes to
            // resetEnemies.
            enemies = null;
        }
        Game.instance.monsters = tempList;

        // Opcode 20 is sent only after Game.instance.monsters has been filled, as the
        // acknowledgement of a successful spawn.
        NetworkClient.getInstance().sendPacket(20);
    }

    // 怪物进入可视区域
    private static void parseMonsterAppear(byte[] messageData) {
        // A monster entering view: position, HP, direction and a state byte; state 2 adds a target
        // id and position. The effects are cleared and replaced from the list that follows.
        DataBuffer packetReader = new DataBuffer(messageData);
        long monsterId = packetReader.readLong();
        Monster monster = Monster.findMonster(monsterId);
        if (monster != null) {
            long targetId = 0;
            int x = packetReader.readInt();
            int y = packetReader.readInt();
            int curHp = packetReader.readInt();
            int maxHp = packetReader.readInt();
            byte dir = packetReader.readByte();
            monster.setTarget(x, y);
            monster.setHp(curHp);
            monster.setTargetDir(dir);
            byte nsestate = packetReader.readByte();
            new StringBuffer().append("MMMMMMMMMMMMMMMMMMMMMMMMM-----------------------parseMonstorIntoAliveArear--x=").append(x).append(" y=").append(y).append(" hp=").append(curHp).append(" mp=").append(maxHp).append(" dir=").append((int) dir).append(" nsestate=").append((int) nsestate).toString();
            switch (nsestate) {
                case 2:
                    targetId = packetReader.readLong();
                    x = packetReader.readInt();
                    y = packetReader.readInt();
                    break;
            }
            monster.animator.clearAll();
            byte paramCount = packetReader.readByte();
            for (int i = 0; i < paramCount; i++) {
                monster.playEffect(packetReader.readByte(), packetReader.readInt(), packetReader.readShort());
            }
            monster.setDormant(false);
            if (nsestate == 2) {
                monster.engage(targetId, x, y);
            }
        }
    }

    // 怪物移动或攻击
    private static void parseMonsterUpdate(byte[] messageData) {
        // A monster moving toward a target: first its own target position, then the character id
        // and position passed to engage.
        DataBuffer packetReader = new DataBuffer(messageData);
        long monsterId = packetReader.readLong();
        Monster monster = Monster.findMonster(monsterId);
        if (monster != null && !monster.isDead()) {
            int x = packetReader.readInt();
            int y = packetReader.readInt();
            monster.setTarget(x, y);
            long characterId = packetReader.readLong();
            x = packetReader.readInt();
            y = packetReader.readInt();
            monster.engage(characterId, x, y);
        }
    }

    // 怪物攻击玩家
    private static void parseBeAttacked(byte[] messageData) {
        // A monster attacking players. Each player record holds an id, a position, HP, MP, a
        // critical flag, HP and MP lost and an effect flag.
        DataBuffer packetReader = new DataBuffer(messageData);
        long monsterId = packetReader.readLong();
        Monster monster = Monster.findMonster(monsterId);
        if (monster != null && !monster.isDead()) {
            packetReader.readByte();
            int x = packetReader.readInt();
            int y = packetReader.readInt();
            monster.setTarget(x, y);
            monster.setTargetDir(packetReader.readByte());
            short actionId = packetReader.readShort();
            byte playerCount = packetReader.readByte();
            new StringBuffer().append(" \u88ab\u653b\u51fb\u73a9\u5bb6\u6570\u91cf\uff1a").append(playerCount).append(" {").toString();
            for (int i = 0; i < playerCount; i++) {
                long targetId = packetReader.readLong();
                x = packetReader.readInt();
                y = packetReader.readInt();
                PlayerAvatar otherPlayer = PlayerAvatar.findById(targetId);
                if (otherPlayer != null) {
                    otherPlayer.setTarget(x, y);
                }
                monster.setPlayerPos(x, y);
                // With more than one player each id is tracked in turn, so the last one stays;
                // with a single player, -1 is tracked.
                if (playerCount > 1) {
                    monster.trackTarget(targetId);
                } else {
                    monster.trackTarget(-1L);
                }
                int hp = packetReader.readInt();
                int mp = packetReader.readInt();
                boolean isCritical = packetReader.readBoolean();
                int damageHp = packetReader.readInt();
                int damageMp = packetReader.readInt();
                boolean hasSpecialEffect = packetReader.readBoolean();
                if (targetId == Game.instance.currentPlayer.playerId) {
                    new StringBuffer().append("\u4e3b\u89d2\u88ab\u653b\u51fb\uff0c\u5f53\u524dHP\uff0fMP\uff1a").append(hp).append("\uff0f").append(mp).append(", \u662f\u5426\u66b4\u51fb\uff1a").append(isCritical).append(", \u6389HP\uff0fMP\uff1a").append(damageHp).append("\uff0f").append(damageMp).append(", \u662f\u5426\u4e2d\u4e86\u8be5\u6280\u80fd\uff1a").append(hasSpecialEffect).toString();
                    PlayerCharacter player = Game.instance.currentPlayer;
                    player.hp = hp;
                    player.mp = mp;
                    // Damage above zero shows a popup of type 0 for critical or -1 otherwise and
                    // puts the hero into state 11; zero or less shows type 1.
                    if (damageHp > 0) {
                        player.addFloatText(isCritical ? 0 : -1, damageHp);
                        player.setState((byte) 11);
                    } else {
                        player.addFloatText(1, damageHp);
                    }
                    if (player.hp <= 0) {
                        player.setState((byte) 13);
                        player.hp = 0;
                    }
                    // The three effect fields are read in both branches, so the next record starts
                    // at the right offset.
                    if (hasSpecialEffect) {
                        byte stateCode = packetReader.readByte();
                        int remainMs = packetReader.readInt();
                        short speedValue = packetReader.readShort();
                        new StringBuffer().append(", \u7279\u6b8a\u72b6\u6001\u7f16\u53f7\uff1a").append((int) stateCode).append(", \u5269\u4f59\u65f6\u95f4ms\uff1a").append(remainMs).append(", \u901f\u5ea6\u5f71\u54cd\u503c\uff1a").append((int) speedValue).toString();
                    }
                } else {
                    new StringBuffer().append("\u73a9\u5bb6\u89d2\u8272ID\uff1a").append(targetId).append(", \u5f53\u524dHP\uff0fMP\uff1a").append(hp).append("\uff0f").append(mp).append(", \u662f\u5426\u66b4\u51fb\uff1a").append(isCritical).append(", \u6389HP\uff0fMP\uff1a").append(damageHp).append("\uff0f").append(damageMp).append(", \u662f\u5426\u4e2d\u4e86\u8be5\u6280\u80fd\uff1a").append(hasSpecialEffect).toString();
                    // Other players take only HP from the packet, not MP.
                    if (null != otherPlayer) {
                        // Other players take only the HP from the packet, and at zero they are
                        // removed from the list of players on the map.
                        otherPlayer.hp = hp;
                        otherPlayer.applyFlags((short) 2);
                        if (otherPlayer.hp <= 0) {
                            otherPlayer.hp = 0;
                            Game.instance.nearbyPlayers.removeElement(otherPlayer);
                        }
                    }
                    if (hasSpecialEffect) {
                        byte stateCode = packetReader.readByte();
                        int remainMs = packetReader.readInt();
                        short speedValue = packetReader.readShort();
                        new StringBuffer().append(", \u7279\u6b8a\u72b6\u6001\u7f16\u53f7\uff1a").append((int) stateCode).append(", \u5269\u4f59\u65f6\u95f4ms\uff1a").append(remainMs).append(", \u901f\u5ea6\u5f71\u54cd\u503c\uff1a").append((int) speedValue).toString();
                    }
                }
            }
            monster.setDormant(false);
            monster.setBehavior((byte) 2);
            monster.queueAction(actionId);
        }
    }

    // 装备升级、强化、重铸、兑换的结果
    private static void parseItemResult(byte[] messageData) {
        // Item upgrade results keyed by the first byte. Codes 1 and 3 carry a list and open states
        // 116 and 117, codes 5 and 7 carry a position and open states 118 and 119, and codes 2, 4,
        // 6, 8 and 9 carry a result short.
        DataBuffer packetReader = new DataBuffer(messageData);
        byte errcode = packetReader.readByte();
        if (errcode == 1 || errcode == 3) {
            if (errcode == 1) {
                Game.instance.chatState.mapId = packetReader.readInt();
                Game.instance.chatState.subState = packetReader.readByte();
            }
            if (errcode == 3) {
                Game.instance.chatState.subCode = packetReader.readByte();
            }
            Game.instance.chatState.posX = packetReader.readShort();
            Game.instance.chatState.posY = packetReader.readShort();
            Game.instance.chatState.count = packetReader.readByte();
            if (Game.instance.chatState.count > 0) {
                Game.instance.chatState.names = new String[Game.instance.chatState.count];
                Game.instance.chatState.pairs = new short[Game.instance.chatState.count][2];
                Game.instance.chatState.values = new short[Game.instance.chatState.count];
                for (int i = 0; i < Game.instance.chatState.count; i++) {
                    Game.instance.chatState.names[i] = packetReader.readString();
                    Game.instance.chatState.pairs[i][0] = packetReader.readShort();
                    Game.instance.chatState.pairs[i][1] = packetReader.readShort();
                    Game.instance.chatState.values[i] = packetReader.readShort();
                }
            }
        }
        if (errcode == 1) {
            Game.instance.setState((byte) 116, false);
        }
        if (errcode == 2 || errcode == 4 || errcode == 6 || errcode == 8 || errcode == 9) {
            short errCode = packetReader.readShort();
            if (errCode == 0) {
                if (errcode == 2) {
                    Game.instance.setPendingText(true, "\u606d\u559c\u60a8\uff0c\u5347\u7ea7\u88c5\u5907\u6210\u529f\uff01");
                }
                if (errcode == 4) {
                    Game.instance.setPendingText(true, "\u606d\u559c\u60a8\uff0c\u88c5\u5907\u5f3a\u5316\u6210\u529f\uff01");
                }
                if (errcode == 6 || errcode == 8) {
                    Game.instance.setPendingText(true, "\u606d\u559c\u60a8\uff0c\u88c5\u5907\u91cd\u94f8\u6210\u529f\uff01");
                }
                if (errcode == 9) {
                    Game.instance.setPendingText(true, "\u606d\u559c\u60a8\uff0c\u88c5\u5907\u5151\u6362\u6210\u529f\uff01");
                }
                // For code 9 no item and no stateSeq follow the result.
                if (errcode != 9) {
                    ItemInfo item = new ItemInfo(packetReader);
                    Game.instance.chatState.itemInfo = item;
                    Game.instance.chatState.itemSlot = 0;
                    Game.instance.currentPlayer.stateSeq = packetReader.readInt();
                }
            } else {
                Game.instance.chatState.craftMessage = packetReader.readString();
                Game.instance.setPendingText(true, Game.instance.chatState.craftMessage);
                if (errcode != 9) {
                    Game.instance.currentPlayer.stateSeq = packetReader.readInt();
                }
            }
            Game.instance.currentPlayer.clearBag();
            NetworkClient.getInstance().sendPacket(23);
        }
        if (errcode == 3) {
            Game.instance.setState((byte) 117, false);
        }
        if (errcode == 5 || errcode == 7) {
            Game.instance.chatState.posX = packetReader.readShort();
            Game.instance.chatState.posY = packetReader.readShort();
        }
        if (errcode == 5) {
            Game.instance.setState((byte) 118, false);
        }
        if (errcode == 7) {
            Game.instance.setState((byte) 119, false);
        }
        // Code 9 also passes the block above, so clearBag runs and command 23 is sent twice for
        // it.
        if (errcode == 9) {
            Game.instance.setState((byte) 41, false);
            Game.instance.currentPlayer.clearBag();
            NetworkClient.getInstance().sendPacket(23);
        }
    }

    /**
     * The player id alone asks for the spawn list.
     */
    private static byte[] buildMonsterListRequest(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort(opcode);
        packetWriter.writeLong(Game.instance.currentPlayer.playerId);

        return packetWriter.toByteArray();
    }

    /**
     * The packet layout is opcode, player id and server key, then whatever Game.saveFlags
     * appends. The receiver must expect that extra data after the key.
     */
    private static byte[] buildFullPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort(opcode);

        packetWriter.writeLong(Game.instance.currentPlayer.playerId);
        packetWriter.writeShort(Game.serverKey);

        Game.instance.saveFlags(packetWriter);

        return packetWriter.toByteArray();
    }

    /**
     * Player id and the server key.
     */
    private static byte[] buildFlagsRequest(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort(opcode);

        packetWriter.writeLong(Game.instance.currentPlayer.playerId);

        // 发送逻辑ServerKey
        packetWriter.writeShort(Game.serverKey);

        return packetWriter.toByteArray();
    }

    private static void readSavedFlags(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);
        byte errcode = packetReader.readByte();
        // Only code 1 carries flags; any other code leaves them unchanged.
        if (errcode == 1) {
            Game.instance.loadFlags(packetReader);
        }
    }

    private static byte[] buildServerLevelPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort(opcode);

        // 发送取负的serverLevel
        int level = -Game.instance.serverLevel;
        packetWriter.writeShort((short) level);

        return packetWriter.toByteArray();
    }


    // 服务器状况
    private static void parseServerStatus(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);
        byte status = packetReader.readByte();

        // Status 0 stores level, time and flags, then the hero enters the portal; any other status
        // shows the payload's string.
        if (status == 0) {
            Game.instance.serverLevel = packetReader.readShort();
            Game.instance.serverTime = packetReader.readInt();

            Game.instance.serverFlags = packetReader.readInt();

            Game.instance.currentPlayer.enterPortal();
        } else {
            // 错误描述
            Game.instance.setPendingText(true, packetReader.readString());
        }
    }
}
