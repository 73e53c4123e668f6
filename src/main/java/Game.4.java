/*
 * Draws the game's canvas screens and builds its chat form. drawServerSelect paints the server
 * list with per-row load bars, and levelColor picks each bar colour. renderFrame runs once per
 * frame: it throttles network packets by frameCounter, then draws either the minimap overlay or
 * the world view. On top of that it draws the popup menu, the bottom bar and the chat. showChat
 * builds the chat Form on its first call, reuses it afterwards and switches the display to it.
 * Drawing reads state shared through the static instance, currentPlayer and chatState, and the
 * world-view layers stack in the order they are painted.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener
{
	/**
	 * Loaded once when the Game object is constructed, through DrawUtils.loadImage.
	 */
	public Image menuImage = DrawUtils.loadImage("/M.png");
	public byte subState;
	public MainMidlet midlet;
	public static byte currentState = 0;
	public static byte direction = 1;
	public static byte pendingAction = 0;
	public static int counter = 0;
	public static int interval = 30;
	/**
	 * Layout widths and heights are computed from these two values, although drawServerSelect
	 * fills a fixed 240 by 320 area.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * renderFrame sends its periodic packets only on frames where this is a multiple of 20.
	 */
	private static int frameCounter;
	/**
	 * renderFrame and showChat reach hints, currentPlayer and isFlagSet through this static
	 * reference as well as through this.
	 */
	public static Game instance;
	public int selectedIndex = -1;
	public ChoiceGroup choiceGroup;
	private Command backCommand;
	public Form form;
	private Command sendCommand;
	public TextField inputField;
	private int scrollX2;
	public int listIndex;
	private byte pageIndex;
	public int cursor;
	/**
	 * Index of the highlighted popup-menu row; row y is 216 - listIndex2 * 20, so index 0 is the
	 * lowest row and the default of 4 is the fifth row up.
	 */
	public int listIndex2 = 4;
	public long featureMask;
	private Image backgroundDown;
	private Image backImage;
	private int offsetX;
	private int dialogIndex;
	public PlayerCharacter currentPlayer;
	private int bufferCount;
	private int chatScroll;
	private int cursorDepth;
	private String chatText = "";
	/**
	 * Holds effects, totalValue, groupLevel and groupNameList, which renderFrame reads to choose
	 * packets, the countdown and the menu contents.
	 */
	public MailScreen chatState = new MailScreen();
	/**
	 * Chooses the drawServerSelect layout: true shows the focused server's rows with load bars,
	 * false shows only the buttons and a fixed text block.
	 */
	private boolean dirty;
	/**
	 * While true, renderFrame draws the minimap overlay instead of the world view.
	 */
	private boolean inEdit;
	/**
	 * While true, renderFrame draws the popup menu over whichever view is shown.
	 */
	public boolean connected;
	/**
	 * Together with focusRow, marks the focused cell on the server screen; only column 1 gets a
	 * highlighted row panel.
	 */
	private int focusColumn = 1;
	private int focusRow;
	private int[] indexOrder = {0,1,2,3,4,5,6,7,8,9};
	private boolean messagePending;
	public String message;
	private Image iconImage;
	private byte barCount;
	/**
	 * Load value per server and row, indexed like chatRows and passed to levelColor.
	 */
	public byte[][] levels;
	public int countdown;
	/**
	 * For marker i, layerMap[i][0][0] and layerMap[i][0][1] are tile column and row; hints[i] and
	 * collision[i] share the same index.
	 */
	public short[][][] layerMap;
	private int cursorIndex;
	private int miniHeight;
	/**
	 * Entries [i][0] and [i][1] are world pixel positions, scaled straight to the minimap without
	 * the tile conversion used for layerMap.
	 */
	public int[][] attrMap;
	public byte[] collision;
	/**
	 * Minimap divisor: a minimap offset is (world << 7) / ratioWidth, so world x 640 with ratio
	 * 1280 gives 640 * 128 / 1280 = 64.
	 */
	private int ratioWidth;
	private int ratioHeight;
	public String[] hints;
	private String[] menuNames;
	private String[] mainMenuItems;
	private String[] listItems;
	private String[] armorNames;
	public String[] serverNames;
	public Vector effects;
	public Vector chatMessages;
	/**
	 * Row labels per server; a null entry means the server has no rows to expand.
	 */
	public String[][] chatRows;
	private byte[] chatBuffer;
	private byte currentTab;
	private static long lastTickTime = 0L;
	public static byte mode = 1;
	/**
	 * Twenty slots each; showChat walks itemNames in order and stops at the first empty string.
	 */
	public static int[] itemIds = new int[20];
	public static String[] itemNames = new String[20];
	
	/**
	 * Servers are stacked 25 px apart from y = 68, and the focused server is drawn again on top in
	 * highlight colours. For example, cursorDepth 2 puts the focused button at y = 118.
	 */
	private void drawServerSelect(Graphics graphics)
	{
	    graphics.setColor(15723229);
	    graphics.fillRect(0, 0, 240, 320);
	    graphics.drawImage(backImage, 0, 0, 0);
	    graphics.drawImage(backgroundDown, 0, screenHeight - backgroundDown.getHeight(), 0);
	    graphics.setColor(0);
	    graphics.drawString("\u8bf7\u9009\u62e9\u670d\u52a1\u5668", 14, 19, 20);
	    MailScreen.drawPanel(graphics, (screenWidth - 220) / 2, 50, 220, 200, 8280145, 10457197);
	    MailScreen.drawPanel(graphics, (screenWidth - 220) / 2 + 3, 53, 214, 194, 8280145, 12629402);
	    graphics.setColor(15392964);
	    graphics.fillRect((screenWidth - 220) / 2 + 5, 60, 210, 180);

	    if (dirty)
	    {
	        for (int i = 0; i < serverNames.length; i++)
	        {
	            MailScreen.drawPanel(graphics, 25, 68 + i * 25, 58, 22, 10849635, 13809284);
	            graphics.setColor(0);
	            graphics.drawString(serverNames[i], 35, 71 + i * 25, 20);

	            // Only the focused server's rows are expanded into the right-hand column.
	            if (cursorDepth == i && chatRows[i] != null)
	            {
	                for (int row = 0; row < chatRows[i].length; row++)
	                {
	                    MailScreen.drawPanel(graphics, 88, 68 + row * 25, 125, 22, 10849635, 13809284);
	                    graphics.setColor(0);
	                    graphics.drawString(chatRows[i][row], 98, 72 + row * 25, 20);
	                    // levelColor runs before the bar loop because it sets barCount. Bars step
	                    // 4 px from x = 160, so ten bars span x 160 to 196.
	                    graphics.setColor(levelColor(levels[i][row]));
	                    for (int k = 0; k < barCount; k++)
	                    {
	                        graphics.fillRect(160 + (k << 2), 76 + row * 25, barWidth, barHeight);
	                    }
	                }
	            }
	        }

	        // Draw focused server button
	        MailScreen.drawPanel(graphics, 25, 68 + cursorDepth * 25, 58, 22, 16777215, 12815876);
	        graphics.setColor(255, 255, 255);
	        graphics.drawString(serverNames[cursorDepth], 35, 71 + cursorDepth * 25, 20);

	        // Draw focused item
	        if (chatRows[cursorDepth] != null)
	        {
	            // With focusColumn other than 1 the row panel stays unhighlighted, and only its
	            // bars are repainted.
	            if (focusColumn == 1)
	            {
	                MailScreen.drawPanel(graphics, 88, 68 + focusRow * 25, 125, 22, 16777215, 12815876);
	                graphics.setColor(255, 255, 255);
	                graphics.drawString(chatRows[cursorDepth][focusRow], 98, 72 + focusRow * 25, 20);
	            }

	            // focusRow must be a valid row of chatRows[cursorDepth] and levels[cursorDepth].
	            graphics.setColor(levelColor(levels[cursorDepth][focusRow]));
	            for (int k = 0; k < barCount; k++)
	            {
	                graphics.fillRect(160 + (k << 2), 76 + focusRow * 25, barWidth, barHeight);
	            }
	        }
	    }
	    else
	    {
	        // Without detail data, the right-hand column shows a fixed six-line text block instead
	        // of server rows.
	        for (int i = 0; i < serverNames.length; i++)
	        {
	            MailScreen.drawPanel(graphics, 25, 68 + i * 25, 58, 22, 10849635, 13809284);
	            graphics.setColor(0);
	            graphics.drawString(serverNames[i], 35, 71 + i * 25, 20);
	        }

	        MailScreen.drawPanel(graphics, 25, 68 + cursorDepth * 25, 58, 22, 16777215, 12815876);
	        graphics.setColor(255, 255, 255);
	        graphics.drawString(serverNames[cursorDepth], 35, 71 + cursorDepth * 25, 20);

	        MailScreen.drawPanel(graphics, 88, 68, 130, 145, 10849635, 13809284);
	        graphics.setColor(0);
	        graphics.drawString("\u8bf7\u9009\u62e9\u4f60\u8981\u767b", 98, 72, 0);
	        graphics.drawString("\u9646\u7684\u670d\u52a1\u5668\u3002", 98, 95, 0);
	        graphics.drawString("\u670d\u52a1\u5668\u5f7c\u6b64\u72ec", 98, 118, 0);
	        graphics.drawString("\u7acb\uFF0C\u6e38\u620f\u4eba\u7269", 98, 141, 0);
	        graphics.drawString("\u65e0\u6cd5\u5171\u7528\uFF0C\u8bf7", 98, 164, 0);
	        graphics.drawString("\u614e\u91cd\u9009\u62e9\u3002", 98, 187, 0);
	    }

	    // Load legend boxes
	    for (int i = 0; i < 3; i++)
	    {
	        // Three legend boxes, 70 px apart, at x = 22, 92 and 162.
	        MailScreen.drawPanel(graphics, 22 + i * 70, 255, 58, 26, 10849635, 12629402);
	    }

	    graphics.setColor(0);
	    graphics.drawString("\u826f\u597d", 26, 260, 0);
	    graphics.drawString("\u7e41\u5fd9", 96, 260, 0);
	    graphics.drawString("\u7206\u6ee1", 166, 260, 0);

	    // Level bar visuals
	    graphics.setColor(0, 255, 0);
	    // Each legend sample has four bars at a 4 px step, in green, yellow and red, matching the
	    // three bands of levelColor.
	    for (int i = 0; i < 4; i++)
	    {
	        graphics.fillRect(56 + (i << 2), 265, barWidth, barHeight);
	    }

	    graphics.setColor(255, 255, 0);
	    for (int i = 0; i < 4; i++)
	    {
	        graphics.fillRect(126 + (i << 2), 265, barWidth, barHeight);
	    }

	    graphics.setColor(255, 0, 0);
	    for (int i = 0; i < 4; i++)
	    {
	        graphics.fillRect(196 + (i << 2), 265, barWidth, barHeight);
	    }

	    graphics.setColor(0);
	    // Softkey labels sit in the bottom-left and bottom-right corners.
	    graphics.drawString("\u786e\u5b9a", 13, 294, 20);
	    graphics.drawString("\u53d6\u6d88", 194, 294, 20);
	}
	
	/**
	 * Bars are 3 px wide and drawn at a 4 px step, which leaves a 1 px gap between them.
	 */
	private byte barWidth = 3;
	private byte barHeight = 7;
	
	// Picks the load colour for a server and sets the number of bar segments
	private int levelColor(int level)
	{
	    int color;

	    if (level >= 0 && level <= 50)
	    {
	        color = 5032518;
	    }
	    else if (level > 50 && level < 80)
	    {
	        color = 14272301;
	    }
	    else
	    {
	        color = 15148058;
	    }

	    barCount = 10;

	    return color;
	}
	
	/**
	 * Both commands are created once. The Form, its ChoiceGroup and its ChatEntry items are built
	 * only while form is null and are reused on later calls.
	 */
	public final void showChat()
	{
		if(sendCommand == null)
		{
			// In MIDP, command type 4 is OK and type 2 is BACK, both at priority 2.
			sendCommand = new Command("\u53D1\u9001", 4, 2);
			backCommand = new Command("\u8FD4\u56DE", 2, 2);
		}
		inputField = new TextField("\u5185\u5BB9 :", "", 28, 0);
		if(form == null)
		{
			form = new Form("\u804A\u5929");
			form.addCommand(sendCommand);
			form.addCommand(backCommand);
			form.append(inputField);
			// Choice type 4 is POPUP, so only one channel is selected at a time.
			choiceGroup = new ChoiceGroup("\u804A\u5929\u9891\u9053", 4);
			choiceGroup.append("\u4E16\u754C", null);
			choiceGroup.append("\u533A\u57DF", null);
			choiceGroup.append("\u961F\u4F0D", null);
			choiceGroup.append("\u79C1\u804A", null);
			// A cursor of -1 leaves the default selection; any other value must lie in 0 to 3, the
			// four appended channels.
			if(cursor != -1)
				choiceGroup.setSelectedIndex(cursor, true);
			form.append(choiceGroup);
			// Registering this object routes item changes and command presses to this class's
			// listener methods.
			form.setItemStateListener(this);
			form.setCommandListener(this);
			for(int i = 0; i < itemNames.length; i++)
			{
				if(itemNames[i].equals(""))
					break;
				ChatEntry chatEntry = new ChatEntry(itemNames[i], 0L);
				chatEntry.initCommands();
				form.append(chatEntry);
			}

		}
		// The state is switched to 32 before the form becomes current; then the player's
		// listIndex2 is set to 1 and packet 10 is sent.
		setState((byte)32, false);
		midlet.display.setCurrent(form);
		instance.currentPlayer.listIndex2 = 1;
		NetworkClient.getInstance().sendPacket(10);
	}
	
	/**
	 * Drawing order sets the layering: the network tick first, then the overlay or the world, then
	 * the popup menu, the bottom bar and the chat, each drawn over the last.
	 */
	public final void renderFrame(Graphics graphics)
	{
		// Network and countdown work runs only when midlet.isStart() returns true.
		if((currentState != 39 || currentState != 15) && midlet.isStart())
		{
			Game gs = this;
			// Packet 10 goes out once every 20 frames; packet 62 is added while the overlay is
			// open and chatState.effects is non-null.
			if(frameCounter % 20 == 0)
			{
				NetworkClient.getInstance().sendPacket(10);
			}
			if(gs.inEdit && gs.chatState.effects != null && frameCounter % 20 == 0)
			{
				NetworkClient.getInstance().sendPacket(62);
			}
			// While totalValue is 2, countdown drops by one per frame to a floor of 0. resetBattle
			// fires on the frame it reaches 1, so a countdown of 3 resets on the second frame.
			if(gs.chatState.totalValue == 2)
			{
				gs.countdown = (gs.countdown > 0 ? --gs.countdown : 0);
				if(gs.countdown == 1)
					gs.currentPlayer.resetBattle();
			}
		}
		if(inEdit)
		{
			// The overlay spans the full width from y = 30, and its height is screenHeight - 110,
			// which is 210 on a 320 px screen.
			int panelWidth = screenWidth;
			int panelHeight = screenHeight - 110;
			int startX = 0;
			int startY = 30;
			Graphics graphics2 = graphics;
			Game gs = this;
			if(inEdit)
			{
				graphics2.setColor(6183764);
				graphics2.fillRect(startX, startY, panelWidth, panelHeight);
				DrawUtils.drawFramedBox(graphics2, startX + 2, startY + 2, panelWidth - 4, panelHeight - 4, 0, 9211020);
				DrawUtils.drawFramedBox(graphics2, startX + 2, startY + 2, panelWidth - 4, 22, 0, 11966568);
				graphics2.setColor(0);
				graphics2.drawString(gs.currentPlayer.c_13, screenWidth >> 1, startY + 2 + 3, 17);
				// Legend box with four 10 px swatches, spaced 17 px apart vertically.
				DrawUtils.drawFramedBox(graphics2, startX + 5, startY + 26, 68, 73, 0, 8352876);
				graphics2.setColor(45565);
				graphics2.fillRect(startX + 5 + 3, startY + 26 + 3, 10, 10);
				graphics2.drawString("\u4F20\u9001\u70B9", startX + 5 + 3 + 15, startY + 26 - 1, 20);
				graphics2.setColor(9883468);
				graphics2.fillRect(startX + 5 + 3, startY + 26 + 3 + 17, 10, 10);
				graphics2.drawString("\u81ea\u5df2", startX + 5 + 3 + 15, startY + 26 - 1 + 17, 20);
				graphics2.setColor(15501567);
				graphics2.fillRect(startX + 5 + 3, startY + 26 + 3 + 34, 10, 10);
				graphics2.drawString("\u961F\u53CB", startX + 5 + 3 + 15, startY + 26 - 1 + 34, 20);
				graphics2.setColor(16777215);
				graphics2.fillRect(startX + 5 + 3, startY + 26 + 3 + 51, 10, 10);
				graphics2.drawString("NPC", startX + 5 + 3 + 15, startY + 26 - 1 + 51, 20);
				// The minimap frame sits at offsetX, startY + dialogIndex and is cursorIndex wide
				// by miniHeight tall.
				int anchorX = startX + gs.offsetX;
				int anchorY = startY + gs.dialogIndex;
				DrawUtils.drawFramedBox(graphics2, anchorX, anchorY, gs.cursorIndex, gs.miniHeight, 0, 10399406);
				Camera.getInstance();
				Camera.drawMiniMap(graphics2, anchorX, anchorY, gs.ratioWidth, gs.ratioHeight, gs.chatScroll, gs.bufferCount);
				graphics2.setColor(0);
				graphics2.drawRect(anchorX, anchorY, gs.cursorIndex, gs.miniHeight);

				int w128 = gs.ratioWidth;
				int h128 = gs.ratioHeight;
				int baseX = anchorX;
				int baseY = anchorY;
				for(int i = 0; i < gs.layerMap.length; i++)
				{
					// A tile index becomes the pixel ((tile + 1) << 4), is shifted left by 7 more
					// bits and is divided by the ratio. Tile 9 with ratioWidth 1280 gives 10 * 16
					// * 128 / 1280 = 16.
					int px = ((gs.layerMap[i][0][0] + 1) << 4 << 7) / w128;
					int py = ((gs.layerMap[i][0][1] + 1) << 4 << 7) / h128;
					int markerX = px;
					// Labels near the map edges are anchored so they stay inside the map
					if(gs.layerMap[i][0][0] <= 2)
					{
						// The last arguments 36, 40 and 33 equal Graphics BOTTOM combined with
						// LEFT, RIGHT and HCENTER. The 9 px marker is shifted by its full width at
						// the right edge and by 4 px elsewhere, so it lines up with its label.
						drawLabel(graphics2, instance.hints[i], baseX + px, baseY - 25 + py, 36);
					}
					else if(gs.layerMap[i][0][0] >= Camera.tileCols - 3)
					{
						drawLabel(graphics2, instance.hints[i], baseX + px, baseY - 25 + py, 40);
						markerX -= 9;
					}
					else
					{
						drawLabel(graphics2, instance.hints[i], baseX + px, baseY - 25 + py, 33);
						markerX -= 4;
					}
					graphics2.setColor(1757437);
					graphics2.fillRect(baseX + markerX, baseY - 11 + py, 9, 9);
					graphics2.setColor(16777215);
					graphics2.drawRect(baseX + markerX, baseY - 11 + py, 9, 9);
				}
				GameHud.getInstance().drawNpcHealthBars(graphics2, anchorX, anchorY, gs.ratioWidth, gs.ratioHeight);
				// Dots are drawn only when effects is non-null and listIndex is positive, and
				// attrMap must then hold at least listIndex entries.
				if(gs.chatState.effects != null && gs.listIndex > 0)
				{
					if(gs.attrMap != null)
					{
						for(int i = 0; i < gs.listIndex; i++)
						{
							graphics2.setColor(15501567);
							int dotX = anchorX + (gs.attrMap[i][0] << 7) / gs.ratioWidth;
							int dotY = anchorY - 10 + (gs.attrMap[i][1] << 7) / gs.ratioHeight;
							graphics2.fillRect(dotX - 3, dotY, 5, 8);
							graphics2.setColor(0);
							graphics2.drawRect(dotX - 3, dotY, 5, 8);
						}
					}
				}

				graphics2.setColor(8582682);
				// The player is scaled the same way as attrMap, and its 6 by 10 marker is offset 3
				// px left and 12 px up.
				int playerX = anchorX + (gs.currentPlayer.getPosX() << 7) / gs.ratioWidth;
				int playerY = anchorY - 12 + (gs.currentPlayer.getPosY() << 7) / gs.ratioHeight;
				graphics2.fillRect(playerX - 3, playerY, 6, 10);
				graphics2.setColor(0);
				graphics2.drawRect(playerX - 3, playerY, 6, 10);
			}
		}
		else
		{
			// The world view draws the camera, then flag-22 markers, effects as Monster objects,
			// NPCs, avatars, the player and the prompts, each layer over the previous one.
			Camera.getInstance().draw(graphics);
			if(instance.isFlagSet(22))
			{
				Game gs = this;
				for(int i = 0; i < gs.layerMap.length; i++)
				{
					// Tile to screen is (tile + 1) * 16 minus the camera offset, plus 8 in x and
					// minus 4 in y. Tile (4, 6) with the camera at (0, 0) gives (88, 108), and
					// icons within 20 px outside the screen are still drawn.
					int mapX = ((gs.layerMap[i][0][0] + 1) << 4) - Camera.getInstance().cameraX + 8;
					int mapY = ((gs.layerMap[i][0][1] + 1) << 4) - Camera.getInstance().cameraY - 4;
					if(DrawUtils.pointInRect(mapX, mapY, -20, -20, Game.screenWidth + 20, Game.screenHeight + 20))
						GameHud.getInstance().drawAnimatedIcon(graphics, mapX, mapY, gs.collision[i], i);
				}

			}
			if(effects != null)
			{
				for(int i = 0; i < effects.size(); i++)
				{
					Monster ch;
					(ch = (Monster)effects.elementAt(i)).draw(graphics);
				}

			}
			GameHud.getInstance().drawNpcs(graphics);
			if(chatMessages != null)
			{
				for(int i = 0; i < chatMessages.size(); i++)
				{
					PlayerAvatar avatar = (PlayerAvatar)chatMessages.elementAt(i);
					Graphics g2 = graphics;
					PlayerAvatar a2 = avatar;
					// Each avatar advances one frame before it is painted, so animation runs at
					// the render rate.
					avatar.updateFrame();
					a2.paint(g2);
				}

			}
			currentPlayer.draw(graphics);
			GameHud.getInstance().drawTalkHint(graphics);
			// A non-negative npcIndex or portalIndex turns on the matching prompt.
			if(currentPlayer.npcIndex >= 0)
				GameHud.getInstance().drawPositionPrompt(graphics,currentPlayer.npcIndex);
			if(instance.currentPlayer.portalIndex >= 0)
				GameHud.getInstance().drawEnterPrompt(graphics);

			Graphics g = graphics;
			Game gs = this;
			// Tab 3 shows the quality text centred at y = 32.
			if(currentTab == 3)
			{
				g.setColor(16711680);
				g.drawString(gs.getQualityText(), screenWidth >> 1, 32, 17);
			}
		}
		if(connected)
		{
			Graphics gt1 = graphics;
			Game gs = this;
			// The menu is rebuilt every frame while connected. Group levels 0, 1 and 2 give 5, 6
			// and 7 items, and the group names are inserted from index 3.
			if(chatState.groupLevel == 0)
			{
				Game gt2 = this;
				gt2.mainMenuItems = new String[] {
					"\u5730\u56FE","\u4EFB\u52A1",
					"\u72B6\u6001","\u6280\u80FD",
					"\u9053\u5177"
				};
			}
			if(gs.chatState.groupLevel == 1)
			{
				Game o = this;
				o.mainMenuItems = new String[] {
					"\u5730\u56FE","\u4EFB\u52A1",
					"\u72B6\u6001",o.chatState.groupNameList[0],
					"\u6280\u80FD","\u9053\u5177"
				};
			}
			if(gs.chatState.groupLevel == 2)
			{
				Game o = this;
				o.mainMenuItems = new String[] {
					"\u5730\u56FE","\u4EFB\u52A1",
					"\u72B6\u6001",o.chatState.groupNameList[1],
					o.chatState.groupNameList[0],"\u6280\u80FD",
					"\u9053\u5177"
				};
			}
			// The column x is 23 + selectedTab * 50, except that tab 3 is pinned at 150; tab 2,
			// for example, gives 123.
			int startX = 23;
			startX += GameHud.selectedTab * 50;
			if(GameHud.selectedTab == 3)
				startX = 150;
			switch(GameHud.selectedTab)
			{
			case 0:
				// Rows stack upward from y = 216 in 20 px steps. The selected row is then redrawn
				// highlighted with white text, so listIndex2 must be valid for the active list.
				for(int i = 0; i < gs.mainMenuItems.length; i++)
				{
					gs.drawButton(gt1,startX, 216 - i * 20, false);
					gt1.setColor(0);
					gt1.drawString("    " + gs.mainMenuItems[i], startX, 218 - i * 20, 20);
				}

				gs.drawButton(gt1,startX, 216 - gs.listIndex2 * 20, true);
				gt1.setColor(16777215);
				gt1.drawString("    " + gs.mainMenuItems[gs.listIndex2], startX, 218 - gs.listIndex2 * 20, 20);
				break;

			case 1:
				for(int i = 0; i < gs.menuNames.length; i++)
				{
					gs.drawButton(gt1,startX, 216 - i * 20, false);
					gt1.setColor(0);
					gt1.drawString("  " + gs.menuNames[i], startX - 3, 218 - i * 20, 20);
				}

				gs.drawButton(gt1,startX, 216 - gs.listIndex2 * 20, true);
				gt1.setColor(16777215);
				gt1.drawString("  " + gs.menuNames[gs.listIndex2], startX - 3, 218 - gs.listIndex2 * 20, 20);
				break;

			case 2:
				for(int i = 0; i < gs.armorNames.length; i++)
				{
					gs.drawButton(gt1,startX, 216 - i * 20, false);
					gt1.setColor(0);
					gt1.drawString(" " + gs.armorNames[i], startX, 218 - i * 20, 20);
				}

				gs.drawButton(gt1,startX, 216 - gs.listIndex2 * 20, true);
				gt1.setColor(16777215);
				gt1.drawString(" " + gs.armorNames[gs.listIndex2], startX, 218 - gs.listIndex2 * 20, 20);
				break;

			case 3:
				for(int i = 0; i < gs.listItems.length; i++)
				{
					gs.drawButton(gt1,startX, 216 - i * 20, false);
					gt1.setColor(0);
					gt1.drawString(" " + gs.listItems[i], startX, 218 - i * 20, 20);
				}

				gs.drawButton(gt1,startX, 216 - gs.listIndex2 * 20, true);
				gt1.setColor(16777215);
				gt1.drawString(" " + gs.listItems[gs.listIndex2], startX, 218 - gs.listIndex2 * 20, 20);
				break;

			default:
				break;
			}
		}
		// The bottom bar is always drawn, and the chat is drawn over it when flag 26 is set.
		GameHud.getInstance().drawBottomBar(graphics, subState, (byte)0);
		if(instance.isFlagSet(26))
			GameHud.getInstance().drawChat(graphics);
	}
	/**
	 * Stores text as chatText and marks a message as pending.
	 */
	public final void setPendingText(boolean flag, String text)
	{
		messagePending = true;
		chatText = text;
	}
}
