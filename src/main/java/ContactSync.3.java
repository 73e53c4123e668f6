/**
 * 处理队伍相关的服务器消息：授予队长、开除、离开、加入、组队结果，
 * 以及读取玩家角色信息。
 */
public final class ContactSync {

    private static int itemCount = 0;
    private static boolean enabled;
    private static String currentTag;
    private static short currentShort;
    private static Monster[] enemies;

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

}
