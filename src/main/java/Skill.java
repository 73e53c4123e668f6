/*
 * Holds one skill's stats as decoded from a DataBuffer, and applies or targets the skill in the
 * game world. The DataBuffer constructor reads every field in a fixed order, and getManaCost
 * combines the flat and percentage costs. applyEffects buffs the caster and, for area skills aimed
 * at opponents, calls findTargets, which ranks on-screen monsters by horizontal distance. The icon
 * is loaded lazily from a packed resource keyed by iconId.
 */
import javax.microedition.lcdui.Image;

public final class Skill {
	public int	baseId;
	public short skillNumber;
	public String skillName;
	public byte skillLevel;
	public int proficiency;
	public int proficiencyToUpgrade;
	public byte requiredCharLevel;
	/**
	 * 技能图集id
	 */
	public int skillEffectId = -1;
	/**
	 * 目标效果id
	 */
	public byte targetEffectId = -1;
	
	/**
	 * 人物动作帧编号
	 */
	public byte actionId;
	
	/**
	 * A value of 1 limits findTargets to a single target slot.
	 */
	public byte attackMode;
	/**
	 * Read as decimal digits by applyEffects: a hundreds digit of 1 targets the caster and a units
	 * digit of 1 targets opponents, so 101 sets both.
	 */
	public short targetType;
	/**
	 * Maximum horizontal pixel distance, inclusive, at which findTargets accepts a monster.
	 */
	public byte attackRange;
	/**
	 * 1 marks a single-target skill: applyEffects then skips the area search and SkillEffect tests
	 * hits each tick. 2 makes findTargets keep only monsters on the facing side.
	 */
	public byte effectRange;
	/**
	 * Read from the buffer as 4-byte ints and widened to long.
	 */
	public long castTimeMs;
	public long cooldownMs;
	public short manaCost;
	/**
	 * Extra mana cost in hundredths of a percent of manaCost, as getManaCost applies it.
	 */
	private short manaCostPercent;
	
	/*
	 *0-无状态 除易散状态外， 受到绿方攻击时解除状态 
	 *1-担架 2-沉睡 3-缠绕 4-麻痹 5-封魔 6-封咒 7-沉默 
	 *8-易散状态 状态中受绿方攻击移除状态 9-晕眩 10-定身(1表依然受攻击，但动画不动2表不受攻击，动作帧不动) 
	 *11-寒冷 12-抗击打	13-法力护盾 14－破灭束缚	15－降低魔法攻击力
	 *16－降低力量  17－残毁防御	18－分身	19－气腕术    20－加速术
	 */
	private byte specialState;
	public long specialStateDuration;
	private short baseHitBonus;
	public short attackFixedBonus;
	public short attackPercentBonus;
	private short defenseAttackFixed;
	private short defenseAttackPercent;
	private short defenseFixedBonus;
	private short defensePercentBonus;
	private short magicDefenseFixed;
	private short critRateBonus;
	private short damagePercentBonus;
	private short magicDamageBonus;
	private short magicAbsorbPercent;
	public short moveSpeedPercent;
	private short strengthBonus;
	private short agilityBonus;
	private short intelligenceBonus;
	private short vitalityBonus;
	private short luckBonus;
	public String description;
	
	/*
	0-无状态 除易散状态外， 受到绿方攻击时解除状态 
	1-担架 2-沉睡 3-缠绕 4-麻痹 5-封魔 6-封咒 7-沉默 
	8-易散状态 状态中受绿方攻击移除状态 9-晕眩 10-定身
	11-寒冷 12-抗击打	13-法力护盾 14－破灭束缚	15－降低魔法攻击力
	16－降低力量  17－残毁防御	18－分身	19－气腕术    20－加速术
	*/
	public byte durationState;
	
	public short lifeRegenBonus;
	public short manaRegenBonus;
	
	/**
	 * Loaded at most once by loadIcon; null until then.
	 */
	private Image icon = null;
	private short iconId;

	public Skill()
	{
		System.currentTimeMillis();
	}
	
