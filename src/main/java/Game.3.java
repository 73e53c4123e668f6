/*
 * Paints and builds the game's full-screen UI states on one Canvas: a centred two-button message
 * box, a network-wait overlay, character creation, a scrolling help page and the account login
 * form. Screens are built lazily: while the shared camera field is null, a DialogScreen is created
 * and filled with TextButton2 panels from effectSet, and it is then painted on every frame. Login
 * reads an account name, a password and two remember flags from the "acount" record store, then
 * links the form widgets into a focus graph with setNeighbor. startGame and releaseResources
 * bracket play on a map: the first sends packet 190 and switches state, the second drops map
 * arrays, vectors and loader caches.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {
	public Image backgroundImage = DrawUtils.loadImage("/M.png");
	private static int frameDelay2 = 100;
	private static long lastTickTime = 0L;
	public static byte pendingAction = 0;
	public static byte direction = 1;
	private static int pendingCount = 0;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Static handle used by resetPendingState; it must be assigned before that call, or the call
	 * throws NullPointerException.
	 */
	public static Game instance;
	public int selectedIndex = -1;
	public ChoiceGroup choiceGroup = null;
	private int scrollX2 = 0;
	private int scrollY = 0;
	public byte selectedSlot = 0;
	private byte pageIndex = 0;
	public int cursor = 0;
	/**
	 * In drawMessageBox, 0 highlights the left button and any other value highlights the right
	 * one, so the initial 4 selects the right button.
	 */
	public int listIndex2 = 0x4;
	private int frameCount = 0;
	public PlayerCharacter[] characters = null;
	public PlayerCharacter currentPlayer = null;
	private String loadingText = "\u7f51\u7edc\u5904\u7406\u4e2d      ";
	String[] menuItems = null;
	public TextField chatField = null;
	private boolean inEdit = false;
	private boolean isBusy = false;
	private boolean inBattle = false;
	/**
	 * Eight arrow images for character creation, two per row: the left arrow at even index 2i and
	 * the right arrow at odd index 2i+1.
	 */
	private LoginMenuImage[] cursorItems;
	private TextButton[] buttons;
	private Checkbox[] checkBoxes;
	public boolean[][] flags;
	private TextButton2[] effectSet;
	/**
	 * Four creation choices: index 0 is passed through clampRole, index 1 equal to 1 gives gender
	 * 1 and anything else gives 2, index 2 feeds setPart, and indexes 2 and 3 are shown plus one.
	 */
	private byte[] appearance;
	public short[][] mapData;
	public short[][][] layerMap;
	/**
	 * The draw methods treat null as "build this screen", so it must be cleared when the screen
	 * changes, or the previous screen's widgets stay in use.
	 */
	private DialogScreen camera;
	public byte[] collision;
	private ColorRectWidget[] decorations;
	public String account;
	public String accountPassword;
	public String[] hints;
	private Button[] buttons2;
	public Vector effects;
	public Vector chatMessages;
	private String[] aboutLines;
	private byte aboutScroll;
	
	private boolean initialized = false;
	private TextField confirmPasswordField = null;

	// Drops the pending state held by the shared instance.
	public static void resetPendingState() {
		instance.pendingDialog = null;
		instance.pendingItems = null;
		instance.pendingMenu = null;
		instance.pendingList = null;
		instance.pendingLabel = null;
		instance.pendingTarget = null;
		instance.hasPending = false;
		instance.pendingStep = 0;
	}

	private void drawMessageBox(Graphics g, String message) {
		String[] lines = DrawUtils.splitEscapedText(16, message, 112);
		// One extra 20-pixel row holds the buttons; for example, 3 text lines give 4 rows and
		// height 80, and on 240x320 the box lands at x=(240-140)/2=50, y=(320-80)/2=120.
		int messageLines = lines.length + 1;
		int messageHeight = messageLines * 20;
		int messageWidth = 140;
		int messageX = (screenWidth - messageWidth) / 2;
		int messageY = (screenHeight - messageHeight) / 2;
		// Two nested frames, 148 and 144 wide, leave a 4-pixel and a 2-pixel margin around the
		// 140-wide content area.
		BoxPainter.drawFrame(g, messageX - 4, messageY - 4, 148, messageHeight + 8, 0, 9141857);
		BoxPainter.drawFrame(g, messageX - 2, messageY - 2, 144, messageHeight + 4, 0, 15723229);
		// Two 68x18 button cells sit on the row after the last text line, the second offset by 70.
		BoxPainter.drawFrame(g, messageX + 1, messageY + 1 + lines.length * 20, 68, 18, 13221017, 13221017);
		BoxPainter.drawFrame(g, messageX + 1 + 70, messageY + 1 + lines.length * 20, 68, 18, 13221017, 13221017);
		g.setColor(0);
		g.drawString("\u786e\u5b9a", messageX + 2 + 10, messageY + lines.length * 20 + 2, 20);
		g.drawString("\u53d6\u6d88", messageX + 70 + 2 + 10, messageY + lines.length * 20 + 2, 20);
		// The selected cell is redrawn as a 70x20 frame, and its label is repainted in white over
		// the black one drawn just above.
		if (this.listIndex2 == 0) {
			BoxPainter.drawFrame(g, messageX, messageY + lines.length * 20, 70, 20, 16777215, 12815876);
			g.setColor(16777215);
			g.drawString("\u786e\u5b9a", messageX + 2 + 10, messageY + lines.length * 20 + 2, 20);
		} else {
			BoxPainter.drawFrame(g, messageX + 70, messageY + lines.length * 20, 70, 20, 16777215, 12815876);
			g.setColor(16777215);
			g.drawString("\u53d6\u6d88", messageX + 70 + 2 + 10, messageY + lines.length * 20 + 2, 20);
		}
		// The colour is reset to black because the highlight branch left it white; anchor 20 is
		// TOP|LEFT.
		g.setColor(0);
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], messageX + 6, messageY + i * 20 + 2, 20);
		}
	}

	/**
	 * Re-splits the text with the same wrapping parameters drawMessageBox uses, and zeroes
	 * scrollX2 so any scrolling restarts from the start.
	 */
	public final void setWaitMessage(boolean isWaiting, String message) {
		this.isBusy = isWaiting;
		this.loadingText = message;
		this.scrollX2 = 0;
		this.menuItems = DrawUtils.splitEscapedText(16, this.loadingText, 112);
	}

	/**
	 * Unlike setWaitMessage alone, this also raises inBattle; hideNetworkWait clears both flags
	 * and additionally zeroes frameCount.
	 */
	public final void showNetworkWait() {
		this.setWaitMessage(true, "\u7f51\u7edc\u5904\u7406\u4e2d");
		this.inBattle = true;
		this.isBusy = true;
		this.scrollX2 = 0;
	}

	public final void hideNetworkWait() {
		this.inBattle = false;
		this.isBusy = false;
		this.scrollX2 = 0;
		this.frameCount = 0;
	}

	private void drawCreateRole(Graphics g) {
		// Widgets are built only on the first frame of this screen; later frames only paint.
		if (this.camera == null) {
			Game r = this;
			this.camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
			r.effectSet[0] = new TextButton2(5, 13, 120, 25, "\u521b \u5efa \u89d2 \u8272", 0, (byte) 3, (byte) 3, false);
			r.effectSet[1] = new TextButton2(22, 53, 196, 219, "", 0, (byte) 7, (byte) 3, false);
			r.effectSet[2] = new TextButton2(25, 63, 190, 199, "", 0, (byte) 8, (byte) 3, true);
			// appearance is defaulted only when null, so choices survive a rebuild of the screen.
			if (this.appearance == null) {
				this.appearance = new byte[4];
				this.appearance[0] = 1;
				this.appearance[1] = 1;
				this.appearance[2] = 0;
				this.appearance[3] = 0;
			}
			// Choosing slot 1 while slot 0 is empty falls back to slot 0, so the first slot is
			// filled first.
			if (this.selectedSlot == 1 && this.characters[0] == null) {
				this.selectedSlot = 0;
			}
			this.characters[this.selectedSlot] = null;
			this.characters[this.selectedSlot] = new PlayerCharacter();
			this.characters[this.selectedSlot].name = "";
			this.characters[this.selectedSlot].mode = Game.clampRole((int) this.appearance[0]);
			this.characters[this.selectedSlot].gender = this.appearance[1] == 1 ? (byte) 1 : 2;
			// Setup order: ids are cleared, base fields copied, part 17 reset to 0 and then set to
			// the hair index plus one (appearance[2]=0 gives 1), then finishSetup runs.
			PlayerCharacter.clearIds();
			this.characters[this.selectedSlot].copyBaseFields();
			this.characters[this.selectedSlot].setPart((short) 17, (short) 0);
			this.characters[this.selectedSlot].setPart((short) 17, (byte) (this.appearance[2] + 1));
			this.characters[this.selectedSlot].finishSetup();
			// i<<1 is 2i; row i gets a left arrow at x=105 and a right arrow at x=192, at
			// y=150+23i, so row 3 sits at y=219.
			for (int i = 0; i < 4; ++i) {
				this.cursorItems[i << 1] = new LoginMenuImage(false, true, 105, 150 + i * 23);
				this.cursorItems[(i << 1) + 1] = new LoginMenuImage(false, false, 192, 150 + i * 23);
			}
			// Only the first row's arrows start highlighted, matching pageIndex 0.
			this.cursorItems[0].setHighlighted(true);
			this.cursorItems[1].setHighlighted(true);
			this.pageIndex = 0;
			this.camera.addChildren(this.effectSet);
		}
		this.camera.paint(g);
		DrawUtils.drawFramedBox(g, 85, 70, 70, 70, 12629402, 12629402);
		// The last argument is 7 for gender 2 and 3 otherwise.
		this.characters[this.selectedSlot].renderAt(g, 120, 128, this.characters[this.selectedSlot].gender == 2 ? 7 : 3);
		int count = 0;
		// The focused row gets the highlight colours and continue skips the normal ones; pageIndex
		// 4 instead highlights the wide name row at y=238.
		for (int row = 0; row < 4; ++row) {
			if (this.pageIndex == row) {
				DrawUtils.drawFramedBox(g, 35, 146 + row * 22, 65, 20, 16777215, 12815876);
				DrawUtils.drawFramedBox(g, 126, 146 + row * 22, 65, 20, 16777215, 12815876);
				continue;
			}
			DrawUtils.drawFramedBox(g, 35, 146 + row * 22, 65, 20, 10849635, 13809284);
			DrawUtils.drawFramedBox(g, 126, 146 + row * 22, 65, 20, 10849635, 13809284);
		}
		// Each label pair is white when its row is focused and black otherwise; anchor 17 is
		// TOP|HCENTER, so x is the text centre.
		g.setColor(this.pageIndex == 0 ? 16777215 : 0);
		g.drawString("\u804c\u4e1a", 66, 148, 17);
		g.drawString(PlayerCharacter.jobName(Game.clampRole((int) this.appearance[0])), 156, 148, 17);
		g.setColor(this.pageIndex == 1 ? 16777215 : 0);
		g.drawString("\u6027\u522b", 66, 170, 17);
		g.drawString(this.appearance[1] == 1 ? "\u7537" : "\u5973", 156, 170, 17);
		g.setColor(this.pageIndex == 2 ? 16777215 : 0);
		g.drawString("\u5934\u53d1", 66, 192, 17);
		g.drawString("\u5934\u53d1" + (this.appearance[2] + 1), 155, 192, 17);
		g.setColor(this.pageIndex == 3 ? 16777215 : 0);
		g.drawString("\u773c\u775b", 66, 214, 17);
		g.drawString("\u773c\u775b" + (this.appearance[3] + 1), 155, 214, 17);
		if (this.pageIndex == 4) {
			DrawUtils.drawFramedBox(g, 42, 238, 156, 20, 16777215, 12815876);
			g.setColor(16777215);
		} else {
			DrawUtils.drawFramedBox(g, 42, 238, 156, 20, 10849635, 13809284);
			g.setColor(0);
		}
		g.drawString("\u8f93\u5165\u89d2\u8272\u540d\u79f0", 120, 240, 17);
		for (int i = 0; i < 8; ++i) {
			this.cursorItems[i].paint(g);
		}
	}

	public final void startGame() {
		NetworkClient.getInstance().sendPacket(190);
		// The chat vector (capacity 5, growth 2) is created only when missing, so history kept
		// from before is not lost.
		this.clearUnits();
		if (this.chatMessages == null) {
			this.chatMessages = new Vector(5, 2);
		}
		this.currentPlayer.updateSprite();
		Game.setScroll(0x1e, 0x21);
		this.setState((byte) 0x1e, false);
		if (this.inEdit) {
			// When inEdit is set, the layout height shrinks by 0x6e (110), for example 320 to 210.
			this.computeLayout(screenWidth, screenHeight - 0x6e);
		}
	}
	public final void releaseResources() {
		// Map arrays, vectors and loader caches are all dropped here; startGame recreates the chat
		// vector if it is still null.
		Camera.releaseMap();
		if (this.chatMessages != null) {
			this.chatMessages.removeAllElements();
			this.chatMessages = null;
		}
		ResourceLoader.getInstance().clearPending();
		ResourceLoader.getInstance().clear();
		if (this.effects != null) {
			this.effects.removeAllElements();
			this.effects = null;
		}
		this.mapData = null;
		this.layerMap = null;
		this.collision = null;
		this.flags = null;
		this.hints = null;
		GameHud.getInstance().animFrameIndex = null;
		GameHud.getInstance().clearNpcList();
		// Only a hint to the VM after the references above are dropped.
		System.gc();
	}

	private void resetAndRelease() {
		this.releaseResources();
		// Also drops Camera's tile and overlay images, which releaseResources keeps.
		Camera.tileImage = null;
		Camera.overlayImage = null;
	}

	private void drawAboutScreen(Graphics g) {
		if (this.camera == null) {
			Game r = this;
			this.camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
			r.effectSet[0] = new TextButton2(5, 13, 120, 25, "\u5173 \u4e8e \u6e38 \u620f", 0, (byte) 3, (byte) 3, true);
			r.effectSet[1] = new TextButton2(4, 61, 232, 208, "", 0, (byte) 0, (byte) 0, true);
			this.aboutScroll = 0;
			this.aboutLines = new String[]{"\u793a\u4f8b\u5de5\u4f5c\u5ba4", "\u8363\u8a89\u51fa\u54c1", "\u7f51\u5740:", "www.studio.example", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000", "\u90ae\u7bb1\uff1a", "service@studio.example", "  ", "\u64cd\u4f5c\u65b9\u5f0f", "\u65b9\u5411\u952e\u65b9\u5f0f:", "\u5de6\u8f6f\u952e   \u7cfb\u7edf\u83dc\u5355", "\u53f3\u8f6f\u952e   \u5468\u56f4\u73a9\u5bb6", "\u4e0a   \u524d\u8df3", "\u4e0b   \u5750\u4e0b", "\u5de6   \u5411\u5de6\u8d70", "\u53f3   \u5411\u53f3\u8d70", "\u4e2d   \u666e\u901a\u653b\u51fb", "123456   \u6280\u80fd\u5feb\u6377\u952e", "0   \u804a\u5929\u9891\u9053", "\u6570\u5b57\u952e\u65b9\u5f0f:", "\u5de6\u8f6f\u952e   \u7cfb\u7edf\u83dc\u5355", "\u53f3\u8f6f\u952e   \u5468\u56f4\u73a9\u5bb6", "\u4e0a   \u4e0a\u8df3", "\u4e0b   \u5750\u4e0b", "\u5de6   \u5411\u5de6\u8d70", "\u53f3   \u5411\u53f3\u8d70", "\u4e2d   \u666e\u901a\u653b\u51fb", "1   \u5de6\u8df3", "2   \u4e0a\u8df3", "3   \u53f3\u8df3", "4   \u5411\u5de6\u8d70", "5   \u666e\u901a\u653b\u51fb", "6   \u5411\u53f3\u8d70", "8   \u5750\u4e0b", "*   \u7ec4\u5408\u6280\u80fd\u5feb\u6377\u952e", "0   \u804a\u5929\u9891\u9053"};
			this.camera.addChildren(this.effectSet);
		}
		this.camera.paint(g);
		int lineIndex = 0;
		g.setColor(0);
		int row = 0;
		// Shows at most 10 lines starting at aboutScroll and stops early at the list end; with 37
		// lines and aboutScroll 30, 7 rows are drawn, at y=63+20*row.
		while (row < 10 && (lineIndex = this.aboutScroll + row) < this.aboutLines.length) {
			g.drawString(this.aboutLines[lineIndex], 6, 63 + row * 20, 20);
			++row;
		}
	}
	/**
	 * Returns 1, 2 or 3 unchanged and maps every other value to 1, so 0 or 4 becomes 1.
	 */
	private static byte clampRole(int v) {
		int result = 1;
		switch (v) {
			case 1: {
				result = 1;
				break;
			}
			case 2: {
				result = 2;
				break;
			}
			case 3: {
				result = 3;
				break;
			}
			default: {
				break;
			}
		}
		return (byte)result;
	}

	private void initLoginScreen() {
		// Both remember flags default to 1 when the store is empty or is not read.
		byte[] array = new byte[2];
		array[0] = 1;
		array[1] = 1;
		if (!this.initialized) {
			try {
				RecordStoreManager.openStore("acount");
				// Record 1 holds the two flags, records 2 and 3 hold the UTF-8 account and
				// password; a flag of 0 blanks the matching field.
				if (RecordStoreManager.getRecordCount("acount") > 0) {
					array = RecordStoreManager.getRecord2("acount", 1);
					this.account = new String(RecordStoreManager.getRecord2("acount", 2), "UTF-8");
					this.accountPassword = new String(RecordStoreManager.getRecord2("acount", 3), "UTF-8");
					if (array[0] == 0) {
						this.account = "";
					}
					if (array[1] == 0) {
						this.accountPassword = "";
					}
				} else {
					this.account = "";
					this.accountPassword = "";
				}
			} catch (Exception ex) {
			} finally {
				// The finally block closes the store on both the normal and the exception path.
				RecordStoreManager.closeStore("acount");
			}
		}
		this.initialized = false;
		// Unlike the other screens, login always builds a fresh DialogScreen instead of testing
		// camera for null.
		this.camera = new DialogScreen(0, 0, screenWidth, screenHeight, (byte) 0, true, true);
		this.effectSet[0] = new TextButton2(5, 13, 120, 25, "\u5e10 \u53f7 \u767b \u9646", 0, (byte) 3, (byte) 3, true);
		this.effectSet[1] = new TextButton2(2, 79, 236, 145, "", 0, (byte) 7, (byte) 3, false);
		this.effectSet[2] = new TextButton2(5, 89, 230, 126, "", 0, (byte) 8, (byte) 3, true);
		this.effectSet[3] = new TextButton2(7, 93, 44, 23, "\u5e10 \u53f7", 0, (byte) 0, (byte) 3, true);
		this.buttons2[0] = new Button(54, 93, 113, 23, 10, (byte) 0, this.account);
		this.buttons[0] = new TextButton(170, 93, 63, this.buttons2[0].height, "\u4fdd \u5b58", (byte) 0);
		// The checkbox starts checked when its stored flag is 1.
		this.checkBoxes[0] = new Checkbox(213, 97, 16, 15, array[0] == 1, (byte) 0);
		this.effectSet[4] = new TextButton2(this.effectSet[3].x, this.effectSet[3].y + this.effectSet[3].height + 1, this.effectSet[3].width, this.effectSet[3].height, "\u5bc6 \u7801", 0, (byte) 0, (byte) 3, true);
		// The password field sits directly under the account field at y + height + 1, so 93+23+1 =
		// 117.
		this.buttons2[1] = new Button(this.buttons2[0].x, this.buttons2[0].y + this.buttons2[0].height + 1, this.buttons2[0].width, this.buttons2[0].height, 10, (byte) 1, this.accountPassword);
		this.buttons[1] = new TextButton(this.buttons[0].x, this.buttons[0].y + this.buttons[0].height + 1, this.buttons[0].width, this.buttons[0].height, "\u4fdd \u5b58", (byte) 0);
		this.checkBoxes[1] = new Checkbox(this.checkBoxes[0].x, this.checkBoxes[0].y + this.checkBoxes[0].height + 9, this.checkBoxes[0].width, this.checkBoxes[0].height, array[1] == 1, (byte) 0);
		// buttons[2..5] form a 2x2 grid of 111x21 buttons: the first column at x=7, the second at
		// 7+111+3 = 121, the rows at y=117+23+3 = 143 and 143+21+2 = 166.
		this.buttons[2] = new TextButton(this.effectSet[4].x, this.effectSet[4].y + this.effectSet[4].height + 3, 111, 21, "\u767b \u9646 \u6e38 \u620f", (byte) 0);
		this.buttons[3] = new TextButton(this.buttons[2].x + this.buttons[2].width + 3, this.buttons[2].y, this.buttons[2].width, this.buttons[2].height, "\u6ce8 \u518c \u5e10 \u53f7", (byte) 0);
		this.buttons[4] = new TextButton(this.buttons[2].x, this.buttons[2].y + this.buttons[2].height + 2, this.buttons[2].width, this.buttons[2].height, "\u4fee \u6539 \u5bc6 \u7801", (byte) 0);
		this.buttons[5] = new TextButton(this.buttons[3].x, this.buttons[3].y + this.buttons[3].height + 2, this.buttons[3].width, this.buttons[3].height, "\u53d6 \u56de \u5bc6 \u7801", (byte) 0);
		// buttons[6] is placed absolutely at (40,190), below the grid.
		this.buttons[6] = new TextButton(40, 190, 151, 20, "\u514d\u6ce8\u518c\u4f53\u9a8c\u6e38\u620f", (byte) 0);
		DialogScreen.show(this.buttons[2]);
		this.camera.addChildren(this.effectSet);
		this.camera.addChildren(this.decorations);
		this.camera.addChildren(this.buttons2);
		this.camera.addChildren(this.buttons);
		this.camera.addChildren(this.checkBoxes);
		// By the coordinates, direction 3 links to the widget below, 1 to the widget on the right
		// and 2 to the one above; the last argument is false only for links touching buttons[6] or
		// buttons[7].
		this.buttons2[0].setNeighbor(this.buttons2[1], (byte) 3, true);
		this.buttons2[0].setNeighbor(this.buttons[0], (byte) 1, true);
		this.buttons2[1].setNeighbor(this.buttons[1], (byte) 1, true);
		this.buttons2[1].setNeighbor(this.buttons[2], (byte) 3, true);
		this.buttons[2].setNeighbor(this.buttons[3], (byte) 1, true);
		this.buttons[2].setNeighbor(this.buttons[4], (byte) 3, true);
		this.buttons[4].setNeighbor(this.buttons[5], (byte) 1, true);
		this.buttons[3].setNeighbor(this.buttons[5], (byte) 3, true);
		this.buttons[5].setNeighbor(this.buttons[6], (byte) 3, false);
		this.buttons[4].setNeighbor(this.buttons[6], (byte) 3, false);
		this.buttons[6].setNeighbor(this.buttons[4], (byte) 2, false);
		this.buttons[0].setNeighbor(this.buttons[1], (byte) 3, true);
		this.buttons[1].setNeighbor(this.buttons[3], (byte) 3, true);
		this.buttons[6].setNeighbor(this.buttons[7], (byte) 3, false);
		// Numbers the buttons array via assignIndexes, starting at 0, after all widgets have been
		// created and added.
		DialogScreen.assignIndexes(this.buttons, 0);
	}
}
