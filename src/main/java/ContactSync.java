import javax.microedition.lcdui.Image;

/**
 * Client-side dispatcher for server replies. All state lives in static fields, so it assumes one
 * connection and one caller at a time.
 */
public final class ContactSync {
    private static long currentId = 0;
    private static short currentShort;
    private static String currentTag = null;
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
}
