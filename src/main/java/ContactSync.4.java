/**
 * Static-only builder for outgoing client packets. The fields hold state across calls: command 107
 * keeps the last id and name it sent in currentId and currentName.
 */
public final class ContactSync {
	private static int itemCount = 0;
	private static boolean enabled;
	private static String currentTag;

	private static short currentShort;
	private static Monster[] enemies;
	private static long currentId = 0;
	private static String currentName = null;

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
}
