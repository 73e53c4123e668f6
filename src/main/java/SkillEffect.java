/*
 * Animates one skill projectile or hit effect in world coordinates. update moves it through
 * travelling (1) and ending (2) states and sets finished to 1 when it leaves the view, runs out of
 * ticks or finishes its end animation; draw then does nothing. loadFrame turns effectCode and the
 * state into indices into the current player's frame tables, and checkHit ends travel at the first
 * attackable monster it overlaps.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillEffect {
	private int effectCode;
	private int posX, posY;
	private byte speed;
	private byte state;
	private int remainingTicks;

	/**
	 * 1 means done and stops update and draw; 2 marks an effect that started directly in the end
	 * state.
	 */
	private byte finished;
	private boolean mirrored;
	private Skill owner;
	
	private byte imageIndex = 0;
	private byte frameIndex = 0;
	//----------------技能资源表
	private int stepIndex = -1;
	private int actionType = -1;
	private int group = -1;
		
	public SkillEffect(Skill skill, int skillEffectId, int targetType, int x, int y, byte speed, byte duration) {
		this.owner = skill;
		this.effectCode = skillEffectId;		//光效ID
		this.remainingTicks = 10;				//持续的帧数
		this.posX = x;
		this.posY = y;
		state = 1;
		this.speed = speed;
		finished = 0;
		// Negative speed travels left and draws the sprite mirrored.
		mirrored = (this.speed < 0);
		// These three ids skip travel and play only their end animation in place.
		if (skillEffectId == 201200201 || skillEffectId == 202200202 || skillEffectId == 201200203) {
			this.speed = 0;
			state = 2;
			finished = 2;
		}

		loadFrame(state);
	}

	

	// ----------------------------------update-----------------------------------
	public final void update() {
		if (finished == 1) {
			return;
		}
		int len;
		switch (state) {
			case 1: { // 移动中
				if (remainingTicks > 0) {
					remainingTicks--;		//此段时间为持续时间
					posX += speed;
	
					if (owner == null) { // 普通攻击
						checkHit();
					} else {
						if (owner.effectRange == 1) { // 单体
							checkHit();
						}
					}
	
					int screenX = posX - Camera.getInstance().scrollX;
					int screenY = posY - Camera.getInstance().scrollY;
	
					// Leaving the view by more than 50 pixels sideways, or at all vertically,
					// finishes the effect at once; a flagged tile inside the view steps it back
					// one move and starts the end animation.
					if ((screenX <= -50) || (screenX >= Game.screenWidth + 50) || (screenY <= 0) || (screenY >= Game.screenHeight)) {
						finished = 1;
						enterEndState((byte)2);
					} else if ((screenX > 0) && (screenX < Game.screenWidth) && Camera.getInstance().getTileFlag(posX, posY) > 0) {
						posX -= speed;
						enterEndState((byte)2);
					}
	
					if(effectCode<0){
						len = Game.instance.currentPlayer.gxFramesSlot4[state].length;
					}else{
						len = Game.instance.currentPlayer.mageFrameDataSlot2[group][actionType][stepIndex][0].length;
					}
					
					// Pre-increments and wraps to 0 at len, so the travel animation loops.
					frameIndex = (byte) (len <= ++frameIndex ? 0 : frameIndex);
				} else {
					finished = 1;
				}
				break;
			}
			case 2: { // 结束
				frameIndex++;
				if(effectCode<0){
					len = Game.instance.currentPlayer.gxFramesSlot4[state].length;
				}else{
					len = Game.instance.currentPlayer.mageFrameDataSlot2[group][actionType][stepIndex][0].length;
				}
				// The end animation plays once; finished is set when frameIndex reaches its
				// length.
				if (len <= frameIndex) {
					finished = 1;
				}
				break;
			}
		}
	}
	
	/**
	 * 根据状态(1-移动中 2-结束)计算光效资源的分组、动作与帧序号
	 */
	private void loadFrame(int state)
	{
		int id = -1;
		switch(state)
		{
			// Example effectCode 305412: state 1 uses 305, giving group 3 and stepIndex 4; state 2
			// uses 412, giving group 4 and stepIndex 11.
			case 1:id = effectCode/1000%1000;break;
			case 2:id = effectCode%1000;break;
		}
		group = id / 100;
		actionType = state;
		stepIndex = id % 100 - 1;
	}

	private void checkHit() {
		
		Monster monster;
		if (Game.instance.monsters != null ) {
			int n = Game.instance.monsters.size();
			monster = null;
			for (int i = 0; i < n; i++) { 
				monster = (Monster) Game.instance.monsters.elementAt(i);
				if (!monster.canAttack()) {
					continue;
				}
				
				boolean hit;
				if ( monster.canAttack()) {

					// A 20 by 30 box trailing posX against the direction of travel, spanning
					// posX-20 to posX when moving right.
					int [] r1 ={ (speed > 0 ? posX - 20 : posX), posY - 15, 20, 30 };
					int [] r2 = monster.getHitBox();
					
					hit = DrawUtils.rectsIntersect(r1[0], r1[1], r1[2], r1[3], r2[0], r2[1], r2[2], r2[3]) ;

				} else
					hit = false;

				if (hit) {
					if (speed > 0) {
						// Snaps to the monster's near edge so the end animation plays at the
						// contact point; only this first hit counts.
						posX = monster.posX - (monster.width >> 1);
					} else
						posX = monster.posX + (monster.width >> 1);
						
					enterEndState((byte)2);
					monster.interrupt();

					break;
				}
			}
		}
	}

	

	private void enterEndState(byte sfx) {
		state = 2;
		frameIndex = 0;
		loadFrame(state);
	}

	public final void draw(Graphics graphics) {
		if (finished == 1) {
			return;
		}
		if(effectCode<0){
			imageIndex = (byte)Game.instance.currentPlayer.gxFramesSlot4[state][frameIndex];
			DrawUtils.drawSpriteList(Game.instance.currentPlayer.gxImage, graphics, Game.instance.currentPlayer.gxFramesSlot2[imageIndex], 
					Game.instance.currentPlayer.gxDataSlot2, posX - Camera.getInstance().scrollX, posY - Camera.getInstance().scrollY, mirrored);
		}else{
			imageIndex =(byte) Game.instance.currentPlayer.mageFrameDataSlot2[group][actionType][stepIndex][0][frameIndex];
			DrawUtils.drawSpriteList(Game.instance.currentPlayer.mageImages[group][actionType][stepIndex]
					, graphics, Game.instance.currentPlayer.mageFrameData[group][actionType][stepIndex][imageIndex]
					,  Game.instance.currentPlayer.mageDataIndex[group][actionType][stepIndex],
					posX - Camera.getInstance().scrollX,
					posY - Camera.getInstance().scrollY, mirrored);
		}

	}

	public final byte getFinished() {
		return finished;
	}
	
}
