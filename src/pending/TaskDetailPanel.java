/*
 * Loads one task's details from a DataReader and draws them as a scrolling panel of description,
 * completion conditions and rewards, with two action buttons below. handleKey turns key codes into
 * scrolling, button focus and screen changes. load must run before resetState, which copies the
 * loaded array lengths into the counts that paint and handleKey use for layout. Button labels and
 * what the confirm key does depend on whether GameCanvas is in state 55 or 44.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskDetailPanel {
	/**
	 * Set only by the constructor and returned unchanged by getTaskId.
	 */
	private int taskId;

	private String title;

	/**
	 * A value of 1 means one condition line with no values; any other value reads a counted list
	 * of conditions with value pairs, and paint picks its line format the same way.
	 */
	private byte taskState;

	private int descriptionCount;

	private String[] descriptionLines;

	private int conditionState;

	private int conditionCount;

	private String[] conditionNames;

	/**
	 * Each row holds two bytes, shown as first/second, and a condition counts as met when they are
	 * equal; left unset when taskState is 1.
	 */
	private byte[][] conditionValues;

	private int rewardCount;

	public TaskDetailPanel(int id) {
		taskId = id;
	}

	/**
	 * Reads in a fixed stream order: title, state byte, conditions, rewards, bonus lines, then
	 * description text. The catch also covers a negative count byte used as an array size, and
	 * fields assigned before the failure keep their new values.
	 */
	public final int load(DataReader reader) {
		/**
		 * 
		 * 
		 * 返回0为读取失败 1为条件未全部完成 2为条件全部完成
		 * 
		 */
		try {
			title = reader.readString();
			taskState = reader.readByte();
			switch (taskState) {
			case 1:
				conditionNames = new String[1];
				conditionNames[0] = reader.readString();

				// Inside this case taskState is always 1, so this always yields 1.
				conditionState = taskState == 1 ? 1 : 2;
				break;

			default:
				byte b = reader.readByte();
				conditionNames = new String[b];
				conditionValues = new byte[b][2];
				for (int i = 0; i < b; i++) {
					conditionNames[i] = reader.readString();
					conditionValues[i][0] = reader.readByte();
					conditionValues[i][1] = reader.readByte();
				}
				if (taskState != 1) {
					int i = 0;
					// Stops at the first pair whose bytes differ: pairs (3,5),(2,2) stop at i=0
					// and give 1, pairs (2,2),(4,4) run to i=2 and give 2, and an empty list gives
					// 2.
					for (; i < conditionValues.length
							&& conditionValues[i][0] == conditionValues[i][1]; i++) {
					}
					conditionState = i < conditionValues.length ? 1 : 2;
				}
			}
			byte b = reader.readByte();
			// Columns hold the first int, the byte, and an icon number; icon 12, for example,
			// loads entry "12.png" from "/iconIS.ddt".
			rewards = new int[b][3];
			rewardNames = new String[b];
			rewardIcons = new Image[b];
			for (int i = 0; i < b; i++) {
				rewards[i][0] = reader.readInt();
				rewardNames[i] = reader.readString();
				rewards[i][1] = reader.readByte();
				rewards[i][2] = reader.readInt();
				rewardIcons[i] = ResourceLoader.createImage(ResourceLoader.loadFromPack("/iconIS.ddt", rewards[i][2]
						+ ".png"));
			}
			b = reader.readByte();
			bonusNames = new String[b];
			for (int i = 0; i < b; i++) {
				String value = reader.readString();
				bonusNames[i] = GameCanvas.formatText(value);
			}

			// The number of lines returned here becomes descriptionCount in resetState.
			descriptionLines = ResourceLoader.splitLines(16, reader.readString(), 176);
		} catch (Exception e) {
			return 0;
		}

		return conditionState;
	}

	public final int getTaskId() {
		return taskId;
	}

	public final String getTitle() {
		return title == null ? "" : title;
	}

	/**
	 * Dereferences the four arrays filled by load, so it must follow a load that reached the
	 * description text; paint and handleKey see zero counts until it runs.
	 */
	public final void resetState() {
		buttonIndex = 0;
		descriptionCount = descriptionLines.length;
		conditionCount = conditionNames.length;
		// Reward and bonus lines share one count, so the button row is placed below both.
		rewardCount = rewardNames.length + bonusNames.length;

		pageOffset = 0;
		focusRow = 0;
		scrollOffset = 0;
	}

	private int[][] rewards;

	private String[] rewardNames;

	private Image[] rewardIcons;

	private String[] bonusNames;

	/**
	 * 0 focuses the left button at x 6, 1 the right button at x 102.
	 */
	private int buttonIndex;

	private int focusRow;

	private int scrollOffset;

	/**
	 * Rows scrolled; paint moves every content row up by 20 pixels per step.
	 */
	private int pageOffset;

	public final void paint(Graphics g) {
		g.setColor(GameCanvas.screen.skin.backgroundColor);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GraphicsUtil.drawFrame(g, 1, GraphicsUtil.offsetY + 25, 173, 162,
				GameCanvas.screen.skin.borderColor, GameCanvas.screen.skin.panelColor);
		// One row per line plus 3 and 1, matching the three headings and the button row drawn
		// below; handleKey computes the same value.
		int rowCount = descriptionCount + conditionCount + rewardCount + 3 + 1;
		GameCanvas.screen.skin.drawScrollBar(g, 163, GraphicsUtil.offsetY + 18 + 25,
				124, rowCount - 8, rowCount <= 8, 1);
		// With offsetY 0 and pageOffset 1 this heading frame sits at y 44 - 20 = 24.
		GraphicsUtil.drawFrame(g, 5, GraphicsUtil.offsetY + 16 + 28 - 20 * pageOffset, 70, 16, 13221017, 13221017);
		g.setColor(0);
		g.drawString("任务描述", 17, GraphicsUtil.offsetY + 17
				+ 28 - 20 * pageOffset, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < descriptionCount; i++) {
			g.setColor(0);
			// Description line i is drawn at offsetY + 62 + 16i before the scroll shift.
			g.drawString(descriptionLines[i], 4, GraphicsUtil.offsetY + 42 + 20
					+ (i << 4) - 20 * pageOffset, Graphics.TOP | Graphics.LEFT);
		}
		GraphicsUtil.drawFrame(g, 5, GraphicsUtil.offsetY + 58 + descriptionCount * 18 - 20 * pageOffset,
				70, 16, 13221017, 13221017);
		g.setColor(0);
		g.drawString("完成条件", 17, GraphicsUtil.offsetY + 59 - 20 * pageOffset + descriptionCount
				* 18, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < conditionCount; i++) {
			if (taskState == 1) {
				g.drawString(conditionNames[i], 11, 71 - 20 * pageOffset + 1 + descriptionCount
						* 20 + i * 18 + GraphicsUtil.offsetY,
						Graphics.TOP | Graphics.LEFT);
			} else {
				// A condition with values 3 and 5 is shown as its name, a full-width space, then
				// "3/5".
				g.drawString(conditionNames[i] + "　" + conditionValues[i][0]
						+ "/" + conditionValues[i][1], 11, 71 - 20 * pageOffset + 1
						+ descriptionCount * 20 + i * 18 + GraphicsUtil.offsetY,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		GraphicsUtil.drawFrame(g, 5, GraphicsUtil.offsetY + 79 - 20 * pageOffset + descriptionCount * 18
				+ (conditionCount << 4), 70, 16, 13221017, 13221017);
		g.setColor(0);
		g.drawString("任务奖励", 11, GraphicsUtil.offsetY + 78 + 1 - 20 * pageOffset + descriptionCount
				* 18 + conditionCount * 18, Graphics.TOP | Graphics.LEFT);
		int lineCount = rewardNames.length;
		for (int i = 0; i < lineCount; i++) {
			// Each reward row is 18 pixels high, with the icon at x 6 and the name at x 36.
			g.drawImage(rewardIcons[i], 6, GraphicsUtil.offsetY + 97 - 20 * pageOffset + descriptionCount
					* 18 + conditionCount * 18 + i * 18,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.drawString(rewardNames[i], 36, GraphicsUtil.offsetY + 97 - 20 * pageOffset + descriptionCount
					* 18 + conditionCount * 18 + i * 18,
					Graphics.TOP | Graphics.LEFT);
		}
		lineCount = bonusNames.length;
		for (int i = 0; i < lineCount; i++) {
			g.setColor(0);
			g.drawString(bonusNames[i], 36, GraphicsUtil.offsetY + 96 - 20 * pageOffset + rewardNames.length
					* 18 + descriptionCount * 18 + conditionCount * 18 + i * 18,
					Graphics.TOP | Graphics.LEFT);
		}
		// Both buttons are drawn in the plain style first, then the focused one is redrawn over it
		// in the focus style.
		drawButton(g, 6, GraphicsUtil.offsetY + 96 - 2 - 20 * pageOffset + descriptionCount * 18
				+ conditionCount * 18 + rewardCount * 18, 1);
		drawButton(g, 102, GraphicsUtil.offsetY + 96 - 2 - 20 * pageOffset + descriptionCount * 18
				+ conditionCount * 18 + rewardCount * 18, 1);
		g.setColor(0);
		if (buttonIndex == 0)
			drawButton(g, 6, GraphicsUtil.offsetY + 96 - 2 - 20 * pageOffset + descriptionCount * 18
					+ conditionCount * 18 + rewardCount * 18, 0);
		else
			drawButton(g, 102, GraphicsUtil.offsetY + 96 - 2 - 20 * pageOffset + descriptionCount * 18
					+ conditionCount * 18 + rewardCount * 18, 0);
		g.setColor(0);

		// State 55 labels the buttons accept and cancel; any other state labels them abandon and
		// back.
		g.drawString(GameCanvas.getState() == 55 ? "接受"
				: "放弃", 19, GraphicsUtil.offsetY + 95 - 20 * pageOffset + descriptionCount * 18
				+ conditionCount * 18 + rewardCount * 18,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(GameCanvas.getState() == 55 ? "取消"
				: "返回", 115, GraphicsUtil.offsetY + 95 - 20 * pageOffset + descriptionCount * 18
				+ conditionCount * 18 + rewardCount * 18,
				Graphics.TOP | Graphics.LEFT);
		// The title bar and the edge strips are painted after the content so rows scrolled past
		// the panel are covered.
		GraphicsUtil.drawFrame(g, 1, GraphicsUtil.offsetY + 25, 173, 18, GameCanvas.screen.skin.borderColor, GameCanvas.screen.skin.titleColor);
		GraphicsUtil.drawOutlinedString(g, title, 17, GraphicsUtil.offsetY + 25 + 2, 16777215,
				9007693);
		g.setColor(GameCanvas.screen.skin.backgroundColor);
		g.fillRect(0, 0, GameCanvas.screenWidth, 31);
		g.fillRect(0, 193, GameCanvas.screenWidth, 7);
		SoftKeyBar.getInstance().paint(g, (byte) 0);
	}

	/**
	 * Style 1 uses the button color, style 0 the focus color; any other style draws nothing.
	 */
	private static void drawButton(Graphics g, int x, int y, int style) {
		if (style == 1)
			GraphicsUtil.drawFrame(g, x, y, 49, 16, GameCanvas.screen.skin.buttonColor,
					GameCanvas.screen.skin.buttonColor);
		else if (style == 0)
			GraphicsUtil.drawFrame(g, x, y, 49, 16, GameCanvas.screen.skin.buttonFocusColor, GameCanvas.screen.skin.buttonFocusColor);
	}

	public final void handleKey(int key) {
		int rowCount = descriptionCount + conditionCount + rewardCount + 3 + 1;
		// Keys 5 and 6 both activate the focused button, and the action depends on the current
		// GameCanvas state.
		if (key == 6 || key == 5) {
			switch (GameCanvas.getState()) {
			case 55:
				if (buttonIndex == 0) {
					// Sends request 44 and shows the loading screen instead of changing state
					// here.
					Connection.getInstance().sendRequest(44);
					GameCanvas.screen.showLoading();
				} else if (buttonIndex == 1)
					GameCanvas.screen.setState((byte) 41, false);
				break;

			case 44:
				if (buttonIndex == 0) {
					// Abandoning goes through a confirm dialog that names the task title.
					GameCanvas.screen.showConfirm(true, "你要放弃"
							+ title + "吗？", 1);
				} else if (buttonIndex == 1)
					GameCanvas.screen.setState((byte) 43, false);
			}
		} else if (key == 1) {
			// Scrolls only when rows exceed 8; pageOffset stays within 0 to rowCount - 8, so 0 to 4 when
			// rowCount is 12.
			if (rowCount > 8) {
				pageOffset--;
				if (pageOffset < 0) {
					pageOffset = 0;
				}
			}
			if (focusRow > 0)
				focusRow--;
			else if (scrollOffset < 0)
				scrollOffset += 20;
		} else if (key == 2) {
			if (rowCount > 8) {
				pageOffset++;
				// With 3 description, 2 condition and 2 reward rows, rowCount is 11, so repeated
				// presses move pageOffset 0, 1, 2, 3 and then stay at 3.
				if (pageOffset > rowCount - 8) {
					pageOffset = rowCount - 8;
				}
			}
			if (focusRow < 8 && focusRow < rowCount - 1)
				focusRow++;
			else if (scrollOffset < rowCount - 9)
				scrollOffset -= 20;

			if (scrollOffset <= -20 * (rowCount - 9))
				scrollOffset = -20 * (rowCount - 8);
		} else if (key == 4) {
			// Key 4 focuses the right button and key 3 the left; neither wraps or toggles.
			buttonIndex = 1;
		} else if (key == 3) {
			buttonIndex = 0;
		} else if (key == 7) {
			// Key 7 leaves without sending anything; from state 55 it also resets the skin's
			// selectedIndex to 0.
			switch (GameCanvas.getState()) {
			case 55:
				GameCanvas.screen.setState((byte) 41, false);
				GameCanvas.screen.skin.selectedIndex = 0;
				break;

			case 44:
				GameCanvas.screen.setState((byte) 43, false);
				break;
			}
		}
	}
}