	/**
	 * Fields must be read in exactly this order and width, because each read advances the buffer's
	 * position; adding or reordering a field shifts every later value.
	 */
	public Skill(DataBuffer buffer)
	{
		int currentPos = buffer.getPosition();
		new StringBuffer().append(currentPos).append("    currentPos ").toString();
		skillNumber					= buffer.readShort();
		skillName						= buffer.readString();
		skillLevel						= buffer.readByte();
		baseId					    = buffer.readInt();
		proficiency						= buffer.readInt();
		proficiencyToUpgrade			= buffer.readInt();
		requiredCharLevel	= buffer.readByte();
		skillEffectId	    = buffer.readInt();
		targetEffectId	    = buffer.readByte();
		actionId	        = buffer.readByte();
		attackMode					= buffer.readByte();
		targetType								= buffer.readShort();
		attackRange				= buffer.readByte();
		effectRange				= buffer.readByte();
		castTimeMs						= buffer.readInt();
		cooldownMs							= buffer.readInt();
		manaCost							= buffer.readShort();
		manaCostPercent						=buffer.readShort();
		specialState								=buffer.readByte();
		specialStateDuration							= buffer.readInt();
		baseHitBonus							=buffer.readShort();
		attackFixedBonus								=buffer.readShort();
		attackPercentBonus							= buffer.readShort();
		defenseAttackFixed								=buffer.readShort();
		defenseAttackPercent							=buffer.readShort();
		defenseFixedBonus								=buffer.readShort();
		defensePercentBonus							=buffer.readShort();
		magicDefenseFixed								=buffer.readShort();
		critRateBonus 								=buffer.readShort();
		damagePercentBonus 								=buffer.readShort();
		magicDamageBonus  								=buffer.readShort();
		magicAbsorbPercent                           =buffer.readShort();
		moveSpeedPercent                           =buffer.readShort();
		strengthBonus                             =buffer.readShort();
		agilityBonus                             =buffer.readShort();
		intelligenceBonus                          =buffer.readShort();
		vitalityBonus                           =buffer.readShort();
		luckBonus                              =buffer.readShort();
		description                              =buffer.readString();
		durationState                             =buffer.readByte();
		lifeRegenBonus                            = buffer.readShort();	
		manaRegenBonus                             =buffer.readShort();
		// Selects the icon entry that loadIcon reads.
		iconId                                     = buffer.readShort();

 new StringBuffer().append("技能编号:").append(skillNumber).toString();
 new StringBuffer().append("技能名称:").append(skillName).toString();
 new StringBuffer().append("技能等级--").append(skillLevel).toString();
 new StringBuffer().append("当前熟练度--").append(proficiency).toString();
 new StringBuffer().append("升级所需熟练度--").append(proficiencyToUpgrade).toString();
 new StringBuffer().append("升级所需人物等级--").append(requiredCharLevel).toString();
 new StringBuffer().append("技能光效ID--").append(skillEffectId).toString();
 new StringBuffer().append("目标光效ID--").append(targetEffectId).toString();
  new StringBuffer().append("人物动作ID--").append(actionId).toString();
   new StringBuffer().append("攻击形式--").append(attackMode).toString();
   new StringBuffer().append("针对目标--").append(targetType).toString();
  new StringBuffer().append("攻击距离(像素)--").append(attackRange).toString();
  new StringBuffer().append("作用范围--").append(effectRange).toString();
  new StringBuffer().append("释放时间(毫秒)--").append(castTimeMs).toString();
    new StringBuffer().append("冷却时间(毫秒)--").append(cooldownMs).toString();
    new StringBuffer().append("魔法值消耗--").append(manaCost).toString();
    new StringBuffer().append("法力消耗提高百分比--").append(manaCostPercent).toString();
  new StringBuffer().append("特殊状态--").append(specialState).toString();
      new StringBuffer().append("特殊状态持续时间--").append(specialStateDuration).toString();
      new StringBuffer().append("基础命中加成--").append(baseHitBonus).toString();
      new StringBuffer().append("攻击方攻击力修正固定值--").append(attackFixedBonus).toString();
      new StringBuffer().append("攻击方攻击力修正百分比--").append(attackPercentBonus).toString();
      new StringBuffer().append("防御方攻击力修正固定值--").append(defenseAttackFixed).toString();
      new StringBuffer().append("防御方攻击力修正百分比--").append(defenseAttackPercent).toString();
      new StringBuffer().append("防御方防御力修正固定值--").append(defenseFixedBonus).toString();
      new StringBuffer().append("防御方防御力修正百分比--").append(defensePercentBonus).toString();
      new StringBuffer().append("防御方魔法防御力修正固定值--").append(magicDefenseFixed).toString();
      new StringBuffer().append("攻击时暴击几率修正百分比--").append(critRateBonus).toString();
      new StringBuffer().append("伤害百分比加成--").append(damagePercentBonus).toString();
      new StringBuffer().append("魔法伤害提高百分比--").append(magicDamageBonus).toString();
      new StringBuffer().append("魔法盾吸收伤害百分比--").append(magicAbsorbPercent).toString();
      new StringBuffer().append("移动速度修正百分比--").append(moveSpeedPercent).toString();
      new StringBuffer().append("增加力量值--").append(strengthBonus).toString();
      new StringBuffer().append("增加敏捷值--").append(agilityBonus).toString();
      new StringBuffer().append("增加智力值--").append(intelligenceBonus).toString();
      new StringBuffer().append("增加体力值--").append(vitalityBonus).toString();
      new StringBuffer().append("增加幸运值--").append(luckBonus).toString();
      new StringBuffer().append("技能描述--").append(description).toString();
      new StringBuffer().append("持续状态--").append(durationState).toString();
      new StringBuffer().append("生命回复速度加成--").append(lifeRegenBonus).toString();
      new StringBuffer().append("魔法回复速度加成--").append(manaRegenBonus).toString();
      new StringBuffer().append("iconID--").append(iconId).toString();
	}

