/**
 * Client-side dispatcher for server replies. All state lives in static fields, so it assumes one
 * connection and one caller at a time.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ContactSync {
    private static long currentId = 0;
    private static short currentShort;
    private static String currentTag = null;
    /**
     * itemCount, enabled, currentTag and currentShort are declared here but not read by any of the
     * methods in this class.
     */
    
    private static int itemCount = 0;
    private static boolean enabled;
    private static Monster[] enemies;
    private static String currentName = null;

    /**
     * Reads a 2-byte command and a 2-byte result code, then hands the rest of the packet to the
     * handler for that command. A result code of 0 runs the success branch; any other code runs
     * the error branch. The method always returns true, including on the early returns in the
     * error branch.
     */
    public static boolean handlePacket(byte[] data) {
        // The raw packet goes to the network client before any parsing, so it sees it even when a
        // handler below throws.
        NetworkClient.instance.onReceive(data);
        DataBuffer dataInputStream = new DataBuffer(data);
        int length = data.length;
        int receiveCmd = dataInputStream.readShort();
        // Kept in a static field because handlers such as command 13 read it after dispatch and
        // command 30 reuses it as a sender id.
        currentShort = dataInputStream.readShort();
        // This string and the later assignments to tt are never displayed on the success path. In
        // the error branch, tt becomes the message shown to the user.
        String tt = "receiveCmd = " + receiveCmd + "  successFlag =" + currentShort;
        // Payload after the 2-byte command and the 2-byte result code
        byte[] data2 = dataInputStream.readBytes((length - 2) - 2);
        // Any nonzero result code, including negative ones, goes to the error branch.
        if (currentShort == 0) {
            // The label lets the inner switch in command 75 leave the whole dispatch and skip
            // closeWaiting for unknown sub-types.
            dispatch:
            switch (receiveCmd) {
                case 1: {
                    // The short it reads is ignored. Registration only needs the fact of success.
                    DataBuffer registerPacket = new DataBuffer(data2);
                    registerPacket.readShort();
                    Game.screen.closeWaiting();
                    Game.setProgress(30, 33);
                    Game.screen.switchScreen((byte) 6, false);
                    Game.screen.showMessage(true, "    注册成功！");
                    break;
                }
                case 2:
                    handleMapInit(data2);
                    break;
                case 3:
                    readTeamMembers(data2);
                    break;
                case 4: {
                    DataBuffer characterPacket = new DataBuffer(data2);
                    // Replaces the entry at the currently selected slot, so selectedCharacter must
                    // be set before the create request is sent.
                    Game.screen.characters[Game.screen.selectedCharacter] = new PlayerCharacter();
                    Game.screen.characters[Game.screen.selectedCharacter].id = characterPacket.readLong();
                    tt = String.valueOf("") + Game.screen.characters[Game.screen.selectedCharacter].id;
                    Game.screen.characters[Game.screen.selectedCharacter].name = characterPacket.readString();
                    tt = String.valueOf("") + Game.screen.characters[Game.screen.selectedCharacter].name;
                    // Profession and gender come as decimal strings. A non-numeric string throws
                    // NumberFormatException out of handlePacket.
                    Game.screen.characters[Game.screen.selectedCharacter].profession = Byte.parseByte(characterPacket.readString());
                    tt = String.valueOf("") + Game.screen.characters[Game.screen.selectedCharacter].profession;
                    Game.screen.characters[Game.screen.selectedCharacter].gender = Byte.parseByte(characterPacket.readString());
                    tt = String.valueOf("") + Game.screen.characters[Game.screen.selectedCharacter].gender;
                    Game.screen.characters[Game.screen.selectedCharacter].mapId = characterPacket.readShort();
                    tt = String.valueOf("") + Game.screen.characters[Game.screen.selectedCharacter].mapId;
                    // Attribute 17 is the value that tt then reads back through level.
                    Game.screen.characters[Game.screen.selectedCharacter].setAttribute((short) 17, characterPacket.readShort());
                    tt = String.valueOf("") + Game.screen.characters[Game.screen.selectedCharacter].level;
                    // Sprites load only after profession and gender are set, since they are read
                    // from those fields.
                    Game.screen.characters[Game.screen.selectedCharacter].loadSprites();
                    Game.screen.characters[Game.screen.selectedCharacter].status = (byte) 1;
                    Game.screen.switchScreen((byte) 10, false);
                    Game.screen.midlet.display.setCurrent(Game.screen);
                    Game.screen.refreshCharacters();
                    break;
                }
                case 5:
                    new DataBuffer(data2);
                    // Clears the selected slot locally. No field of the payload is read.
                    Game.screen.characters[Game.screen.selectedCharacter] = null;
                    Game.setProgress(30, 33);
                    Game.screen.switchScreen((byte) 10, false);
                    break;
                case 6: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    Game.screen.player = new PlayerCharacter();
                    // Fresh fixed-size containers are made for each login: 24 bag slots, 24 depot
                    // slots, 10 quick slots and 10 equipment slots.
                    Game.screen.player.bagItems = new ItemInfo[24];
                    Game.screen.player.depotItems = new ItemInfo[24];
                    Game.screen.player.slotItems = new ItemInfo[10];
                    Game.screen.player.equipment = new ItemData[10];
                    Game.screen.player.mapId = dataInputStream2.readShort();
                    Game.screen.player.areaName = dataInputStream2.readString();
                    // The id comes from the character list rather than from the packet, so
                    // selectedCharacter must still point at the chosen character.
                    Game.screen.player.id = Game.screen.characters[Game.screen.selectedCharacter].id;
                    Game.screen.enemyTypeCount = dataInputStream2.readByte();
                    Game.screen.npcCount = dataInputStream2.readByte();
                    Game.screen.soundEnabled = dataInputStream2.readBoolean();
                    tt = "Map id:" + Game.screen.player.mapId;
                    tt = "Area Name:" + Game.screen.player.areaName;
                    tt = "Enemy type num:" + Game.screen.enemyTypeCount;
                    tt = "npc num:" + Game.screen.npcCount;
                    tt = "isSound:" + Game.screen.soundEnabled;
                    // Runs after the map id, area and flags are read, so initialisation sees the
                    // new values.
                    Game.screen.player.initPlayer();
                    NetworkClient.getInstance().sendPacket(7);
                    Game.setProgress(Game.progress, 20);
                    // Map ids above 10000 load through the camera. Ids of 10000 or less send
                    // request 16 instead, which starts the image chain 16, then 71, then 17, then
                    // 18, then 40 below.
                    if (Game.screen.player.mapId > 10000) {
                        Camera.getInstance().loadMap(Game.screen.player.mapId);
                    } else {
                        NetworkClient.getInstance().sendPacket(16);
                    }
                    NetworkClient.getInstance().sendPacket(23);
                    Game.setProgress(Game.progress, 15);
                    GameHud.getInstance().reset();
                    break;
                }
                case 7:
                    handleEntityStates(data2);
                    break;
                case 8:
                    handlePlayerList(data2);
                    break;
                case 9:
                    handlePlayerRemoval(data2);
                    break;
                case 10:
                    GameHud.getInstance();
                    GameHud.loadNpcs(data2);
                    break;
                case 11:
                    // Applies the target map and position saved by command 75 (sub-type 4) before
                    // entering the map.
                    Game.screen.player.mapId = Game.screen.targetMapId;
                    Game.screen.player.setX(Game.screen.targetX);
                    Game.screen.player.setY(Game.screen.targetY);
                    Game.screen.enterMap();
                    System.currentTimeMillis();
                    GameHud.getInstance();
                    GameHud.loadMapNpcs(data2);
                    // Example: map id 23045 gives 23045 / 1000 = 23, and 23 % 10 = 3.
                    GameHud.getInstance().mapGroup = (Game.screen.player.mapId / 1000) % 10;
                    break;
                case 12:
                    new DataBuffer(data2);
                    Game.setProgress(30, 33);
                    Game.screen.switchScreen((byte) 7, false);
                    Game.screen.showMessage(true, "修改密码成功！");
                    break;
                case 13: {
                    Game.screen.loginResult = currentShort;
                    DataBuffer accountPacket = new DataBuffer(data2);
                    Game.screen.savedUserName = accountPacket.readString();
                    Game.screen.savedPassword = accountPacket.readString();
                    Game.setProgress(30, 33);
                    Game.screen.switchScreen((byte) 7, false);
                    Game.screen.accountLoaded = true;
                    break;
                }
                case 16: {
                    DataBuffer imagePacket = new DataBuffer(data2);
                    short imageLength = imagePacket.readShort();
                    // The length is a signed short, so an image larger than 32767 bytes reads as
                    // negative.
                    byte[] imageData = imagePacket.readBytes(imageLength);
                    // Both images are cleared first, so a failed decode leaves them null rather
                    // than showing the previous map.
                    Camera.mapImage = null;
                    Camera.previewImage = null;
                    try {
                        // Decoding failures are swallowed, and request 71 still goes out so the
                        // loading chain continues.
                        Camera.mapImage = Image.createImage(imageData, 0, imageLength);
                    } catch (Exception e) {
                    }
                    // Second link of the chain: asks for the preview image, which command 71
                    // handles.
                    NetworkClient.getInstance().sendPacket(71);
                    break;
                }
                case 17: {
                    DataBuffer mapImagePacket = new DataBuffer(data2);
                    short mapImageLength = mapImagePacket.readShort();
                    byte[] mapImageData = mapImagePacket.readBytes(mapImageLength);
                    System.currentTimeMillis();
                    Camera.getInstance().setTileSet(DrawUtils.decode(mapImageData));
                    System.currentTimeMillis();
                    // Continues the chain: tiles arrive in command 18.
                    NetworkClient.getInstance().sendPacket(18);
                    break;
                }
                case 18: {
                    DataBuffer blockImagePacket = new DataBuffer(data2);
                    short blockImageLength = blockImagePacket.readShort();
                    byte[] blockImageData = blockImagePacket.readBytes(blockImageLength);
                    Camera.getInstance();
                    Camera.loadTiles(blockImageData);
                    System.currentTimeMillis();
                    // Continues to request 40 and moves the progress bar.
                    NetworkClient.getInstance().sendPacket(40);
                    Game.setProgress(Game.progress, 28);
                    break;
                }
                case 19: {
                    DataBuffer mapGridDataPacket = new DataBuffer(data2);
                    short mapGridDataSize = mapGridDataPacket.readShort();
                    // Grid data comes first and block data second, but setGrid takes them in the
                    // opposite order.
                    byte[] mapGridData = mapGridDataPacket.readBytes(mapGridDataSize);
                    byte[] mapBlockData = mapGridDataPacket.readBytes(mapGridDataPacket.readShort());
                    Camera.getInstance().setGrid(mapBlockData, mapGridData);
                    break;
                }
                case 20:
                    handleEnemyImages(data2);
                    break;
                case 21:
                    handleMonsterAttributes(data2);
                    break;
                case 22: {
                    DataBuffer musicDataPacket = new DataBuffer(data2);
                    short musicDataSize = musicDataPacket.readShort();
                    byte[] musicData = musicDataPacket.readBytes(musicDataSize);
                    // Replaces the current player. The previous instance is not stopped here.
                    Game.music = new SoundPlayer(musicData, "audio/midi", 1);
                    Game.music.play(0, -1, true);
                    break;
                }
                case 23:
                    handleItemUpdate(data2);
                    Game.screen.closeWaiting();
                    break;
                case 24:
                    handleDropResult(data2);
                    break;
                case 25: {
                    DataBuffer npcUpdatePacket = new DataBuffer(data2);
                    long npcId = npcUpdatePacket.readLong();
                    if (Game.screen.findAvatar(npcId) != null) {
                        // The avatar is looked up twice. The lookup is assumed to return the same
                        // object both times.
                        PlayerAvatar npc = Game.screen.findAvatar(npcId);
                        npc.setAttribute((short) 1, npcUpdatePacket.readShort());
                        npc.setAttribute((short) 2, npcUpdatePacket.readShort());
                        npc.setAttribute((short) 3, npcUpdatePacket.readShort());
                        npc.setAttribute((short) 8, npcUpdatePacket.readShort());
                        npc.setAttribute((short) 9, npcUpdatePacket.readShort());
                        // Attribute 10 comes from the avatar's own base value, not from the
                        // packet.
                        npc.setAttribute((short) 10, npc.baseValue);
                        npc.setAttribute((short) 11, npcUpdatePacket.readShort());
                        npc.setAttribute((short) 12, npcUpdatePacket.readShort());
                        npc.setAttribute((short) 13, npcUpdatePacket.readShort());
                        // One short in the packet has no attribute and is skipped to keep the read
                        // position aligned.
                        npcUpdatePacket.readShort();
                        // The read order must match the server layout exactly. Any change shifts
                        // every field that follows.
                        npc.setAttribute((short) 15, npcUpdatePacket.readShort());
                        npc.updateStats();
                    }
                    break;
                }
                case 27: {
                    DataBuffer skillLearnPacket = new DataBuffer(data2);
                    Skill newSkill = new Skill(skillLearnPacket);
                    // Type 99 is not stored in the skill list, but the "learned" message is still
                    // shown.
                    if (newSkill.type != 99) {
                        // The array grows by one for each skill learned. Example: 4 skills become
                        // 5, with the new skill at index 4.
                        Skill[] newSkills = new Skill[Game.screen.player.skills.length + 1];
                        System.arraycopy(Game.screen.player.skills, 0, newSkills, 0, Game.screen.player.skills.length);
                        Game.screen.player.skills = newSkills;
                        int newIndex = Game.screen.player.skills.length - 1;
                        Game.screen.player.skills[newIndex] = newSkill;
                    }
                    Game.screen.showMessage(true, "你学会了" + newSkill.name);
                    break;
                }
                case 28: {
                    DataBuffer skillUpPacket = new DataBuffer(data2);
                    byte readByte = skillUpPacket.readByte();
                    // A status byte of 0 means the upgraded skill follows. Any other value is
                    // ignored.
                    if (readByte == 0) {
                        Skill newSkill = new Skill(skillUpPacket);
                        int skillIdx = Game.screen.player.findSkill(newSkill.id);
                        // A skill not already known is dropped silently.
                        if (skillIdx != -1) {
                            Game.screen.player.skills[skillIdx] = null;
                            Game.screen.player.skills[skillIdx] = newSkill;
                            Game.screen.showMessage(true, String.valueOf(newSkill.name) + "提升到" + newSkill.level + "等级");
                        }
                    }
                    break;
                }
                case 29:
                    readItemTable(data2);
                    break;
                case 30: {
                    // For chat, the result code carries the sender id. This works only because the
                    // success branch runs when the code is 0.
                    short tmpID = currentShort;
                    DataBuffer chatPacket = new DataBuffer(data2);
                    // The channel is read only to move past it.
                    byte channel = chatPacket.readByte();
                    String whisperMsg = chatPacket.readString();
                    Game.screen.player.showChat(tmpID, whisperMsg);
                    break;
                }
                case 31:
                    createTeam(data2);
                    Game.screen.closeWaiting();
                    break;
                case 32:
                    Game.screen.closeWaiting();
                    joinTeam(data2);
                    break;
                case 33:
                    Game.screen.closeWaiting();
                    leaveTeam(data2);
                    break;
                case 35:
                    applySlotStates(data2);
                    break;
                case 36:
                    Game.screen.closeWaiting();
                    removeFromTeam(data2);
                    break;
                case 37: {
                    DataBuffer joinPacket = new DataBuffer(data2);
                    // A false flag means the join was refused and no further fields are read.
                    if (joinPacket.readBoolean()) {
                        long teamId = joinPacket.readLong();
                        String teamName = joinPacket.readString();
                        // Two fields are skipped to keep the read position aligned. They are not
                        // shown.
                        joinPacket.readString();
                        joinPacket.readByte();
                        // Stored as "name;id" text, so the consumer must split on the last
                        // semicolon if a name can contain one.
                        Game.screen.menu.joinRequests.addElement(String.valueOf(teamName) + ";" + teamId);
                        Game.screen.menu.hasJoinRequest = true;
                        if (canRefreshScreen()) {
                            Game.screen.switchScreen((byte) 30, false);
                        }
                        Game.screen.menu.joinRequestNotice = true;
                        break;
                    }
                    Game.screen.showMessage(true, "不可以加入");
                    break;
                }
                case 38:
                    handleTeamJoin(data2);
                    break;
                case 39:
                    Game.screen.closeWaiting();
                    becomeLeader(data2);
                    break;
                case 40:
                    handleSkillEffectEnd(data2);
                    break;
                case 43: {
                    DataBuffer taskPacket = new DataBuffer(data2);
                    Game.screen.taskPanel.readTasks(taskPacket);
                    Game.screen.closeWaiting();
                    Game.screen.showTasks();
                    break;
                }
                case 44:
                    readTaskAccept(data2);
                    break;
                case 45:
                    readTaskStatusList(data2);
                    break;
                case 46: {
                    DataBuffer taskStatusPacket = new DataBuffer(data2);
                    // Each reward amount is followed by data that readRewards reads, so the two
                    // reads alternate strictly.
                    int taskGold = taskStatusPacket.readInt();
                    GameHud.getInstance().readRewards(taskStatusPacket, taskGold);
                    int taskExperience = taskStatusPacket.readInt();
                    GameHud.getInstance().readRewards(taskStatusPacket, taskExperience);
                    long taskItemId = taskStatusPacket.readLong();
                    if (taskItemId != 0) {
                        // A non-zero id returns one task item, and the count drops by 1.
                        Game.screen.player.changeItemCount(taskItemId, -1);
                    }
                    Game.screen.switchScreen((byte) 30, false);
                    // The name is read from the panel's selection, not from the packet.
                    String taskName = Game.screen.taskPanel.getSelectedName();
                    Game.screen.closeWaiting();
                    Game.screen.showMessage(true, "你放弃了任务" + taskName);
                    break;
                }
                case 47:
                    readNpcList(data2);
                    Game.screen.closeWaiting();
                    Game.screen.player.npcState = (byte) 1;
                    // The NPC list is marked loaded before request 10 goes out, and the reply is
                    // handled by command 10.
                    NetworkClient.getInstance().sendPacket(10);
                    break;
                case 48:
                    readNpcUpdate(data2);
                    Game.screen.closeWaiting();
                    break;
                case 49:
                    readPurchaseResult(data2);
                    break;
                case 50: {
                    DataBuffer salePacket = new DataBuffer(data2);
                    Game.screen.player.money = salePacket.readInt();
                    GameHud.getInstance().refreshMoney();
                    Game.screen.menu.refreshShop();
                    tt = "出售 npc 道具 ok--- player.iMoney=" + Game.screen.player.money;
                    Game.screen.closeWaiting();
                    Game.screen.showMessage(true, "出售成功");
                    Game.screen.player.refreshBag(true);
                    Game.screen.switchScreen((byte) 30, false);
                    break;
                }
                case 51:
                    GameHud.getInstance();
                    GameHud.updateNpcs(data2);
                    break;
                case 52:
                    readRewardResult(data2);
                    break;
                case 53:
                    handleShopPurchase(data2);
                    Game.screen.closeWaiting();
                    break;
                case 54: {
                    DataBuffer rewardPacket = new DataBuffer(data2);
                    String rewardMessage = rewardPacket.readString();
                    Game.screen.showNotice(true, String.valueOf(rewardMessage) + "(完成)");
                    int rewardGold = rewardPacket.readInt();
                    GameHud.getInstance().readRewards(rewardPacket, rewardGold);
                    int rewardExperience = rewardPacket.readInt();
                    GameHud.getInstance().readRewards(rewardPacket, rewardExperience);
                    break;
                }
                case 60:
                    Game.screen.showMessage(true, "您已经将复活点记录在了这里");
                    break;
                case 61:
                    Game.screen.switchScreen((byte) 30, false);
                    break;
                case 62:
                    readPositionList(data2);
                    break;
                case 63: {
                    DataBuffer payloadBuffer = new DataBuffer(data2);
                    Game.screen.menu.stallOpen = true;
                    Game.screen.menu.stallMode = 1;
                    Game.screen.switchScreen((byte) 62, false);
                    // Takes bits 9 and 10 of the short. Example: 0x0600 shifted right 9 gives 3,
                    // and 3 & 3 is 3.
                    Game.screen.player.stallState = (byte) ((payloadBuffer.readShort() >> 9) & 3);
                    Game.screen.closeWaiting();
                    break;
                }
                case 64:
                    handleEffectSync(data2);
                    Game.screen.closeWaiting();
                    break;
                case 65:
                    handleReturnToLogin(data2);
                    Game.screen.closeWaiting();
                    break;
                case 66:
                    handleSkillSlots(data2);
                    Game.screen.closeWaiting();
                    break;
                case 67:
                    handleStatus(data2);
                    break;
                case 68:
                    new DataBuffer(data2);
                    // Acts only while browsing someone else's stall (mode 2). Otherwise the notice
                    // is ignored.
                    if (Game.screen.menu.stallMode == 2) {
                        Game.screen.stallClosed = true;
                        Game.screen.menu.stallItems.removeAllElements();
                        Game.screen.showMessage(true, "摊主已经收摊了");
                        Game.screen.switchScreen((byte) 30, true);
                        Game.screen.menu.stallMode = -1;
                        Game.screen.player.stallState = 0;
                        Game.screen.menu.stallOpen = false;
                        Game.screen.leaveStall();
                        Game.refreshView();
                    }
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
                        Camera.previewImage = Image.createImage(previewImageData, 0, previewImageLength);
                        System.currentTimeMillis();
                    } catch (Exception e4) {
                    }
                    // Continues the chain: the map tile data is handled by command 17.
                    NetworkClient.getInstance().sendPacket(17);
                    break;
                }
                case 72:
                    readMallList(data2);
                    Game.screen.closeWaiting();
                    break;
                case 73: {
                    DataBuffer equipPacket = new DataBuffer(data2);
                    Game.screen.player.mallPoints = equipPacket.readInt();
                    Game.screen.switchScreen((byte) 80, false);
                    Game.screen.closeWaiting();
                    Game.screen.showMessage(true, "购买成功！");
                    break;
                }
                case 74:
                    handleInventoryFull(data2);
                    Game.screen.closeWaiting();
                    // itemCount is set by handleInventoryFull, so the check must come after that
                    // call.
                    if (itemCount == 0) {
                        Game.screen.showMessage(true, "没有道具！");
                    }
                    break;
                case 75: {
                    DataBuffer dataInputStream4 = new DataBuffer(data2);
                    switch (dataInputStream4.readByte()) {
                        case 4:
                            Game.screen.targetMapId = dataInputStream4.readShort();
                            Game.screen.targetX = dataInputStream4.readInt();
                            Game.screen.targetY = dataInputStream4.readInt();
                            NetworkClient.getInstance().sendPacket(11);
                            Game.setProgress(0, 10);
                            Game.screen.switchScreen((byte) 15, true);
                            break;
                        case 8:
                            // Sub-type 8 only closes the waiting indicator.
                            break;
                        default:
                            // Unknown sub-types leave the dispatch without calling closeWaiting.
                            break dispatch;
                    }
                    Game.screen.closeWaiting();
                    break;
                }
                case 76: {
                    DataBuffer unequipPacket = new DataBuffer(data2);
                    byte unequipSlot = unequipPacket.readByte();
                    // A slot byte of 1 means the item has expired, and no further fields are read.
                    if (unequipSlot == (byte) 1) {
                        Game.screen.showMessage(true, "该物品已经过期");
                    } else {
                        long itemId = unequipPacket.readLong();
                        // An id of 0 means no item has to be removed from the list.
                        if (itemId != 0) {
                            Game.screen.menu.removeItem(itemId);
                        }
                        // Relies on selectedEquipment set by the menu before the request. The
                        // server reply does not name the item.
                        Game.screen.menu.selectedEquipment.equipped = (byte) 1;
                        int cc = Game.screen.menu.findEquipSlot(Game.screen.menu.selectedEquipment.slotType);
                        Game.screen.player.equipment[cc] = null;
                        Game.screen.player.equipment[cc] = Game.screen.menu.selectedEquipment;
                        // Uses the slot type as the attribute key and the bonus as its value.
                        Game.screen.player.setAttribute(Game.screen.player.equipment[cc].slotType, Game.screen.player.equipment[cc].bonus);
                        Game.screen.player.updateStats();
                    }
                    Game.screen.closeWaiting();
                    break;
                }
                case 77: {
                    Game.screen.menu.selectedEquipment.equipped = (byte) 0;
                    int slotIndex = Game.screen.menu.findEquipSlot(Game.screen.menu.selectedEquipment.slotType);
                    Game.screen.player.unequip(slotIndex);
                    Game.screen.closeWaiting();
                    break;
                }
                case 78: {
                    DataBuffer dataInputStream6 = new DataBuffer(data2);
                    int equipType = dataInputStream6.readInt();
                    // These fields are skipped to keep alignment. Only the equipment type is used.
                    dataInputStream6.readShort();
                    dataInputStream6.readLong();
                    int slotIndex = Game.screen.menu.findEquipSlot(equipType);
                    Game.screen.player.unequip(slotIndex);
                    break;
                }
                case 79:
                    readTaskList(data2);
                    break;
                case 83:
                    readEncodedTaskData(data2);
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
                case 103: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    Game.screen.menu.requestType = dataInputStream2.readByte();
                    Game.screen.menu.requestResult = dataInputStream2.readByte();
                    // Type 1 skips the id and stores only the name. Other types keep both the
                    // requester id and name.
                    if (Game.screen.menu.requestType == (byte) 1) {
                        dataInputStream2.readLong();
                        Game.screen.menu.requestName = dataInputStream2.readString();
                    } else {
                        Game.screen.menu.requesterId = dataInputStream2.readLong();
                        Game.screen.menu.requesterName = dataInputStream2.readString();
                    }
                    Game.screen.menu.requestPending = true;
                    break;
                }
                case 104: {
                    DataBuffer replyPacket = new DataBuffer(data2);
                    Game.screen.menu.replyCode = replyPacket.readByte();
                    Game.screen.menu.replyPending = true;
                    break;
                }
                case 105: {
                    DataBuffer invitePacket = new DataBuffer(data2);
                    Game.screen.menu.inviteType = invitePacket.readByte();
                    Game.screen.menu.inviterId = invitePacket.readLong();
                    Game.screen.menu.inviterName = invitePacket.readString();
                    Game.screen.menu.invitePending = true;
                    break;
                }
                case 106: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    // 1 means return to the game screen. Other values are ignored.
                    if (dataInputStream2.readByte() == (byte) 1) {
                        Game.screen.switchScreen(Game.screen.previousScreen, false);
                        Game.screen.midlet.display.setCurrent(Game.screen);
                        Game.screen.returnToGame();
                    }
                    break;
                }
                case 107:
                    loadRecords(data2);
                    break;
                case 108: {
                    DataBuffer dataInputStream2 = new DataBuffer(data2);
                    dataInputStream2.readByte();
                    break;
                }
                case 109:
                    new DataBuffer(data2);
                    break;
                case 110: {
                    String errText = "";
                    DataBuffer sendMailPacket = new DataBuffer(data2);
                    Game.screen.player.money = sendMailPacket.readInt();
                    byte result = sendMailPacket.readByte();
                    // 2 means failure with a code byte. Any other value counts as success. Unknown
                    // codes leave the text empty.
                    if (result == (byte) 2) {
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
                        if (GameHud.getInstance().mailItemId != 0) {
                            // After a successful send, the attached item's count rises by 1.
                            Game.screen.player.changeItemCount(GameHud.getInstance().mailItemId, 1);
                        }
                    }
                    Game.screen.closeWaiting();
                    GameHud.getInstance().closeMail();
                    Game.screen.switchScreen((byte) 30, false);
                    Game.screen.showMessage(true, errText);
                    break;
                }
                case 111:
                    loadMailList(data2);
                    break;
                case 112: {
                    byte[] dataMail = data2;
                    MailScreen mailScreen = Game.screen.menu;
                    // The previous mail and its item count are reset before reading, so a failed
                    // open leaves nothing stale.
                    mailScreen.mailContent = null;
                    GameHud.getInstance().mailItemCount = 0;
                    DataBuffer mailPacket = new DataBuffer(dataMail);
                    if (mailPacket.readByte() == 1) {
                        GameHud.getInstance().mailText = mailPacket.readString();
                        GameHud.getInstance().mailItemId = mailPacket.readLong();
                        GameHud.getInstance().mailItemCount = mailPacket.readShort();
                        GameHud.getInstance().mailType = mailPacket.readByte();
                        GameHud.getInstance();
                        // One int in the packet is skipped to keep the read position aligned.
                        mailPacket.readInt();
                        GameHud gameHud = GameHud.getInstance();
                        gameHud.mailMoney = mailPacket.readInt();
                        GameHud.getInstance().mailState = mailPacket.readByte();
                        Game.screen.switchScreen((byte) -4, false);
                    } else {
                        Game.screen.showMessage(false, "打开邮件失败");
                    }
                    Game.screen.closeWaiting();
                    break;
                }
                case 113: {
                    DataBuffer attachmentPacket = new DataBuffer(data2);
                    byte attachmentResult = attachmentPacket.readByte();
                    StringBuffer sb = new StringBuffer();
                    if (attachmentResult == 1) {
                        // The packet gives the new money total. The gain or loss is the difference
                        // from the old value. Example: 500 before and 650 after gives 150.
                        int mm = Game.screen.player.money;
                        GameHud gameHud2 = GameHud.getInstance();
                        gameHud2.mailMoney = attachmentPacket.readInt();
                        Game.screen.player.money = GameHud.getInstance().mailMoney;
                        int caishen = GameHud.getInstance().mailMoney - mm;
                        if (caishen > 0) {
                            sb.append("获得金钱" + caishen);
                        } else if (caishen < 0) {
                            // For a loss the difference is negative, so the text contains a minus
                            // sign.
                            sb.append("您花了" + caishen + "钱");
                        }
                        byte kk = attachmentPacket.readByte();
                        short dd = attachmentPacket.readShort();
                        // Kind 1 carries an item record, and its count comes from the earlier
                        // short. Kind 2 is only announced.
                        if (kk == 1) {
                            ItemInfo itemInfo = new ItemInfo(attachmentPacket);
                            itemInfo.count = dd;
                            Game.screen.player.addItem(itemInfo);
                            NetworkClient.getInstance().sendPacket(26);
                            sb.append("得到道具" + itemInfo.name);
                        }
                        if (kk == 2) {
                            sb.append("得到商城道具");
                        }
                    } else if (attachmentResult == 2) {
                        sb.append("获得附件失败！");
                    }
                    GameHud.getInstance().closeMail();
                    Game.screen.closeWaiting();
                    Game.screen.switchScreen((byte) 30, false);
                    Game.screen.showMessage(true, sb.toString());
                    break;
                }
                case 114: {
                    DataBuffer deletePacket = new DataBuffer(data2);
                    byte chenggong = deletePacket.readByte();
                    String str = "";
                    if (chenggong == 1) {
                        str = "删除邮件成功";
                    } else if (chenggong == 2) {
                        str = "删除邮件失败";
                    }
                    Game.screen.closeWaiting();
                    Game.screen.showMessage(false, str);
                    Game.screen.refreshList();
                    // Request 111 is sent after every delete, whatever the result, so the list
                    // reloads.
                    NetworkClient.getInstance().sendPacket(111);
                    break;
                }
                case 115:
                    new DataBuffer(data2);
                    break;
                case 116: {
                    byte[] rData = data2;
                    enabled = false;
                    DataBuffer mailCountPacket = new DataBuffer(rData);
                    int mailCount = mailCountPacket.readInt();
                    GameHud.getInstance().mailIndex = 0;
                    // Counts 28 and 29 warn that the mailbox is nearly full, 30 warns that it is
                    // full, and any other count clears the warning.
                    if (mailCount >= 28 && mailCount < 30) {
                        currentTag = "您的邮件将满，请及时清理，以保证您能接收到好友的新邮件。";
                        enabled = true;
                    } else if (mailCount == 30) {
                        currentTag = "您的邮箱已满，请及时清理。";
                        enabled = true;
                    }
                    NetworkClient.getInstance().sendPacket(111);
                    break;
                }
                case 117: {
                    DataBuffer returnPacket = new DataBuffer(data2);
                    Object returnedMail = null;
                    byte jieguo = returnPacket.readByte();
                    String reJieGuo;
                    if (jieguo == 1) {
                        reJieGuo = "退信成功";
                    } else {
                        reJieGuo = "退信失败";
                    }
                    Game.screen.closeWaiting();
                    Game.screen.switchScreen((byte) 30, false);
                    Game.screen.showMessage(true, reJieGuo);
                    break;
                }
                case 119:
                    handleChatMessage(data2);
                    break;
                case 120:
                    removeStranger(data2);
                    break;
                case 121:
                    removeNearby(data2);
                    break;
                case 130:
                    loadNpcStates(data2);
                    break;
                case 131: {
                    DataBuffer npcStatePacket = new DataBuffer(data2);
                    byte type = npcStatePacket.readByte();
                    int id = npcStatePacket.readInt();
                    // The id is used as returned. An unknown id makes hudNpc null when state 0 or
                    // 1 follows.
                    Npc hudNpc = GameHud.getInstance().getNpc(id);
                    switch (type) {
                        case 0:
                            hudNpc.setState(1);
                            Game.screen.player.addNpc(hudNpc);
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
                    loadIconTable(data2);
                    break;
                case 134:
                    parseMapInfo(data2);
                    break;
                case 135:
                    parseItemResult(data2);
                    break;
                case 150: {
                    DataBuffer equipResultPacket = new DataBuffer(data2);
                    short equipSuccess = equipResultPacket.readShort();
                    Game.screen.closeWaiting();
                    Game.screen.showMessage(true, equipResultPacket.readString());
                    break;
                }
                case 151: {
                    DataBuffer equipSuccessPacket = new DataBuffer(data2);
                    short equipSuccess2 = equipSuccessPacket.readShort();
                    Game.screen.closeWaiting();
                    if (equipSuccess2 == 0) {
                        loadDepository(equipSuccessPacket);
                        // loadDepository must consume exactly its part of the packet, because the
                        // id is read directly after it.
                        long equipId = equipSuccessPacket.readLong();
                        equipSuccessPacket.readByte();
                        Game.screen.menu.setDepotItem(0, equipId);
                        equipSuccessPacket.readString();
                        break;
                    }
                    Game.screen.showMessage(true, equipSuccessPacket.readString());
                    break;
                }
                case 152:
                    readSceneData(data2);
                    break;
                case 153: {
                    DataBuffer warehousePacket = new DataBuffer(data2);
                    short warehouseSuccess = warehousePacket.readShort();
                    Game.screen.closeWaiting();
                    if (warehouseSuccess == 0) {
                        loadDepository(warehousePacket);
                        Game.screen.switchScreen((byte) -5, false);
                        break;
                    }
                    Game.screen.showMessage(true, warehousePacket.readString());
                    break;
                }
                case 154: {
                    DataBuffer depositPacket = new DataBuffer(data2);
                    short depositSuccess = depositPacket.readShort();
                    Game.screen.closeWaiting();
                    if (depositSuccess == 0) {
                        // Masked to read 0–255 rather than a signed byte.
                        Game.screen.player.depotSize = depositPacket.readByte() & 0xff;
                        Game.screen.menu.depotOpen = true;
                        Game.screen.switchScreen((byte) -6, false);
                        break;
                    }
                    Game.screen.showMessage(true, depositPacket.readString());
                    break;
                }
                case 162: {
                    DataBuffer monsterAttackPacket = new DataBuffer(data2);
                    short skillId = monsterAttackPacket.readShort();
                    tt = "（被主角攻击的）怪物受伤通知，S->C：[技能编号:" + skillId + "]";
                    // The packet is passed on with the skill id already read, so
                    // handleMonsterAttacks starts after it.
                    handleMonsterAttacks(Game.screen.player.id, monsterAttackPacket);
                    break;
                }
                case 164: {
                    DataBuffer hpmpPacket = new DataBuffer(data2);
                    int hp = hpmpPacket.readInt();
                    int mp = hpmpPacket.readInt();
                    tt = "server事件，主角HP/MP恢复，HP：" + hp + ", MP：" + mp;
                    Game.screen.player.hp = hp;
                    Game.screen.player.mp = mp;
                    // Zero or negative HP switches to action 13 and clamps HP to 0.
                    if (Game.screen.player.hp <= 0) {
                        Game.screen.player.setAction((byte) 13);
                        Game.screen.player.hp = 0;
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
                    Game.screen.player.setX(x);
                    Game.screen.player.setY(y);
                    Game.screen.player.direction = direction0;
                    // Apply the corrected state locally without reporting it back
                    Game.screen.player.notifyServer = false;
                    Game.screen.player.setAction((byte) 7);
                    // Reset straight after, so later actions report normally again.
                    Game.screen.player.notifyServer = true;
                    break;
                }
                case 173: {
                    DataBuffer otherAttackPacket = new DataBuffer(data2);
                    long attackerId = otherAttackPacket.readLong();
                    byte attackState = otherAttackPacket.readByte();
                    int attackX = otherAttackPacket.readInt();
                    int attackY = otherAttackPacket.readInt();
                    byte attackDir = otherAttackPacket.readByte();
                    tt = "其它玩家[角色ID：" + attackerId + "]攻击通知，S->C：[攻击状态:" + attackState + "]，坐标：" + attackX + "," + attackY + " 方向：" + attackDir;
                    int targetIndex = 0;
                    PlayerAvatar attacker = PlayerAvatar.find(attackerId);
                    switch (attackState) {
                        case 1: {
                            // States 1 and 3 carry a skill id that must be read even when the
                            // attacker is unknown, so that the hit list read for state 3 stays
                            // aligned.
                            short skillId2 = otherAttackPacket.readShort();
                            tt = " 技能编号：" + skillId2;
                            if (null != attacker) {
                                attacker.setAction((short) 2);
                            }
                            break;
                        }
                        case 2:
                            if (null != attacker) {
                                attacker.setAction((short) 0);
                            }
                            break;
                        case 3: {
                            short skillId2 = otherAttackPacket.readShort();
                            tt = " 技能编号：" + skillId2;
                            if (null != attacker) {
                                attacker.setAction((short) 2);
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
                case 182: {
                    DataBuffer srvMpPacket = new DataBuffer(data2);
                    Monster monster = Monster.find(srvMpPacket.readLong());
                    if (monster != null) {
                        monster.setHp(srvMpPacket.readInt());
                        // The second int is read only to keep alignment.
                        srvMpPacket.readInt();
                        monster.setMoving(false);
                    }
                    break;
                }
                case 183: {
                    DataBuffer srvHpPacket = new DataBuffer(data2);
                    Monster monster2 = Monster.find(srvHpPacket.readLong());
                    if (monster2 != null && !monster2.isDead()) {
                        // The argument reads depend on left-to-right evaluation: x comes before y.
                        monster2.moveTo(srvHpPacket.readInt(), srvHpPacket.readInt());
                        monster2.setDirection(srvHpPacket.readByte());
                        monster2.setMoving(false);
                        monster2.setAction((byte) 0);
                    }
                    break;
                }
                case 184:
                    parseMonsterUpdate(data2);
                    break;
                case 185:
                    parseBeAttacked(data2);
                    break;
                case 186: {
                    DataBuffer multiStatePacket = new DataBuffer(data2);
                    Monster monster3 = Monster.find(multiStatePacket.readLong());
                    if (monster3 != null && !monster3.isDead()) {
                        monster3.moveTo(multiStatePacket.readInt(), multiStatePacket.readInt());
                        monster3.setDirection(multiStatePacket.readByte());
                        monster3.setMoving(false);
                        monster3.setAction((byte) 3);
                    }
                    break;
                }
                case 195:
                    parseServerStatus(data2);
                    break;
                case 196:
                    parseEquipChange(data2);
                    break;
                case 252:
                    Game.logout();
                    Game.screen.resetLogin(1);
                    Game.screen.showMessage(true, "该帐号已经从其它地方登录");
                    // The account was taken over elsewhere. Logout and a reset to the login screen
                    // come before the message.
                    Game.cancelRequest();
                    break;
                case 254:
                    resume();
                    Game.screen.closeWaiting();
                    break;
                default:
                    break;
            }
        } else {
            // Error branch: tt ends up holding the message for the highest matching result code
            // checked below. Codes 18 and 20 are handled specially.
            Game.screen.closeWaiting();
            tt = "successFlag:" + currentShort;
            if (currentShort == 2) {
                tt = "密码错误！";
                Game.cancelRequest();
            }
            if (currentShort == 3) {
                tt = "用户名或密码错误！";
                Game.cancelRequest();
            }
            if (currentShort == 4) {
                tt = "用户名错误！";
                Game.cancelRequest();
            }
            if (currentShort == 5) {
                tt = "数据错误！";
                Game.cancelRequest();
            }
            if (currentShort == 6) {
                tt = "系统错误！";
                Game.cancelRequest();
            }
            if (currentShort == 7) {
                tt = "该帐号已经被注册！";
                Game.cancelRequest();
            }
            if (currentShort == 8) {
                tt = "玩家离线！";
                Game.cancelRequest();
            }
            if (currentShort == 9) {
                tt = "该帐号正在使用，请5分钟后重试！";
                Game.cancelRequest();
            }
            if (currentShort == 10) {
                tt = "该名称已占用！";
                Game.cancelRequest();
            }
            if (currentShort == 11) {
                tt = "人数已达上限！";
                Game.cancelRequest();
            }
            if (currentShort == 12) {
                tt = "错误12";
                Game.cancelRequest();
            }
            if (currentShort == 13) {
                tt = "操作错误13";
                Game.cancelRequest();
            }
            if (currentShort == 14) {
                tt = "您以加入黑名单请与客服联系！";
                Game.cancelRequest();
            }
            if (currentShort == 15) {
                tt = "帐号已经绑定！";
                Game.cancelRequest();
            }
            if (currentShort == 16) {
                tt = "帐号未绑定！";
                Game.cancelRequest();
            }
            if (currentShort == 17) {
                tt = "地图切换合理性验证失败！";
                Game.cancelRequest();
            }
            // Code 51 shows its own alert and returns before any command-specific handling.
            if (currentShort == 51) {
                Game.screen.showAlert("错误", "您没有小喇叭,请进入商城购买小喇叭！", 2000, Game.screen.returnDisplay);
                Game.cancelRequest();
                Game.errorShown = true;
                return true;
            }
            if (currentShort == 19) {
                tt = "帐号不符合规范！";
                Game.cancelRequest();
            }
            if (currentShort == 20) {
                // Code 20 takes its message text from the payload.
                DataBuffer errorPacket = new DataBuffer(data2);
                tt = errorPacket.readString();
                Game.cancelRequest();
            }
            Game.errorShown = true;
            switch (receiveCmd) {
                case 1:
                    // Code 18 gets its text only for command 1.
                    if (currentShort == 18) {
                        tt = "手机号码不符合规范！";
                    }
                    // The alert is used outside state 13. Inside state 13 the message appears
                    // in-game.
                    if (Game.state != 13) {
                        Game.screen.showAlert("错误", tt, 2000, Game.screen.returnDisplay);
                        return true;
                    }
                    Game.screen.showMessage(true, tt);
                    return true;
                case 2:
                    Game.screen.switchScreen((byte) 7, false);
                    break;
                case 3:
                    Game.screen.switchScreen((byte) 7, false);
                    Game.screen.showMessage(true, tt);
                    Game.logout();
                    return true;
                case 4:
                    Game.screen.alert.setTimeout(10);
                    Game.screen.showAlert("错误", tt, 2000, Game.screen.returnDisplay);
                    return true;
                case 12:
                    Game.screen.switchScreen((byte) 14, false);
                    break;
                case 13:
                    Game.screen.switchScreen((byte) 7, false);
                    Game.screen.accountLoaded = true;
                    return true;
                case 49:
                    Game.screen.showMessage(true, "购买失败");
                    return true;
                case 50:
                    Game.screen.showMessage(true, "出售失败");
                    return true;
                case 63:
                    Game.screen.switchScreen((byte) 30, false);
                    Game.screen.showMessage(true, "周围已经有人摆摊了");
                    return true;
                case 65:
                    Game.screen.switchScreen((byte) 30, false);
                    Game.screen.showMessage(true, "摆摊密码错误");
                    return true;
                case 66:
                    // The text is read from the outer buffer. That works only because data2 was
                    // already consumed from it and the tips string follows directly.
                    if (receiveCmd == 66 && currentShort == 12) {
                        Game.screen.switchScreen((byte) 30, false);
                        String tips = dataInputStream.readString();
                        Game.screen.showMessage(true, tips);
                    }
                    return true;
                case 72:
                    Game.screen.showMessage(true, "购买失败");
                    return true;
                case 73:
                    Game.screen.showMessage(true, "购买失败");
                    Game.screen.switchScreen((byte) 80, false);
                    return true;
                case 74:
                    Game.screen.showMessage(true, "购买失败");
                    return true;
                default:
                    break;
            }
            // Commands with no return above fall through to here and show tt. An unknown result
            // code shows the "successFlag:" text.
            Game.screen.showMessage(true, tt);
        }
        return true;
    }

	static {
		itemCount = 0;
	}

	private static void handleMonsterAttacks(long time, DataBuffer buf) {
		byte count = buf.readByte();

		// These built strings are discarded, so they have no effect beyond allocation.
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

			// The special-state fields are present only when hit is true, and they are read only
			// when the monster is found. An unknown monster with hit set leaves those bytes
			// unread, which misaligns every later entry in this loop.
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

				monster.setTarget(x, y);

				// The target is set before trackTarget, so tracking uses the new position at this
				// timestamp.
				monster.trackTarget(time);
				monster.setTargetDir(dir);
				monster.setHp(curHp);

				// Popup type 0 marks a critical hit and -1 a normal one; only the HP drop is
				// shown, and the MP drop is not used.
				if (critical) {
					monster.addPopup(0, dropHp);
				} else {
					monster.addPopup(-1, dropHp);
				}

				monster.setDormant(false);
				monster.attack();
			}

		}

	}

	private static void handleInventoryFull(byte[] bytes) {
		DataBuffer buf;
		int i;
		byte debugByte = 0;
		itemCount = (buf = new DataBuffer(bytes)).readShort();

		// An empty inventory leaves every list untouched and switches to state 80 instead of 81.
		if (itemCount == 0) {
			GameEngine.instance.changeState((byte) 80, false);
			return;
		}
		// A negative count read from the buffer would throw here, while zero has already returned
		// with state 80.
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
			// Stars and frame colour arrive as strings and are parsed to bytes, so a non-numeric
			// or out-of-range value throws NumberFormatException and aborts the whole update.
			item.stars = Byte
					.parseByte(buf.readString());
			item.frameColor = Byte.parseByte(buf.readString());
			// The cost is sent as an int but narrowed to short, so values above 32767 wrap.
			item.cost = (short) buf.readInt();
			item.loadIcon();
			items[index] = item;
		}
		item = null;
		// Counts are bytes, so more than 127 items in one group wrap negative and the array
		// allocation throws.
		byte[] categoryCounts = new byte[4];
		// The counters here are indexed in a different order from fillIndexes below (group 3 goes
		// to slot 0 here but group 1 to slot 0 there); each array is still sized from the count
		// for its own group, so the sizes match.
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

		GameEngine.instance.gameData.allItems = new ItemData[itemCount];
		GameEngine.instance.gameData.typeThreeItems = new ItemData[categoryCounts[0]];
		GameEngine.instance.gameData.typeTwoItems = new ItemData[categoryCounts[1]];
		GameEngine.instance.gameData.typeOneItems = new ItemData[categoryCounts[2]];
		GameEngine.instance.gameData.typeFourItems = new ItemData[categoryCounts[3]];

		byte[] fillIndexes = new byte[4];

		for (i = 0; i < itemCount; ++i) {
			GameEngine.instance.gameData.allItems[i] = items[i];

			if (items[i].group == 1) {
				GameEngine.instance.gameData.typeOneItems[fillIndexes[0]++] = items[i];
				continue;
			}

			if (items[i].group == 2) {
				GameEngine.instance.gameData.typeTwoItems[fillIndexes[1]++] = items[i];
				continue;
			}

			if (items[i].group == 3) {
				GameEngine.instance.gameData.typeThreeItems[fillIndexes[2]++] = items[i];
				continue;
			}

			if (items[i].group == 4) {
				GameEngine.instance.gameData.typeFourItems[fillIndexes[3]++] = items[i];
			}
		}

		// The order of the groups in this vector is all items, then groups 3, 2, 1 and 4;
		// consumers that index itemGroups depend on this order.
		GameEngine.instance.gameData.itemGroups = new Vector<>(5,
				1);

		GameEngine.instance.gameData.itemGroups.addElement(GameEngine.instance.gameData.allItems);

		GameEngine.instance.gameData.itemGroups
				.addElement(GameEngine.instance.gameData.typeThreeItems);

		GameEngine.instance.gameData.itemGroups
				.addElement(GameEngine.instance.gameData.typeTwoItems);

		GameEngine.instance.gameData.itemGroups
				.addElement(GameEngine.instance.gameData.typeOneItems);

		GameEngine.instance.gameData.itemGroups
				.addElement(GameEngine.instance.gameData.typeFourItems);
		GameEngine.instance.changeState((byte) 81, false);
	}

	private static void handleInventoryUpdate(byte[] bytes) {
		DataBuffer buf;
		int i;
		byte debugByte = 0;
		buf = new DataBuffer(bytes);
		GameEngine.instance.player.gold = buf.readInt();

		// Gold comes first in this message, then the item count as a short.
		ItemData[] items = new ItemData[i = buf
				.readShort()];
		ItemData item = null;
		for (int index = 0; index < i; ++index) {
			(item = new ItemData()).count = buf.readShort();
			item.description = buf.readString();
			item.group = buf
					.readByte();
			item.quality = buf.readByte();
			item.category = buf.readByte();
			item.power = buf.readShort();
			item.defense = buf.readShort();
			// This byte is read only to keep the buffer aligned and is then overwritten in the
			// counting loop.
			debugByte = buf.readByte();
			item.maxCount = buf
					.readShort();
			item.iconId = buf.readShort();
			// Only group 1 items carry four extra fields in the stream; reading them for any other
			// group would shift every later field.
			if (item.group == 1) {
				item.hp = buf.readShort();
				item.speed = buf.readShort();
				item.tier = buf.readByte();
				item.slot = buf.readByte();
			}

			item.itemName = buf.readString();
			item.stars = Byte
					.parseByte(buf.readString());

			item.frameColor = Byte.parseByte(buf.readString());
			item.cost = (short) buf.readInt();
			item.loadIcon();
			items[index] = item;
		}
		item = null;
		// quality bit 5 and bit 4 select two extra item lists besides the group lists
		byte[] bitCounts = new byte[6];
		// Both counting loops must classify items exactly as the fill loops do; any mismatch makes
		// a fill index overrun its array or leave null slots at the end.
		for (int index = 0; index < i; ++index) {
			if ((debugByte = items[index].group) == (byte) 1) {
				bitCounts[2]++;
			} else if (debugByte == (byte) 2) {
				bitCounts[3]++;
			} else if (debugByte == (byte) 3 || debugByte == (byte) 10) {
				bitCounts[4]++;
			} else if (debugByte == (byte) 4) {
				bitCounts[5]++;
			}

			// Quality bit 5 takes precedence over bit 4: an item with both bits set is counted
			// only in the bit-5 list, and the fill loop below applies the same rule so each array
			// ends exactly full.
			if (((debugByte = items[index].quality) >> 5 & 0x1) == 1) {
				bitCounts[0]++;
				continue;
			}
			if ((debugByte >> 4 & 0x1) == 1) {
				bitCounts[1]++;
			}
		}

		GameEngine.instance.gameData.bit5Items = new ItemData[bitCounts[0]];

		GameEngine.instance.gameData.bit4Items = new ItemData[bitCounts[1]];

		GameEngine.instance.gameData.typeThreeOrTenItems = new ItemData[bitCounts[4]];

		GameEngine.instance.gameData.typeTwoAltItems = new ItemData[bitCounts[3]];

		GameEngine.instance.gameData.typeOneAltItems = new ItemData[bitCounts[2]];

		GameEngine.instance.gameData.typeFourAltItems = new ItemData[bitCounts[5]];
		byte[] indexes = new byte[6];
		for (int index = 0; index < i; ++index) {
			if ((items[index].quality >> 5 & 0x1) == 1) {
				GameEngine.instance.gameData.bit5Items[indexes[0]++] = items[index];
			} else if ((items[index].quality >> 4 & 0x1) == 1) {
				GameEngine.instance.gameData.bit4Items[indexes[1]++] = items[index];
			}

			if (items[index].group == 1) {
				GameEngine.instance.gameData.typeOneAltItems[indexes[2]++] = items[index];
				continue;
			}

			if (items[index].group == 2) {
				GameEngine.instance.gameData.typeTwoAltItems[indexes[3]++] = items[index];
				continue;
			}

			if (items[index].group == 3 || items[index].group == 10) {
				GameEngine.instance.gameData.typeThreeOrTenItems[indexes[4]++] = items[index];
				continue;
			}

			if (items[index].group == 4) {
				GameEngine.instance.gameData.typeFourAltItems[indexes[5]++] = items[index];
			}
		}

		GameEngine.instance.gameData.selectedIndex = 0;
		GameEngine.instance.gameData.scrollOffset = 0;
		GameEngine.instance.changeState((byte) 80, false);
	}

	private static void handleSkillEffectEnd(byte[] bytes) {
		DataBuffer buf;

		buf = new DataBuffer(bytes);
		long serialNumber = buf.readLong();
		buf.readShort();

		short usedCount = buf.readShort();
		GameEngine.instance.player.energy = buf.readInt();

		String chatLine = buf.readString();
		GameEngine.instance.player.rank = buf.readShort();
		GameEngine.instance.player.experience = buf.readInt();
		GameEngine.instance.player.maxExp = buf.readInt();

		GameEngine.instance.gameData.chatMessages.addElement(chatLine);
		// The first character of the line is stripped before display, so an empty string throws
		// here.
		GameHud.getInstance().addChatMessage(
				chatLine.substring(1, chatLine.length()), "0");

		GameEngine.instance.gameData.chatDirty = true;

		// The chat history keeps the most recent ten lines, dropping the oldest first.
		if (GameEngine.instance.gameData.chatMessages.size() > 10) {
			GameEngine.instance.gameData.chatMessages.removeElementAt(0);
		}

		// Only the first 24 bag slots are scanned; a stack whose quantity does not exceed
		// usedCount is emptied completely rather than going to zero or below.
		for (int i = 0; i < 24; ++i) {
			if (GameEngine.instance.player.bagItems[i] != null
					&& GameEngine.instance.player.bagItems[i].ownerId == serialNumber) {
				if (GameEngine.instance.player.bagItems[i].quantity > usedCount) {
					GameEngine.instance.player.bagItems[i].quantity = (short) (GameEngine.instance.player.bagItems[i].quantity - usedCount);
				} else {
					GameEngine.instance.player.bagItems[i] = null;
				}
			}
		}

		ItemInfo curItem = null;
		for (int i = 0; i < GameEngine.instance.gameData.items.size(); ++i) {
			if ((curItem = (ItemInfo) GameEngine.instance.gameData.items.elementAt(i)).serialNumber == serialNumber) {
				// The updating flag is cleared while the list shrinks, and selection is reset to 0
				// so it cannot point past the new end. The loop stops after the first removal.
				if (curItem.version <= usedCount) {
					GameEngine.instance.updating = false;
					GameEngine.instance.gameData.items.removeElementAt(i);
					GameEngine.instance.gameData.selectedIndex = 0;
					GameEngine.instance.updating = true;
					break;
				}
				curItem.version = (short) (curItem.version - usedCount);
			}
		}

		if (GameEngine.instance.gameData.items.size() == 0) {
			GameEngine.instance.gameData.hasItems = false;
		}
	}

	private static void handleShopPurchase(byte[] bytes) {
		DataBuffer buf;
		// The chat message is built from the current sell item before the reply is parsed. Its
		// total is quantity multiplied by unitPrice.
		GameHud.getInstance().addChatMessage(new StringBuffer().append("\u60a8\u5728")
				.append(GameEngine.instance.player.shopName).append("\uff08")
				.append(GameEngine.instance.player.playerTitle)
				.append("\uff09\u7684\u644a\u4f4d\u4e0a\u8d2d\u4e70\u4e86")
				.append(GameEngine.instance.gameData.sellItem.quantity)
				.append("\u4e2a")
				.append(GameEngine.instance.gameData.sellItem.itemName)
				.append("\uff0c\u82b1\u8d39\u4e86")
				.append(GameEngine.instance.gameData.sellItem.quantity
						* GameEngine.instance.gameData.sellItem.unitPrice)
				.append("\u91d1\u5e01\u3002").toString(), "0");
		buf = new DataBuffer(bytes);
		GameEngine.instance.player.energy = buf.readInt();

		short cnt;
		if ((cnt = buf.readShort()) > 0) {
			ItemInfo curItem = null;
			for (int i = 0; i < cnt; ++i) {
				ItemInfo item;
				short itemId = (item = new ItemInfo(buf)).itemId;
				short amount = item.intelligence;
				GameEngine.instance.player.addItem(item);

				for (int j = 0; j < GameEngine.instance.gameData.items
						.size(); ++j) {
					if ((curItem = (ItemInfo) GameEngine.instance.gameData.items
							.elementAt(j)).itemId == itemId) {
						// Stock is compared against the reserved amount, and the remainder is
						// written to both version and reserved so the two stay equal.
						if (curItem.reserved <= amount) {
							GameEngine.instance.updating = false;
							GameEngine.instance.gameData.items
									.removeElementAt(j);
							GameEngine.instance.gameData.selectedIndex = 0;
							GameEngine.instance.updating = true;
							break;
						}
						curItem.version = (short) (curItem.reserved - amount);
						curItem.reserved = curItem.version;
					}
				}
			}

			// A follow-up request is sent only when items were actually received.
			NetworkClient.getInstance().sendPacket(26);
		}
		GameEngine.instance.gameData.requestType = 2;
		GameEngine.instance.changeState((byte) 62, false);
		if (GameEngine.instance.gameData.items.size() == 0) {
			GameEngine.instance.gameData.hasItems = false;
		}
	}

	private static void handleEffectSync(byte[] bytes) {
		DataBuffer buf;
		byte debugByte = 0;
		buf = new DataBuffer(bytes);
		GameEngine.instance.gameData.titleText = buf.readString();
		GameEngine.instance.gameData.subtitleText = buf
				.readString();

		short itemCount = buf.readShort();
		// The list is cleared before the count is checked, so a reply with zero items empties it.
		GameEngine.instance.gameData.items.removeAllElements();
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
				// Reserved starts equal to version; purchases later reduce both together.
				item.reserved = item.version;
				item.stackLimit = buf.readInt();
				item.sexLimit = Byte
						.parseByte(buf.readString());
				item.jobLimit = Byte
						.parseByte(buf.readString());

				item.levelLimit = buf
						.readByte();
				item.typeId = (short) buf.readInt();
				debugByte = buf.readByte();
				// The property count is a signed byte; a value above 127 becomes negative and the
				// allocation throws.
				item.properties = new short[debugByte][2];
				for (idx = 0; idx < debugByte; ++idx) {
					item.properties[idx][0] = (short) buf
							.readByte();
					item.properties[idx][1] = buf.readShort();
				}

				item.loadIcon();
				GameEngine.instance.gameData.items.addElement(item);
			}
		}

		GameEngine.pendingRequest = 0;
		GameEngine.instance.gameData.requestType = 2;
		GameEngine.instance.changeState((byte) 62, false);
	}

	private static void handleReturnToLogin(byte[] bytes) {
		DataBuffer buf;
		buf = new DataBuffer(bytes);
		GameEngine.instance.player.rank = buf.readShort();
		GameEngine.instance.player.experience = buf.readInt();
		GameEngine.instance.player.maxExp = buf.readInt();
		GameEngine.instance.sessionReady = true;

		GameEngine.instance.gameData.items.removeAllElements();
		GameEngine.instance.gameData.scrollIndex = 0;
		// The loop is bounded by the slots length but indexes avatars, so avatars must be at least
		// as long as slots.
		for (int i = 0; i < GameEngine.instance.gameData.slots.length; ++i) {
			if (GameEngine.instance.player.avatars[i] != null) {
				GameEngine.instance.player.avatars[i].visible = false;
			}
		}
		// The player state is reset and the view changed to 30 before the pending fields are
		// cleared and the game restarts.
		GameEngine.instance.player.setState((byte) 0);
		GameEngine.instance.changeState((byte) 30, true);
		GameEngine.instance.player.stateFlag = 0;
		GameEngine.instance.gameData.pendingFlag = false;
		GameEngine.instance.gameData.pendingText = "";
		GameEngine.instance.gameData.pendingIndex = 0;
		GameEngine.instance.refreshViews();
		GameEngine.restartGame();
	}

	private static void handleSkillSlots(byte[] bytes) {
		int i;
		DataBuffer buf = new DataBuffer(bytes);

		GameEngine.instance.gameData.rankIds = new long[10];
		GameEngine.instance.gameData.rankLevels = new short[10];
		GameEngine.instance.gameData.rankScores = new short[10];

		GameEngine.instance.gameData.rankNames = new String[10];
		// Both tables hold exactly ten entries. Any read failure is swallowed, leaving partly
		// filled arrays and no panel shown.
		try {
			for (i = 0; i < 10; ++i) {
				GameEngine.instance.gameData.rankIds[i] = buf
						.readLong();
				GameEngine.instance.gameData.rankLevels[i] = buf.readShort();
				GameEngine.instance.gameData.rankScores[i] = buf.readShort();

				GameEngine.instance.gameData.rankNames[i] = buf
						.readString();

				new StringBuffer()
						.append(GameEngine.instance.gameData.rankIds[i]).append(" L").toString();
				new StringBuffer()
						.append(GameEngine.instance.gameData.rankLevels[i]).append(" L")
						.toString();

				new StringBuffer()
						.append(GameEngine.instance.gameData.rankScores[i]).append(" L")
						.toString();

				new StringBuffer()
						.append(GameEngine.instance.gameData.rankNames[i]).append(" L")
						.toString();
			}

			GameEngine.instance.gameData.altRankIds = new long[10];
			GameEngine.instance.gameData.altRankLevels = new short[10];
			GameEngine.instance.gameData.altRankScores = new short[10];

			GameEngine.instance.gameData.altRankNames = new String[10];
			for (i = 0; i < 10; ++i) {
				GameEngine.instance.gameData.altRankIds[i] = buf
						.readLong();
				GameEngine.instance.gameData.altRankLevels[i] = buf.readShort();
				GameEngine.instance.gameData.altRankScores[i] = buf.readShort();

				GameEngine.instance.gameData.altRankNames[i] = buf
						.readString();
				new StringBuffer()
						.append(GameEngine.instance.gameData.altRankIds[i]).append(" L").toString();
				new StringBuffer()
						.append(GameEngine.instance.gameData.altRankLevels[i]).append(" L")
						.toString();
				new StringBuffer()
						.append(GameEngine.instance.gameData.altRankScores[i]).append(" L")
						.toString();

				new StringBuffer()
						.append(GameEngine.instance.gameData.altRankNames[i]).append(" L")
						.toString();
			}

			GameEngine.instance.gameData.footerText = buf.readString();
			GameEngine.instance.showPanel((byte) 3);
		} catch (Exception ex) {
		}
	}

	private static void handleTeamJoin(byte[] bytes) {
		DataBuffer buf;
		String joiner = (buf = new DataBuffer(bytes)).readString();

		byte count = buf.readByte();
		if (joiner.equals(GameEngine.instance.player.ownerName)) {
			GameEngine.instance.showMessage(true,
					"\u4f60\u52a0\u5165\u4e86\u961f\u4f0d\uff01");
		} else {
			GameEngine.instance.showMessage(true, new StringBuffer().append(joiner)
					.append("\u52a0\u5165\u4e86\u961f\u4f0d\uff01").toString());
		}

		// A count of zero means the join was refused, and no member data follows.
		if (count != 0) {
			GameEngine.instance.gameData.membersReady = false;
			if (GameEngine.instance.gameData.members != null) {
				GameEngine.instance.gameData.members = null;
			}

			// The old member array is replaced, and membersReady stays false while the new one is
			// filled so readers skip it.
			GameEngine.instance.gameData.members = new Avatar[count];
			for (int i = 0; i < count; ++i) {
				GameEngine.instance.gameData.members[i] = new Avatar();
				GameEngine.instance.gameData.members[i].visible = buf
						.readBoolean();
				GameEngine.instance.gameData.members[i].timestamp = buf
						.readLong();

				GameEngine.instance.gameData.members[i].ownerName = buf
						.readString();

				GameEngine.instance.gameData.members[i].label = buf.readString();
				GameEngine.instance.gameData.members[i].state = buf
						.readByte();
				// Per-member detail fields are read from the same buffer, so they must be consumed
				// before the next member's data.
				readMemberDetails(buf, i);

				// The result of this comparison is discarded.
				GameEngine.instance.gameData.members[i].ownerName
						.equals(GameEngine.instance.player.ownerName);
			}

			GameEngine.instance.gameData.membersReady = true;

			if (canAct()) {
				GameEngine.instance.changeState((byte) 30, false);
			}
		} else {
			GameEngine.instance.showMessage(true,
					"\u6ca1\u6709\u63a5\u53d7\u4f60\u52a0\u5165");
			if (canAct()) {
				GameEngine.instance.changeState((byte) 30, false);
			}
		}
	}

    /**
     * 处理队伍相关的服务器消息：授予队长、开除、离开、加入、组队结果，
     * 以及读取玩家角色信息。
     */

    // ── Team management ───────────────────────────────────────

    private static void becomeLeader(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        // The count is a signed byte, so a value above 127 arrives negative and the loop below
        // reads no members.
        int memberCount = buf.readByte();
        if (ownerName.equals(Game.gameState.localPlayer.ownerName)) {
            Game.gameState.showNotice(true, "你被授予队长！");
        } else {
            Game.gameState.showNotice(true, ownerName + "被授予队长！");
        }
        // teamReady stays false while the member array is rebuilt and is set true only after every
        // member has been read, so a parse exception leaves it false.
        Game.gameState.teamState.teamReady = false;
        if (Game.gameState.teamState.teamMembers != null) {
            Game.gameState.teamState.teamMembers = null;
        }
        // With a member count of zero the list stays null rather than becoming an empty array.
        if (memberCount != 0) {
            Game.gameState.teamState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.gameState.teamState.teamMembers[i] = new Avatar();
            Game.gameState.teamState.teamMembers[i].visible = buf.readBoolean();
            Game.gameState.teamState.teamMembers[i].timestamp = buf.readLong();
            Game.gameState.teamState.teamMembers[i].ownerName = buf.readString();
            Game.gameState.teamState.teamMembers[i].label = buf.readString();
            Game.gameState.teamState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.gameState.teamState.teamMembers[i].ownerName.equals(Game.gameState.localPlayer.ownerName);
        }
        Game.gameState.teamState.teamReady = true;
        if (canAct()) {
            Game.gameState.setScreen((byte) 30, false);
        }
    }

    /**
     * Same layout and rebuild as becomeLeader; only the notice text differs.
     */
    private static void removeFromTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        if (ownerName.equals(Game.gameState.localPlayer.ownerName)) {
            Game.gameState.showNotice(true, "你被开除了！");
        } else {
            Game.gameState.showNotice(true, ownerName + "被开除了！");
        }
        Game.gameState.teamState.teamReady = false;
        if (Game.gameState.teamState.teamMembers != null) {
            Game.gameState.teamState.teamMembers = null;
        }
        if (memberCount != 0) {
            Game.gameState.teamState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.gameState.teamState.teamMembers[i] = new Avatar();
            Game.gameState.teamState.teamMembers[i].visible = buf.readBoolean();
            Game.gameState.teamState.teamMembers[i].timestamp = buf.readLong();
            Game.gameState.teamState.teamMembers[i].ownerName = buf.readString();
            Game.gameState.teamState.teamMembers[i].label = buf.readString();
            Game.gameState.teamState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.gameState.teamState.teamMembers[i].ownerName.equals(Game.gameState.localPlayer.ownerName);
        }
        Game.gameState.teamState.teamReady = true;
        if (canAct()) {
            Game.gameState.setScreen((byte) 30, false);
        }
    }

    /**
     * Same layout and rebuild as becomeLeader; only the notice text differs.
     */
    private static void leaveTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        if (ownerName.equals(Game.gameState.localPlayer.ownerName)) {
            Game.gameState.showNotice(true, "你离开了队伍！");
        } else {
            Game.gameState.showNotice(true, ownerName + "离开了队伍！");
        }
        Game.gameState.teamState.teamReady = false;
        if (Game.gameState.teamState.teamMembers != null) {
            Game.gameState.teamState.teamMembers = null;
        }
        if (memberCount != 0) {
            Game.gameState.teamState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.gameState.teamState.teamMembers[i] = new Avatar();
            Game.gameState.teamState.teamMembers[i].visible = buf.readBoolean();
            Game.gameState.teamState.teamMembers[i].timestamp = buf.readLong();
            Game.gameState.teamState.teamMembers[i].ownerName = buf.readString();
            Game.gameState.teamState.teamMembers[i].label = buf.readString();
            Game.gameState.teamState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.gameState.teamState.teamMembers[i].ownerName.equals(Game.gameState.localPlayer.ownerName);
        }
        Game.gameState.teamState.teamReady = true;
        if (canAct()) {
            Game.gameState.setScreen((byte) 30, false);
        }
    }

    /**
     * Reads the appearance fields for member idx from the buffer and applies them;
     * teamMembers[idx] must already exist, and the read order must match the sender's layout.
     */
    private static void readMemberDetails(DataBuffer buf, int idx) {
        // Level arrives as a decimal string; Byte.parseByte throws on text outside -128..127,
        // which aborts the whole team update with teamReady still false.
        Game.gameState.teamState.teamMembers[idx].level = Byte.parseByte(buf.readString());
        Game.gameState.teamState.teamMembers[idx].bodyType = buf.readShort();
        Game.gameState.teamState.teamMembers[idx].colorIndex = buf.readShort();
        Game.gameState.teamState.teamMembers[idx].hairType = buf.readShort();
        Game.gameState.teamState.teamMembers[idx].faceType = buf.readShort();
        // Base assets are loaded before the four parts are applied; part ids 17, 1, 2 and 3 take
        // the body, colour, hair and face values read above.
        Game.gameState.teamState.teamMembers[idx].loadBaseAssets();
        Avatar avatar = Game.gameState.teamState.teamMembers[idx];
        avatar.setPart((short) 17, avatar.bodyType);
        avatar.setPart((short) 1, avatar.colorIndex);
        avatar.setPart((short) 2, avatar.hairType);
        avatar.setPart((short) 3, avatar.faceType);
    }

    private static void joinTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String ownerName = buf.readString();
        int memberCount = buf.readByte();
        // The join notice appears only when the list is non-empty.
        if (memberCount != 0) {
            if (ownerName.equals(Game.gameState.localPlayer.ownerName)) {
                Game.gameState.showNotice(true, "你加入了队伍！");
            } else {
                Game.gameState.showNotice(true, ownerName + "加入了队伍！");
            }
        }
        Game.gameState.teamState.teamReady = false;
        // Unlike the other handlers, the old list is not cleared first, so a zero count keeps the
        // previous members in place.
        if (memberCount != 0) {
            Game.gameState.teamState.teamMembers = new Avatar[memberCount];
        }
        for (int i = 0; i < memberCount; i++) {
            Game.gameState.teamState.teamMembers[i] = new Avatar();
            Game.gameState.teamState.teamMembers[i].visible = buf.readBoolean();
            Game.gameState.teamState.teamMembers[i].timestamp = buf.readLong();
            Game.gameState.teamState.teamMembers[i].ownerName = buf.readString();
            Game.gameState.teamState.teamMembers[i].label = buf.readString();
            Game.gameState.teamState.teamMembers[i].state = buf.readByte();
            readMemberDetails(buf, i);
            Game.gameState.teamState.teamMembers[i].ownerName.equals(Game.gameState.localPlayer.ownerName);
        }
        Game.gameState.teamState.teamReady = true;
        if (canAct()) {
            Game.gameState.setScreen((byte) 30, false);
        }
    }

    private static void createTeam(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        String records = "";
        // A true flag means the team could not be formed; the two paths read different layouts
        // after this byte.
        boolean error = buf.readBoolean();
        int memberCount;

        if (!error) {
            memberCount = buf.readByte();
            String members = memberCount + "     -----";
            Game.gameState.teamState.teamReady = false;
            if (Game.gameState.teamState.teamMembers != null) {
                Game.gameState.teamState.teamMembers = null;
            }
            if (memberCount != 0) {
                Game.gameState.teamState.teamMembers = new Avatar[memberCount];
            }
            for (int i = 0; i < memberCount; i++) {
                Game.gameState.teamState.teamMembers[i] = new Avatar();
                Game.gameState.teamState.teamMembers[i].visible = buf.readBoolean();
                Game.gameState.teamState.teamMembers[i].timestamp = buf.readLong();
                Game.gameState.teamState.teamMembers[i].ownerName = buf.readString();
                String test = Game.gameState.teamState.teamMembers[i].ownerName + " ^^^^^^^^ " + i;
                Game.gameState.teamState.teamMembers[i].label = buf.readString();
                Game.gameState.teamState.teamMembers[i].state = buf.readByte();
                readMemberDetails(buf, i);
                // Only the last member in the loop decides records; an empty value means the local
                // player came last, which leads to the plain "sent" notice instead of queuing a
                // record.
                if (Game.gameState.teamState.teamMembers[i].ownerName.equals(Game.gameState.localPlayer.ownerName)) {
                    records = "";
                } else {
                    records = Game.gameState.teamState.teamMembers[i].ownerName + ":" + Game.gameState.teamState.teamMembers[i].timestamp;
                }

            }
            if (records.equals("")) {
                Game.gameState.showNotice(true, "组队信息已发出");
            } else {
                // Without option 29 the record is queued and pendingFlag is set so it can be
                // handled later.
                if (!Game.gameState.hasOption(29)) {
                    Game.gameState.teamState.pendingMessages.addElement(records);
                    Game.gameState.teamState.pendingFlag = true;
                } else {
                    // 记录格式为 "名字:时间戳"
                    String record = records;
                    int opcode = 32;
                    DataBuffer buf1 = new DataBuffer();
                    buf1.writeShort((short) opcode);
                    buf1.writeBoolean(false);
                    // The record is split at its first colon: the text after it is parsed as the
                    // long timestamp and the text before it is the name, so a name containing a
                    // colon would be cut short and the parse would fail.
                    long time = Long.parseLong(record.substring(record.indexOf(":") + 1, record.length()));
                    String name = record.substring(0, record.indexOf(":"));
                    buf1.writeLong(time);
                    buf1.writeString(name);
                    if (Game.gameState.teamState.teamMembers != null) {
                        Game.gameState.teamState.teamMembers = null;
                    }
                    buf1.toByteArray();
                }
                if (canAct()) {
                    Game.gameState.setScreen((byte) 30, false);
                }
            }

            Game.gameState.teamState.teamReady = true;
        } else {
            Game.gameState.showNotice(true, "不可以组队");
            Game.gameState.teamState.teamUpdated = true;
            // On the error path one byte is skipped before the leader slot is read, so this path
            // expects one more byte than the success path, which reads the leader slot straight
            // after the member list.
            buf.readByte();
            Game.gameState.teamState.leaderSlot = buf.readByte();
            Game.gameState.teamState.headFramesA = 0;
            Game.gameState.teamState.headFramesB = 0;
            Game.gameState.teamState.syncing = false;
            Game.gameState.setScreen((byte) 30, false);
            Game.gameState.setTab(0);
            Game.gameState.waiting = false;
            Game.gameState.cursorIndex = 4;
            GameHud.selectedTab = 0;
            return;
        }

        // The success path reads the leader slot only after all member records, so the member list
        // must be fully consumed before this point.
        Game.gameState.teamState.teamUpdated = true;
        Game.gameState.teamState.leaderSlot = buf.readByte();
        Game.gameState.teamState.headFramesA = 0;
        Game.gameState.teamState.headFramesB = 0;
        Game.gameState.teamState.syncing = false;
        Game.gameState.setScreen((byte) 30, false);
        Game.gameState.setTab(0);
        Game.gameState.waiting = false;
        Game.gameState.cursorIndex = 4;
        GameHud.selectedTab = 0;
    }

    private static void readTeamMembers(byte[] data) {
        DataBuffer buf = new DataBuffer(data);
        if (Game.gameState.players == null) {
            Game.gameState.players = new PlayerCharacter[2];
        }
        byte memberCount = buf.readByte();
        // The loop is bounded by the array length too, so when the array holds two slots, any
        // further members are not read and their bytes stay in the buffer; the screen changes
        // below still run.
        for (int i = 0; i < memberCount && i < Game.gameState.players.length; i++) {
            Game.gameState.players[i] = new PlayerCharacter();
            Game.gameState.players[i].playerId = buf.readLong();
            Game.gameState.players[i].ownerName = buf.readString();
            // Level and mode arrive as strings and are parsed as bytes, so non-numeric text or a
            // value outside -128..127 throws NumberFormatException.
            Game.gameState.players[i].level = Byte.parseByte(buf.readString());
            Game.gameState.players[i].mode = Byte.parseByte(buf.readString());
            Game.gameState.players[i].posX = buf.readShort();
            Game.gameState.players[i].posY = buf.readShort();
            String record = "" + Game.gameState.players[i].playerId + "  " + Game.gameState.players[i].ownerName + " " + Game.gameState.players[i].level + " " + Game.gameState.players[i].mode;
            Game.gameState.players[i].setPart((short) 17, buf.readShort());
            Game.gameState.players[i].setPart((short) 1, buf.readShort());
            Game.gameState.players[i].setPart((short) 2, buf.readShort());
            Game.gameState.players[i].setPart((short) 3, buf.readShort());
            Game.gameState.players[i].setPart((short) 8, buf.readShort());
            Game.gameState.players[i].setPart((short) 9, buf.readShort());
            // Part 10 takes statTen from the new object instead of from the buffer, so no short is
            // read for it; the sequence of reads must still match the sender's field order.
            Game.gameState.players[i].setPart((short) 10, Game.gameState.players[i].statTen);
            Game.gameState.players[i].setPart((short) 11, buf.readShort());
            Game.gameState.players[i].setPart((short) 12, buf.readShort());
            Game.gameState.players[i].setPart((short) 13, buf.readShort());
            Game.gameState.players[i].setPart((short) 15, buf.readShort());
            // This short is read and dropped so the buffer position stays aligned with the record
            // layout.
            buf.readShort();
            Game.gameState.players[i].unloadBaseSet();
        }

        Game.changeState(30, 33);
        Game.gameState.setScreen((byte) 10, false);
    }

    /**
     * Static-only builder for outgoing client packets. The fields hold state across calls: command 107
     * keeps the last id and name it sent in currentId and currentName.
     */

	/**
	 * Builds the outgoing packet for the given command id; unknown commands yield null.
	 */
	public static byte[] buildPacket(int commandId) {
		byte[] packet = null;
		DataBuffer db;
		new StringBuffer().append("send----- commID = ").append(commandId).toString();
		// Every packet built here starts with the command id written as a short. The rest of each
		// payload is read from Game, GameHud or Camera state at call time, so that state must be
		// set up before the call. Some ids hand off to other builders and return their result
		// directly.
		switch (commandId) {

		case 1: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.gameState.isHidden);
			db.writeString(Game.gameState.pageSize);
			db.writeString(Game.gameState.stackMode);
			db.writeString(String.valueOf(1));
			db.writeString(ClientConfig.serverId);
			packet = db.toByteArray();
			break;
		}

		case 2: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.isHidden);
			db.writeString(Game.gameState.pageSize);
			db.writeString(Game.sessionId);
			db.writeString(Game.clientVersion);
			packet = db.toByteArray();
			break;
		}

		case 3: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.gameState.isHidden);
			db.writeInt(Game.gameState.groupMode);
			db.writeInt(Game.gameState.boothIcon);
			db.writeString(ClientConfig.serverId);

			packet = db.toByteArray();
			break;
		}
		case 4: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.inputText);
			db.writeString(
					String.valueOf(Game.gameState.cellValues[Game.gameState.buttonColor].itemType));
			db.writeString(String.valueOf(
					Game.gameState.cellValues[Game.gameState.buttonColor].itemNumber));
			db.writeString(Game.gameState.cellValues[Game.gameState.buttonColor].itemSequence);
			packet = db.toByteArray();
			break;
		}
		case 5: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(
					Game.gameState.cellValues[Game.gameState.buttonColor].roleId);
			db.writeString(Game.gameState.footerLabel);
			packet = db.toByteArray();
			break;
		}
		case 6: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.cellValues[Game.gameState.buttonColor].roleId);
			db.writeByte(
					(byte) Game.gameState.cellValues[Game.gameState.buttonColor].areaId);
			new StringBuffer().append("role id=====")
					.append(Game.gameState.cellValues[Game.gameState.buttonColor].roleId).toString();
			Game.gameState.blacklistResult = Game.gameState.cellValues[Game.gameState.buttonColor].roleId;
			new StringBuffer().append("area=====")
					.append(Game.gameState.cellValues[Game.gameState.buttonColor].areaId).toString();
			db.writeString(Game.sessionId);

			packet = db.toByteArray();
			break;
		}
		case 7: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(
					Game.gameState.cellValues[Game.gameState.buttonColor].roleId);
			db.writeByte(
					(byte) Game.gameState.cellValues[Game.gameState.buttonColor].areaId);

			packet = db.toByteArray();
			break;
		}
		case 10:
			return GameHud.getInstance().buildMoveRequest(commandId);
		case 11:
			return GameHud.buildSyncRequest(commandId);
		case 12: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.gameState.ownedList);
			db.writeString(Game.gameState.reserveList);
			db.writeString(Game.gameState.attributes);

			packet = db.toByteArray();
			break;
		}

		case 13: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.gameState.actionLabels3);

			db.writeString(Game.gameState.iconImage1);

			packet = db.toByteArray();
			break;
		}
		case 16:
			return buildHeroInfoMessage(commandId);
		case 17:
			return buildHeroBaseMessage(commandId);
		case 18:
			return buildHeroBaseMessage(commandId);
		case 19:
			return buildHeroBaseMessage(commandId);
		case 20:
			return buildHeroBaseMessage(commandId);
		case 21:
			return buildHeroBaseMessage(commandId);
		case 22:
			return buildHeroBaseMessage(commandId);
		case 23: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			new StringBuffer().append("role id============").append(Game.gameState.colorIndex.roleId).toString();
			packet = db.toByteArray();
			break;
		}
		case 24: {
			int roleid = 0;
			byte itemid = 0;
			db = new DataBuffer();
			db.writeShort(commandId);

			// The byte and short after the command id are always zero.
			db.writeByte(itemid);
			db.writeShort((short) roleid);
			db.writeInt(Game.gameState.colorIndex.enhanceLevel);
			db.writeInt(Game.gameState.colorIndex.starLevel);
			packet = db.toByteArray();
			break;
		}
		case 25:
			return buildStateSyncMessage(commandId);
		case 26:
			return buildBagItemsPacket(commandId);
		case 27: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.gameState.colorIndex.isExpanded);
			packet = db.toByteArray();
			break;
		}
		case 28: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeString(Game.gameState.colorIndex.getSkillInfo().skillCode);
			db.writeString(Game.gameState.colorIndex.getSkillInfo().skillLevel);
			db.writeInt(Game.gameState.colorIndex.getSkillInfo().skillPoint);
			packet = db.toByteArray();
			break;
		}
		case 29: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}

		case 30: {
			long skillvar1 = Game.gameState.colorIndex.lastTime;
			int skillvar2 = Game.gameState.colorIndex.lastIndex;
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(skillvar1);
			db.writeInt(skillvar2);
			packet = db.toByteArray();
			break;
		}
		case 31:
			db = new DataBuffer();
			db.writeShort((short) commandId);

			db.writeString(Game.gameState.data.endTime);
			db.writeString(Game.gameState.data.headerText);
			packet = db.toByteArray();
			break;
		case 32:
		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.blacklistBadgeVisible);
			// entries are stored as "name:id"
			String strRole = (String) Game.gameState.data.messageQueue.elementAt(0);
			// The id is the text after the first colon and the name is the text before it,
			// trimmed. For example, "abc :42" sends id 42 and name "abc". An entry with no colon
			// makes the substring on the next line throw, and a non-numeric id makes parseLong
			// throw.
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
			db.writeShort((short) commandId);
			packet = db.toByteArray();
		}
			break;
		case 34:
			return buildSlotFlagsPacket(commandId);
		case 35: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}
		case 36: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionId);
			db.writeString(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionName);
			new StringBuffer().append(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionName)
					.append("  MainCanvas.mc.gu.teamer[MainCanvas.mc.gu.iListCur].strName").toString();
			packet = db.toByteArray();
			break;
		}
		case 37:
			return GameHud.buildProfileRequest(commandId);
		case 38:
			return GameHud.buildNameQuery(commandId);

		case 39: {
			// The pending item is applied before the mission fields are read.
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionId);
			db.writeString(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionName);
			new StringBuffer().append(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionName)
					.append("  MainCanvas.mc.gu.teamer[MainCanvas.mc.gu.iListCur].strName").toString();
			packet = db.toByteArray();
			break;
		}
		case 40: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeByte(
					(byte) Game.gameState.colorIndex.areaId);
			packet = db.toByteArray();
			break;
		}
		case 43: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(Game.gameState.taskInfo.getTaskId());
			packet = db.toByteArray();
			break;
		}
		case 44: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeShort(Game.gameState.taskInfo.getTaskId());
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
			db.writeShort(Game.gameState.taskInfo.getTaskId());
			new StringBuffer().append("cur task id:===").append(Game.gameState.taskInfo.getTaskId()).toString();
			packet = db.toByteArray();
			break;
		}
		case 47: {
			db = new DataBuffer();
			db.writeShort(commandId);
			db.writeInt(GameHud.getInstance().getSelectedNpc().animId);
			packet = db.toByteArray();
			// In commands 47 to 50, the pending item is applied after the bytes are taken, so the
			// packet reflects the state before that change.
			Game.gameState.applyPendingItem();
			break;
		}
		case 48: {
			db = new DataBuffer();
			db.writeShort(commandId);
			// The payload layout depends on tradeMode. Mode -1 sends npc, bag item and 0. Modes 0,
			// 1 and 3 send a target id, 0 and a string. Any other mode sends only the command id.
			if (Game.gameState.tradeMode == -1) {
				db.writeLong((long) GameHud.getInstance().getSelectedNpc().animId);
				byte bagSlot = Game.gameState.data.bagIndex;
				db.writeString(GameHud.getInstance().bagItems[bagSlot].itemId);
				db.writeLong(0L);
			} else if (Game.gameState.tradeMode == 0) {
				db.writeLong(Game.gameState.data.tradeTarget.id);
				db.writeShort(0);
				// When tradeListType is neither 1 nor 2, no item string follows the target id.
				if (Game.gameState.data.tradeListType == 1) {
					db.writeString(Game.gameState.data.primaryList[Game.gameState.data.tradeCursor]);
				} else if (Game.gameState.data.tradeListType == 2) {
					db.writeString(Game.gameState.data.secondaryList[Game.gameState.data.tradeCursor]);
				}
			} else if (Game.gameState.tradeMode == 1) {
				db.writeLong(Game.gameState.colorIndex.slot);
				db.writeShort(0);
				db.writeString(Game.gameState.data.selectedItem.serialNumber);
			} else if (Game.gameState.tradeMode == 3) {
				db.writeLong(Game.gameState.colorIndex.roleId);
				db.writeShort(0);
				db.writeString(GameHud.getInstance().lastMessageTime);
			}
			packet = db.toByteArray();
			Game.gameState.applyPendingItem();
			break;
		}
		case 49: {
			db = new DataBuffer();
			db.writeShort(commandId);
			GameHud.getInstance().writeSelection(db);
			packet = db.toByteArray();
			Game.gameState.applyPendingItem();
			break;
		}
		case 50: {
			db = new DataBuffer();
			db.writeShort(commandId);
			GameHud.getInstance().writeSelectionDetail(db);
			packet = db.toByteArray();
			Game.gameState.applyPendingItem();
			break;
		}
		case 51:
			return GameHud.buildUseItemRequest(commandId);
		case 52: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeShort(GameHud.getInstance().cursorIndex);
			packet = db.toByteArray();

			break;
		}
		case 53:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			// buyMenuImage 0 sends id 0 with the trade target's name. Any other value sends the
			// selected mission.
			if (Game.gameState.buyMenuImage == 0) {
				db.writeLong(0);
				db.writeString(Game.gameState.data.tradeTarget.name);
			} else {
				db.writeLong(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionId);
				db.writeString(Game.gameState.data.missions[Game.gameState.data.selectedIndex].missionName);
			}
			packet = db.toByteArray();
			break;
		}

		case 60:
		{

			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeByte((byte) Game.gameState.colorIndex.areaId);
			db.writeInt(
					Game.gameState.colorIndex.getX());
			db.writeInt(
					Game.gameState.colorIndex.getY());
			packet = db.toByteArray();
			break;
		}
		case 61: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.data.hiddenLabels[0]);
			byte age = 0;
			// The second label is a display text. "保密" maps to 0 and "30岁以上" maps to 30. Any other
			// value must be a decimal that fits in a byte, or Byte.parseByte throws.
			if (Game.gameState.data.hiddenLabels[1].equals("保密"))
				age = 0;
			else if (Game.gameState.data.hiddenLabels[1].equals("30岁以上"))
				age = (byte) 30;
			else
				age = Byte.parseByte(Game.gameState.data.hiddenLabels[1]);
			db.writeByte(age);
			db.writeString(Game.gameState.data.hiddenLabels[2]);
			db.writeString(Game.gameState.data.hiddenLabels[3]);
			db.writeString(Game.gameState.data.defaultSignature);
			packet = db.toByteArray();
			break;
		}
		case 62:
		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeByte(
					(byte) Game.gameState.colorIndex.areaId);
			packet = db.toByteArray();
			break;
		}
		case 63:
			Game.gameState.applyPendingItem();
			return buildInventoryMessage(commandId);

		case 64: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}

		case 65: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.colorIndex.targetRole);
			db.writeLong(Game.gameState.colorIndex.slot);
			db.writeString(Game.inputText);
			packet = db.toByteArray();
			break;
		}

		case 66: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.colorIndex.targetRole);
			db.writeLong(Game.gameState.colorIndex.slot);
			Item d = Game.gameState.data.selectedItem;

			db.writeString(d.serialNumber);
			db.writeString(d.itemId);
			db.writeString(d.version);
			db.writeInt(d.stackLimit);
			packet = db.toByteArray();
			break;
		}
		case 70:
			return buildHeroBaseMessage(commandId);
		case 71:
			return buildHeroInfoMessage(commandId);

		case 72: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}

		case 73: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.data.selected.animationId);
			db.writeByte((byte) Game.gameState.data.selected.height);
			// With height 1, a short and a byte chosen by selectedIndex follow. Index 0 always
			// pairs tileX with 100, and indexes outside 0 to 2 send 0 and 0. Otherwise the typed
			// input must parse as an integer, or parseInt throws.
			if (Game.gameState.data.selected.height == 1) {
				short fp = 0;
				byte vip = 0;

				if (Game.gameState.data.selectedIndex == 0) {
					fp = Game.gameState.data.selected.tileX;
					vip = 100;
				} else if (Game.gameState.data.selectedIndex == 1) {
					fp = Game.gameState.data.selected.attackBound;
					vip = Game.gameState.data.selected.imageIndex;
				} else if (Game.gameState.data.selectedIndex == 2) {
					fp = Game.gameState.data.selected.chaseBound;
					vip = Game.gameState.data.selected.frame;
				}

				db.writeShort(fp);
				db.writeByte(vip);
			} else {
				db.writeShort(Integer.parseInt(Game.inputText));
			}
			packet = db.toByteArray();
			break;
		}
		case 74: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}

		case 75:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.data.selected.flag);
			packet = db.toByteArray();
			break;
		}
		case 76: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeInt(
					Game.gameState.data.findIndex(Game.gameState.data.selected.typeId) + 1);
			db.writeString(Game.gameState.data.selected.flag);
			packet = db.toByteArray();
			break;
		}

		case 77:
		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeInt(
					Game.gameState.data.findIndex(Game.gameState.data.selected.typeId) + 1);
			db.writeString(Game.gameState.data.selected.flag);
			packet = db.toByteArray();
			break;
		}
		case 79:
			return buildGoldPacket(commandId);

		case 100: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			packet = db.toByteArray();
			break;
		}
		case 101: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			packet = db.toByteArray();
			break;
		}
		case 102: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			packet = db.toByteArray();
			break;

		}
		case 103: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			db.writeString(Game.gameState.data.pendingIdC);
			db.writeString(Game.gameState.data.pendingNameC);
			packet = db.toByteArray();
			break;
		}
		case 104: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			db.writeString(Game.gameState.data.costTotal);
			db.writeString(Game.gameState.data.pendingName);

			packet = db.toByteArray();
			break;
		}
		case 105: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			db.writeString(Game.gameState.data.chatTargetId);
			db.writeString(Game.gameState.data.chatTargetName);

			packet = db.toByteArray();
			break;
		}
		case 106: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.contacts);
			db.writeString(Game.gameState.pendingNameC);
			db.writeString(Game.gameState.blacklistCount);
			db.writeString(Game.gameState.effects.getString().trim());

			packet = db.toByteArray();
			break;
		}
		case 107: {

			db = new DataBuffer();
			db.writeShort((short) commandId);
			// When pageIndexA is neither 0 nor 1 and no name was added, the previous call's
			// currentId and currentName are sent again.
			if (Game.gameState.addedName) {
				currentName = Game.gameState.data.playerName;
				currentId = Game.gameState.data.playerId;
			} else {
				int pos;
				switch (Game.gameState.data.pageIndexA) {
				case 0: {

					// The list position is pageBase plus pageOffset. For example, page base 10
					// with offset 3 reads entry 13.
					pos = Game.gameState.data.pageBase + Game.gameState.data.pageOffset;
					currentId = Game.gameState.data.itemIds[pos];
					currentName = Game.gameState.data.itemNames[pos][0];
					break;
				}
				case 1: {
					pos = Game.gameState.data.pageBase + Game.gameState.data.pageOffset;
					currentId = Game.gameState.data.altItemIds[pos];
					currentName = Game.gameState.data.altItemNames[pos][0];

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
			db.writeShort((short) commandId);

			int pos;
			String fyf = null;
			long fyfid = 0;

			pos = 0;

			// If pageIndexA is neither 0 nor 1, the packet carries id 0 and a null name.
			switch (Game.gameState.data.pageIndexA) {
			case 0: {
				pos = Game.gameState.data.pageBase + Game.gameState.data.pageOffset;
				fyfid = Game.gameState.data.itemIds[pos];
				fyf = Game.gameState.data.itemNames[pos][0];
				break;
			}
			case 1: {
				pos = Game.gameState.data.pageBase + Game.gameState.data.pageOffset;
				fyfid = Game.gameState.data.altItemIds[pos];
				fyf = Game.gameState.data.altItemNames[pos][0];

				break;
			}

			}

			db.writeLong(fyfid);
			db.writeString(fyf);

			byte fyfsize;
			if (Game.lastResult == -10) {
				fyfsize = 1;
			} else {
				fyfsize = 2;
			}
			db.writeByte(fyfsize);

			// The tab sent is one-based. The local counters below are changed only after the value
			// is written, so they do not alter this packet.
			db.writeInt(Game.gameState.data.gapY + 1);
			switch (Game.gameState.data.pageIndexA) {
			case 0: {

				pos = Game.gameState.data.pageBase + Game.gameState.data.pageOffset;
				// Remaining tabs equal maxTabs minus the sent tab number, never below zero. With
				// maxTabs 5 and gapY 1 this stores 3. With gapY 4 or more it stores 0, and flagA
				// then becomes 0.
				Game.gameState.data.cellValues2[pos][2] = (byte) ((Game.gameState.data.gapY + 1
						< Game.gameState.data.maxTabs) ? (Game.gameState.data.maxTabs - Game.gameState.data.gapY - 1)
								: 0);
				Game.gameState.data.flagA = (byte) ((Game.gameState.data.cellValues2[pos][2] > 0) ? 1 : 0);
				break;
			}
			case 1: {

				pos = Game.gameState.data.pageBase + Game.gameState.data.pageOffset;

				Game.gameState.data.altItemFlags[pos][2] = (byte) ((Game.gameState.data.gapY + 1
						< Game.gameState.data.maxTabs) ? (Game.gameState.data.maxTabs - Game.gameState.data.gapY - 1)
								: 0);
				Game.gameState.data.flagA = (byte) ((Game.gameState.data.altItemFlags[pos][2] > 0) ? 1 : 0);

				break;
			}

			}

			packet = db.toByteArray();
			break;
		}

		case 109: {

			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}
		case 110:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().serverTime);
			db.writeString(GameHud.getInstance().subtitle);
			// Null text fields are replaced with "" and stored back before writing, so later reads
			// also see "".
			if (GameHud.getInstance().lastSource == null)
				GameHud.getInstance().lastSource = "";
			db.writeString(GameHud.getInstance().lastSource);
			if (GameHud.getInstance().statusTitle == null)
				GameHud.getInstance().statusTitle = "";
			db.writeString(GameHud.getInstance().statusTitle);
			db.writeString(GameHud.getInstance().lastMessageTime);
			db.writeInt(GameHud.getInstance().menuIndex);
			db.writeString(GameHud.getInstance().progressLimit);
			db.writeString(GameHud.getInstance().statusCode);

			new StringBuffer().append("sendplayerid==========").append(GameHud.getInstance().serverTime).toString();
			new StringBuffer().append("sendplayername========").append(GameHud.getInstance().subtitle).toString();
			new StringBuffer().append("sendmailtitle=========").append(GameHud.getInstance().lastSource).toString();
			new StringBuffer().append("sendmailcontent=======").append(GameHud.getInstance().statusTitle).toString();
			new StringBuffer().append("senditemsequence======").append(GameHud.getInstance().lastMessageTime)
					.toString();
			new StringBuffer().append("sendmoney=============").append(GameHud.getInstance().menuIndex).toString();
			new StringBuffer().append("senditemtype==========").append(GameHud.getInstance().progressLimit)
					.toString();
			new StringBuffer().append("senditemsendnum=======").append(GameHud.getInstance().statusCode).toString();
			packet = db.toByteArray();
			break;
		}
		case 111: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().lastSelection);
			packet = db.toByteArray();
			break;
		}
		case 112: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().timeStamp);
			new StringBuffer().append("send mail id==============").append(GameHud.getInstance().timeStamp)
					.toString();
			packet = db.toByteArray();
			break;
		}
		case 113: {
			Game.gameState.applyPendingItem();
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().timeStamp);
			db.writeString(GameHud.getInstance().lastMessageTime);
			db.writeString(GameHud.getInstance().progressLimit);

			new StringBuffer().append("curmailid==========").append(GameHud.getInstance().timeStamp).toString();
			new StringBuffer().append("curitemsequence====").append(GameHud.getInstance().lastMessageTime)
					.toString();
			new StringBuffer().append("curitemtype========").append(GameHud.getInstance().progressLimit).toString();

			packet = db.toByteArray();
			break;
		}
		case 114: {

			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().timeStamp);
			new StringBuffer().append("del mail id========").append(GameHud.getInstance().timeStamp).toString();
			packet = db.toByteArray();
			break;
		}
		case 116:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			packet = db.toByteArray();
			break;
		}
		case 117:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().timeStamp);
			packet = db.toByteArray();
			break;
		}
		case 118:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(GameHud.getInstance().timeStamp);
			db.writeString(GameHud.getInstance().lastMessageTime);
			packet = db.toByteArray();
			break;
		}
		case 119:
			return buildStatePacket(commandId);
		case 120:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			db.writeString(Game.gameState.data.costTotal);
			db.writeString(Game.gameState.data.pendingName);

			packet = db.toByteArray();
			break;
		}
		case 121:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeString(
					Game.gameState.colorIndex.ownerName);
			db.writeString(Game.gameState.data.costTotal);
			db.writeString(Game.gameState.data.pendingName);

			packet = db.toByteArray();
			break;
		}

		case 130: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			Npc n = GameHud.getInstance().findNpcById(Game.gameState.data.detailWidth);
			db.writeInt(n.animId);
			db.writeInt(Game.gameState.colorIndex.areaId);
			db.writeInt(n.tileX);
			db.writeInt(n.tileY);
			packet = db.toByteArray();
			break;
		}
		case 132:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			Npc n = GameHud.getInstance().getSelectedNpc();
			db.writeInt(n.animId);
			db.writeInt(Game.gameState.colorIndex.areaId);
			db.writeInt(n.tileX);
			db.writeInt(n.tileY);
			packet = db.toByteArray();
			break;
		}
		case 133:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeString(Game.gameState.data.levelShort);
			packet = db.toByteArray();
			break;
		}
		case 134:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			// The row used is categoryIndex plus gapX. Its first two columns are each sent
			// truncated to a byte.
			db.writeByte((byte) Game.gameState.data.bonusValues[Game.gameState.data.categoryIndex
					+ Game.gameState.data.gapX][0]);
			db.writeByte((byte) Game.gameState.data.bonusValues[Game.gameState.data.categoryIndex
					+ Game.gameState.data.gapX][1]);
			packet = db.toByteArray();
			break;
		}
		case 135:

		{
			db = new DataBuffer();
			// Only pending actions 1 to 9 get the header of command id, action, role id and cost.
			// For any other action nothing is written here, so the packet has no command id at
			// all.
			if (Game.gameState.data.pendingAction == 1 || Game.gameState.data.pendingAction == 2
					|| Game.gameState.data.pendingAction == 3 || Game.gameState.data.pendingAction == 4
					|| Game.gameState.data.pendingAction == 5 || Game.gameState.data.pendingAction == 6
					|| Game.gameState.data.pendingAction == 7 || Game.gameState.data.pendingAction == 8
					|| Game.gameState.data.pendingAction == 9) {
				db.writeShort((short) commandId);
				db.writeByte(Game.gameState.data.pendingAction);

				db.writeLong(Game.gameState.colorIndex.roleId);
				db.writeLong(Game.gameState.data.itemCost);

			}
			// The extra trailing bytes depend on the header branch above. Actions 2 and 4 append
			// the stone count as one byte, and actions 6 and 8 append a constant 1.
			if (Game.gameState.data.pendingAction == 2 || Game.gameState.data.pendingAction == 4)
				db.writeByte((byte) Game.gameState.data.addedStones);
			if (Game.gameState.data.pendingAction == 6 || Game.gameState.data.pendingAction == 8)
				db.writeByte((byte) 1);
			packet = db.toByteArray();
			break;
		}

		case 150: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeLong(0);

			db.writeByte((byte) 1);
			packet = db.toByteArray();
			break;
		}
		case 151:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			// nextIndex is sent one-based. For example, 0 becomes 1, and the cast keeps only the
			// low byte.
			db.writeByte((byte) (Game.gameState.colorIndex.nextIndex + 1));
			db.writeString(Game.gameState.data.selectedItem.serialNumber);
			db.writeByte((byte) Game.gameState.data.selectedItem.intelligence);
			packet = db.toByteArray();
			break;
		}
		case 152:
			return buildChainItemPacket(commandId);
		case 153:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			// The same one-based index is written twice.
			db.writeByte((byte) (Game.gameState.colorIndex.nextIndex + 1));
			db.writeByte((byte) (Game.gameState.colorIndex.nextIndex + 1));
			packet = db.toByteArray();
			break;
		}

		case 154: {
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			packet = db.toByteArray();
			break;
		}
		case 155:

		{
			db = new DataBuffer();
			db.writeShort((short) commandId);
			db.writeLong(Game.gameState.colorIndex.roleId);
			db.writeByte((byte) (Game.gameState.colorIndex.nextIndex + 1));
			db.writeByte((byte) (Game.gameState.data.getCount() + 1));
			db.writeString(Game.gameState.data.selectedItem.serialNumber);
			packet = db.toByteArray();
			break;
		}
		case 160: {
			// This command can yield null, unlike most others here. That happens when there is no
			// current role or when its action state is not 0, 1, 3, 6 or 7, so callers must accept
			// a null packet.
			packet = null;
			if (null != Game.gameState.colorIndex) {
				boolean needSend = true;
				int animation = -1;
				String aniName = "";

				int curX = Game.gameState.colorIndex.getX();
				int curY = Game.gameState.colorIndex.getY();

				// Only standing (0), walking (1), jumping (3), sitting (6) and falling (7) are
				// reported. The state number is sent unchanged as one byte.
				switch (Game.gameState.colorIndex.getActionState()) {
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
							.append(Game.gameState.colorIndex.facing).toString();
					db = new DataBuffer();
					db.writeShort(commandId);
					db.writeByte((byte) animation);
					db.writeInt(curX);
					db.writeInt(curY);
					db.writeByte((byte) Game.gameState.colorIndex.facing);
					packet = db.toByteArray();
				}
			}
			break;
		}
		case 161: {
			// When the role is not grounded, the x sent is shifted 8 pixels in the facing
			// direction. Facing 0 adds 8 and any other facing subtracts 8, so an x of 100 facing 0
			// is sent as 108.
			int hcurX = Game.gameState.colorIndex.getX();
			if (!Game.gameState.colorIndex.isGrounded) {
				hcurX += (Game.gameState.colorIndex.facing == 0 ? 8 : -8);
			}
			StringBuffer trace = new StringBuffer().append("主角进入／离开电梯通知，C->S：")
					.append(Game.gameState.colorIndex.isEntering == 1 ? "进入" : "离开").append("[电梯index:");
			// Camera.update runs before liftIndex is read, both for the trace and again before the
			// byte is written, so the index matches the current position.
			Camera.update();
			trace.append(Camera.liftIndex).append("]，坐标：").append(hcurX).append(",")
					.append(Game.gameState.colorIndex.getY()).append(" 方向：")
					.append(Game.gameState.colorIndex.facing).toString();
			db = new DataBuffer();
			db.writeShort(commandId);
			// Entering is sent as 1 and anything else, including leaving, as 2.
			db.writeByte((byte) (Game.gameState.colorIndex.isEntering == 1 ? 1 : 2));
			db.writeInt(hcurX);
			db.writeInt(Game.gameState.colorIndex.getY());
			db.writeByte((byte) Game.gameState.colorIndex.facing);
			Camera.update();
			db.writeByte((byte) Camera.liftIndex);
			packet = db.toByteArray();
			break;
		}
		case 162:
			return buildSwitchPointMessage(commandId);
		case 163:

		{
			return buildPointResultMessage(commandId);
		}

		case 180:
			return buildRoleInfoPacket(commandId);
		case 190:

		{
			// The refresh flag is cleared once the check packet has been built. Callers sending
			// this again will see it as false.
			packet = buildRoleCheckPacket(commandId);
			Game.gameState.colorIndex.needsRefresh = false;
			break;
		}

		case 195:
			return buildFullPacket(commandId);
		case 196:
			return buildAccountPacket(commandId);
		case 197:
			return buildSummaryPacket(commandId);

		case 254: {
			Game.gameState.applyPendingItem();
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

    private static byte[] sendSwitchPoint(int msgId) {
        new StringBuffer()
                .append("\u4e3b\u89d2\u4f7f\u7528\u5730\u56fe\u5185\u5207\u6362\u70b9\u901a\u77e5\uff0cC->S\uff1a[\u5207\u6362\u70b9index:")
                .append(Game.gameState.player.switchPointIndex).append("]\uff0c\u5750\u6807\uff1a")
                .append(Game.gameState.player.getX()).append(",")
                .append(Game.gameState.player.getY()).append(" \u65b9\u5411\uff1a")
                .append(Game.gameState.player.direction).toString();
        DataBuffer out = new DataBuffer();
        out.write((short) msgId);
        out.writeInt(Game.gameState.player.getX());
        out.writeInt(Game.gameState.player.getY());
        out.write(Game.gameState.player.direction);
        out.write((byte) Game.gameState.player.switchPointIndex);
        return out.toByteArray();
    }

    private static byte[] sendAttack(int msgId) {
        DataBuffer out = new DataBuffer();
        out.write((short) msgId);
        out.write(Game.gameState.player.attackState);
        out.writeInt(Game.gameState.player.getX());
        out.writeInt(Game.gameState.player.getY());
        out.write(Game.gameState.player.direction);
        new StringBuffer().append("\u4e3b\u89d2\u653b\u51fb\u901a\u77e5\uff0cC->S\uff1a[\u653b\u51fb\u72b6\u6001:")
                .append(Game.gameState.player.attackState).append("]\uff0c\u5750\u6807\uff1a")
                .append(Game.gameState.player.getX()).append(",")
                .append(Game.gameState.player.getY()).append(" \u65b9\u5411\uff1a")
                .append(Game.gameState.player.direction).toString();
        switch (Game.gameState.player.attackState) {
            case 1:
                out.write(currentSkillId());
                new StringBuffer().append(" \u6280\u80fd\u7f16\u53f7\uff1a").append(currentSkillId()).toString();
                break;
            case 3:
                out.write(currentSkillId());
                new StringBuffer().append(" \u6280\u80fd\u7f16\u53f7\uff1a").append(currentSkillId()).toString();
                Vector targets = findAttackTargets();
                out.write((byte) targets.size());
                new StringBuffer().append(" \u88ab\u653b\u51fb\u76ee\u6807\u6570\u91cf\uff1a").append(targets.size())
                        .append(" {").toString();
                for (int i = 0; i < targets.size(); i++) {
                    Monster monster = (Monster) targets.elementAt(i);
                    out.write(monster.id);
                    byte attackType = Game.gameState.player.attackType;
                    int heroX = Game.gameState.player.getX();
                    int heroY = Game.gameState.player.getY();
                    byte direction = Game.gameState.player.direction;
                    short skillId = currentSkillId();
                    // The target is hit when it lies on the same row and within range in front of the hero
                    boolean hit = false;
                    if (!monster.animator.hasFlag(8)) {
                        int range = monster.getAttackRange(attackType, skillId);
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
                        monster.markHit();
                    }
                    new StringBuffer().append(monster.id).append(",").toString();
                }
                break;
            default:
                break;
        }
        return out.toByteArray();
    }

    private static short currentSkillId() {
        if (Game.gameState.player.selectedSkill >= 0) {
            return Game.gameState.player.skills[Game.gameState.player.selectedSkill].skillId;
        }
        return -1;
    }

    // Monsters on the hero's row, in front of it and within half a screen
    private static Vector findAttackTargets() {
        Vector targets = new Vector();
        Vector monsters = Game.gameState.monsters;
        Hero hero = Game.gameState.player;
        if (monsters != null) {
            for (int i = 0; i < monsters.size(); i++) {
                Monster monster = (Monster) Game.gameState.monsters.elementAt(i);
                int heroY = hero.getY();
                if ((Math.abs(monster.posY - heroY) > 8 ? false : monster.isAlive())
                        && (hero.direction == 0 ? monster.posX <= hero.getX() : monster.posX >= hero.getX())
                        && Math.abs(hero.getX() - monster.posX) <= Game.screenWidth / 2) {
                    targets.addElement(monster);
                }
            }
        }
        return targets;
    }

    private static byte[] sendTrade(int msgId) {
        DataBuffer out = new DataBuffer();
        out.write((short) msgId);
        out.write(Game.gameState.trade.tradeType);
        out.write(Game.gameState.trade.tradeId);
        out.write(Game.gameState.trade.targetId);
        out.writeInt(Game.gameState.player.getX());
        out.writeInt(Game.gameState.player.getY());
        int size = Game.gameState.trade.items.size();
        out.write((short) size);
        for (int i = 0; i < size; i++) {
            ItemInfo item = (ItemInfo) Game.gameState.trade.items.elementAt(i);
            out.write(item.serialNumber);
            out.write(item.itemId);
            out.write(item.quantity);
            out.writeInt(item.price);
        }
        return out.toByteArray();
    }

    private static void parseServerList(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        if (in.readByte() == 0) {
            Game.gameState.mapOriginX = in.readInt();
            Game.gameState.mapOriginY = in.readInt();
            byte zoneCount = in.readByte();
            if (zoneCount != 0) {
                Game.gameState.serverIds = new String[zoneCount];
                Game.gameState.zoneNames = new String[zoneCount];
                Game.gameState.hostNames = new String[zoneCount][];
                Game.gameState.hostLabels = new String[zoneCount][];
                Game.gameState.hostAddresses = new String[zoneCount][];
                Game.gameState.hostFlags = new byte[zoneCount][];
                for (int i = 0; i < zoneCount; i++) {
                    Game.gameState.zoneNames[i] = in.readString();
                    Game.gameState.serverIds[i] = in.readString();
                    byte hostCount = in.readByte();
                    if (hostCount != 0) {
                        Game.gameState.hostNames[i] = new String[hostCount];
                        Game.gameState.hostLabels[i] = new String[hostCount];
                        Game.gameState.hostAddresses[i] = new String[hostCount];
                        Game.gameState.hostFlags[i] = new byte[hostCount];
                        for (int j = 0; j < hostCount; j++) {
                            Game.gameState.hostNames[i][j] = in.readString();
                            Game.gameState.hostLabels[i][j] = in.readString();
                            Game.gameState.hostAddresses[i][j] = String.valueOf(new StringBuffer().append("socket://").append(in.readInt())
                                    .append(".").append(String.valueOf(in.readInt())).append(".")
                                    .append(String.valueOf(in.readInt())).append(".").append(String.valueOf(in.readInt()))
                                    .append(":").append(String.valueOf(in.readInt())).toString());
                            Game.gameState.hostFlags[i][j] = in.readByte();
                        }
                    }
                }
            }
            Game.gameState.resetView();
            Game.switchScreen(30, 33);
            Game.gameState.serviceRepaints();
            Game.gameState.changeState((byte) 9, false);
            return;
        }
        Game.resetGame();
        Game.gameState.setLoadingStep(0);
        UpdateNotice.show(Game.gameState.midlet);
    }

    private static void parseEnterMap(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        Game.gameState.readState(in);
        Game.gameState.clearStateData();
        NetworkClient.getInstance().sendPacket(102);
        for (int i = 0; i < Game.gameState.player.reserveInventory.length; i++) {
            long serial = in.readLong();
            if (serial != 0L) {
                ItemInfo item = new ItemInfo(in, serial);
                Game.gameState.player.reserveInventory[i] = item;
                Game.gameState.player.addReserveItem(item);
            }
        }
        for (int i = 0; i < Game.gameState.player.equipSlots.length; i++) {
            long expireTime = in.readLong();
            if (expireTime != 0L) {
                ItemData slot = new ItemData();
                slot.expireTime = expireTime;
                slot.count = in.readShort();
                slot.maxCount = in.readShort();
                Game.gameState.player.equipSlots[i] = slot;
            }
        }
        NetworkClient.getInstance().sendPacket(29);
        Game.switchScreen(Game.nextScreenId, 20);
    }

    private static byte[] sendRoleRequest(int msgId) {
        DataBuffer out = new DataBuffer();
        out.write((short) msgId);
        out.write(Game.gameState.player.roleId);
        out.write(Game.sessionId);
        return out.toByteArray();
    }

    private static byte[] sendRoleConfirm(int msgId) {
        DataBuffer out = new DataBuffer();
        out.write((short) msgId);
        out.write(Game.gameState.player.roleId);
        out.write(Game.sessionId);
        return out.toByteArray();
    }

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
                for (int j = 0; j < Game.gameState.monsters.size(); j++) {
                    Monster monster = (Monster) Game.gameState.monsters.elementAt(j);
                    if (monster.animId == animIds[i]) {
                        monster.setImage(images[i]);
                    }
                }
            }
        }
        NetworkClient.getInstance().sendPacket(70);
    }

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
                for (int j = 0; j < Game.gameState.monsters.size(); j++) {
                    Monster monster = (Monster) Game.gameState.monsters.elementAt(j);
                    if (monster.animId == animIds[i]) {
                        monster.setSprite(sprites[i]);
                        monster.init();
                    }
                }
            }
        }
        Game.gameState.refreshTimer();
    }

    private static void parseMonsterAttrib(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        byte count = in.readByte();
        new StringBuffer().append("-----------------parseMostorAttrib num:").append(count).toString();
        if (count > 0) {
            monsterTemplates = null;
            monsterTemplates = new Monster[count];
            for (int i = 0; i < count; i++) {
                monsterTemplates[i] = new Monster();
                monsterTemplates[i].load(in);
            }
            NetworkClient.getInstance().sendPacket(180);
            return;
        }
        Game.gameState.refreshTimer();
    }

    private static void parseOtherPlayersJoin(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        if (Game.gameState.otherPlayers == null) {
            Game.gameState.otherPlayers = new Vector(5, 2);
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            OtherPlayer player = new OtherPlayer();
            player.reset();
            player.id = in.readLong();
            player.name = in.readString();
            player.gender = Byte.parseByte(in.readString());
            player.profession = Byte.parseByte(in.readString());
            player.level = in.readInt();
            player.visible = in.readBoolean();
            player.tileX = in.readInt();
            player.tileY = in.readInt();
            player.setTile(player.tileX, player.tileY);
            player.setAttribute((short) 17, in.readShort());
            player.setAttribute((short) 1, in.readShort());
            player.setAttribute((short) 2, in.readShort());
            player.setAttribute((short) 3, in.readShort());
            player.setAttribute((short) 8, in.readShort());
            player.setAttribute((short) 9, in.readShort());
            player.setAttribute((short) 10, player.defaultSpeed);
            player.setAttribute((short) 11, in.readShort());
            player.setAttribute((short) 12, in.readShort());
            player.setAttribute((short) 13, in.readShort());
            in.readShort();
            player.setAttribute((short) 15, in.readShort());
            in.readByte();
            player.refresh();
            player.setState((byte) 7);
            OtherPlayer existing = OtherPlayer.findById(player.id);
            if (null == existing) {
                Game.gameState.otherPlayers.addElement(player);
                new StringBuffer().append("\u65b0\u589e\u5176\u4ed6\u73a9\u5bb6\uff0cS->C \u73a9\u5bb6ID\uff1a")
                        .append(player.id).append(", \u540d\u79f0\uff1a").append(player.name).append(", IX\uff1a")
                        .append(player.tileX).append(", IY\uff1a").append(player.tileY).toString();
            } else {
                existing.setTile(player.tileX, player.tileY);
                new StringBuffer()
                        .append("\u65b0\u589e\u5176\u4ed6\u73a9\u5bb6[\u5df2\u7ecf\u91cd\u590d\u4e86\uff01]\uff0cS->C \u73a9\u5bb6ID\uff1a")
                        .append(player.id).append(", \u540d\u79f0\uff1a").append(player.name).append(", IX\uff1a")
                        .append(player.tileX).append(", IY\uff1a").append(player.tileY).toString();
            }
        }
    }

    private static void parseOtherPlayersLeave(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            long playerId = in.readLong();
            OtherPlayer player = OtherPlayer.findById(playerId);
            if (null != player) {
                new StringBuffer().append("\u5220\u9664\u5176\u4ed6\u73a9\u5bb6\uff0cS->C \u73a9\u5bb6ID\uff1a")
                        .append(player.id).append(", \u540d\u79f0\uff1a").append(player.name).toString();
                Game.gameState.removeOtherPlayer(playerId);
            }
        }
    }

    private static void parseStorageItems(byte[] payload) {
        DataBuffer in = new DataBuffer(payload);
        short count = in.readShort();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            ItemInfo item = new ItemInfo(in);
            item.slotIndex = in.readByte();
            buffer.append(new StringBuffer().append(item.slotIndex).append("---").toString());
            if (item.slotIndex >= 0 && item.slotIndex < Game.gameState.player.storageItems.length) {
                Game.gameState.player.storageItems[item.slotIndex] = item;
                item.init();
            }
        }
    }

    private static void parseReward(byte[] payload) {
        boolean hasDrops = false;
        DataBuffer in = new DataBuffer(payload);
        switch (in.readByte()) {
            case 1:
                Game.gameState.player.gold = in.readInt();
                in.readShort();
                in.readInt();
                in.readInt();
                new StringBuffer().append("\u5f53\u524d\u91d1\u94b1").append(Game.gameState.player.gold).toString();
                break;
            case 2:
                byte rewardType = in.readByte();
                if (rewardType == 1) {
                    Game.gameState.player.exp = in.readInt();
                    Game.gameState.expTick = 0;
                } else if (rewardType == 2) {
                    Game.gameState.player.updateStats(in);
                    Game.gameState.player.releaseResources();
                }
                short dropCount = in.readShort();
                if (dropCount > 0) {
                    hasDrops = true;
                }
                // First entry holds the experience line, the rest the dropped items
                String[] lines = new String[dropCount + 1];
                for (int i = 0; i < dropCount; i++) {
                    ItemInfo item = new ItemInfo(in);
                    Game.gameState.player.addItem(item);
                    lines[i + 1] = String.valueOf(item.resId);
                }
                int used = Game.gameState.player.inventoryCount();
                if (used == 24) {
                    AlertHud.instance().addChatMessage("(\u5305\u88f9\u5df2\u6ee1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406\uff01)", "0");
                } else if (used >= 21) {
                    AlertHud.instance().addChatMessage("(\u5305\u88f9\u5373\u5c06\u6ee1\u4e86\uff01)", "0");
                }
                if (rewardType == 1) {
                    new StringBuffer().append("\u5f53\u524d\u7ecf\u9a8c").append(Game.gameState.player.exp).toString();
                }
                new StringBuffer().append("\u9053\u5177\u6389\u843d\u6570\u91cf\uff1a").append(dropCount).toString();
                Game.gameState.player.expGain = in.readInt();
                Game.gameState.player.bonusExp = in.readInt();
                if (Game.gameState.player.bonusExp == 0) {
                    lines[0] = new StringBuffer().append("\u7ecf\u9a8c+").append(Game.gameState.player.expGain).toString();
                } else {
                    lines[0] = new StringBuffer().append("\u7ecf\u9a8c+").append(Game.gameState.player.expGain).append("+")
                            .append(Game.gameState.player.bonusExp).toString();
                }
                if (Game.gameState.messages == null) {
                    Game.gameState.messages = new Vector(1, 1);
                }
                Game.gameState.messages.addElement(lines);
                break;
            default:
                break;
        }
        if (hasDrops) {
            NetworkClient.getInstance().sendPacket(26);
        }
    }

    private static byte[] sendEquipmentSlots(int msgId) {
        DataBuffer out = new DataBuffer();
        out.write((short) msgId);
        for (int i = 0; i < Game.gameState.player.reserveInventory.length; i++) {
            if (Game.gameState.player.reserveInventory[i] != null) {
                out.write(Game.gameState.player.reserveInventory[i].serialNumber);
            } else {
                out.write(0L);
            }
        }
        for (int i = 0; i < Game.gameState.player.equipSlots.length; i++) {
            if (Game.gameState.player.equipSlots[i] != null) {
                out.write(Game.gameState.player.equipSlots[i].expireTime);
            } else {
                out.write(0L);
            }
        }
        return out.toByteArray();
    }
	private static short lastCommand;
	private static PacketEntry[] packetEntries;
	private static String lastMessage = null;

	// packet listing the serial number and bag position of every held item
	private static byte[] buildBagItemsPacket(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( (short) code );

		int classId = Game.gameState.player.getClassId();
		buffer.writeByte( (byte) classId );
		StringBuffer sb = new StringBuffer();
		// Empty slots are skipped and no item count is written, so the receiver must read entries
		// until the packet ends. Each entry is a long serial followed by a position byte.
		for ( int i = 0; i < Game.gameState.player.items.length; i++ )
		{
			if ( Game.gameState.player.items[i] != null )
			{
				buffer.writeLong( Game.gameState.player.items[i].serialNumber );
				buffer.writeByte( Game.gameState.player.items[i].extraByte);
				sb.append("send:"+Game.gameState.player.items[i].extraByte+"---");
				new StringBuffer().append( "item sequnce===" ).append(
				Game.gameState.player.items[i].serialNumber ).toString();
				new StringBuffer().append( "item bagPosition===" ).append(
				Game.gameState.player.items[i].extraByte ).toString();
			}
		}
		return buffer.toByteArray();
	}

	// restarts play: resumes the loop, resets the player and the world
	// and switches to screen 1
	public static void resume() {
		// The loop is restarted before the player and world are reset, and the screen switch comes
		// last.
		Game.gameState.loop.setStop(false);
		Game.gameState.player.reset();
		Game.resetWorld();
		Game.gameState.setScreen(1);
		Game.refreshUi();
	}

	// reads a table of ids and names into the task state, followed by
	// the player's skill list
	private static void readItemTable( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		Game.gameState.task.taskCount = dataIn.readByte();
		// With zero tasks the arrays are left as they were.
		if ( Game.gameState.task.taskCount > 0 ) {
			Game.gameState.task.nameIds = new short[Game.gameState.task.taskCount];
			Game.gameState.task.names = new String[Game.gameState.task.taskCount];
			for ( int i = 0; i < Game.gameState.task.taskCount; i++ ) {
				Game.gameState.task.nameIds[i] = dataIn.readShort();
				Game.gameState.task.names[i] = dataIn.readString();
			}
		}
		byte count;
		// Skills are replaced, and packet 35 is sent, only when the count is positive. Otherwise
		// the previous skills are kept.
		if ( ( count = dataIn.readByte() ) > 0 ) {
			Game.gameState.player.skills = new Skill[count];
			for ( int k = 0; k < count; ++k ) {
				Skill skill = new Skill(dataIn);
				Game.gameState.player.skills[k] = skill;
			}
			NetworkClient.getInstance().sendPacket(35);
		}
	}

	// packet with a presence flag for every bag slot, followed by the
	// slot's type and data when it is filled
	private static byte[] buildSlotFlagsPacket(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( (short) code );
		buffer.writeByte( ClientConfig.bagSize );

		// Every one of the bagSize slots gets a flag. Type and data follow only for filled slots.
		for ( int i = 0; i < ClientConfig.bagSize; i++ ) {
			if ( Game.gameState.player.inventory[i] == null ) {
				buffer.writeBoolean( false );
			} else {
				buffer.writeBoolean( true );

				int t = Game.gameState.player.inventory[i].type;
				buffer.writeByte( (byte)t );

				buffer.writeBytes( Game.gameState.player.inventory[i].getData() );
			}
		}

		return buffer.toByteArray();
	}

	// reads new slot contents from a response packet into
	// the player inventory
	private static void applySlotStates( byte[] result ) {
		DataBuffer buffer = new DataBuffer( result );
		int count = buffer.readByte ();
		for ( int i = 0; i < count; i++ ) {
			// A false flag means the slot has no following bytes, so nothing more is read for it.
			if ( !buffer.readBoolean() ) {
				continue;
			}
			byte data_0 = buffer.readByte();
			byte data_1 = buffer.readByte();
			// Exceptions from setSlot are discarded, so a failure on one slot does not stop the
			// later slots from being applied.
			try {

				Player pr = Game.gameState.player;
				pr.setSlot(i, data_0, data_1);
			} catch ( Exception e2 ) {
				
			}
		}
	}

	// reads a list of entries into the hud and shows it; an empty list
	// sends packet 21 and changes the state instead
	private static void readEntryList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		// The old list is cleared first, so an empty reply leaves no stale entries in the hud.
		GameHud.getInstance().listEntries = null;
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			ListEntry[] entries = new ListEntry[count];
			for ( int i = 0; i < count; i++ ) {
				entries[i] = new ListEntry( dataIn );
			}
			GameHud.getInstance().listEntries = entries;
			GameHud.getInstance().showListEntries();
			return;
		}
		// An empty list sends packet 21 and returns to the previous state.
		NetworkClient.getInstance().sendPacket(21);
		Game.changeState(Game.previousState, 30);
	}

	// reads length-prefixed data blocks and hands them to the hud
	private static void readBlockList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			byte[][] blocks = new byte[count][];
			for ( int i = 0; i < count; i++ ) {
				// Each block is prefixed with its length as a short.
				blocks[i] = dataIn.readBytes( dataIn.readShort() );
			}
			GameHud.getInstance().setBlocks( blocks );
			GameHud.getInstance().onBlocksLoaded();
		}
	}

	// packet with the role id and the ids of all hud entries in state 2
	private static byte[] buildMarkedListPacket(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( (short) code );
		buffer.writeLong( Game.roleId );
		GameHud.getInstance();
		// The count byte must equal the number of ids written below. Both use entryStates value 2,
		// and entryIds must be at least as long as entryStates.
		buffer.writeByte( (byte) GameHud.countMatching( GameHud.getInstance().entryStates, 2 ) );
		for ( int i = 0; i < GameHud.getInstance().entryStates.length; i++ ) {
			if ( GameHud.getInstance().entryStates[i] == 2 ) {
				buffer.writeLong( GameHud.getInstance().entryIds[i] );
			}
		}
		return buffer.toByteArray();
	}

	// reads length-prefixed data blocks, decodes each one and hands
	// them to the hud
	private static void readEncodedBlockList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		byte count;
		if ( ( count = dataIn.readByte() ) > 0 ) {
			byte[][] blocks = new byte[count][];
			for ( int i = 0; i < count; i++ ) {
				// Each block is decoded before it is stored.
				blocks[i] = BlockDecoder.decode( dataIn.readBytes( dataIn.readShort() ) );
			}
			GameHud.getInstance().setDecodedBlocks( blocks );
			GameHud.getInstance().onDecodedBlocksLoaded();
		}
	}

	// packet with the role id and the ids of all hud entries in state 2
	private static byte[] buildMarkedIdsPacket(int code)
	{
		DataBuffer buffer = new DataBuffer();

		buffer.writeShort( (short) code );
		buffer.writeLong( Game.roleId );
		GameHud.getInstance();
		// The count byte must equal the number of ids written below, because the same state 2 test
		// drives both.
		buffer.writeByte( (byte) GameHud.countMatching( GameHud.getInstance().entryStates, 2 ) );
		for ( int i = 0; i < GameHud.getInstance().entryStates.length; i++ ) {
			if ( GameHud.getInstance().entryStates[i] == 2 ) {
				buffer.writeLong( GameHud.getInstance().entryIds[i] );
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
			Game.gameState.task.taskTitle = dataIn.readString();
			// This loop runs exactly once and reads one item block.
			for ( int k = 0; k < 1; k++ ) {
				byte count;
				if ( ( count = dataIn.readByte() ) > 0 ) {
					received = 1;
					ItemInfo item = new ItemInfo( dataIn );
					// A stackable item is added once with its stack count set to the amount.
					// Otherwise, the same ItemInfo instance is added count times.
					if ( ItemInfo.isStackable( item ) ) {
						item.stackCount = (short) count;
						Game.gameState.player.addItem( item );
					} else {
						for ( int i = 0; i < count; i++ ) {
							Game.gameState.player.addItem( item );
						}
					}
				}
			}
			int first = dataIn.readInt();
			GameHud.getInstance().readEntries( dataIn, first );
			int second = dataIn.readInt();
			GameHud.getInstance().readEntries( dataIn, second );
			Game.gameState.refresh();
			Game.gameState.openScreen((byte)30, false);
			String title = Game.gameState.dialog.getText();
			Game.gameState.showMessage( true, "\u4f60\u63a5\u53d7\u4e86\u4efb\u52a1" + title );
			Game.gameState.task.taskPhase = 4;
		} else if ( result == 2 ) {
			Game.gameState.refresh();
			Game.gameState.openScreen((byte)30, false);
			Game.gameState.showMessage( true, "\u4efb\u52a1\u5df2\u6ee1\u65e0\u6cd5\u63a5\u53d7" );
		} else if ( result == 3 ) {
			Game.gameState.refresh();
			Game.gameState.openScreen((byte)30, false);
			Game.gameState.showMessage( true, "\u9053\u5177\u680f\u5df2\u6ee1\u65e0\u6cd5\u63a5\u53d7" );
		}
		// Packet 26 follows only when items were handed out. Results other than 1, 2 and 3 do
		// nothing except that check.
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
		short count = (short)dataIn.readByte();
		// Each row holds the id, the level, the text and the status, all as strings.
		GameHud.getInstance().taskStatus = new String[count][4];
		Game.gameState.task.taskLines = null;
		Game.gameState.task.taskLines = new String[count];
		for ( int i = 0; i < count; ++i ) {
			GameHud.getInstance().taskStatus[i][0] = String.valueOf(dataIn.readShort());
			GameHud.getInstance().taskStatus[i][1] = String.valueOf(dataIn.readByte());
			GameHud.getInstance().taskStatus[i][2] = dataIn.readString();
			byte t = dataIn.readByte();
			GameHud.getInstance().taskStatus[i][3] = String.valueOf(t);
			// Every line has the form "[level] text". Statuses 2 and 5 add a suffix to it.
			switch (t) {
			case 2: {
				Game.gameState.task.taskLines[i] =
                    new StringBuffer().append("[")
                                      .append(GameHud.getInstance().taskStatus[i][1])
                                      .append("] ")
                                      .append(GameHud.getInstance().taskStatus[i][2])
                                      .append("(\u5b8c\u6210)")
                                      .toString();
				break;
			}
			case 5: {
				Game.gameState.task.taskLines[i] =
                    new StringBuffer().append("[")
                                      .append(GameHud.getInstance().taskStatus[i][1])
                                      .append("] ")
                                      .append(GameHud.getInstance().taskStatus[i][2])
                                      .append("(\u5931\u8d25)")
                                      .toString();
				break;
			}
			default: {
				Game.gameState.task.taskLines[i] =
                    new StringBuffer().append("[")
                                      .append(GameHud.getInstance().taskStatus[i][1])
                                      .append("] ")
                                      .append(GameHud.getInstance().taskStatus[i][2])
                                      .toString();
				break;
			}
			}
		}
		Game.gameState.refresh();
		Game.gameState.openScreen((byte)43, false);
	}

	// reads the list of npcs on the current map and opens their screen
	private static void readNpcList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		GameHud.getInstance().sellItems = null;

		StringBuffer sb;
		int num;
		// With zero npcs, sellItems stays null and no screen opens.
		if ( ( num = dataIn.readShort() ) > 0 ) {
			sb = new StringBuffer().append(
				"----------npc in map num=" ).append( num );

			GameHud.getInstance().sellItems = new ItemInfo[num];

			short[] numArray = new short[num];
			int numCount = 0;
			for ( numCount = 0; numCount < num; ++numCount ) {
				numArray[numCount] = 0;
			}
			GameHud.getInstance().itemCounts = numArray;

			for ( int i = 0; i < num; ++i ) {
				ItemInfo npc = new ItemInfo();
				npc.itemId = dataIn.readShort();
				npc.itemName = dataIn.readString();
				npc.speed = dataIn.readShort();
				// speedScaled is speed shifted left by two, which is speed times 4. For example, 3
				// becomes 12.
				npc.speedScaled = (short)(npc.speed << 2);
				npc.description = dataIn.readString();
				npc.resId = dataIn.readShort();
				npc.itemCategory = dataIn.readByte();
				npc.typeId = (short)dataIn.readInt();
				// -2 marks an entry that holds only list data. readNpcUpdate sets it to -1 once
				// the full details have been loaded.
				npc.extraByte = (byte)-2;

				GameHud.getInstance().sellItems[i] = npc;
			}
			Game.gameState.task.taskIndex = 0;

			Game.gameState.openScreen((byte)50, false);
		}
	}

	// reads the full details of one entry and opens the detail screen;
	// in list mode (-1) the selected list entry is filled in, otherwise
	// a new record is created
	private static void readNpcUpdate( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );

		// In list mode, selectedIndex must point into the current sellItems array.
		int index = Game.gameState.task.selectedIndex;
		ItemInfo npc = (Game.gameState.viewSource == -1 ? GameHud.getInstance().sellItems[index]
											   : new ItemInfo());

		npc.serialNumber = dataIn.readLong();
		npc.itemId = dataIn.readShort();
		npc.itemName = dataIn.readString();
		npc.itemCategory = dataIn.readByte();
		npc.position = dataIn.readShort();
		// The sex and job limits arrive as text, and parsing throws NumberFormatException on a
		// non-numeric value.
		npc.sexLimit = Byte.parseByte(dataIn.readString());
		npc.jobLimit = Byte.parseByte(dataIn.readString());
		npc.levelLimit = (byte)dataIn.readByte();

		npc.attack = dataIn.readShort();
		npc.hitRate = dataIn.readShort();
		npc.magicAttack = dataIn.readShort();
		npc.dodgeRate = dataIn.readShort();
		npc.bindType = (byte)dataIn.readByte();
		npc.stamina = dataIn.readShort();
		npc.rarity = (byte)dataIn.readByte();
		npc.strength = dataIn.readShort();
		npc.agility = dataIn.readShort();
		npc.resId = dataIn.readShort();
		npc.partitionTime = dataIn.readLong();
		npc.typeId = (short) dataIn.readInt();
		npc.itemKind = (byte) dataIn.readByte();
		int len;

		// Each property is a pair: a byte key followed by a short value.
		len = (int)dataIn.readByte();
		npc.properties = new short[len][2];
		for ( int i = 0; i < len; ++i ) {
			npc.properties[i][0] = dataIn.readByte();
			npc.properties[i][1] = dataIn.readShort();
		}
		npc.description = dataIn.readString();

		if ( Game.gameState.viewSource == -1 ) {
			npc.extraByte = (byte)-1;

			GameHud.getInstance().sellItems[index] = npc;
			Game.gameState.task.selectedNpc = GameHud.getInstance().sellItems[index];

			Game.gameState.task.selectedId = -1;
			Game.gameState.openScreen((byte)46, false);
		} else {
			Game.gameState.task.selectedNpc = npc;
			Game.gameState.openScreen((byte)46, false);
		}
	}

	// handles the reply to a purchase: updates money, adds the bought
	// items and reports success or failure
	private static void readBuyResult( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );
		Game.gameState.player.money = dataIn.readInt();
		short count;
		// A count of zero or less adds nothing, sends no packet 26 and shows the failure message.
		if ( ( count = dataIn.readShort() ) > 0 ) {
			for ( int i = 0; i < count; i++ ) {
				ItemInfo item = new ItemInfo( dataIn );
				Game.gameState.player.addItem( item );
				Game.gameState.task.refreshItems();
			}
			NetworkClient.getInstance().sendPacket(26);
		}
		Game.gameState.refresh();
		if ( count > 0 ) {
			Game.gameState.showMessage( true, "\u8d2d\u4e70\u6210\u529f" );
		} else {
			Game.gameState.showMessage( true, "\u8d2d\u4e70\u5931\u8d25" );
		}
		Game.gameState.player.setBagChanged( true );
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
			// A serial of 0 means that no item is consumed. Otherwise one unit of that item is
			// removed.
			if ( ( serial = dataIn.readLong() ) != 0L ) {
				Game.gameState.player.adjustItem( serial, -1 );
			}
			byte itemCount;
			if ( ( itemCount = dataIn.readByte() ) > 0 ) {
				sb.append( "\u4f60\u83b7\u5f97\u4e86" );
				received = 1;
			}
			for ( int i = 0; i < itemCount; i++ ) {
				ItemInfo item = new ItemInfo( dataIn );
				sb.append( item.itemName + "," );
				Game.gameState.player.addItem( item );
			}
			// Money and experience arrive as new totals, so each gain is the difference from the
			// old value. For example, 500 then 650 reports 150. A gain of zero or less is not
			// shown.
			int oldMoney = Game.gameState.player.money;
			Game.gameState.player.money = dataIn.readInt();
			int moneyGain;
			if ( ( moneyGain = Game.gameState.player.money - oldMoney ) > 0 ) {
				sb.append( "\u91d1\u94b1:" + moneyGain );
			}
			String title;
			if ( !( title = dataIn.readString() ).equals( "" ) ) {
				sb.append( ",\u79f0\u53f7:" + title );
			}
			Game.gameState.player.favor = dataIn.readShort();
			short favorGain;
			if ( ( favorGain = dataIn.readShort() ) > 0 ) {
				sb.append( ",\u589e\u52a0\u5b88\u62a4\u795e\u597d\u611f:" + favorGain );
			}
			int oldExperience = Game.gameState.player.experience;
			byte levelState;
			// A level state of 1 carries only the new experience. A state of 2 carries a full
			// level-up block, after which derived stats are recalculated.
			if ( ( levelState = dataIn.readByte() ) == 1 ) {
				Game.gameState.player.experience = dataIn.readInt();
			} else if ( levelState == 2 ) {
				Game.gameState.player.readLevelUp( dataIn );
				Game.gameState.player.recalculate();
			}
			int experienceGain;
			if ( ( experienceGain = Game.gameState.player.experience - oldExperience ) > 0 ) {
				sb.append( ",\u83b7\u5f97\u7ecf\u9a8c:" + experienceGain );
			}
			if ( levelState == 2 ) {
				sb.append( ",\u5347\u5230\u4e86" + Game.gameState.player.level + "\u7ea7" );
			}
			// Two counted entry lists end the packet and must be read in this order.
			int first = dataIn.readInt();
			GameHud.getInstance().readEntries( dataIn, first );
			int second = dataIn.readInt();
			GameHud.getInstance().readEntries( dataIn, second );
		}
		Game.gameState.refresh();
		Game.gameState.openScreen((byte)30, false);
		// Any result other than 0 is shown with the second message, and no fields beyond the
		// result byte are read.
		if ( result == 0 ) {
			Game.gameState.showMessage( true, sb.toString() );
		} else {
			Game.gameState.showMessage( true, "\u9053\u5177\u680f\u6ee1\u65e0\u6cd5\u5b8c\u6210\u4efb\u52a1" );
		}
		// Packet 26 is sent only when at least one item was announced.
		if ( received != 0 ) {
			NetworkClient.getInstance().sendPacket(26);
		}
	}

	/**
	 * Actions are blocked while the game is in state 58, 51 or 32.
	 */
	private static boolean canAct() {
		 return Game.currentState != 58 && Game.currentState != 51 && Game.currentState != 32;
	}

	// reads up to five positions; entries whose id is 0 are skipped
	private static void readPositionList(byte[] data) {
		DataBuffer dataIn = new DataBuffer( data );
		int len = dataIn.readByte();
		int index = 0;
		// An existing array is reused, so rows at or beyond positionCount may hold earlier values.
		// Only the first positionCount rows are valid.
		int [][] newPosition = Game.gameState.positions;
		// With an empty list the array stays as it was, possibly null, and positionCount becomes
		// 0.
		if(len > 0){
			if(newPosition == null){
				newPosition = new int [5][2];
			}
			for(int i = 0; i < len; ++i){
				// An id of 0 is followed by no coordinates, so x and y are read only for a
				// non-zero id.
				if ( dataIn.readLong() != 0L ) {
					int x = dataIn.readInt();
					int y = dataIn.readInt();
					// Coordinates past the fifth slot are still read, which keeps the stream
					// aligned, but they are dropped.
					if ( index < newPosition.length ) {
						newPosition[index][0] = x;
						newPosition[index][1] = y;
						index++;
					}
				}
			}
		}
		Game.gameState.positionCount = index;
		Game.gameState.positions = newPosition;
	}

	// deserializes a server-supplied item-definition table: each entry
	// provides stats, quality/group flags, cost and an icon, and is then
	// sorted into two arrays by quality flag and four arrays by group
	// before the item screen opens
	private static void readItemList( byte[] data ) {
		DataBuffer dataIn = new DataBuffer( data );

		// The account id arrives as text, so Integer.parseInt throws NumberFormatException if it
		// is not a decimal number and nothing after it is read.
		String text = dataIn.readString();
		Game.gameState.player.accountId = Integer.parseInt( text );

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
			// This byte is read and discarded so that the following fields stay aligned with the
			// stream.
			dataIn.readByte();
			itemdata.maxCount = (short)dataIn.readShort();
			itemdata.iconId = (short)dataIn.readShort();

			// Only group 1 entries carry these four extra fields. Reading them for other groups
			// would shift every later field.
			if ( itemdata.group == 1 ) {
				itemdata.hp = (short)dataIn.readShort();
				itemdata.speed = (short)dataIn.readShort();
				itemdata.tier = (byte)dataIn.readByte();
				itemdata.slot = dataIn.readByte();
			}
			itemdata.itemName = dataIn.readString();
			itemdata.loadIcon();

			// Stars and frame colour also arrive as text, and Byte.parseByte throws if a value is
			// not numeric or is outside -128..127.
			itemdata.stars = Byte.parseByte( dataIn.readString() );
			itemdata.frameColor = Byte.parseByte( dataIn.readString() );

			// The cost arrives as an int and keeps only its low 16 bits. For example, 70000
			// becomes 4464.
			itemdata.cost = (short)dataIn.readInt();


			t[i] = itemdata;
		}

		// Indexes 0 and 1 count the two quality arrays, and indexes 2 to 5 count groups 1 to 4.
		// These counts size the arrays filled below, so both passes must test the same conditions.
		byte[] num = new byte[6];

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

			group = t[i].quality;
			// Bit 5 of the quality takes precedence over bit 4. For example, quality 0x30 is
			// counted only in bagBound, 0x10 only in bagUnbound, and 0x00 in neither. Each entry
			// can land in one quality array and, independently, in one group array.
			if( ((group >> 5) & 0x1) == 1 ) {
				num[0]++;
			} else if( ((group >> 4) & 0x1) == 1 ) {
				num[1]++;
			}
		}

		Game.gameState.task.bagBound = new ItemData[num[0]];
		Game.gameState.task.bagUnbound = new ItemData[num[1]];

		Game.gameState.task.typeThree = new ItemData[num[4]];
		Game.gameState.task.typeTwo = new ItemData[num[3]];
		Game.gameState.task.typeOne = new ItemData[num[2]];
		Game.gameState.task.typeFour = new ItemData[num[5]];

		// iMax holds the next free index for each array and ends equal to num when the two passes
		// agree.
		byte[] iMax = new byte[6];

		for ( int i = 0; i < count; i++ ) {
			if( ((t[i].quality >> 5) & 0x1) == 1 ) {
				Game.gameState.task.bagBound[iMax[0]] = t[i];
				iMax[0]++;
			} else if( ((t[i].quality >> 4) & 0x1) == 1 ) {
				Game.gameState.task.bagUnbound[iMax[1]] = t[i];
				iMax[1]++;
			}

			if ( (int)t[i].group == 1 ) {
				Game.gameState.task.typeOne[iMax[2]] = t[i];
				iMax[2]++;
			} else if ( (int)t[i].group == 2 ) {
				Game.gameState.task.typeTwo[iMax[3]] = t[i];
				iMax[3]++;
			} else if ( (int)t[i].group == 3 ) {
				Game.gameState.task.typeThree[iMax[4]] = t[i];
				iMax[4]++;
			} else if ( (int)t[i].group == 4 ) {
				Game.gameState.task.typeFour[iMax[5]] = t[i];
				iMax[5]++;
			}
		}
		Game.gameState.refresh();
		Game.gameState.openScreen((byte)80, false);
	}

    private static void loadFriendList(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        MainCanvas.mc.gu.friendCount = dataInputStream.readByte();
        MainCanvas.mc.gu.unreadCount = dataInputStream.readByte();
        if (MainCanvas.mc.gu.friendCount > 0) {
            MainCanvas.mc.gu.friendNames = new String[MainCanvas.mc.gu.friendCount][2];

            MainCanvas.mc.gu.friendInfo = new byte[MainCanvas.mc.gu.friendCount][6];
            MainCanvas.mc.gu.friendIds = new long[MainCanvas.mc.gu.friendCount];
            MainCanvas.mc.gu.friendStatus = new byte[MainCanvas.mc.gu.friendCount];
            for (int i = 0; i < MainCanvas.mc.gu.friendCount; ++i) {
                new StringBuffer()
                        .append("－－－－－ 短信测试　－－－－－－－－－　i = ")
                        .append(i).toString();
                MainCanvas.mc.gu.friendNames[i][0] = dataInputStream.readString();
                new StringBuffer()
                        .append(" MainCanvas.mc.gu.Friends[i][0]=")
                        .append(MainCanvas.mc.gu.friendNames[i][0]).toString();
                MainCanvas.mc.gu.friendInfo[i][3] = Byte.parseByte(dataInputStream.readString());
                MainCanvas.mc.gu.friendIds[i] = dataInputStream.readLong();
                new StringBuffer()
                        .append(" MainCanvas.mc.gu.FriendID[i]=")
                        .append(MainCanvas.mc.gu.friendIds[i]).toString();
                MainCanvas.mc.gu.friendInfo[i][0] = dataInputStream.readByte();
                MainCanvas.mc.gu.friendInfo[i][5] = dataInputStream.readByte();
                MainCanvas.mc.gu.friendInfo[i][4] = dataInputStream.readByte();
                MainCanvas.mc.gu.friendInfo[i][1] = dataInputStream.readByte();
                new StringBuffer()
                        .append("是否在线－－－－－－－－－－－－－－")
                        .append(MainCanvas.mc.gu.friendInfo[i][1]).toString();
                MainCanvas.mc.gu.friendNames[i][1] = dataInputStream.readString();
                MainCanvas.mc.gu.friendInfo[i][2] = dataInputStream.readByte();
                new StringBuffer()
                        .append("是否有短消息－－－－－－－－－－－－－－")
                        .append(MainCanvas.mc.gu.friendInfo[i][2]).toString();
                if (MainCanvas.mc.gu.friendInfo[i][2] > 0) {
                    MainCanvas.mc.gu.hasNewMessages = 1;
                }
                MainCanvas.mc.gu.friendStatus[i] = dataInputStream.readByte();
            }
        } else {
            MainCanvas.mc.gu.hasNewMessages = 0;
        }
        MainCanvas.mc.refresh();
    }

    private static void loadStrangerList(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        MainCanvas.mc.gu.strangerCount = dataInputStream.readByte();
        MainCanvas.mc.gu.hasNewMessages = dataInputStream.readByte();
        if (MainCanvas.mc.gu.strangerCount > 0) {
            MainCanvas.mc.gu.strangerNames = new String[MainCanvas.mc.gu.strangerCount][2];

            MainCanvas.mc.gu.strangerInfo = new byte[MainCanvas.mc.gu.strangerCount][4];
            MainCanvas.mc.gu.strangerIds = new long[MainCanvas.mc.gu.strangerCount];
            MainCanvas.mc.gu.strangerFlags = new byte[MainCanvas.mc.gu.strangerCount];
            for (int i = 0; i < MainCanvas.mc.gu.strangerCount; ++i) {
                MainCanvas.mc.gu.strangerNames[i][0] = dataInputStream.readString();
                new StringBuffer()
                        .append("MainCanvas.mc.gu.Mosheng[i][0] name------------------")
                        .append(MainCanvas.mc.gu.strangerNames[i][0]).toString();
                MainCanvas.mc.gu.strangerInfo[i][0] = Byte.parseByte(dataInputStream.readString());
                MainCanvas.mc.gu.strangerIds[i] = dataInputStream.readLong();
                new StringBuffer()
                        .append("MainCanvas.mc.gu.MoID[i] id------------------")
                        .append(MainCanvas.mc.gu.strangerIds[i]).toString();
                MainCanvas.mc.gu.strangerInfo[i][3] = dataInputStream.readByte();
                MainCanvas.mc.gu.strangerInfo[i][1] = dataInputStream.readByte();
                MainCanvas.mc.gu.strangerNames[i][1] = dataInputStream.readString();
                MainCanvas.mc.gu.strangerInfo[i][2] = dataInputStream.readByte();
                new StringBuffer()
                        .append("是否有消息 id------------------")
                        .append(MainCanvas.mc.gu.strangerInfo[i][2]).toString();
                MainCanvas.mc.gu.strangerFlags[i] = dataInputStream.readByte();
                if (MainCanvas.mc.gu.strangerInfo[i][2] > 0) {
                    MainCanvas.mc.gu.unreadCount = 1;
                }
            }
        } else {
            MainCanvas.mc.gu.unreadCount = 0;
        }
        MainCanvas.mc.refresh();
    }

    private static void loadNearbyList(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        MainCanvas.mc.gu.nearbyCount = dataInputStream.readByte();
        if (MainCanvas.mc.gu.nearbyCount > 0) {
            MainCanvas.mc.gu.nearbyNames = new String[MainCanvas.mc.gu.nearbyCount][2];
            MainCanvas.mc.gu.nearbyFlags = new byte[MainCanvas.mc.gu.nearbyCount];
            MainCanvas.mc.gu.nearbyIds = new long[MainCanvas.mc.gu.nearbyCount];
            for (int i = 0; i < MainCanvas.mc.gu.nearbyCount; ++i) {
                MainCanvas.mc.gu.nearbyNames[i][0] = dataInputStream.readString();
                MainCanvas.mc.gu.nearbyIds[i] = dataInputStream.readLong();
                MainCanvas.mc.gu.nearbyFlags[i] = dataInputStream.readByte();
                MainCanvas.mc.gu.nearbyNames[i][1] = dataInputStream.readString();
            }
        }
        MainCanvas.mc.refresh();
    }

    private static void removeStranger(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        MainCanvas.mc.gu.strangerRemoveResult = dataInputStream.readByte();
        MainCanvas.mc.gu.strangersDirty = true;
        if (MainCanvas.mc.gu.strangerRemoveResult == 1 && MainCanvas.mc.gu.pageStart + MainCanvas.mc.gu.cursorRow < MainCanvas.mc.gu.strangerCount - 1) {
            for (int i = MainCanvas.mc.gu.pageStart + MainCanvas.mc.gu.cursorRow; i < MainCanvas.mc.gu.strangerCount; ++i) {
                MainCanvas.mc.gu.strangerInfo[i] = MainCanvas.mc.gu.strangerInfo[i + 1];
                MainCanvas.mc.gu.strangerNames[i] = MainCanvas.mc.gu.strangerNames[i + 1];
                MainCanvas.mc.gu.strangerIds[i] = MainCanvas.mc.gu.strangerIds[i + 1];
            }
        }
    }

    private static void removeNearby(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        MainCanvas.mc.gu.nearbyRemoveResult = dataInputStream.readByte();
        MainCanvas.mc.gu.nearbyDirty = true;
        if (MainCanvas.mc.gu.nearbyRemoveResult == 1 && MainCanvas.mc.gu.pageStart + MainCanvas.mc.gu.cursorRow < MainCanvas.mc.gu.nearbyCount - 1) {
            for (int i = MainCanvas.mc.gu.pageStart + MainCanvas.mc.gu.cursorRow; i < MainCanvas.mc.gu.nearbyCount; ++i) {
                MainCanvas.mc.gu.nearbyNames[i] = MainCanvas.mc.gu.nearbyNames[i + 1];
                MainCanvas.mc.gu.nearbyIds[i] = MainCanvas.mc.gu.nearbyIds[i + 1];
            }
        }
    }

    private static void loadRecords(final byte[] raw) {
        GameHud.getInstance().itemIds = null;
        GameHud.getInstance().tradeIds = null;
        GameHud.getInstance().playerNames = null;
        GameHud.getInstance().itemNames = null;
        GameHud.getInstance().itemCounts = null;
        GameHud.getInstance().tradeBytes = null;
        final DataBuffer buffer = new DataBuffer(raw);
        final byte totalRecords = buffer.readByte();
        GameHud.getInstance().pendingCount = buffer.readByte();
        GameHud.getInstance().itemIds = new long[totalRecords];
        GameHud.getInstance().tradeIds = new long[totalRecords];
        GameHud.getInstance().itemNames = new String[totalRecords];
        GameHud.getInstance().itemCounts = new byte[totalRecords];
        GameHud.getInstance().playerNames = new String[totalRecords];
        GameHud.getInstance().tradeBytes = new byte[totalRecords];
        for (int i = 0; i < totalRecords; ++i) {
            GameHud.getInstance().itemIds[i] = buffer.readLong();
            GameHud.getInstance().tradeIds[i] = buffer.readLong();
            GameHud.getInstance().playerNames[i] = buffer.readString();
            GameHud.getInstance().itemNames[i] = buffer.readString();
            GameHud.getInstance().itemCounts[i] = buffer.readByte();
            GameHud.getInstance().tradeBytes[i] = buffer.readByte();
        }
        MainCanvas.mc.changeState((byte) -1, false);
        MainCanvas.mc.refresh();
        if (enabled) {
            MainCanvas.mc.gu.setTag(currentTag);
            enabled = false;
        }
    }

    private static void loadStringTable(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        final int messageType = dataInputStream.readByte();
        switch (messageType) {
            case 1: {
                final short preysID = dataInputStream.readShort();
                final byte count = dataInputStream.readByte();
                final String[][] preysLineName = new String[count][];
                final String[] preysName = new String[count];
                for (int i = 0; i < count; ++i) {
                    preysLineName[i] = DrawUtils.splitEscapedText(16, dataInputStream.readString(), 144);
                    preysName[i] = dataInputStream.readString();
                }
                MainCanvas.mc.gu.clearEntries();
                MainCanvas.mc.gu.viewNames = null;
                MainCanvas.mc.gu.viewLabels = null;
                MainCanvas.mc.gu.viewId = preysID;
                MainCanvas.mc.gu.viewCount = count;
                MainCanvas.mc.gu.viewNames = preysLineName;
                MainCanvas.mc.gu.viewLabels = preysName;
                if (MainCanvas.currentState != -10) {
                    MainCanvas.mc.changeState((byte) -10, false);
                }
                break;
            }
        }
    }

    private static void loadDepository(final DataBuffer dataInputStream) {
        final int itemCount = dataInputStream.readByte() & 0xFF;
        new StringBuffer().append("depNum").append(itemCount).toString();
        for (int i = 0; i < MainCanvas.mc.inventory.items.length; ++i) {
            MainCanvas.mc.inventory.items[i] = null;
        }
        for (int i = 0; i < itemCount; ++i) {
            final ItemInfo item = new ItemInfo();
            item.serialNumber = dataInputStream.readLong();
            item.intelligence = dataInputStream.readShort();
            item.itemName = dataInputStream.readString();
            item.resId = dataInputStream.readByte();
            item.itemKind = dataInputStream.readByte();
            item.properties = new short[dataInputStream.readByte()][0];
            final byte packageCount = dataInputStream.readByte();
            item.loadIcon();
            final int slot = packageCount - 1;
            if (slot >= 0 && slot < MainCanvas.mc.inventory.items.length) {
                MainCanvas.mc.inventory.items[slot] = item;
            }
        }
        MainCanvas.mc.inventory.itemTotal = itemCount;
    }

    private static void handleDepositoryItem(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        final short result = dataInputStream.readShort();
        MainCanvas.mc.refresh();
        if (result == 0) {
            final ItemInfo item = new ItemInfo(dataInputStream);
            new StringBuffer()
                    .append("Item From Depository num = ").append(item.intelligence).toString();
            item.loadIcon();
            for (int i = 0; i < MainCanvas.mc.inventory.items.length; ++i) {
                if (MainCanvas.mc.inventory.items[i] != null && MainCanvas.mc.inventory.items[i].serialNumber == item.serialNumber) {
                    for (int slot = 0; slot < MainCanvas.mc.inventory.slots.length; ++slot) {
                        if (MainCanvas.mc.inventory.slots[slot] == null) {
                            MainCanvas.mc.inventory.slots[slot] = item;
                            MainCanvas.mc.gu
                                    .recordItem(1, item.serialNumber);
                            return;
                        }
                    }
                    return;
                }
            }
        } else {
            final String message = dataInputStream.readString();
            MainCanvas.mc.showMessage(true, message);
        }
    }

    private static byte[] buildPacket2(final int packageCount) {
        final DataBuffer packet = new DataBuffer();
        packet.writeShort((short) packageCount);
        int freeSlot = -1;
        for (int i = 0; i < MainCanvas.mc.inventory.slots.length; ++i) {
            if (MainCanvas.mc.inventory.slots[i] == null) {
                freeSlot = i;
                break;
            }
        }
        packet.writeBytes(MainCanvas.mc.inventory.headerBytes);
        packet.writeByte((byte) (MainCanvas.mc.inventory.nextSeq + 1));
        packet.writeLong(MainCanvas.mc.gu.activeItem.serialNumber);
        packet.writeByte((byte) (MainCanvas.mc.gu.getEntryCount() + 1));
        packet.writeShort((short) freeSlot);
        return packet.toByteArray();
    }

    private static void handleStatus(final byte[] raw) {
        final DataBuffer dataInput = new DataBuffer(raw);
        final byte type = dataInput.readByte();
        if (type == 0) {
            MainCanvas.mc.gu.depositCount = dataInput.readByte();
            MainCanvas.mc.gu.pageSize = dataInput.readByte();
            MainCanvas.mc.gu.gold = dataInput.readInt();
            MainCanvas.mc.inventory.capacity = dataInput.readInt();
            final byte withItemList = dataInput.readByte();
            if (withItemList == 1) {
                MainCanvas.mc.inventory.loadItems(dataInput);
            }
            if (MainCanvas.mc.gu.depositCount > 0) {
                final short newItemCount = dataInput.readShort();
                boolean hasNewItems = false;
                if (newItemCount > 0) {
                    hasNewItems = true;
                }
                MainCanvas.mc.gu.itemPairs = new short[newItemCount][2];
                for (int i = 0; i < newItemCount; ++i) {
                    final ItemInfo item = new ItemInfo(dataInput);
                    MainCanvas.mc.inventory.addItem(item);
                    MainCanvas.mc.gu.itemPairs[i][0] = item.intelligence;
                    MainCanvas.mc.gu.itemPairs[i][1] = item.resId;
                }
                if (hasNewItems) {
                    NetworkClient.getInstance().sendPacket(26);
                }
                MainCanvas.mc.gu.stateCode = 110;
            }
            MainCanvas.mc.gu.statusType = 3;
            if (MainCanvas.mc.gu.depositCount > 0) {
                MainCanvas.mc.gu.statusText = new StringBuffer().append("").append(MainCanvas.mc.gu.depositCount).toString();
            }
        } else {
            final Npc npc = GameHud.getInstance().findNpcById(MainCanvas.mc.gu.currentNpcId);
            if (npc != null) {
                if (type == 5) {
                    npc.setState2(1);
                }
                MainCanvas.mc.gu.statusText = dataInput.readString();
                MainCanvas.mc.gu.statusType = 2;
                MainCanvas.mc.inventory.setNpc(npc);
            } else {
                MainCanvas.mc.inventory.clear();
            }
        }
    }

    private static void loadIconTable(final byte[] raw) {
        final DataBuffer dataInputStream = new DataBuffer(raw);
        MainCanvas.mc.gu.shopId = dataInputStream.readShort();
        MainCanvas.mc.gu.shopName = dataInputStream.readString();
        MainCanvas.mc.gu.shopNotice = dataInputStream.readString();
        MainCanvas.mc.gu.shopType = dataInputStream.readByte();
        MainCanvas.mc.gu.pageCount = dataInputStream.readByte();
        MainCanvas.mc.gu.entryCount = dataInputStream.readByte();
        MainCanvas.mc.gu.entryValues = new short[MainCanvas.mc.gu.entryCount][11];
        MainCanvas.mc.gu.entryNames = new String[MainCanvas.mc.gu.entryCount][4];
        MainCanvas.mc.gu.entryFlags = new byte[MainCanvas.mc.gu.entryCount][10];
        MainCanvas.mc.gu.entryTags = new int[MainCanvas.mc.gu.entryCount][6];
        MainCanvas.mc.gu.optionNames = new String[MainCanvas.mc.gu.entryCount][99];
        MainCanvas.mc.gu.optionBytes = new byte[MainCanvas.mc.gu.entryCount][99][3];
        MainCanvas.mc.gu.optionIcons = new Image[MainCanvas.mc.gu.entryCount][99];
        MainCanvas.mc.gu.subNames = new String[MainCanvas.mc.gu.entryCount][99];
        MainCanvas.mc.gu.subBytes = new byte[MainCanvas.mc.gu.entryCount][99][2];
        for (int i = 0; i < MainCanvas.mc.gu.entryCount; ++i) {
            MainCanvas.mc.gu.entryValues[i][0] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryNames[i][0] = dataInputStream.readString();
            MainCanvas.mc.gu.entryFlags[i][0] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryFlags[i][1] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryValues[i][1] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryNames[i][1] = dataInputStream.readString();
            MainCanvas.mc.gu.entryFlags[i][9] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryFlags[i][2] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryNames[i][2] = dataInputStream.readString();
            MainCanvas.mc.gu.entryNames[i][3] = dataInputStream.readString();
            MainCanvas.mc.gu.entryValues[i][2] = dataInputStream.readShort();
            if (MainCanvas.mc.gu.entryValues[i][2] > 0) {
                MainCanvas.mc.gu.entryTags[i][0]++;
                MainCanvas.mc.gu.entryTags[i][MainCanvas.mc.gu.entryTags[i][0]] = 0;
            }
            MainCanvas.mc.gu.entryValues[i][3] = dataInputStream.readShort();
            if (MainCanvas.mc.gu.entryValues[i][3] > 0) {
                MainCanvas.mc.gu.entryTags[i][0]++;
                MainCanvas.mc.gu.entryTags[i][MainCanvas.mc.gu.entryTags[i][0]] = 1;
            }
            MainCanvas.mc.gu.entryValues[i][4] = dataInputStream.readShort();
            if (MainCanvas.mc.gu.entryValues[i][4] > 0) {
                MainCanvas.mc.gu.entryTags[i][0]++;
                MainCanvas.mc.gu.entryTags[i][MainCanvas.mc.gu.entryTags[i][0]] = 2;
            }
            MainCanvas.mc.gu.entryValues[i][5] = dataInputStream.readShort();
            if (MainCanvas.mc.gu.entryValues[i][5] > 0) {
                MainCanvas.mc.gu.entryTags[i][0]++;
                MainCanvas.mc.gu.entryTags[i][MainCanvas.mc.gu.entryTags[i][0]] = 3;
            }
            MainCanvas.mc.gu.entryFlags[i][5] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryValues[i][6] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryFlags[i][6] = dataInputStream.readByte();
            if (MainCanvas.mc.gu.entryFlags[i][6] > 0) {
                MainCanvas.mc.gu.entryTags[i][0]++;
                MainCanvas.mc.gu.entryTags[i][MainCanvas.mc.gu.entryTags[i][0]] = 6;
            }
            MainCanvas.mc.gu.entryFlags[i][7] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryValues[i][7] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryFlags[i][8] = dataInputStream.readByte();
            MainCanvas.mc.gu.entryValues[i][8] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryValues[i][9] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryValues[i][10] = dataInputStream.readShort();
            MainCanvas.mc.gu.entryFlags[i][3] = dataInputStream.readByte();
            if (MainCanvas.mc.gu.entryFlags[i][3] > 0) {
                for (int j = 0; j < MainCanvas.mc.gu.entryFlags[i][3]; ++j) {
                    final String subName = dataInputStream.readString();
                    final byte subByte0 = dataInputStream.readByte();
                    final byte subByte1 = dataInputStream.readByte();
                    if (j < MainCanvas.mc.gu.subNames[i].length) {
                        MainCanvas.mc.gu.subNames[i][j] = subName;
                        MainCanvas.mc.gu.subBytes[i][j][0] = subByte0;
                        MainCanvas.mc.gu.subBytes[i][j][1] = subByte1;
                    }
                }
            }
            MainCanvas.mc.gu.entryFlags[i][4] = dataInputStream.readByte();
            if (MainCanvas.mc.gu.entryFlags[i][4] > 0) {
                for (int j = 0; j < MainCanvas.mc.gu.entryFlags[i][4]; ++j) {
                    final String optionName = dataInputStream.readString();
                    final byte optionByte2 = dataInputStream.readByte();
                    final byte optionByte0 = dataInputStream.readByte();
                    final byte optionByte1 = dataInputStream.readByte();
                    if (j < MainCanvas.mc.gu.optionNames[i].length) {
                        MainCanvas.mc.gu.optionNames[i][j] = optionName;
                        MainCanvas.mc.gu.optionBytes[i][j][2] = optionByte2;
                        MainCanvas.mc.gu.optionBytes[i][j][0] = optionByte0;
                        MainCanvas.mc.gu.optionBytes[i][j][1] = optionByte1;
                        MainCanvas.mc.gu.optionIcons[i][j] = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(MainCanvas.mc.gu.optionBytes[i][j][2]).append(".png").toString()));
                    }
                    MainCanvas.mc.gu.lastIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(MainCanvas.mc.gu.entryFlags[i][9]).append(".png").toString()));
                }
            }
        }
        MainCanvas.mc.changeState((byte) 104, false);
        MainCanvas.mc.refresh();
    }
    // 报文解析
    private static void parseMapInfo(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);

        // Progress moves in fixed steps (50, 80, 100 to 150) so a loading display can follow
        // parsing. The stage ends at 2 on success and 3 on error.
        GameMain.gameState.heroData.loaded = true;
        GameMain.gameState.heroData.progress = 50;

        // A code of 0 means success and is followed by the role record and its entries. Any other
        // code is followed by an error string.
        short errcode = packetReader.readShort();

        GameMain.gameState.heroData.progress = 80;

        if (errcode == 0) {
            ItemInfo roleInfo = new ItemInfo(packetReader);

            GameMain.gameState.heroData.progress = 100;
            GameMain.gameState.heroData.resId = roleInfo.resId;
            GameMain.gameState.heroData.progress = 120;
            GameMain.gameState.heroData.itemName = roleInfo.itemName;
            GameMain.gameState.heroData.progress = 130;
            GameMain.gameState.heroData.progress = 150;
            GameMain.gameState.heroData.stage = 2;

            // The count is a signed byte, so a value above 127 reads as negative and the loop adds
            // nothing.
            byte count = packetReader.readByte();

            for (int i = 0; i < count; i++) {
                long itemId = packetReader.readLong();
                byte anchadunNo = packetReader.readByte();
                GameMain.gameState.player.addEntry(itemId, anchadunNo);
            }

            GameMain.gameState.player.setItem(roleInfo);

            // Opcode 26 is sent only on success; the error path sends nothing.
            NetworkClient.getInstance().sendPacket(26);
            return;
        }

        GameMain.gameState.heroData.progress = 100;

        // 错误描述
        GameMain.gameState.heroData.extraText = packetReader.readString();

        GameMain.gameState.heroData.progress = 150;

        GameMain.gameState.heroData.loaded = true;
        GameMain.gameState.heroData.stage = 3;
    }

    private static byte[] buildRoleCheckPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        // The header is the opcode as a short, followed by the session id and then the server key.
        packetWriter.writeShort((short)opcode);

        packetWriter.writeShort(GameMain.gameState.player.sessionId);
        // 发送逻辑ServerKey
        packetWriter.writeShort(GameMain.serverKey);

        return packetWriter.toByteArray();
    }

    // 刷怪
    private static void parseMonsters(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);
        // The list is cleared before parsing, so the old enemies are gone even on the early return
        // below.
        GameMain.gameState.enemyList = null;
        byte monsterCount = packetReader.readByte();
        new StringBuffer().append("ParseCompress--- parseMonstorBorn enemy num:").append(monsterCount).toString();
        // Any spawn packet is dropped when no monster templates are held in enemies: the list is
        // reset and no acknowledgement (20) is sent.
        if (monsterCount <= 0 || enemies == null || enemies.length <= 0) {
            GameMain.gameState.resetEnemies();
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
            // Each template in enemies is matched to spawned monsters by animId, and its stats are
            // copied onto every spawned monster with that animId. A spawned monster with no
            // matching template keeps only its animId, id and x range.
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
            // Templates are used once: the next spawn packet finds enemies null and takes the
            // early-return path.
            enemies = null;
        }
        GameMain.gameState.enemyList = tempList;

        // Opcode 20 is sent only after enemyList has been filled, as the acknowledgement of a
        // successful spawn.
        NetworkClient.getInstance().sendPacket(20);
    }

    // 怪物进入可视区域
    private static void parseMonsterAppear(byte[] messageData) {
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
            // When nsestate is 2, a target id and a second x,y follow the effects header fields.
            // Those coordinates overwrite x and y, which are only used later for engage.
            byte nsestate = packetReader.readByte();
            new StringBuffer().append("MMMMMMMMMMMMMMMMMMMMMMMMM-----------------------parseMonstorIntoAliveArear--x=").append(x).append(" y=").append(y).append(" hp=").append(curHp).append(" mp=").append(maxHp).append(" dir=").append((int) dir).append(" nsestate=").append((int) nsestate).toString();
            switch (nsestate) {
                case 2:
                    targetId = packetReader.readLong();
                    x = packetReader.readInt();
                    y = packetReader.readInt();
                    break;
            }
            // The animator is reset before the effects are replayed, so effects from an earlier
            // appearance do not carry over.
            monster.animator.reset();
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
        DataBuffer packetReader = new DataBuffer(messageData);
        long monsterId = packetReader.readLong();
        Monster monster = Monster.findMonster(monsterId);
        // Dead or unknown monsters are skipped without reading the rest. That is safe because each
        // packet has its own reader.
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
        DataBuffer packetReader = new DataBuffer(messageData);
        long monsterId = packetReader.readLong();
        Monster monster = Monster.findMonster(monsterId);
        if (monster != null && !monster.isDead()) {
            // This byte is read only to advance past it; its value is not used.
            packetReader.readByte();
            int x = packetReader.readInt();
            int y = packetReader.readInt();
            monster.setTarget(x, y);
            monster.setTargetDir(packetReader.readByte());
            short levelAttNo = packetReader.readShort();
            byte arealist = packetReader.readByte();
            new StringBuffer().append(" \u88ab\u653b\u51fb\u73a9\u5bb6\u6570\u91cf\uff1a").append(arealist).append(" {").toString();
            for (int i = 0; i < arealist; i++) {
                long pushCharacterId = packetReader.readLong();
                x = packetReader.readInt();
                y = packetReader.readInt();
                OtherPlayer otherPlayer = OtherPlayer.findById(pushCharacterId);
                if (otherPlayer != null) {
                    otherPlayer.setTarget(x, y);
                }
                monster.setPlayerPos(x, y);
                // With more than one attacked player the monster tracks each id in turn, so it
                // ends on the last one in the packet. With exactly one it tracks -1.
                if (arealist > 1) {
                    monster.trackTarget(pushCharacterId);
                } else {
                    monster.trackTarget(-1L);
                }
                int hp = packetReader.readInt();
                int mp = packetReader.readInt();
                boolean isCritical = packetReader.readBoolean();
                int damageHp = packetReader.readInt();
                int damageMp = packetReader.readInt();
                boolean hasSpecialEffect = packetReader.readBoolean();
                // The hp, mp, crit and damage fields are read for every player in the loop. Only
                // the local player applies them all; other players keep only hp.
                if (pushCharacterId == GameMain.gameState.player.playerId) {
                    new StringBuffer().append("\u4e3b\u89d2\u88ab\u653b\u51fb\uff0c\u5f53\u524dHP\uff0fMP\uff1a").append(hp).append("\uff0f").append(mp).append(", \u662f\u5426\u66b4\u51fb\uff1a").append(isCritical).append(", \u6389HP\uff0fMP\uff1a").append(damageHp).append("\uff0f").append(damageMp).append(", \u662f\u5426\u4e2d\u4e86\u8be5\u6280\u80fd\uff1a").append(hasSpecialEffect).toString();
                    PlayerCharacter player = GameMain.gameState.player;
                    player.currentHp = hp;
                    player.currentMp = mp;
                    if (damageHp > 0) {
                        // The first argument marks the hit kind: 0 for a critical, -1 for a normal
                        // hit, 1 when no HP was lost.
                        player.loadBaseSet(isCritical ? 0 : -1, damageHp);
                        player.setState((byte) 11);
                    } else {
                        player.loadBaseSet(1, damageHp);
                    }
                    // The HP check runs after the damage state 11 is set, so a fatal hit replaces
                    // 11 with 13 and clamps HP at 0.
                    if (player.currentHp <= 0) {
                        player.setState((byte) 13);
                        player.currentHp = 0;
                    }
                    // The special-effect fields must be read whenever the flag is set, even though
                    // they are only logged. Skipping them would shift the reads of the next
                    // attacked player.
                    if (hasSpecialEffect) {
                        byte spclEffectNo = packetReader.readByte();
                        int spclSkillLast = packetReader.readInt();
                        short spclModulus = packetReader.readShort();
                        new StringBuffer().append(", \u7279\u6b8a\u72b6\u6001\u7f16\u53f7\uff1a").append((int) spclEffectNo).append(", \u5269\u4f59\u65f6\u95f4ms\uff1a").append(spclSkillLast).append(", \u901f\u5ea6\u5f71\u54cd\u503c\uff1a").append((int) spclModulus).toString();
                    }
                } else {
                    new StringBuffer().append("\u73a9\u5bb6\u89d2\u8272ID\uff1a").append(pushCharacterId).append(", \u5f53\u524dHP\uff0fMP\uff1a").append(hp).append("\uff0f").append(mp).append(", \u662f\u5426\u66b4\u51fb\uff1a").append(isCritical).append(", \u6389HP\uff0fMP\uff1a").append(damageHp).append("\uff0f").append(damageMp).append(", \u662f\u5426\u4e2d\u4e86\u8be5\u6280\u80fd\uff1a").append(hasSpecialEffect).toString();
                    if (null != otherPlayer && null != otherPlayer) {
                        // For other players, screenX holds the HP value from the packet, and at
                        // zero they are removed from the inventory list.
                        otherPlayer.screenX = hp;
                        otherPlayer.applyFlags((short) 2);
                        if (otherPlayer.screenX <= 0) {
                            otherPlayer.screenX = 0;
                            GameMain.gameState.inventory.removeElement(otherPlayer);
                        }
                    }
                    if (hasSpecialEffect) {
                        byte spclEffectNo = packetReader.readByte();
                        int spclSkillLast = packetReader.readInt();
                        short spclModulus = packetReader.readShort();
                        new StringBuffer().append(", \u7279\u6b8a\u72b6\u6001\u7f16\u53f7\uff1a").append((int) spclEffectNo).append(", \u5269\u4f59\u65f6\u95f4ms\uff1a").append(spclSkillLast).append(", \u901f\u5ea6\u5f71\u54cd\u503c\uff1a").append((int) spclModulus).toString();
                    }
                }
            }
            monster.setDormant(false);
            monster.setBehavior((byte) 2);
            monster.queueAction(levelAttNo);
        }
    }

    // 装备升级、强化、重铸、兑换的结果
    private static void parseItemResult(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);
        // This byte selects the operation kind, not only an error. Codes 1 and 3 carry position
        // and list data, 2/4/6/8/9 carry a result code, and 5/7 carry only a position.
        byte errcode = packetReader.readByte();
        if (errcode == 1 || errcode == 3) {
            if (errcode == 1) {
                GameMain.gameState.heroData.mapId = packetReader.readInt();
                GameMain.gameState.heroData.subState = packetReader.readByte();
            }
            if (errcode == 3) {
                GameMain.gameState.heroData.subCode = packetReader.readByte();
            }
            GameMain.gameState.heroData.posX = packetReader.readShort();
            GameMain.gameState.heroData.posY = packetReader.readShort();
            GameMain.gameState.heroData.count = packetReader.readByte();
            // The arrays are rebuilt only when count is positive. A count of zero or below leaves
            // the arrays from the previous packet in place.
            if (GameMain.gameState.heroData.count > 0) {
                GameMain.gameState.heroData.names = new String[GameMain.gameState.heroData.count];
                GameMain.gameState.heroData.pairs = new short[GameMain.gameState.heroData.count][2];
                GameMain.gameState.heroData.values = new short[GameMain.gameState.heroData.count];
                for (int i = 0; i < GameMain.gameState.heroData.count; i++) {
                    GameMain.gameState.heroData.names[i] = packetReader.readString();
                    GameMain.gameState.heroData.pairs[i][0] = packetReader.readShort();
                    GameMain.gameState.heroData.pairs[i][1] = packetReader.readShort();
                    GameMain.gameState.heroData.values[i] = packetReader.readShort();
                }
            }
        }
        if (errcode == 1) {
            GameMain.gameState.openWindow((byte) 116, false);
        }
        // A short of 0 means success; otherwise a message string follows.
        if (errcode == 2 || errcode == 4 || errcode == 6 || errcode == 8 || errcode == 9) {
            short errCode = packetReader.readShort();
            if (errCode == 0) {
                if (errcode == 2) {
                    GameMain.gameState.showNotice(true, "\u606d\u559c\u60a8\uff0c\u5347\u7ea7\u88c5\u5907\u6210\u529f\uff01");
                }
                if (errcode == 4) {
                    GameMain.gameState.showNotice(true, "\u606d\u559c\u60a8\uff0c\u88c5\u5907\u5f3a\u5316\u6210\u529f\uff01");
                }
                if (errcode == 6 || errcode == 8) {
                    GameMain.gameState.showNotice(true, "\u606d\u559c\u60a8\uff0c\u88c5\u5907\u91cd\u94f8\u6210\u529f\uff01");
                }
                if (errcode == 9) {
                    GameMain.gameState.showNotice(true, "\u606d\u559c\u60a8\uff0c\u88c5\u5907\u5151\u6362\u6210\u529f\uff01");
                }
                // Exchange (9) sends no item record or stateSeq. Every other result kind reads
                // both on success, and stateSeq alone on failure.
                if (errcode != 9) {
                    ItemInfo roleInfo = new ItemInfo(packetReader);
                    GameMain.gameState.heroData.itemInfo = roleInfo;
                    GameMain.gameState.heroData.itemSlot = 0;
                    GameMain.gameState.player.stateSeq = packetReader.readInt();
                }
            } else {
                GameMain.gameState.heroData.message = packetReader.readString();
                GameMain.gameState.showNotice(true, GameMain.gameState.heroData.message);
                if (errcode != 9) {
                    GameMain.gameState.player.stateSeq = packetReader.readInt();
                }
            }
            // Cells are cleared and opcode 23 is sent on both success and failure.
            GameMain.gameState.player.clearCells();
            NetworkClient.getInstance().sendPacket(23);
        }
        if (errcode == 3) {
            GameMain.gameState.openWindow((byte) 117, false);
        }
        if (errcode == 5 || errcode == 7) {
            GameMain.gameState.heroData.posX = packetReader.readShort();
            GameMain.gameState.heroData.posY = packetReader.readShort();
            GameMain.gameState.refreshStats();
        }
        if (errcode == 5) {
            GameMain.gameState.openWindow((byte) 118, false);
        }
        if (errcode == 7) {
            GameMain.gameState.openWindow((byte) 119, false);
        }
        // Kind 9 reaches the clear and the 23 send twice: once in the result block above and once
        // here.
        if (errcode == 9) {
            GameMain.gameState.openWindow((byte) 41, false);
            GameMain.gameState.player.clearCells();
            NetworkClient.getInstance().sendPacket(23);
        }
    }

    /**
     * This is the shortest packet: the opcode and player id only.
     */
    private static byte[] buildRoleInfoPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort((short)opcode);
        packetWriter.writeLong(GameMain.gameState.player.playerId);

        return packetWriter.toByteArray();
    }

    /**
     * The packet layout is opcode, player id and server key, then whatever writeExtra appends. The
     * receiver must expect that extra data after the key.
     */
    private static byte[] buildFullPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort((short)opcode);

        packetWriter.writeLong(GameMain.gameState.player.playerId);
        packetWriter.writeShort(GameMain.serverKey);

        GameMain.gameState.writeExtra(packetWriter);

        return packetWriter.toByteArray();
    }

    /**
     * This has the same layout as buildFullPacket, but without the extra data.
     */
    private static byte[] buildAccountPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort((short)opcode);

        packetWriter.writeLong(GameMain.gameState.player.playerId);

        // 发送逻辑ServerKey
        packetWriter.writeShort(GameMain.serverKey);

        return packetWriter.toByteArray();
    }

    private static void parseEquipChange(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);
        byte errcode = packetReader.readByte();
        // The extra data is parsed only when the flag is 1; otherwise the packet is ignored.
        if (errcode == 1) {
            GameMain.gameState.readExtra(packetReader);
        }
    }

    private static byte[] buildGoldPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        packetWriter.writeShort((short)opcode);

        // 发送取负的serverLevel
        int level = -GameMain.gameState.serverLevel;
        packetWriter.writeShort((short) level);

        return packetWriter.toByteArray();
    }


    // 服务器状况
    private static void parseServerStatus(byte[] messageData) {
        DataBuffer packetReader = new DataBuffer(messageData);
        byte status = packetReader.readByte();

        // A status of 0 carries level, time and flags before the player is sent back to town. Any
        // other status carries only an error string, and the player stays where they are.
        if (status == 0) {
            GameMain.gameState.serverLevel = packetReader.readShort();
            GameMain.gameState.serverTime = packetReader.readInt();

            GameMain.gameState.serverFlags = packetReader.readInt();

            // The town return runs only after all three server values have been stored.
            GameMain.gameState.player.returnToTown();
        } else {
            // 错误描述
            GameMain.gameState.showNotice(true, packetReader.readString());
        }
    }
}
