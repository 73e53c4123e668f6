import javax.microedition.lcdui.Graphics;

public final class TimedEffect
{
	public Object target;
	private long duration=0;
	private long startTime;
	public int slot;
	private boolean active=false;

	/**
	 * Only Item and Spell targets are flagged queued and get a slot; any other target leaves slot
	 * at 0 and later casts in checkReady or isReady will fail.
	 */
	public TimedEffect(Object t, int idx, int time)
	{
		target = t;
		if (target instanceof Item) {
			Item i = (Item)target;
			i.queued = true;
			i.onQueued();
			slot = idx;
		}
		else if (target instanceof Spell) {
			Spell s = (Spell)target;
			s.onQueued();
			slot = idx;
		}
		
		long start;
		// A positive start time from the player resumes a running cooldown from that moment; zero
		// or less means nothing is running, so the effect stays inactive.
		if ((start=Game.instance.player.findStartTime(target))>0) {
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
		if (target instanceof Item) duration = ((Item)target).cooldown;
		else if (target instanceof Spell) duration = ((Spell)target).cooldown;

		if (duration>0) {
			startTime=now;
			active=true;
		}

	}

	/**
	 * Returns 1 if affordable and ready, 0 if ep is below the mana cost, and -1 if affordable but
	 * still cooling down. The target must be a Spell.
	 */
	public final int checkReady(int ep) {

		Spell card = (Spell)target;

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
	 * The target must be an Item. Readiness depends on duration reaching zero, which only
	 * drawProgress resets once the cooldown has elapsed.
	 */
	public final boolean isReady()
	{
		Item i = (Item)target;

		// are we blocked?
		if (i.minLevel > Game.instance.player.level) {
			return false;
		}

		if (duration==0) {
			return true;
		}
		else return false;

	}

	/**
	 * Anything that is not an Item reports type 1, the same as a Spell.
	 */
	public final byte getType()
	{
		return (target instanceof Item) ? 0 : (byte)1;
	}
	public final long getStartTime()
	{
		return startTime;
	}

	public final void draw(Graphics g, int x, int y)
	{
		if (target instanceof Item) {
			// drawn on a fixed row, the y argument is not used
			y=236;
			Item i = (Item)target;

			// draw card image!
			if (i.getImage() != null) {
				g.drawImage(i.getImage(),x+10,y,Graphics.TOP|Graphics.LEFT);
				if (active) drawProgress(g,x+11,y+2);
			}

			if (Item.hasIntel(i)) {
				short intel = i.intel;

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


				Util.drawNumber(g,Game.instance.images[9],4,(x-xoffset-11)+2,y-7+yoffset-1,intel,3,true,1);
			}
		}
		else if (target instanceof Spell)
		{
			// drawn on a fixed row, the y argument is not used
			y=236;
			Spell s = (Spell)target;
			if (s.getImage() != null) {
				g.drawImage(s.getImage(),x+8,y,Graphics.TOP|Graphics.LEFT);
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
			int width = (int)((((long)16*elapsed))/duration);
			Hud.getInstance().drawShadowStrip(g,x,y,width);
		}
		else {
			// done!
			duration = 0;
			active=false;
		}

	}
}
