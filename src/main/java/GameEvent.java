/**
 * Mutable record of one event's kind, timing, lane and slot, owning Skill and damage and cost; the
 * constructor copies each argument into its field.
 */
public final class GameEvent
{
	public Skill owner;
	public long startTick;
	public short kind;
	public long time;
	public int lane, slot, damage, cost;
	
	public GameEvent(short kind, long startTick, long time, int lane, int slot, Skill owner, int damage, int cost)
	{
		this.kind = kind;
		this.startTick = startTick;
		this.time = time;
		this.lane = lane;
		this.slot = slot;
		this.owner = owner;
		this.damage = damage;
		this.cost = cost;
	}

}