	/**
	 * Integer division truncates: manaCost 100 with manaCostPercent 500 gives 100 + 50000/10000 =
	 * 105, and 250 with 33 gives 250 + 8250/10000 = 250.
	 */
	public final int getManaCost()
	{
		new StringBuffer().append("mageConsumeF1=").append(manaCost).append(" mageConsumeP=").append(manaCostPercent).toString();
		return (manaCost+(manaCostPercent*manaCost)/10000);
	}
	
	public final void applyEffects(int objectType, Object object)
	{
		// object must be a PlayerCharacter when the self digit is set, or the cast throws.
		boolean self  = (targetType%1000/100==1)?true:false;		//自己
		boolean opponents = (targetType%10==1)?true:false;	//到地方
		
		if(self)
		{
			((PlayerCharacter)object).applySkillBuff(1,object, this);	//效果
		}
		// The area search runs only for skills aimed at opponents whose effectRange is not
		// single-target; it is called as object type 1 with six slots.
		if(opponents && effectRange!=1)
		{	//区域
			findTargets(1, object,attackMode, effectRange, attackRange, 6);
		}
	}
	
	/**
	 * Returns monsterNum slots of {sprite index, horizontal distance}, sorted from nearest to
	 * farthest. Unused slots keep index -1 and distance screenWidth. Returns null when there is no
	 * monster list.
	 */
	public final int[][] findTargets(int objectType, Object object, byte attackMode, short effectRange, short attackRange, int monsterNum)
	{
			// Single-attack mode keeps only the nearest hit, so the slot count passed in is
			// overridden.
			if(attackMode==1)
			{
				monsterNum = 1;
			}
			if (Game.instance.monsters != null ) 
			{
				int positionX = 0;
				// Only object type 1 is understood; any other type leaves the origin at 0,0 and
				// facing at 0.
				switch (objectType) {
				case 1:
					positionX = ((PlayerCharacter) object).getPosX();
					break;
				}
				int positionY = 0;
				switch (objectType) {
				case 1:
					positionY = ((PlayerCharacter) object).getPosY();
					break;
				}
				byte facing = 0;
				switch (objectType) {
				case 1:
					facing = ((PlayerCharacter) object).direction;
					break;
				}
				int[][] target = new int[monsterNum][2];
				Monster monster = null;
				int spriteCount = 0;
				int x,y,px;
				int i=0;

				// Empty slots hold -1 and screenWidth, so an accepted distance below screenWidth
				// displaces them.
				for(i=0; i<monsterNum; i++)
				{
					target[i][0]=-1;		//目标的id
					target[i][1]=Game.screenWidth;	//目标的距离
				}
				spriteCount = Game.instance.monsters.size();
				// The label lets the inner loops jump straight to the next monster once it is
				// placed or rejected.
				next:
					for (i=0; i<spriteCount; i++)
					{
						// Every entry in monsters is assumed to be a Monster; any other type throws
						// ClassCastException.
						monster = (Monster)Game.instance.monsters.elementAt(i);
						if (monster.canAttack() && monster.isOnScreen())
						{
							px = monster.posX;
							y = Math.abs(positionY - monster.posY);
							// Monsters 32 or more pixels away vertically are never targets.
							if (y < 32)
							{
								x = Math.abs(positionX - px);

								//攻击模式：1－单攻 2－横扫、3－纵劈、4－远程、5－周围
								if (effectRange == 2)
								{
									//先确定方向
									if (((facing==0) && (px>=positionX)) || ((facing!=0)&&(px<=positionX)))
										continue next;
								}
								// A distance equal to attackRange still counts as in range.
								if (x > attackRange)
									continue next;
								else if(monsterNum!=1)
								{
									// Insertion into a fixed-size sorted list: the first slot with
									// a larger distance takes the monster, later slots shift down
									// and the last entry drops off. With distances 10, 40, 240 and
									// x = 25, j = 1, giving 10, 25, 40. Ties go after the existing
									// entry.
									for (int j=0; j<monsterNum; j++)
									{
										if (x<target[j][1])
										{
											for (int j1=monsterNum-1; j1>j; j1--)
											{
												target[j1][0] = target[j1-1][0];
												target[j1][1] = target[j1-1][1];		//距离从小到大排列
											}
											target[j][0] = i;
											target[j][1] = x;
											continue next;
										}
									}
								}
								else
								{
									// Single slot: the monster is kept only if it is strictly
									// nearer than the current one.
									if(x<target[0][1])
									{
										target[0][0] = i;
										target[0][1] = x; 
										continue next;
									}
								}
							}
						}
					}

				// Indices refer to positions in Game.instance.monsters at the time of the call.
				return target;
			}
			
			else
			{
				return null;
			}
	}
	
	/**
	 * 读取技能图标
	 */
	public final void loadIcon()
	{
		// The entry name is the decimal iconId plus .png inside the /iconIS.ddt package.
		if (icon == null )
			icon = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", "" + iconId + ".png"));
	}
	
	public final Image getIcon()
	{
		return icon;
	}
}
