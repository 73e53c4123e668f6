import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerCharacter
  extends AvatarSprites
{
  public static byte sharedFlag;
  public static byte sharedMode;
  /**
   * Life of each new float text, in render calls. render lifts a text 4 pixels and takes one tick
   * off per call, so the default of 10 rises 40 pixels before it disappears.
   */
  private byte floatTextTicks = 10;
  /**
   * Duration in milliseconds of a plain magic cast. updateMagicAttack ends the cast after this
   * time, and render uses it as the full length of the cast bar when no skill is active.
   */
  private int attackInterval = 1000;
  /**
   * Which sprite set the base*Copy fields hold: 0 the normal set from copyBaseFields, 1 the attack
   * tables, 2 the wound tables. setState swaps tables only when this changes, handleInput ignores
   * keys while it is 2, and getStatusBits reports any non-zero value as pose code 2.
   */
  public byte poseSet = 0;
  /**
   * One frame counter shared by the hp and mp recovery effects. Whichever effect finishes first
   * resets it to 0.
   */
  private byte recoverFrame = 0;
  private byte burstFrame = 0;
  /**
   * System time in ms when the current bow draw began; 0 means no draw is in progress.
   * clearBowDraw zeroes it only for avatarVariant 3.
   */
  private long bowDrawStart = 0L;
    
  private long bowDrawTime = 0L;
  
  /**
   * Action id of the current attack. 0 is a plain attack, 1 is the melee charged attack, and a
   * skill takes the value from its actionId. setState uses it to choose the animation, and the
   * frame-range helpers use it to choose the looping frames.
   */
  private byte attackType = 0;
  
  /**
   * Ticks left before a new attack may start; update takes one off each tick. Queued plain attacks
   * and the melee charged attack wait for 0, and most attack endings set it back to 5.
   */
  private short actionCooldown = 0;
  
  /**
   * Counts update ticks while attacking, from 0 up to attackSpeed and then back to 0. render
   * advances attack frames and hitTargets checks hits only on the tick where it equals
   * attackSpeed, so attackSpeed 3 gives one step every four ticks.
   */
  private byte attackTick = 0;
  
  /**
   * Phase value read by the builder of packet 162: 1 when an attack starts, 2 when a cast or draw
   * is cancelled, 3 when it is released. It is set just before each send and put back to 0 right
   * after.
   */
  public byte attackPhase = 0;
    
  public byte extraFlag = 0;
  /**
   * Bag slot waiting for the server's reply to use request 30, or -1 for none. onItemUsed ignores
   * replies when it is outside 0 to 24.
   */
  private int pendingItemSlot = -1;
  /**
   * Steering while in the air: 0 none, 1 pressing toward the facing side, 2 pressing away from it.
   * handleInput sets it in states 3 and 7, and landing (state 5) clears it.
   */
  private byte airDrift = 0;
  private byte levelUpShow = 0;
  /**
   * Row of Game.instance.layerMap that matches the player's current tile, found anew in each
   * update, or -1 when the player is not on a portal tile.
   */
  public int portalIndex = -1;

  int stepCount = 1;
  int comboCount = 0;
  
  /**
   * Frame of the shield effect. shieldAnim picks the animation row: 3 is the resting value, 0 and
   * 2 play once and then switch to the looping row 1.
   */
  private byte shieldFrame = 0;
  private byte shieldAnim = 3;
  public int score = 0;
  
  public int honor = 0;
  
  public int luck = 10;
  private byte blastFrame = 0;
  /**
   * The burst, shield, blast and nova states each hold the castEffectId (1, 3, 2 or 4) while their
   * effect plays in render. A one-shot effect sets its state to -1 after its last frame.
   */
  private int burstState = 0;
  /**
   * Kind of the last potion used: 1 for hp, 2 for mp. getStatusBits reports it as bit 0x10 or 0x20
   * until clearStatus.
   */
  private byte potionKind = 0;
  private int shieldState = 0;
  private int blastState = 0;
  private int novaState = 0;
  public byte statusLevel = 0;
  public byte highStatus = 0;
  public byte lowStatus = 0;
  /**
   * Set by readStats and reported by getStatusBits as bit 0x100 until clearStatus.
   */
  private byte levelUpPending = 0;
  int layer = 0;
  /**
   * Where the hero is in the air cycle: 0 on the ground, 1 jumping, 2 falling, 3 just landed. The
   * hurt state uses it to keep falling, and move also tests the foot flag while it is non-zero.
   */
  private byte airState = 0;
  
  /**
   * System time in ms when the current magic cast began; 0 means no cast. A hit during a cast
   * pushes this value 300 ms later.
   */
  private long castStart = 0L;
  
  private long castElapsed = 0L;
  
  /**
   * Created on the first magic attack and refilled by attackType on every later one.
   */
  private byte[] castOffsets = null;
  
  private byte novaFrame = 0;
    
  Camera camera = null;
  /**
   * Effect id of the skill being used, or -1 for a plain attack. Values of 100 and above carry the
   * effect group and index in their top digits; render and updateMagicAttack decode them the same
   * way.
   */
  private int castEffectId = -1;
  
  private byte castFrame = 0;
  
  /**
   * Counts down while the action key is held during a plain melee attack. When the value it had
   * before the decrement is 0 or less, charging is set and the count restarts at 2.
   */
  private byte chargeDelay = 10;
  
  public long playerId = 0L;
  public long targetPlayerId = 0L;
  
  public short agility = 7;
  
  public short stamina = 5;
  
  public int gold = 0;
  
  public short vitality = 6;
  
  public short freePoints = 0;
  
  public short power = 8;
  
  public short spirit = 10;
  
  public int nearbyPlayerIndex = -1;
  /**
   * Last value built by getStatusBits; -1 until it is first computed.
   */
  private short statusBits = -1;
  public String playerName = null;
  public String rankTitle = "初学者";
  
  /**
   * A melee charged attack is waiting. In idle with no cooldown left, handleInput starts it as
   * attackType 1.
   */
  private boolean charging = false;
  /**
   * A plain attack was requested and starts once actionCooldown reaches 0.
   */
  private boolean attackQueued = false;
  
  /**
   * Shortcut bar. Each TimedEffect targets an ItemInfo or a Skill, and its slot field is the bag
   * index or skill index it came from.
   */
  public TimedEffect[] activeEffects = new TimedEffect[ClientConfig.shortcutCount];
  public ItemInfo[] inventory = new ItemInfo[16];
  /** The ten (expireTime, count, maxCount) records of the player record (S->C 7), sent back with 63. */
  public ItemData[] equipSlots = new ItemData[10];
  private byte levelUpFrame = 0;
  
  int itemPending = 0;
  
  long pendingItemId = 0L;
  
  private byte messageTimer = 0;
  
  short learnedSkillId = 0;
  
  /**
   * Five key states rebuilt on every handleInput call: 0 jump, 1 down, 2 left, 3 right, 4 action.
   */
  private boolean[] keys = null;
  /**
   * Ticks left in the hurt pose; setState(11) restarts it from ClientConfig.hurtTime.
   */
  private byte hurtTimer = ClientConfig.hurtTime;
  /**
   * Set on entering a market map. The next portal use then returns to the saved map and position
   * instead of the portal's own target.
   */
  private boolean marketReturn = false;
  
  private boolean mpRecoverShow = false;
  private boolean hpRecoverShow = false;
  public Skill[] skills = new Skill[0];
  /**
   * 1 while the current attack comes from a skill. skillIndex is valid only while this is 1.
   */
  private byte usingSkill = 0;
  public final int getPosX()
  {
    return posX;
  }
  
  public final int getPosY()
  {
    return posY;
  }
  
  public final void setPosY(int y)
  {
    posY = y;
  }
  
  public final void movePosY(int dy)
  {
    posY += dy;
  }


  public final void setPosX(int x)
  {
    posX = x;
  }
  
  public final void movePosX(int dx)
  {
    posX += dx;
  }
  
  /**
   * World pixel position of the hero's feet; -1 until placed. The tile size is 16 pixels.
   */
  private int posX = -1;
  private int posY = -1;
  /**
   * When false, entering the fall state does not send packet 160.
   */
  public boolean stepSound = true;

  private byte hpRegenTick;
  private byte mpRegenTick;
  private int bowFrame;
  private byte[] bowOffsets;
  /**
   * Six rows of (monster index, distance) that findTargets fills nearest first; -1 marks an empty
   * row.
   */
  private int[][] targets;
  public byte frame;
  /**
   * Row of baseActFramesCopy that is playing; frame is the column within it.
   */
  private byte animation;
  private byte walkFrame;
  public byte direction;
  /**
   * Index into ClientConfig.jumpSteps while jumping or into ClientConfig.fallSteps while falling.
   */
  private byte jumpStep;
  public short level;
  /**
   * 1 while standing on a platform found by Camera.findPlatformAt rather than on a solid tile.
   * Leaving or entering such a platform sends packet 161.
   */
  public byte inWater;
  public byte state;
  /**
   * Eighteen icon slots that resetState empties, with id -1 in iconIds.
   */
  private Image[] iconImages;
  /**
   * Ticks since the last packet 160 while walking; setState resets it on every state change.
   */
  private int stepSoundTimer;
  public int skillIndex;
  /**
   * Extra air speed and extra walk speed summed from active buffs. A negative speedBonus also
   * makes render draw keepEffect.
   */
  private int jumpBonus;
  private int speedBonus;
  public int reputation;
  // each entry: type, value, x, y, remaining ticks
  private int[][] floatTexts;
  private String[] floatLabels;
  public int coins;
  public int experience;
  public int gems;
  public int points;
  /**
   * Position and map saved on entering a market, restored by enterPortal and stored on the device
   * by saveMarketPosition.
   */
  private int savedX;
  private int savedY;
  public int medals;
  public int nextExperience;
  public int wins;
  public int losses;
  public boolean portalUsed;
  public ItemInfo[] equipment;
  public ItemInfo[] bag;
  public ItemInfo[] storage;
  public ItemInfo[] fashion;
  private boolean visible;
  public boolean jumping;
  private boolean flipped;
  /**
   * Start time and length in ms of a haste effect. While it runs, setState ignores entering the
   * hurt state.
   */
  private long hasteStart;
  private long hasteDuration;
  /**
   * Sums of the damage and cost fields of all buffs. applySkillBuff recomputes them, and buff
   * expiry in update subtracts from them.
   */
  private int attackBonus;
  private int defenseBonus;
  public short mapId;
  public short attackSpeed;
  public short toughness;
  public short critRate;
  public int hp;
  public int mp;
  public short defense;
  public short resistance;
  public short dodgeRate;
  public short hitRate;
  public short hpRegenRate;
  public short magicDefense;
  public short mpRegenRate;
  private short savedMapId;
  public short attackMax;
  public int maxHp;
  public short magicMax;
  public int maxMp;
  public short attackMin;
  public short magicMin;
  public short moveSpeed;
  /**
   * Active GameEvent buffs. Each one ends once time ms have passed since its startTick, and its
   * lane, slot, damage and cost are then subtracted again.
   */
  private Vector buffs;
  public String guildName;
  public String displayName;
  /** Fields of the role record that Game.loadPlayer reads; the client only keeps them. */
  public int faction, strength, familyX, familyY, bankGold, civilCoin, popularity;
  public short reviveRegion, vipLevel, skinTone, faceType, guildRank, titleLevel;
  /** Values that ContactSync stores from server packets. */
  public String areaName;
  public int expGain, bonusExp, capacity, depotSize, itemTotal, stateSeq;
  public short favor;
  public byte npcState, stateFlag;
  public boolean needsRefresh;
  /** Title of the stall picked with playerName (its owner); ContactSync names both in the purchase message. */
  public String playerTitle;
  /** Depot index sent one-based with the depot requests 151-155. */
  public int nextIndex;
  /** Values of request 24. */
  public int enhanceLevel, starLevel;
  /**
   * Text shown above the head while messageTimer is positive; update clears it when the timer
   * reaches 0.
   */
  private String message;
  private int[] iconIds;
  /**
   * Recreated by resetState; render draws its state while speedBonus is negative.
   */
  private KeepEffect keepEffect;

  /**
   * resetState writes into Game.instance.chatState, so Game.instance must exist before a player is
   * constructed.
   */
  public PlayerCharacter()
  {
    int[][] bounds = { { -8, -42, 22, 45 }, { -12, -45, 20, 45 } };
    resetState();
  }

  /**
   * state is forced to -1 first so that setState(0) sees a change and runs the full idle setup,
   * including the sprite copy and packet 160.
   */
  public final void init()
  {
    loadBaseAvatar();
    copyBaseFields();
    copyBodyFields();
    state = -1;
    setState((byte)0);
  }
  
  /**
   * Creates the buff list and the four float-text slots that update and render read, so it must
   * run before the first tick.
   */
  public final void setup()
  {
    this.visible = true;
    setDirection((byte)1);this.flipped = false;this.jumping = false;
    inWater = 0;
    this.buffs = new Vector(3, 1);
    this.floatTexts = new int[4][5];
    this.floatLabels = new String[4];
    // Empty labels keep render from drawing a null string in a slot that was never filled.
    for (int i = 0; i < this.floatLabels.length; i++) {
      this.floatLabels[i] = "";
    }
    statusBits = -1;
    // The HUD effect images the hero's drawing uses; release() frees the hp/mp/level ones again.
    GameHud.getInstance().loadBaseImages();
    GameHud.getInstance().loadOpIcons();
    GameHud.getInstance().loadHpEffect();
    GameHud.getInstance().loadMpEffect();
    GameHud.getInstance().loadLevelEffect();
  }
  
  public final int countBagItems()
  {
    // Counts occupied slots, not units; a stack of 50 counts once.
    int count = 0;
    for (int i = 0; i < this.bag.length; i++) { if (this.bag[i] != null) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Adds up the units in every stack whose itemId equals the given type.
   */
  public final int countItem(int itemType)
  {
    // Stacks with the same itemId but different serial numbers are added together.
    int count = 0;
    for (int i = 0; i < this.bag.length; i++) { if ((this.bag[i] != null) && (this.bag[i].itemId == itemType)) {
        count += this.bag[i].count;
      }
    }
    return count;
  }
  
  public final void render(Graphics graphics)
  {
    // Nothing is drawn or advanced while the hero is hidden.
    if (this.visible)
    {
      // Float text types: 0 draws the crit mark and then the number, a negative type draws the
      // number alone, 1 draws the dodge mark, 2 draws the skill label from floatLabels.
      int count = this.floatTexts.length;
      for (int i = 0; i < count; i++) {
        if (this.floatTexts[i][4] > 0) {
          if (this.floatTexts[i][0] <= 0) {
            if (this.floatTexts[i][0] == 0) {
              GameHud.getInstance().drawCrit(graphics, this.floatTexts[i][2] - Camera.getInstance().scrollX, this.floatTexts[i][3] - Camera.getInstance().scrollY, true);
            }
            
            GameHud.getInstance().drawNumber(graphics, this.floatTexts[i][1], this.floatTexts[i][2] - Camera.getInstance().scrollX, this.floatTexts[i][3] - Camera.getInstance().scrollY, 18, 13, 13, 2);
          }
          else
          {
            if (this.floatTexts[i][0] == 1) {
              GameHud.getInstance().drawDodge(graphics, 1, this.floatTexts[i][2] - Camera.getInstance().scrollX, this.floatTexts[i][3] - Camera.getInstance().scrollY, 17);
            }
            else if (this.floatTexts[i][0] == 2)
            {
              GameHud.getInstance().drawSkillBack(graphics, this.floatTexts[i][2] - Camera.getInstance().scrollX, this.floatTexts[i][3] - Camera.getInstance().scrollY, true);
              DrawUtils.drawShadowedString(graphics, this.floatLabels[i], this.floatTexts[i][2] - Camera.getInstance().scrollX, this.floatTexts[i][3] - Camera.getInstance().scrollY, 16636228, 8203525, 33);
            }
          }
          // Every live text rises 4 pixels and loses one tick per call, whatever its type.
          this.floatTexts[i][3] -= 4;
          this.floatTexts[i][4] -= 1;
        }
      }
      // A dead hero shows only the dead icon; returning here also stops the frame advance below.
      if (this.state == 13)
      {
        int deadX = posX - Camera.getInstance().scrollX;
        int deadY = posY - Camera.getInstance().scrollY;
        graphics.drawImage(GameHud.getInstance().deadIcon, deadX, deadY, 33);
        return;
      }
      // Direction 0 faces left, which draws mirrored sprites.
      switch (this.direction) {
      case 0:  this.flipped = true; break;
      case 1:  this.flipped = false;
      }
      int screenX = posX - Camera.getInstance().scrollX;
      int screenY = posY - Camera.getInstance().scrollY;
      try {
        // Flag 0 turns the bare body layers on and flag 1 the gear layers; each layer below checks
        // one of them.
        boolean showBody = Game.instance.getFlag(0);
        boolean showGear = Game.instance.getFlag(1);
        // Parts are drawn back to front from a single body frame, so every part table must cover
        // the same frame indices. Part avatarHeadAnimTimer is drawn earlier while in state 6 and later in every
        // other state.
        short bodyFrame = this.baseActFramesCopy[this.animation][this.frame];
        if (showBody)
        {
          DrawUtils.drawSpriteList(this.baseLeftArmImageCopy, graphics, this.baseLeftArmFramesCopy[bodyFrame], this.baseLeftArmDataCopy, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarHeadAnimTimer2 != 0))
        {
          DrawUtils.drawSpriteList(this.headImageCopy2, graphics, this.avatarHeadFramesCopy2[bodyFrame], this.avatarHeadDataCopy2, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.drawSpriteList(this.baseBodyImageCopy, graphics, this.baseBodyFramesCopy[bodyFrame], this.baseBodyDataCopy, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarHeadAnimTimer != 0) && (this.state == 6))
        {
          DrawUtils.drawSpriteList(this.headImageCopy, graphics, this.avatarHeadFramesCopy1[bodyFrame], this.avatarHeadDataCopy1, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.drawSpriteList(this.baseFootImageCopy, graphics, this.baseFootFramesCopy[bodyFrame], this.baseFootDataCopy, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.drawSpriteList(this.basePantsImageCopy, graphics, this.basePantsFramesCopy[bodyFrame], this.basePantsDataCopy, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarBodyAnimTimer != 0))
        {
          DrawUtils.drawSpriteList(this.headImageCopy4, graphics, this.avatarHeadFramesCopy4[bodyFrame], this.avatarHeadDataCopy4, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarFootAnimTimer != 0))
        {
          DrawUtils.drawSpriteList(this.headImageCopy5, graphics, this.avatarHeadFramesCopy5[bodyFrame], this.avatarHeadDataCopy5, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarHeadAnimTimer != 0) && (this.state != 6))
        {
          DrawUtils.drawSpriteList(this.headImageCopy, graphics, this.avatarHeadFramesCopy1[bodyFrame], this.avatarHeadDataCopy1, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarFootAnimTimer2 != 0))
        {
          DrawUtils.drawSpriteList(this.headImageCopy6, graphics, this.avatarHeadFramesCopy6[bodyFrame], this.avatarHeadDataCopy6, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.drawSpriteList(this.baseHeadImageCopy, graphics, this.baseHeadFramesCopy[bodyFrame], this.baseHeadDataCopy, screenX, screenY, this.flipped);
        }
        // With the normal pose set, animations 12 and 13 (the walk rows used while
        // avatarFootAnimTimer3 is set, see setState case 1) take this part's frame from rows 0 and
        // 8 instead of the mounted row.
        if ((showGear) && (this.headAnimFrame != 0)) {
          if (this.poseSet == 0)
          {
            short weaponFrame;
            switch (this.animation)
            {
            case 12: 
              weaponFrame = this.baseActFramesCopy[0][this.frame];
              break;
            case 13: 
              weaponFrame = this.baseActFramesCopy[8][this.frame];
              break;
            default: 
              weaponFrame = bodyFrame;
            }
            DrawUtils.drawSpriteList(this.hairImageCopy, graphics, this.hairFramesCopy[weaponFrame], this.hairDataCopy, screenX, screenY, this.flipped);
          }
          else
          {
            DrawUtils.drawSpriteList(this.hairImageCopy, graphics, this.hairFramesCopy[bodyFrame], this.hairDataCopy, screenX, screenY, this.flipped);
          }
        }
        
        if ((showGear) && (this.headAnimTimer != 0))
        {
          DrawUtils.drawSpriteList(this.baseHeadImageCopy2, graphics, this.baseHeadFramesCopy2[bodyFrame], this.baseHeadDataCopy2, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.warriorAnimTimer != 0))
        {
          DrawUtils.drawSpriteList(this.baseLeftArmImageCopy2, graphics, this.warriorHeadFramesCopy[bodyFrame], this.warriorHeadDataCopy, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.baseBodyAnimTimer != 0))
        {
          DrawUtils.drawSpriteList(this.baseRightArmImageCopy2, graphics, this.baseBodyFramesCopy2[bodyFrame], this.baseBodyDataCopy2, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.drawSpriteList(this.baseRightArmImageCopy, graphics, this.baseRightArmFramesCopy[bodyFrame], this.baseRightArmDataCopy, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.avatarHeadAnimTimer3 != 0))
        {
          DrawUtils.drawSpriteList(this.headImageCopy3, graphics, this.avatarHeadFramesCopy3[bodyFrame], this.avatarHeadDataCopy3, screenX, screenY, this.flipped);
        }
        // In the bow attack pose the avatarFootAnimTimer3 layer is drawn even when its part is not
        // set.
        if ((showGear) && (this.avatarFootAnimTimer3 != 0))
        {
          DrawUtils.drawSpriteList(this.headImageCopy7, graphics, this.avatarHeadFramesCopy7[bodyFrame], this.avatarHeadDataCopy7, screenX, screenY, this.flipped);
        }
        else if ((this.avatarVariant == 3) && (this.state == 10))
        {
          DrawUtils.drawSpriteList(this.headImageCopy7, graphics, this.avatarHeadFramesCopy7[bodyFrame], this.avatarHeadDataCopy7, screenX, screenY, this.flipped);
        }
        
        // Effects specific to each class: 1 melee, 2 magic, 3 bow.
        switch (this.avatarVariant)
        {
        case 1: 
          // Slash overlay for a plain melee attack while the avatarFootAnimTimer3 part is set; its
          // frame comes from gxFramesSlot3 by attackType and the body frame.
          if ((this.state == 10) && (this.usingSkill == 0) && (this.avatarFootAnimTimer3 != 0))
          {
            short slashFrame = this.gxFramesSlot3[this.attackType][this.frame];
            DrawUtils.drawSpriteList(this.hairImageSlot2, graphics, this.gxFrames[slashFrame], this.gxData, screenX, screenY, this.flipped);
          }
          // effectSlotsIndex is a melee skill effect: id, frame, screen x, screen y, and facing (0 means
          // flipped). The effect ends after its last frame, and the skill is released only if a
          // combo is no longer running.
          if (this.effectSlotsIndex[0] >= 0)
          {
            int length = this.gxFrameIndexSlot2[this.effectSlotsIndex[0]][0].length;
            short effectFrame = this.gxFrameIndexSlot2[this.effectSlotsIndex[0]][0][this.effectSlotsIndex[1]];
            DrawUtils.drawSpriteList(this.gxImages[this.effectSlotsIndex[0]], graphics, this.gxFrameIndex[this.effectSlotsIndex[0]][effectFrame], this.gxDataIndex[this.effectSlotsIndex[0]], this.effectSlotsIndex[2], this.effectSlotsIndex[3], this.effectSlotsIndex[4] == 0);
            
            // The effect advances one frame per render call, independent of attackTick.
            this.effectSlotsIndex[1] += 1;
            if (this.effectSlotsIndex[1] >= length)
            {
              this.effectSlotsIndex[0] = -1;
              // With a multi-stage skill (attackType above 1) still attacking, the skill stays
              // selected and the frame advance in render releases it at the end of the attack.
              if ((this.state != 10) || (this.attackType <= 1))
              {
                this.usingSkill = 0;
                this.skillIndex = -1;
              }
            }
          }
          break;
        case 2:
          // Cast effect drawn for the whole cast, advanced by updateMagicAttack through castFrame.
          if ((this.state == 10) && (this.castStart > 0L))
          {
            if (this.castEffectId >= 0)
            {
              // Example: castEffectId 301302301 gives effectId 301, group 3 and index 0;
              // castEffectId 3 stays 3, giving group 0 and index 2, and only id 3 uses animation
              // row 3 instead of row 0.
              int effectId = this.castEffectId >= 100 ? this.castEffectId / 1000000 : this.castEffectId;
              int group = effectId / 100;
              int index = effectId % 100 - 1;
              if (index >= 0)
              {
                short effectFrame = this.castEffectId == 3 ? this.mageFrameDataSlot2[group][0][index][3][this.castFrame] : this.mageFrameDataSlot2[group][0][index][0][this.castFrame];
                // With avatarFootAnimTimer3 set the effect uses offsets 2 and 3, otherwise 0 and
                // 1. Facing left subtracts the x offset and draws unmirrored; facing right adds it
                // and draws mirrored.
                if (this.avatarFootAnimTimer3 != 0) {
                  if (this.direction == 0)
                  {
                    DrawUtils.drawSpriteList(this.mageImages[group][0][index], graphics, this.mageFrameData[group][0][index][effectFrame], this.mageDataIndex[group][0][index], screenX - this.castOffsets[2], screenY + this.castOffsets[3], false);
                  }
                  else
                  {
                    DrawUtils.drawSpriteList(this.mageImages[group][0][index], graphics, this.mageFrameData[group][0][index][effectFrame], this.mageDataIndex[group][0][index], screenX + this.castOffsets[2], screenY + this.castOffsets[3], true);
                  }
                }
                else if (this.direction == 0)
                {
                  DrawUtils.drawSpriteList(this.mageImages[group][0][index], graphics, this.mageFrameData[group][0][index][effectFrame], this.mageDataIndex[group][0][index], screenX - this.castOffsets[0], screenY + this.castOffsets[1], false);
                }
                else
                {
                  DrawUtils.drawSpriteList(this.mageImages[group][0][index], graphics, this.mageFrameData[group][0][index][effectFrame], this.mageDataIndex[group][0][index], screenX + this.castOffsets[0], screenY + this.castOffsets[1], true);
                }
              }
            }
            else
            {
              // A plain cast (castEffectId -1) uses the gx tables instead of the mage tables.
              short effectFrame = this.gxFramesSlot4[0][this.castFrame];
              if (this.avatarFootAnimTimer3 != 0) {
                if (this.direction == 0)
                {
                  DrawUtils.drawSpriteList(this.gxImage, graphics, this.gxFramesSlot2[effectFrame], this.gxDataSlot2, screenX - this.castOffsets[2], screenY + this.castOffsets[3], false);
                }
                else
                {
                  DrawUtils.drawSpriteList(this.gxImage, graphics, this.gxFramesSlot2[effectFrame], this.gxDataSlot2, screenX + this.castOffsets[2], screenY + this.castOffsets[3], true);
                }
              }
              else if (this.direction == 0)
              {
                DrawUtils.drawSpriteList(this.gxImage, graphics, this.gxFramesSlot2[effectFrame], this.gxDataSlot2, screenX - this.castOffsets[0], screenY + this.castOffsets[1], false);
              }
              else
              {
                DrawUtils.drawSpriteList(this.gxImage, graphics, this.gxFramesSlot2[effectFrame], this.gxDataSlot2, screenX + this.castOffsets[0], screenY + this.castOffsets[1], true);
              }
            }
          }
          // State 3 is the shield. setState points shieldAnim to row 0 on a hit and row 2 on
          // landing; those rows play once and hand over to the looping row 1.
          if (this.shieldState == 3)
          {
            drawSkillEffect(graphics, 0, 0, 2, this.shieldAnim, this.shieldFrame, screenX, screenY);
            this.shieldFrame++;
            
            if (this.shieldFrame >= this.mageFrameDataSlot2[0][0][2][this.shieldAnim].length) {
              switch (this.shieldAnim)
              {
              case 0: 
              case 2: 
                this.shieldAnim = 1;
                this.shieldFrame = 0;
                break;
              case 1: 
              case 3: 
                this.shieldFrame = 0; }
            }
          }
          // Burst, blast and nova are one-shot effects: each plays row 1 of its mage effect and
          // then sets its state to -1.
          if (this.burstState == 1)
          {
            if (this.burstFrame >= this.mageFrameDataSlot2[0][0][0][1].length)
            {
              this.burstFrame = 0;
              this.burstState = -1;
            }
            else
            {
              drawSkillEffect(graphics, 0, 0, 0, 1, this.burstFrame, screenX, screenY);
              this.burstFrame++;
            }
          }
          if (this.blastState == 2)
          {
            if (this.blastFrame >= this.mageFrameDataSlot2[0][0][1][1].length)
            {
              this.blastFrame = 0;
              this.blastState = -1;
            }
            else
            {
              drawSkillEffect(graphics, 0, 0, 1, 1, this.blastFrame, screenX, screenY);
              this.blastFrame++;
            }
          }
          if (this.novaState == 4)
          {
            if (this.novaFrame >= this.mageFrameDataSlot2[0][0][3][1].length)
            {
              this.novaFrame = 0;
              this.novaState = -1;
            }
            else
            {
              drawSkillEffect(graphics, 0, 0, 3, 1, this.novaFrame, screenX, screenY);
              this.novaFrame++;
            }
          }
          break;
        case 3: 
          // The bow draw is drawn only while a draw is in progress and an effect in effectIndex is
          // selected.
          if ((this.state == 10) && (this.bowDrawStart > 0L) && (this.effectIndex >= 0))
          {
            short drawFrame = this.arrowFrameDataSlot2[0][this.effectIndex][0][this.bowFrame];
            if (this.direction == 0)
            {
              DrawUtils.drawSpriteList(this.arrowImages[0][this.effectIndex], graphics, this.arrowFrameData[0][this.effectIndex][drawFrame], this.arrowDataIndex[0][this.effectIndex], screenX - this.bowOffsets[0], screenY + this.bowOffsets[1], false);
            }
            else
            {
              DrawUtils.drawSpriteList(this.arrowImages[0][this.effectIndex], graphics, this.arrowFrameData[0][this.effectIndex][drawFrame], this.arrowDataIndex[0][this.effectIndex], screenX + this.bowOffsets[0], screenY + this.bowOffsets[1], true);
            }
          }
          // Arrow in flight. effectSlots holds the effect index, world x, world y 48 pixels above
          // the feet, the frame, and the facing at release; 11 and 48 are added back so it is
          // drawn at foot level.
          if (this.effectSlots[0] >= 0)
          {
            int arrowX = this.effectSlots[1] - Camera.getInstance().scrollX + 11;
            int arrowY = this.effectSlots[2] - Camera.getInstance().scrollY + 48;
            // Arrow effect 8 is drawn 50 pixels ahead on the side the hero faces now.
            if (this.effectSlots[0] == 8) {
              arrowX = this.effectSlots[1] - Camera.getInstance().scrollX + 11 + (this.direction == 0 ? -50 : 50);
            }
            short arrowFrame = this.arrowFrameDataSlot2[1][this.effectSlots[0]][0][this.effectSlots[3]];
            // Facing 0 at release draws mirrored.
            if (this.effectSlots[4] == 0)
            {
              DrawUtils.drawSpriteList(this.arrowImages[1][this.effectSlots[0]], graphics, this.arrowFrameData[1][this.effectSlots[0]][arrowFrame], this.arrowDataIndex[1][this.effectSlots[0]], arrowX, arrowY, true);
            }
            else
            {
              DrawUtils.drawSpriteList(this.arrowImages[1][this.effectSlots[0]], graphics, this.arrowFrameData[1][this.effectSlots[0]][arrowFrame], this.arrowDataIndex[1][this.effectSlots[0]], arrowX, arrowY, false);
            }
            this.effectSlots[3] += 1;
            int length = this.arrowFrameDataSlot2[1][this.effectSlots[0]][0].length;
            if (this.effectSlots[3] >= length)
            {
              this.effectSlots[0] = -1;
              // The skill stays selected while the attack state continues with attackType above 0;
              // otherwise it is released when the arrow ends.
              if ((this.state != 10) || (this.attackType <= 0))
              {
                this.usingSkill = 0;
                this.skillIndex = -1;
              }
            }
          }
          // Impact effect at a world position held in effectIndexes: effect index, x, y, frame. It
          // plays once and then its index is set to -1.
          if (this.effectIndexes[0] >= 0)
          {
            int hitX = this.effectIndexes[1] - Camera.getInstance().scrollX;
            int hitY = this.effectIndexes[2] - Camera.getInstance().scrollY;
            short hitFrame = this.arrowFrameDataSlot2[2][this.effectIndexes[0]][0][this.effectIndexes[3]];
            DrawUtils.drawSpriteList(this.arrowImages[2][this.effectIndexes[0]], graphics, this.arrowFrameData[2][this.effectIndexes[0]][hitFrame], this.arrowDataIndex[2][this.effectIndexes[0]], hitX, hitY, false);
            this.effectIndexes[3] += 1;
            int length = this.arrowFrameDataSlot2[2][this.effectIndexes[0]][0].length;
            if (this.effectIndexes[3] >= length) {
              this.effectIndexes[0] = -1;
            }
          }
          break;
        }
        // Flag 2 shows the name 71 pixels above the feet.
        if (Game.instance.getFlag(2)) {
          DrawUtils.drawShadowedString(graphics, this.displayName, screenX, screenY - 48 - 23, 8060307, 0, 17);
        }
        
        if (this.hpRecoverShow)
        {
          // The HUD draw call returns true on the effect's last frame, which resets the shared
          // counter and stops the effect.
          if (GameHud.getInstance().drawHpEffect(graphics, screenX, screenY, this.recoverFrame))
          {
            this.recoverFrame = 0;
            this.hpRecoverShow = false;
          }
          else
          {
            this.recoverFrame += 1;
          }
        }
        
        if (this.mpRecoverShow)
        {
          if (GameHud.getInstance().drawMpEffect(graphics, screenX, screenY, this.recoverFrame))
          {
            this.recoverFrame = 0;
            this.mpRecoverShow = false;
          }
          else
          {
            this.recoverFrame += 1;
          }
        }
        
        if (this.levelUpShow > 0) {
          GameHud.getInstance();
          if (GameHud.drawLevelEffect(graphics, screenX, screenY, this.levelUpFrame))
          {
            this.levelUpFrame = 0;
            this.levelUpShow = 0;
          }
          else
          {
            this.levelUpFrame += 1;
          }
        }
        if (this.messageTimer > 0) {
          DrawUtils.drawShadowedString(graphics, this.message, screenX, screenY - 50, 16711680, 0, 33);
        }
      } catch (Exception ex) {}
      if (Game.instance.getFlag(4)) {
        // hp bar below the feet
        int shownHp = this.hp > this.maxHp ? this.maxHp : this.hp;
        int barX = posX - 16 - Camera.getInstance().scrollX;
        int barY = posY + 2 - Camera.getInstance().scrollY;
        int fill = shownHp * 30 / this.maxHp;
        graphics.setColor(1382690);
        graphics.fillRect(barX, barY + 1, 32, 3);
        graphics.fillRect(barX + 1, barY, 30, 5);
        graphics.setColor(6320230);
        graphics.fillRect(barX + 1, barY + 1, 30, 3);
        graphics.setColor(15968636);
        graphics.fillRect(barX + 1, barY + 1, fill, 3);
        graphics.setColor(16763273);
        graphics.fillRect(barX + 1, barY + 1, fill, 1);
        graphics.setColor(1909301);
        for (int i = 1; i <= 3; i++) {
          graphics.drawLine(barX + i * 8, barY, barX + i * 8, barY + 5 - 1);
        }
      }
      if (this.avatarVariant == 2)
      {
        // Magic projectiles draw themselves; update advances them and removes finished ones.
        int size = this.effectList.size();
        for (int i = 0; i < size; i++)
          ((SkillEffect)this.effectList.elementAt(i)).draw(graphics);
        if (this.castElapsed > 0L)
        {
          // cast progress bar above the head
          long total = this.skillIndex < 0 ? this.attackInterval : this.skills[this.skillIndex].castTimeMs;
          int barX = posX - 16 - Camera.getInstance().scrollX;
          int barY = posY - 48 - 9 - Camera.getInstance().scrollY;
          int fill = (int)(this.castElapsed * 32 / total);
          graphics.setColor(16363392);
          graphics.fillRect(barX, barY, fill, 5);
          graphics.setColor(16763793);
          graphics.fillRect(barX, barY + 3, fill, 1);
          graphics.setColor(1516335);
          graphics.drawRect(barX, barY, 32, 5);
        } }
      int effectX = posX - Camera.getInstance().scrollX;
      int effectY = posY - Camera.getInstance().scrollY;
      if (this.speedBonus < 0) {
        this.keepEffect.drawState(graphics, effectX, effectY, this.flipped, 1);
      }
      // From here on the animation advances, at most one frame per render call.
      if ((this.baseActFramesCopy == null) || (this.state == 13)) {
        return;
      }
      int frameCount = this.baseActFramesCopy[this.animation].length;
      // A one-frame attack animation cannot step frames, so each time attackTick reaches
      // attackSpeed the class update runs. Magic and bow return true while the cast or draw
      // continues and keep the attack state; otherwise the attack ends with a cooldown of 5.
      if ((frameCount == 1) && (this.state == 10) && (this.attackTick == this.attackSpeed))
      {
        this.attackTick = 0;
        switch (this.avatarVariant)
        {
        case 1: 
          updateMeleeAttack();
          break;
        case 2: 
          if (updateMagicAttack()) {
            return;
          }
          break;
        case 3: 
          if (updateBowAttack()) {
            return;
          }
          break;
        }
        this.actionCooldown = 5;
        setState((byte)0);
      }
      else
      {
        // Other states step one frame per render call. The attack state steps only on ticks where
        // attackTick equals attackSpeed and runs the class update after each step.
        if (this.frame < frameCount - 1)
        {
          switch (this.state)
          {
          case 10: 
            if (this.attackTick == this.attackSpeed)
            {
              this.frame++;
              this.attackTick = 0;
              switch (this.avatarVariant)
              {
              case 1: 
                updateMeleeAttack();
                break;
              case 2: 
                if (updateMagicAttack()) {
                  return;
                }
                break;
              case 3: 
                if (updateBowAttack()) {
                  return;
                }
                break;
              }
              return;
            }
            return;
          default: 
            this.frame++;
            return;
          }
        }
        
        switch (this.state)
        {
        case 0: 
        case 1: 
        case 5: 
        case 7: 
          this.frame = 0;
          return;
        case 3: 
          return;
        case 10: 
          // Both branches give the same 5-tick cooldown.
          if ((this.avatarVariant == 1) && (this.attackType == 0))
          {
            this.actionCooldown = 5;
          }
          else
          {
            this.actionCooldown = 5;
          }
          // A melee skill with attackType above 1 is released here only if its effect has already
          // ended; otherwise the effect code in render releases it.
          if ((this.avatarVariant == 1) && (this.effectSlotsIndex[0] < 0) && (this.attackType > 1))
          {
            this.usingSkill = 0;
            this.skillIndex = -1;
          }
          setState((byte)0);
          break;
        case 11: 
          break;
        default: 
          return;
        }
      }
      this.frame = 0;
    }
  }
  
  /**
   * Draws one frame of a mage effect from group 0: effect picks the effect, anim the row,
   * frameIndex the column of that row, mirrored with the hero.
   */
  private void drawSkillEffect(Graphics graphics, int setIndex, int subIndex, int effect, int anim, int frameIndex, int drawX, int drawY)
  {
    if (effect >= 0)
    {
      short effectFrame = this.mageFrameDataSlot2[0][0][effect][anim][frameIndex];
      DrawUtils.drawSpriteList(this.mageImages[0][0][effect], graphics, this.mageFrameData[0][0][effect][effectFrame], this.mageDataIndex[0][0][effect], drawX, drawY, this.flipped);
    }
  }
  
  public final void update()
  {
    // The forceSit flag forces the player into state 6 before any other state logic runs, and nothing
    // else happens this tick.
    if ((Game.instance.chatState.forceSit) && (this.state != 6))
    {
      setState((byte)6);
      return;
    }
    switch (this.state)
    {
    // Idle with neither solid ground nor a platform one pixel below the feet starts a fall from
    // the first fall step.
    case 0: 
      if ((!isSolid(this.posX, this.posY + 1)) && (this.inWater == 0))
      {
        this.jumpStep = 0;
        this.jumping = false;
        setState((byte)7);
        return;
      }
      if (!Game.instance.chatState.forceSit) {
        handleInput();
      }
      break;
    // While walking, the hero falls when the ground under the feet ends; stepping off a platform
    // also sends 161.
    case 1: 
      if ((!isSolid(this.posX, this.posY + 1)) && (this.inWater == 0))
      {
        setState((byte)7);
        this.jumpStep = 0;
        return;
      }
      Camera.getInstance();
      if ((!Camera.findPlatformAt(this.posX, this.posY + 1)) && (this.inWater > 0))
      {
        if (this.inWater != 0)
        {
          this.inWater = 0;
          NetworkClient.getInstance().sendPacket(161);
        }
        this.jumpStep = 0;
        setState((byte)7);
        return;
      }
      // The counter sends 160 once it reaches 10 and then restarts from 0, so a packet goes out
      // every 11 walking ticks.
      if (this.stepSoundTimer >= 10)
      {
        this.stepSoundTimer = 0;
        NetworkClient.getInstance().sendPacket(160);
      }
      else
      {
        this.stepSoundTimer += 1;
      }
      // handleInput returns false when no walk or action key was handled this tick, which stops
      // the walk.
      if (!handleInput())
      {
        this.jumping = false;
        setState((byte)0);
      }
      break;
    case 3: 
      // Flag 28 with Game.direction 1 (a running jump) keeps reading keys during the jump so the
      // drift can change.
      if ((Game.instance.getFlag(28)) && (Game.direction == 1)) {
        handleInput();
      }
      // A jump plays one entry of ClientConfig.jumpSteps per tick and switches to falling after the last
      // entry.
      if (this.jumpStep < ClientConfig.jumpSteps.length - 1)
      {
        move(this.direction);
        this.jumpStep = ((byte)(this.jumpStep + 1));
      }
      else
      {
        this.jumpStep = 0;
        setState((byte)7);
      }
      break;
    // Landing lasts one tick and then returns to idle; being on a platform is reported again with
    // 161.
    case 5: 
      setState((byte)0);
      this.airState = 0;
      if (this.inWater == 1) {
        NetworkClient.getInstance().sendPacket(161);
      }
      break;
    case 6: 
      handleInput();
      break;
    case 7: 
      handleInput();
      fall();
      break;
    case 10: 
      handleInput();
      break;
    case 11: 
      // hurtTimer counts down from ClientConfig.hurtTime. When it reaches -1 the player dies if hp is
      // zero or less, and otherwise goes back to idle or falling, depending on whether the hit
      // came in the air.
      if (this.hurtTimer >= 0)
      {
        this.hurtTimer = ((byte)(this.hurtTimer - 1));
        if (this.hurtTimer == -1)
        {
          if (this.hp <= 0)
          {
            setState((byte)13);
            this.hp = 0;
          }
          else
          {
            setState(this.airState != 0 ? (byte)7 : (byte)0);
          }
        }
        if (this.airState != 0) {
          fall();
        }
      }
      break;
    // The dead body falls at the speed of fallSteps[1] each tick until it meets a tile or
    // platform. It then snaps there, switches the game to screen 53 and clears all combat state.
    case 13: 
      if (Game.currentState != 53)
      {
        this.jumpStep = 1;
        
        if (isSolid(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]))
        {
          // Dividing by 16 and shifting left by 4 snaps to the top of the tile hit. Example: a
          // probe at y 37 sets posY to 32.
          this.posY = ((this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]) / 16 << 4);
          Game.instance.setState((byte)53, false);
          resetState();
        }
        else {
          Camera.getInstance();
          if (Camera.findPlatformAt(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]))
          {
            if (this.inWater != 1)
            {
              this.inWater = 1;
              NetworkClient.getInstance().sendPacket(161);
            }
            this.posY = Camera.selectedPlatform.getBottom();
            Game.instance.setState((byte)53, false);
            resetState();
          }
          else
          {
            movePosY(ClientConfig.fallSteps[this.jumpStep]);
          }
        }
      }
      break;
    }
    // Hits and projectile updates only run while Game.currentState is 30, which is also the screen that
    // handleInput requires.
    if (Game.currentState == 30) {
      switch (this.avatarVariant)
      {
      case 1: 
        if (this.state == 10)
        {
          if (this.usingSkill == 1)
          {
            // Melee skills whose targetType ends in 1 hit here once their effect is running; other
            // skills act through applySkill in updateMeleeAttack.
            if ((this.effectSlotsIndex[0] >= 0) && (this.skills[this.skillIndex].targetType % 10 == 1)) {
              hitTargets(1, this.skills[this.skillIndex]);
            }
          }
          else {
            hitTargets(0, (Skill)null);
          }
        }
        break;
      case 2: 
        // Magic projectiles move on their own; a finished one is removed instead of being updated.
        for (int i = 0; i < this.effectList.size(); i++)
        {
          SkillEffect sprite = (SkillEffect)this.effectList.elementAt(i);
          if (sprite.getFinished() == 1) {
            this.effectList.removeElementAt(i);
          } else {
            sprite.update();
          }
        }
        break;
      case 3: 
        // Bow hits are checked only while an arrow is in flight, from the arrow's position.
        if (this.effectSlots[0] >= 0)
        {
          if (this.usingSkill == 1)
          {
            if (this.skills[this.skillIndex].targetType % 10 == 1) {
              hitTargets(1, this.skills[this.skillIndex]);
            }
          }
          else {
            hitTargets(0, (Skill)null);
          }
        }
        break;
      }
    }
    // The camera follows after the state logic, so it uses this tick's position.
    updateCamera();
    if (this.actionCooldown > 0) {
      this.actionCooldown = ((short)(this.actionCooldown - 1));
    }
    if (this.state == 10)
    {
      // The counter cycles from 0 to attackSpeed inclusive. Example: attackSpeed 3 gives 0, 1, 2,
      // 3, 0, which is one hit tick in four.
      if (this.attackTick < this.attackSpeed) {
        this.attackTick = ((byte)(this.attackTick + 1));
      } else {
        this.attackTick = 0;
      }
    }
    if (this.buffs.size() > 0)
    {
      long now = System.currentTimeMillis();
      for (int i = 0; i < this.buffs.size(); i++)
      {
        GameEvent buff = (GameEvent)this.buffs.elementAt(i);
        // An expired buff gives back its speed, jump, attack and defense contributions. Any
        // running shield animation also ends, since the shield lasts only as long as a buff.
        if (now - buff.startTick >= buff.time) {
          this.speedBonus -= buff.lane;
          this.jumpBonus -= buff.slot;
          if (this.shieldState == 3)
          {
            this.shieldState = -1;
            this.shieldFrame = 0;this.shieldAnim = 3;
          }
          this.buffs.removeElementAt(i);
          if (buff.damage != 0) {
            this.attackBonus -= buff.damage;
          }
          if (buff.cost != 0) {
            this.defenseBonus -= buff.cost;
          }
        }
      }
    }
    // Haste ends once its duration has passed since hasteStart.
    if ((this.hasteDuration > 0L) && (System.currentTimeMillis() - this.hasteStart >= this.hasteDuration))
    {
      this.hasteStart = 0L;
      this.hasteDuration = 0L;
    }
    if (this.messageTimer > 0)
    {
      this.messageTimer = ((byte)(this.messageTimer - 1));
      if (this.messageTimer == 0) {
        this.message = null;
      }
    }
    // The tile probe is 2 pixels above the feet. Example: posX 100 and posY 50 give tile (6, 3);
    // the first row of layerMap with an entry at that tile becomes the portal.
    int tileY = (this.posY - 2) / 16;
    int tileX = this.posX / 16;
    int found = -1;
    search:
    for (int i = 0; i < Game.instance.layerMap.length; i++)
      for (int j = 0; j < Game.instance.layerMap[i].length; j++)
        if ((tileX == Game.instance.layerMap[i][j][0]) && (tileY == Game.instance.layerMap[i][j][1]))
        {
          found = i;
          break search;
        }
    this.portalIndex = found;
    // On a portal tile its hint becomes the banner, and the NPC hover and any gathering are
    // cleared. Away from portals, NPCs are looked up only off platforms.
    if (this.portalIndex >= 0)
    {
      Game.instance.bannerText = Game.instance.hints[this.portalIndex];
      GameHud.getInstance().hoverIndex = -1;
      Game.instance.chatState.gatherState = 0;
    }
    else
    {
      if (this.inWater != 1) {
        GameHud.getInstance().hoverIndex = GameHud.getInstance().findNpcAt(this.posX, this.posY);
      }
    }
    this.nearbyPlayerIndex = Game.instance.findPlayerAt(this.posX, this.posY);
    // The regen counters run only while a value differs from its maximum and the hero is alive;
    // every 20th tick the counter starts again, and it is held at 0 otherwise.
    if ((this.mp != this.maxMp) && (this.state != 13))
    {
      this.mpRegenTick += 1;
      if (this.mpRegenTick >= 20)
      {
        this.mpRegenTick = 0;
        if (this.mp < this.maxMp) {
          this.mp = (this.mp > this.maxMp ? this.maxMp : this.mp);
        }
      }
    }
    else {
      this.mpRegenTick = 0;
    }
    if ((this.hp != this.maxHp) && (this.state != 13))
    {
      this.hpRegenTick += 1;
      if (this.hpRegenTick >= 20)
      {
        this.hpRegenTick = 0;
        if (this.hp < this.maxHp) {
          this.hp = (this.hp > this.maxHp ? this.maxHp : this.hp);
        }
      }
    }
    else {
      this.hpRegenTick = 0;
    }
  }
  
  /**
   * Called each falling or hurt-in-air tick. It probes one pixel below the feet plus this step's
   * fall distance: a tile lands the hero on its top, a platform lands on its bottom, otherwise the
   * hero moves and the step advances.
   */
  private void fall()
  {
    if (this.jumpStep < ClientConfig.fallSteps.length)
    {
      if (isSolid(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]))
      {
        this.posY = ((this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]) / 16 << 4);
        setState((byte)5);
      }
      else {
        Camera.getInstance();
        if (Camera.findPlatformAt(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]))
        {
          this.inWater = 1;
          this.posY = Camera.selectedPlatform.getBottom();
          setState((byte)5);
        }
        else
        {
          move(this.direction);
          this.jumpStep = ((byte)(this.jumpStep + 1));
        }
      }
    }
    else {
      // Past the end of fallSteps the last entry is used for every later tick, so the fall speed
      // stops growing.
      this.jumpStep = ((byte)(ClientConfig.fallSteps.length - 1));
      if (isSolid(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]))
      {
        this.posY = ((this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]) / 16 << 4);
        setState((byte)5);
        return;
      }
      Camera.getInstance();
      if (Camera.findPlatformAt(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.jumpStep]))
      {
        this.inWater = 1;
        this.posY = Camera.selectedPlatform.getBottom();
        setState((byte)5);
      }
      else
      {
        move(this.direction);
      }
    }
  }
  
  public static boolean isSolid(int x, int y)
  {
    Camera.getInstance();
    return Camera.isBlocked(x, y);
  }
  
  /**
   * Frames that loop while a magic cast charges: bound 0 gives the first, bound 1 the last. Type 0
   * loops frames 1 to 2, and type 1 and any other type stay on frame 0.
   */
  private static int castFrameRange(int bound, int type)
  {
    int result = 0;
    switch (type)
    {
    case 0: 
      result = bound == 0 ? 1 : 2;
      break;
    case 1: 
      result = 0;
    }
    return result;
  }
  
  private void clearCast()
  {
    // Only the magic class keeps a cast, so calling this for other classes changes nothing.
    if (this.avatarVariant == 2)
    {
      this.castElapsed = 0L;
      this.castStart = 0L;
    }
  }
  
  private void spawnProjectile()
  {
    // The y offset from the feet depends on whether the avatarFootAnimTimer3 part is set, as in
    // the cast drawing; the projectile starts 10 pixels above that point.
    int mounted = this.avatarFootAnimTimer3 != 0 ? 1 : 0;
    int startX;
    int speed;
    // The speed is passed as a byte, 15 to the right or -15 to the left; both directions start at
    // the feet x.
    if (this.direction == 1) {
      startX = this.posX;
      speed = 15;
    } else {
      startX = this.posX;
      speed = -15;
    }
    int startY = this.posY + (mounted != 0 ? this.castOffsets[3] : this.castOffsets[1]) - 10;
    // A skill projectile carries its Skill; a plain one passes null.
    if (this.usingSkill == 1) {
      this.effectList.addElement(new SkillEffect(this.skills[this.skillIndex], this.castEffectId, 10, startX, startY, (byte)speed, (byte)1));
      return;
    }
    this.effectList.addElement(new SkillEffect(null, this.castEffectId, 10, startX, startY, (byte)speed, (byte)1));
  }
  
  public final boolean setState(byte newState)
  {
    // Returns true only when a hit put the hero into the hurt pose, or when a hit was absorbed by
    // gathering, a running cast, an unfinished bow draw or haste. Setting the state it already has
    // does nothing and returns false.
    boolean entered = false;
    
    if (this.state != newState)
    {
      this.stepSoundTimer = 0;
      // A dead hero cannot be hurt; the caller sees false.
      if ((newState == 11) && (this.state == 13)) {
        return false;
      }
      // While gathering, a hit is absorbed and the state stays as it is.
      if ((newState == 11) && (Game.instance.chatState.gatherState > 0)) {
        return true;
      }
      if ((newState == 11) && (this.state == 10))
      {
        switch (this.avatarVariant)
        {
        case 2: 
          int delayed;
          // A hit during a cast delays it by 300 ms instead of interrupting the pose. Example: a
          // cast begun 100 ms ago gets elapsed 100 - 300 = -200, which cancels it and returns to
          // idle.
          if (this.castStart > 0L)
          {
            this.castStart += 300L;
            this.castElapsed = (System.currentTimeMillis() - this.castStart);
            if (this.castElapsed < 0L)
            {
              setState((byte)0);
              clearCast();
            }
            this.shieldAnim = (this.shieldState == 3 ? 0 : this.shieldAnim);this.shieldFrame = 0;
            delayed = 1;
          }
          else
          {
            delayed = 0;
          }
          if (delayed != 0) {
            return true;
          }
          break;
        
        case 3: 
          // A hit during a bow draw is absorbed until the draw time is reached; after that the
          // draw is cleared and the hurt pose is entered.
          this.bowDrawTime = (System.currentTimeMillis() - this.bowDrawStart);
          if (isChargeDone(this.bowDrawTime))
          {
            clearBowDraw();
            break;
          }
          return true;
        }
      }
      if ((newState == 11) && (this.hasteStart > 0L))
      {
        this.shieldAnim = (this.shieldState == 3 ? 0 : this.shieldAnim);this.shieldFrame = 0;
        return true;
      }
      
      // Before the state changes, the body tables are swapped to the set for that state's pose.
      // Only a change of poseSet copies tables, so moving between states of one set copies
      // nothing.
      switch (newState)
      {
      case 0: 
      case 1: 
      case 3: 
      case 5: 
      case 6: 
      case 7: 
        if (this.poseSet != 0)
        {
          this.poseSet = 0;
          copyBaseFields();
          copyBodyFields();
        }
        break;
      case 10: 
        if (this.poseSet != 1)
        {
          this.poseSet = 1;
          // The attack pose uses the warrior tables for every class and then refreshes the head
          // fields from them.
          this.baseHeadDataCopy = AvatarSprites.baseHeadData;this.baseBodyDataCopy = AvatarSprites.warriorBodyData;this.baseFootDataCopy = AvatarSprites.warriorFootData;this.baseLeftArmDataCopy = AvatarSprites.warriorLeftArmData;this.baseRightArmDataCopy = AvatarSprites.warriorRightArmData;this.baseHeadFramesCopy = AvatarSprites.warriorHeadFrames;this.baseBodyFramesCopy = AvatarSprites.warriorBodyFrames;this.baseFootFramesCopy = AvatarSprites.warriorFootFrames;this.baseLeftArmFramesCopy = AvatarSprites.warriorLeftArmFrames;this.baseRightArmFramesCopy = AvatarSprites.warriorRightArmFrames;this.baseActFramesCopy = AvatarSprites.warriorActFrames;this.baseHeadImageCopy = AvatarSprites.baseHeadImage;this.baseBodyImageCopy = AvatarSprites.warriorBodyImage;this.baseFootImageCopy = AvatarSprites.warriorFootImage;this.baseLeftArmImageCopy = AvatarSprites.warriorLeftArmImage;this.baseRightArmImageCopy = AvatarSprites.warriorRightArmImage;this.basePantsImageCopy = AvatarSprites.warriorPantsImage;this.basePantsDataCopy = AvatarSprites.warriorPantsData;this.basePantsFramesCopy = AvatarSprites.warriorPantsFrames;
          copyHeadFields();
        }
        break;
      case 11: 
        if (this.poseSet != 2)
        {
          this.poseSet = 2;
          // The hurt pose uses the wound tables, then copyFootFields.
          this.baseHeadDataCopy = AvatarSprites.woundHeadData;this.baseBodyDataCopy = AvatarSprites.woundBodyData;this.baseFootDataCopy = AvatarSprites.woundFootData;this.baseLeftArmDataCopy = AvatarSprites.woundLeftArmData;this.baseRightArmDataCopy = AvatarSprites.woundRightArmData;this.baseHeadFramesCopy = AvatarSprites.woundHeadFrames;this.baseBodyFramesCopy = AvatarSprites.woundBodyFrames;this.baseFootFramesCopy = AvatarSprites.woundFootFrames;this.baseLeftArmFramesCopy = AvatarSprites.woundLeftArmFrames;this.baseRightArmFramesCopy = AvatarSprites.woundRightArmFrames;this.baseActFramesCopy = AvatarSprites.woundActFrames;this.baseHeadImageCopy = AvatarSprites.headImage;this.baseBodyImageCopy = AvatarSprites.woundBodyImage;this.baseFootImageCopy = AvatarSprites.woundFootImage;this.baseLeftArmImageCopy = AvatarSprites.woundLeftArmImage;this.baseRightArmImageCopy = AvatarSprites.woundRightArmImage;this.basePantsImageCopy = AvatarSprites.woundPantsImage;this.basePantsDataCopy = AvatarSprites.woundPantsData;this.basePantsFramesCopy = AvatarSprites.woundPantsFrames;
          copyFootFields();
        }
        break;
      }
      // Each case stores the new state, restarts the animation at frame 0 and picks the row for
      // this hairVariant. Most ground and air states also send 160; the fall sends it only when
      // stepSound is set.
      switch (newState)
      {
      case 0: 
        // hairVariant equal to 2 selects the second set of animation indices for every state.
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.hairVariant == 2 ? 7 : 3));this.airState = 0;
        NetworkClient.getInstance().sendPacket(160);
        break;
      case 1: 
        this.state = newState;this.frame = 0;
        // Walking with the avatarFootAnimTimer3 part set uses rows 12 or 13 instead of 0 or 8.
        if (this.hairVariant == 2) {
          this.animation = ((byte)(this.avatarFootAnimTimer3 != 0 ? 13 : 8));
        } else {
          this.animation = ((byte)(this.avatarFootAnimTimer3 != 0 ? 12 : 0));
        }
        this.airState = 0;
        NetworkClient.getInstance().sendPacket(160);
        break;
      case 3: 
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.hairVariant == 2 ? 9 : 1));this.airState = 1;
        NetworkClient.getInstance().sendPacket(160);
        break;
      case 5: 
        // Landing ends the jump: the step index and drift are cleared, and a running shield
        // restarts its row 2.
        this.state = newState;this.frame = 0;this.jumping = false;this.jumpStep = 0;this.airDrift = 0;this.animation = ((byte)(this.hairVariant == 2 ? 11 : 6));
        this.shieldAnim = (this.shieldState == 3 ? 2 : this.shieldAnim);this.shieldFrame = 0;this.airState = 3;
        break;
      case 6: 
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.hairVariant == 2 ? 2 : 4));
        NetworkClient.getInstance().sendPacket(160);
        break;
      case 7: 
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.hairVariant == 2 ? 10 : 5));this.airState = 2;
        if (this.stepSound) {
          NetworkClient.getInstance().sendPacket(160);
        }
        break;
      case 10: 
        // Entering the attack state always starts at frame 0. The animation comes from the class
        // in avatarVariant and from attackType. Attack types 7 and 8 reuse the animations of types 2 and 4.
        this.state = 10;this.frame = 0;
        
        switch (this.avatarVariant)
        {
        case 1: 
          switch (this.attackType)
          {
          case 0: 
            this.animation = ((byte)(this.hairVariant == 2 ? 2 : 0));break;
          case 1: 
            this.animation = ((byte)(this.hairVariant == 2 ? 3 : 1));break;
          case 2: 
            this.animation = ((byte)(this.hairVariant == 2 ? 6 : 4));break;
          case 3: 
            this.animation = ((byte)(this.hairVariant == 2 ? 7 : 5));break;
          case 4: 
            this.animation = ((byte)(this.hairVariant == 2 ? 9 : 8));break;
          case 5: 
            this.animation = ((byte)(this.hairVariant == 2 ? 11 : 10));break;
          case 6: 
            this.animation = ((byte)(this.hairVariant == 2 ? 13 : 12));break;
          case 7: 
            this.animation = ((byte)(this.hairVariant == 2 ? 6 : 4));break;
          case 8: 
            this.animation = ((byte)(this.hairVariant == 2 ? 9 : 8));break;
          }
          break;
        case 2: 
          // The cast start is announced with phase 1 before the timer starts.
          this.attackPhase = 1;
          NetworkClient.getInstance().sendPacket(162);
          this.attackPhase = 0;
          switch (this.attackType)
          {
          case 0: 
            this.animation = ((byte)(this.hairVariant == 2 ? 1 : 0));
            this.castStart = System.currentTimeMillis();
            break;
          case 1: 
            this.animation = ((byte)(this.hairVariant == 2 ? 3 : 2));
            this.castStart = System.currentTimeMillis();
            break;
          }
          // The cast effect always starts from its first frame.
          this.castFrame = 0;
          // Cast offsets are x and y pairs relative to the feet: indices 0 and 1 are used without
          // a mount, 2 and 3 with avatarFootAnimTimer3 set. Leftward x values are negated when drawing.
          if (this.castOffsets == null) {
            this.castOffsets = new byte[4];
          }
          switch (this.attackType)
          {
          case 0: 
            this.castOffsets[0] = -17;this.castOffsets[1] = -16;this.castOffsets[2] = -28;this.castOffsets[3] = -8;
            break;
          case 1: 
            this.castOffsets[0] = 12;this.castOffsets[1] = -33;this.castOffsets[2] = 25;this.castOffsets[3] = -33;
          }
          
          break;
        case 3: 
          // The bow announces the draw like the cast, then records the draw start for
          // isChargeDone.
          this.attackPhase = 1;
          NetworkClient.getInstance().sendPacket(162);
          this.attackPhase = 0;
          switch (this.attackType)
          {
          case 0: 
            this.animation = ((byte)(this.hairVariant == 2 ? 1 : 0));
            this.bowDrawStart = System.currentTimeMillis();
            break;
          case 1: 
            this.animation = ((byte)(this.hairVariant == 2 ? 3 : 2));
            this.bowDrawStart = System.currentTimeMillis();
          }
          
          // Only offsets 0 and 1 are read when the draw is drawn; facing left subtracts the x
          // offset.
          if (this.bowOffsets == null) {
            this.bowOffsets = new byte[4];
          }
          switch (this.attackType)
          {
          case 0: 
            this.bowOffsets[0] = 18;this.bowOffsets[1] = -27;this.bowOffsets[2] = -18;this.bowOffsets[3] = -27;
            break;
          case 1: 
            this.bowOffsets[0] = 1;this.bowOffsets[1] = -42;this.bowOffsets[2] = 1;this.bowOffsets[3] = -42;
          }
          
          break; }
        break;
      case 11: 
        // Entering the hurt pose restarts hurtTimer, so a new hit extends the pose.
        this.state = newState;this.animation = ((byte)(this.hairVariant == 2 ? 1 : 0));this.hurtTimer = ClientConfig.hurtTime;this.frame = 0;
        
        entered = true;
        this.shieldAnim = (this.shieldState == 3 ? 0 : this.shieldAnim);this.shieldFrame = 0;
        break;
      case 13: 
        // Dying lifts the hero 10 pixels; the dead icon is loaded from the packed icon file the
        // first time it is needed.
        this.state = newState;movePosY(-10);
        if (GameHud.getInstance().deadIcon == null) {
          GameHud.getInstance().deadIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/opIcon.ddt", "oic_dead.png"));
        }
        
        break;
      }
    }
    
    return entered;
  }
  
  public final byte getState()
  {
    return this.state;
  }
  
  private void setDirection(byte newDirection)
  {
    direction = (this.direction != newDirection ? newDirection : this.direction);
  }
  
  /**
   * Records an equipment part id so it can be drawn. Part 4 sets headAnimTimer and warriorAnimTimer, part 5 sets headAnimTimer
   * and baseBodyAnimTimer, part 6 sets all three, part 7 sets warriorAnimTimer and baseBodyAnimTimer, and part 9 also sets avatarHeadAnimTimer3. Part 14
   * never counts as a change.
   */
  public final void setPart(short part, short value)
  {
    // changed starts at 1, so part numbers outside the cases (10, or above 17) always count as
    // changed.
    int changed = 1;
    switch (part)
    {
    case 1: 
      changed = this.headAnimTimer == value ? 0 : 1;headAnimTimer = value;
      break;
    case 2: 
      changed = this.warriorAnimTimer == value ? 0 : 1;warriorAnimTimer = value;
      break;
    case 3: 
      changed = this.baseBodyAnimTimer == value ? 0 : 1;baseBodyAnimTimer = value;
      break;
    case 4: 
      changed = (this.headAnimTimer == value) && (this.warriorAnimTimer == value) ? 0 : 1;this.headAnimTimer = value;this.warriorAnimTimer = value;
      break;
    case 5: 
      changed = (this.headAnimTimer == value) && (this.baseBodyAnimTimer == value) ? 0 : 1;this.headAnimTimer = value;this.baseBodyAnimTimer = value;
      break;
    case 6: 
      changed = (this.headAnimTimer == value) && (this.warriorAnimTimer == value) && (this.baseBodyAnimTimer == value) ? 0 : 1;this.headAnimTimer = value;this.warriorAnimTimer = value;this.baseBodyAnimTimer = value;
      break;
    case 7: 
      changed = (this.warriorAnimTimer == value) && (this.baseBodyAnimTimer == value) ? 0 : 1;this.warriorAnimTimer = value;this.baseBodyAnimTimer = value;
      break;
    case 8: 
      changed = this.avatarHeadAnimTimer == value ? 0 : 1;avatarHeadAnimTimer = value;
      break;
    case 9: 
      changed = this.avatarHeadAnimTimer2 == value ? 0 : 1;avatarHeadAnimTimer2 = value;avatarHeadAnimTimer3 = value;
      break;
    case 11: 
      changed = this.avatarBodyAnimTimer == value ? 0 : 1;avatarBodyAnimTimer = value;
      break;
    case 12: 
      changed = this.avatarFootAnimTimer == value ? 0 : 1;avatarFootAnimTimer = value;
      break;
    case 13: 
      changed = this.avatarFootAnimTimer2 == value ? 0 : 1;avatarFootAnimTimer2 = value;
      break;
    case 14: 
      changed = 0;avatarFootAnimTimer4 = value;
      break;
    // Parts 15 and 16 share the avatarFootAnimTimer3 value.
    case 16: case 15: 
      changed = this.avatarFootAnimTimer3 == value ? 0 : 1;avatarFootAnimTimer3 = value;
      break;
    case 17: 
      changed = this.headAnimFrame == value ? 0 : 1;headAnimFrame = value;
    }
    
    // A value of 0 clears the part through unloadPart(part). Any other value reloads the sprites only when
    // the stored value actually changed.
    if (value == 0)
    {
      unloadPart(part);
      return;
    }
    if (changed != 0) {
      loadPart(part, value);
    }
  }
  
  public final int findFreeBagSlot()
  {
    // Returns the first empty bag slot, or -1 when the bag is full.
    int slot = -1;
    for (int i = 0; i < this.bag.length; i++) { if (this.bag[i] == null) {
        slot = i;
        break;
      }
    }
    
    return slot;
  }
  
  public final void refreshPart(int equipSlot)
  {
    // part stays 0 when no fashion item was in this slot.
    short part = 0;
    
    // Taking off a fashion item clears the slot and shows the equipment worn there again.
    if (this.fashion[equipSlot] != null)
    {
      part = this.fashion[equipSlot].position;
      this.fashion[equipSlot] = null;
    }
    // With no equipment under the removed fashion, the fashion's part is cleared; with equipment,
    // its part is shown again.
    if (this.equipment[equipSlot] == null)
    {
      setPart(part, (short)0);
      copyBodyFields();
    }
    else
    {
      setPart(this.equipment[equipSlot].position, this.equipment[equipSlot].typeId);
      copyBodyFields();
    }
  }
  
  private boolean handleInput()
  {
    // Input is read only outside the hurt pose, on screen 30, and when getSubState() is 0. In any other
    // case nothing is handled.
    if ((this.poseSet != 2) && (Game.getGameState() == 30) && (Game.instance.getSubState() == 0))
    {
      boolean handled = false;
      // The key array is created on first use and cleared each call, so only keys held during this
      // tick count.
      if (this.keys == null) {
        this.keys = new boolean[5];
      }
      for (int i = 0; i < this.keys.length; i++) {
        this.keys[i] = false;
      }
      // keys: 0 jump, 1 down, 2 left, 3 right, 4 action
      if (Game.instance.getFlag(28))
      {
        // When getFlag(28) is set, only keys 10 to 14 are read. Pressing 11 also sets the running flag
        // in Game.direction.
        if (Game.isKeyDown(11))
        {
          this.keys[0] = true;
          Game.direction = 1;
        }
        if (Game.isKeyDown(13)) {
          this.keys[1] = true;
        }
        if (Game.isKeyDown(10)) {
          this.keys[2] = true;
        }
        if (Game.isKeyDown(12)) {
          this.keys[3] = true;
        }
        if (Game.isKeyDown(14)) {
          this.keys[4] = true;
        }
      }
      else
      {
        // Without flag 28, digit keys 2, 8, 4, 6 and 5 also work. Keys 1 and 3 jump toward the
        // left or right as a running jump (Game.direction 1), which applyDrift moves sideways;
        // keys 11 and 2 jump straight up.
        if ((Game.isKeyDown(11)) || (Game.isKeyDown(2)))
        {
          this.keys[0] = true;
          Game.direction = 0;
        }
        if ((Game.isKeyDown(13)) || (Game.isKeyDown(8))) {
          this.keys[1] = true;
        }
        if ((Game.isKeyDown(10)) || (Game.isKeyDown(4))) {
          this.keys[2] = true;
        }
        if ((Game.isKeyDown(12)) || (Game.isKeyDown(6))) {
          this.keys[3] = true;
        }
        if ((Game.isKeyDown(14)) || (Game.isKeyDown(5))) {
          this.keys[4] = true;
        }
        if (Game.isKeyDown(1))
        {
          this.keys[0] = true;
          Game.direction = 1;
          setDirection((byte)0);
        }
        if (Game.isKeyDown(3))
        {
          this.keys[0] = true;
          Game.direction = 1;
          setDirection((byte)1);
        }
      }
      switch (this.state)
      {
      case 0: 
        // A charged melee attack queued during the last attack starts once the cooldown runs out,
        // ahead of all other keys.
        if ((this.avatarVariant == 1) && (this.charging))
        {
          if (this.actionCooldown <= 0)
          {
            this.charging = false;
            this.attackType = 1;
            startAttack((TimedEffect)null);
          }
          break;
        }
        handled = true;
        // Pressing toward the facing side starts a walk at once; pressing the other side only
        // turns the hero this tick.
        if (this.keys[3])
        {
          if (this.direction == 1)
          {
            setState((byte)1);
            this.walkFrame = 0;move((byte)1);
          }
          else
          {
            setDirection((byte)1);
          }
        }
        else if (this.keys[2])
        {
          if (this.direction == 0)
          {
            setState((byte)1);
            this.walkFrame = 0;move((byte)0);
          }
          else
          {
            setDirection((byte)0);
          }
        }
        else if (this.keys[0])
        {
          // A jump from a platform leaves it and reports that with 161.
          if (this.inWater != 0)
          {
            this.inWater = 0;
            NetworkClient.getInstance().sendPacket(161);
          }
          this.jumping = true;
          setState((byte)3);
        }
        else if (this.keys[1])
        {
          setState((byte)6);
        }
        else if (this.keys[4])
        {
          // Each portal is used once; portalUsed is reset after an in-place move, a map change (11) or by resetState.
          // A negative target id is a map change handled by the server (195), and any other target
          // moves the player locally.
          if ((this.portalIndex >= 0) && (!this.portalUsed))
          {
            this.portalUsed = true;
            if (Game.instance.mapData[this.portalIndex][0] < 0)
            {
              Game.instance.nextMapId = Game.instance.mapData[this.portalIndex][0];
              NetworkClient.getInstance().sendPacket(195);
            }
            else
            {
              Game.instance.loadMapData(this.portalIndex);
              enterPortal();
            }
            return false;
          }
          
          // The action key first uses a portal, then talks to the hovered NPC, then acts on a
          // nearby player, and only then queues an attack.
          if (GameHud.getInstance().hoverIndex >= 0) {
            interactNpc();
            return false;
          }
          if (this.nearbyPlayerIndex >= 0)
          {
            // Bubble type 1 sends 65 and type 2 opens screen 72; the chosen player's name, stall
            // title and id are stored first for those requests.
            Game.heldKeys = 0;
            PlayerAvatar avatar = (PlayerAvatar)Game.instance.nearbyPlayers.elementAt(this.nearbyPlayerIndex);
            this.playerName = avatar.nameTag;
            this.playerTitle = avatar.stallLabel;
            this.targetPlayerId = avatar.id;
            
            if (avatar.bubbleType == 1)
            {
              Game.statusText = "";
              NetworkClient.getInstance().sendPacket(65);
            }
            else if (avatar.bubbleType == 2)
            {
              Game.instance.setState((byte)72, false);
            }
            return false;
          }
          
          if (!this.attackQueued) {
            this.attackQueued = true;
          }
        }
        else
        {
          handled = false;
        }
        // A queued plain attack waits for the cooldown, so a key press just after an attack is not
        // lost.
        if ((this.attackQueued) && (this.actionCooldown <= 0))
        {
          this.attackQueued = false;
          this.attackType = 0;
          startAttack((TimedEffect)null);
        }
        break;
      case 1: 
        handled = true;
        // While walking the action key comes first, so walking does not block an NPC talk or an
        // attack.
        if (this.keys[4])
        {
          if (GameHud.getInstance().hoverIndex >= 0) {
            interactNpc();
            return false;
          }
          if (!this.attackQueued) {
            this.attackQueued = true;
          }
        }
        else if (this.keys[2])
        {
          if (this.direction == 0)
          {
            setState((byte)1);move((byte)0);
          }
          else
          {
            setDirection((byte)0);
          }
        }
        else if (this.keys[3])
        {
          if (this.direction == 1)
          {
            setState((byte)1);move((byte)1);
          }
          else
          {
            setDirection((byte)1);
          }
        }
        else
        {
          handled = false;
        }
        
        if ((this.attackQueued) && (this.actionCooldown <= 0))
        {
          this.attackQueued = false;
          this.attackType = 0;
          startAttack((TimedEffect)null);
        }
        break;
      case 3: 
      case 7: 
        // Drift is relative to facing: the key on the facing side gives 1 and the other key gives
        // 2; with no key the drift keeps its last value.
        if (this.keys[2])
        {
          switch (this.direction)
          {
          case 0: 
            this.airDrift = 1;
            break;
          case 1: 
            this.airDrift = 2;
          }
        }
        else if (this.keys[3])
        {
          switch (this.direction)
          {
          case 0: 
            this.airDrift = 2;
            break;
          case 1: 
            this.airDrift = 1;
          }
          
        }
        break;
      case 6: 
        // While gathering only the action key works: it sends 132, sets gather phase 4 and reports
        // to onTaskUpdate for the current NPC. Other keys leave the hero sitting.
        if (Game.instance.chatState.gatherState > 0)
        {
          if ((this.keys[4]) || (Game.isKeyDown(5)))
          {
            NetworkClient.getInstance().sendPacket(132);
            Game.instance.chatState.gatherProgress = 0;
            Game.instance.setState((byte)30, false);
            Game.instance.chatState.gatherState = 4;
            onTaskUpdate(GameHud.getInstance().findNpcById(Game.instance.chatState.currentNpcId));
          }
          return false;
        }
        // Jump or a direction key stands the hero up; left and right also turn.
        if (this.keys[0]) {
          setState((byte)0);
        } else if (this.keys[2])
        {
          setDirection((byte)0);
          setState((byte)0);
        }
        else if (this.keys[3])
        {
          setDirection((byte)1);
          setState((byte)0);
        }
        else
        {
          if ((this.keys[4]) && (GameHud.getInstance().hoverIndex >= 0))
          {
            interactNpc();
            return false;
          }
          
        }
        
        break;
      case 10: 
        switch (this.avatarVariant)
        {
        case 1: 
          if (this.attackType == 0)
          {
            handled = true;
            // Because of the post-decrement the test uses the old value. Example: from a delay of
            // 2 the action key must be held on three attack ticks (2, 1, then 0) before charging
            // is set.
            if ((!this.charging) && (this.keys[4]) && (this.chargeDelay-- <= 0))
            {
              this.chargeDelay = 2;
              this.charging = true;
            }
          }
          break;
        case 2: 
          // A direction key cancels a cast into idle facing that way, and jump cancels it into a
          // jump. The cancel is sent as phase 2 and the held keys are cleared.
          if (this.castStart > 0L)
          {
            int cancel = 0;
            if (this.keys[2])
            {
              cancel = 1;
              setDirection((byte)0);
            }
            else if (this.keys[3])
            {
              cancel = 2;
              setDirection((byte)1);
            }
            else if (this.keys[0])
            {
              cancel = 3;
            }
            if (cancel > 0)
            {
              handled = true;
              clearCast();
              this.actionCooldown = 5;
              if (cancel == 3) {
                setState((byte)3);
              } else {
                setState((byte)0);
              }
              this.attackPhase = 2;
              NetworkClient.getInstance().sendPacket(162);
              this.attackPhase = 0;
              Game.heldKeys = 0;
            }
          }
          
          break;
        case 3: 
          // Cancels a bow draw the same way as a magic cast.
          if (this.bowDrawStart > 0L)
          {
            int cancel = 0;
            if (this.keys[2])
            {
              cancel = 1;
              setDirection((byte)0);
            }
            else if (this.keys[3])
            {
              cancel = 2;
              setDirection((byte)1);
            }
            else if (this.keys[0])
            {
              cancel = 3;
            }
            if (cancel > 0)
            {
              handled = true;
              clearBowDraw();
              this.actionCooldown = 5;
              if (cancel == 3) {
                setState((byte)3);
              } else {
                setState((byte)0);
              }
              this.attackPhase = 2;
              NetworkClient.getInstance().sendPacket(162);
              this.attackPhase = 0;
              Game.heldKeys = 0;
            }
          }
          
          break;
        }
        break;
      }
      return handled;
    }
    return false;
  }
  
  // horizontal movement while in the air
  private void applyDrift(int moveDirection)
  {
    // In a running jump the hero moves 10 + jumpBonus pixels each tick toward moveDirection. Drift
    // 1 adds 4 more and drift 2 pulls 4 back. Example: running right with jumpBonus 0 and drift 1
    // gives 14 pixels.
    boolean running = Game.direction == 1;
    switch (moveDirection)
    {
    case 0: 
      switch (this.airDrift)
      {
      case 0: 
        if (running) {
          movePosX(-(10 + this.jumpBonus));
        }
        break;
      case 1: 
        if (running) {
          movePosX(-(10 + this.jumpBonus));
        }
        movePosX(-4);
        break;
      case 2: 
        movePosX(4);
        break;
      }
      break;
    case 1: 
      switch (this.airDrift)
      {
      case 0: 
        if (running) {
          movePosX(10 + this.jumpBonus);
        }
        break;
      case 1: 
        if (running) {
          movePosX(10 + this.jumpBonus);
        }
        movePosX(4);
        break;
      case 2: 
        movePosX(-4);
        break;
      }
      break;
    }
  }
  
  // reverts the air movement of applyDrift when blocked
  private void revertDrift(int moveDirection)
  {
    // Moves back by the same amounts applyDrift used, in the opposite direction, through
    // moveClamped so the map edges hold.
    boolean running = Game.direction == 1;
    switch (moveDirection)
    {
    case 0: 
      switch (this.airDrift)
      {
      case 0: 
        if (running) {
          moveClamped(10 + this.jumpBonus);
        }
        break;
      case 1: 
        if (running) {
          moveClamped(10 + this.jumpBonus);
        }
        moveClamped(4);
        break;
      case 2: 
        moveClamped(-4);
        break;
      }
      break;
    case 1: 
      switch (this.airDrift)
      {
      case 0: 
        if (running) {
          moveClamped(-10 - this.jumpBonus);
        }
        break;
      case 1: 
        if (running) {
          moveClamped(-10 - this.jumpBonus);
        }
        moveClamped(-4);
        break;
      case 2: 
        moveClamped(4);
        break;
      }
      break;
    }
  }
  
  private void move(byte moveDirection)
  {
    // Moving always turns the hero toward the move.
    if (this.direction != moveDirection) {
      setDirection(moveDirection);
    }
    switch (moveDirection)
    {
    case 0: 
      switch (this.state)
      {
      case 1: 
        // Walking moves walkSpeed[0] + speedBonus pixels; jumps and falls add the drift and this
        // step's vertical distance.
        movePosX(-(ClientConfig.walkSpeed[0] + this.speedBonus));
        break;
      case 3: 
        applyDrift(moveDirection);
        movePosY(ClientConfig.jumpSteps[this.jumpStep]);
        break;
      case 7: 
        applyDrift(moveDirection);
        movePosY(ClientConfig.fallSteps[this.jumpStep]);
        break;
      }
      break;
    case 1: 
      switch (this.state)
      {
      case 1: 
        movePosX(ClientConfig.walkSpeed[0] + this.speedBonus);
        break;
      case 3: 
        applyDrift(moveDirection);
        movePosY(ClientConfig.jumpSteps[this.jumpStep]);
        break;
      case 7: 
        applyDrift(moveDirection);
        movePosY(ClientConfig.fallSteps[this.jumpStep]);
        break;
      }
      break;
    }
    // With drift 2 the hero moves backward, so the wall test looks at the opposite side.
    int checkDirection = this.airDrift == 2 ? 1 - moveDirection : moveDirection;
    int checkX = this.posX;
    int checkY = this.posY;
    
    int blocked;
    // Without a camera nothing blocks movement.
    if (this.camera != null)
    {
      // A position outside the map counts as blocked, the same as a wall. In the air, checkFootFlag is
      // tested as a second obstacle.
      if (!Camera.isInsideMapX(checkX)) {
        blocked = -1;
      } else if (this.camera.checkSideFlag(checkDirection, checkX, checkY)) {
        blocked = -1;
      } else if ((this.airState != 0) && (this.camera.checkFootFlag(checkDirection, checkX, checkY))) {
        blocked = -1;
      } else {
        blocked = 0;
      }
    }
    else {
      blocked = 0;
    }
    // A blocked move is undone with the same amount in the other direction. By now direction
    // equals moveDirection, since the move turned the hero.
    if (blocked != 0) {
      switch (this.direction)
      {
      case 0: 
        switch (this.state)
        {
        case 1: 
          moveClamped(ClientConfig.walkSpeed[0] + this.speedBonus);
          return;
        case 3: 
        case 7: 
          revertDrift(moveDirection);
          break;
        }
        break;
      case 1: 
        switch (this.state)
        {
        case 1: 
          moveClamped(-ClientConfig.walkSpeed[0] - this.speedBonus);
          break;
        case 3: 
        case 7: 
          revertDrift(moveDirection);
          break;
        }
        break;
      }
    }
  }
  
  private void moveClamped(int dx)
  {
    // Within 11 pixels of a map edge the hero is pinned at x 10 or at map width - 11 instead of
    // moving by dx.
    if (this.posX <= 11) {
      this.posX = 10;
    } else if (this.posX >= Camera.getInstance().getMapWidth() - 11) {
      this.posX = (Camera.getInstance().getMapWidth() - 11);
    } else
      movePosX(dx);
  }
  
  public final void updateCamera()
  {
    if (this.camera != null)
    {
      // Centers the view on the hero, 24 pixels above the feet.
      int viewX = this.posX - (this.camera.getViewWidth() >> 1);
      int viewY = this.posY - 24 - (this.camera.getViewHeight() >> 1);
      this.camera.setCamera(viewX, viewY);
    }
  }
  
  /**
   * Keeps four float texts in a queue: the oldest entry is shifted out and the new one goes in the
   * last slot. Each text lives for floatTextTicks ticks, which is 10 by default. Type 2 shows the name
   * of the current skill, so skillIndex must be valid.
   */
  public final void addFloatText(int type, int value)
  {
    int count = this.floatTexts.length;
    // Shifts every entry one slot toward the start, dropping the oldest, so the new text always
    // goes in the last slot.
    for (int i = 0; i < count - 1; i++) {
      System.arraycopy(this.floatTexts[(i + 1)], 0, this.floatTexts[i], 0, 5);
    }
    for (int i = 0; i < count - 1; i++) {
      this.floatLabels[i] = this.floatLabels[(i + 1)];
    }
    int last = count - 1;
    this.floatTexts[last][0] = type;this.floatTexts[last][1] = value;
    
    // Texts start at the feet x and 58 pixels above the feet.
    this.floatTexts[last][2] = this.posX;this.floatTexts[last][3] = (this.posY - 48 - 10);
    this.floatTexts[last][4] = this.floatTextTicks;
    this.floatLabels[last] = (this.floatTexts[last][0] == 2 ? this.skills[this.skillIndex].skillName : "密 技");
  }
  
  public final void drawPreview(Graphics graphics, int px, int py, int animationIndex)
  {
    // Draws the first frame of the given animation from the shared AvatarSprites tables and slot
    // fields, not the per-instance copies, always mirrored, at the given screen point. Rows 12 and
    // 13 still borrow this.frame from rows 0 and 8.
    short partFrame = baseActFrames[animationIndex][0];
    
    DrawUtils.drawSpriteList(this.baseLeftArmImage, graphics, this.baseLeftArmFrames[partFrame], this.baseLeftArmData, px, py, true);
    
    if (this.avatarHeadAnimTimer2 != 0) {
      DrawUtils.drawSpriteList(this.headImageSlot2, graphics, this.avatarHeadFrames2[partFrame], this.avatarHeadData2, px, py, true);
    }
    DrawUtils.drawSpriteList(this.baseBodyImage, graphics, this.baseBodyFrames[partFrame], this.baseBodyData, px, py, true);
    if ((this.avatarHeadAnimTimer != 0) && (this.state == 6)) {
      DrawUtils.drawSpriteList(this.headImageSlot1, graphics, this.avatarHeadFrames1[partFrame], this.avatarHeadData1, px, py, true);
    }
    DrawUtils.drawSpriteList(this.baseFootImage, graphics, this.baseFootFrames[partFrame], this.baseFootData, px, py, true);
    DrawUtils.drawSpriteList(this.basePantsImage, graphics, this.basePantsFrames[partFrame], this.basePantsData, px, py, true);
    if (this.avatarBodyAnimTimer != 0) {
      DrawUtils.drawSpriteList(this.headImageSlot4, graphics, this.avatarHeadFrames4[partFrame], this.avatarHeadData4, px, py, true);
    }
    if (this.avatarFootAnimTimer != 0) {
      DrawUtils.drawSpriteList(this.headImageSlot5, graphics, this.avatarHeadFrames5[partFrame], this.avatarHeadData5, px, py, true);
    }
    if ((this.avatarHeadAnimTimer != 0) && (this.state != 6)) {
      DrawUtils.drawSpriteList(this.headImageSlot1, graphics, this.avatarHeadFrames1[partFrame], this.avatarHeadData1, px, py, true);
    }
    if (this.avatarFootAnimTimer2 != 0) {
      DrawUtils.drawSpriteList(this.headImageSlot6, graphics, this.avatarHeadFrames6[partFrame], this.avatarHeadData6, px, py, true);
    }
    DrawUtils.drawSpriteList(this.baseHeadImage, graphics, this.baseHeadFrames[partFrame], this.baseHeadData, px, py, true);
    if (this.headAnimFrame != 0) {
      if (this.poseSet == 0)
      {
        short weaponFrame;
        switch (animationIndex)
        {
        case 12: 
          weaponFrame = baseActFrames[0][this.frame];
          break;
        case 13: 
          weaponFrame = baseActFrames[8][this.frame];
          break;
        default: 
          weaponFrame = partFrame;
        }
        DrawUtils.drawSpriteList(this.hairImage, graphics, this.hairFrames[weaponFrame], this.hairData, px, py, true);
      }
      else
      {
        DrawUtils.drawSpriteList(this.hairImage, graphics, this.hairFrames[partFrame], this.hairData, px, py, true);
      }
    }
    
    if (this.headAnimTimer != 0) {
      DrawUtils.drawSpriteList(this.baseHeadImageAvatar, graphics, this.baseHeadFramesSlot1[partFrame], this.baseHeadDataSlot1, px, py, true);
    }
    if (this.warriorAnimTimer != 0) {
      DrawUtils.drawSpriteList(this.baseLeftArmImageAvatar, graphics, this.warriorHeadFramesSlot1[partFrame], this.warriorHeadDataSlot1, px, py, true);
    }
    if (this.baseBodyAnimTimer != 0) {
      DrawUtils.drawSpriteList(this.baseRightArmImageAvatar, graphics, this.baseBodyFramesSlot1[partFrame], this.baseBodyDataSlot1, px, py, true);
    }
    DrawUtils.drawSpriteList(this.baseRightArmImage, graphics, this.baseRightArmFrames[partFrame], this.baseRightArmData, px, py, true);
    if (this.avatarHeadAnimTimer3 != 0) {
      DrawUtils.drawSpriteList(this.headImageSlot3, graphics, this.avatarHeadFrames3[partFrame], this.avatarHeadData3, px, py, true);
    }
    if (this.avatarFootAnimTimer3 != 0) {
      DrawUtils.drawSpriteList(this.headImageSlot7, graphics, this.avatarHeadFrames7[partFrame], this.avatarHeadData7, px, py, true);
    }
  }
  
  /**
   * Field order must match the server packet; the hp and mp regen rates are read in tenths. Every
   * read also triggers the level-up display.
   */
  public final void readStats(DataBuffer buffer)
  {
    this.level = buffer.readByte();
    this.experience = buffer.readInt();
    this.nextExperience = buffer.readInt();
    this.hp = buffer.readInt();
    this.maxHp = buffer.readInt();
    this.mp = buffer.readInt();
    this.maxMp = buffer.readInt();
    this.attackMin = buffer.readShort();
    this.attackMax = buffer.readShort();
    this.defense = buffer.readShort();
    this.magicMin = buffer.readShort();
    this.magicMax = buffer.readShort();
    this.magicDefense = buffer.readShort();
    this.hitRate = buffer.readShort();
    this.dodgeRate = buffer.readShort();
    this.critRate = buffer.readShort();
    this.attackSpeed = buffer.readShort();
    this.moveSpeed = buffer.readShort();
    
    // Regen rates arrive in tenths and are stored as whole units. Example: 55 is stored as 5.
    this.hpRegenRate = ((short)(buffer.readShort() / 10));
    this.mpRegenRate = ((short)(buffer.readShort() / 10));
    this.power = buffer.readShort();
    this.agility = buffer.readShort();
    this.stamina = buffer.readShort();
    this.spirit = buffer.readShort();
    this.vitality = buffer.readShort();
    // Both flags are set on every read: one starts the level effect in render, and the other is
    // sent by getStatusBits.
    this.levelUpShow = 1;
    this.levelUpPending = 1;
  }
  

  public final boolean addItem(ItemInfo item)
  {
    long serial = item.serialNumber;
    // Usable items stack by serial number up to 99 per slot; other items take a slot each.
    if (ItemInfo.isUsable(item))
    {
      // A count of 0 or less is treated as one unit.
      int remaining = item.count <= 0 ? 1 : item.count;
      for (int i = 0; i < this.bag.length; i++) {
        if ((this.bag[i] != null) && (this.bag[i].serialNumber == serial) && (this.bag[i].count < 100))
        {
          if (remaining <= 0) {
            return true;
          }
          int total;
          // A total under 100 fits in the stack; otherwise the stack is capped at 99 and the rest
          // moves on. Example: a stack of 95 plus 10 gives 105, so the stack becomes 99 and 6
          // remain.
          if ((total = this.bag[i].count + remaining) < 100)
          {
            this.bag[i].count += (short)remaining;
            return true;
          }
          this.bag[i].count = 99;
          remaining = total - 99;
        }
      }
      
      if (remaining > 0)
      {
        int slot;
        // With no free slot the method returns false, but stacks topped up above keep their new
        // counts.
        if ((slot = findFreeBagSlot()) == -1) {
          return false;
        }
        // The new stack is a field-by-field copy, so later count changes on it leave the caller's
        // item alone; the properties pairs are copied element by element.
        ItemInfo copy = new ItemInfo();
        copy.serialNumber = item.serialNumber;
        copy.itemId = item.itemId;
        copy.itemName = item.itemName;
        copy.itemCategory = item.itemCategory;
        copy.position = item.position;
        copy.sexLimit = item.sexLimit;
        copy.jobLimit = item.jobLimit;
        copy.levelLimit = item.levelLimit;
        copy.attack = item.attack;
        copy.defense = item.defense;
        copy.magicAttack = item.magicAttack;
        copy.magicDefense = item.magicDefense;
        copy.bindType = item.bindType;
        copy.stamina = item.stamina;
        copy.rarity = item.rarity;
        copy.speed = item.speed;
        copy.speedScaled = item.speedScaled;
        copy.hpRestore = item.hpRestore;
        copy.mpRestore = item.mpRestore;
        copy.count = item.count;
        copy.spirit = item.spirit;
        copy.description = item.description;
        copy.resId = item.resId;
        copy.partitionTime = item.partitionTime;
        copy.typeId = item.typeId;
        copy.itemKind = item.itemKind;
        int length = item.properties.length;
        copy.properties = new short[length][2];
        for (int i = 0; i < length; i++)
        {
          copy.properties[i][0] = item.properties[i][0];
          copy.properties[i][1] = item.properties[i][1];
        }
        this.bag[slot] = copy;
        // The new stack holds only the units left over, not the caller's full count.
        this.bag[slot].count = ((short)remaining);
        this.bag[slot].bagSlot = ((byte)slot);
        return true;
      }
    }
    else {
      // A non-stackable item is stored as the same object, not a copy, in the first empty slot,
      // and its bagSlot is set to that slot index.
      for (int i = 0; i < this.bag.length; i++) {
        if (this.bag[i] == null)
        {
          this.bag[i] = item;
          this.bag[i].bagSlot = ((byte)i);
          return true;
        }
      }
    }
    return false;
  }
  
  public final void removeItem(long serial, int count)
  {
    // Only the first stack with this serial is changed.
    int index = -1;
    
    boolean found = false;
    for (int i = 0; i < this.bag.length; i++) {
      if ((this.bag[i] != null) && (this.bag[i].serialNumber == serial))
      {
        found = true;
        index = i;
        break;
      }
    }
    if (found)
    {
      // A count of 0 or less removes the whole stack, as does a count of at least the stack size;
      // a smaller count only decreases it.
      if (count > 0)
      {
        if (this.bag[index].count > count)
        {
          this.bag[index].count -= count;
          return;
        }
        this.bag[index] = null;
      }
      else
      {
        this.bag[index] = null;
      }
    }
  }
  

  public final void applyItemStats(ItemInfo item)
  {
    // Attack and magic attack raise both ends of their range; each properties pair is an
    // (attribute id, amount) change applied through adjustAttribute.
    this.attackMin += item.attack;
    this.attackMax += item.attack;
    this.defense += item.defense;
    this.magicMin += item.magicAttack;
    this.magicMax += item.magicAttack;
    this.magicDefense += item.magicDefense;
    for (int i = 0; i < item.properties.length; i++) {
      adjustAttribute(item.properties[i][0], item.properties[i][1], 1);
    }
  }
  

  public final void applyEquipmentStats()
  {
    // Adds the stats of all worn items on top of whatever the stat fields hold now.
    for (int i = 0; i < this.equipment.length; i++) {
      if (this.equipment[i] != null) {
        applyItemStats(this.equipment[i]);
      }
    }
  }
  

  // mode 1 adds the amount, any other mode subtracts it
  private void adjustAttribute(short attribute, short amount, int mode)
  {
    // Attribute ids 2 to 10 map to the stats below; any other id is ignored.
    switch (attribute)
    {
    case 2: 
      if (mode == 1)
      {
        this.attackMin += amount;
      }
      else
      {
        this.attackMin -= amount; }
      break;
    case 3: 
      if (mode == 1)
      {
        this.attackMax += amount;
      }
      else
      {
        this.attackMax -= amount; }
      break;
    case 4: 
      if (mode == 1)
      {
        this.defense += amount;
      }
      else
      {
        this.defense -= amount; }
      break;
    case 5: 
      if (mode == 1)
      {
        this.magicMin += amount;
      }
      else
      {
        this.magicMin -= amount; }
      break;
    case 6: 
      if (mode == 1)
      {
        this.magicMax += amount;
      }
      else
      {
        this.magicMax -= amount; }
      break;
    case 7: 
      if (mode == 1)
      {
        this.magicDefense += amount;
      }
      else
      {
        this.magicDefense -= amount; }
      break;
    case 8: 
      if (mode == 1)
      {
        this.hitRate += amount;
      }
      else
      {
        this.hitRate -= amount; }
      break;
    case 9: 
      if (mode == 1)
      {
        this.dodgeRate += amount;
      }
      else
      {
        this.dodgeRate -= amount; }
      break;
    case 10: 
      if (mode == 1)
      {
        this.critRate += amount;
      }
      else
      {
        this.critRate -= amount;
      }
      break;
    }
  }
  
  public final void removeItemStats(ItemInfo item)
  {
    // Undoes applyItemStats for the same item; the two calls must stay paired, or the stats drift.
    this.attackMin -= item.attack;
    this.attackMax -= item.attack;
    this.defense -= item.defense;
    this.magicMin -= item.magicAttack;
    this.magicMax -= item.magicAttack;
    this.magicDefense -= item.magicDefense;
    for (int i = 0; i < item.properties.length; i++) {
      adjustAttribute(item.properties[i][0], item.properties[i][1], 2);
    }
  }
  
  public final void applySkillBuff(int type, Object target, Skill skill)
  {
    // A dead hero gets no buffs.
    if (this.state == 13) {
      return;
    }
    // Speed gain is the percentage moveSpeedPercent of the current walk speed, and jump gain is the same
    // percentage of 10. Example: walk 8 plus 0 at 50 percent gives 4, and jump gives 5.
    int speedGain = (ClientConfig.walkSpeed[0] + this.speedBonus) * skill.moveSpeedPercent / 100;
    int jumpGain = 10 * skill.moveSpeedPercent / 100;
    
    // durationState 1 starts haste if none runs, and extends it until its length is at least the
    // skill's specialStateDuration.
    switch (skill.durationState)
    {
    case 1: 
      if (this.hasteStart <= 0L) {
        this.hasteStart = System.currentTimeMillis();
      }
      long extra;
      if ((extra = skill.specialStateDuration - this.hasteDuration) > 0L) {
        this.hasteDuration += extra;
      }
      break;
    }
    // A skill with a duration becomes a buff: its speed and jump gain apply now, and any earlier
    // buff from the same skill number is removed first.
    if (skill.specialStateDuration > 0L)
    {
      this.speedBonus += speedGain;
      this.jumpBonus += jumpGain;
      short skillId = skill.skillNumber;
      for (int i = 0; i < this.buffs.size(); i++)
      {
        if (((GameEvent)this.buffs.elementAt(i)).kind == skillId) {
          this.buffs.removeElementAt(i);
        }
      }
      
      short attackGain;
      // If a buff owned by the same skill already gives an equal or larger fixed attack bonus, the
      // new buff adds none; otherwise the older buff's bonus is zeroed and the new one counts.
      if (skill.attackFixedBonus != 0)
      {
        short value = skill.attackFixedBonus;
        for (int i = 0; i < this.buffs.size(); i++)
        {
          GameEvent buff;
          if (((buff = (GameEvent)this.buffs.elementAt(i)).owner != null) && (skill.skillNumber == buff.owner.skillNumber))
          {
            if (value <= buff.owner.attackFixedBonus)
            {
              value = 0;
              break;
            }
            buff.damage = 0;
          }
        }
        attackGain = value;
      }
      else
      {
        attackGain = 0;
      }
      
      short defenseGain;
      if (skill.attackPercentBonus != 0)
      {
        short value = skill.attackPercentBonus;
        for (int i = 0; i < this.buffs.size(); i++)
        {
          GameEvent buff;
          if (((buff = (GameEvent)this.buffs.elementAt(i)).owner != null) && (skill.skillNumber == buff.owner.skillNumber))
          {
            if (value <= buff.owner.attackPercentBonus)
            {
              value = 0;
              break;
            }
            buff.cost = 0;
          }
        }
        defenseGain = value;
      }
      else
      {
        defenseGain = 0;
      }
      
      // The new buff stores its own speed and jump gains, which update subtracts again when it
      // expires.
      GameEvent newBuff = new GameEvent(skill.skillNumber, System.currentTimeMillis(), skill.specialStateDuration, speedGain, jumpGain, skill, 0, 0);
      if (attackGain != 0) {
        newBuff.damage = attackGain;
      }
      if (defenseGain != 0) {
        newBuff.cost = defenseGain;
      }
      this.buffs.addElement(newBuff);
      // Type 1 also gives the target a regen buff that has no owner skill and no speed or jump
      // gain.
      if ((type == 1) && ((skill.lifeRegenBonus != 0) || (skill.manaRegenBonus != 0)))
      {
        ((PlayerCharacter)target).buffs.addElement(new GameEvent(skill.skillNumber, System.currentTimeMillis(), skill.specialStateDuration, 0, 0, null, skill.lifeRegenBonus, skill.manaRegenBonus));
      }
      
      // The attack and defense bonuses are recomputed as sums over all buffs, so zeroed older
      // bonuses drop out.
      if (attackGain != 0)
      {
        int total = 0;
        for (int i = 0; i < this.buffs.size(); i++)
        {
          total += ((GameEvent)this.buffs.elementAt(i)).damage;
        }
        this.attackBonus = total;
      }
      if (defenseGain != 0)
      {
        int total = 0;
        for (int i = 0; i < this.buffs.size(); i++)
        {
          total += ((GameEvent)this.buffs.elementAt(i)).cost;
        }
        this.defenseBonus = total;
      }
      if ((type != 1) && (skill.attackMode != 0))
      {
        if ((skill.lifeRegenBonus != 0) || (skill.manaRegenBonus != 0)) {
          rollCritical(type, target, skill);
        } else {
          rollCritical(type, target, (Skill)null);
        }
      }
      return;
    }
    if ((type != 1) && (skill.attackMode != 0)) {
      rollCritical(type, target, skill);
    }
  }
  
  private void rollCritical(int type, Object target, Skill skill)
  {
    new StringBuffer().append("基础暴击＝").append(0).toString();
    int roll = DrawUtils.randomBelow(100);
    if (roll <= 0) {
      return;
    }
  }
  
  public final int findSkill(int skillId)
  {
    // Linear search by skill number; -1 when the hero does not know the skill.
    int index = -1;
    for (int i = 0; i < this.skills.length; i++) { if (skillId == this.skills[i].skillNumber)
      {
        index = i;
        break;
      }
    }
    return index;
  }
  

  private void hitTargets(int type, Skill skill)
  {
    // Hits are checked only on the tick where attackTick reaches attackSpeed, once per attack
    // step.
    if (this.attackTick != this.attackSpeed) {
      return;
    }
    if ((Game.instance.monsters != null) && (
      (this.avatarVariant == 1) || (this.avatarVariant == 3)))
    {
      if (Game.instance.monsters.size() <= 0) {
        return;
      }
      if (this.targets == null) {
        this.targets = new int[6][2];
      }
      // The bow measures from the arrow (the same 11 and 48 pixel shift as render) and uses the
      // arrow's facing; melee uses the hero's position and direction.
      int originX;
      if (this.avatarVariant == 3) {
        originX = this.effectSlots[1] + 11;
      } else {
        originX = this.posX;
      }
      int originY;
      if (this.avatarVariant == 3) {
        originY = this.effectSlots[2] + 48;
      } else {
        originY = this.posY;
      }
      int facing = this.avatarVariant == 3 ? this.effectSlots[4] : this.direction;
      // A skill with attackMode 2 may take up to five targets, the whole target array but its last
      // row; everything else takes one.
      if ((type == 1) && (skill != null) && (skill.attackMode == 2))
      {
        findTargets(type, skill, this.targets.length - 1, originX, originY, facing);
      }
      else
      {
        findTargets(type, skill, 1, originX, originY, facing);
      }
      if (this.targets != null)
      {
        // Rows are filled nearest first and the first -1 ends the list; each target found is
        // interrupted.
        for (int i = 0; (i < this.targets.length) && (this.targets[i][0] != -1); i++)
        {
          Monster monster = (Monster)Game.instance.monsters.elementAt(this.targets[i][0]);
          monster.interrupt();
        }
      }
    }
  }
  
  // collects the nearest monsters in front, sorted by distance
  private void findTargets(int type, Skill skill, int maxCount, int originX, int originY, int facing)
  {
    // The last row of targets is kept free. A plain attack (type 0) always takes one target and
    // uses the range in Game.meleeRange.
    if (maxCount >= this.targets.length) {
      maxCount = this.targets.length - 1;
    }
    if (type == 0) {
      maxCount = 1;
    }
    // Every row is cleared before the scan, so results never carry over from the last call.
    if (Game.instance.monsters == null) {
      return;
    }
    
    int range = type == 0 ? Game.meleeRange : skill.attackRange;
    if (this.targets != null) {
      for (int i = 0; i < this.targets.length; i++)
      {
        this.targets[i][0] = -1;
        this.targets[i][1] = -1;
      }
    }
    int size = Game.instance.monsters.size();
    for (int i = 0; i < size; i++)
    {
      Monster monster;
      // A monster counts only if it can be attacked, is on screen, is less than 32 pixels off
      // vertically, lies strictly in front of the origin, and is within range.
      if (((monster = (Monster)Game.instance.monsters.elementAt(i)).canAttack()) && (monster.isOnScreen()))
      {
        int monsterX = monster.posX;
        if (Math.abs(originY - monster.posY) >= 32) {
          continue;
        }
        int distance = Math.abs(originX - monsterX);
        if (!(facing == 0 ? monsterX < originX : monsterX > originX)) {
          continue;
        }
        if (distance <= range)
        {
          if (maxCount == 1)
          {
            if ((distance < this.targets[0][1]) || (this.targets[0][1] == -1))
            {
              this.targets[0][0] = i;
              this.targets[0][1] = distance;
            }
          }
          else
          {
            // Insertion keeps the rows sorted by distance. Example: rows with 20, 50 and empty
            // plus a new 30 move 50 down and put 30 in the second row.
            for (int j = 0; j < maxCount; j++)
            {
              if ((distance < this.targets[j][1]) || (this.targets[j][1] == -1))
              {
                for (int k = maxCount - 1; k > j; k--)
                {
                  this.targets[k][0] = this.targets[(k - 1)][0];
                  this.targets[k][1] = this.targets[(k - 1)][1];
                }
                
                this.targets[j][0] = i;
                this.targets[j][1] = distance;
                
                break;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Nothing starts while dead, jumping or falling. With no shortcut a plain attack starts. A skill
   * needs its class effect to be idle and needs shortcut.checkReady(mp) to return 1; -1 means cooldown and
   * 0 means too little mana.
   */
  public final boolean startAttack(TimedEffect shortcut)
  {
    if (this.state != 13)
    {
      if (this.state != 3)
      {
        if (this.state != 7)
        {
          // A plain attack clears any skill selection; the bow sets effect 1001, whose draw index
          // decodes to -1, so no draw effect shows.
          if (shortcut == null)
          {
            this.usingSkill = 0;
            this.skillIndex = -1;
            this.castEffectId = -1;
            switch (this.avatarVariant)
            {
            case 2: 
              this.castFrame = 0;
              break;
            case 3: 
              setBowEffect(1001);
            }
            
            setState((byte)10);
            return true;
          }
          
          // The bow cannot start a skill while an arrow is still flying.
          if ((this.avatarVariant == 3) && (this.effectSlots[0] >= 0)) {
            return false;
          }
          int ready;
          // Each class first refuses a skill while its own effect, cast or draw is running, and
          // the mage cannot cast a shield (effect 3) while one is up. Only then is the shortcut
          // asked for cooldown and mana.
          check: {
            switch (this.avatarVariant) {
            case 1: 
              if (this.effectSlotsIndex[0] >= 0)
              {
                ready = 0; break check;
              }
              break;
            case 2: 
              if (this.castStart > 0L)
              {
                ready = 0; break check;
              }
              if ((this.shieldState == 3) && (((Skill)shortcut.target).skillEffectId == 3))
              {
                ready = 0; break check;
              }
              break;
            case 3: 
              if (this.bowDrawStart > 0L)
              {
                ready = 0; break check;
              }
            }
            int result;
            if ((result = shortcut.checkReady(this.mp)) != 1)
            {
              // A refusal message is shown only when no message is showing, and then lasts 10
              // ticks.
              if (this.messageTimer <= 0)
              {
                switch (result)
                {
                case -1: 
                  this.message = ("技能" + ((Skill)shortcut.target).skillName + "正在冷却中");
                  break;
                case 0: 
                  this.message = "你的法力值不足";
                }
                
                this.messageTimer = 10;
              }
              ready = 0;
            }
            else
            {
              ready = 1;
            }
          }
           
          if (ready == 0) {
            return false;
          }
          
          // The skill's actionId becomes attackType and its skillEffectId becomes castEffectId.
          // The melee effect slot starts at the hero's screen position with facing 0 when
          // mirrored.
          this.usingSkill = 1;
          this.skillIndex = shortcut.slot;
          this.attackType = this.skills[this.skillIndex].actionId;
          this.castEffectId = this.skills[this.skillIndex].skillEffectId;
          switch (this.avatarVariant)
          {
          case 1: 
            this.effectSlotsIndex[0] = this.castEffectId;
            this.effectSlotsIndex[1] = 0;
            this.effectSlotsIndex[2] = (this.posX - Camera.getInstance().scrollX);
            this.effectSlotsIndex[3] = (this.posY - Camera.getInstance().scrollY);
            this.effectSlotsIndex[4] = (this.flipped ? 0 : 1);
            break;
          case 2: 
            this.castFrame = 0;
            break;
          case 3: 
            setBowEffect(this.skills[this.skillIndex].skillEffectId); }
          
          setState((byte)10);
          return true;
        }
      }
    }
    return false;
  }
  
  private void setBowEffect(int effectId)
  {
    // The hit and arrow slots are reset. The draw effect index comes from the millions digits; for
    // example 2005001 gives draw effect 1, and updateBowAttack later takes arrow effect 4 from the
    // thousands digits.
    this.effectCounter = effectId;this.effectIndexes[0] = -1;this.effectSlots[1] = -1;
    
    this.effectIndex = (effectId / 1000000 % 1000 - 1);
    this.bowFrame = 0;
  }
  
  private void startCooldown(int index)
  {
    // A negative index means no skill, so nothing is counted or started.
    if (index < 0) {
      return;
    }
    // Proficiency grows by one use and is reported with 28; every shortcut bound to the same skill
    // number then starts its cooldown at the same moment.
    this.skills[index].proficiency += 1;
    NetworkClient.getInstance().sendPacket(28);
    long now = System.currentTimeMillis();
    short skillId = this.skills[index].skillNumber;
    for (int i = 0; i < this.activeEffects.length; i++) { if ((this.activeEffects[i] != null) && (this.activeEffects[i].getType() == 1) && ((Skill)this.activeEffects[i].target != null) && (((Skill)this.activeEffects[i].target).skillNumber == skillId))
      {
        this.activeEffects[i].start(now);
      }
    }
  }
  
  public final Skill getCurrentSkill() {
    // null while no skill is active.
    if (this.skillIndex < 0) {
      return null;
    }
    return this.skills[this.skillIndex];
  }
  
  private void clampMana(int index)
  {
    new StringBuffer().append("技能消耗魔法值＝").append(this.skills[index].getManaCost()).toString();
    // Takes the skill's mana cost, with mp floored at 0.
    this.mp -= this.skills[index].getManaCost();
    if (this.mp < 0) {
      this.mp = 0;
    }
  }
  
  // kind 0 binds a bag item to the shortcut slot, otherwise a skill
  public final void assignShortcut(int slot, int index, int kind)
  {
    // Only bag items that restore hp or mp can go on the bar; an empty bag slot clears the
    // shortcut instead.
    if (kind == 0)
    {
      if (this.bag[index] != null)
      {
        short hpValue = this.bag[index].hpRestore;
        short mpValue = this.bag[index].mpRestore;
        if ((hpValue > 0) || (mpValue > 0)) {
          this.activeEffects[slot] = new TimedEffect(this.bag[index], index, slot);
        }
      }
      else
      {
        this.activeEffects[slot] = null;
      }
      return;
    }
    
    // A missing skill clears the shortcut.
    if (this.skills[index] == null)
    {
      this.activeEffects[slot] = null;
      return;
    }
    // When a skill is replaced on a slot, unloadGx releases its effect group, unless another slot
    // still uses that group. The new skill's group is loaded with loadGx only if no other slot already
    // holds that skill.
    if ((this.activeEffects[slot] != null) && (this.activeEffects[slot].getType() == 1))
    {
      short oldSkillId;
      // Binding the skill already on the slot changes nothing.
      if ((oldSkillId = ((Skill)this.activeEffects[slot].target).skillNumber) == this.skills[index].skillNumber) {
        return;
      }
      
      boolean shared = false;
      if (this.activeEffects[slot].getType() == 0)
      {
        shared = true;
      }
      else
      {
        int group = ((Skill)this.activeEffects[slot].target).skillEffectId;
        if (group != -1)
        {
          for (int i = 0; i < this.activeEffects.length; i++) { if ((i != slot) && (this.activeEffects[i] != null) && (!(this.activeEffects[i].target instanceof ItemInfo)) && (group == ((Skill)this.activeEffects[i].target).skillEffectId))
            {
              shared = true;
              break;
            }
          }
        }
      }
      
      if (!shared)
      {
        Game.instance.currentPlayer.unloadGx(((Skill)this.activeEffects[slot].target).skillEffectId);
      }
    }
    
    short newSkillId = this.skills[index].skillNumber;
    boolean alreadyBound = false;
    // Another slot with the same skill number means its effect group is loaded already.
    for (int i = 0; i < this.activeEffects.length; i++) { if ((i != slot) && (this.activeEffects[i] != null) && (this.activeEffects[i].getType() == 1) && ((Skill)this.activeEffects[i].target != null) && (((Skill)this.activeEffects[i].target).skillNumber == newSkillId))
      {
        alreadyBound = true;
        break;
      }
    }
    if (!alreadyBound)
    {
      Game.instance.currentPlayer.loadGx(this.skills[index].skillEffectId);
    }
    
    this.activeEffects[slot] = null;
    
    // The slot is bound to the skill index, so refreshShortcuts can rebind it later.
    this.activeEffects[slot] = new TimedEffect(this.skills[index], index, slot);
  }
  
  public final void useShortcut(int slot)
  {
    if (this.activeEffects[slot] == null) {
      return;
    }
    // An item shortcut on cooldown does nothing. Using one restarts the cooldown of every item
    // shortcut of the same kind (hp or mp), then sends the use request for its bag slot.
    if ((this.activeEffects[slot].target instanceof ItemInfo))
    {
      if (!this.activeEffects[slot].isReady()) {
        return;
      }
      long now = System.currentTimeMillis();
      
      // 0 for hp potions, 1 for mp potions, -1 otherwise
      int kind;
      // Kind is 0 for items that restore hp (checked first), 1 for mp-only items and -1 otherwise;
      // kind -1 restarts no cooldowns.
      if ((kind = ((ItemInfo)this.activeEffects[slot].target).hpRestore > 0 ? 0 : -1) != 0) {
        kind = ((ItemInfo)this.activeEffects[slot].target).mpRestore > 0 ? 1 : -1;
      }
      for (int i = 0; i < this.activeEffects.length; i++) {
        Object content;
        if ((this.activeEffects[i] != null) && ((content = this.activeEffects[i].target) instanceof ItemInfo)) {
          int otherKind;
          if ((otherKind = ((ItemInfo)content).hpRestore > 0 ? 0 : -1) != 0) {
            otherKind = ((ItemInfo)content).mpRestore > 0 ? 1 : -1;
          }
          if ((kind != -1) && (kind == otherKind)) {
            this.activeEffects[i].start(now);
          }
        }
      }
      usePotion(this.activeEffects[slot].slot); return;
    }
    
    // A skill shortcut starts an attack on the current player, which checks cooldown and mana
    // itself.
    if ((this.activeEffects[slot].target instanceof Skill)) {
      TimedEffect shortcut = this.activeEffects[slot];
      Game.instance.currentPlayer.startAttack(shortcut);
    }
  }
  
  public final void release()
  {
    // Drops this player's arrays and the shared AvatarSprites tables so the images can be
    // reclaimed. The buff and skill lists become null too, so the object must not be updated or
    // rendered after this.
    this.activeEffects = null;
    this.bag = null;
    this.equipment = null;
    this.fashion = null;
    
    this.baseHeadDataCopy = null;this.baseBodyDataCopy = null;this.baseFootDataCopy = null;this.baseLeftArmDataCopy = null;this.baseRightArmDataCopy = null;
    this.baseHeadFramesCopy = null;this.baseBodyFramesCopy = null;this.baseFootFramesCopy = null;this.baseLeftArmFramesCopy = null;this.baseRightArmFramesCopy = null;
    this.baseActFramesCopy = null;
    
    this.baseHeadImageCopy = null;this.baseBodyImageCopy = null;this.baseFootImageCopy = null;this.baseLeftArmImageCopy = null;this.baseRightArmImageCopy = null;
    AvatarSprites.baseHeadData = null;AvatarSprites.baseBodyData = null;AvatarSprites.baseFootData = null;AvatarSprites.baseLeftArmData = null;AvatarSprites.baseRightArmData = null;AvatarSprites.baseHeadFrames = null;AvatarSprites.baseBodyFrames = null;AvatarSprites.baseFootFrames = null;AvatarSprites.baseLeftArmFrames = null;AvatarSprites.baseRightArmFrames = null;
    
    AvatarSprites.baseActFrames = null;AvatarSprites.baseHeadImage = null;AvatarSprites.baseBodyImage = null;AvatarSprites.baseFootImage = null;AvatarSprites.baseLeftArmImage = null;AvatarSprites.baseRightArmImage = null;
    
    AvatarSprites.warriorBodyData = null;AvatarSprites.warriorFootData = null;AvatarSprites.warriorLeftArmData = null;AvatarSprites.warriorRightArmData = null;AvatarSprites.warriorHeadFrames = null;AvatarSprites.warriorBodyFrames = null;AvatarSprites.warriorFootFrames = null;AvatarSprites.warriorLeftArmFrames = null;AvatarSprites.warriorRightArmFrames = null;
    AvatarSprites.warriorActFrames = null;AvatarSprites.warriorBodyImage = null;AvatarSprites.warriorFootImage = null;AvatarSprites.warriorLeftArmImage = null;AvatarSprites.warriorRightArmImage = null;
    
    AvatarSprites.woundHeadData = null;AvatarSprites.woundBodyData = null;AvatarSprites.woundFootData = null;AvatarSprites.woundLeftArmData = null;AvatarSprites.woundRightArmData = null;AvatarSprites.woundHeadFrames = null;AvatarSprites.woundBodyFrames = null;AvatarSprites.woundFootFrames = null;AvatarSprites.woundLeftArmFrames = null;AvatarSprites.woundRightArmFrames = null;
    AvatarSprites.woundActFrames = null;AvatarSprites.headImage = null;AvatarSprites.woundBodyImage = null;AvatarSprites.woundFootImage = null;AvatarSprites.woundLeftArmImage = null;AvatarSprites.woundRightArmImage = null;
    
    AvatarSprites.basePantsImage = null;AvatarSprites.basePantsData = null;AvatarSprites.basePantsFrames = null;AvatarSprites.warriorPantsImage = null;AvatarSprites.warriorPantsData = null;AvatarSprites.warriorPantsFrames = null;
    
    AvatarSprites.woundPantsData = null;AvatarSprites.woundPantsFrames = null;AvatarSprites.woundPantsImage = null;
    
    this.basePantsImageCopy = null;this.basePantsDataCopy = null;this.basePantsFramesCopy = null;this.gxData = null;this.gxDataSlot2 = null;this.gxFrames = null;
    this.gxFramesSlot2 = null;this.hairImageSlot2 = null;this.gxImage = null;this.gxFramesSlot3 = null;this.gxFramesSlot4 = null;
    
    // Frees the hp, mp and level effect images that setup loaded.
    GameHud.getInstance().releaseEffects();
    
    this.hairDataCopy = null;this.baseHeadDataCopy2 = null;this.warriorHeadDataCopy = null;this.baseBodyDataCopy2 = null;this.avatarHeadDataCopy1 = null;this.avatarHeadDataCopy2 = null;this.avatarHeadDataCopy3 = null;
    
    this.avatarHeadDataCopy4 = null;this.avatarHeadDataCopy5 = null;this.avatarHeadDataCopy6 = null;this.avatarHeadDataCopy7 = null;this.hairFramesCopy = null;this.baseHeadFramesCopy2 = null;this.warriorHeadFramesCopy = null;
    
    this.baseBodyFramesCopy2 = null;this.avatarHeadFramesCopy1 = null;this.avatarHeadFramesCopy2 = null;this.avatarHeadFramesCopy3 = null;this.avatarHeadFramesCopy4 = null;this.avatarHeadFramesCopy5 = null;this.avatarHeadFramesCopy6 = null;this.avatarHeadFramesCopy7 = null;
    
    this.hairImageCopy = null;this.baseHeadImageCopy2 = null;this.baseLeftArmImageCopy2 = null;this.baseRightArmImageCopy2 = null;
    this.headImageCopy = null;this.headImageCopy2 = null;this.headImageCopy3 = null;this.headImageCopy4 = null;
    this.headImageCopy5 = null;this.headImageCopy6 = null;this.headImageCopy7 = null;

    this.hairData = null;this.baseHeadDataSlot1 = null;this.warriorHeadDataSlot1 = null;this.baseBodyDataSlot1 = null;this.avatarHeadData1 = null;this.avatarHeadData2 = null;
    this.avatarHeadData3 = null;this.avatarHeadData4 = null;this.avatarHeadData5 = null;this.avatarHeadData6 = null;this.avatarHeadData7 = null;this.avatarHeadData8 = null;
    this.hairFrames = null;this.baseHeadFramesSlot1 = null;this.warriorHeadFramesSlot1 = null;this.baseBodyFramesSlot1 = null;this.avatarHeadFrames1 = null;
    this.avatarHeadFrames2 = null;this.avatarHeadFrames3 = null;this.avatarHeadFrames4 = null;this.avatarHeadFrames5 = null;this.avatarHeadFrames6 = null;this.avatarHeadFrames7 = null;
    
    this.avatarHeadFrames8 = null;this.baseHeadImageAvatar = null;this.baseLeftArmImageAvatar = null;this.baseRightArmImageAvatar = null;
    this.headImageSlot1 = null;this.headImageSlot2 = null;this.headImageSlot3 = null;this.headImageSlot4 = null;
    this.headImageSlot5 = null;
    this.headImageSlot6 = null;this.headImageSlot7 = null;this.headImageSlot8 = null;this.avatarBodyData1 = null;
    this.avatarBodyData2 = null;this.avatarBodyData3 = null;this.avatarBodyData4 = null;this.avatarBodyData5 = null;
    this.avatarBodyData6 = null;this.avatarBodyData7 = null;this.avatarBodyData8 = null;this.avatarBodyData9 = null;
    this.avatarBodyData10 = null;this.avatarBodyData11 = null;this.avatarBodyData12 = null;
    this.hairFramesSlot2 = null;this.baseHeadFramesSlot2 = null;
    this.warriorHeadFramesSlot2 = null;this.baseBodyFramesSlot2 = null;this.avatarHeadFrames9 = null;this.avatarHeadFrames10 = null;this.avatarHeadFrames11 = null;
    this.avatarHeadFrames12 = null;this.avatarHeadFrames13 = null;this.avatarHeadFrames14 = null;this.avatarHeadFrames15 = null;
    this.avatarHeadFrames16 = null;this.bodyImageSlot1 = null;this.bodyImageSlot2 = null;this.bodyImageSlot3 = null;this.bodyImageSlot4 = null;
    this.bodyImageSlot5 = null;this.bodyImageSlot6 = null;this.bodyImageSlot7 = null;this.bodyImageSlot8 = null;this.bodyImageSlot9 = null;
    this.bodyImageSlot10 = null;this.bodyImageSlot11 = null;this.bodyImageSlot12 = null;
    
    this.avatarFootData2 = null;this.avatarFootData3 = null;this.avatarFootData4 = null;this.avatarFootData5 = null;
    this.avatarFootData6 = null;this.avatarFootData7 = null;this.avatarFootData8 = null;this.avatarFootData9 = null;this.avatarFootData10 = null;
    this.avatarFootData11 = null;this.avatarFootData12 = null;this.avatarFootData13 = null;
    this.hairFramesSlot3 = null;this.baseHeadFramesSlot3 = null;this.warriorHeadFramesSlot3 = null;
    this.baseBodyFramesSlot3 = null;this.avatarBodyFrames2 = null;this.avatarBodyFrames3 = null;this.avatarBodyFrames4 = null;this.avatarBodyFrames5 = null;
    
    this.avatarBodyFrames6 = null;this.avatarBodyFrames7 = null;this.avatarBodyFrames8 = null;this.avatarBodyFrames9 = null;
    
    this.footImageSlot2 = null;this.footImageSlot3 = null;this.footImageSlot4 = null;this.footImageSlot5 = null;this.footImageSlot6 = null;
    this.footImageSlot7 = null;this.footImageSlot8 = null;this.footImageSlot9 = null;this.footImageSlot10 = null;this.footImageSlot11 = null;
    this.footImageSlot12 = null;this.footImageSlot13 = null;
    this.gxFrameIndexSlot2 = null;this.gxDataIndex = null;this.gxFrameIndex = null;this.gxImages = null;
    this.effectSlotsIndex = null;this.buffs = null;this.skills = null;
  }
  
  private void applySkill() {
    // A skill whose effectRange is 1 and whose targetType ends in digit 1 is applied through hitTargets instead.
    if ((this.skills[this.skillIndex].effectRange != 1) || (this.skills[this.skillIndex].targetType % 10 != 1)) {
      this.skills[this.skillIndex].applyEffects(1, this);
    }
  }
  
  public final void revive()
  {
    setState((byte)0);
    // Revives with 10 percent of each maximum, rounded down. Example: maxHp 250 gives 25.
    this.hp = (this.maxHp * 10 / 100);
    this.mp = (this.maxMp * 10 / 100);
  }
  
  /**
   * Clears every combat, buff and effect state, and also resets the task state held in chatState. The
   * 18 icon slots start empty, with id -1.
   */
  private void resetState()
  {
    this.airDrift = 0;this.jumpStep = 0;this.charging = false;this.chargeDelay = 0;this.attackType = 0;
    this.attackQueued = false;this.actionCooldown = 0;this.attackTick = 0;
    this.hurtTimer = -1;this.hpRecoverShow = false;this.mpRecoverShow = false;this.recoverFrame = 0;
    this.levelUpShow = 0;this.levelUpFrame = 0;clearCast();clearBowDraw();
    this.hpRegenTick = 0;this.mpRegenTick = 0;this.hasteDuration = 0L;this.hasteStart = 0L;this.speedBonus = 0;this.jumpBonus = 0;
    
    this.usingSkill = 0;this.castFrame = 0;this.messageTimer = 0;this.shieldState = 0;
    this.shieldState = 0;this.blastState = 0;this.burstState = 0;this.shieldAnim = 3;
    this.shieldFrame = 0;this.burstFrame = 0;this.blastFrame = 0;
    this.attackBonus = 0;this.defenseBonus = 0;
    
    // The buff list is null when the constructor runs, since setup creates it later.
    if (this.buffs != null) this.buffs.removeAllElements();
    Game.instance.chatState.gatherState = 0;
    Game.instance.chatState.currentNpcId = 0;
    this.iconImages = null;this.iconIds = null;
    this.iconImages = new Image[18];this.iconIds = new int[18];
    for (int i = 0; i < 18; i++)
    {
      this.iconImages[i] = null;this.iconIds[i] = -1;
    }
    // A new KeepEffect is made on every reset.
    this.keepEffect = new KeepEffect((byte)2, this);
    this.stepSound = true;
    this.portalUsed = false;
  }
  
  public final void cancelAttack()
  {
    // Only an attack can be cancelled. The cast or draw timers are cleared before returning to
    // idle so that updateMagicAttack and updateBowAttack do not resume them.
    if (this.state == 10)
    {
      if (this.castStart > 0L) {
        clearCast();
      }
      if (this.bowDrawStart > 0L) {
        clearBowDraw();
      }
      setState((byte)0);
      if (this.usingSkill == 1)
      {
        this.castEffectId = -1;
        this.usingSkill = 0;
      }
    }
  }
  
  public final short getStatusBits()
  {
    this.statusBits = 0;
    boolean altPose = false;
    // On screen 53 the value is 8 alone, with no other bits.
    if (Game.currentState == 53)
    {
      this.statusBits = 8;
      return this.statusBits;
    }
    // With the normal pose set, bit 1 means sitting; any other pose set marks altPose, which may
    // replace the whole value with 2 below.
    if (this.poseSet == 0) {
      this.statusBits = ((short)(this.state == 6 ? 1 : 0));
    } else {
      altPose = true;
    }
    // Bit 0x40 for lowStatus applies only while statusLevel is 0 or less; otherwise the pose code
    // 2 or bit 0x80 for highStatus may apply.
    if ((this.lowStatus > 0) && (this.statusLevel <= 0))
    {
      this.statusBits = ((short)(this.statusBits | 0x40));
    }
    else if (altPose) {
      this.statusBits = 2;
    }
    else if (this.highStatus > 0)
    {
      this.statusBits = ((short)(this.statusBits | 0x80));
    }
    // A positive statusLevel sets bit 1 and is stored from bit 9 upward.
    if (this.statusLevel > 0)
    {
      this.statusBits = ((short)(this.statusBits | 0x1));
      this.statusBits = ((short)(this.statusBits | this.statusLevel << 9));
    }
    // Level-up bit 0x100 wins over the potion bits. Example: sitting in the normal pose after an
    // hp potion gives 1 | 0x10 = 17.
    if (this.levelUpPending > 0) {
      this.statusBits = ((short)(this.statusBits | 0x100));
    } else if (this.potionKind == 1) {
      this.statusBits = ((short)(this.statusBits | 0x10));
    } else if (this.potionKind == 2) {
      this.statusBits = ((short)(this.statusBits | 0x20));
    }
    return this.statusBits;
  }
  
  public final void clearStatus()
  {
    // Clears the one-shot flags that getStatusBits reports.
    this.statusBits = 0;
    this.potionKind = 0;this.lowStatus = 0;this.highStatus = 0;this.levelUpPending = 0;
  }
  
  public final void refreshShortcuts(boolean unused)
  {
    boolean removed = false;
    
    // Rebinds each shortcut to the object now at its stored index, after the bag or skill list has
    // changed. A shortcut whose bag or skill entry is gone is dropped, and 34 is sent if any was.
    for (int i = 0; i < this.activeEffects.length; i++)
    {
      if (this.activeEffects[i] != null)
      {
        Object content;
        if ((content = this.activeEffects[i].target) != null)
        {
          int index = this.activeEffects[i].slot;
          if ((content instanceof ItemInfo))
          {
            if (this.bag[index] != null)
            {
              this.activeEffects[i].target = this.bag[index];
              continue;
            }
          }
          else if (((content instanceof Skill)) && (this.skills[index] != null))
          {
            this.activeEffects[i].target = this.skills[index];
            continue;
          }
        }
        this.activeEffects[i] = null;
        removed = true;
      }
    }
    if (removed)
      NetworkClient.getInstance().sendPacket(34);
  }
  
  public static final String getProfessionName(int profession)
  {
    // Returns the class name for classes 1 to 3 and an empty string for any other value.
    String name = "";
    switch (profession) {
    case 1: 
      name = "战士";
      break;
    case 2: 
      name = "法师";
      break;
    case 3: 
      name = "弓箭手";
    }
    
    return name;
  }
  
  /**
   * Returns true while the bow is still being drawn. On release it launches the arrow from 48
   * pixels above the feet, with an effect index taken from the thousands digits of effectCounter, and
   * starts the skill cooldown.
   */
  private boolean updateBowAttack()
  {
    int start = bowFrameRange(0, this.attackType);
    int end = bowFrameRange(1, this.attackType);
    // While charging, the frame loops between the range's first and last frame and the draw effect
    // keeps cycling; the method returns true until the draw time is reached.
    if (this.frame <= end)
    {
      this.bowDrawTime = (System.currentTimeMillis() - this.bowDrawStart);
      boolean done;
      if (isChargeDone(this.bowDrawTime))
      {
        this.frame = ((byte)end);
        clearBowDraw();
        done = true;
      }
      else
      {
        this.frame = ((byte)(this.frame == end ? start : this.frame));
        if (this.effectIndex >= 0)
        {
          int length = this.arrowFrameDataSlot2[0][this.effectIndex][0].length;
          // The draw effect loops from its first frame after its last.
          this.bowFrame = (++this.bowFrame >= length ? 0 : this.bowFrame);
        }
        done = false;
      }
      if (!done) {
        return true;
      }
    }
    
    // Release: the arrow effect comes from the thousands digits of effectCounter, starting at the
    // hero's x and 48 pixels above the feet, with the current facing.
    if (this.frame == end)
    {
      this.effectIndex = -1;
      // Example: effectCounter of 1001 gives 1001 / 1000 % 1000 - 1, which is arrow effect 0.
      this.effectSlots[0] = (this.effectCounter / 1000 % 1000 - 1);
      this.effectSlots[1] = this.posX;
      this.effectSlots[2] = (this.posY - 48);
      this.effectSlots[3] = 0;
      this.effectSlots[4] = this.direction;
      
      // A skill pays its mana, starts its cooldown and shows its name; effect 1001 is not applied
      // here.
      if (this.usingSkill == 1)
      {
        if (this.castEffectId != 1001) {
          applySkill();
        }
        clampMana(this.skillIndex);
        startCooldown(this.skillIndex);
        addFloatText(2, 0);
        this.castEffectId = -1;
      }
      // The release is sent as phase 3, then a cooldown of 5 follows.
      this.attackPhase = 3;
      NetworkClient.getInstance().sendPacket(162);
      this.attackPhase = 0;
      this.actionCooldown = 5;
    }
    return false;
  }
  
  private boolean updateMagicAttack() {
    int start = castFrameRange(0, this.attackType);
    int end = castFrameRange(1, this.attackType);
    // While charging, the frame loops between the range ends and castFrame cycles through the
    // effect's frames; the method returns true until castDone.
    if (this.frame <= end)
    {
      this.castElapsed = (System.currentTimeMillis() - this.castStart);
      long elapsed = this.castElapsed;
      boolean castDone = true;
      // A cast ends after attackInterval for a plain attack, or after the skill's castTimeMs for a skill.
      if ((this.usingSkill == 0) && (elapsed < this.attackInterval))
      {
        castDone = false;
      }
      else if ((this.usingSkill == 1) && (elapsed < this.skills[this.skillIndex].castTimeMs))
      {
        castDone = false;
      }
      
      boolean finished;
      if (castDone)
      {
        this.frame = ((byte)end);
        clearCast();
        finished = true;
      }
      else
      {
        this.frame = ((byte)(this.frame == end ? start : this.frame));
        int frameCount;
        if (this.castEffectId >= 0)
        {
          // Decodes the effect id as render does, so the frame count matches the row that render
          // draws.
          int effectId = this.castEffectId >= 100 ? this.castEffectId / 1000000 : this.castEffectId;
          int group = effectId / 100;
          int index = effectId % 100 - 1;
          frameCount = this.castEffectId == 3 ? this.mageFrameDataSlot2[group][0][index][3].length : this.mageFrameDataSlot2[group][0][index][0].length;
        }
        else {
          frameCount = this.gxFramesSlot4[0].length;
        }
        this.castFrame = (++this.castFrame >= frameCount ? (byte)0 : this.castFrame);
        finished = false;
      }
      
      if (!finished) { return true;
      }
    }
    
    // Release is sent as phase 3 before any effect starts.
    if (this.frame == end)
    {
      this.attackPhase = 3;
      NetworkClient.getInstance().sendPacket(162);
      this.attackPhase = 0;
      if (this.usingSkill == 1)
      {
        // Effects 1 to 4 start the burst, blast, shield or nova effect on the hero. The listed
        // large ids launch a projectile, and 201200203 strikes each monster found, or a point 50
        // pixels ahead when none is found.
        switch (this.castEffectId)
        {
        case 1: 
        case 2: 
        case 3: 
        case 4: 
          switch (this.castEffectId)
          {
          case 1: 
            this.burstState = this.castEffectId;
            break;
          case 2: 
            this.blastState = this.castEffectId;
            break;
          case 3: 
            this.shieldState = this.castEffectId;
            this.shieldAnim = 1;
            this.shieldFrame = 0;
            break;
          case 4: 
            this.novaState = this.castEffectId;
            this.novaFrame = 0;
          }
          
          break;
        case 101101101: 
        case 102102102: 
        case 301301301: 
        case 301302301: 
        case 301303301: 
        case 302304302: 
          spawnProjectile();
          
          break;
        case 201200201: 
        case 202200202: 
          spawnProjectile();
          break;
        case 201200203: 
          int[][] hits = this.skills[this.skillIndex].findTargets(1, this, this.skills[this.skillIndex].attackMode, this.skills[this.skillIndex].effectRange, this.skills[this.skillIndex].attackRange, 6);
          
          int hitCount = 0;
          if (hits != null)
            for (int i = 0; i < hits.length; i++) {
              if (hits[i][0] != -1)
              {
                Monster monster = (Monster)Game.instance.monsters.elementAt(hits[i][0]);
                this.effectList.addElement(new SkillEffect(this.skills[this.skillIndex], this.castEffectId, 10, monster.posX, monster.posY, (byte)0, (byte)1));
                
                hitCount++;
              }
            }
          if ((hits != null) && (hitCount != 0)) {
            break;
          }
          int strikeX = this.posX + (this.direction == 0 ? -50 : 50);
          this.effectList.addElement(new SkillEffect(this.skills[this.skillIndex], this.castEffectId, 10, strikeX, this.posY, (byte)0, (byte)1));
          
          break;
        }
        // Effect 201200203 acts through its strikes, so it is not applied to the hero here.
        if (this.castEffectId != 201200203) {
          applySkill();
        }
        clampMana(this.skillIndex);
        startCooldown(this.skillIndex);
        addFloatText(2, 0);
        
        // After any skill release the selection is cleared, so the next attack starts plain.
        this.usingSkill = 0;
        this.skillIndex = -1;
        this.castEffectId = -1;
      }
      else
      {
        // A plain cast releases a projectile.
        spawnProjectile();
      }
      this.castFrame = 0;
      this.actionCooldown = 5;
    }
    return false;
  }
  
  private boolean updateMeleeAttack() {
    // A melee skill pays and applies on frame 1, and the attack is sent on frame 3; the method
    // never holds the attack state itself.
    if ((this.usingSkill == 1) && (this.frame == 1))
    {
      applySkill();
      clampMana(this.skillIndex);
      startCooldown(this.skillIndex);
      addFloatText(2, 0);
    }
    
    if (this.frame == 3)
    {
      this.attackPhase = 3;
      NetworkClient.getInstance().sendPacket(162);
      this.attackPhase = 0;
    }
    
    return false;
  }
  
  /**
   * A plain bow shot needs at least 200 ms of draw; a skill needs its castTimeMs in ms.
   */
  private boolean isChargeDone(long elapsed) {
    boolean done = true;
    // While no skill is used, the skill list is not read.
    if ((this.usingSkill == 0) && (elapsed < 200L))
    {
      done = false;
    }
    else if ((this.usingSkill == 1) && (elapsed < this.skills[this.skillIndex].castTimeMs))
    {
      done = false;
    }
    
    return done;
  }
  
  private void clearBowDraw()
  {
    if (this.avatarVariant == 3)
    {
      this.bowDrawTime = 0L;
      this.bowDrawStart = 0L;
    }
  }
  
  private static int bowFrameRange(int bound, int type)
  {
    // Frames that loop while a bow draws: type 0 loops frames 2 to 3, and type 1 and any other
    // type stay on frame 0.
    int result = 0;
    switch (type)
    {
    case 0: 
      result = bound == 0 ? 2 : 3;
      break;
    case 1: 
      result = 0;
    }
    return result;
  }
  
  public final long getCooldown(Object target)
  {
    // Returns the start time of the first shortcut with the same item id or skill number; -1 for a
    // null target and 0 when no shortcut matches.
    if (target == null) {
      return -1L;
    }
    long cooldown = 0L;
    short targetId = 0;short slotId = 0;
    int kind = 0;
    if ((target instanceof ItemInfo))
    {
      kind = 1;
      targetId = ((ItemInfo)target).itemId;
    }
    else if ((target instanceof Skill))
    {
      kind = 2;
      targetId = ((Skill)target).skillNumber;
    }
    
    for (int i = 0; i < this.activeEffects.length; i++) { if ((this.activeEffects[i] != null) && (this.activeEffects[i].target != null))
      {
        switch (kind)
        {
        case 1: 
          if ((this.activeEffects[i].target instanceof ItemInfo)) {
            slotId = ((ItemInfo)this.activeEffects[i].target).itemId;
          }
          
          break;
        case 2: 
          if ((this.activeEffects[i].target instanceof Skill)) {
            slotId = ((Skill)this.activeEffects[i].target).skillNumber;
          }
          
          break;
        }
        if (slotId == targetId)
        {
          return this.activeEffects[i].getStartTime();
        }
      }
    }
    return cooldown;
  }
  
  public final boolean saveMarketPosition()
  {
    // One record store per player id holds the market return data.
    String key = Game.instance.currentPlayer.playerId + "_" + "market";
    try
    {
      DataBuffer buffer;
      (buffer = new DataBuffer()).writeBoolean(this.marketReturn);
      buffer.writeShort(this.savedMapId);
      buffer.writeInt(this.savedX);
      buffer.writeInt(this.savedY);
      // The store is deleted and reopened so the single record is written fresh each time.
      RecordStoreManager.deleteStore(key);RecordStoreManager.openStore(key);
      
      if (RecordStoreManager.getRecordCount(key) > 0) {
        RecordStoreManager.setRecord(key, 1, buffer.toByteArray());
      } else {
        RecordStoreManager.addRecord(key, buffer.toByteArray());
      }
    } catch (Exception ex) {
      // Any failure returns false; finally still closes the store.
      return false;
    } finally {
      RecordStoreManager.closeStore(key);
    }
    
    return true;
  }
  

  public final boolean loadMarketPosition()
  {
    try
    {
      String key;
      RecordStoreManager.openStore(key = Game.instance.currentPlayer.playerId + "_" + "market");
      
      // Returns false when no position was saved, leaving the fields unchanged.
      if (RecordStoreManager.getRecordCount(key) <= 0)
      {
        return false;
      }
      
      byte[] data = RecordStoreManager.getRecord(key, 1);
      DataBuffer buffer = new DataBuffer(data);
      this.marketReturn = buffer.readBoolean();
      this.savedMapId = buffer.readShort();
      this.savedX = buffer.readInt();
      this.savedY = buffer.readInt();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
  
  private static void interactNpc()
  {
    // The hovered NPC becomes the picked one before it is handled.
    GameHud.getInstance().pickedIndex = GameHud.getInstance().hoverIndex;
    
    Npc npc;
    // Only NPCs whose special flag is 0 react; a non-zero flag first moves the NPC's AI to mode 0.
    if (((npc = GameHud.getInstance().getHoveredNpc()) != null) && (npc.getSpecialFlag() == 0))
    {
      if (npc.flag != 0)
      {
        npc.setAiMode(0);
      }
      // Subtypes 1 to 5 and unknown subtypes open screen 41, and subtype 6 opens mail with 116.
      // Subtype 7 starts gathering: the hero sits, gatherState becomes 1, the NPC id is stored and
      // 130 is sent; nothing happens if a gather is already running.
      switch (npc.subType)
      {
      case 1: 
      case 2: case 3: case 4: 
      case 5: 
        Game.instance.setState((byte)41, false);
        return;
      case 6: 
        Game.instance.resetMailState();NetworkClient.getInstance().sendPacket(116);
        return;
      case 7: 
        PlayerCharacter player = Game.instance.currentPlayer;
        if (Game.instance.chatState.gatherState == 0)
        {
          player.setState((byte)6);
          
          Game.instance.chatState.gatherState = 1;
          Game.instance.chatState.currentNpcId = npc.animId;
          
          NetworkClient.getInstance().sendPacket(130);
        }
        return;
      default: 
        Game.instance.setState((byte)41, false);
      }
    }
  }
  
  /**
   * A task ends when the NPC reports completion, or in phase 4; phase 2 sets a gatherDelay delay of 30
   * instead.
   */
  public final void onTaskUpdate(Npc task)
  {
    // Only a running gather and an update for the hovered NPC count.
    if (Game.instance.chatState.gatherState > 0)
    {
      Npc current;
      if ((current = GameHud.getInstance().getHoveredNpc()) != null)
      {
        if ((task != null) && (current.animId == task.animId))
        {
          if (task.getState() == 1)
          {
            GameHud.getInstance().hoverIndex = -1;
            GameHud.getInstance().pickedIndex = -1;
            
            endTask();
          }
          switch (Game.instance.chatState.gatherState)
          {
          case 2: 
            Game.instance.gatherDelay = 30;
            break;
          case 4: 
            endTask();
          }
          
        }
      }
    }
  }
  
  public final void endTask()
  {
    // Returns to idle and clears the gather phase and NPC id.
    setState((byte)0);
    Game.instance.chatState.gatherState = 0;
    Game.instance.chatState.currentNpcId = 0;
  }
  
  /**
   * Type 1 gear swaps with the slot and moves its stats; the visible part changes only when no
   * fashion item covers the slot. Types 11 to 13 swap without stats. The free-slot count bagItemCount drops
   * only when a slot becomes empty.
   */
  public final void useSelectedItem()
  {
    int slot = Game.instance.chatState.getSelectedBagSlot();
    ItemInfo item;
    if ((item = this.bag[slot]) == null) {
      return;
    }
    byte kind = item.itemKind;
    short part = item.position;
    
    int equipSlot = Game.instance.chatState.findEquipSlot(part);
    
    // Item kinds: 1 gear with stats, 4 potion, 5 and 9 books, 8 fashion, 11 to 13 gear without
    // stats; kinds 3, 6 and 7 do nothing.
    switch (kind)
    {
    case 1: 
      // Gear must pass ItemValidator.checkLimits.
      if (ItemValidator.checkLimits(item) == 0)
      {
        PlayerCharacter player = Game.instance.currentPlayer;
        // Into an empty slot the item moves from the bag, its stats are added and 25 is sent; the
        // visible part changes only when no fashion item covers the slot.
        if (player.equipment[equipSlot] == null)
        {
          player.equipment[equipSlot] = player.bag[slot];
          player.bag[slot] = null;
          if (player.fashion[equipSlot] == null)
          {
            player.setPart(player.equipment[equipSlot].position, player.equipment[equipSlot].typeId);
            player.copyBodyFields();
          }
          player.equipment[equipSlot].bagSlot = -1;
          player.applyItemStats(player.equipment[equipSlot]);
          Game.instance.chatState.bagItemCount -= 1;
          NetworkClient.getInstance().sendPacket(25);
          break;
        }
        // Into a filled slot the old item's stats come off first, the two items trade places, and
        // the old item takes the bag slot.
        ItemInfo previous = player.equipment[equipSlot];
        player.removeItemStats(previous);
        player.equipment[equipSlot] = player.bag[slot];
        player.bag[slot] = previous;
        if (player.fashion[equipSlot] == null)
        {
          player.setPart(player.equipment[equipSlot].position, player.equipment[equipSlot].typeId);
          player.copyBodyFields();
        }
        player.bag[slot].bagSlot = ((byte)slot);
        player.equipment[equipSlot].bagSlot = -1;
        player.applyItemStats(player.equipment[equipSlot]);
        NetworkClient.getInstance().sendPacket(25);
        return;
      }
      break;
    case 3: 
      return;
    case 4: 
      usePotion(slot);
      return;
    case 5: 
      useSkillBook(slot);
      return;
    case 6: 
      return;
    case 7: 
      return;
    case 8: 
      if (ItemValidator.checkLimits(item) == 0)
      {
        PlayerCharacter player = Game.instance.currentPlayer;
        // Fashion goes on with no stat change; it always changes the visible part, and no packet
        // is sent here.
        player.fashion[equipSlot] = player.bag[slot];
        player.bag[slot] = null;
        player.setPart(player.fashion[equipSlot].position, player.fashion[equipSlot].typeId);
        player.copyBodyFields();
        player.fashion[equipSlot].bagSlot = -1;
        Game.instance.chatState.bagItemCount -= 1;
        return;
      }
      break;
    case 9: 
      useSkillBook(slot);
      return;
    case 11: 
    case 12: 
    case 13: 
      // Equipping into an empty slot lowers the free-slot count; a swap leaves it as is.
      if (this.equipment[equipSlot] == null)
      {
        this.equipment[equipSlot] = this.bag[slot];
        this.bag[slot] = null;
        this.equipment[equipSlot].bagSlot = -1;
        Game.instance.chatState.bagItemCount -= 1;
        return;
      }
      ItemInfo previous = this.equipment[equipSlot];
      this.equipment[equipSlot] = this.bag[slot];
      this.bag[slot] = previous;
      this.bag[slot].bagSlot = ((byte)slot);
      this.equipment[equipSlot].bagSlot = -1;
      break;
    }
  }
  
  private void usePotion(int slot)
  {
    // The pending request is cleared first, so an item that restores nothing sends no request.
    this.pendingItemSlot = -1;
    this.pendingItemId = 0L;
    this.itemPending = 0;
    if ((this.bag[slot].hpRestore > 0) || (this.bag[slot].mpRestore > 0)) {
      // Remembers the slot and serial until onItemUsed gets the server's answer.
      this.pendingItemSlot = slot;this.pendingItemId = this.bag[slot].serialNumber;this.itemPending = 1;
      NetworkClient.getInstance().sendPacket(30);
    }
  }
  
  /**
   * A skill book is refused when its skill is already known, unless the known copy has skillLevel of 99,
   * or when its id is listed in learnedSkillIds.
   */
  private void useSkillBook(int slot)
  {
    ItemInfo item = this.bag[slot];
    
    this.pendingItemSlot = -1;
    this.pendingItemId = 0L;
    this.itemPending = 0;
    boolean allowed = ItemValidator.checkLimits(item) == 0;
    if (allowed)
    {
      boolean known = false;
      // A known skill blocks the book unless that copy has skillLevel 99; only kind 5 books are
      // checked against the skill list and learnedSkillIds.
      if ((this.skills != null) && (this.skills.length > 0) && (item.itemKind == 5))
      {
        for (int i = 0; i < this.skills.length; i++)
        {
          if ((this.skills[i].skillLevel != 99) && (item.itemId == this.skills[i].skillNumber))
          {
            known = true;
            break;
          }
        }
      }
      if (!known)
      {
        boolean learned = false;
        if ((Game.instance.chatState.learnedSkillIds != null) && (item.itemKind == 5))
        {
          short[] learnedIds = Game.instance.chatState.learnedSkillIds;
          for (int i = 0; i < learnedIds.length; i++) { if (item.itemId == learnedIds[i])
            {
              learned = true;
              break;
            }
          }
        }
        if (learned)
        {
          allowed = false;
          Game.instance.setWaitMessage(true, "你已经学过了这个技能");
        }
      }
      else
      {
        allowed = false;
        Game.instance.setWaitMessage(true, "你已经学过了这个技能");
      }
    }
    
    if (allowed)
    {
      // An allowed book is sent with request 30, as a potion is.
      this.pendingItemSlot = slot;this.pendingItemId = item.serialNumber;this.itemPending = 1;
      NetworkClient.getInstance().sendPacket(30);
    }
  }
  
  public final void onItemUsed(int result, String text)
  {
    // Replies with no pending slot, or with a slot outside 0 to 24, are ignored.
    if ((this.pendingItemSlot < 0) || (this.pendingItemSlot > 24))
    {
      return;
    }
    if (result == 0)
    {
      ItemInfo item = this.bag[this.pendingItemSlot];
      // On success (result 0) the item is applied by kind; any other result only shows the
      // server's text.
      switch (item.itemKind)
      {
      case 4: 
        int slot = this.pendingItemSlot;
        ItemInfo potion = this.bag[slot];
        short hpValue = potion.hpRestore;
        short mpValue = potion.mpRestore;
        // hp and mp are capped at their maxima and the recovery effect starts; if a potion
        // restores both, potionKind ends up 2.
        if (hpValue > 0)
        {
          this.hp = (this.hp > this.maxHp ? this.maxHp : this.hp);
          
          this.potionKind = 1;
          Game.instance.currentPlayer.hpRecoverShow = true;
        }
        
        if (mpValue > 0)
        {
          this.mp = (this.mp > this.maxMp ? this.maxMp : this.mp);
          
          this.potionKind = 2;
          Game.instance.currentPlayer.mpRecoverShow = true;
        }
        
        if (this.potionKind > 0)
        {
          // A stack larger than one loses a unit; the last unit empties the slot.
          if (potion.count > 1)
          {
            potion.count = ((short)(potion.count - 1));
            
            this.bag[slot] = potion;
          }
          else
          {
            if (potion.keepIcon)
            {
              for (int i = 0; i < this.activeEffects.length; i++)
              {
                if ((this.activeEffects[i] != null) && (this.activeEffects[i].getType() == 0) && (this.activeEffects[i].slot == slot))
                {
                  this.activeEffects[i] = null;
                }
              }
              
              NetworkClient.getInstance().sendPacket(34);
            }
            
            // Only the last unit of a stack clears the bag slot; shortcuts pointing at this slot
            // are dropped first when the item carries keepIcon, and the server is told (34) so its
            // shortcut bar matches.
            this.bag[slot] = null;
            Game.instance.chatState.bagItemCount -= 1;
          }
          // After any potion use 10 is sent.
          NetworkClient.getInstance().sendPacket(10);
        }
        
        break;
      case 5: 
        // A learned book records the skill id, is used up, and sends 27 then 29.
        this.learnedSkillId = item.itemId;
        consumeItem(this.pendingItemSlot);
        NetworkClient.getInstance().sendPacket(27);
        
        NetworkClient.getInstance().sendPacket(29);
        break;
      case 9: 
        consumeItem(this.pendingItemSlot);
        if (text != null) {
          Game.instance.setWaitMessage(true, text);
        }
        break;
      }
      
    } else if (text != null) {
      Game.instance.setWaitMessage(true, text);
    }
    // The pending request is cleared on every reply.
    this.pendingItemSlot = -1;
    this.pendingItemId = 0L;
    this.itemPending = 0;
  }
  
  private void consumeItem(int slot)
  {
    ItemInfo item;
    // Removes one unit; the last unit empties the slot and lowers the free-slot count.
    if ((item = this.bag[slot]).count > 1)
    {
      item.count = ((short)(item.count - 1));
      this.bag[slot] = item;
    }
    else
    {
      this.bag[slot] = null;
      Game.instance.chatState.bagItemCount -= 1;
    }
  }
  
  public final void enterPortal()
  {
    // A target map whose hundreds digit is 9 counts as a market. Example: map 1903 gives 1903 /
    // 100 % 10 = 9. The current map and position are saved for the return trip.
    if (Game.instance.nextMapId / 100 % 10 == 9)
    {
      // entering the market: remember where to return to
      this.marketReturn = true;
      this.savedMapId = Game.instance.currentPlayer.mapId;
      this.savedX = Game.instance.currentPlayer.posX;
      this.savedY = Game.instance.currentPlayer.posY;
    } else if (this.marketReturn)
    {
      Game.instance.nextMapId = this.savedMapId;
      Game.instance.effectCount = this.savedX;
      Game.instance.mapWidth = this.savedY;
      this.marketReturn = false;
    }
    
    this.jumping = false;
    // A move inside the same map (isLoading) only sends 163 and moves the player. Otherwise the map is
    // loaded through message 11 and screen 20 or 15.
    if (Game.instance.isLoading)
    {
      NetworkClient.getInstance().sendPacket(163);
      this.posX = Game.instance.effectCount;this.posY = Game.instance.mapWidth;
      updateCamera();
      Game.instance.currentPlayer.portalUsed = false;
    } else {
      NetworkClient.getInstance().sendPacket(11);
      Game.setScroll(0, 10);
    }
    
    System.currentTimeMillis();
    // A full map change opens screen 20 with sound on and screen 15 with sound off.
    if (!Game.instance.isLoading)
    {
      if (Game.instance.soundOn) {
        Game.instance.setState((byte)20, false);
      } else {
        Game.instance.setState((byte)15, true);
      }
    }
    Game.releaseEngine();
  }
  
  public final void clearBag()
  {
    // Empties each slot but keeps the array; a null bag is left alone.
    if (this.bag != null)
      for (int i = 0; i < this.bag.length; i++) {
        this.bag[i] = null;
      }
  }
}
