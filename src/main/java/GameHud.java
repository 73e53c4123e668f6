/*
 * Keeps the in-game HUD state in a lazily created singleton and draws the status bar, the shortcut
 * or tab bar, the chat lines, the loading screen, the prompts and the effect animations. It also
 * decodes chat, player-state and map packets into Game.instance, and builds outgoing packets from
 * fields there. NPC resources go through a chain of calls. loadNpcImages reads cached images from
 * RMS or requests the missing ones with packet 79, and storeNpcImages saves them. loadNpcSprites
 * does the same for animation configs with packet 119, then finishNpcLoading initialises every
 * NPC. The trade methods share itemCounts, sellItems and sellIndices, and openNpcCache must run
 * first so the lookup tables exist.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏内HUD：状态栏、载入界面、聊天消息、NPC资源缓存与买卖数据
 */
final class GameHud
{
	/** 回复私聊时发送的对象id */
	static long pendingId = 0L;
	
	/** 单例 */
	private static GameHud instance = null;
	
	/** 当前选中的标签页 */
	public static byte selectedTab = 0;
	/** 半透明遮罩像素 */
	private static int[] pixelBuffer;
	/** NPC 图片 */
	public static Image[] npcImages;
	/** 记录NPC配置key与记录id */
	private static Hashtable npcConfigTable;
	/** 记录NPC图片key与记录id */
	private static Hashtable npcImageTable;
	/** 已经显示过标题的区域 */
	public static int lastShownStage;
	
	/** 快捷栏槽位 */
	private byte[] shortcutSlots = {0, 0, 0, 0, 0, 0};
	/** 当前悬停的NPC索引 */
	public int hoverIndex = -1;
	/** 区域标题 */
	private String[] stageNames = {"\u6cd5\u5170\u5386998\u5e74", "\u6cd5\u5170\u53861473\u5e74", "\u6cd5\u5170\u5386449\u5e74"};
	/** 区域标题渐显颜色 */
	private int[] titleColors = {11250603, 12961221, 14869218, 16777215};
	/**
	 * Pixel width of the loading label, summed by initLoading from the width of each font-1
	 * character.
	 */
	private int loadingWidth = 0;
	/** 小地图NPC图标 */
	public Image[] hudIcons = null;
	/** 选中NPC的索引 */
	public int pickedIndex = -1;
	private int tickCount = 0;
	/** 载入界面随机显示的提示语 */
	private String[][] tipLines = new String[][]{{"提示：将魔石出售给NPC","可以换取金钱"},{"提示：坐下休息能够加快生",
	"命值和法力值的恢复速度"},{"提示：将道具和技能设置为","快捷键能使战斗更轻松"},{"提示：在系统设置菜单中可",
	"以显示或关闭怪物名称"},{"提示：从带有黄色叹号的","NPC可以接受新任务"},{"提示：按0键可以快速进入",
	"聊天模式"},{"提示：与其它玩家组队可以","获得更多经验"},{"提示：使用手册可以学到新","技能"},{"提示：经常使用技能可以提",
	"升技能等级"},{"提示：点击右软键可以查看","周围玩家"},{"提示：点击左软键可以打开","游戏菜单"},
	{"提示：新获得的道具会自动","放入背包中"},{"提示：按住攻击键可以连续","攻击"},{"提示：在系统设置菜单中可",
	"以更改操作模式"},{"提示：白色名字的怪物表示","与你等级相近"},{"提示：可以在NPC处买到","初级技能手册"},{
	"提示：多与其他人交流会使","游戏更愉快"},{"提示：时装虽然没有属性，","但是比装备更漂亮"}};
	/** 载入界面的状态文本 */
	private String statusText = "";
	/**
	 * Call counter for drawStageTitle; each time it reaches a multiple of 8, titleColorStep moves
	 * to the next fade colour.
	 */
	private int titleTicks = 0;
	/** 聊天记录 */
	public Vector chatLog = new Vector(21, 4);
	/** 每种物品的数量 */
	public short[] itemCounts;
	public int pendingCount;
	/** 脚底光效动画 */
	private Sprite spriteSheet;
	/** 已占用的背包格数 */
	public int carriedCount;
	/**
	 * This field and the mail fields below are zeroed or nulled by resetSession.
	 */
	public int pendingAction;
	public short mailItemCount;
	public byte mailSendCount;
	public long mailReceiverId;
	public byte mailItemType;
	public long mailId;
	public int mailMoney;
	public int lastSelection;
	public long mailItemSerial;
	public int mode;
	public String mailText;
	public String mailTitle;
	public String mailReceiverName;
	public byte[] rawData;
	/** 写信的收件人类型、金钱与附件（Game 的写信表单写入，MailScreen.sendMail 读取） */
	public int categoryIndex;
	public int queryValue;
	public int queryItemId;
	public long queryBindTag;
	public int queryMode;
	public int queryPage;
	/** 载入 logo 帧 */
	private short[][] loadingFrames;
	/** NPC资源在缓存中的状态：1 已缓存，2 需下载 */
	public byte[] npcFlags;
	/** 血量动画帧 */
	private short[][] hpFrames;
	/** 蓝量动画帧 */
	private short[][] mpFrames;
	/** 升级动画帧 */
	private short[][] levelFrames;
	/** 暴击动画帧 */
	private short[][] critFrames;
	/** 技能背景动画帧 */
	private short[][] skillFrames;
	public int questId;
	/** 血量素材 */
	private Image hpIcon;
	/** 蓝量素材 */
	private Image mpIcon;
	/** 升级素材 */
	private Image levelIcon;
	/** 暴击素材 */
	private Image critImage;
	/** 技能背景素材 */
	private Image skillIcon;
	/** 载入 logo */
	private Image loadingLogo;
	/** 脚底光效图片 */
	private Image mcpIcon;
	public Image[] stageImages;
	/** 交易总价 */
	public int totalValue;
	/** 数量大于0的物品索引 */
	private byte[] sellIndices;
	/** 载入 logo 当前帧 */
	private int loadingFrame;
	/** 载入 logo 帧序列 */
	private short[][] loadingSequence;
	/** 闪避图片 */
	private Image[] shanbiImages;
	/** 升级动画帧序列 */
	private short[][] upLevelIndex;
	/** 脚底光效的帧号 */
	public byte[] animFrameIndex;
	/** 当前区域 */
	int stage;
	/** NPC 动画配置 */
	public Sprite[] npcSprites;
	/** 遍历NPC对象 */
	public Npc[] npcs;
	/** 去重后的NPC资源key */
	public String[] npcKeys;
	/** 交易物品 */
	public ItemInfo[] sellItems;
	/**
	 * The operation icons below are filled by loadOpIcons from the opIcon package, except
	 * dealMenuImage, which is a standalone PNG.
	 */
	public Image attackIcon;
	public Image deadIcon;
	public Image dealMenuImage;
	public Image storeIcon;
	public Image talkIcon;
	/**
	 * Index into titleColors for the stage title being shown; when it reaches titleColors.length
	 * the title counts as shown and the step resets to 0.
	 */
	private int titleColorStep;
	/** 载入 logo 模块 */
	private short[] loadingModules;
	/** 血量模块 */
	private short[] hpIndexData;
	/** 蓝量模块 */
	private short[] mpIndexData;
	/** 升级模块 */
	private short[] levelIndexData;
	/** 暴击模块 */
	private short[] critModules;
	/** 技能背景模块 */
	private short[] skillIndexData;
	/**
	 * resetSession nulls tradeBytes, itemIds and tradeIds together with the other session arrays.
	 */
	public byte[] tradeBytes;
	public long[] itemIds;
	public long[] tradeIds;
	/** 当前显示的提示语 */
	private String[] currentTipLines;
	/**
	 * playerNames and itemNames are also nulled by resetSession; mailBody is cleared there too.
	 */
	public String[] playerNames;
	public String[] itemNames;
	public String[][] textRows;
	public String mailBody;
	/**
	 * Pixel widths of the two lines of the current loading tip, each summed character by character
	 * in initLoading.
	 */
	private int tipWidth1, tipWidth2;
	/**
	 * Digit strips that drawDigit clips for styles 2, 3 and 4 respectively.
	 */
	public Image fullStarIcon;
	public Image halfStarIcon;
	public Image emptyStarIcon;
	
	/** 载入 logo 绘制位置 */
	private static final int SPRITE_BASE_X = 117;
	private static final int SPRITE_BASE_Y = 201;
	/** 提示框尺寸 */
	private static final int DIALOG_WIDTH = 144;
	private static final int DIALOG_HEIGHT = 36;
	/** NPC 点击判定的纵向范围 */
	private static final int NPC_HIT_RANGE_Y = 48;
	/** NPC 点击判定的横向范围 */
	private static final int NPC_HIT_RANGE_X = 30;
	
	/**
	 * Private, so getInstance is the only way an instance is created.
	 */
	private GameHud()
	{
	}
	
	/** 清空交易、聊天等会话字段 */
	public final void resetSession()
	{
		// Only the session fields are cleared here; the trade arrays sellItems, itemCounts and
		// sellIndices, and totalValue, are left for releaseTrade.
		Game.instance.chatState.composeFields = null;
		mailBody = null;
		itemNames = null;
		rawData = null;
		playerNames = null;
		tradeBytes = null;
		itemIds = null;
		tradeIds = null;
		pendingCount = 0;
		mailMoney = 0;
		mailItemSerial = 0L;
		mailId = 0L;
		mailReceiverName = null;
		mailText = null;
		mailTitle = null;
		mailReceiverId = 0L;
		mailItemType = 0;
		lastSelection = 0;
		
		mailSendCount = 0;
		mailItemCount = 0;
		mode = 0;
		pendingAction = 0;
	}
	
