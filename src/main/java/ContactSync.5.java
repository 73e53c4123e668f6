import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ContactSync {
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
}
