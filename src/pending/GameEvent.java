public final class GameEvent
{
	public Spell owner;
	public long startTick;
	public short kind;
	public long time;
	public int lane, slot, damage, cost;
	
	/**
	 * The damage and cost parameters are not stored, so those fields keep their default of 0.
	 */
	public GameEvent(short kind, long startTick, long time, int lane, int slot, Spell owner, int damage, int cost)
	{
		this.kind = kind;
		this.startTick = startTick;
		this.time = time;
		this.lane = lane;
		this.slot = slot;
		this.owner = owner;
	}

}
