import java.util.Vector;

public final class ContactSync {

    /**
     * itemCount, enabled, currentTag and currentShort are declared here but not read by any of the
     * methods in this class.
     */
    private static int itemCount = 0;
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

    private static byte[] buildPacket(int opcode) {
        DataBuffer packetWriter = new DataBuffer();

        // The header is the opcode as a short, followed by the session id and then the server key.
        packetWriter.writeShort((short)opcode);

        packetWriter.writeShort(GameMain.gameState.player.sessionId);
        // 发送逻辑ServerKey
        packetWriter.writeShort(GameMain.serverKey);

        return packetWriter.toByteArray();
    }

    private static boolean enabled;
    private static String currentTag;
    private static short currentShort;


    private static Monster[] enemies;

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