	/** 加载暴击、闪避、技能背景素材 */
	public final void loadBaseImages()
	{
		// 18 by 16 is the largest block drawShade clamps to. Each pixel is 128 << 24, which is
		// alpha 128 with RGB 0, so drawRGB with alpha processing blends it as a half-transparent
		// black.
		int[] pixelData = new int[18 * 16];
		int index = 0;
		
		// Every pixel holds the same value, so drawShade can pass a scan length narrower than 18
		// and still read the same colour on every row.
		do
		{
			pixelData[index++] = 128 << 24;
		}
		while (index < pixelData.length);
		
		GameHud.pixelBuffer = pixelData;
		
		// The frame table and the module table come from the same .dat entry; each loader pulls
		// its own part of the entry.
		critFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "baoji.dat"));
		
		critModules = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "baoji.dat"));
		
		critImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "baoji.png"));
		
		// Index 0 is drawn by drawDodge for type 1 and index 1 for type 2.
		shanbiImages = new Image[2];
		
		shanbiImages[0] = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "shanbi_1.png"));
		shanbiImages[1] = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "shanbi_2.png"));
		
		skillFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "skillBack.dat"));
		
		skillIndexData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "skillBack.dat"));
		
		skillIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "skillBack.png"));
	}
	
	/** 加载操作小图标 */
	public final void loadOpIcons()
	{
		// Each icon is a separate entry of the opIcon package; DealMenu_04 is loaded directly as
		// an image resource instead.
		deadIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/opIcon.ddt", "oic_dead.png"));
		talkIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/opIcon.ddt", "oic_talk.png"));
		attackIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/opIcon.ddt", "oic_attack.png"));
		storeIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/opIcon.ddt", "oic_store.png"));
		dealMenuImage = DrawUtils.loadImage("/DealMenu_04.png");
	}
	
	/** 加载加血效果素材 */
	public final void loadHpEffect()
	{
		// Same layout as the crit assets: frames and modules from one .dat entry, pixels from the
		// matching .png.
		hpFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "addHP.dat"));
		
		hpIndexData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "addHP.dat"));
		
		hpIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "addHP.png"));
	}
	
	/** 加载加蓝效果素材 */
	public final void loadMpEffect()
	{
		mpFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "addMP.dat"));
		
		mpIndexData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "addMP.dat"));
		
		mpIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "addMP.png"));
	}
	
	/** 加载升级效果素材 */
	public final void loadLevelEffect()
	{
		// The level-up effect needs a third table besides frames and modules, so it loads its .dat
		// entry three times.
		levelFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "upLevel.dat"));
		
		levelIndexData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "upLevel.dat"));
		
		levelIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "upLevel.png"));
		
		// Row 0 of this sequence table maps each animation step to a frame number, so
		// drawLevelEffect can repeat or reorder frames.
		upLevelIndex = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "upLevel.dat"));
	}
	
	/** 释放加血、加蓝、升级效果素材 */
	public final void releaseEffects()
	{
		// After this call drawHpEffect, drawMpEffect and drawLevelEffect need their load method to
		// run again before they are used.
		hpIndexData = null;
		mpIndexData = null;
		levelIndexData = null;
		hpFrames = null;
		mpFrames = null;
		levelFrames = null;
		hpIcon = null;
		mpIcon = null;
		levelIcon = null;
		upLevelIndex = null;
	}
	
	/**
	 * 绘制加蓝效果：index越过最后一帧时返回true
	 */
	public final boolean drawMpEffect(Graphics graphics, int baseX, int baseY, int index)
	{
		// The caller advances index once per frame and stops when true comes back. For example,
		// with 6 frames, index 6 returns true and draws nothing.
		if (index >= mpFrames.length) return true;
		DrawUtils.drawSpriteList(mpIcon, graphics, mpFrames[index], mpIndexData, baseX, baseY, false);
		return false;
	}
	
	/**
	 * 绘制加血效果：index越过最后一帧时返回true
	 */
	public final boolean drawHpEffect(Graphics graphics, int baseX, int baseY, int index)
	{
		// Index is a direct frame number here, unlike drawLevelEffect, which goes through a
		// sequence table.
		if (index >= hpFrames.length) return true;
		DrawUtils.drawSpriteList(hpIcon, graphics, hpFrames[index], hpIndexData, baseX, baseY, false);
		return false;
	}
	
	/**
	 * 绘制升级效果：index越过最后一帧时返回true
	 */
	public static boolean drawLevelEffect(Graphics graphics, int baseX, int baseY, int index)
	{
		// The end test uses the length of the sequence in row 0, not the number of frames, because
		// steps are mapped through upLevelIndex.
		if (index >= getInstance().upLevelIndex[0].length) return true;
		// The sequence entry selects which of levelFrames to draw for this step.
		byte frameIdx = (byte) getInstance().upLevelIndex[0][index];
		DrawUtils.drawSpriteList(getInstance().levelIcon, graphics, getInstance().levelFrames[frameIdx], getInstance().levelIndexData, baseX, baseY, false);
		return false;
	}
	
	/**
	 * 获取单例实例
	 */
	public static GameHud getInstance()
	{
		// Created on first use and then shared. Static helpers such as drawLevelEffect and
		// handleChatMessage reach the HUD through here.
		if (instance == null) instance = new GameHud();
		return instance;
	}
	
	/**
	 * 进入新区域时渐显区域标题
	 */
	public final void drawStageTitle(Graphics graphics)
	{
		// Runs only for stages 1 to 3, which index stageNames at stage - 1, and only while the
		// stage differs from the static lastShownStage. A title is shown once for each change of
		// stage.
		if (lastShownStage != stage && (stage == 1 || stage == 2 || stage == 3))
		{
			// A 7 by 2 grid of 14 px cells gives a 98 by 28 shaded panel centred horizontally. On
			// a 240 px screen it starts at x = 71.
			getInstance().drawShadeGrid(graphics, (Game.screenWidth - 98) / 2, 32, 14, 14, 2, 7);
			
			// On this frame the panel is drawn but the text is not; the stage is then marked as
			// shown and the step is reset for the next change.
			if (titleColorStep >= titleColors.length)
			{
				lastShownStage = stage;
				titleColorStep = 0;
				return;
			}
			
			// Each of the four colours stays until titleTicks hits the next multiple of 8, so a
			// fade takes up to about 32 calls.
			graphics.setColor(titleColors[titleColorStep % titleColors.length]);
			// In MIDP, face 0, style 1 and size 16 are the system face, bold and large.
			graphics.setFont(Font.getFont(0, 1, 16));
			graphics.drawString(stageNames[stage - 1], (Game.screenWidth - 98) / 2 + 2, 34, 0);
			
			titleTicks++;
			
			if (titleTicks % 8 == 0)
			{
				titleColorStep++;
			}
		}
	}
	
	/** 绘制顶部状态栏、底部快捷栏或标签栏以及聊天框 */
	public final void drawHud(Graphics graphics, byte barType, byte slotStyle)
	{
		// The background strip is as tall as the frame image drawn at mainMenuImages[0], which is
		// laid over the portrait further down.
		graphics.setColor(7625110);
		graphics.fillRect(0, 0, Game.screenWidth, Game.instance.mainMenuImages[0].getHeight());
		
		graphics.drawImage(Game.instance.mainMenuImages[6], 5, 0, 0);
		
		// Picks the action row used for the portrait: 7 when hairVariant is 2, otherwise 3.
		int action = Game.instance.currentPlayer.hairVariant == 2 ? 7 : 3;
		
		PlayerCharacter hero = Game.instance.currentPlayer;
		
		// The first frame of that action row; every portrait layer below is drawn with it at (14,
		// 51), so the layers line up.
		short frame = AvatarSprites.baseActFrames[action][0];
		
		DrawUtils.drawSpriteList(AvatarSprites.baseHeadImage, graphics, AvatarSprites.baseHeadFrames[frame], AvatarSprites.baseHeadData, 14, 51, false);
		
		// The hair layer is drawn only when headAnimFrame is nonzero. With poseSet 0 the switch
		// remaps the frame for actions 12 and 13 and otherwise keeps frame.
		if (hero.headAnimFrame != 0)
			if (hero.poseSet == 0)
			{
				short layerFrame;
				switch (action)
				{
					case 12:
						layerFrame = AvatarSprites.baseActFrames[0][hero.frame];
						break;
					case 13:
						layerFrame = AvatarSprites.baseActFrames[8][hero.frame];
						break;
					default:
						layerFrame = frame;
						break;
				}
				
				DrawUtils.drawSpriteList(hero.hairImageCopy, graphics, hero.hairFramesCopy[layerFrame], hero.hairDataCopy, 14, 51, false);
			}
			else
				DrawUtils.drawSpriteList(hero.hairImageCopy, graphics, hero.hairFramesCopy[frame], hero.hairDataCopy, 14, 51, false);
		
		// Each further equipment layer is drawn only while its timer field is nonzero, in a fixed
		// order, so later layers cover earlier ones.
		if (hero.headAnimTimer != 0)
		{
			DrawUtils.drawSpriteList(hero.baseHeadImageCopy2, graphics, hero.baseHeadFramesCopy2[frame], hero.baseHeadDataCopy2, 14, 51, false);
		}
		
		if (hero.warriorAnimTimer != 0)
		{
			DrawUtils.drawSpriteList(hero.baseLeftArmImageCopy2, graphics, hero.warriorHeadFramesCopy[frame], hero.warriorHeadDataCopy, 14, 51, false);
		}
		
		if (hero.baseBodyAnimTimer != 0)
		{
			DrawUtils.drawSpriteList(hero.baseRightArmImageCopy2, graphics, hero.baseBodyFramesCopy2[frame], hero.baseBodyDataCopy2, 14, 51, false);
		}
		
		// Drawn after the portrait layers so the frame sits on top of them.
		graphics.drawImage(Game.instance.mainMenuImages[0], 0, 0, 0);
		
		// sharedMode and sharedFlag are read from the player-state packet in handlePlayerStates;
		// modes other than 1 or 2 draw no icon.
		switch (PlayerCharacter.sharedMode)
		{
			case 1:
				graphics.drawImage(Game.instance.mainMenuImages[7], 157, 9, 0);
				break;
			case 2:
				graphics.drawImage(Game.instance.mainMenuImages[20], 157, 9, 0);
				break;
			default:
				break;
		}
		switch (PlayerCharacter.sharedFlag)
		{
			case 1:
				graphics.drawImage(Game.instance.mainMenuImages[19], 148, 1, 0);
				break;
			default:
				break;
		}
		graphics.drawImage(Game.instance.mainMenuImages[8], 176, 0, 0);
		
		// Zone type is the thousands digit of the map id. For example, mapId 2105 gives 2105 /
		// 1000 = 2, 2 % 10 = 2, and so zoneIcon2; type 4 and unlisted types draw nothing.
		int zoneType = (Game.instance.currentPlayer.mapId / 1000) % 10;
		if (zoneType == 1)
		{
			graphics.drawImage(Game.instance.zoneIcon1, 210, 1, 0);
		}
		else if (zoneType == 2)
		{
			graphics.drawImage(Game.instance.zoneIcon2, 210, 1, 0);
		}
		else if (zoneType == 3)
		{
			graphics.drawImage(Game.instance.zoneIcon3, 210, 1, 0);
		}
		else if (zoneType == 4)
		{
		}
		else if (zoneType == 9)
		{
			graphics.drawImage(Game.instance.zoneIcon9, 210, 1, 0);
		}
		
		DrawUtils.drawDigits(graphics, Game.instance.mainMenuImages[9], 4, 34, 17, Game.instance.currentPlayer.level, 3, true, 1);
		
		switch (Game.instance.currentPlayer.faction)
		{
			case 1:
				// Anchor 20 is TOP | LEFT in MIDP Graphics.
				graphics.drawImage(Game.instance.teamIcon1, 34, 2, 20);
				break;
			case 2:
				graphics.drawImage(Game.instance.teamIcon2, 34, 2, 20);
				break;
			case 3:
				graphics.drawImage(Game.instance.teamIcon3, 34, 2, 20);
				break;
			default:
				break;
		}
		
		graphics.setColor(16731657);
		// The bar width scales hp to 88 px: hp 150 of maxHp 300 gives 150 * 88 / 300 = 44 px.
		// maxHp must be nonzero.
		graphics.fillRect(53, 3, Game.instance.currentPlayer.hp * 88 / Game.instance.currentPlayer.maxHp, 7);
		
		// Digit 10 is the separator. The current value is right-aligned to end at x 90 (anchor 1)
		// and the maximum starts at x 100, so the separator at 92 sits between them.
		drawDigit(graphics, 10, 92, 4, 0);
		
		drawNumber(graphics, Game.instance.currentPlayer.hp, 90, 4, 1, 5, 5, 0);
		
		drawNumber(graphics, Game.instance.currentPlayer.maxHp, 100, 4, 0, 5, 5, 0);
		
		graphics.setColor(4033276);
		// Same 88 px scaling as the hp bar, on the row below; maxMp must be nonzero.
		graphics.fillRect(53, 16, Game.instance.currentPlayer.mp * 88 / Game.instance.currentPlayer.maxMp, 7);
		
		drawDigit(graphics, 10, 92, 17, 0);
		
		drawNumber(graphics, Game.instance.currentPlayer.mp, 90, 16, 1, 5, 5, 0);
		
		drawNumber(graphics, Game.instance.currentPlayer.maxMp, 100, 16, 0, 5, 5, 0);
		
		int segmentX = 0;
		
		graphics.setColor(6160525);
		graphics.fillRect(0, 28, Game.screenWidth, 3);
		graphics.setColor(16148223);
		// The experience fill spans the whole screen width: 500 of 1000 on a 240 px screen gives
		// 120 px. nextExperience must be nonzero.
		graphics.fillRect(0, 28, Game.instance.currentPlayer.experience * Game.screenWidth / Game.instance.currentPlayer.nextExperience, 3);
		
		graphics.setColor(9044170);
		
		// Eight 15 px outlines placed every 30 px mark segments over the bar, covering x 0 to 225
		// whatever the screen width.
		for (int i = 0; i < 8; i++)
		{
			graphics.drawRect(segmentX, 28, 15, 3);
			segmentX += 30;
		}
		graphics.setColor(0);
		graphics.drawRect(0, 28, Game.screenWidth, 3);
		
		// barType 0 draws the shortcut bar and any other value draws the tab bar. Both start 84 px
		// above the bottom of the screen.
		if (barType == 0)
		{
			// 快捷栏
			int barY = Game.screenHeight - 84;
			int slotHeight = Game.instance.mainMenuImages[1].getHeight();
			int slotWidth = Game.instance.mainMenuImages[1].getWidth();
			graphics.setColor(16740640);
			graphics.drawLine(0, barY + 1, Game.screenWidth, barY + 1);
			graphics.setColor(13324043);
			graphics.fillRect(0, barY + 2, Game.screenWidth, slotHeight - 2);
			// slotStyle picks between two pairs of end-cap images for the shortcut bar.
			if (slotStyle == 0)
			{
				graphics.drawImage(Game.instance.mainMenuImages[1], 0, barY, 0);
				graphics.drawImage(Game.instance.mainMenuImages[3], Game.screenWidth - Game.instance.mainMenuImages[3].getWidth() - 1, barY, 0);
			}
			else
			{
				graphics.drawImage(Game.instance.mainMenuImages[18], 0, barY, 0);
				graphics.drawImage(Game.instance.mainMenuImages[17], Game.screenWidth - Game.instance.mainMenuImages[4].getWidth() - 1, barY, 0);
			}
			if (shortcutSlots != null)
			{
				int slotX = slotWidth;
				// Slots start after the left cap and share the space between the two caps. For
				// example, a 240 px screen with 20 px caps and 6 shortcuts gives (240 - 40) / 6 =
				// 33 px per slot. ClientConfig.shortcutCount must be nonzero.
				int step = (Game.screenWidth - (slotWidth << 1)) / ClientConfig.shortcutCount;
				for (int i = 0; i < ClientConfig.shortcutCount; i++)
				{
					int slotY = barY + 1;
					graphics.drawImage(Game.instance.resMenuIcon, slotX + 8, slotY, 0);
					graphics.drawImage(Game.instance.mainMenuImages[5], slotX, slotY - 1, 0);
					// A separator digit is drawn above each slot's 1-based number in the small
					// style 1 strip.
					drawDigit(graphics, 10, slotX + 4, slotY + 7, 1);
					drawDigit(graphics, i + 1, slotX + 4, slotY + 14, 1);
					slotX += step;
				}
				graphics.setColor(7153415);
				graphics.drawLine(0, barY, Game.screenWidth, barY);
				graphics.drawLine(0, barY + slotHeight - 1, Game.screenWidth, barY + slotHeight - 1);
			}
		}
		else
		{
			// 标签栏
			int barY = Game.screenHeight - 84;
			int tabHeight = Game.instance.mainMenuImages[12].getHeight();
			int tabWidth = Game.instance.mainMenuImages[12].getWidth();
			graphics.setColor(6833683);
			graphics.drawLine(0, barY + 1, Game.screenWidth, barY + 1);
			graphics.setColor(9266731);
			graphics.fillRect(0, barY + 2, Game.screenWidth, tabHeight - 1);
			graphics.drawImage(Game.instance.mainMenuImages[18], 0, barY, 0);
			graphics.drawImage(Game.instance.mainMenuImages[17], Game.screenWidth - Game.instance.mainMenuImages[3].getWidth() - 1 - 1, barY, 0);
			graphics.drawImage(Game.instance.mainMenuImages[2], Game.screenWidth, barY, 0);
			int tabX = 0;
			int tabY = barY + 3;
			// The tabs divide the space between two tab widths by 4, and each tab then moves a
			// further 10 px, so the four icons spread slightly wider than the step.
			int step = (Game.screenWidth - (tabWidth << 1)) / 4;
			for (int i = 0; i < 4; i++)
			{
				graphics.drawImage(Game.instance.mainMenuImages[i + 11], tabX + 26, tabY - 3, 0);
				// The selected tab gets the overlay image drawn on top of its own icon.
				if (i == selectedTab)
				{
					graphics.drawImage(Game.instance.mainMenuImages[15], tabX + 26, tabY - 3, 0);
				}
				tabX += step + 10;
			}
			graphics.setColor(7153415);
			graphics.drawLine(0, barY, Game.screenWidth, barY);
			graphics.drawLine(0, barY + tabHeight - 1, Game.screenWidth, barY + tabHeight - 1);
		}
		
		// The chat box starts 22 px into the bar area and is 62 px tall, so it ends exactly at the
		// bottom of the screen (84 - 22 = 62).
		int boxY = Game.screenHeight - 84 + 22;
		graphics.setColor(13537867);
		graphics.fillRect(0, boxY, Game.screenWidth, 62);
		DrawUtils.drawFramedBox(graphics, 1, boxY + 1, Game.screenWidth - 2, 60, 4204316, 4204316);
	}
	
	/**
	 * 用数字图片绘制一个整数
	 * @param graphics    绘图上下文
	 * @param value       数值，负数按0处理
	 * @param x           基准X
	 * @param y           基准Y
	 * @param anchor      对齐方式
	 * @param digitWidth  单个数字宽度
	 * @param digitHeight 单个数字高度
	 * @param style       数字样式
	 */
	public final void drawNumber(Graphics graphics, int value, int x, int y, int anchor, int digitWidth, int digitHeight, int style)
	{
		// Negative values are drawn as 0, so a single digit appears.
		if (value < 0) value = 0;
		
		int length = String.valueOf(value).length();
		
		// Anchor codes are local to this method. 1 or 9 right-aligns, 2 or 10 centres
		// horizontally, 4 centres vertically, 5 and 6 combine those, 16 to 18 bottom-align, and
		// any other value keeps x, y as the top-left corner.
		switch (anchor)
		{
			case 1:
			case 9:
				x -= length * digitWidth;
				break;
			case 2:
			case 10:
				// Multiplication binds tighter than the shift, so this is half the full width: 3
				// digits of 5 px move x left by 7.
				x -= length * digitWidth >> 1;
				break;
			case 4:
				y -= digitHeight >> 1;
				break;
			case 5:
				x -= length * digitWidth;
				y -= digitHeight >> 1;
				break;
			case 6:
				x -= length * digitWidth >> 1;
				y -= digitHeight >> 1;
				break;
			case 16:
				y -= digitHeight;
				break;
			case 17:
				x -= length * digitWidth;
				y -= digitHeight;
				break;
			case 18:
				x -= length * digitWidth >> 1;
				y -= digitHeight;
				break;
			default:
				break;
		}
		
		// w starts at 10 to the power of length - 1, so the most significant digit is drawn first.
		int w = 1;
		for (int i = 1; i < length; i++)
			w *= 10;
		
		int index = 0;
		// Trace for 305: w = 100 draws 3 and leaves 5; w = 10 draws 0; w = 1 draws 5. Each digit
		// goes one digitWidth further right.
		while (length > 0)
		{
			drawDigit(graphics, value / w, x + index * digitWidth, y, style);
			value %= w;
			w /= 10;
			length--;
			index++;
		}
	}
	
	/**
	 * 绘制单个数字，10 表示分隔符
	 * @param graphics 绘图上下文
	 * @param digit    数字
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param style    数字样式
	 */
	public final void drawDigit(Graphics graphics, int digit, int x, int y, int style)
	{
		int w = 4;
		int h = 5;
		
		// Sets the cell size of the chosen strip; an unknown style keeps 4 by 5 and draws nothing
		// in the second switch.
		switch (style)
		{
			case 0:
			case 1:
				w = 4;
				h = 5;
				break;
			case 2:
			case 3:
				w = 13;
				h = 20;
				break;
			case 4:
				w = 5;
				h = 8;
				break;
			default:
				break;
		}
		
		// The style 2 and 3 strips are indexed from digit - 1, so a 0 is replaced by 9 to keep the
		// offset from going negative.
		if ((style == 2 || style == 3) && digit == 0)
			digit = 9;
		
		// The separator cell (digit 10) is one pixel wider than a numeral cell.
		if (digit == 10)
			graphics.setClip(x, y, w + 1, h);
		else 
			graphics.setClip(x, y, w, h);
		
		// The clip is a window one cell wide, and the strip is shifted left by w * digit so the
		// wanted cell falls inside it. Style 0 with digit 7 draws the strip at x - 28.
		switch (style)
		{
			case 0:
				graphics.drawImage(Game.instance.mainMenuImages[9], x - w * digit, y, 0);
				break;
			case 1:
				graphics.drawImage(Game.instance.mainMenuImages[10], x - w * digit, y, 0);
				break;
			case 2:
				graphics.drawImage(fullStarIcon, x - w * (digit - 1), y, 0);
				break;
			case 3:
				graphics.drawImage(halfStarIcon, x - w * (digit - 1), y, 0);
				break;
			case 4:
				graphics.drawImage(emptyStarIcon, x - w * digit, y, 0);
				break;
			default:
				break;
		}
		
		// The clip is reset to the full screen, so any clip the caller had set before is lost.
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}
	
	/**
	 * 准备载入界面：加载 logo 动画并随机选一条提示语
	 */
	public final void initLoading(int unused)
	{
		// Measures the loading label in font 1 by adding up the width of each character.
		char[] loadingChars = "读取中...".toCharArray();
		
		for (int i = 0; i < loadingChars.length; i++)
			loadingWidth += Game.fonts[1].charWidth(loadingChars[i]);
		
		// Restarts the logo animation at its first step.
		loadingFrame = 0;
		
		// Image, modules, frames and the step sequence all come from the same loading package
		// entry pair.
		loadingLogo = DrawUtils.createImage(DrawUtils.readPackedEntry("/loading.ddt", "LodingLogo.png"));
		
		loadingModules = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/loading.ddt", "LodingLogo.dat"));
		
		loadingFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/loading.ddt", "LodingLogo.dat"));
		
		loadingSequence = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/loading.ddt", "LodingLogo.dat"));
		
		// Picks which tip pair to show from DrawUtils.randomBelow.
		int tipIndex = DrawUtils.randomBelow(tipLines.length - 1);
		
		currentTipLines = tipLines[tipIndex];

		// Each tip has exactly two lines, and both are measured into tipWidth1 and tipWidth2.
		char[] loadingTips = currentTipLines[0].toCharArray();
		
		char[] loadingTips2 = currentTipLines[1].toCharArray();
		
		for (int i = 0; i < loadingTips.length; i++)
			tipWidth1 += Game.fonts[1].charWidth(loadingTips[i]);
		
		for (int i = 0; i < loadingTips2.length; i++)
			tipWidth2 += Game.fonts[1].charWidth(loadingTips2[i]);
	}
	
	/**
	 * 绘制载入界面及进度条，进度到100%时切换界面
	 * @param graphics 绘图上下文
	 */
	public final void drawLoading(Graphics graphics)
	{
		// Fills the background, then draws a 1 px dot every 12 px starting at (11, 11).
		graphics.setColor(7428166);
		
		graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		
		graphics.setColor(9465688);
		
		for (int x = 11; x < Game.screenWidth; x += 12)
		{
			for (int y = 11; y < Game.screenHeight; y += 12)
			{
				graphics.fillRect(x, y, 1, 1);
			}
		}
		
		// The tip box height is 25 px per tip line, so 50 px for the two-line tips.
		DrawUtils.drawFramedBox(graphics, 9, 38, 222, 25 * currentTipLines.length, 4794903, 12629402);
		
		graphics.setColor(0);
		
		graphics.drawString(currentTipLines[0], Game.screenWidth >> 1, 42, 17);
		graphics.drawString(currentTipLines[1], Game.screenWidth >> 1, 48 + MenuNode.lineHeight, 17);

		graphics.setColor(0);
		
		graphics.drawString("读取中...", Game.screenWidth >> 1, 264 - MenuNode.lineHeight, 17);

		graphics.setColor(16711680);
		graphics.drawString(statusText, 0, 246, 0);
		
		// Row 0 of loadingSequence maps the current step to a logo frame; after the last step the
		// step wraps to 0, so the logo loops.
		short frame = loadingSequence[0][loadingFrame];
		DrawUtils.drawSpriteList(loadingLogo, graphics, loadingFrames[frame], loadingModules, SPRITE_BASE_X, SPRITE_BASE_Y, false);
		
		if (loadingFrame < loadingSequence[0].length - 1)
		{
			loadingFrame++;
		}
		else
		{
			loadingFrame = 0;
		}
		
		/* 资源载入进度条 */
		if (Game.scrollX <= Game.cellHeight)
		{
			// The load counter rises by one per frame only while it is no greater than
			// Game.cellHeight, so the bar stops where that limit puts it.
			Game.scrollX++;
		}
		int progress = Game.scrollX;
		int barY = Game.screenHeight - 35 - 19;
		graphics.setColor(4794903);
		graphics.fillRect(0, barY, Game.screenWidth, 19);
		graphics.setColor(9472633);
		graphics.fillRect(0, barY + 2, Game.screenWidth, 15);
		graphics.setColor(379178);
		// Fills the bar from the raw load counter: the shown percentage is scrollX * 3 + 1.
		// For example, scrollX 10 gives 31%, which is 74 px on a 240 px screen. scrollX 33
		// gives exactly 100%.
		graphics.fillRect(0, barY + 2, Game.screenWidth * (progress * 3 + 1) / 100, 15);
		graphics.setColor(1701443);
		// A one-pixel highlight runs through the middle of the 15 px fill (barY + 9) and ends one
		// pixel before the fill's edge.
		graphics.drawLine(0, barY + 2 + 7, Game.screenWidth * (progress * 3 + 1) / 100 - 1, barY + 2 + 7);
		graphics.setColor(0);
		// Centres the percentage text vertically inside the 15 px fill.
		int textY = barY + 2 + (15 - MenuNode.lineHeight) / 2;
		graphics.drawString(new StringBuffer().append(progress * 3 + 1).append("%").toString(), Game.screenWidth >> 1, textY, 17);
		
		// Completion fires only when the counter lands exactly on 33 (100%). The busy flag
		// makes the switch to the pending screen run once, even though this method keeps being
		// called every frame.
		if (!Game.busy && progress * 3 + 1 == 100)
		{
			Game.busy = true;
			Game.instance.setState(Game.pendingAction, true);
		}
	}
	
	/**
	 * 绘制最近三条聊天记录，首字符决定颜色
	 */
	public final void drawChatLog(Graphics graphics)
	{
		// Shows at most the last three entries on rows y = 260, 280 and 300. For size 5, i runs
		// 2..4 and row runs 0..2; for size 2, i and row are 0..1.
		if (chatLog != null)
		{
			int size = chatLog.size();
			for (int i = size < 3 ? 0 : size - 3; i < size; i++)
			{
				int row = size < 3 ? i : i - (size - 3);
				int color = 16777215;
				String line = (String) chatLog.elementAt(i);
				// Each entry begins with a one-character colour tag supplied by addChatMessage.
				// The tag picks the colour, an unknown tag keeps the default, and only the text
				// after the tag is drawn.
				if (line.substring(0, 1).equals("2"))
				{
					color = 16262893;
				}
				else if (line.substring(0, 1).equals("5"))
				{
					color = 16777215;
				}
				else if (line.substring(0, 1).equals("9"))
				{
					color = 16744184;
				}
				else if (line.substring(0, 1).equals("3"))
				{
					color = 3341564;
				}
				else if (line.substring(0, 1).equals("0"))
				{
					color = 16711680;
				}
				else if (line.substring(0, 1).equals("4"))
				{
					color = 16777029;
				}
				else if (line.substring(0, 1).equals("6"))
				{
					color = 16751673;
				}
				else if (line.substring(0, 1).equals("7"))
				{
					color = 3800889;
				}
				else if (line.substring(0, 1).equals("8"))
				{
					color = 3750399;
				}
				graphics.setColor(color);
				graphics.drawString(line.substring(1, line.length()), 4, 260 + row * 20, 0);
			}
		}
	}
	
	/**
	 * 将一条聊天消息按宽度拆行后加入聊天记录
	 */
	public final void addChatMessage(String message, String colorTag)
	{
		// Recreates the log if it was dropped; the message, its tag and a 220 px wrap width are
		// passed to DrawUtils.addWrappedText.
		if (chatLog == null)
		{
			chatLog = new Vector(21, 4);
		}
		DrawUtils.addWrappedText(chatLog, message, colorTag, 220);
	}
	
	/**
	 * 构建同步角色数据的数据包
	 */
	public static byte[] buildStatePacket(int opcode)
	{
		// Layout: opcode as a short, then the player's status bits as a short.
		DataBuffer outStream = new DataBuffer();
		outStream.writeShort((short) opcode);
		
		outStream.writeShort(Game.instance.currentPlayer.getStatusBits());
		
		// The status is cleared only after its bits have been copied into the buffer.
		Game.instance.currentPlayer.clearStatus();
		
		return outStream.toByteArray();
	}
	
	/**
	 * 刷新其他玩家状态
	 * @param inputData
	 */
	public static void handlePlayerStates(byte[] inputData)
	{
		DataBuffer inStream = new DataBuffer(inputData);

		// sharedFlag is stored and tested in one step. The timestamp and title fields are present
		// only when it is 1, so the rest of the parse depends on this value.
		if ((PlayerCharacter.sharedFlag = inStream.readByte()) == 1)
		{
			Game.instance.chatState.timestamp = inStream.readLong();
			Game.instance.chatState.title = inStream.readString();
		}
		PlayerCharacter.sharedMode = inStream.readByte();

		// A count follows, then one record per player: long id, int x, int y, short state, one
		// skipped byte and the stall name.
		int num = inStream.readInt();

		for (int i = 0; i < num; i++)
		{
			long objId = inStream.readLong();
			int x = inStream.readInt();
			int y = inStream.readInt();
			short state = inStream.readShort();
			inStream.readByte();
			String stallName = inStream.readString();
			new StringBuffer().append("刷新其他玩家状态，S->C，角色ID：").append(objId).append("，坐标：").append(x).append(",").append(y).append(" 状态：").append(state).toString();
			// A record for an unknown player is still read in full, so the stream stays aligned
			// for the records after it.
			PlayerAvatar avatar = Game.instance.findPlayer(objId);
			if (avatar != null)
			{
				avatar.setTarget(x, y);
				avatar.applyFlags(state);
				avatar.stallLabel = stallName;
			}
		}
	}
	
	/**
	 * 构建发送聊天消息的数据包，频道由当前聊天标签决定
	 */
	public static byte[] buildChatPacket(int opcode)
	{
		DataBuffer outStream = new DataBuffer();
		outStream.writeShort((short) opcode);
		
		int channel = 0;
		
		// The channel is chosen from the chat tab. Cursor 0 also sets chatMode 3, which forces
		// channel 6 just below, and chatMode 3 or 4 overrides the tab. For example, cursor 3 with
		// chatMode 0 sends on channel 2, but cursor 3 with chatMode 4 sends on channel 10.
		if (Game.instance.cursor == 0)
		{
			channel = 6;
			Game.instance.chatState.chatMode = 3;
		}
		
		if (Game.instance.cursor == 1)
		{
			channel = 5;
		}
		else if (Game.instance.cursor == 2)
		{
			channel = 3;
		}
		else if (Game.instance.cursor == 3)
		{
			channel = 2;
		}
		else if (Game.instance.cursor == 4)
		{
			channel = 3;
		}
		else if (Game.instance.cursor == -1)
		{
			channel = 6;
		}
		
		if (Game.instance.chatState.chatMode == 3)
		{
			channel = 6;
		}
		
		if (Game.instance.chatState.chatMode == 4)
		{
			channel = 10;
		}
		
		outStream.writeByte((byte) channel);
		// Only channel 2 carries a recipient: pendingId when a reply is pending (the flag is
		// consumed here), otherwise 0, followed by the trimmed name from chatField.
		if (channel == 2)
		{
			if (Game.instance.chatState.replyPending)
			{
				outStream.writeLong(pendingId);
				Game.instance.chatState.replyPending = false;
			}
			else
			{
				outStream.writeLong(0L);
			}
			outStream.writeString(Game.instance.chatField.getString().trim());
		}
		
		// The message body sent is Game.statusText.
		outStream.writeString(Game.statusText);
		return outStream.toByteArray();
	}
	
	/**
	 * 接收聊天消息，按频道写入聊天记录
	 */
	public static void handleChatMessage(byte[] data)
	{
		DataBuffer inStream = new DataBuffer(data);
		
		// Header order: type byte, sender id, sender name, then the message text.
		byte type = inStream.readByte();
		
		long objId = inStream.readLong();
		
		String name = inStream.readString();
		
		String msg = inStream.readString();
		
		// The sender and text are kept on Game so each branch below can build its display lines
		// from them.
		Game.chatSender = name;
		Game.chatContent = msg;
		
		String targetName = "";
		
		// For our own private messages echoed back by the server, the recipient shown is whatever
		// name is still in chatField.
		if (Game.instance.chatField != null)
		{
			targetName = Game.instance.chatField.getString().trim();
		}
		// 屏蔽名单中的发送者
		if (Game.instance.chatState.blockedIds != null)
		{
			// A sender on the block list is dropped before anything is recorded or shown.
			for (int i = 0; i < Game.instance.chatState.blockedIds.length; i++)
			{
				if (objId == Game.instance.chatState.blockedIds[i])
				{
					return;
				}
			}
		}

		String colorTag = "0";
		// 区域
		if (type == 5)
		{
			String tag = "5";
			String prefix = "[区] ";
			// Each channel has its own counters slot, and a nonzero slot hides that channel's
			// messages. Here slot 1 controls area chat.
			if (Game.instance.counters[1] == 0)
			{
				Game.statusText = prefix + Game.chatSender + " :" + Game.chatContent;
				
				getInstance().addChatMessage(Game.chatSender + " :" + Game.chatContent, tag);

				shiftChatHistory(Game.statusText);
				// The chat form refresh is the same in every branch. A ChatEntry for the newest
				// history line is inserted at index 3 on cursor 3, otherwise at 2, and the form is
				// trimmed back to 10 items.
				if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
				{
					// itemNames[0] is the line that shiftChatHistory has just stored.
					ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
					entry.initCommands();
					int offset;
					if (Game.instance.cursor == 3)
						offset = 3;
					else
						offset = 2;
					Game.instance.form.insert(offset, entry);
					if (Game.instance.form.size() > 10)
						Game.instance.form.delete(10);
				}
			}
		}
		// 私聊
		else if (type == 2)
		{
			String prefix = "[私] ";
			// A private message from ourselves is the server's echo. It is shown as "-＞recipient"
			// and stored with the "s" prefix, the same as incoming ones.
			if (Game.instance.currentPlayer.displayName.equals(Game.chatSender))
			{
				String tag = "2";
				if (Game.instance.counters[3] == 0)
				{
					Game.statusText = prefix + "-＞" + targetName + " :" + Game.chatContent;
					Game.instance.chatState.privateMessages.addElement("s-＞" + targetName + " :" + Game.chatContent);
					
					getInstance().addChatMessage("-＞" + targetName + " :" + Game.chatContent, tag);

					shiftChatHistory(Game.statusText);
					if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
					{
						ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
						entry.initCommands();
						int offset;
						if (Game.instance.cursor == 3)
							offset = 3;
						else
							offset = 2;
						Game.instance.form.insert(offset, entry);
						if (Game.instance.form.size() > 10)
							Game.instance.form.delete(10);
					}
				}
				// The new-private-message flag is set even when counters[3] hides the text.
				Game.instance.chatState.hasNewPrivateMessage = true;
				return;
			}
			// Incoming private messages use tag 9 and are added to privateMessages before they are
			// displayed.
			String tag = "9";
			Game.instance.chatState.hasNewPrivateMessage = true;
			if (Game.instance.counters[3] == 0)
			{
				Game.instance.chatState.privateMessages.addElement("s" + Game.chatSender + " :" + Game.chatContent);
				
				getInstance().addChatMessage(Game.chatSender + " :" + Game.chatContent, tag);

				Game.statusText = prefix + Game.chatSender + " :" + Game.chatContent;
				shiftChatHistory(Game.statusText);
				if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
				{
					ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
					entry.initCommands();
					int offset;
					if (Game.instance.cursor == 3)
						offset = 3;
					else
						offset = 2;
					Game.instance.form.insert(offset, entry);
					if (Game.instance.form.size() > 10)
						Game.instance.form.delete(10);
				}
			}
		}
		// 队伍
		else if (type == 3)
		{
			String tag = "3";
			String prefix = "[队] ";
			if (Game.instance.counters[2] == 0)
			{
				Game.statusText = prefix + Game.chatSender + " :" + Game.chatContent;
				
				getInstance().addChatMessage(Game.chatSender + " :" + Game.chatContent, tag);

				shiftChatHistory(Game.statusText);
				if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
				{
					ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
					entry.initCommands();
					int offset;
					if (Game.instance.cursor == 3)
						offset = 3;
					else
						offset = 2;
					Game.instance.form.insert(offset, entry);
					if (Game.instance.form.size() > 10)
						Game.instance.form.delete(10);
				}
			}
		}
		// 公告
		else if (type == 7)
		{
			// Announcements ignore the counters. They go to the front of announcements and into
			// the history as the raw text, and they are not added to chatLog.
			Game.instance.chatState.broadcastColor = 16776960;
			Game.instance.chatState.announcements.insertElementAt(msg, 0);
			Game.instance.chatState.hasNewAnnouncement = true;

			shiftChatHistory(msg);
			if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
			{
				ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
				entry.initCommands();
				int offset;
				if (Game.instance.cursor == 3)
					offset = 3;
				else
					offset = 2;
				Game.instance.form.insert(offset, entry);
				if (Game.instance.form.size() > 10)
					Game.instance.form.delete(10);
			}
		}
		else if (type != 6 && type != 10)
		{
			if (type == 8)
			{
				String tag = "4";
				String prefix = "[年] ";
				// Type 8 is hidden when either counters[3] or counters[0] is nonzero.
				if (Game.instance.counters[3] == 0 && Game.instance.counters[0] == 0)
				{
					Game.statusText = prefix + Game.chatSender + " :" + Game.chatContent;
					
					getInstance().addChatMessage(Game.chatSender + " :" + Game.chatContent, tag);

					shiftChatHistory(Game.statusText);
					if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
					{
						ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
						entry.initCommands();
						int offset;
						if (Game.instance.cursor == 3)
							offset = 3;
						else
							offset = 2;
						Game.instance.form.insert(offset, entry);
						if (Game.instance.form.size() > 10)
							Game.instance.form.delete(10);
					}
				}
			}
			else if (type == 9)
			{
				String tag = "6";
				String prefix = "[城] ";
				// Type 9 is hidden when either counters[3] or counters[4] is nonzero.
				if (Game.instance.counters[3] == 0 && Game.instance.counters[4] == 0)
				{
					Game.statusText = prefix + Game.chatSender + " :" + Game.chatContent;
					getInstance().addChatMessage(Game.chatSender + " :" + Game.chatContent, tag);

					shiftChatHistory(Game.statusText);
					if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
					{
						ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
						entry.initCommands();
						int offset;
						if (Game.instance.cursor == 3)
							offset = 3;
						else
							offset = 2;
						Game.instance.form.insert(offset, entry);
						if (Game.instance.form.size() > 10)
							Game.instance.form.delete(10);
					}
				}
			}
		}
		// 世界
		else if (Game.instance.counters[0] == 0)
		{
			// World messages carry an extra int colour after the text, read only here. Four known
			// colours map to tags 0, 7, 8 and 4, and any other colour keeps tag 0.
			int color = inStream.readInt();
			Game.instance.chatState.broadcastColor = color;
			
			if (color == 16726329)
			{
				colorTag = "0";
			}
			else if (color == 6291264)
			{
				colorTag = "7";
			}
			else if (color == 3341564)
			{
				colorTag = "8";
			}
			else if (color == 16777215)
			{
				colorTag = "4";
			}
			
			String prefix = "[世] ";

			// This copy, without the space before the colon, goes to Game.addMessage; the chat log
			// and history get the spaced form.
			String content = prefix + Game.chatSender + ":" + msg;

			getInstance().addChatMessage(prefix + Game.chatSender + " :" + Game.chatContent, colorTag);

			Game.instance.addMessage(content);
			
			shiftChatHistory(prefix + Game.chatSender + " :" + Game.chatContent);
			if (Game.instance.form != null && Game.instance.form.getTitle() == "聊天")
			{
				ChatEntry entry = new ChatEntry(Game.itemNames[0], objId);
				entry.initCommands();
				int offset;
				if (Game.instance.cursor == 3)
					offset = 3;
				else
					offset = 2;
				Game.instance.form.insert(offset, entry);
				if (Game.instance.form.size() > 10)
					Game.instance.form.delete(10);
			}
			// 自己发出的或类型10的消息后返回游戏画面
			if (Game.chatSender.equals(Game.instance.currentPlayer.displayName) || type == 10)
			{
				// Closes the chat form, resets input and returns to state 30 with the game canvas
				// shown again.
				Game.instance.clearForm();
				Game.resetFlags();
				Game.instance.setState((byte) 30, false);
				Game.instance.midlet.display.setCurrent(Game.instance);
				Game.resetInputState();
				Game.instance.currentPlayer.extraFlag = 0;
			}
		}
	}
	
	/**
	 * 聊天历史整体后移一位，新消息放在最前
	 */
	private static void shiftChatHistory(String content)
	{
		// Shifts both history arrays up by one from the end, dropping the last entry. itemIds must
		// be at least as long as itemNames, and itemIds[0] keeps its previous value.
		for (int i = Game.itemNames.length - 1; i > 0; i--)
		{
			Game.itemNames[i] = Game.itemNames[i - 1];
			Game.itemIds[i] = Game.itemIds[i - 1];
		}
		Game.itemNames[0] = content;
	}                                        
	
	/**
	 * 构建请求地图的数据包
	 */
	public static byte[] buildMapRequest(int opcode)
	{
		// Layout: opcode short, next map id (long), effectCount (int), mapWidth (int), then
		// session id (long).
		DataBuffer outStream = new DataBuffer();
		outStream.writeShort((short) opcode);
		outStream.writeLong(Game.instance.nextMapId);
		outStream.writeInt(Game.instance.effectCount);
		outStream.writeInt(Game.instance.mapWidth);
		outStream.writeLong(Game.instance.sessionId);
		return outStream.toByteArray();
	}
	
	/**
	 * 处理服务器返回的地图信息
	 */
	public static void handleMapInfo(byte[] inputData)
	{
		DataBuffer inStream = new DataBuffer(inputData);

		// Read order: map id short, area name, map type, NPC count, then the sound flag.
		Game.instance.currentPlayer.mapId = inStream.readShort();
		Game.instance.currentPlayer.areaName = inStream.readString();
		Game.instance.mapType = inStream.readByte();
		Game.instance.npcCount = inStream.readByte();
		Game.instance.soundOn = inStream.readBoolean();

		System.currentTimeMillis();
		
		// The old map's NPCs and images are dropped before the new map loads.
		GameHud.getInstance().clearNpcs();
		Game.setScroll(Game.scrollX, 15);
		// Map ids above 10000 are loaded locally through Camera and the method returns; any other
		// map is requested from the server with packet 16.
		if (Game.instance.currentPlayer.mapId > 10000)
		{
			Camera.getInstance().loadMap(Game.instance.currentPlayer.mapId);
			return;
		}
		NetworkClient.getInstance().sendPacket(16);
	}
	
	/**
	 * 绘制脚底光效动画
	 */
	public final void drawMcpEffect(Graphics graphics, int x, int y, int animId, int slot)
	{
		try
		{
			// The sprite sheet and image are loaded on first use. If loading throws, the fields
			// stay null and the next call tries again.
			if (spriteSheet == null)
			{
				spriteSheet = Sprite.loadFromResource("/mcp.pos");
			}
			
			if (mcpIcon == null)
			{
				mcpIcon = DrawUtils.loadImage("/mcp.png");
			}
			
			int len = spriteSheet.cellCount(animId);
			
			// The per-slot counter advances before drawing and wraps to 0 when it reaches the
			// frame count. The < 0 test also catches a byte that overflowed past 127. With 5
			// frames the sequence is 1, 2, 3, 4, 0.
			animFrameIndex[slot]++;
			
			if (animFrameIndex[slot] >= len || animFrameIndex[slot] < 0)
				animFrameIndex[slot] = 0;
			
			spriteSheet.drawFrame(graphics, mcpIcon, animId, animFrameIndex[slot], 1, x, y);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * 绘制冷却遮罩，offset 为已冷却的高度
	 */
	public final void drawCooldownMask(Graphics graphics, int x, int y, int offset)
	{
		// offset is the number of rows already recovered, and the shade covers the remaining rows
		// of the 16 px icon. For example, offset 10 shades 6 rows starting at y + 10.
		drawShade(graphics, x, y + offset, 18, 16 - offset);
	}

	/**
	 * 绘制半透明遮罩，最大 18x16
	 */
	private static void drawShade(Graphics graphics, int x, int y, int w, int h)
	{
		// Clamped to the 18 by 16 buffer; the scan length equals the clamped width, which works
		// because all pixels are identical.
		int width = w > 18 ? 18 : w;
		int height = h > 16 ? 16 : h;
		graphics.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
	}

	/**
	 * 绘制闪避效果
	 */
	public final void drawDodge(Graphics graphics, int type, int x, int y, int unused)
	{
		// Only types 1 and 2 draw; anchor 17 centres the image horizontally with its top at y.
		switch (type)
		{
			case 1:
				graphics.drawImage(shanbiImages[0], x, y, 17);
				return;
			case 2:
				graphics.drawImage(shanbiImages[1], x, y, 17);
				break;
			default:
				break;
		}
	}

	/**
	 * 用半透明遮罩块平铺一个区域
	 */
	public final void drawShadeGrid(Graphics graphics, int x, int y, int cellWidth, int cellHeight, int rows, int columns)
	{
		// Tiles rows by columns shade cells. Each cell is clamped to 18 by 16 by drawShade, so
		// larger cells leave gaps.
		for (int row = 0; row < rows; row++)
		{
			int cellX = x;
			for (int column = 0; column < columns; column++)
			{
				drawShade(graphics, cellX, y, cellWidth, cellHeight);
				cellX += cellWidth;
			}
			y += cellHeight;
		}
	}
	
	/** 打开NPC缓存并读取索引 */
	public final void openNpcCache()
	{
		// Each resource type has a data store of raw bytes and a hash store of "key|recordId"
		// lines. Only the hash stores are read into lookup tables.
		RecordStoreManager.openStore("npc_imgData");
		RecordStoreManager.openStore("npc_imgHash");
		npcImageTable = readCacheTable("npc_imgHash");
		RecordStoreManager.openStore("npc_conData");
		RecordStoreManager.openStore("npc_conHash");
		npcConfigTable = readCacheTable("npc_conHash");
	}
	
	/** 删除NPC缓存 */
	public static void deleteNpcCache()
	{		
		RecordStoreManager.deleteStore("npc_conHash");
		RecordStoreManager.deleteStore("npc_conData");
		RecordStoreManager.deleteStore("npc_imgHash");
		RecordStoreManager.deleteStore("npc_imgData");
	}
	
	/**
	 * 读 RMS 中 "key|记录id" 形式的记录，构建索引表；读取失败返回null
	 */
	private Hashtable readCacheTable(String storeName)
	{
		Hashtable resultTable = null;
		
		try
		{
			// Record ids are read as 1..count and each record is split at its first '|'. For
			// example, "abc|12" maps key "abc" to the string "12", which readers later parse with
			// Integer.parseInt.
			if (RecordStoreManager.getRecordCount(storeName) > 0)
			{
				Hashtable table = new Hashtable(50);
				
				for (int i = 0; i < RecordStoreManager.getRecordCount(storeName); i++)
				{
					String keyValue = new String(RecordStoreManager.getRecord(storeName, i + 1));
					int idIndex = keyValue.indexOf('|');
					table.put(keyValue.substring(0, idIndex), keyValue.substring(idIndex + 1, keyValue.length()));
				}
				resultTable = table;
			}
			else
				resultTable = new Hashtable(50);
		}
		catch (Exception e)
		{
		}
		
		return resultTable;
	}
	
	/** 加载NPC图片，缺少的向服务器请求，否则继续加载配置 */
	public final void loadNpcImages()
	{
		npcKeys = null;
		npcFlags = null;
		
		// Option 0 collects image keys and records each NPC's image index. npcImages is indexed by
		// key, not by NPC.
		npcKeys = collectNames(npcs, 0);
		// Flags are null when there are no keys or no table; in that case loading goes straight on
		// to the sprite configs.
		npcFlags = buildFlagMask(npcKeys, npcImageTable);
		
		if (npcFlags != null)
		{
			int count = npcKeys.length;
			int pendingCount = 0;
			npcImages = null;
			npcImages = new Image[count];
			for (int i = 0; i < count; i++)
			{
				if (npcFlags[i] == 1)
				{
					// A failed RMS read yields null bytes for this key.
					byte[] byteArray = readNpcImageFromRms(npcKeys[i]);
					npcImages[i] = DrawUtils.createImage(byteArray);
				}
				else if (npcFlags[i] == 2)
				{
					pendingCount++;
				}
			}

			// If any image is missing, the missing ones are requested with packet 79 and the chain
			// stops here; the downloaded data is handled by storeNpcImages.
			if (pendingCount > 0)
			{
				NetworkClient.getInstance().sendPacket(79);
				return;
			}
			loadNpcSprites();
		}
		else
			loadNpcSprites();
	}

	/** 保存服务器下发的NPC图片 */
	public final void storeNpcImages(byte[][] newData)
	{
		int newIndex = 0;

		for (int i = 0; i < npcFlags.length; i++)
		{
			if (npcFlags[i] == 2)
			{
				String key = npcKeys[i];
				// newData holds only the downloaded entries, in the same order as the npcFlags
				// entries equal to 2. newIndex walks it in step with those entries.
				byte[] byteArray = newData[newIndex];

				// Each download is appended to the data store and its "key|recordId" line to the
				// hash store. The in-memory table is updated as well, so later loads find it
				// cached.
				int recordId = RecordStoreManager.addRecord("npc_imgData", byteArray);
				npcImageTable.put(key, new StringBuffer().append("").append(recordId).toString());
				RecordStoreManager.addRecord("npc_imgHash", new StringBuffer().append(key).append("|").append(recordId).toString().getBytes());

				npcImages[i] = DrawUtils.createImage(byteArray);
				
				newIndex++;
			}
		}
	}
	
	/** 保存服务器下发的NPC动画配置 */
	public final void storeNpcSprites(byte[][] newData)
	{
		int newIndex = 0;

		for (int i = 0; i < npcFlags.length; i++)
		{
			if (npcFlags[i] == 2)
			{
				String key = npcKeys[i];
				byte[] byteArray = newData[newIndex];

				// Same bookkeeping as storeNpcImages, but for the config stores, and the parsed
				// Sprite goes into npcSprites.
				int recordId = RecordStoreManager.addRecord("npc_conData", byteArray);
				npcConfigTable.put(key, new StringBuffer().append("").append(recordId).toString());
				RecordStoreManager.addRecord("npc_conHash", new StringBuffer().append(key).append("|").append(recordId).toString().getBytes());
				
				npcSprites[i] = Sprite.fromBytes(byteArray);
				
				newIndex++;
			}
		}
	}
	
	/** 加载NPC动画配置，缺少的向服务器请求 */
	public final void loadNpcSprites()
	{
		byte[] byteArray;
		String key;
		int i;
		int count;
		int pendingCount;

		// loadImage runs before the config keys are collected. collectNames reads getConKey
		// from each NPC.
		for (i = 0; i < npcs.length; i++)
		{
			npcs[i].loadImage();
		}
		npcKeys = null;
		npcFlags = null;

		// npcKeys and npcFlags are replaced here by the config keys. storeNpcImages, which reads
		// the image flags, must therefore have run before this.
		npcKeys = collectNames(npcs, 1);
		npcFlags = buildFlagMask(npcKeys, npcConfigTable);
		if (npcFlags != null)
		{
			count = npcKeys.length;
			pendingCount = 0;
			npcSprites = null;
			npcSprites = new Sprite[count];

			for (i = 0; i < count; i++)
			{
				if (npcFlags[i] == 1)
				{
					key = npcKeys[i];
					byteArray = readNpcSpriteFromRms(key);
					npcSprites[i] = Sprite.fromBytes(byteArray);
				}
				else
				{
					if (npcFlags[i] == 2)
					{
						pendingCount++;
					}
				}
			}
			// Every config is cached, so loading finishes at once; otherwise the missing configs
			// are requested with packet 119.
			if (pendingCount <= 0)
			{
				finishNpcLoading();
				return;
			}
			NetworkClient.getInstance().sendPacket(119);
		}
		else
		{
			finishNpcLoading();
		}
	}
	
	/** NPC资源就绪 */
	public final void finishNpcLoading()
	{
		// Every NPC is initialised before packet 21 is sent.
		for (int i = 0; i < npcs.length; i++)
		{
			npcs[i].init();
		}
		
		NetworkClient.getInstance().sendPacket(21);
		Game.setScroll(Game.scrollX, 30);
	}
	
	/** 统计需要从网络获取的资源个数 */
	public static int countMissing(byte[] array, int unused)
	{
		// Counts entries marked 2 (to download); a null array gives 0.
		int count = 0;
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				count = array[i] == 2 ? count + 1 : count;
			}
		}
		return count;
	}

	/**
	 * 收集NPC的资源key（去重），并记录每个NPC对应的key索引
	 * @param option 0 图片key，其他 配置key
	 */
	private String[] collectNames(Npc[] npcList, int option)
	{
		int i, q;
		int index = 0;
		int sameName;
		String temp[], names[];
		int count;
		String tempName;

		count = npcList.length;

		// Sized for the worst case where every key is distinct; the result is trimmed to the
		// number of distinct keys found.
		temp = new String[count];

		for (q = 0; q < count; q++)
		{
			sameName = 0;
			tempName = (option == 0) ? npcs[q].getImgKey() : npcs[q].getConKey();
			if (tempName != "")
			{
				// Keys are compared with equals, and each NPC gets the index of the key's first
				// occurrence. For keys A, B, A the result is [A, B] and the indices are 0, 1, 0.
				for (i = 0; i < index; i++)
				{
					if (tempName.equals(temp[i]))
					{
						if (option == 0)
							npcs[q].setImageIndex((byte) i);
						else
							npcs[q].setAnimIndex((byte) i);

						sameName = 1;
						break;
					}
				}
				if (sameName != 1)
				{
					temp[index] = tempName;
					if (option == 0)
						npcs[q].setImageIndex((byte) index);
					else
						npcs[q].setAnimIndex((byte) index);

					index++;
				}
			}
		}
		if (index > 0)
		{
			names = new String[index];

			System.arraycopy(temp, 0, names, 0, index);

			return names;
		}

		// Returns null when no NPC has a key, which makes buildFlagMask return null too.
		return null;
	}

	/**
	 * 标记每个key在缓存中的状态：1 已缓存，2 需下载
	 */
	private static byte[] buildFlagMask(String[] filenames, Hashtable table)
	{
		int i;

		byte[] flags = null;
		if (filenames != null && table != null)
		{
			int cnt = filenames.length;
			flags = new byte[cnt];

			// An empty cache table marks every key as needing download without looking anything
			// up.
			if (table.isEmpty())
			{
				for (i = 0; i < cnt; i++)
					flags[i] = 2;
			}
			else
			{
				for (i = 0; i < cnt; i++)
				{
					if (table.containsKey(filenames[i]))
						flags[i] = 1;
					else
						flags[i] = 2;

					new StringBuffer().append("getFlogNpcImgeIDList----- key = ").append(filenames[i]).append("  ----- where = ").append(flags[i]).toString();
				}
			}
		}
		return flags;
	}
	
	/**
	 * 从RMS读取NPC图片数据，失败返回null
	 */
	private static byte[] readNpcImageFromRms(String key)
	{
		byte[] byteArray = null;
		
		try
		{
			// Any failure, including a key missing from the table, ends with null being returned.
			String recordID = (String) npcImageTable.get(key);
			new StringBuffer().append("getNpcImgFromRms recorderID--key=").append(key).append("----").append(recordID).toString();

			byteArray = RecordStoreManager.getRecord("npc_imgData", Integer.parseInt(recordID));
		}
		catch (Exception e)
		{
		}
		return byteArray;
	}

	/**
	 * 从RMS读取NPC动画配置，失败返回null
	 */
	private static byte[] readNpcSpriteFromRms(String key)
	{
		byte[] byteArray = null;

		try
		{
			// Same lookup as readNpcImageFromRms, against the config table and data store.
			String recordID = (String) npcConfigTable.get(key);

			new StringBuffer().append("getNpcImgFromRms recorderID--key=").append(key).append("----").append(recordID).toString();

			byteArray = RecordStoreManager.getRecord("npc_conData", Integer.parseInt(recordID));
		}
		catch (Exception e)
		{
		}
		return byteArray;
	}
	
	/**
	 * 绘制所有NPC
	 */
	public final void drawNpcs(Graphics graphics)
	{
		if (npcs == null || npcs.length <= 0)
			return;
		
		int count = npcs.length;
		
		for (int i = 0; i < count; i++)
		{				
			npcs[i].draw(graphics);
		}
	}

	/**
	 * 重置每个NPC
	 */
	public final void resetNpcs()
	{
		if (npcs == null || npcs.length <= 0)
			return;
		
		int count = npcs.length;
		
		for (int i = 0; i < count; i++)
		{
			// Calls each NPC's update method.
			npcs[i].update();
		}
	}

	/**
	 * 清除NPC数组.
	 */
	public final void clearNpcs()
	{
		// npcSprites and npcKeys are kept; only the NPC list and the images are dropped.
		npcs = null;
		npcImages = null;
	}

	/**
	 * 检查坐标附近是否有NPC，返回NPC索引，没有返回-1
	 */
	public final int findNpcAt(int x, int y)
	{
		if (npcs == null || npcs.length <= 0) return -1;
		
		int count = npcs.length;
		
		for (int i = 0; i < count; i++)
		{
			// Only NPCs with state 0 and specialFlag 0 can be picked. The hit box is less than 48
			// px vertically and up to 30 px either side horizontally, and the first match in array
			// order wins. For example, an NPC at (100, 200) is hit by a tap at (125, 230).
			if (npcs[i].getState() == 0 && npcs[i].getSpecialFlag() == 0)
			{
				Npc npc = npcs[i];
				int npcX = npc.pixelX;
				int npcY = npc.pixelY;
				if (Math.abs(y - npcY) < NPC_HIT_RANGE_Y && x >= npcX - NPC_HIT_RANGE_X && x <= npcX + NPC_HIT_RANGE_X)
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * 根据指定id返回对应 npc
	 * 
	 * @param npcId 当前npc的id
	 * @return Npc
	 */
	public final Npc findNpcById(int npcId)
	{
		if (npcs == null || npcs.length <= 0) return null;
		
		for (int i = 0; i < npcs.length; i++)
		{
			// Matches on the NPC's animId field.
			if (npcs[i] != null)
				if (npcs[i].animId == npcId)
					return npcs[i];
		}
		return null;
	}
	
	public final Npc getHoveredNpc()
	{
		// Returns the NPC at hoverIndex when the index is in range, otherwise null; npcs must be
		// non-null when this is called.
		if (hoverIndex >= 0 && hoverIndex < npcs.length)
			return npcs[hoverIndex];
		
		return null;
	}
	
	/**
	 * 为指定id的NPC加载菜单数据
	 * 
	 * @param npcId 当前npc的id
	 */
	public final void loadNpcMenu(DataBuffer inputData, int npcId)
	{
		// Ids of zero or below are ignored, and an unknown id leaves the data unread.
		if (npcId > 0)
		{
			Npc npc = findNpcById(npcId);
			if (npc != null)
				npc.loadMenu(inputData);
		}
	}
	
	/**
	 * Two passes: count the entries with a positive quantity, then fill their indices in ascending
	 * order. Returns null when nothing is chosen.
	 */
	private byte[] collectChosenIndices()
	{
		byte[] resIndex = null;
		int num = 0;
		
		for (int i = 0; i < itemCounts.length; i++)
		{
			if (itemCounts[i] > 0)
				num++;
		}
		
		if (num <= 0)
			return null;
		
		resIndex = new byte[num];
		
		for (int i = 0, k = 0; i < itemCounts.length; i++)
		{
			if (itemCounts[i] > 0)
			{
				resIndex[k] = (byte) i;
				k++;
			}
		}
		
		return resIndex;
	}
	
	/**
	 * 检查购买：0 可以购买，1 金钱不足，2 背包不足，3 两者都不足，-1 未选物品
	 */
	public final int checkPurchase()
	{
		sellIndices = null;
		sellIndices = collectChosenIndices();
		
		if (sellIndices != null)
		{
			int total = 0;
			
			// The total price is the sum of speedScaled × chosen count over the chosen items.
			for (int i = 0; i < sellIndices.length; i++)
				total += sellItems[sellIndices[i]].speedScaled * itemCounts[sellIndices[i]];
			
			boolean goldOk = Game.instance.currentPlayer.gold >= total;
			
			boolean slotOk;
			
			// The bag is treated as 24 slots, and the purchase fails once needed + carried reaches
			// 24. For example, 22 carried plus 2 non-stacking items gives 24, so slotOk is false.
			if (carriedCount < 24)
			{
				int needed = 0;
				slotOk = true;
				for (int i = 0; i < sellIndices.length; i++)
				{
					PlayerCharacter hero = Game.instance.currentPlayer;
					ItemInfo item = sellItems[sellIndices[i]];
					int newSlots;
					// 可叠加物品先补满已有的同类格子
					stack:
					{
						if (ItemInfo.isUsable(item))
						{
							// Stackable items first fill matching stacks that are below 100. If
							// the sum stays under 100 no new slot is needed; otherwise the stack
							// tops out at 99 and the rest carries on. For example, a stack of 90
							// plus 15 gives 105, so 6 remain.
							int remainingQty = itemCounts[sellIndices[i]];
							short targetItemId = item.itemId;
							
							for (int j = 0; j < hero.bag.length; j++)
							{
								if (hero.bag[j] != null && hero.bag[j].itemId == targetItemId && hero.bag[j].count < 100)
								{
									if (remainingQty <= 0)
									{
										newSlots = 0;
										break stack;
									}
									int after = hero.bag[j].count + remainingQty;
									if (after < 100)
									{
										newSlots = 0;
										break stack;
									}
									remainingQty = after - 99;
								}
							}
							// Whatever quantity still remains after all matching stacks is counted
							// as one new slot.
							newSlots = remainingQty <= 0 ? 0 : 1;
						}
						else
						{
							newSlots = 1;
						}
					}
					needed += newSlots;
					if (needed + carriedCount >= 24)
					{
						slotOk = false;
						break;
					}
				}
			}
			else
				slotOk = false;
			
			// Gold and space are combined into a result: 0 means both are fine, 3 neither, 1 gold
			// only, 2 space only.
			if (goldOk && slotOk)
				return 0;
			if (!goldOk && !slotOk)
				return 3;
			if (!goldOk)
				return 1;
			return 2;
		}
		
		return -1;
	}
	
	/**
	 * 写入购买列表
	 */
	public final void writeBuyList(DataBuffer outStream)
	{
		byte[] indices;
		
		// Nothing is written, not even a count, when no item is chosen.
		if ((indices = collectChosenIndices()) != null)
		{
			int size = indices.length;
			
			outStream.writeShort((short) size);
			
			for (int j = 0; j < size; j++)
			{
				outStream.writeShort(sellItems[indices[j]].itemId);
				
				outStream.writeShort(itemCounts[indices[j]]);
			}
		}
	}
	
	/**
	 * 设置购买数量，返回1成功，0数量无效
	 */
	public final int setBuyCount(int num)
	{
		byte selectedIndex = Game.instance.chatState.selectedItemIndex;
		
		// Accepts 1 to 65535 and adds only the change to totalValue at the buy price. Going from 2
		// to 5 at price 30 adds 90.
		if (num > 0 && num < 65536)
		{
			int diff = num - itemCounts[selectedIndex];
			
			totalValue += diff * sellItems[selectedIndex].speedScaled;
			
			itemCounts[selectedIndex] = (short) num;
			
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * 设置出售数量，返回1成功，0数量无效，2超过持有数量
	 */
	public final int setSellCount(int num)
	{
		byte selectedIndex = Game.instance.chatState.selectedItemIndex;
		
		if (num <= 0)
			return 0;
		
		// A sale cannot exceed the quantity held, and the total changes by the difference at the
		// sell price, speed.
		if (num > sellItems[selectedIndex].count)
			return 2;
		
		int diff = num - itemCounts[selectedIndex];
		
		totalValue += diff * sellItems[selectedIndex].speed;
		
		itemCounts[selectedIndex] = (short) num;
		
		return 1;
	}
	
	/**
	 * 准备出售：有附加属性的物品进入确认界面，否则直接发送出售请求
	 */
	public final int prepareSale()
	{
		sellIndices = null;
		sellIndices = collectChosenIndices();
		
		if (sellIndices != null)
		{
			Game.instance.chatState.saleItems = null;

			byte[] indices = sellIndices;

			byte[] keep = new byte[indices.length];
			int goodsSize = 0;
			
			for (int i = 0; i < keep.length; i++)
			{
				ItemInfo item = sellItems[indices[i]];
				
				// Items with at least two properties need the confirmation screen; the rest are
				// marked -1 and left out of saleItems.
				if (item.properties.length >= 2)
				{
					keep[i] = indices[i];
					goodsSize++;
				}
				else
				{
					keep[i] = -1;
				}
			}
			
			ItemInfo[] goods = null;
			
			if (goodsSize > 0)
			{
				goods = new ItemInfo[goodsSize];
				for (int i = 0, j = 0; i < keep.length; ++i)
				{
					if (keep[i] != -1)
					{
						goods[j] = sellItems[keep[i]];
						j++;
					}
				}
			}
			
			Game.instance.chatState.saleItems = goods;
			
			// With such items the game goes to state 54. Otherwise the sale request (packet 50) is
			// sent at once and a wait message is shown. Both paths return 0.
			if (Game.instance.chatState.saleItems != null && Game.instance.chatState.saleItems.length > 0)
				Game.instance.setState((byte) 54, false);
			else
			{
				NetworkClient.getInstance().sendPacket(50);
				Game.instance.setWaitMessage(true, "正在出售物品请稍候.");
			}
									
			return 0;
		}
		
		return -1;
	}
	
	/**
	 * 出售物品后刷新背包
	 */
	public final void applySale()
	{
		// Relies on sellIndices from prepareSale.
		int size = sellIndices.length;	
		byte[] serverFlags = new byte[itemCounts.length];
		ItemInfo item;
		
		for (int i = 0; i < serverFlags.length; i++)
			serverFlags[i] = 0;
		
		for (int index = 0; index < size; index++)
		{
			item = sellItems[sellIndices[index]];
			
			// A partial sale of a usable item reduces its stack. A sale of the whole quantity, or
			// of any other item, empties the item's bag slot.
			if (ItemInfo.isUsable(item) && itemCounts[sellIndices[index]] < item.count)
			{
				Game.instance.currentPlayer.bag[item.bagSlot].count -= itemCounts[sellIndices[index]];
			}
			else
			{
				// 全部卖出则移除该格
				Game.instance.currentPlayer.bag[item.bagSlot] = null;
				serverFlags[sellIndices[index]] = -1;
			}
		}
	}
	
	/**
	 * 释放交易界面使用的资源
	 */
	public final void releaseTrade()
	{
		sellItems = null;
		itemCounts = null;
		sellIndices = null;
		totalValue = 0;
		carriedCount = 0;
		
		// The trade arrays are released before asking the VM to collect them.
		System.gc();
	}
	
	/**
	 * 选中交易物品；buyState 为0时发送请求
	 */
	public final void selectTradeItem(int buyState, int index)
	{
		// With buyState 0 the selection is cleared and packet 48 is requested; otherwise the
		// chosen item opens state 46.
		if (buyState == 0)
		{
			Game.instance.selectedIndex = -1;
			NetworkClient.getInstance().sendPacket(48);
			
			return;
		}
		
		Game.instance.chatState.selectedItem = sellItems[index];

		Game.instance.setState((byte) 46, false);
	}
	
	/**
	 * 写入出售列表
	 * @param outStream
	 */
	public final void writeSellList(DataBuffer outStream)
	{
		if (sellIndices != null)
		{
			int size = sellIndices.length;
			
			outStream.writeShort((short) size);
			
			for (int i = 0; i < size; i++)
			{
				// Each sold item is written as its serial number as a string, then item id and
				// quantity, in sellIndices order.
				outStream.writeString(String.valueOf(sellItems[sellIndices[i]].serialNumber));
				
				outStream.writeShort(sellItems[sellIndices[i]].itemId);
				
				outStream.writeShort(itemCounts[sellIndices[i]]);
			}
		}
	}
	
	/**
	 * 构建回复请求队列首条（"名字;id"）的数据包
	 */
	public static byte[] buildInviteReply(int opcode)
	{
		DataBuffer outStream = new DataBuffer();
		outStream.writeShort((short) opcode);		
		outStream.writeLong(Game.instance.roleId);
		
		// The first invite is stored as "name;id". For example, "abc;42" sends id 42 and name
		// "abc". The entry stays in the queue.
		String msg = (String) Game.instance.chatState.invites.elementAt(0);
		
		long playerId = Long.parseLong(msg.substring(msg.indexOf(";") + 1, msg.length()));
		
		msg = msg.substring(0, msg.indexOf(";"));
		
		outStream.writeLong(playerId);
		
		outStream.writeString(msg);
		
		return outStream.toByteArray();
	}
	
	/**
	 * 构建告示消息的数据包
	 */
	public static byte[] buildNoticePacket(int opcode)
	{
		DataBuffer outStream = new DataBuffer();
		
		outStream.writeShort((short) opcode);
		
		// Layout: opcode, target id, then the notice text from chatState.
		outStream.writeLong(Game.instance.chatState.noticeTargetId);
		
		outStream.writeString(Game.instance.chatState.noticeText);
		
		return outStream.toByteArray();
	}
	
	/**
	 * 绘制暴击效果
	 */
	public final void drawCrit(Graphics graphics, int x, int y, boolean unused)
	{
		// Draws only frame 0, five pixels lower than the given y.
		DrawUtils.drawSpriteList(critImage, graphics, critFrames[0], critModules, x, y + 5, true);
	}
	
	/**
	 * 绘制技能背景效果
	 */
	public final void drawSkillBack(Graphics graphics, int x, int y, boolean unused)
	{
		// Draws only frame 0 of the skill background.
		DrawUtils.drawSpriteList(skillIcon, graphics, skillFrames[0], skillIndexData, x, y, true);
	}
	
	/** 绘制两行提示框 */
	private void drawPrompt(Graphics graphics, String title, String subtitle)
	{
		// With flag 27 set the box is a shaded 8 by 3 grid of 18 by 12 cells, which is exactly
		// DIALOG_WIDTH by DIALOG_HEIGHT (144 by 36); otherwise it is a solid fill of the same
		// size.
		if (Game.instance.getFlag(27))
		{
			drawShadeGrid(graphics, (Game.screenWidth >> 1) - (DIALOG_WIDTH >> 1), 62, 18, 12, 3, 8);
		}
		else
		{
			graphics.setColor(0);
			graphics.fillRect((Game.screenWidth >> 1) - (DIALOG_WIDTH >> 1), 62, DIALOG_WIDTH, DIALOG_HEIGHT);
		}
		graphics.setColor(16777215);

		// Anchor 33 (BOTTOM | HCENTER) puts the title's bottom at y 82, and anchor 17 (TOP |
		// HCENTER) puts the subtitle's top at y 80.
		graphics.drawString(title, Game.screenWidth >> 1, 82, 33);
		graphics.drawString(subtitle, Game.screenWidth >> 1, 80, 17);
	}
	
	/**
	 * 绘制选中NPC的提示框及采集奖励
	 */
	public final void drawNpcPrompt(Graphics graphics)
	{
		// Needs a picked NPC. The subtitle tells the player how to cancel while gatherState is 1.
		if (npcs == null || npcs.length <= 0 || pickedIndex < 0) return;

		drawPrompt(graphics, npcs[pickedIndex].name,
				Game.instance.chatState.gatherState == 1 ? "（按5键取消采集）" : "（按5或中间键）");
		
		// Rewards appear only when gatherState is 3 and there is at least one reward.
		if (Game.instance.chatState.gatherState > 0 && Game.instance.chatState.gatherState == 3 && Game.instance.chatState.rewardCount > 0)
		{
			// Reward texts move up one pixel per call and stop being drawn once rewardY drops to
			// 40; the counter keeps falling.
			if (Game.instance.chatState.rewardY > 40)
			{
				if (Game.instance.chatState.rewardSkillPoints > 0)
				{
					graphics.drawString(new StringBuffer().append("技能点+").append(Game.instance.chatState.rewardSkillPoints).toString(), 25, Game.instance.chatState.rewardY, 0);
				}
				
				if (Game.instance.chatState.rewardExp > 0)
				{
					graphics.drawString(new StringBuffer().append("经验+").append(Game.instance.chatState.rewardExp).toString(), 85, Game.instance.chatState.rewardY, 0);
				}
				
				for (int i = 0; i < Game.instance.chatState.rewardCount; i++)
				{
					// rewardItems[i][1] names the icon entry in iconIS and [0] is the quantity
					// shown after "x". Icons are placed 40 px apart from x 140.
					graphics.drawImage(DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(Game.instance.chatState.rewardItems[i][1]).append(".png").toString())), 140 + (i * 40),
										Game.instance.chatState.rewardY, 0);
					
					if (Game.instance.chatState.rewardItems[i][0] > 0)
					{
						graphics.drawString(new StringBuffer().append("x").append(Game.instance.chatState.rewardItems[i][0]).toString(), 165 + (i * 40), Game.instance.chatState.rewardY, 0);
					}
				}
			}
			
			Game.instance.chatState.rewardY--;
		}
	}
	
	/**
	 * 进入传送点的提示框
	 */
	public final void drawPortalPrompt(Graphics graphics)
	{
		// The portal's name comes from Game.instance.bannerText.
		drawPrompt(graphics, new StringBuffer().append("进入").append(Game.instance.bannerText).toString(), "（按5或中间键）");
	}
	
	/**
	 * 进入他人摊位的提示框
	 */
	public final void drawStallPrompt(Graphics graphics, int playerIndex)
	{
		drawPrompt(graphics, new StringBuffer().append("进入 ").append(playerIndex).append(" 的摊位").toString(), "（按5或中间键）");
	}
	
	/**
	 * 在小地图上绘制NPC位置及任务图标
	 */
	public final void drawMiniMapNpcs(Graphics graphics, int originX, int originY, int scaleX, int scaleY)
	{
		if (npcs == null || npcs.length <= 0)
			return;
		
		int len = npcs.length;
		
		// The three quest-state icons are loaded once; if loading fails, the entries stay null.
		if (hudIcons == null)
		{
			hudIcons = new Image[3];
			try
			{
				hudIcons[0] = Image.createImage("/lw.png");
				hudIcons[1] = Image.createImage("/hw.png");
				hudIcons[2] = Image.createImage("/ht.png");
			}
			catch (Exception e)
			{
			}
		}
		
		for (int i = 0; i < len; i++)
		{
			Npc npc = npcs[i];
			
			// NPC positions are scaled by 128 / scale. For example, pixelX 640 with scaleX 1024
			// gives 640 × 128 / 1024 = 80 px from originX.
			int imgX = originX + ((npc.pixelX << 7) / scaleX);
			int imgY = originY + ((npc.pixelY << 7) / scaleY);
			
			graphics.setColor(16777215);
			// Each NPC is a white 5 by 8 box with a grey outline, drawn just above its scaled
			// position.
			graphics.fillRect(imgX - 3, imgY - 10, 5, 8);
			
			graphics.setColor(6710886);
			graphics.drawRect(imgX - 3, imgY - 10, 5, 8);
			
			if (npc.menu != null)
			{
				int iconMapIdx;
				// Menu status 0 to 2 picks an icon drawn bottom-centred (anchor 33) above the box;
				// any other status draws none.
				switch (npc.menu.getStatus())
				{
					case 0:
						iconMapIdx = 0;
						break;
					case 1:
						iconMapIdx = 1;
						break;
					case 2:
						iconMapIdx = 2;
						break;
					default:
						iconMapIdx = -1;
						break;
				}
				
				if (iconMapIdx > -1)
					graphics.drawImage(hudIcons[iconMapIdx], imgX, imgY - 12, 33);
			}
		}
	}
}
