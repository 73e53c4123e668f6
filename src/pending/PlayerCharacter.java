import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerCharacter
  extends AvatarSprites
{
  public static byte sharedFlag;
  public static byte sharedMode;
  private byte moveSpeed = 10;
  private int attackInterval = 1000;
  public byte poseSet = 0;
  private byte recoverFrame = 0;
  private byte burstFrame = 0;
  private long bowDrawStart = 0L;
    
  private long bowDrawTime = 0L;
  
  private byte attackType = 0;
  
  private short actionCooldown = 0;
  
  private byte attackTick = 0;
  
  public byte attackPhase = 0;
    
  public byte extraFlag = 0;
  private int pendingItemSlot = -1;
  private byte airDrift = 0;
  private byte levelUpShow = 0;
  public int portalIndex = -1;

  int stepCount = 1;
  int comboCount = 0;
  
  private byte shieldFrame = 0;
  private byte shieldAnim = 3;
  public int score = 0;
  
  public int honor = 0;
  
  public int luck = 10;
  private byte blastFrame = 0;
  private int burstState = 0;
  private byte potionKind = 0;
  private int shieldState = 0;
  private int blastState = 0;
  private int novaState = 0;
  public byte statusLevel = 0;
  public byte highStatus = 0;
  public byte lowStatus = 0;
  private byte levelUpPending = 0;
  int layer = 0;
  private byte airState = 0;
  
  private long castStart = 0L;
  
  private long castElapsed = 0L;
  
  private byte[] castOffsets = null;
  
  private byte novaFrame = 0;
    
  Camera camera = null;
  private int castEffectId = -1;
  
  private byte castFrame = 0;
  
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
  private short statusBits = -1;
  public String playerName = null;
  public String rankTitle = "初学者";
  
  private boolean charging = false;
  private boolean attackQueued = false;
  
  public Effect[] activeEffects = new Effect[GameClient.b_3];
  public ItemInfo[] inventory = new ItemInfo[16];
  private byte levelUpFrame = 0;
  
  int itemPending = 0;
  
  long pendingItemId = 0L;
  
  private byte messageTimer = 0;
  
  short learnedSkillId = 0;
  
  private boolean[] keys = null;
  private byte hurtTimer = GameClient.c_2;
  private boolean marketReturn = false;
  
  private boolean mpRecoverShow = false;
  private boolean hpRecoverShow = false;
  public Skill[] skills = new Skill[0];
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
  
  private int posX = -1;
  private int posY = -1;
  public boolean stepSound = true;

  private byte hpRegenTick;
  private byte mpRegenTick;
  private int bowFrame;
  private byte[] bowOffsets;
  private int[][] targets;
  public byte frame;
  private byte animation;
  private byte walkFrame;
  public byte direction;
  private byte jumpStep;
  public short level;
  public byte inWater;
  public byte state;
  private Image[] iconImages;
  private int stepSoundTimer;
  public int skillIndex;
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
  public FashionItem[] fashion;
  private boolean visible;
  public boolean jumping;
  private boolean flipped;
  private long hasteStart;
  private long hasteDuration;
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
  public short critDamage;
  public short magicDefense;
  public short blockRate;
  private short savedMapId;
  public short attackMax;
  public int maxHp;
  public short magicMax;
  public int maxMp;
  public short attackMin;
  public short magicMin;
  public short regenRate;
  private Vector buffs;
  public String guildName;
  public String displayName;
  private String message;
  private int[] iconIds;
  private KeepEffect keepEffect;

  public PlayerCharacter()
  {
    int[][] bounds = { { -8, -42, 22, 45 }, { -12, -45, 20, 45 } };
    resetState();
  }

  public final void init()
  {
    a();
    c();
    d();
    state = -1;
    setState((byte)0);
  }
  
  public final void setup()
  {
    this.visible = true;
    setDirection((byte)1);this.flipped = false;this.jumping = false;
    inWater = 0;
    this.buffs = new Vector(3, 1);
    this.floatTexts = new int[4][5];
    this.floatLabels = new String[4];
    for (int i = 0; i < this.floatLabels.length; i++) {
      this.floatLabels[i] = "";
    }
    statusBits = -1;
  }
  
  /**
   * Counts occupied bag slots, not units; stacks count once.
   */
  public final int countBagItems()
  {
    int count = 0;
    for (int i = 0; i < this.bag.length; i++) { if (this.bag[i] != null) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Adds up the units in every stack whose h_2 equals the given type.
   */
  public final int countItem(int itemType)
  {
    int count = 0;
    for (int i = 0; i < this.bag.length; i++) { if ((this.bag[i] != null) && (this.bag[i].h_2 == itemType)) {
        count += this.bag[i].l;
      }
    }
    return count;
  }
  
  public final void render(Graphics graphics)
  {
    if (this.visible)
    {
      // Each text is drawn while its remaining ticks are above 0. Type 0 or below is a number, 0
      // adding an extra HUD mark; type 1 is a HUD icon; type 2 is a skill label.
      int count = this.floatTexts.length;
      for (int i = 0; i < count; i++) {
        if (this.floatTexts[i][4] > 0) {
          if (this.floatTexts[i][0] <= 0) {
            if (this.floatTexts[i][0] == 0) {
              GameHud.getInstance().a(graphics, this.floatTexts[i][2] - Camera.a().d, this.floatTexts[i][3] - Camera.a().e, true);
            }
            
            GameHud.getInstance().a(graphics, this.floatTexts[i][1], this.floatTexts[i][2] - Camera.a().d, this.floatTexts[i][3] - Camera.a().e, 18, 13, 13, 2);
          }
          else
          {
            if (this.floatTexts[i][0] == 1) {
              GameHud.getInstance().c(graphics, 1, this.floatTexts[i][2] - Camera.a().d, this.floatTexts[i][3] - Camera.a().e, 17);
            }
            else if (this.floatTexts[i][0] == 2)
            {
              GameHud.getInstance().b(graphics, this.floatTexts[i][2] - Camera.a().d, this.floatTexts[i][3] - Camera.a().e, true);
              DrawUtils.a(graphics, this.floatLabels[i], this.floatTexts[i][2] - Camera.a().d, this.floatTexts[i][3] - Camera.a().e, 16636228, 8203525, 33);
            }
          }
          this.floatTexts[i][3] -= 4;
          this.floatTexts[i][4] -= 1;
        }
      }
      // The dead player is drawn as an icon only; no body, bars or attack frames follow.
      if (this.state == 13)
      {
        int deadX = posX - Camera.a().d;
        int deadY = posY - Camera.a().e;
        graphics.drawImage(GameHud.getInstance().b_12, deadX, deadY, 33);
        return;
      }
      switch (this.direction) {
      case 0:  this.flipped = true; break;
      case 1:  this.flipped = false;
      }
      int screenX = posX - Camera.a().d;
      int screenY = posY - Camera.a().e;
      try {
        boolean showBody = GameMain.a_11.b_7(0);
        boolean showGear = GameMain.a_11.b_7(1);
        // Parts are drawn back to front from a single body frame, so every part table must cover
        // the same frame indices. Part e_4 is drawn earlier while in state 6 and later in every
        // other state.
        short bodyFrame = this.aq[this.animation][this.frame];
        if (showBody)
        {
          DrawUtils.a(this.ae_3, graphics, this.al_2[bodyFrame], this.ae_4, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.f_4 != 0))
        {
          DrawUtils.a(this.ao_2, graphics, this.aw[bodyFrame], this.ao_3, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.a(this.ag_2, graphics, this.an[bodyFrame], this.ag_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.e_4 != 0) && (this.state == 6))
        {
          DrawUtils.a(this.an_2, graphics, this.av[bodyFrame], this.an_3, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.a(this.ai_2, graphics, this.ap[bodyFrame], this.ai_3, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.a(this.ah_2, graphics, this.ao[bodyFrame], this.ah_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.h_4 != 0))
        {
          DrawUtils.a(this.aq_2, graphics, this.ay[bodyFrame], this.aq_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.i_4 != 0))
        {
          DrawUtils.a(this.ar_2, graphics, this.az_2[bodyFrame], this.ar_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.e_4 != 0) && (this.state != 6))
        {
          DrawUtils.a(this.an_2, graphics, this.av[bodyFrame], this.an_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.j_4 != 0))
        {
          DrawUtils.a(this.as, graphics, this.aA[bodyFrame], this.as_2, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.a(this.ad_2, graphics, this.ak[bodyFrame], this.ad_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.a_13 != 0)) {
          // In pose 0, animations 12 and 13 take the weapon frame from animations 0 and 8, frame
          // for frame.
          if (this.poseSet == 0)
          {
            short weaponFrame;
            switch (this.animation)
            {
            case 12: 
              weaponFrame = this.aq[0][this.frame];
              break;
            case 13: 
              weaponFrame = this.aq[8][this.frame];
              break;
            default: 
              weaponFrame = bodyFrame;
            }
            DrawUtils.a(this.aj_2, graphics, this.ar_4[weaponFrame], this.aj_3, screenX, screenY, this.flipped);
          }
          else
          {
            DrawUtils.a(this.aj_2, graphics, this.ar_4[bodyFrame], this.aj_3, screenX, screenY, this.flipped);
          }
        }
        
        if ((showGear) && (this.b_10 != 0))
        {
          DrawUtils.a(this.ak_2, graphics, this.as_3[bodyFrame], this.ak_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.c_7 != 0))
        {
          DrawUtils.a(this.al_3, graphics, this.at_3[bodyFrame], this.al_4, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.d_4 != 0))
        {
          DrawUtils.a(this.am_3, graphics, this.au[bodyFrame], this.am_4, screenX, screenY, this.flipped);
        }
        if (showBody)
        {
          DrawUtils.a(this.af_2, graphics, this.am_2[bodyFrame], this.af_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.g_5 != 0))
        {
          DrawUtils.a(this.ap_2, graphics, this.ax[bodyFrame], this.ap_3, screenX, screenY, this.flipped);
        }
        if ((showGear) && (this.k_4 != 0))
        {
          DrawUtils.a(this.at, graphics, this.aB[bodyFrame], this.at_2, screenX, screenY, this.flipped);
        }
        else if ((this.a_14 == 3) && (this.state == 10))
        {
          DrawUtils.a(this.at, graphics, this.aB[bodyFrame], this.at_2, screenX, screenY, this.flipped);
        }
        
        switch (this.a_14)
        {
        case 1: 
          if ((this.state == 10) && (this.usingSkill == 0) && (this.k_4 != 0))
          {
            short slashFrame = this.ah[this.attackType][this.frame];
            DrawUtils.a(this.ab_3, graphics, this.af[slashFrame], this.ab_4, screenX, screenY, this.flipped);
          }
          // c_6 is a melee skill effect: id, frame, screen x, screen y, and facing (0 means
          // flipped). The effect ends after its last frame, and the skill is released only if a
          // combo is no longer running.
          if (this.c_6[0] >= 0)
          {
            int length = this.c_5[this.c_6[0]][0].length;
            short effectFrame = this.c_5[this.c_6[0]][0][this.c_6[1]];
            DrawUtils.a(this.a_8[this.c_6[0]], graphics, this.b_6[this.c_6[0]][effectFrame], this.aj[this.c_6[0]], this.c_6[2], this.c_6[3], this.c_6[4] == 0);
            
            this.c_6[1] += 1;
            if (this.c_6[1] >= length)
            {
              this.c_6[0] = -1;
              if ((this.state != 10) || (this.attackType <= 1))
              {
                this.usingSkill = 0;
                this.skillIndex = -1;
              }
            }
          }
          break;
        case 2:
          if ((this.state == 10) && (this.castStart > 0L))
          {
            if (this.castEffectId >= 0)
            {
              // Ids of 100 or more carry the group in the digits from the millionth place up.
              // Example: 201200203 gives 201, which is group 2, index 0.
              int effectId = this.castEffectId >= 100 ? this.castEffectId / 1000000 : this.castEffectId;
              int group = effectId / 100;
              int index = effectId % 100 - 1;
              if (index >= 0)
              {
                short effectFrame = this.castEffectId == 3 ? this.b_7[group][0][index][3][this.castFrame] : this.b_7[group][0][index][0][this.castFrame];
                if (this.k_4 != 0) {
                  if (this.direction == 0)
                  {
                    DrawUtils.a(this.a_10[group][0][index], graphics, this.a_9[group][0][index][effectFrame], this.c_4[group][0][index], screenX - this.castOffsets[2], screenY + this.castOffsets[3], false);
                  }
                  else
                  {
                    DrawUtils.a(this.a_10[group][0][index], graphics, this.a_9[group][0][index][effectFrame], this.c_4[group][0][index], screenX + this.castOffsets[2], screenY + this.castOffsets[3], true);
                  }
                }
                else if (this.direction == 0)
                {
                  DrawUtils.a(this.a_10[group][0][index], graphics, this.a_9[group][0][index][effectFrame], this.c_4[group][0][index], screenX - this.castOffsets[0], screenY + this.castOffsets[1], false);
                }
                else
                {
                  DrawUtils.a(this.a_10[group][0][index], graphics, this.a_9[group][0][index][effectFrame], this.c_4[group][0][index], screenX + this.castOffsets[0], screenY + this.castOffsets[1], true);
                }
              }
            }
            else
            {
              short effectFrame = this.ai[0][this.castFrame];
              if (this.k_4 != 0) {
                if (this.direction == 0)
                {
                  DrawUtils.a(this.ac_2, graphics, this.ag[effectFrame], this.ac_3, screenX - this.castOffsets[2], screenY + this.castOffsets[3], false);
                }
                else
                {
                  DrawUtils.a(this.ac_2, graphics, this.ag[effectFrame], this.ac_3, screenX + this.castOffsets[2], screenY + this.castOffsets[3], true);
                }
              }
              else if (this.direction == 0)
              {
                DrawUtils.a(this.ac_2, graphics, this.ag[effectFrame], this.ac_3, screenX - this.castOffsets[0], screenY + this.castOffsets[1], false);
              }
              else
              {
                DrawUtils.a(this.ac_2, graphics, this.ag[effectFrame], this.ac_3, screenX + this.castOffsets[0], screenY + this.castOffsets[1], true);
              }
            }
          }
          if (this.shieldState == 3)
          {
            drawSkillEffect(graphics, 0, 0, 2, this.shieldAnim, this.shieldFrame, screenX, screenY);
            this.shieldFrame++;
            
            // The shield loops: the start and hit animations (0 and 2) move on to the hold loop
            // (1), and the loops (1 and 3) restart.
            if (this.shieldFrame >= this.b_7[0][0][2][this.shieldAnim].length) {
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
          if (this.burstState == 1)
          {
            if (this.burstFrame >= this.b_7[0][0][0][1].length)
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
            if (this.blastFrame >= this.b_7[0][0][1][1].length)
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
            if (this.novaFrame >= this.b_7[0][0][3][1].length)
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
          // The bow draw is drawn only while a draw is in progress and an effect in b_9 is
          // selected.
          if ((this.state == 10) && (this.bowDrawStart > 0L) && (this.b_9 >= 0))
          {
            short drawFrame = this.b_5[0][this.b_9][0][this.bowFrame];
            if (this.direction == 0)
            {
              DrawUtils.a(this.a_6[0][this.b_9], graphics, this.a_5[0][this.b_9][drawFrame], this.a_7[0][this.b_9], screenX - this.bowOffsets[0], screenY + this.bowOffsets[1], false);
            }
            else
            {
              DrawUtils.a(this.a_6[0][this.b_9], graphics, this.a_5[0][this.b_9][drawFrame], this.a_7[0][this.b_9], screenX + this.bowOffsets[0], screenY + this.bowOffsets[1], true);
            }
          }
          if (this.a_11[0] >= 0)
          {
            // The arrow is drawn 11 pixels right of its anchor and 48 pixels down. Effect 8 is
            // drawn a further 50 pixels ahead, on the side the player faces now.
            int arrowX = this.a_11[1] - Camera.a().d + 11;
            int arrowY = this.a_11[2] - Camera.a().e + 48;
            if (this.a_11[0] == 8) {
              arrowX = this.a_11[1] - Camera.a().d + 11 + (this.direction == 0 ? -50 : 50);
            }
            short arrowFrame = this.b_5[1][this.a_11[0]][0][this.a_11[3]];
            if (this.a_11[4] == 0)
            {
              DrawUtils.a(this.a_6[1][this.a_11[0]], graphics, this.a_5[1][this.a_11[0]][arrowFrame], this.a_7[1][this.a_11[0]], arrowX, arrowY, true);
            }
            else
            {
              DrawUtils.a(this.a_6[1][this.a_11[0]], graphics, this.a_5[1][this.a_11[0]][arrowFrame], this.a_7[1][this.a_11[0]], arrowX, arrowY, false);
            }
            this.a_11[3] += 1;
            int length = this.b_5[1][this.a_11[0]][0].length;
            if (this.a_11[3] >= length)
            {
              this.a_11[0] = -1;
              // The bow skill is released once its arrow is gone, unless a charged shot is still
              // in the attack state.
              if ((this.state != 10) || (this.attackType <= 0))
              {
                this.usingSkill = 0;
                this.skillIndex = -1;
              }
            }
          }
          if (this.b_8[0] >= 0)
          {
            int hitX = this.b_8[1] - Camera.a().d;
            int hitY = this.b_8[2] - Camera.a().e;
            short hitFrame = this.b_5[2][this.b_8[0]][0][this.b_8[3]];
            DrawUtils.a(this.a_6[2][this.b_8[0]], graphics, this.a_5[2][this.b_8[0]][hitFrame], this.a_7[2][this.b_8[0]], hitX, hitY, false);
            this.b_8[3] += 1;
            int length = this.b_5[2][this.b_8[0]][0].length;
            if (this.b_8[3] >= length) {
              this.b_8[0] = -1;
            }
          }
          break;
        }
        if (GameMain.a_11.b_7(2)) {
          DrawUtils.a(graphics, this.displayName, screenX, screenY - 48 - 23, 8060307, 0, 17);
        }
        
        if (this.hpRecoverShow)
        {
          if (GameHud.getInstance().b(graphics, screenX, screenY, this.recoverFrame))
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
          if (GameHud.getInstance().a(graphics, screenX, screenY, this.recoverFrame))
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
          if (GameHud.c(graphics, screenX, screenY, this.levelUpFrame))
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
          DrawUtils.a(graphics, this.message, screenX, screenY - 50, 16711680, 0, 33);
        }
      } catch (Exception ex) {}
      if (GameMain.a_11.b_7(4)) {
        // hp bar below the feet
        int shownHp = this.hp > this.maxHp ? this.maxHp : this.hp;
        int barX = posX - 16 - Camera.a().d;
        int barY = posY + 2 - Camera.a().e;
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
      if (this.a_14 == 2)
      {
        int size = this.a_4.size();
        for (int i = 0; i < size; i++)
          ((EffectSprite)this.a_4.elementAt(i)).a(graphics);
        if (this.castElapsed > 0L)
        {
          // cast progress bar above the head
          long total = this.skillIndex < 0 ? this.attackInterval : this.skills[this.skillIndex].c_4;
          int barX = posX - 16 - Camera.a().d;
          int barY = posY - 48 - 9 - Camera.a().e;
          int fill = (int)(this.castElapsed * 32 / total);
          graphics.setColor(16363392);
          graphics.fillRect(barX, barY, fill, 5);
          graphics.setColor(16763793);
          graphics.fillRect(barX, barY + 3, fill, 1);
          graphics.setColor(1516335);
          graphics.drawRect(barX, barY, 32, 5);
        } }
      int effectX = posX - Camera.a().d;
      int effectY = posY - Camera.a().e;
      if (this.speedBonus < 0) {
        this.keepEffect.a(graphics, effectX, effectY, this.flipped, 1);
      }
      if ((this.aq == null) || (this.state == 13)) {
        return;
      }
      int frameCount = this.aq[this.animation].length;
      // Single-frame attack animations run their whole attack step on the attack tick, then go
      // back to idle with a 5-tick cooldown. The magic and bow steps return true to keep the
      // animation held.
      if ((frameCount == 1) && (this.state == 10) && (this.attackTick == this.attackSpeed))
      {
        this.attackTick = 0;
        switch (this.a_14)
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
        if (this.frame < frameCount - 1)
        {
          switch (this.state)
          {
          case 10: 
            // Attack frames move forward only on the attack tick, so attackSpeed sets the pace of
            // the animation.
            if (this.attackTick == this.attackSpeed)
            {
              this.frame++;
              this.attackTick = 0;
              switch (this.a_14)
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
        
        // At the last frame, loops restart, a jump holds its last frame, and an attack ends in
        // idle.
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
          if ((this.a_14 == 1) && (this.attackType == 0))
          {
            boolean wasCharging = this.charging;
            this.actionCooldown = 5;
          }
          else
          {
            this.actionCooldown = 5;
          }
          if ((this.a_14 == 1) && (this.c_6[0] < 0) && (this.attackType > 1))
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
  
  private void drawSkillEffect(Graphics graphics, int setIndex, int subIndex, int effect, int anim, int frameIndex, int drawX, int drawY)
  {
    if (effect >= 0)
    {
      short effectFrame = this.b_7[0][0][effect][anim][frameIndex];
      byte facing = this.direction;
      DrawUtils.a(this.a_10[0][0][effect], graphics, this.a_9[0][0][effect][effectFrame], this.c_4[0][0][effect], drawX, drawY, this.flipped);
    }
  }
  
  public final void update()
  {
    // A g_10 flag forces the player into state 6 before any other state logic runs, and nothing
    // else happens this tick.
    if ((GameMain.a_11.a_24.g_10) && (this.state != 6))
    {
      setState((byte)6);
      return;
    }
    switch (this.state)
    {
    case 0: 
      // With no ground below and no water, an idle or walking player starts falling from the first
      // step of the fall table.
      if ((!isSolid(this.posX, this.posY + 1)) && (this.inWater == 0))
      {
        this.jumpStep = 0;
        this.jumping = false;
        setState((byte)7);
        return;
      }
      if (!GameMain.a_11.a_24.g_10) {
        handleInput();
      }
      break;
    case 1: 
      if ((!isSolid(this.posX, this.posY + 1)) && (this.inWater == 0))
      {
        setState((byte)7);
        this.jumpStep = 0;
        return;
      }
      Camera.a();
      // Leaving water while walking sends message 161 once and starts a fall.
      if ((!Camera.a(this.posX, this.posY + 1)) && (this.inWater > 0))
      {
        if (this.inWater != 0)
        {
          this.inWater = 0;
          NetworkClient.a().a(161);
        }
        this.jumpStep = 0;
        setState((byte)7);
        return;
      }
      // A step message (160) goes out every 11th walking tick.
      if (this.stepSoundTimer >= 10)
      {
        this.stepSoundTimer = 0;
        NetworkClient.a().a(160);
      }
      else
      {
        this.stepSoundTimer += 1;
      }
      if (!handleInput())
      {
        this.jumping = false;
        setState((byte)0);
      }
      break;
    case 3: 
      if ((GameMain.a_11.b_7(28)) && (GameMain.d == 1)) {
        handleInput();
      }
      // A jump plays one entry of GameClient.b per tick and switches to falling after the last
      // entry.
      if (this.jumpStep < GameClient.b.length - 1)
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
    case 5: 
      setState((byte)0);
      this.airState = 0;
      if (this.inWater == 1) {
        NetworkClient.a().a(161);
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
      // hurtTimer counts down from GameClient.c_2. When it reaches -1 the player dies if hp is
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
    // The dead body keeps dropping by the second fall step until it lands on ground or water.
    // Landing opens screen 53 and calls resetState, so this block only runs while that screen is
    // not showing.
    case 13: 
      if (GameMain.b_2 != 53)
      {
        this.jumpStep = 1;
        
        if (isSolid(this.posX, this.posY + 1 + GameClient.a_3[this.jumpStep]))
        {
          // The landing y is snapped down to the top of the 16-pixel tile that was hit. Example: a
          // probe at y 37 snaps to 32.
          this.posY = ((this.posY + 1 + GameClient.a_3[this.jumpStep]) / 16 << 4);
          GameMain.a_11.a((byte)53, false);
          resetState();
        }
        else {
          Camera.a();
          if (Camera.a(this.posX, this.posY + 1 + GameClient.a_3[this.jumpStep]))
          {
            if (this.inWater != 1)
            {
              this.inWater = 1;
              NetworkClient.a().a(161);
            }
            this.posY = Camera.a_5.a();
            GameMain.a_11.a((byte)53, false);
            resetState();
          }
          else
          {
            movePosY(GameClient.a_3[this.jumpStep]);
          }
        }
      }
      break;
    }
    // Hits and projectile updates only run while GameMain.b_2 is 30, which is also the screen that
    // handleInput requires.
    if (GameMain.b_2 == 30) {
      switch (this.a_14)
      {
      case 1: 
        if (this.state == 10)
        {
          if (this.usingSkill == 1)
          {
            if ((this.c_6[0] >= 0) && (this.skills[this.skillIndex].a_5 % 10 == 1)) {
              hitTargets(1, this.skills[this.skillIndex]);
            }
          }
          else {
            hitTargets(0, (Skill)null);
          }
        }
        break;
      case 2: 
        // A sprite that reports 1 is finished and is removed; removing inside the loop skips the
        // next sprite for this tick.
        for (int i = 0; i < this.a_4.size(); i++)
        {
          EffectSprite sprite = (EffectSprite)this.a_4.elementAt(i);
          if (sprite.a_2() == 1) {
            this.a_4.removeElementAt(i);
          } else {
            sprite.a();
          }
        }
        break;
      case 3: 
        if (this.a_11[0] >= 0)
        {
          if (this.usingSkill == 1)
          {
            if (this.skills[this.skillIndex].a_5 % 10 == 1) {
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
    updateCamera();
    if (this.actionCooldown > 0) {
      this.actionCooldown = ((short)(this.actionCooldown - 1));
    }
    if (this.state == 10)
    {
      // attackTick cycles from 0 up to attackSpeed; hits and the next attack frame fire only on
      // the tick where it equals attackSpeed.
      if (this.attackTick < this.attackSpeed) {
        this.attackTick = ((byte)(this.attackTick + 1));
      } else {
        this.attackTick = 0;
      }
    }
    if (this.buffs.size() > 0)
    {
      // Buffs expire on wall-clock time, not on frame count. An expired buff gives back the speed,
      // jump, attack and defense it added, and ends a running shield effect.
      long now = System.currentTimeMillis();
      for (int i = 0; i < this.buffs.size(); i++)
      {
        GameEvent buff = (GameEvent)this.buffs.elementAt(i);
        if (now - buff.startTick >= buff.time) {
          this.speedBonus -= buff.lane;
          this.jumpBonus -= buff.slot;
          if (this.shieldState == 3)
          {
            this.shieldState = -1;
            this.shieldFrame = 0;this.shieldAnim = 3;
          }
          // Removing inside the index loop shifts the next entry into slot i, so that entry is
          // skipped until the next update.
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
    // Haste also expires on wall-clock time; both fields are reset together, because setState
    // tests hasteStart > 0 to block the hurt state.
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
    // Portal tiles are matched on 16-pixel tiles. Two pixels are taken off y so that a player
    // standing on a tile edge counts as on the tile above it.
    int tileY = (this.posY - 2) / 16;
    int tileX = this.posX / 16;
    int found = -1;
    // The labelled break leaves both loops at the first match; the outer index is used as the
    // portal index.
    search:
    for (int i = 0; i < GameMain.a_11.a_36.length; i++)
      for (int j = 0; j < GameMain.a_11.a_36[i].length; j++)
        if ((tileX == GameMain.a_11.a_36[i][j][0]) && (tileY == GameMain.a_11.a_36[i][j][1]))
        {
          found = i;
          break search;
        }
    this.portalIndex = found;
    // While standing on a portal the NPC highlight is cleared, so the action key always picks the
    // portal first.
    if (this.portalIndex >= 0)
    {
      GameMain.a_11.s_5 = GameMain.a_11.d_8[this.portalIndex];
      GameHud.getInstance().c = -1;
      GameMain.a_11.a_24.v_4 = 0;
    }
    else
    {
      // In water the NPC highlight is left as it was, not searched again.
      if (this.inWater != 1) {
        GameHud.getInstance().c = GameHud.getInstance().a(this.posX, this.posY);
      }
    }
    this.nearbyPlayerIndex = GameMain.a_11.a_8(this.posX, this.posY);
    // Regeneration only counts ticks while the value is off its maximum and the player is not
    // dead; every 20 ticks the value is clamped to its maximum. The value itself is never raised
    // here.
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
  
  private void fall()
  {
    // Past the end of the fall table, its last step is reused, so the fall keeps its final speed
    // until the player lands.
    if (this.jumpStep < GameClient.a_3.length)
    {
      if (isSolid(this.posX, this.posY + 1 + GameClient.a_3[this.jumpStep]))
      {
        // The landing y snaps down to a multiple of 16, as in the death fall.
        this.posY = ((this.posY + 1 + GameClient.a_3[this.jumpStep]) / 16 << 4);
        setState((byte)5);
      }
      else {
        Camera.a();
        if (Camera.a(this.posX, this.posY + 1 + GameClient.a_3[this.jumpStep]))
        {
          this.inWater = 1;
          // Water gives its own surface height rather than a tile-snapped one.
          this.posY = Camera.a_5.a();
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
      this.jumpStep = ((byte)(GameClient.a_3.length - 1));
      if (isSolid(this.posX, this.posY + 1 + GameClient.a_3[this.jumpStep]))
      {
        this.posY = ((this.posY + 1 + GameClient.a_3[this.jumpStep]) / 16 << 4);
        setState((byte)5);
        return;
      }
      Camera.a();
      if (Camera.a(this.posX, this.posY + 1 + GameClient.a_3[this.jumpStep]))
      {
        this.inWater = 1;
        this.posY = Camera.a_5.a();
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
    Camera.a();
    return Camera.b(x, y);
  }
  
  /**
   * Gives the first frame (bound 0) and last frame (bound 1) of the held magic pose: frames 1 to 2
   * for type 0. Type 1 and unknown types hold frame 0.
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
    if (this.a_14 == 2)
    {
      this.castElapsed = 0L;
      this.castStart = 0L;
    }
  }
  
  private void spawnProjectile()
  {
    int mounted = this.k_4 != 0 ? 1 : 0;
    int startX;
    int speed;
    if (this.direction == 1) {
      startX = this.posX;
      speed = 15;
    } else {
      startX = this.posX;
      speed = -15;
    }
    int startY = this.posY + (mounted != 0 ? this.castOffsets[3] : this.castOffsets[1]) - 10;
    if (this.usingSkill == 1) {
      this.a_4.addElement(new EffectSprite(this.skills[this.skillIndex], this.castEffectId, 10, startX, startY, (byte)speed, (byte)1));
      return;
    }
    this.a_4.addElement(new EffectSprite(null, this.castEffectId, 10, startX, startY, (byte)speed, (byte)1));
  }
  
  /**
   * Returns true when a hurt request is absorbed: by a task in progress, a magic cast that is
   * delayed, a bow draw that is not finished, or active haste. It also returns true when the hurt
   * state is really entered. It returns false for every other change, and for a hurt request while
   * dead.
   */
  public final boolean setState(byte newState)
  {
    boolean entered = false;
    
    if (this.state != newState)
    {
      this.stepSoundTimer = 0;
      // A dead player cannot be hurt, so the death state is never left through the hurt state.
      if ((newState == 11) && (this.state == 13)) {
        return false;
      }
      if ((newState == 11) && (GameMain.a_11.a_24.v_4 > 0)) {
        return true;
      }
      if ((newState == 11) && (this.state == 10))
      {
        switch (this.a_14)
        {
        case 2: 
          int delayed;
          if (this.castStart > 0L)
          {
            // Getting hit during a cast pushes its start 300 ms later instead of breaking it. The
            // elapsed time can then go negative, and in that case the cast is cancelled.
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
          // Getting hit during a bow draw only interrupts it once the draw time has passed; until
          // then the hit is absorbed.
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
      
      // Changing state swaps the sprite tables for a pose set: 0 for movement, 1 for attack, 2 for
      // hurt. The tables are reloaded only when the pose set actually changes.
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
          c();
          d();
        }
        break;
      case 10: 
        if (this.poseSet != 1)
        {
          this.poseSet = 1;
          this.ad_3 = AvatarSprites.a_2;this.ag_3 = AvatarSprites.i_2;this.ai_3 = AvatarSprites.k_2;this.ae_4 = AvatarSprites.g_2;this.af_3 = AvatarSprites.h_2;this.ak = AvatarSprites.g_4;this.an = AvatarSprites.j_3;this.ap = AvatarSprites.l_3;this.al_2 = AvatarSprites.h_3;this.am_2 = AvatarSprites.i_3;this.aq = AvatarSprites.t;this.ad_2 = AvatarSprites.a;this.ag_2 = AvatarSprites.i;this.ai_2 = AvatarSprites.k;this.ae_3 = AvatarSprites.g_3;this.af_2 = AvatarSprites.h;this.ah_2 = AvatarSprites.j;this.ah_3 = AvatarSprites.j_2;this.ao = AvatarSprites.k_3;
          e();
        }
        break;
      case 11: 
        if (this.poseSet != 2)
        {
          this.poseSet = 2;
          this.ad_3 = AvatarSprites.l_2;this.ag_3 = AvatarSprites.o_2;this.ai_3 = AvatarSprites.q_3;this.ae_4 = AvatarSprites.m_2;this.af_3 = AvatarSprites.n_2;this.ak = AvatarSprites.m_3;this.an = AvatarSprites.p_3;this.ap = AvatarSprites.r;this.al_2 = AvatarSprites.n_3;this.am_2 = AvatarSprites.o_3;this.aq = AvatarSprites.u;this.ad_2 = AvatarSprites.l;this.ag_2 = AvatarSprites.o;this.ai_2 = AvatarSprites.q_2;this.ae_3 = AvatarSprites.m;this.af_2 = AvatarSprites.n;this.ah_2 = AvatarSprites.p;this.ah_3 = AvatarSprites.p_2;this.ao = AvatarSprites.q_4;
          f();
        }
        break;
      }
      switch (newState)
      {
      case 0: 
        // b_11 equal to 2 selects the second set of animation indices for every state.
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.b_11 == 2 ? 7 : 3));this.airState = 0;
        NetworkClient.a().a(160);
        break;
      case 1: 
        this.state = newState;this.frame = 0;
        if (this.b_11 == 2) {
          this.animation = ((byte)(this.k_4 != 0 ? 13 : 8));
        } else {
          this.animation = ((byte)(this.k_4 != 0 ? 12 : 0));
        }
        this.airState = 0;
        NetworkClient.a().a(160);
        break;
      case 3: 
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.b_11 == 2 ? 9 : 1));this.airState = 1;
        NetworkClient.a().a(160);
        break;
      case 5: 
        this.state = newState;this.frame = 0;this.jumping = false;this.jumpStep = 0;this.airDrift = 0;this.animation = ((byte)(this.b_11 == 2 ? 11 : 6));
        this.shieldAnim = (this.shieldState == 3 ? 2 : this.shieldAnim);this.shieldFrame = 0;this.airState = 3;
        break;
      case 6: 
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.b_11 == 2 ? 2 : 4));
        NetworkClient.a().a(160);
        break;
      case 7: 
        this.state = newState;this.frame = 0;this.animation = ((byte)(this.b_11 == 2 ? 10 : 5));this.airState = 2;
        if (this.stepSound) {
          NetworkClient.a().a(160);
        }
        break;
      case 10: 
        // Entering the attack state always starts at frame 0. The animation comes from the class
        // in a_14 and from attackType. Attack types 7 and 8 reuse the animations of types 2 and 4.
        this.state = 10;this.frame = 0;
        
        switch (this.a_14)
        {
        case 1: 
          switch (this.attackType)
          {
          case 0: 
            this.animation = ((byte)(this.b_11 == 2 ? 2 : 0));break;
          case 1: 
            this.animation = ((byte)(this.b_11 == 2 ? 3 : 1));break;
          case 2: 
            this.animation = ((byte)(this.b_11 == 2 ? 6 : 4));break;
          case 3: 
            this.animation = ((byte)(this.b_11 == 2 ? 7 : 5));break;
          case 4: 
            this.animation = ((byte)(this.b_11 == 2 ? 9 : 8));break;
          case 5: 
            this.animation = ((byte)(this.b_11 == 2 ? 11 : 10));break;
          case 6: 
            this.animation = ((byte)(this.b_11 == 2 ? 13 : 12));break;
          case 7: 
            this.animation = ((byte)(this.b_11 == 2 ? 6 : 4));break;
          case 8: 
            this.animation = ((byte)(this.b_11 == 2 ? 9 : 8));break;
          }
          break;
        case 2: 
          // attackPhase is set to 1 only around message 162, so whatever is sent can read the
          // phase: 1 means start, 2 means cancel, 3 means release.
          this.attackPhase = 1;
          NetworkClient.a().a(162);
          this.attackPhase = 0;
          switch (this.attackType)
          {
          case 0: 
            this.animation = ((byte)(this.b_11 == 2 ? 1 : 0));
            this.castStart = System.currentTimeMillis();
            break;
          case 1: 
            this.animation = ((byte)(this.b_11 == 2 ? 3 : 2));
            this.castStart = System.currentTimeMillis();
            break;
          }
          this.castFrame = 0;
          // Cast offsets are x and y pairs relative to the feet: indices 0 and 1 are used without
          // a mount, 2 and 3 with k_4 set. Leftward x values are negated when drawing.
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
          this.attackPhase = 1;
          NetworkClient.a().a(162);
          this.attackPhase = 0;
          switch (this.attackType)
          {
          case 0: 
            this.animation = ((byte)(this.b_11 == 2 ? 1 : 0));
            this.bowDrawStart = System.currentTimeMillis();
            break;
          case 1: 
            this.animation = ((byte)(this.b_11 == 2 ? 3 : 2));
            this.bowDrawStart = System.currentTimeMillis();
          }
          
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
        this.state = newState;this.animation = ((byte)(this.b_11 == 2 ? 1 : 0));this.hurtTimer = GameClient.c_2;this.frame = 0;
        
        entered = true;
        this.shieldAnim = (this.shieldState == 3 ? 0 : this.shieldAnim);this.shieldFrame = 0;
        break;
      case 13: 
        // The dead body is drawn 10 pixels higher, and the shared death icon is loaded only the
        // first time it is needed.
        this.state = newState;movePosY(-10);
        if (GameHud.getInstance().b_12 == null) {
          GameHud.getInstance().b_12 = DrawUtils.a_3(DrawUtils.a("/opIcon.ddt", "oic_dead.png"));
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
   * Records an equipment part id so it can be drawn. Part 4 sets b_10 and c_7, part 5 sets b_10
   * and d_4, part 6 sets all three, part 7 sets c_7 and d_4, and part 9 also sets g_5. Part 14
   * never counts as a change.
   */
  public final void setPart(short part, short value)
  {
    int changed = 1;
    switch (part)
    {
    case 1: 
      changed = this.b_10 == value ? 0 : 1;b_10 = value;
      break;
    case 2: 
      changed = this.c_7 == value ? 0 : 1;c_7 = value;
      break;
    case 3: 
      changed = this.d_4 == value ? 0 : 1;d_4 = value;
      break;
    case 4: 
      changed = (this.b_10 == value) && (this.c_7 == value) ? 0 : 1;this.b_10 = value;this.c_7 = value;
      break;
    case 5: 
      changed = (this.b_10 == value) && (this.d_4 == value) ? 0 : 1;this.b_10 = value;this.d_4 = value;
      break;
    case 6: 
      changed = (this.b_10 == value) && (this.c_7 == value) && (this.d_4 == value) ? 0 : 1;this.b_10 = value;this.c_7 = value;this.d_4 = value;
      break;
    case 7: 
      changed = (this.c_7 == value) && (this.d_4 == value) ? 0 : 1;this.c_7 = value;this.d_4 = value;
      break;
    case 8: 
      changed = this.e_4 == value ? 0 : 1;e_4 = value;
      break;
    case 9: 
      changed = this.f_4 == value ? 0 : 1;f_4 = value;g_5 = value;
      break;
    case 11: 
      changed = this.h_4 == value ? 0 : 1;h_4 = value;
      break;
    case 12: 
      changed = this.i_4 == value ? 0 : 1;i_4 = value;
      break;
    case 13: 
      changed = this.j_4 == value ? 0 : 1;j_4 = value;
      break;
    case 14: 
      changed = 0;l_4 = value;
      break;
    case 16: case 15: 
      changed = this.k_4 == value ? 0 : 1;k_4 = value;
      break;
    case 17: 
      changed = this.a_13 == value ? 0 : 1;a_13 = value;
    }
    
    int needsReload = changed;
    // A value of 0 clears the part through a(part). Any other value reloads the sprites only when
    // the stored value actually changed.
    if (value == 0)
    {
      a(part);
      return;
    }
    if (needsReload != 0) {
      a((int)part, (int)value);
    }
  }
  
  public final int findFreeBagSlot()
  {
    int slot = -1;
    for (int i = 0; i < this.bag.length; i++) { if (this.bag[i] == null) {
        slot = i;
        break;
      }
    }
    
    return slot;
  }
  
  /**
   * Any fashion item on the slot is dropped first. The slot then shows its equipment, or the
   * dropped fashion part is cleared when no equipment is worn; with no fashion item either, part 0
   * is cleared.
   */
  public final void refreshPart(int equipSlot)
  {
    short part = 0;
    
    if (this.fashion[equipSlot] != null)
    {
      part = this.fashion[equipSlot].h_2;
      this.fashion[equipSlot] = null;
    }
    if (this.equipment[equipSlot] == null)
    {
      setPart(part, (short)0);
      d();
    }
    else
    {
      setPart(this.equipment[equipSlot].m, this.equipment[equipSlot].c_2);
      d();
    }
  }
  
  private boolean handleInput()
  {
    // Input is read only outside the hurt pose, on screen 30, and when b_4() is 0. In any other
    // case nothing is handled.
    if ((this.poseSet != 2) && (GameMain.a_3() == 30) && (GameMain.a_11.b_4() == 0))
    {
      boolean handled = false;
      if (this.keys == null) {
        this.keys = new boolean[5];
      }
      for (int i = 0; i < this.keys.length; i++) {
        this.keys[i] = false;
      }
      // keys: 0 jump, 1 down, 2 left, 3 right, 4 action
      if (GameMain.a_11.b_7(28))
      {
        // When b_7(28) is set, only keys 10 to 14 are read. Pressing 11 also sets the running flag
        // in GameMain.d.
        if (GameMain.a_4(11))
        {
          this.keys[0] = true;
          GameMain.d = 1;
        }
        if (GameMain.a_4(13)) {
          this.keys[1] = true;
        }
        if (GameMain.a_4(10)) {
          this.keys[2] = true;
        }
        if (GameMain.a_4(12)) {
          this.keys[3] = true;
        }
        if (GameMain.a_4(14)) {
          this.keys[4] = true;
        }
      }
      else
      {
        if ((GameMain.a_4(11)) || (GameMain.a_4(2)))
        {
          this.keys[0] = true;
          GameMain.d = 0;
        }
        if ((GameMain.a_4(13)) || (GameMain.a_4(8))) {
          this.keys[1] = true;
        }
        if ((GameMain.a_4(10)) || (GameMain.a_4(4))) {
          this.keys[2] = true;
        }
        if ((GameMain.a_4(12)) || (GameMain.a_4(6))) {
          this.keys[3] = true;
        }
        if ((GameMain.a_4(14)) || (GameMain.a_4(5))) {
          this.keys[4] = true;
        }
        // Keys 1 and 3 are diagonal jumps: each turns the player and sets the running flag, so the
        // jump covers ground.
        if (GameMain.a_4(1))
        {
          this.keys[0] = true;
          GameMain.d = 1;
          setDirection((byte)0);
        }
        if (GameMain.a_4(3))
        {
          this.keys[0] = true;
          GameMain.d = 1;
          setDirection((byte)1);
        }
      }
      switch (this.state)
      {
      case 0: 
        // A charged melee attack fires as attack type 1 once the cooldown is over, and no other
        // input is read on that tick.
        if ((this.a_14 == 1) && (this.charging))
        {
          if (this.actionCooldown <= 0)
          {
            this.charging = false;
            this.attackType = 1;
            startAttack((Effect)null);
          }
          break;
        }
        handled = true;
        // The first press toward a new side only turns the player; walking starts on a later
        // press.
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
          if (this.inWater != 0)
          {
            this.inWater = 0;
            NetworkClient.a().a(161);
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
          // Each portal is used once; portalUsed is reset after an in-place move or by resetState.
          // A negative target id is a map change handled by the server (195), and any other target
          // moves the player locally.
          if ((this.portalIndex >= 0) && (!this.portalUsed))
          {
            this.portalUsed = true;
            if (GameMain.a_11.a_35[this.portalIndex][0] < 0)
            {
              GameMain.a_11.b_14 = GameMain.a_11.a_35[this.portalIndex][0];
              NetworkClient.a().a(195);
            }
            else
            {
              GameMain.a_11.d_2(this.portalIndex);
              enterPortal();
            }
            return false;
          }
          
          if (GameHud.getInstance().c >= 0) {
            interactNpc();
            return false;
          }
          if (this.nearbyPlayerIndex >= 0)
          {
            GameMain.a_6 = 0;
            PlayerAvatar avatar = (PlayerAvatar)GameMain.a_11.c_11.elementAt(this.nearbyPlayerIndex);
            this.playerName = avatar.a_3;
            this.targetPlayerId = avatar.a_2;
            
            if (avatar.a == 1)
            {
              GameMain.a_5 = "";
              NetworkClient.a().a(65);
            }
            else if (avatar.a == 2)
            {
              GameMain.a_11.a((byte)72, false);
            }
            return false;
          }
          
          // Attacks are queued and start only once actionCooldown reaches 0, which spaces repeated
          // attacks by at least 5 ticks.
          if (!this.attackQueued) {
            this.attackQueued = true;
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
          startAttack((Effect)null);
        }
        break;
      case 1: 
        handled = true;
        if (this.keys[4])
        {
          if (GameHud.getInstance().c >= 0) {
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
          startAttack((Effect)null);
        }
        break;
      case 3: 
      case 7: 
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
        // During a task the player only waits; the action key (or key 5) ends the wait, sends
        // message 132 and sets the task phase to 4.
        if (GameMain.a_11.a_24.v_4 > 0)
        {
          if ((this.keys[4]) || (GameMain.a_4(5)))
          {
            NetworkClient.a().a(132);
            GameMain.a_11.a_24.l_2 = 0;
            GameMain.a_11.a((byte)30, false);
            GameMain.a_11.a_24.v_4 = 4;
            onTaskUpdate(GameHud.getInstance().a_7(GameMain.a_11.a_24.D_3));
          }
          return false;
        }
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
          if ((this.keys[4]) && (GameHud.getInstance().c >= 0))
          {
            interactNpc();
            return false;
          }
          
        }
        
        break;
      case 10: 
        switch (this.a_14)
        {
        case 1: 
          if (this.attackType == 0)
          {
            handled = true;
            // Holding the action key during a plain melee swing counts chargeDelay down. Charging
            // begins when it passes 0 and is then reset to 2.
            if ((!this.charging) && (this.keys[4]) && (this.chargeDelay-- <= 0))
            {
              this.chargeDelay = 2;
              this.charging = true;
            }
          }
          break;
        case 2: 
          if (this.castStart > 0L)
          {
            // During a cast, moving or jumping cancels it, tells the server with phase 2, and
            // starts a 5-tick cooldown.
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
              NetworkClient.a().a(162);
              this.attackPhase = 0;
              GameMain.a_6 = 0;
            }
          }
          
          break;
        case 3: 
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
              NetworkClient.a().a(162);
              this.attackPhase = 0;
              GameMain.a_6 = 0;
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
    // With the running flag set, a drift toward the facing side adds 10 plus jumpBonus to the air
    // step. Any drift adds a 4-pixel nudge: drift 1 pushes forward, drift 2 pushes back.
    boolean running = GameMain.d == 1;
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
    // Each push from applyDrift is undone with the opposite sign, through the screen-edge clamp.
    boolean running = GameMain.d == 1;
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
    if (this.direction != moveDirection) {
      setDirection(moveDirection);
    }
    switch (moveDirection)
    {
    case 0: 
      switch (this.state)
      {
      case 1: 
        movePosX(-(GameClient.c[0] + this.speedBonus));
        break;
      case 3: 
        applyDrift(moveDirection);
        movePosY(GameClient.b[this.jumpStep]);
        break;
      case 7: 
        applyDrift(moveDirection);
        movePosY(GameClient.a_3[this.jumpStep]);
        break;
      }
      break;
    case 1: 
      switch (this.state)
      {
      case 1: 
        movePosX(GameClient.c[0] + this.speedBonus);
        break;
      case 3: 
        applyDrift(moveDirection);
        movePosY(GameClient.b[this.jumpStep]);
        break;
      case 7: 
        applyDrift(moveDirection);
        movePosY(GameClient.a_3[this.jumpStep]);
        break;
      }
      break;
    }
    // When drifting backward, the collision test looks in the opposite direction, where the body
    // is actually moving.
    int checkDirection = this.airDrift == 2 ? 1 - moveDirection : (int)moveDirection;
    int checkX = this.posX;
    int checkY = this.posY;
    
    int blocked;
    if (this.camera != null)
    {
      // A position outside the map counts as blocked, the same as a wall. In the air, b() is
      // tested as a second obstacle.
      if (!Camera.a(checkX)) {
        blocked = -1;
      } else if (this.camera.a(checkDirection, checkX, checkY)) {
        blocked = -1;
      } else if ((this.airState != 0) && (this.camera.b(checkDirection, checkX, checkY))) {
        blocked = -1;
      } else {
        blocked = 0;
      }
    }
    else {
      blocked = 0;
    }
    if (blocked != 0) {
      switch (this.direction)
      {
      case 0: 
        switch (this.state)
        {
        case 1: 
          // On the left side the walk is undone, and the method returns before the air handling.
          moveClamped(GameClient.c[0] + this.speedBonus);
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
          moveClamped(-GameClient.c[0] - this.speedBonus);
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
    // Movement pushed back near the map edges is not applied; the player is clamped instead. The
    // left edge sets x to 10 and the right edge to the width minus 11.
    if (this.posX <= 11) {
      this.posX = 10;
    } else if (this.posX >= Camera.a().c() - 11) {
      this.posX = (Camera.a().c() - 11);
    } else
      movePosX(dx);
  }
  
  public final void updateCamera()
  {
    if (this.camera != null)
    {
      // The camera is centred on the player, with the view 24 pixels above the feet.
      int viewX = this.posX - (this.camera.a_2() >> 1);
      int viewY = this.posY - 24 - (this.camera.b() >> 1);
      this.camera.a_4(viewX, viewY);
    }
  }
  
  /**
   * Keeps four float texts in a queue: the oldest entry is shifted out and the new one goes in the
   * last slot. Each text lives for moveSpeed ticks, which is 10 by default. Type 2 shows the name
   * of the current skill, so skillIndex must be valid.
   */
  public final void addFloatText(int type, int value)
  {
    int count = this.floatTexts.length;
    for (int i = 0; i < count - 1; i++) {
      System.arraycopy(this.floatTexts[(i + 1)], 0, this.floatTexts[i], 0, 5);
    }
    for (int i = 0; i < count - 1; i++) {
      this.floatLabels[i] = this.floatLabels[(i + 1)];
    }
    int last = count - 1;
    this.floatTexts[last][0] = type;this.floatTexts[last][1] = value;
    
    // Text starts 58 pixels above the feet, and render moves it up 4 pixels per tick.
    this.floatTexts[last][2] = this.posX;this.floatTexts[last][3] = (this.posY - 48 - 10);
    this.floatTexts[last][4] = this.moveSpeed;
    this.floatLabels[last] = (this.floatTexts[last][0] == 2 ? this.skills[this.skillIndex].b_6 : "密 技");
  }
  
  public final void drawPreview(Graphics graphics, int px, int py, int animationIndex)
  {
    short partFrame = s[animationIndex][0];
    
    DrawUtils.a(this.b_2, graphics, this.b_4[partFrame], this.b_3, px, py, true);
    
    if (this.f_4 != 0) {
      DrawUtils.a(this.w_2, graphics, this.A_3[partFrame], this.w_3, px, py, true);
    }
    DrawUtils.a(this.d, graphics, this.d_3[partFrame], this.d_2, px, py, true);
    if ((this.e_4 != 0) && (this.state == 6)) {
      DrawUtils.a(this.v, graphics, this.z_3[partFrame], this.v_2, px, py, true);
    }
    DrawUtils.a(this.f, graphics, this.f_3[partFrame], this.f_2, px, py, true);
    DrawUtils.a(this.e, graphics, this.e_3[partFrame], this.e_2, px, py, true);
    if (this.h_4 != 0) {
      DrawUtils.a(this.y, graphics, this.C_3[partFrame], this.y_2, px, py, true);
    }
    if (this.i_4 != 0) {
      DrawUtils.a(this.z, graphics, this.D_3[partFrame], this.z_2, px, py, true);
    }
    if ((this.e_4 != 0) && (this.state != 6)) {
      DrawUtils.a(this.v, graphics, this.z_3[partFrame], this.v_2, px, py, true);
    }
    if (this.j_4 != 0) {
      DrawUtils.a(this.A, graphics, this.E_3[partFrame], this.A_2, px, py, true);
    }
    DrawUtils.a(this.a, graphics, this.a_3[partFrame], this.a_2, px, py, true);
    if (this.a_13 != 0) {
      if (this.poseSet == 0)
      {
        short weaponFrame;
        switch (animationIndex)
        {
        case 12: 
          weaponFrame = s[0][this.frame];
          break;
        case 13: 
          weaponFrame = s[8][this.frame];
          break;
        default: 
          weaponFrame = partFrame;
        }
        DrawUtils.a(this.r_2, graphics, this.v_3[weaponFrame], this.r_3, px, py, true);
      }
      else
      {
        DrawUtils.a(this.r_2, graphics, this.v_3[partFrame], this.r_3, px, py, true);
      }
    }
    
    if (this.b_10 != 0) {
      DrawUtils.a(this.s_2, graphics, this.w_4[partFrame], this.s_3, px, py, true);
    }
    if (this.c_7 != 0) {
      DrawUtils.a(this.t_2, graphics, this.x_3[partFrame], this.t_3, px, py, true);
    }
    if (this.d_4 != 0) {
      DrawUtils.a(this.u_2, graphics, this.y_3[partFrame], this.u_3, px, py, true);
    }
    DrawUtils.a(this.c, graphics, this.c_3[partFrame], this.c_2, px, py, true);
    if (this.g_5 != 0) {
      DrawUtils.a(this.x, graphics, this.B_3[partFrame], this.x_2, px, py, true);
    }
    if (this.k_4 != 0) {
      DrawUtils.a(this.B, graphics, this.F_3[partFrame], this.B_2, px, py, true);
    }
  }
  
  /**
   * Field order must match the server packet; the crit and block values are read in tenths. Every
   * read also triggers the level-up display.
   */
  public final void readStats(DataBuffer buffer)
  {
    this.level = ((short)buffer.readByte());
    this.experience = buffer.b();
    this.nextExperience = buffer.b();
    this.hp = buffer.b();
    this.maxHp = buffer.b();
    this.mp = buffer.b();
    this.maxMp = buffer.b();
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
    this.regenRate = buffer.readShort();
    
    this.critDamage = ((short)(buffer.readShort() / 10));
    this.blockRate = ((short)(buffer.readShort() / 10));
    this.power = buffer.readShort();
    this.agility = buffer.readShort();
    this.stamina = buffer.readShort();
    this.spirit = buffer.readShort();
    this.vitality = buffer.readShort();
    this.levelUpShow = 1;
    this.levelUpPending = 1;
  }
  

  public final boolean addItem(ItemInfo item)
  {
    long itemId = item.b_6;
    if (ItemInfo.a(item))
    {
      // A stackable item with a count of zero or less is treated as a single unit.
      int remaining = item.l <= 0 ? 1 : (int)item.l;
      for (int i = 0; i < this.bag.length; i++) {
        // Stacks hold at most 99: a stack at 100 or more is never topped up, and a sum that would
        // reach 100 fills the stack to 99 and carries the rest on. Example: 95 held plus 10 added
        // leaves 99 here and carries 6 on.
        if ((this.bag[i] != null) && (this.bag[i].b_6 == itemId) && (this.bag[i].l < 100))
        {
          // Once the carried remainder is used up, the merge ends with success.
          if (remaining <= 0) {
            return true;
          }
          int total;
          if ((total = this.bag[i].l + remaining) < 100)
          {
            this.bag[i].l += (short)remaining;
            return true;
          }
          this.bag[i].l = 99;
          remaining = total - 99;
        }
      }
      
      // Whatever could not be merged needs a fresh slot; with the bag full the call returns false,
      // even though earlier stacks may already have taken part of the amount.
      if (remaining > 0)
      {
        int slot;
        if ((slot = findFreeBagSlot()) == -1) {
          return false;
        }
        // The new stack is a field-by-field copy, so later count changes on it leave the caller's
        // item alone; the a_8 pairs are copied element by element.
        ItemInfo copy = new ItemInfo();
        copy.b_6 = item.b_6;
        copy.h_2 = item.h_2;
        copy.b_7 = item.b_7;
        copy.g = item.g;
        copy.m = item.m;
        copy.e = item.e;
        copy.c_3 = item.c_3;
        copy.d = item.d;
        copy.d_2 = item.d_2;
        copy.g_2 = item.g_2;
        copy.i = item.i;
        copy.j = item.j;
        copy.f = item.f;
        copy.k = item.k;
        copy.b_5 = item.b_5;
        copy.q = item.q;
        // This field is stored shifted left by two bits, which is four times the source value.
        copy.e_2 = ((short)(item.e_2 << 2));
        copy.o = item.o;
        copy.p = item.p;
        copy.l = item.l;
        copy.f_2 = item.f_2;
        copy.a_4 = item.a_4;
        copy.n = item.n;
        copy.a_2 = item.a_2;
        copy.c_2 = item.c_2;
        copy.h = item.h;
        int length = item.a_8.length;
        copy.a_8 = new short[length][2];
        for (int i = 0; i < length; i++)
        {
          copy.a_8[i][0] = item.a_8[i][0];
          copy.a_8[i][1] = item.a_8[i][1];
        }
        this.bag[slot] = copy;
        this.bag[slot].l = ((short)remaining);
        this.bag[slot].a_6 = ((byte)slot);
        return true;
      }
    }
    else {
      // A non-stackable item is stored as the same object, not a copy, in the first empty slot,
      // and its a_6 is set to that slot index.
      for (int i = 0; i < this.bag.length; i++) {
        if (this.bag[i] == null)
        {
          this.bag[i] = item;
          this.bag[i].a_6 = ((byte)i);
          return true;
        }
      }
    }
    return false;
  }
  
  public final void removeItem(long itemId, int count)
  {
    int index = -1;
    
    boolean found = false;
    for (int i = 0; i < this.bag.length; i++) {
      if ((this.bag[i] != null) && (this.bag[i].b_6 == itemId))
      {
        found = true;
        index = i;
        break;
      }
    }
    if (found)
    {
      if (count > 0)
      {
        // A count of zero or less, or a count that reaches the held amount, removes the whole
        // entry. Only the first entry with a matching id is touched.
        if (this.bag[index].l > count)
        {
          this.bag[index].l -= count;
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
    this.attackMin += item.d_2;
    this.attackMax += item.d_2;
    this.defense += item.g_2;
    this.magicMin += item.i;
    this.magicMax += item.i;
    this.magicDefense += item.j;
    for (int i = 0; i < item.a_8.length; i++) {
      adjustAttribute(item.a_8[i][0], item.a_8[i][1], 1);
    }
  }
  

  public final void applyEquipmentStats()
  {
    for (int i = 0; i < this.equipment.length; i++) {
      if (this.equipment[i] != null) {
        applyItemStats(this.equipment[i]);
      }
    }
  }
  

  // mode 1 adds the amount, any other mode subtracts it
  private void adjustAttribute(short attribute, short amount, int mode)
  {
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
    this.attackMin -= item.d_2;
    this.attackMax -= item.d_2;
    this.defense -= item.g_2;
    this.magicMin -= item.i;
    this.magicMax -= item.i;
    this.magicDefense -= item.j;
    for (int i = 0; i < item.a_8.length; i++) {
      adjustAttribute(item.a_8[i][0], item.a_8[i][1], 2);
    }
  }
  
  public final void applySkillBuff(int type, Object target, Skill skill)
  {
    if (this.state == 13) {
      return;
    }
    // Speed gain is the percentage e_2 of the current walk speed, and jump gain is the same
    // percentage of 10. Example: walk 8 plus 0 at 50 percent gives 4, and jump gives 5.
    int speedGain = (GameClient.c[0] + this.speedBonus) * skill.e_2 / 100;
    int jumpGain = 10 * skill.e_2 / 100;
    
    switch (skill.f)
    {
    case 1: 
      if (this.hasteStart <= 0L) {
        this.hasteStart = System.currentTimeMillis();
      }
      long extra;
      if ((extra = skill.a_6 - this.hasteDuration) > 0L) {
        this.hasteDuration += extra;
      }
      break;
    }
    // A timed skill replaces any earlier buff with the same skill id before the new one is added.
    // The speed and jump of a replaced buff are not given back here.
    if (skill.a_6 > 0L)
    {
      this.speedBonus += speedGain;
      this.jumpBonus += jumpGain;
      short skillId = skill.h;
      for (int i = 0; i < this.buffs.size(); i++)
      {
        if (((GameEvent)this.buffs.elementAt(i)).skillId == skillId) {
          this.buffs.removeElementAt(i);
        }
      }
      
      short attackGain;
      if (skill.f_2 != 0)
      {
        short value = skill.f_2;
        for (int i = 0; i < this.buffs.size(); i++)
        {
          GameEvent buff;
          if (((buff = (GameEvent)this.buffs.elementAt(i)).skill != null) && (skill.h == buff.skill.h))
          {
            // An attack or defense gain that is not larger than the one already held is dropped; a
            // larger gain replaces it by zeroing the older entry.
            if (value <= buff.skill.f_2)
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
      if (skill.g_2 != 0)
      {
        short value = skill.g_2;
        for (int i = 0; i < this.buffs.size(); i++)
        {
          GameEvent buff;
          if (((buff = (GameEvent)this.buffs.elementAt(i)).skill != null) && (skill.h == buff.skill.h))
          {
            if (value <= buff.skill.g_2)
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
      
      GameEvent newBuff = new GameEvent(skill.h, System.currentTimeMillis(), skill.a_6, speedGain, jumpGain, skill, 0, 0);
      if (attackGain != 0) {
        newBuff.damage = attackGain;
      }
      if (defenseGain != 0) {
        newBuff.cost = defenseGain;
      }
      this.buffs.addElement(newBuff);
      if ((type == 1) && ((skill.b_4 != 0) || (skill.c_3 != 0)))
      {
        ((PlayerCharacter)target).buffs.addElement(new GameEvent(skill.h, System.currentTimeMillis(), skill.a_6, 0, 0, null, skill.b_4, skill.c_3));
      }
      
      // attackBonus and defenseBonus are rebuilt by summing all buff entries, so they always equal
      // the sum of the list.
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
      if ((type != 1) && (skill.d != 0))
      {
        if ((skill.b_4 != 0) || (skill.c_3 != 0)) {
          rollCritical(type, target, skill);
        } else {
          rollCritical(type, target, (Skill)null);
        }
      }
      return;
    }
    if ((type != 1) && (skill.d != 0)) {
      rollCritical(type, target, skill);
    }
  }
  
  private void rollCritical(int type, Object target, Skill skill)
  {
    new StringBuffer().append("基础暴击＝").append(0).toString();
    int roll = DrawUtils.b(100);
    if (roll <= 0) {
      return;
    }
  }
  
  public final int findSkill(int skillId)
  {
    int index = -1;
    for (int i = 0; i < this.skills.length; i++) { if (skillId == this.skills[i].h)
      {
        index = i;
        break;
      }
    }
    return index;
  }
  

  /**
   * Runs only on the attack tick. The origin is the player for melee, and the arrow's position
   * (offset 11 and 48) for the bow. The area skill d == 2 collects up to 5 targets; anything else
   * takes the nearest one.
   */
  private void hitTargets(int type, Skill skill)
  {
    if (this.attackTick != this.attackSpeed) {
      return;
    }
    if ((GameMain.a_11.b_15 != null) && (
      (this.a_14 == 1) || (this.a_14 == 3)))
    {
      if (GameMain.a_11.b_15.size() <= 0) {
        return;
      }
      if (this.targets == null) {
        this.targets = new int[6][2];
      }
      int originX;
      if (this.a_14 == 3) {
        originX = this.a_11[1] + 11;
      } else {
        originX = this.posX;
      }
      int originY;
      if (this.a_14 == 3) {
        originY = this.a_11[2] + 48;
      } else {
        originY = this.posY;
      }
      int facing = this.a_14 == 3 ? this.a_11[4] : this.direction;
      if ((type == 1) && (skill != null) && (skill.d == 2))
      {
        findTargets(type, skill, this.targets.length - 1, originX, originY, facing);
      }
      else
      {
        findTargets(type, skill, 1, originX, originY, facing);
      }
      if (this.targets != null)
      {
        for (int i = 0; (i < this.targets.length) && (this.targets[i][0] != -1); i++)
        {
          Monster monster = (Monster)GameMain.a_11.b_15.elementAt(this.targets[i][0]);
          monster.c();
        }
      }
    }
  }
  
  // collects the nearest monsters in front, sorted by distance
  private void findTargets(int type, Skill skill, int maxCount, int originX, int originY, int facing)
  {
    // The last row of targets is kept free. A plain attack (type 0) always takes one target and
    // uses the range in GameMain.d_2.
    if (maxCount >= this.targets.length) {
      maxCount = this.targets.length - 1;
    }
    if (type == 0) {
      maxCount = 1;
    }
    if (GameMain.a_11.b_15 == null) {
      return;
    }
    
    int range = type == 0 ? GameMain.d_2 : (int)skill.c;
    if (this.targets != null) {
      for (int i = 0; i < this.targets.length; i++)
      {
        this.targets[i][0] = -1;
        this.targets[i][1] = -1;
      }
    }
    int size = GameMain.a_11.b_15.size();
    for (int i = 0; i < size; i++)
    {
      Monster monster;
      if (((monster = (Monster)GameMain.a_11.b_15.elementAt(i)).c()) && (monster.a()))
      {
        int monsterX = monster.f_3;
        // A target must be within 32 pixels vertically and strictly in front.
        if (Math.abs(originY - monster.g_4) >= 32) {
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
            // Insertion keeps the targets sorted by distance, nearest first; a -1 in the distance
            // column marks an empty row. Farther entries are shifted down and the last one drops
            // off.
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
   * needs its class effect to be idle and needs shortcut.a(mp) to return 1; -1 means cooldown and
   * 0 means too little mana.
   */
  public final boolean startAttack(Effect shortcut)
  {
    if (this.state != 13)
    {
      if (this.state != 3)
      {
        if (this.state != 7)
        {
          if (shortcut == null)
          {
            this.usingSkill = 0;
            this.skillIndex = -1;
            this.castEffectId = -1;
            switch (this.a_14)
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
          
          if ((this.a_14 == 3) && (this.a_11[0] >= 0)) {
            return false;
          }
          int ready;
          check: {
            switch (this.a_14) {
            case 1: 
              if (this.c_6[0] >= 0)
              {
                ready = 0; break check;
              }
              break;
            case 2: 
              if (this.castStart > 0L)
              {
                ready = 0; break check;
              }
              if ((this.shieldState == 3) && (((Skill)shortcut.a_3).a_2 == 3))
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
            if ((result = shortcut.a(this.mp)) != 1)
            {
              // A refusal message is set only when none is showing, and it stays for 10 ticks.
              if (this.messageTimer <= 0)
              {
                switch (result)
                {
                case -1: 
                  this.message = ("技能" + ((Skill)shortcut.a_3).b_6 + "正在冷却中");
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
          
          this.usingSkill = 1;
          this.skillIndex = shortcut.a_4;
          this.attackType = this.skills[this.skillIndex].b_2;
          this.castEffectId = this.skills[this.skillIndex].a_2;
          switch (this.a_14)
          {
          case 1: 
            // The melee effect is anchored at the player's screen position at the moment of the
            // cast, and it does not follow the camera afterwards.
            this.c_6[0] = this.castEffectId;
            this.c_6[1] = 0;
            this.c_6[2] = (this.posX - Camera.a().d);
            this.c_6[3] = (this.posY - Camera.a().e);
            this.c_6[4] = (this.flipped ? 0 : 1);
            break;
          case 2: 
            this.castFrame = 0;
            break;
          case 3: 
            setBowEffect(this.skills[this.skillIndex].a_2); }
          
          setState((byte)10);
          return true;
        }
      }
    }
    return false;
  }
  
  private void setBowEffect(int effectId)
  {
    this.a_12 = effectId;this.b_8[0] = -1;this.a_11[1] = -1;
    
    // The draw effect index comes from the millions digits; an id of 1001 gives -1, meaning no
    // draw effect.
    this.b_9 = (effectId / 1000000 % 1000 - 1);
    this.bowFrame = 0;
  }
  
  /**
   * The use count goes up, message 28 is sent, and every shortcut holding the same skill id starts
   * its cooldown together.
   */
  private void startCooldown(int index)
  {
    if (index < 0) {
      return;
    }
    this.skills[index].c_2 += 1;
    NetworkClient.a().a(28);
    long now = System.currentTimeMillis();
    short skillId = this.skills[index].h;
    for (int i = 0; i < this.activeEffects.length; i++) { if ((this.activeEffects[i] != null) && (this.activeEffects[i].a() == 1) && ((Skill)this.activeEffects[i].a_3 != null) && (((Skill)this.activeEffects[i].a_3).h == skillId))
      {
        this.activeEffects[i].a(now);
      }
    }
  }
  
  public final Skill getCurrentSkill() {
    if (this.skillIndex < 0) {
      return null;
    }
    return this.skills[this.skillIndex];
  }
  
  private void clampMana(int index)
  {
    new StringBuffer().append("技能消耗魔法值＝").append(this.skills[index].a()).toString();
    if (this.mp < 0) {
      this.mp = 0;
    }
  }
  
  // kind 0 binds a bag item to the shortcut slot, otherwise a skill
  public final void assignShortcut(int slot, int index, int kind)
  {
    if (kind == 0)
    {
      if (this.bag[index] != null)
      {
        short hpValue = this.bag[index].o;
        short mpValue = this.bag[index].p;
        if ((hpValue > 0) || (mpValue > 0)) {
          this.activeEffects[slot] = new Effect(this.bag[index], index, slot);
        }
      }
      else
      {
        this.activeEffects[slot] = null;
      }
      return;
    }
    
    if (this.skills[index] == null)
    {
      this.activeEffects[slot] = null;
      return;
    }
    // When a skill is replaced on a slot, a_22.c releases its effect group, unless another slot
    // still uses that group. The new skill's group is loaded with b only if no other slot already
    // holds that skill.
    if ((this.activeEffects[slot] != null) && (this.activeEffects[slot].a() == 1))
    {
      short oldSkillId;
      if ((oldSkillId = ((Skill)this.activeEffects[slot].a_3).h) == this.skills[index].h) {
        return;
      }
      
      boolean shared = false;
      if (this.activeEffects[slot].a() == 0)
      {
        shared = true;
      }
      else
      {
        int group = ((Skill)this.activeEffects[slot].a_3).a_2;
        if (group != -1)
        {
          for (int i = 0; i < this.activeEffects.length; i++) { if ((i != slot) && (this.activeEffects[i] != null) && (!(this.activeEffects[i].a_3 instanceof ItemInfo)) && (group == ((Skill)this.activeEffects[i].a_3).a_2))
            {
              shared = true;
              break;
            }
          }
        }
      }
      
      if (!shared)
      {
        GameMain.a_11.a_22.c(((Skill)this.activeEffects[slot].a_3).a_2);
      }
    }
    
    short newSkillId = this.skills[index].h;
    boolean alreadyBound = false;
    for (int i = 0; i < this.activeEffects.length; i++) { if ((i != slot) && (this.activeEffects[i] != null) && (this.activeEffects[i].a() == 1) && ((Skill)this.activeEffects[i].a_3 != null) && (((Skill)this.activeEffects[i].a_3).h == newSkillId))
      {
        alreadyBound = true;
        break;
      }
    }
    if (!alreadyBound)
    {
      GameMain.a_11.a_22.b(this.skills[index].a_2);
    }
    
    this.activeEffects[slot] = null;
    
    this.activeEffects[slot] = new Effect(this.skills[index], index, slot);
  }
  
  public final void useShortcut(int slot)
  {
    if (this.activeEffects[slot] == null) {
      return;
    }
    if ((this.activeEffects[slot].a_3 instanceof ItemInfo))
    {
      if (!this.activeEffects[slot].a_2()) {
        return;
      }
      long now = System.currentTimeMillis();
      
      // 0 for hp potions, 1 for mp potions, -1 otherwise
      int kind;
      // Shortcuts holding potions of the same kind, hp or mp, share one cooldown. An item with
      // both values counts as hp.
      if ((kind = ((ItemInfo)this.activeEffects[slot].a_3).o > 0 ? 0 : -1) != 0) {
        kind = ((ItemInfo)this.activeEffects[slot].a_3).p > 0 ? 1 : -1;
      }
      for (int i = 0; i < this.activeEffects.length; i++) {
        Object content;
        if ((this.activeEffects[i] != null) && ((content = this.activeEffects[i].a_3) instanceof ItemInfo)) {
          int otherKind;
          if ((otherKind = ((ItemInfo)content).o > 0 ? 0 : -1) != 0) {
            otherKind = ((ItemInfo)content).p > 0 ? 1 : -1;
          }
          if ((kind != -1) && (kind == otherKind)) {
            this.activeEffects[i].a(now);
          }
        }
      }
      usePotion(this.activeEffects[slot].a_4); return;
    }
    
    if ((this.activeEffects[slot].a_3 instanceof Skill)) {
      Effect shortcut = this.activeEffects[slot];
      GameMain.a_11.a_22.startAttack(shortcut);
    }
  }
  
  public final void release()
  {
    this.activeEffects = null;
    this.bag = null;
    this.equipment = null;
    this.fashion = null;
    
    this.ad_3 = null;this.ag_3 = null;this.ai_3 = null;this.ae_4 = null;this.af_3 = null;
    this.ak = null;this.an = null;this.ap = null;this.al_2 = null;this.am_2 = null;
    this.aq = null;
    
    this.ad_2 = null;this.ag_2 = null;this.ai_2 = null;this.ae_3 = null;this.af_2 = null;
    AvatarSprites.a_2 = null;AvatarSprites.d_2 = null;AvatarSprites.f_2 = null;AvatarSprites.b_3 = null;AvatarSprites.c_2 = null;AvatarSprites.a_3 = null;AvatarSprites.d_3 = null;AvatarSprites.f_3 = null;AvatarSprites.b_4 = null;AvatarSprites.c_3 = null;
    
    AvatarSprites.s = null;AvatarSprites.a = null;AvatarSprites.d = null;AvatarSprites.f = null;AvatarSprites.b_2 = null;AvatarSprites.c = null;
    
    AvatarSprites.i_2 = null;AvatarSprites.k_2 = null;AvatarSprites.g_2 = null;AvatarSprites.h_2 = null;AvatarSprites.g_4 = null;AvatarSprites.j_3 = null;AvatarSprites.l_3 = null;AvatarSprites.h_3 = null;AvatarSprites.i_3 = null;
    AvatarSprites.t = null;AvatarSprites.i = null;AvatarSprites.k = null;AvatarSprites.g_3 = null;AvatarSprites.h = null;
    
    AvatarSprites.l_2 = null;AvatarSprites.o_2 = null;AvatarSprites.q_3 = null;AvatarSprites.m_2 = null;AvatarSprites.n_2 = null;AvatarSprites.m_3 = null;AvatarSprites.p_3 = null;AvatarSprites.r = null;AvatarSprites.n_3 = null;AvatarSprites.o_3 = null;
    AvatarSprites.u = null;AvatarSprites.l = null;AvatarSprites.o = null;AvatarSprites.q_2 = null;AvatarSprites.m = null;AvatarSprites.n = null;
    
    AvatarSprites.e = null;AvatarSprites.e_2 = null;AvatarSprites.e_3 = null;AvatarSprites.j = null;AvatarSprites.j_2 = null;AvatarSprites.k_3 = null;
    
    AvatarSprites.p_2 = null;AvatarSprites.q_4 = null;AvatarSprites.p = null;
    
    this.ah_2 = null;this.ah_3 = null;this.ao = null;this.ab_4 = null;this.ac_3 = null;this.af = null;
    this.ag = null;this.ab_3 = null;this.ac_2 = null;this.ah = null;this.ai = null;
    
    GameHud.getInstance().g();
    
    this.aj_3 = null;this.ak_3 = null;this.al_4 = null;this.am_4 = null;this.an_3 = null;this.ao_3 = null;this.ap_3 = null;
    
    this.aq_3 = null;this.ar_3 = null;this.as_2 = null;this.at_2 = null;this.ar_4 = null;this.as_3 = null;this.at_3 = null;
    
    this.au = null;this.av = null;this.aw = null;this.ax = null;this.ay = null;this.az_2 = null;this.aA = null;this.aB = null;
    
    this.aj_2 = null;this.ak_2 = null;this.al_3 = null;this.am_3 = null;
    this.an_2 = null;this.ao_2 = null;this.ap_2 = null;this.aq_2 = null;
    this.ar_2 = null;this.as = null;this.at = null;

    this.r_3 = null;this.s_3 = null;this.t_3 = null;this.u_3 = null;this.v_2 = null;this.w_3 = null;
    this.x_2 = null;this.y_2 = null;this.z_2 = null;this.A_2 = null;this.B_2 = null;this.C_2 = null;
    this.v_3 = null;this.w_4 = null;this.x_3 = null;this.y_3 = null;this.z_3 = null;
    this.A_3 = null;this.B_3 = null;this.C_3 = null;this.D_3 = null;this.E_3 = null;this.F_3 = null;
    
    this.G_3 = null;this.s_2 = null;this.t_2 = null;this.u_2 = null;
    this.v = null;this.w_2 = null;this.x = null;this.y = null;
    this.z = null;
    this.A = null;this.B = null;this.C = null;this.D_2 = null;
    this.E_2 = null;this.F_2 = null;this.G_2 = null;this.H_2 = null;
    this.I_2 = null;this.J_2 = null;this.K_2 = null;this.L_2 = null;
    this.M_2 = null;this.N_2 = null;this.O_2 = null;
    this.H_3 = null;this.I_3 = null;
    this.J_3 = null;this.K_3 = null;this.L_3 = null;this.M_3 = null;this.N_3 = null;
    this.O_3 = null;this.P_3 = null;this.Q_3 = null;this.R_3 = null;
    this.S_3 = null;this.D = null;this.E = null;this.F = null;this.G = null;
    this.H = null;this.I = null;this.J = null;this.K = null;this.L = null;
    this.M = null;this.N = null;this.O = null;
    
    this.P_2 = null;this.Q_2 = null;this.R_2 = null;this.S_2 = null;
    this.T_2 = null;this.U_2 = null;this.V_2 = null;this.W_2 = null;this.X_2 = null;
    this.Y_2 = null;this.Z_2 = null;this.aa_2 = null;
    this.T_3 = null;this.U_3 = null;this.V_3 = null;
    this.W_3 = null;this.X_3 = null;this.Y_3 = null;this.Z_3 = null;this.aa_3 = null;
    
    this.ab_2 = null;this.ac = null;this.ad = null;this.ae_2 = null;
    
    this.P = null;this.Q = null;this.R = null;this.S = null;this.T = null;
    this.U = null;this.V = null;this.W = null;this.X = null;this.Y = null;
    this.Z = null;this.aa = null;
    this.c_5 = null;this.aj = null;this.b_6 = null;this.a_8 = null;
    this.c_6 = null;this.buffs = null;this.skills = null;
  }
  
  private void applySkill() {
    // A skill whose e is 1 and whose a_5 ends in digit 1 is applied through hitTargets instead.
    if ((this.skills[this.skillIndex].e != 1) || (this.skills[this.skillIndex].a_5 % 10 != 1)) {
      this.skills[this.skillIndex].a(1, this);
    }
  }
  
  public final void revive()
  {
    setState((byte)0);
    // Revival restores 10 percent of the maximum hp and mp, using integer division.
    this.hp = (this.maxHp * 10 / 100);
    this.mp = (this.maxMp * 10 / 100);
  }
  
  /**
   * Clears every combat, buff and effect state, and also resets the task state held in a_24. The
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
    
    if (this.buffs != null) this.buffs.removeAllElements();
    GameMain.a_11.a_24.v_4 = 0;
    GameMain.a_11.a_24.D_3 = 0;
    this.iconImages = null;this.iconIds = null;
    this.iconImages = new Image[18];this.iconIds = new int[18];
    for (int i = 0; i < 18; i++)
    {
      this.iconImages[i] = null;this.iconIds[i] = -1;
    }
    this.keepEffect = new KeepEffect((byte)2, this);
    this.stepSound = true;
    this.portalUsed = false;
  }
  
  public final void cancelAttack()
  {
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
  
  /**
   * Bit layout sent: 8 alone on screen 53; bit 0 when crouching in state 6, or when statusLevel is
   * above 0; 2 replaces the bits for the attack and hurt poses. Other bits: 0x40 low status, 0x80
   * high status, and statusLevel shifted up 9 bits. Then 0x100 level up, or else 0x10 or 0x20 for
   * an hp or mp potion.
   */
  public final short getStatusBits()
  {
    this.statusBits = 0;
    boolean altPose = false;
    if (GameMain.b_2 == 53)
    {
      this.statusBits = 8;
      return this.statusBits;
    }
    if (this.poseSet == 0) {
      this.statusBits = ((short)(this.state == 6 ? 1 : 0));
    } else {
      altPose = true;
    }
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
    if (this.statusLevel > 0)
    {
      this.statusBits = ((short)(this.statusBits | 0x1));
      this.statusBits = ((short)(this.statusBits | this.statusLevel << 9));
    }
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
    this.statusBits = 0;
    this.potionKind = 0;this.lowStatus = 0;this.highStatus = 0;this.levelUpPending = 0;
  }
  
  /**
   * Shortcuts are rebound to the current bag and skill objects through their stored index. An
   * empty index removes the shortcut, and any removal is reported with message 34.
   */
  public final void refreshShortcuts(boolean unused)
  {
    boolean removed = false;
    
    for (int i = 0; i < this.activeEffects.length; i++)
    {
      if (this.activeEffects[i] != null)
      {
        Object content;
        if ((content = this.activeEffects[i].a_3) != null)
        {
          int index = this.activeEffects[i].a_4;
          if ((content instanceof ItemInfo))
          {
            if (this.bag[index] != null)
            {
              this.activeEffects[i].a_3 = this.bag[index];
              continue;
            }
          }
          else if (((content instanceof Skill)) && (this.skills[index] != null))
          {
            this.activeEffects[i].a_3 = this.skills[index];
            continue;
          }
        }
        this.activeEffects[i] = null;
        removed = true;
      }
    }
    if (removed)
      NetworkClient.a().a(34);
  }
  
  public static final String getProfessionName(int profession)
  {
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
   * pixels above the feet, with an effect index taken from the thousands digits of a_12, and
   * starts the skill cooldown.
   */
  private boolean updateBowAttack()
  {
    int start = bowFrameRange(0, this.attackType);
    int end = bowFrameRange(1, this.attackType);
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
        if (this.b_9 >= 0)
        {
          int length = this.b_5[0][this.b_9][0].length;
          this.bowFrame = (++this.bowFrame >= length ? 0 : this.bowFrame);
        }
        done = false;
      }
      if (!done) {
        return true;
      }
    }
    
    if (this.frame == end)
    {
      this.b_9 = -1;
      // Example: a_12 of 1001 gives 1001 / 1000 % 1000 - 1, which is arrow effect 0.
      this.a_11[0] = (this.a_12 / 1000 % 1000 - 1);
      this.a_11[1] = this.posX;
      this.a_11[2] = (this.posY - 48);
      this.a_11[3] = 0;
      this.a_11[4] = this.direction;
      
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
      this.attackPhase = 3;
      NetworkClient.a().a(162);
      this.attackPhase = 0;
      this.actionCooldown = 5;
    }
    return false;
  }
  
  /**
   * Returns true while the cast is still charging, which keeps the frames looping between start
   * and end. The release then fires the effect or projectile and sends phase 3.
   */
  private boolean updateMagicAttack() {
    int start = castFrameRange(0, this.attackType);
    int end = castFrameRange(1, this.attackType);
    if (this.frame <= end)
    {
      this.castElapsed = (System.currentTimeMillis() - this.castStart);
      long elapsed = this.castElapsed;
      boolean castDone = true;
      // A cast ends after attackInterval for a plain attack, or after the skill's c_4 for a skill.
      if ((this.usingSkill == 0) && (elapsed < this.attackInterval))
      {
        castDone = false;
      }
      else if ((this.usingSkill == 1) && (elapsed < this.skills[this.skillIndex].c_4))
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
          int effectId = this.castEffectId >= 100 ? this.castEffectId / 1000000 : this.castEffectId;
          int group = effectId / 100;
          int index = effectId % 100 - 1;
          frameCount = this.castEffectId == 3 ? this.b_7[group][0][index][3].length : this.b_7[group][0][index][0].length;
        }
        else {
          frameCount = this.ai[0].length;
        }
        // The effect frame wraps at the length of its own animation.
        this.castFrame = (++this.castFrame >= frameCount ? (byte)0 : this.castFrame);
        finished = false;
      }
      
      if (!finished) { return true;
      }
    }
    
    if (this.frame == end)
    {
      this.attackPhase = 3;
      NetworkClient.a().a(162);
      this.attackPhase = 0;
      if (this.usingSkill == 1)
      {
        // Ids 1 to 4 are self-centred effects that the render step plays. The long ids fire
        // projectiles; id 201200203 puts an effect on each monster hit, or 50 pixels ahead when
        // none is hit, and skips applySkill.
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
          int[][] hits = this.skills[this.skillIndex].a(1, this, this.skills[this.skillIndex].d, (short)this.skills[this.skillIndex].e, (short)this.skills[this.skillIndex].c, 6);
          
          int hitCount = 0;
          if (hits != null)
            for (int i = 0; i < hits.length; i++) {
              if (hits[i][0] != -1)
              {
                Monster monster = (Monster)GameMain.a_11.b_15.elementAt(hits[i][0]);
                int monsterX = monster.f_3;
                int monsterY = monster.g_4;
                this.a_4.addElement(new EffectSprite(this.skills[this.skillIndex], this.castEffectId, 10, monsterX, monsterY, (byte)0, (byte)1));
                
                hitCount++;
              }
            }
          if ((hits != null) && (hitCount != 0)) {
            break;
          }
          int strikeX = this.posX + (this.direction == 0 ? -50 : 50);
          int strikeY = this.posY;
          this.a_4.addElement(new EffectSprite(this.skills[this.skillIndex], this.castEffectId, 10, strikeX, strikeY, (byte)0, (byte)1));
          
          break;
        }
        if (this.castEffectId != 201200203) {
          applySkill();
        }
        clampMana(this.skillIndex);
        startCooldown(this.skillIndex);
        addFloatText(2, 0);
        
        this.usingSkill = 0;
        this.skillIndex = -1;
        this.castEffectId = -1;
      }
      else
      {
        spawnProjectile();
      }
      this.castFrame = 0;
      this.actionCooldown = 5;
    }
    return false;
  }
  
  /**
   * The skill takes effect on frame 1, and the hit is reported to the server on frame 3.
   */
  private boolean updateMeleeAttack() {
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
      NetworkClient.a().a(162);
      this.attackPhase = 0;
    }
    
    return false;
  }
  
  /**
   * A plain bow shot needs at least 200 ms of draw; a skill needs its c_4 in ms.
   */
  private boolean isChargeDone(long elapsed) {
    boolean done = true;
    if ((this.usingSkill == 0) && (elapsed < 200L))
    {
      done = false;
    }
    else if ((this.usingSkill == 1) && (elapsed < this.skills[this.skillIndex].c_4))
    {
      done = false;
    }
    
    return done;
  }
  
  private void clearBowDraw()
  {
    if (this.a_14 == 3)
    {
      this.bowDrawTime = 0L;
      this.bowDrawStart = 0L;
    }
  }
  
  /**
   * Gives the first and last held bow frames: 2 to 3 for type 0, and only frame 0 for other types.
   */
  private static int bowFrameRange(int bound, int type)
  {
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
  
  /**
   * Returns -1 for a null target and 0 when no shortcut holds the same item type or skill id;
   * otherwise it returns the remaining time of the first match.
   */
  public final long getCooldown(Object target)
  {
    if (target == null) {
      return -1L;
    }
    long cooldown = 0L;
    short targetId = 0;short slotId = 0;
    int kind = 0;
    if ((target instanceof ItemInfo))
    {
      kind = 1;
      targetId = ((ItemInfo)target).h_2;
    }
    else if ((target instanceof Skill))
    {
      kind = 2;
      targetId = ((Skill)target).h;
    }
    
    for (int i = 0; i < this.activeEffects.length; i++) { if ((this.activeEffects[i] != null) && (this.activeEffects[i].a_3 != null))
      {
        switch (kind)
        {
        case 1: 
          if ((this.activeEffects[i].a_3 instanceof ItemInfo)) {
            slotId = ((ItemInfo)this.activeEffects[i].a_3).h_2;
          }
          
          break;
        case 2: 
          if ((this.activeEffects[i].a_3 instanceof Skill)) {
            slotId = ((Skill)this.activeEffects[i].a_3).h;
          }
          
          break;
        }
        if (slotId == targetId)
        {
          return this.activeEffects[i].a_3();
        }
      }
    }
    return cooldown;
  }
  
  /**
   * The return position is saved under a key of the player id plus "_market", as record 1, which
   * is overwritten when the store already has records. The store is closed in every case.
   */
  public final boolean saveMarketPosition()
  {
    String key = GameMain.a_11.a_22.playerId + "_" + "market";
    try
    {
      DataBuffer buffer;
      (buffer = new DataBuffer()).a(this.marketReturn);
      buffer.a(this.savedMapId);
      buffer.c(this.savedX);
      buffer.c(this.savedY);
      RecordStoreManager.a(key);RecordStoreManager.b(key);
      
      if (RecordStoreManager.a_3(key) > 0) {
        RecordStoreManager.a(key, 1, buffer.a_8());
      } else {
        RecordStoreManager.a(key, buffer.a_8());
      }
    } catch (Exception ex) {
      return false;
    } finally {
      RecordStoreManager.c(key);
    }
    
    return true;
  }
  

  public final boolean loadMarketPosition()
  {
    try
    {
      String key;
      RecordStoreManager.b(key = GameMain.a_11.a_22.playerId + "_" + "market");
      
      if (RecordStoreManager.a_3(key) <= 0)
      {
        return false;
      }
      
      byte[] data = RecordStoreManager.a(key, 1);
      DataBuffer buffer = new DataBuffer(data);
      this.marketReturn = buffer.a_2();
      this.savedMapId = buffer.readShort();
      this.savedX = buffer.b();
      this.savedY = buffer.b();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
  
  /**
   * The highlighted NPC becomes the selected one. Types 1 to 5 and unknown types open screen 41;
   * type 6 sends 116; type 7 starts a task only when none is running.
   */
  private static void interactNpc()
  {
    GameHud.getInstance().b_3 = GameHud.getInstance().c;
    
    ContactSync npc;
    if (((npc = GameHud.getInstance().a_8()) != null) && (npc.b() == 0))
    {
      if (npc.a_4 != 0)
      {
        npc.b(0);
      }
      switch (npc.b_5)
      {
      case 1: 
      case 2: case 3: case 4: 
      case 5: 
        GameMain.a_11.a((byte)41, false);
        return;
      case 6: 
        GameMain.a_11.d();NetworkClient.a().a(116);
        return;
      case 7: 
        PlayerCharacter player = GameMain.a_11.a_22;
        if (GameMain.a_11.a_24.v_4 == 0)
        {
          player.setState((byte)6);
          
          GameMain.a_11.a_24.v_4 = 1;
          GameMain.a_11.a_24.D_3 = npc.a_3;
          
          NetworkClient.a().a(130);
        }
        return;
      default: 
        GameMain.a_11.a((byte)41, false);
      }
    }
  }
  
  /**
   * A task ends when the NPC reports completion, or in phase 4; phase 2 sets a p_3 delay of 30
   * instead.
   */
  public final void onTaskUpdate(ContactSync task)
  {
    if (GameMain.a_11.a_24.v_4 > 0)
    {
      ContactSync current;
      if ((current = GameHud.getInstance().a_8()) != null)
      {
        if ((task != null) && (current.a_3 == task.a_3))
        {
          if (task.a() == 1)
          {
            GameHud.getInstance().c = -1;
            GameHud.getInstance().b_3 = -1;
            
            endTask();
          }
          switch (GameMain.a_11.a_24.v_4)
          {
          case 2: 
            GameMain.a_11.p_3 = 30;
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
    setState((byte)0);
    GameMain.a_11.a_24.v_4 = 0;
    GameMain.a_11.a_24.D_3 = 0;
  }
  
  /**
   * Type 1 gear swaps with the slot and moves its stats; the visible part changes only when no
   * fashion item covers the slot. Types 11 to 13 swap without stats. The free-slot count s_3 drops
   * only when a slot becomes empty.
   */
  public final void useSelectedItem()
  {
    int slot = GameMain.a_11.a_24.a();
    ItemInfo item;
    if ((item = this.bag[slot]) == null) {
      return;
    }
    byte kind = item.h;
    short part = item.m;
    
    int equipSlot = GameMain.a_11.a_24.a(part);
    
    switch (kind)
    {
    case 1: 
      if (ItemValidator.a(item) == 0)
      {
        PlayerCharacter player = GameMain.a_11.a_22;
        if (player.equipment[equipSlot] == null)
        {
          player.equipment[equipSlot] = player.bag[slot];
          player.bag[slot] = null;
          if (player.fashion[equipSlot] == null)
          {
            player.setPart(player.equipment[equipSlot].m, player.equipment[equipSlot].c_2);
            player.d();
          }
          player.equipment[equipSlot].a_6 = -1;
          player.applyItemStats(player.equipment[equipSlot]);
          GameMain.a_11.a_24.s_3 -= 1;
          break;
        }
        ItemInfo previous = player.equipment[equipSlot];
        player.removeItemStats(previous);
        player.equipment[equipSlot] = player.bag[slot];
        player.bag[slot] = previous;
        if (player.fashion[equipSlot] == null)
        {
          player.setPart(player.equipment[equipSlot].m, player.equipment[equipSlot].c_2);
          player.d();
        }
        player.bag[slot].a_6 = ((byte)slot);
        player.equipment[equipSlot].a_6 = -1;
        player.applyItemStats(player.equipment[equipSlot]);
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
      if (ItemValidator.a(item) == 0)
      {
        PlayerCharacter player = GameMain.a_11.a_22;
        ((Object[])null)[equipSlot] = player.bag[slot];
        player.bag[slot] = null;
        player.setPart(((ItemInfo)null).m, ((ItemInfo)null).c_2);
        player.d();
        ((ItemInfo)null).a_6 = -1;
        GameMain.a_11.a_24.s_3 -= 1;
        return;
      }
      break;
    case 9: 
      useSkillBook(slot);
      return;
    case 11: 
    case 12: 
    case 13: 
      if (this.equipment[equipSlot] == null)
      {
        this.equipment[equipSlot] = this.bag[slot];
        this.bag[slot] = null;
        this.equipment[equipSlot].a_6 = -1;
        GameMain.a_11.a_24.s_3 -= 1;
        return;
      }
      ItemInfo previous = this.equipment[equipSlot];
      this.equipment[equipSlot] = this.bag[slot];
      this.bag[slot] = previous;
      this.bag[slot].a_6 = ((byte)slot);
      this.equipment[equipSlot].a_6 = -1;
      break;
    }
  }
  
  /**
   * Only items that restore hp or mp are sent to the server (message 30); the item is remembered
   * until onItemUsed arrives.
   */
  private void usePotion(int slot)
  {
    this.pendingItemSlot = -1;
    this.pendingItemId = 0L;
    this.itemPending = 0;
    if ((this.bag[slot].o > 0) || (this.bag[slot].p > 0)) {
      this.pendingItemSlot = slot;this.pendingItemId = this.bag[slot].b_6;this.itemPending = 1;
      NetworkClient.a().a(30);
    }
  }
  
  /**
   * A skill book is refused when its skill is already known, unless the known copy has b_3 of 99,
   * or when its id is listed in e_11.
   */
  private void useSkillBook(int slot)
  {
    ItemInfo item = this.bag[slot];
    
    this.pendingItemSlot = -1;
    this.pendingItemId = 0L;
    this.itemPending = 0;
    boolean allowed = ItemValidator.a(item) == 0;
    if (allowed)
    {
      boolean known = false;
      if ((this.skills != null) && (this.skills.length > 0) && (item.h == 5))
      {
        for (int i = 0; i < this.skills.length; i++)
        {
          if ((this.skills[i].b_3 != 99) && (item.h_2 == this.skills[i].h))
          {
            known = true;
            break;
          }
        }
      }
      if (!known)
      {
        boolean learned = false;
        if ((GameMain.a_11.a_24.e_11 != null) && (item.h == 5))
        {
          short[] learnedIds = GameMain.a_11.a_24.e_11;
          for (int i = 0; i < learnedIds.length; i++) { if (item.h_2 == learnedIds[i])
            {
              learned = true;
              break;
            }
          }
        }
        if (learned)
        {
          allowed = false;
          GameMain.a_11.a(true, "你已经学过了这个技能");
        }
      }
      else
      {
        allowed = false;
        GameMain.a_11.a(true, "你已经学过了这个技能");
      }
    }
    
    if (allowed)
    {
      this.pendingItemSlot = slot;this.pendingItemId = item.b_6;this.itemPending = 1;
      NetworkClient.a().a(30);
    }
  }
  
  /**
   * Server reply for the pending item. Slots outside 0 to 24 are ignored, and the pending state is
   * always cleared at the end.
   */
  public final void onItemUsed(int result, String text)
  {
    if ((this.pendingItemSlot < 0) || (this.pendingItemSlot > 24))
    {
      return;
    }
    if (result == 0)
    {
      ItemInfo item = this.bag[this.pendingItemSlot];
      switch (item.h)
      {
      case 4: 
        int slot = this.pendingItemSlot;
        ItemInfo potion = this.bag[slot];
        short hpValue = potion.o;
        short mpValue = potion.p;
        if (hpValue > 0)
        {
          // hp and mp are only clamped to their maximum here; the amount restored is not added on
          // this side.
          this.hp = (this.hp > this.maxHp ? this.maxHp : this.hp);
          
          this.potionKind = 1;
          GameMain.a_11.a_22.hpRecoverShow = true;
        }
        
        if (mpValue > 0)
        {
          this.mp = (this.mp > this.maxMp ? this.maxMp : this.mp);
          
          this.potionKind = 2;
          GameMain.a_11.a_22.mpRecoverShow = true;
        }
        
        if (this.potionKind > 0)
        {
          if (potion.l > 1)
          {
            potion.l = ((short)(potion.l - 1));
            
            this.bag[slot] = potion;
          }
          else
          {
            if (potion.b_4)
            {
              for (int i = 0; i < this.activeEffects.length; i++)
              {
                if ((this.activeEffects[i] != null) && (this.activeEffects[i].a() == 0) && (this.activeEffects[i].a_4 == slot))
                {
                  this.activeEffects[i] = null;
                }
              }
              
              NetworkClient.a().a(34);
            }
            
            // Only the last unit of a stack clears the bag slot; shortcuts pointing at this slot
            // are dropped first when the item carries b_4, and the server is told (34) so its
            // shortcut bar matches.
            this.bag[slot] = null;
            GameMain.a_11.a_24.s_3 -= 1;
          }
          NetworkClient.a().a(10);
        }
        
        break;
      case 5: 
        this.learnedSkillId = item.h_2;
        consumeItem(this.pendingItemSlot);
        NetworkClient.a().a(27);
        
        NetworkClient.a().a(29);
        break;
      case 9: 
        consumeItem(this.pendingItemSlot);
        if (text != null) {
          GameMain.a_11.a(true, text);
        }
        break;
      }
      
    } else if (text != null) {
      GameMain.a_11.a(true, text);
    }
    this.pendingItemSlot = -1;
    this.pendingItemId = 0L;
    this.itemPending = 0;
  }
  
  private void consumeItem(int slot)
  {
    ItemInfo item;
    if ((item = this.bag[slot]).l > 1)
    {
      item.l = ((short)(item.l - 1));
      this.bag[slot] = item;
    }
    else
    {
      this.bag[slot] = null;
      GameMain.a_11.a_24.s_3 -= 1;
    }
  }
  
  /**
   * An id whose hundreds digit is 9 enters the market and saves the position. The next portal that
   * does not lead to the market returns to the saved map and position, and clears the saved
   * return.
   */
  public final void enterPortal()
  {
    if (GameMain.a_11.b_14 / 100 % 10 == 9)
    {
      // entering the market: remember where to return to
      this.marketReturn = true;
      this.savedMapId = GameMain.a_11.a_22.mapId;
      this.savedX = GameMain.a_11.a_22.posX;
      this.savedY = GameMain.a_11.a_22.posY;
    } else if (this.marketReturn)
    {
      GameMain.a_11.b_14 = this.savedMapId;
      GameMain.a_11.q_4 = this.savedX;
      GameMain.a_11.r_3 = this.savedY;
      this.marketReturn = false;
    }
    
    this.jumping = false;
    // A move inside the same map (c_7) only sends 163 and moves the player. Otherwise the map is
    // loaded through message 11 and screen 20 or 15.
    if (GameMain.a_11.c_7)
    {
      NetworkClient.a().a(163);
      this.posX = GameMain.a_11.q_4;this.posY = GameMain.a_11.r_3;
      updateCamera();
      GameMain.a_11.a_22.portalUsed = false;
    } else {
      NetworkClient.a().a(11);
      GameMain.a(0, 10);
    }
    
    System.currentTimeMillis();
    if (!GameMain.a_11.c_7)
    {
      if (GameMain.a_11.b_12) {
        GameMain.a_11.a((byte)20, false);
      } else {
        GameMain.a_11.a((byte)15, true);
      }
    }
    GameMain.n();
  }
  
  public final void clearBag()
  {
    if (this.bag != null)
      for (int i = 0; i < this.bag.length; i++) {
        this.bag[i] = null;
      }
  }
}
