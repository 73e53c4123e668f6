/*
 * Models one map monster: its combat stats, read in a fixed order from a DataBuffer, plus its
 * position, patrol range, animation state and a queue of pending actions. init must run first,
 * because it allocates the popups, effect animator and queue that update and draw use, and
 * setSprite must supply a sprite before any animation call. On each update a monster that is awake
 * either falls asleep when far from the local player or runs the AI for its current behavior. That
 * AI walks posX toward a separately set target point and chooses the next animation, after which
 * frames advance and three countdowns tick down. draw renders the sprite, a health bar, a
 * level-colored name and rising damage numbers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster {
	// 位移效果
	private final static byte TRANSLATE_FADEIN = 11;

	// 事件
	public final static byte SIGN_PATROL = 0;
	public final static byte SIGN_CHASE = 1;
	public final static byte SIGN_FIGHT = 2;
	public final static byte SIGN_SLIDE = 3;
	public final static byte SIGN_DEAD = 4;

	//// Action ID 活动ID
	public final static byte ACT_STAND = 0;
	public final static byte ACT_MOVE = 1;
	public final static byte ACT_ATTACK = 3;
	public final static byte ACT_SHOUT = 5;
	public final static byte ACT_DIE = 6;

	// Action Next 动作
	private final static byte NXT_STAND = 0;
	private final static byte NXT_MOVE = 1;
	private final static byte NXT_QUEUE = 2;
	private final static byte NXT_DIE = 3;
	private final static byte NXT_DISAPPEAR = 4;

	////  怪物数据
	public long monsterId;
	/**
	 * Current hit points, only written by setHp, which caps them at maxHp; the health bar scales
	 * them against maxHp.
	 */
	private int curHp;
	// 序列化数据
	public int animId;
	public String name;
	public byte type;
	public byte level;
	public int exp;
	public int npcButton;
	public String imgKey;
	public String conKey;
	public byte attackType;
	public byte typeTwo; // 未使用？
	public byte aiType;
	public int maxHp;
	public int maxMp;
	public short minAttack;
	public short maxAttack;
	public short defence;
	public short minMageAttack;
	public short maxMageAttack;
	public short magicDefence;
	public short hit;
	public short flee;
	public short critical;
	public short attackBound;
	public short alertBound;
	public short chaseBound;
	public short patrolBound;
	public short attackSpeed;
	public byte attackFrequency; // 未使用
	public byte woundFrost; // 未使用
	public short moveSpeed;

	/* 渲染/地图 */
	private int[] hitBox = null;

	private Camera map = null;
	private Sprite sprite;
	private Image image;
	public KeepEffect animator;
	/**
	 * Four damage popups, each holding {id, value, x, y, remaining life}; addPopup fills the last
	 * slot and draw animates every live slot.
	 */
	private int[][] popups;
	/**
	 * Life given to a new popup; each draw call lowers it by one and lifts the popup by 3 px, so
	 * it rises 60 px in all.
	 */
	private byte popupLife = 20;

	private byte actionId;
	private byte frameIndex;
	/**
	 * Ticks left before the throttled AI and animation step again in update; set from the sprite
	 * cell's delay, or to 1 while chasing or moving.
	 */
	private int frameDelay = 0;

	// 巡逻范围
	private int minX;
	/**
	 * Patrol range set by setXRange: patrol turns around at these x values, and canMoveTo refuses
	 * points at or past the bound in the walking direction.
	 */
	private int maxX;

	public short width = 10;
	private short height = 10;

	// 行为
	private byte behavior;
	/**
	 * One of the NXT_ values; setNextAction maps it to an animation, and update falls back on it
	 * when the current animation runs out of frames.
	 */
	private byte nextAction;

	public int posX;
	public int posY;
	private byte facing;

	// 移动目标
	private int targetX;
	/**
	 * Goal point the AI steps toward or snaps onto; setTarget writes it, and patrol, chase and
	 * fight also move targetX by one step per AI tick.
	 */
	private int targetY;
	private byte targetDir;

	private int playerX;
	private int playerY;
	private long targetId;

	// 是否处于休眠
	private boolean dormant;
	/**
	 * Set by setHp when hp reaches zero or below; the fight AI does nothing while it is set, and
	 * attack queues the death animation instead.
	 */
	private boolean dead;

	// 动作队列
	private Vector actionQueue;

	/**
	 * pauseTicks counts the 30-tick death pause during which draw still shows the body; waitTicks
	 * holds patrol and chase, and delays the fight branch's next queued action, while positive.
	 */
	private int pauseTicks;
	private int waitTicks;

	public final void
			setXRange(int left, int right) {
		minX = left;
		maxX = right;
	}

	/**
	 * While dormant the position jumps straight to the new target, since the AI that would walk
	 * toward it does not run.
	 */
	public final void
			setTarget(int x, int y) {
		targetX = x;
		targetY = y;

		if (dormant) {
			posX = x;
			posY = y;
		}
	}

	// 方向  0左 1 右
	public final void
			setTargetDir(byte value) {
		// As with setTarget, a dormant monster turns at once.
		targetDir = value;

		if (dormant)
			facing = value;
	}

	/**
	 * Points targetDir from targetX toward the tracked player x; when they are equal the old
	 * direction stays.
	 */
	private void
			updateTargetDir() {
		int value = playerX - targetX;

		if (value < 0)
			targetDir = 0;
		else if (value > 0)
			targetDir = 1;
	}

	public final void
			setPlayerPos(int x, int y) {
		playerX = x;
		playerY = y;
	}

	// 同步目标的位置
	public final boolean
			trackTarget(long id) {
		// Copies the tracked position into playerX and playerY, from the local player when the id
		// matches, else from the matching avatar; y is left as it was while that state or action
		// is 7 or 3. Returns false when no avatar has the id, which makes chase stand and fight
		// skip tracking.
		if (Game.instance.currentPlayer.playerId == id) {
			PlayerCharacter player = Game.instance.currentPlayer;

			playerX = player.getPosX();

			if (player.state != 7 && player.state != 3)
				playerY = player.getPosY();

			return true;
		} else {
			PlayerAvatar avatar;

			if ((avatar = PlayerAvatar.findById(id)) != null) {
				playerX = avatar.posX;

				if (avatar.action != 7 && avatar.action != 3)
					playerY = avatar.posY;

				return true;
			}
		}

		return false;
	}

	/**
	 * The box is anchored at the monster's feet: centered on posX and reaching height pixels up
	 * from posY, tested against the camera's scroll window.
	 */
	public final boolean isOnScreen() {
		return DrawUtils.rectsIntersect(posX - (width >> 1), posY - height, width, height, Camera.getInstance().scrollX, Camera.getInstance().scrollY, Game.screenWidth, Game.screenHeight);
	}

	/**
	 * A change of direction restarts the current animation at frame 0; facing the same way does
	 * nothing.
	 */
	private void
			setFacing(byte direction) {
		if (facing != direction) {
			facing = direction;
			setFrame(0);
		}
	}

	// 获取方向
	public final int
			getFacing() {
		return facing;
	}

	public final void
			setDormant(boolean value) {
		dormant = value;
	}

	public final boolean
			isDead() {
		return dead;
	}

	public final void
			setHp(int value) {
		// Only the upper bound is clamped: with maxHp 100 a value of 150 gives 100, while a
		// negative value is kept and marks the monster dead.
		curHp = value > maxHp ? maxHp : value;
		dead = curHp <= 0;
	}

	/* 初始化数据 */
	public final void
			load(DataBuffer buffer) {
		// Fields are read in the exact order and widths of the serialized record, so the layout of
		// the data must match this sequence. Any exception is swallowed, leaving fields read
		// before the failure updated and the rest unchanged.
		try {
			animId = buffer.readInt();
			name = buffer.readString();
			type = buffer.readByte();
			level = buffer.readByte();
			exp = buffer.readInt();
			npcButton = buffer.readInt();
			imgKey = buffer.readString();
			conKey = buffer.readString();
			attackType = buffer.readByte();
			typeTwo = buffer.readByte();
			aiType = buffer.readByte();
			maxHp = buffer.readInt();
			maxMp = buffer.readInt();
			minAttack = buffer.readShort();
			maxAttack = buffer.readShort();
			defence = buffer.readShort();
			minMageAttack = buffer.readShort();
			maxMageAttack = buffer.readShort();
			magicDefence = buffer.readShort();
			hit = buffer.readShort();
			flee = buffer.readShort();
			critical = buffer.readShort();
			attackBound = buffer.readShort();
			alertBound = buffer.readShort();
			chaseBound = buffer.readShort();
			patrolBound = buffer.readShort();
			attackSpeed = buffer.readShort();
			attackFrequency = buffer.readByte();
			woundFrost = buffer.readByte();
			moveSpeed = buffer.readShort();
			new StringBuffer().append(" animID = ").append(animId).toString();
			new StringBuffer().append(" strName = ").append(name).toString();
			new StringBuffer().append(" type = ").append(type).toString();
			new StringBuffer().append(" bLevel = ").append(level).toString();
			new StringBuffer().append(" exp = ").append(exp).toString();
			new StringBuffer().append(" npcButton = ").append(npcButton).toString();
			new StringBuffer().append(" imgKey = ").append(imgKey).toString();
			new StringBuffer().append(" conKey = ").append(conKey).toString();
			new StringBuffer().append(" bAttackType = ").append(attackType).toString();
			new StringBuffer().append(" typeTwo = ").append(typeTwo).toString();
			new StringBuffer().append(" bMonstorAI = ").append(aiType).toString();
			new StringBuffer().append(" sHp = ").append(maxHp).toString();
			new StringBuffer().append(" sMp = ").append(maxMp).toString();
			new StringBuffer().append(" sMinAttack = ").append(minAttack).toString();
			new StringBuffer().append(" sMaxAttack = ").append(maxAttack).toString();
			new StringBuffer().append(" sDefence = ").append(defence).toString();
			new StringBuffer().append(" sMinMageAttack = ").append(minMageAttack).toString();
			new StringBuffer().append(" sMaxMageAttack = ").append(maxMageAttack).toString();
			new StringBuffer().append(" sMagicDefence = ").append(magicDefence).toString();
			new StringBuffer().append(" sHit = ").append(hit).toString();
			new StringBuffer().append(" sFlee = ").append(flee).toString();
			new StringBuffer().append(" sCritical = ").append(critical).toString();
			new StringBuffer().append(" sAttackBound = ").append(attackBound).toString();
			new StringBuffer().append(" sAlartBound = ").append(alertBound).toString();
			new StringBuffer().append(" sChevyBound = ").append(chaseBound).toString();
			new StringBuffer().append(" sPatrolBound = ").append(patrolBound).toString();
			new StringBuffer().append(" sAttackSpeed = ").append(attackSpeed).toString();
			new StringBuffer().append(" bAttackFrequency = ").append(attackFrequency).toString();
			new StringBuffer().append(" bWoundFrost = ").append(woundFrost).toString();
			new StringBuffer().append(" sMoveSpeed = ").append(moveSpeed).toString();
		} catch (Exception e) {
		}
	}

	////// 图像数据
	public final int
			setImage(Image img) {
		image = img;

		// Returns 1 when an image was set and 0 for null.
		return image != null ? 1 : 0;
	}

	public final int
			setSprite(Sprite sprite) {
		// Adopts the sprite's tile size as width and height, which isOnScreen and draw culling
		// use; null keeps the old size and returns 0.
		this.sprite = sprite;
		if (this.sprite == null)
			return 0;
		width = this.sprite.tileWidth;
		height = this.sprite.tileHeight;
		return 1;
	}

	/////// 系统
	public final void
			init() {
		// The monster starts dormant, so its AI does not run and it is not drawn until engage or
		// setDormant(false) wakes it.
		map = Camera.getInstance();
		hitBox = new int[4];
		popups = new int[4][5];
		animator = new KeepEffect(KeepEffect.TYPE_MONSTER, this);
		actionQueue = new Vector(5, 1);
		dormant = true;
	}

	// 伤害数字
	public final void
			addPopup(int id, int value) {
		// Shifts every slot down one place, dropping the oldest in slot 0, then writes the new
		// popup into the last slot 48 px above the feet; with four slots a fifth popup pushes out
		// the first.
		int N = popups.length;

		for (int i = 0; i < N - 1; i++)
			System.arraycopy(popups[i + 1], 0, popups[i], 0, 5);

		N--;
		popups[N][0] = id;
		popups[N][1] = value; // 数值
		popups[N][2] = posX; // x
		popups[N][3] = posY - 48; // y
		popups[N][4] = popupLife; // 生命
	}

	public final void
			draw(Graphics g) {
		// The body is drawn only when visible, awake, and either not dead or still within the
		// death pause; the popups below are drawn even when this test fails, so damage numbers
		// finish rising.
		if (DrawUtils.isOnScreen(posX - (width >> 1), posY - height, width, height) && sprite != null && !dormant && (behavior != SIGN_DEAD || pauseTicks > 0)) {
			final int RENDER_X = posX - Camera.getInstance().scrollX;
			final int RENDER_Y = posY - Camera.getInstance().scrollY;

			// 实体
			if (Game.instance.getFlag(15))
				try {
					// Errors from the sprite draw are swallowed so the rest of the frame still
					// renders.
					sprite.drawFrame(g, image, actionId, frameIndex, facing, RENDER_X, RENDER_Y);
				} catch (Exception e) {
				}

			// 动画
			animator.draw(g);

			// 血量条
			if (Game.instance.getFlag(19)) {
				if (curHp > 0) {
					int x = RENDER_X - 16;
					int y = RENDER_Y + 2;
					byte w = 32;
					byte h = 5;
					// Fill width scales hp to the 30 px inner bar: curHp 50 of maxHp 200 gives 50
					// * 30 / 200 = 7 px.
					int chunk = curHp * (w - 2) / maxHp;

					// 边框和背景
					g.setColor(0x21232f);
					// Two overlapping rectangles, each one pixel shorter on one axis, leave the
					// four corners of the 32 by 5 frame empty.
					g.fillRect(x, 1 + y, w, h - 2);
					g.fillRect(1 + x, y, w - 2, h);
					g.setColor(0x535763);
					g.fillRect(1 + x, 1 + y, w - 2, h - 2);

					// 血量
					g.setColor(0xa9e698);
					g.fillRect(1 + x, 1 + y, chunk, h - 2);
					g.setColor(0xc2e99a);
					g.fillRect(1 + x, 1 + y, chunk, 1);

					// 单元格
					g.setColor(0x1d2235);

					// Dividers at 8, 16 and 24 px split the bar into four equal cells.
					for (int i = 1; i <= 3; i++)
						g.drawLine(x + i * 2 * 4, y, x + i * 2 * 4, y + h - 1);
				}
			}

			// 角色信息
			if (Game.instance.getFlag(17)) {
				int infoColor = 0xffff03;

				// The name color follows player level minus monster level: 6 or more gray, 3 to 5
				// green, -2 to 2 white, -5 to -3 yellow, -6 or less red. For example, player 10
				// against monster 14 gives -4, so yellow.
				int levelAdjustment = Game.instance.currentPlayer.level - level;

				if (levelAdjustment >= 6) // 灰
					infoColor = 0xabacab;
				else if (levelAdjustment >= 3) // 绿
					infoColor = 0x3db83d;
				else if (levelAdjustment >= -2 && levelAdjustment < 3) // 白
					infoColor = 0xffffff;
				else if (levelAdjustment < -5) // 红
					infoColor = 0xff0000;
				else if (levelAdjustment < -2) // 黄
					infoColor = 0xfbf621;
				DrawUtils.drawShadowedString(g, name, RENDER_X, RENDER_Y + sprite.originY, infoColor, 0, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		// 伤害数字
		int N = popups.length;

		for (int i = 0; i < N; i++)
			// 显示剩余
			if (popups[i][4] > 0) {
				// A positive value is drawn as a number, with drawCrit drawn first when the id is
				// 0 or more; zero or negative shows the dodge graphic.
				if (popups[i][1] > 0) {
					if (popups[i][0] >= 0)
						GameHud.getInstance().drawCrit(g, popups[i][2] - Camera.getInstance().scrollX, popups[i][3] - Camera.getInstance().scrollY, true);

					GameHud.getInstance().drawNumber(g, popups[i][1], popups[i][2] - Camera.getInstance().scrollX, popups[i][3] - Camera.getInstance().scrollY, 18, 13, 13, 3);
				} else
					GameHud.getInstance().drawDodge(g, 2, popups[i][2] - Camera.getInstance().scrollX, popups[i][3] - Camera.getInstance().scrollY, Graphics.TOP | Graphics.HCENTER);

				// 向上移动|减少显示
				popups[i][3] -= 3;
				popups[i][4]--;
			}
	}

	// 行为
	public final void
			setBehavior(byte newBehavior) {
		if (behavior != newBehavior) {
			behavior = newBehavior;
		}

		// Entering a fight clears any movement pause.
		if (newBehavior == SIGN_FIGHT)
			waitTicks = 0;
	}

	private void
			setNextAction(byte value) {
		// Acts only on a change, so repeating the same next action does not restart its animation;
		// a second queueAction while already NXT_QUEUE leaves the new item for update or the fight
		// branch to take later.
		if (nextAction != value) {
			nextAction = value;

			switch (value) {
			case NXT_STAND:
				setActionId(ACT_STAND);
				break;
			case NXT_MOVE:
				setActionId(ACT_MOVE);
				break;
			case NXT_QUEUE:
				runNextQueued();
				break;
			case NXT_DIE:
				// 死亡动作
				setActionId(4);
				break;
			case NXT_DISAPPEAR:
				// NXT_DISAPPEAR plays the ACT_ATTACK animation; update has no fallback for it, so
				// the last frame holds once the animation ends.
				setActionId(ACT_ATTACK);
				break;
			}
		}
	}

	private void
			updateAi(int state) {
		switch (state) {
		case SIGN_PATROL:
			// 到达范围尽头继续移动
			{
				// 巡逻开关
				if (patrolBound <= 0) {
					// With no patrol bound the monster just stands on its target point.
					snapToTarget();
					setNextAction(NXT_STAND);

					break;
				}

				if (waitTicks > 0)
					return;

				// Taken before targetX moves, so it tells whether the body was still short of the
				// old target.
				boolean isMoving = targetX != posX;

				int spd = getStepSize();

				// 移动驱动 方向决定 0 左 1 右 判断巡逻边界
				if (targetDir == 0) {
					// The target point walks back and forth between minX and maxX: with minX 100,
					// targetX 104, speed 6, heading left, 98 <= 100, so targetX returns to 104 and
					// targetDir becomes 1.
					targetX -= spd;

					if (targetX <= minX) {
						targetX += spd;
						targetDir = 1;
					}
				} else {
					targetX += spd;

					if (targetX >= maxX) {
						targetX -= spd;
						targetDir = 0;
					}
				}

				boolean canMoveTo = canMoveTo(targetDir, targetX, targetY);

				if (isMoving) {
					int toIdeal = getSignedDistance(targetX, posX, facing);
					// More than 96 px from a walkable target, the monster jumps there instead of
					// walking.
					int range = getRange(spd, toIdeal);

					if (canMoveTo && range == 3) {
						snapToTarget();
						setNextAction(NXT_MOVE);

						break;
					}

					// 缓和是否需要方向转换
					if (facing != targetDir && toIdeal < 0)
						facing = targetDir;

					// 左移
					if (facing == 0) {
						// A step onto a blocked or out-of-range spot is undone, unless the target
						// itself is walkable, in which case the monster snaps to it.
						posX -= spd;

						if (canMoveTo(facing, posX, posY)) {
							setNextAction(NXT_MOVE);
							break;
						} else if (canMoveTo) {
							snapToTarget();
							setNextAction(NXT_MOVE);

							break;
						} else
							posX += spd;
					} else {
						posX += spd;

						if (canMoveTo(facing, posX, posY)) {
							setNextAction(NXT_MOVE);
							break;
						} else if (canMoveTo) {
							snapToTarget();
							setNextAction(NXT_MOVE);

							break;
						} else
							posX -= spd;
					}
				} else if (canMoveTo) {
					// Already at the old target: jump onto the new one and keep the move
					// animation.
					snapToTarget();
					setNextAction(NXT_MOVE);

					break;
				}

				// Reached when neither a step nor a snap was possible.
				setNextAction(NXT_STAND);
			}
			break;
		case SIGN_CHASE:
			// 继续跟随目标的方向移动
			{
				if (chaseBound <= 0) {
					snapToTarget();
					setNextAction(NXT_STAND);

					break;
				}

				if (waitTicks > 0)
					return;

				// If the target can't be found, the code falls through to standing.
				if (trackTarget(targetId)) {
					boolean isMoving = targetX != posX;
					int speed = getStepSize();

					// 平行移动追击
					updateTargetDir();
					// Unless the target point is already within attackBound of the player, targetX
					// closes on the player by one step.
					int chaseState = getChaseState(targetX, targetY, playerX);
					if (chaseState != 1) {
						int horizontalGap = playerX - targetX;

						if (horizontalGap != 0) {
							if (horizontalGap > 0)
								targetX += speed;
							else
								targetX -= speed;
						}
					}

					// Only collision result 0 counts as walkable, here and in every other check.
					boolean canMoveTo = getCollision(targetX, targetY) == 0;

					if (isMoving) {
						// currentState measures the body itself; only state 0 walks it one step
						// toward the player.
						int currentState = getChaseState(posX, posY, playerX);

						// 0 超出
						if (currentState == 0) {
							boolean doReset = false;
							int horizontalGap = playerX - posX;

							// 在攻击范围边缘移动追击
							if (horizontalGap != 0) {
								// 右移追击
								if (horizontalGap > 0) {
									posX += speed;
									setFacing((byte) 1);

									// When the step is blocked, the monster snaps to a walkable
									// target lying ahead in the step's direction, otherwise undoes
									// the step and stands.
									if (getCollision(posX, posY) != 0) {
										if (canMoveTo && targetX > posX)
											doReset = true;
										else {
											posX -= speed;
											setNextAction(NXT_STAND);
										}
									} else
										setNextAction(NXT_MOVE);
								} else // 左移动追击
								{
									posX -= speed;
									setFacing((byte) 0);

									if (getCollision(posX, posY) != 0) {
										if (canMoveTo && targetX < posX)
											doReset = true;
										else {
											posX += speed;
											setNextAction(NXT_STAND);
										}
									} else
										setNextAction(NXT_MOVE);
								}
							}

							if (doReset) {
								snapToTarget();

								// After snapping, the move animation stays only if the target
								// point is still out of range on the player's row.
								if (chaseState == 0)
									setNextAction(NXT_MOVE);
								else
									setNextAction(NXT_STAND);
							}
						} else if (currentState == 1)
							setNextAction(NXT_STAND);
						else if (currentState == 2)
							setNextAction(NXT_STAND);

						break;
					} else if (canMoveTo) {
						snapToTarget();

						if (chaseState == 0)
							setNextAction(NXT_MOVE);
						else
							setNextAction(NXT_STAND);

						break;
					}
				}

				setNextAction(NXT_STAND);
			}
			break;
		case SIGN_FIGHT:
			{
				// Taken before any branch, so a queued or non-idle action stops every
				// setNextAction below from overriding it.
				final boolean hasPendingAction = hasPendingAction();

				if (dead)
					break;

				// During an attack the monster holds still until waitTicks runs out (8 after a
				// queued attack, 3 after interrupt), then takes the next queued action or stands.
				if (actionId == ACT_ATTACK) {
					// 等待攻击结束
					if (waitTicks <= 0)
						runNextQueued();

					break;
				}

				if (chaseBound <= 0) {
					snapToTarget();
					break;
				}

				boolean isMoving = targetX != posX;
				int spd = getStepSize();
				// Stays 0 when nothing is tracked, which below means the move animation after a
				// snap.
				int lastChaseState = 0;

				// With targetId -1 the target point neither follows the player nor sets facing.
				if (targetId != -1L) {

					if (trackTarget(targetId)) {
						updateTargetDir();

						// 平行方向移动追击
						updateTargetDir();
						int chaseState = getChaseState(targetX, targetY, playerX);
						if (chaseState != 1) {
							int gap = playerX - targetX;

							if (gap != 0) {
								if (gap > 0)
									targetX += spd;
								else
									targetX -= spd;
							}
						}

						lastChaseState = chaseState;

						// 决定方向
						if (targetX - posX < 0)
							facing = 0;
						else if (targetX - posX > 0)
							facing = 1;
					}
				}

				boolean canMoveTo = getCollision(targetX, targetY) == 0;

				if (isMoving) {
					// 时候到位了决断
					int toIdeal = getSignedDistance(targetX, posX, facing);
					int range = getRange(spd, toIdeal);

					// 到位了
					if (canMoveTo && range == 3) {
						snapToTarget();

						if (!hasPendingAction)
							setNextAction(NXT_STAND);
					} else if (toIdeal == 0) {
						// 变化方向攻击
						facing = targetDir;

						if (!hasPendingAction) {
							setNextAction(NXT_STAND);
						}
					} else if (toIdeal > 0) {
						int offset = 0;

						// Within one step (range 0) it snaps to a walkable target; from just
						// beyond one step out to 96 px (ranges 1 and 2) it steps one speed toward
						// it. Range 3 without a walkable target, or a target behind (toIdeal < 0),
						// leaves the body in place this tick.
						switch (range) {
						case 0:
							if (canMoveTo) {
								snapToTarget();

								if (!hasPendingAction)
									setNextAction(NXT_STAND);
							}
							break;
						case 1:
						case 2:
							offset = facing == 0 ? -spd : spd;

							if (getCollision(posX + offset, posY) == 0) {
								posX += offset;

								if (!hasPendingAction)
									setNextAction(NXT_MOVE);
							} else if (canMoveTo) {
								snapToTarget();

								if (!hasPendingAction)
									setNextAction(NXT_STAND);
							}
							break;
						case 3:
							break;
						}
					}
				} else if (canMoveTo) {
					snapToTarget();

					if (lastChaseState == 0) {
						if (!hasPendingAction)
							setNextAction(NXT_MOVE);
					} else {
						if (!hasPendingAction)
							setNextAction(NXT_STAND);
					}
				} else {
					if (!hasPendingAction)
						setNextAction(NXT_STAND);
				}

				if (targetId == -1L)
					break;

				// 定向调整
				if (playerX - posX >= 0) {
					if (playerX - posX > 0)
						facing = 1;
				} else
					facing = 0;
			}
			break;
		case SIGN_SLIDE:
			{
				// Slide-behaviour movement runs only while animator effect 13 is active. It
				// slides 8 px per step and snaps to the target when within 8 px or when blocked.
				boolean sliding = animator.isActive(13);

				if (!sliding)
					break;

				boolean isMoving = targetX != posX;

				if (isMoving) {
					// Collision is tested at the current position, not the next, before each 8 px
					// step: a delta of 20 steps 8 px, while 8 or less snaps at once.
					boolean canMoveTo = getCollision(targetX, targetY) == 0;
					boolean goalReached = false;
					int posMove = 8;
					int delta = targetX - posX;

					if (Math.abs(delta) > posMove) {
						if (delta > 0) {
							if (getCollision(posX, posY) == 0)
								posX += posMove;
							else if (canMoveTo)
								goalReached = true;
						} else if (delta < 0) {
							if (getCollision(posX, posY) == 0)
								posX -= posMove;
							else if (canMoveTo)
								goalReached = true;
						}

						// Each step keeps NXT_DISAPPEAR, shown with the ACT_ATTACK animation.
						setNextAction(NXT_DISAPPEAR);
					} else
						goalReached = true;

					if (goalReached) {
						snapToTarget();
						setNextAction(NXT_STAND);
					}
				}
			}
			break;
		case SIGN_DEAD:
			// On the last tick of the death pause the monster goes dormant and its effects are
			// cleared, so draw stops showing it.
			if (pauseTicks == 1) {
				dormant = true;
				animator.clearAll();
			}
			break;
		}
	}

	private void
			snapToTarget() {
		// Moves the body onto the target point and direction, including y, which the step code
		// never changes.
		posX = targetX;
		posY = targetY;
		facing = targetDir;
	}

	// 解耦获取范围
	private static int
			getRange(int spd, int toIdeal) {
		// Bands the absolute distance: over 96 gives 3, 17 to 96 gives 2, above the step size up
		// to 16 gives 1, else 0. With spd 6, distance 10 gives 1; with spd 20 it gives 0.
		toIdeal = Math.abs(toIdeal);

		if (toIdeal > 96)
			return 3;
		else if (toIdeal > 16)
			return 2;
		else if (toIdeal > spd)
			return 1;
		else
			return 0;
	}

	// ai
	// 目标点是否可行走
	private boolean
			canMoveTo(int direction, int x, int y) {
		// Refuses x <= minX when heading left (0) and x >= maxX when heading right, besides any
		// nonzero collision.
		return getCollision(x, y) == 0 && !(direction == 0 ? x <= minX : x >= maxX);
	}

	// 负数在之前 正数 在之后
	private static int
			getSignedDistance(int x, int y, int direction) {
		// Positive when x lies ahead of y in the given direction, negative when behind: x 150, y
		// 100 gives 50 facing right (1) and -50 facing left (0).
		int distance;
		int absDiff = Math.abs(distance = x - y);

		if (distance == 0)
			return 0;
		else if (direction == 0)
			return distance > 0 ? -absDiff : absDiff;
		else
			return distance > 0 ? absDiff : -absDiff;
	}

	private int
			getChaseState(int x, int y, int targetX) {
		// Compares against the field playerY, not a passed value. With attackBound 40, x 100 and
		// playerX 130 the gap 30 gives 1; with playerX 150 the gap 50 gives 0 if |y - playerY| <
		// 8, else 2.
		if (Math.abs(x - targetX) >= attackBound) {
			if (Math.abs(y - playerY) < 8)
				return 0;
			else
				return 2;
		} else
			return 1;
	}

	private boolean
			hasPendingAction() {
		// Pending means queued actions remain or the current animation is not stand, move, shout
		// or die; attack and the death action 4 both count.
		if (actionQueue.size() > 0)
			return true;

		if (actionId == ACT_STAND || actionId == ACT_MOVE || actionId == ACT_SHOUT || actionId == ACT_DIE)
			return false;
		else
			return true;
	}

	public final void
			update() {
		// 更新处理
		if (!dormant) {
			// Going dormant needs 240 px or more on either axis from the local player, for example
			// dx 250 with dy 0; nothing in update wakes the monster again.
			int playerPosX = Game.instance.currentPlayer.getPosX();
			int playerPosY = Game.instance.currentPlayer.getPosY();

			int dx = Math.abs(playerPosX - posX);
			int dy = Math.abs(playerPosY - posY);

			if (dx >= 240 || dy >= 240)
				dormant = true;
		}

		if (!dormant && sprite != null) {
			boolean canAttack = false;

			// Patrol, chase and fight run their AI only when frameDelay has run out; slide, dead
			// and any other value run it every tick without advancing frames.
			switch (behavior) {
			case SIGN_PATROL:
			case SIGN_CHASE:
			case SIGN_FIGHT:
				canAttack = true;
				break;
			case SIGN_SLIDE:
			case SIGN_DEAD:
				canAttack = false;
				break;
			}

			// 在设定状态下攻击
			if (canAttack) {
				if (frameDelay <= 0) {
					updateAi(behavior);

					boolean advanceFrame = false;

					// Advance while the animation has cells left; at its end nextAction decides:
					// stand and move loop from frame 0, queue takes the next queued action unless
					// dead, and die switches to SIGN_DEAD with a 30-tick pause.
					if (frameIndex + 1 < sprite.cellCount(actionId)) {
						setFrame(frameIndex + 1);

						advanceFrame = true;
					}

					// 跟进下一桢
					if (!advanceFrame) {
						switch (nextAction) {
						case NXT_STAND:
							setFrame(0);
							break;
						case NXT_MOVE:
							setFrame(0);
							break;
						case NXT_QUEUE:
							if (behavior != SIGN_DEAD)
								runNextQueued();
							break;
						case NXT_DIE:
							setBehavior(SIGN_DEAD);
							pauseTicks = 30;
							break;
						}
					}

					// Each sprite cell carries its own delay, which throttles the next AI step.
					// Chase and moving use a delay of 1 so walking stays smooth.
					short delay = sprite.getCellValue(actionId, frameIndex);

					// 动画延迟|决定行为延迟
					if (behavior == SIGN_CHASE || nextAction == NXT_MOVE)
						frameDelay = 1;
					else
						frameDelay = delay;
				}
			} else
				updateAi(behavior);
		}

		//  动画执行
		animator.update();

		//  计时器
		frameDelay = frameDelay <= 0 ? 0 : --frameDelay;
		// These counters fall after the AI has seen their values and stop at zero, so SIGN_DEAD
		// sees pauseTicks 1 before it reaches 0.
		pauseTicks = pauseTicks <= 0 ? 0 : --pauseTicks;
		waitTicks = waitTicks <= 0 ? 0 : --waitTicks;
	}

	private int
			getCollision(int x, int y) {
		// Bit 1 is set when Camera.isBlocked is false at the point and bit 2 when the tile flag 16
		// px above it is nonzero; without init the camera is null and the result is always 0.
		int spriteEdgeY = 16;
		int result = 0;

		if (map != null) {
			Camera.getInstance();

			if (!Camera.isBlocked(x, y))
				result = 1;

			if (Camera.getTileFlag(x, y - spriteEdgeY) != 0)
				result |= 2;
		}

		return result;
	}

	private int
			setActionId(int id) {
		// Ids at or beyond the sprite's frame count are ignored and return 0; a new id restarts at
		// frame 0, while the same id keeps the current frame.
		if (id < sprite.frameCount()) {
			if (id != actionId) {
				actionId = (byte) id;
				setFrame(0);
			}
			return 1;
		}

		return 0;
	}

	private int
			setFrame(int number) {
		// Out-of-range frame numbers are ignored and return 0, leaving frameIndex unchanged.
		if (number < sprite.cellCount(actionId)) {
			frameIndex = (byte) number;

			return 1;
		}

		return 0;
	}

	public final int[]
			getHitBox() {
		final byte FACING_LEFT = 0;
		final byte FACING_RIGHT = 1;
		// 生成hitbox
		Sprite s = sprite;
		// The array from init is reused and overwritten on every call, so an earlier result held
		// by a caller changes too.
		int[] box = hitBox;
		box[1] = posY + s.originY;
		box[2] = s.tileWidth;
		box[3] = s.tileHeight;

		// Facing left, the box lies left of the body: posX 200, originX 10, tileWidth 30 gives x
		// 160; facing right it starts at 210. Any other facing keeps the previous x.
		switch (facing) {
		case FACING_LEFT:
			box[0] = posX - s.originX - s.tileWidth;
			break;
		case FACING_RIGHT:
			box[0] = posX + s.originX;
			break;
		}

		return box;
	}

	public static Monster
			findMonster(long monsterID) {
		// Linear search of the game's monster list by id; returns null when the list is missing or
		// has no match.
		if (Game.instance.monsters == null)
			return null;

		Monster monster = null;

		for (int i = 0; i < Game.instance.monsters.size(); i++) {
			monster = (Monster) Game.instance.monsters.elementAt(i);

			if (monsterID == monster.monsterId)
				return monster;
		}

		if (monster == null)
			new StringBuffer().append("Monstor.getMonstor(").append(monsterID).append(")----＝＝＝null").toString();

		return null;
	}

	public final void
			playEffect(int id, int a, int b) {
		animator.activate(id, a, b);
	}

	public final boolean
			canAttack() {
		// Attackable only while awake, alive and inside the camera view.
		return !dormant && !dead && isOnScreen();
	}

	// 速度缩放
	private int
			getStepSize() {
		return animator.scaleWithBonus(moveSpeed);
	}

	// 动作队列
	public final void
			queueAction(int value) {
		// Actions are stored as strings and parsed back in runNextQueued, first in, first out.
		actionQueue.addElement(value + "");

		setNextAction(NXT_QUEUE);
	}

	private void
			runNextQueued() {
		// Takes the oldest queued action; with an empty queue the monster falls back to standing.
		if (actionQueue.size() > 0) {
			int nextAction = Integer.parseInt(actionQueue.elementAt(0).toString());
			setActionId(nextAction);

			// An attack holds movement for 8 ticks; see the SIGN_FIGHT branch.
			if (nextAction == ACT_ATTACK)
				waitTicks = 8;

			actionQueue.removeElementAt(0);
		} else
			setNextAction(NXT_STAND);
	}

	public final void
			attack() {
		// A dead monster is put into fight, where its AI does nothing, with the death animation
		// (action 4); when that ends, update switches to SIGN_DEAD and the 30-tick pause.
		if (dead) {
			// 队列姿势
			setBehavior(SIGN_FIGHT);
			// 死亡动作
			queueAction(4);
			setNextAction(NXT_DIE);

			return;
		}

		// While sliding, TRANSLATE_FADEIN is stopped and an attack is queued only when effect 3 is
		// inactive; the behavior stays SIGN_SLIDE.
		if (behavior == SIGN_SLIDE) {
			animator.deactivate(TRANSLATE_FADEIN);
			if (!animator.isActive(3))
				queueAction(ACT_ATTACK);
		} else {
			setBehavior(SIGN_FIGHT);
			queueAction(ACT_ATTACK);
		}
	}

	public final void
			engage(long enemyID, int x, int y) {
		// Records the target, places another player's avatar at the given point, reads the
		// target's position, then wakes the monster into chase.
		targetId = enemyID;

		// 设定目标的位置
		if (Game.instance.currentPlayer.playerId != enemyID) {
			PlayerAvatar avatar;

			if ((avatar = PlayerAvatar.findById(enemyID)) != null)
				avatar.setTarget(x, y);
		}

		trackTarget(enemyID);
		dormant = false;
		setBehavior(SIGN_CHASE);
	}

	// 获取攻击范围
	public final int
			getRangeFor(byte variant, short skillId) {
		// With no skill, a fixed range applies: 48 for variant 1 (melee) and 120 for variants 2
		// and 3 (magic and bow). Otherwise the range comes from the matching skill the local
		// player owns, or 0 if none matches.
		if (skillId < 0) {
			final byte VARIANT_MAGIC = 2;
			final byte VARIANT_BOW = 3;

			switch (variant) {
			case 1:
				return 48;
			case VARIANT_MAGIC:
			case VARIANT_BOW:
				return 120;
			default:
				return 0;
			}
		} else if (skillId >= 0) {
			PlayerCharacter player = Game.instance.currentPlayer;
			Skill skill;

			// 获取技能范围
			for (int i = 0; i < player.skills.length; i++)
				if (player.skills[i] != null && player.skills[i].skillNumber == skillId) {
					skill = player.skills[i];

					return skill != null ? skill.attackRange : 0;
				}

			return 0;
		}

		return 0;
	}

	// 打断当前动画
	public final void
			interrupt() {
		// Ignored while an interrupt, queued action or death is under way; otherwise movement
		// waits 3 ticks while the ACT_ATTACK animation plays.
		if (nextAction == NXT_DISAPPEAR || nextAction == NXT_QUEUE || nextAction == NXT_DIE)
			return;

		waitTicks = 3;

		setNextAction(NXT_DISAPPEAR);
	}
}
