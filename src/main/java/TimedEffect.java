import javax.microedition.lcdui.Graphics;

public final class TimedEffect
{
	public Object target;
	private long duration=0;
	private long startTime;
	public int slot;
	private boolean active=false;

	/**
	 * Only ItemInfo and Skill targets load their icon and get a slot; any other target leaves slot
	 * at 0 and later casts in checkReady or isReady will fail.
	 */
	public TimedEffect(Object t, int idx, int time)
	{
		target = t;
		if (target instanceof ItemInfo) {
			ItemInfo i = (ItemInfo)target;
			i.keepIcon = true;
			i.loadIcon();
			slot = idx;
		}
		else if (target instanceof Skill) {
			Skill s = (Skill)target;
			s.loadIcon();
			slot = idx;
		}
		
		long start;
		// A positive start time from the player resumes a running cooldown from that moment; zero
		// or less means nothing is running, so the effect stays inactive.
		if ((start=Game.instance.currentPlayer.getCooldown(target))>0) {
			startTime = start;
			start(startTime);
		}
		else {
			startTime = System.currentTimeMillis();
		}
		
	}

	/**
	 * Does nothing when the target's cooldown is zero or less, so active and startTime keep their
	 * old values.
	 */
	public final void start(long now)
	{
		if (target instanceof ItemInfo) duration = ((ItemInfo)target).partitionTime;
		else if (target instanceof Skill) duration = ((Skill)target).cooldownMs;

		if (duration>0) {
			startTime=now;
			active=true;
		}

	}

	/**
	 * Returns 1 if affordable and ready, 0 if ep is below the mana cost, and -1 if affordable but
	 * still cooling down. The target must be a Skill.
	 */
	public final int checkReady(int ep) {

		Skill card = (Skill)target;

		int mana_cost = card.getManaCost();
		int ready  = (mana_cost <= ep)?1:0;
		if (ready==1) {
			long now = System.currentTimeMillis();
			// affordable, but the effect is still running
			if (now-startTime<=duration) {
				return -1;
			}
		}

		return ready;


	}


	/**
	 * The target must be an ItemInfo. Readiness depends on duration reaching zero, which only
	 * drawProgress resets once the cooldown has elapsed.
	 */
	public final boolean isReady()
	{
		ItemInfo i = (ItemInfo)target;

		// are we blocked?
		if (i.levelLimit > Game.instance.currentPlayer.level) {
			return false;
		}

		if (duration==0) {
			return true;
		}
		else return false;

	}

	/**
	 * Anything that is not an ItemInfo reports type 1, the same as a Skill.
	 */
	public final byte getType()
	{
		return (target instanceof ItemInfo) ? 0 : (byte)1;
	}
	public final long getStartTime()
	{
		return startTime;
	}

	/**
	 * The bytes that follow the type in the shortcut bar sync (packet 34): the bag or skill index
	 * the slot is bound to.
	 */
	public final byte[] getData()
	{
		return new byte[] {(byte)slot};
	}

	public final void draw(Graphics g, int x, int y)
	{
		if (target instanceof ItemInfo) {
			// drawn on a fixed row, the y argument is not used
			y=236;
			ItemInfo i = (ItemInfo)target;

			// draw card image!
			if (i.getIconImage() != null) {
				g.drawImage(i.getIconImage(),x+10,y,Graphics.TOP|Graphics.LEFT);
				if (active) drawProgress(g,x+11,y+2);
			}

			if (ItemInfo.isUsable(i)) {
				short intel = i.count;

				x+=37;
				y+=22;

				int xoffset=0;
				int yoffset=0;
				g.setColor(0x6D2707);
				if (intel>9) {
					g.fillRect((x-xoffset-11)-4,y-7+yoffset-2,11,7);
				}
				else {
					g.fillRect((x-xoffset-11)-2,y-7+yoffset-2,6,7);
				}


				DrawUtils.drawDigits(g,Game.instance.mainMenuImages[9],4,(x-xoffset-11)+2,y-7+yoffset-1,intel,3,true,1);
			}
		}
		else if (target instanceof Skill)
		{
			// drawn on a fixed row, the y argument is not used
			y=236;
			Skill s = (Skill)target;
			if (s.getIcon() != null) {
				g.drawImage(s.getIcon(),x+8,y,Graphics.TOP|Graphics.LEFT);
				if (active) drawProgress(g,x+10,y+3);
			}
		}




	}

	private void drawProgress(Graphics g, int x, int y)
	{

		long now = System.currentTimeMillis();
		// The bar grows across 16 pixels; for a duration of 2000 and 500 elapsed, the width is
		// 16*500/2000 = 4.
		long elapsed = now-startTime;

		if (elapsed<=duration) {
			// The multiplication is done in long, so a large elapsed time cannot overflow an int
			// before the division.
			int width = (int)(((16*elapsed))/duration);
			GameHud.getInstance().drawCooldownMask(g,x,y,width);
		}
		else {
			// done!
			duration = 0;
			active=false;
		}

	}
}
