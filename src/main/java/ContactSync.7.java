import javax.microedition.lcdui.Image;

public final class ContactSync {
    private static int itemCount = 0;
    private static boolean enabled;
    private static String currentTag;
    private static short currentShort;
    private static Monster[] enemies;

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
}
