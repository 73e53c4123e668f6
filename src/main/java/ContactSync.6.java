public final class ContactSync {
	private static boolean enabled;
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
}
