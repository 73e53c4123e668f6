import java.util.Vector;

public final class ContactSync {

	private static boolean enabled;

	private static String currentTag;
	private static short currentShort;

	private static Monster[] enemies;

	private static int itemCount;

	private static String currentName = null;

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

}
