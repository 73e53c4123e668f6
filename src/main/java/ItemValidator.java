/**
 * Whether the player may use or equip an item: the item's level, sex and job limits against the
 * current player's level, sex (hairVariant) and job (avatarVariant). A sex or job limit of 0 means
 * any.
 */
public final class ItemValidator
{
	/**
	 * 0 when the current player may use the item; 1 when the level is too low, 2 when the sex and
	 * 3 when the job does not match.
	 */
	public static int checkLimits(ItemInfo item)
	{
		PlayerCharacter player = Game.instance.currentPlayer;
		if (item.levelLimit > player.level) {
			return 1;
		}
		if ((item.sexLimit != 0) && (item.sexLimit != player.hairVariant)) {
			return 2;
		}
		if ((item.jobLimit != 0) && (item.jobLimit != player.avatarVariant)) {
			return 3;
		}
		return 0;
	}
}
