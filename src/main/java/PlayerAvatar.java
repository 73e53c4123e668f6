/*
 * Holds one player figure's world position, movement state, equipped part references and status
 * overlays, and draws it as a stack of mirrored sprite layers. loadResources binds the shared base
 * body tables and marks every slot as unset. setSlot then swaps equipment in and out through
 * ResourceLoader, keeping a reference count per shared part so a loaded part is released when its
 * last holder lets go. Each tick update advances a small state machine (idle, walk, jump, fall,
 * landing) toward a destination and targetX/targetY, and updateFrame turns action and variant into
 * a frameTable row. paint draws that row's current frame for every layer, then the name, effect
 * animations and icons, and applyFlags unpacks a status word into the booleans and pending effects
 * that paint consumes and clears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerAvatar {

   public int originX;
   public int originY;
   /**
    * Set by setTarget; update walks and falls toward targetX in fixed steps and snaps onto it once
    * within one step, and a fall lands exactly on targetY when the ground under it is blocked and
    * it is less than one fall step away.
    */
   public int targetX;
   public int targetY;
   /**
    * World pixel coordinates of the avatar's anchor point; paint subtracts the camera scroll to
    * get screen coordinates, and update moves them and snaps posY to a multiple of 16 on landing.
    */
   public int posX;                                    
   public int posY;                                           
   /**
    * Column of frameTable; setAction and setDirection reset it to 0 whenever they change state, so
    * a new action starts from its first frame.
    */
   public byte frameIndex;                             
   /**
    * Index into ClientConfig.jumpSteps while jumping and into ClientConfig.fallSteps while
    * falling; update resets it to 0 each time it starts a jump or a fall.
    */
   private byte walkStep;

   /**
    * Base layers with no equipment, bound to the shared AvatarSprites tables by loadResources and
    * dropped by releaseResources; each image pairs with the frame-data and offsets field of the
    * same part below.
    */
   private Image baseHeadImage;                         
   private Image baseBodyImage;                         
   private Image baseFootImage;                        
   private Image baseLeftArmImage;                        
   private Image baseRightArmImage;                        
   private Image basePantsImage;  
   
   /**
    * Indexed by the frame number taken from frameTable; each entry is the sprite list passed to
    * DrawUtils.drawSpriteList together with the matching offsets array.
    */
   private short[][] baseHeadFrameData;                   
   private short[][] baseBodyFrameData;                 
   private short[][] baseFootFrameData;                  
   private short[][] baseLeftArmFrameData;                  
   private short[][] baseRightArmFrameData;                        
   private short[][] basePantsFrameData; 
   
   private short[] baseHeadOffsets;                
   private short[] baseBodyOffsets;                      
   private short[] baseFootOffsets;                    
   private short[] baseLeftArmOffsets;                        
   private short[] baseRightArmOffsets;                        
   private short[] basePantsOffsets;  
   
   /**
    * Rows are picked by actionIndex (or paintPreview's frameRow), columns by frameIndex; each
    * value is a frame number that must be in range for every layer's frame data and every equipped
    * part's frames array.
    */
   public short[][] frameTable;                         
   
   /**
    * Movement state read by update, paint and updateFrame: 0 idle, 1 walking, 3 jumping, 5 just
    * landed, 6 the idle pose used while wantsWave is set, 7 falling; setAction accepts only these
    * values.
    */
   public byte action;                        
   /**
    * subIndex goes into the id of hand parts (slots 15 and 16); variant goes into hair part ids
    * and, when it is 2, makes updateFrame pick a different frameTable row for each action.
    */
   public byte subIndex;                          
   public byte variant;                                
   /**
    * Row of frameTable that paint draws; updateFrame derives it from action and variant, and
    * setDirection resets it to 0.
    */
   public byte actionIndex;                                  
   
    public boolean visible = false; 
    
   /**
    * Each equipment field pairs a shared AvatarPart with its slot value; paint draws a part only
    * when its slot is neither -1 nor 0, the field is non-null and the part's image is loaded.
    */
   private AvatarPart hairItem;
   private short hairSlot;           
   private AvatarPart headUpItem;
   private short headUpSlot;            
   private AvatarPart headMidItem;
   private short headMidSlot;           
   private AvatarPart headDownItem;
   private short headDownSlot;          
   private AvatarPart bodyItem;
   private short bodySlot;            
   private AvatarPart rightHandItem;
   private short rightHandSlot;         
   private AvatarPart leftArmItem;
   public short leftArmSlot;         
   private AvatarPart legItem;
   private short legSlot;              
   private AvatarPart footItem;
   private short footSlot;              
   private AvatarPart backItem;
   private short backSlot;              
   private AvatarPart handItem;                    
   private short handSlot;                      
   /**
    * Slot 14 only records its value; setSlot never builds or stores a part for it, so spareItem is
    * only ever assigned null.
    */
   private AvatarPart spareItem;                 
   private short spareSlot;                      

   /**
    * 0 faces left and 1 faces right for paint's mirroring; update's horizontal steps go left for 0
    * and right otherwise. loadResources starts it at 1.
    */
   private byte direction;                       
   public String nameTag;                            
   public String stallLabel;                         
   public String emptyLabel;                         
   /**
    * Matched by findById against the avatars in Game.instance.nearbyPlayers.
    */
   public long id;       
   
   /**
    * 0 shows no stall bubble; applyFlags fills it from bits 9 and 10, so it ranges 0 to 3, and
    * paint draws the bubble for any value above 0 unless a talk, attack or store icon takes
    * precedence.
    */
   public byte bubbleType;                        
   public int level;
   public int hp;

   /**
    * Last word given to applyFlags; paint clears bit 4, 5 or 8 from it while the matching HP, MP
    * or level effect is still playing.
    */
   private short flags;                          
   /**
    * Set from bit 0 by applyFlags; when update finds the avatar at its destination it settles into
    * action 6 instead of 0 while this is true.
    */
   private boolean wantsWave;                     
   /**
    * Mirror flag handed to every drawSpriteList call; paint recomputes it from direction, while
    * paintPreview uses whatever the last paint left, which is true from the constructor.
    */
   private boolean facingLeft;                    
   /**
    * While set, paint draws only the dead icon in place of all body and equipment layers; the name
    * tag, effects and icons are still drawn.
    */
   private boolean deadPose;                      
   private boolean showAttackIcon;                      
   private boolean showTalkIcon;                     
   private boolean showStoreIcon;                                 
   /**
    * Level effect switch and its frame counter; paint advances effectTimer each frame until
    * GameHud.drawLevelEffect reports it finished, then clears both.
    */
   private boolean effectActive;                    
   private int effectTimer;                   
   /**
    * Frame counter for the HP and MP effects; one counter serves both because pendingAction names
    * only one of them at a time.
    */
   private int frameCounter;                      
   /**
    * 0 no effect, 1 HP effect, 2 MP effect; set from bits 4 and 5 by applyFlags and reset to 0 by
    * paint when the effect's drawer returns true.
    */
   private byte pendingAction;                    

   /**
    * Starts facing left with no effects or icons; slot fields stay 0 and base tables null until
    * loadResources runs.
    */
   public PlayerAvatar() {
      this.frameCounter = 0;                
      this.pendingAction = 0;               
      this.bubbleType = 0;                  
      this.id = 0L;                       
      this.nameTag = "";                     
      this.stallLabel = "我的摊位";          
      this.emptyLabel = "无";            
      this.effectActive = false;              
      this.showTalkIcon = false;                 
      this.showStoreIcon = false;                    
      this.facingLeft = true;                 
      this.visible = false;                  
      this.deadPose = false;                  
      this.showAttackIcon = false;                 
      this.effectTimer = 0;                   
      this.wantsWave = false;
   }

   /**
    * Drops this avatar's references to the shared base tables and clears each equipment field.
    * Slot values are left as they are, and paint or paintPreview would then index null tables, so
    * loadResources has to run again before the next draw.
    */
   public final void releaseResources() {
    this.baseHeadOffsets = null;
    this.baseBodyOffsets = null;
    this.baseFootOffsets = null;
    this.baseLeftArmOffsets = null;
    this.baseRightArmOffsets = null;
    this.baseHeadFrameData = null;
    this.baseBodyFrameData = null;
    this.baseFootFrameData = null;
    this.baseLeftArmFrameData = null;
    this.baseRightArmFrameData = null;
    this.frameTable = null;
    this.baseHeadImage = null;
    this.baseBodyImage = null;
    this.baseFootImage = null;
    this.baseLeftArmImage = null;
    this.baseRightArmImage = null;
    // These parts go to ResourceLoader's own releaseItem, not to the private static releaseItem
    // that setSlot uses.
    ResourceLoader.getInstance().releaseItem(this.hairItem);
    ResourceLoader.getInstance().releaseItem(this.headUpItem);
    ResourceLoader.getInstance().releaseItem(this.headMidItem);
    ResourceLoader.getInstance().releaseItem(this.headDownItem);
    ResourceLoader.getInstance().releaseItem(this.bodyItem);
    ResourceLoader.getInstance().releaseItem(this.leftArmItem);
    ResourceLoader.getInstance().releaseItem(this.rightHandItem);
    ResourceLoader.getInstance().releaseItem(this.legItem);
    ResourceLoader.getInstance().releaseItem(this.footItem);
    ResourceLoader.getInstance().releaseItem(this.backItem);
    ResourceLoader.getInstance().releaseItem(this.handItem);
    ResourceLoader.getInstance().releaseItem(null);
    this.hairItem = null;
    this.headUpItem = null;
    this.headMidItem = null;
    this.headDownItem = null;
    this.bodyItem = null;
    this.leftArmItem = null;
    this.rightHandItem = null;
    this.legItem = null;
    this.footItem = null;
    this.backItem = null;
    this.handItem = null;
    this.spareItem = null;
    this.basePantsImage = null;
    this.basePantsOffsets = null;
    this.basePantsFrameData = null;
 }

   /**
    * Linear search of Game.instance.nearbyPlayers for the first element whose id equals avatarId;
    * returns null when none matches or the list is empty. Every element is cast to PlayerAvatar,
    * so the list must hold only avatars.
    */
   public static PlayerAvatar findById(long avatarId) {
      Vector avatars = Game.instance.nearbyPlayers;

      for(int index = 0; index < avatars.size(); ++index) {
         PlayerAvatar avatar;
         if ((avatar = (PlayerAvatar)avatars.elementAt(index)).id == avatarId) {
            return (PlayerAvatar)avatars.elementAt(index);
         }
      }

      return null;
   }

   /**
    * Points every base layer at the shared AvatarSprites base tables and marks all slots as -1, the value
    * paint treats as empty alongside 0. Must run before paint, which indexes these tables without
    * null checks.
    */
   public final void loadResources() {
    this.baseHeadOffsets = AvatarSprites.baseHeadData;
    this.baseBodyOffsets = AvatarSprites.baseBodyData;
    this.baseFootOffsets = AvatarSprites.baseFootData;
    this.baseLeftArmOffsets = AvatarSprites.baseLeftArmData;
    this.baseRightArmOffsets = AvatarSprites.baseRightArmData;
    this.baseHeadFrameData = AvatarSprites.baseHeadFrames;
    this.baseBodyFrameData = AvatarSprites.baseBodyFrames;
    this.baseFootFrameData = AvatarSprites.baseFootFrames;
    this.baseLeftArmFrameData = AvatarSprites.baseLeftArmFrames;
    this.baseRightArmFrameData = AvatarSprites.baseRightArmFrames;
    this.frameTable = AvatarSprites.baseActFrames;
    this.baseHeadImage = AvatarSprites.baseHeadImage;
    this.baseBodyImage = AvatarSprites.baseBodyImage;
    this.baseFootImage = AvatarSprites.baseFootImage;
    this.baseLeftArmImage = AvatarSprites.baseLeftArmImage;
    this.baseRightArmImage = AvatarSprites.baseRightArmImage;
    this.basePantsImage = AvatarSprites.basePantsImage;
    this.basePantsOffsets = AvatarSprites.basePantsData;
    this.basePantsFrameData = AvatarSprites.basePantsFrames;
    this.direction = 1;                 
    // Since -1 differs from every positive item number, the first setSlot with a positive value
    // for any slot always counts as a change and loads its part.
    this.hairSlot = -1;              
    this.headUpSlot = -1;            
    this.headMidSlot = -1;           
    this.headDownSlot = -1;          
    this.bodySlot = -1;              
    this.leftArmSlot = -1;           
    this.rightHandSlot = -1;         
    this.legSlot = -1;               
    this.footSlot = -1;              
    this.backSlot = -1;              
    this.handSlot = -1;              
    this.spareSlot = -1;             
 }

   
   /**
    * slotType picks one field or a group of head fields (4 = up and mid, 5 = up and down, 6 = all
    * three, 7 = mid and down), and value is the item number. The first switch records the value
    * and notes whether it differs. Value 0 then unequips and releases the matching parts;
    * otherwise, if changed, an AvatarPart id is built, shared through ResourceLoader, and attached
    * by the last switch.
    */
   public final void setSlot(short slotType, short value) {
      // Stays true for slot types without a case here, such as 10, so they always go on to build a
      // part; a 0 for them unequips nothing.
      boolean changed = true;
      switch(slotType) {
      case 1:
         changed = this.headUpSlot != value;
         this.headUpSlot = value;
         break;
      case 2:
         changed = this.headMidSlot != value;
         this.headMidSlot = value;
         break;
      case 3:
         changed = this.headDownSlot != value;
         this.headDownSlot = value;
         break;
      case 4:
         changed = this.headUpSlot != value || this.headMidSlot != value;
         this.headUpSlot = value;
         this.headMidSlot = value;
         break;
      case 5:
         changed = this.headUpSlot != value || this.headDownSlot != value;
         this.headUpSlot = value;
         this.headDownSlot = value;
         break;
      case 6:
         changed = this.headUpSlot != value || this.headMidSlot != value || this.headDownSlot != value;
         this.headUpSlot = value;
         this.headMidSlot = value;
         this.headDownSlot = value;
         break;
      case 7:
         changed = this.headMidSlot != value || this.headDownSlot != value;
         this.headMidSlot = value;
         this.headDownSlot = value;
         break;
      case 8:
         changed = this.bodySlot != value;
         this.bodySlot = value;
         break;
      case 9:
         // Type 9 writes both arm slot values but tests only leftArmSlot; the part built
         // afterwards goes to leftArmItem alone, while rightHandItem is set only through type 10.
         changed = this.leftArmSlot != value;
         this.leftArmSlot = value;
         this.rightHandSlot = value;
         break;
      case 11:
         changed = this.legSlot != value;
         this.legSlot = value;
         break;
      case 12:
         changed = this.footSlot != value;
         this.footSlot = value;
         break;
      case 13:
         changed = this.backSlot != value;
         this.backSlot = value;
         break;
      case 14:
         // Slot 14 never counts as a change, so no part is built for it.
         changed = false;
         this.spareSlot = value;
         break;
      case 15:
      // Types 15 and 16 share handSlot and handItem, and both build part ids under type 15 with
      // subIndex.
      case 16:
         changed = this.handSlot != value;
         this.handSlot = value;
         break;
      case 17:
         changed = this.hairSlot != value;
         this.hairSlot = value;
         break;
      default:
         break;
      }

      // a value of 0 unequips the slot
      if (value == 0) {
         switch(slotType) {
         case 1:
            this.unequipHeadUp();
            return;
         case 2:
            this.unequipHeadMid();
            return;
         case 3:
            this.unequipHeadDown();
            return;
         case 4:
            this.unequipHeadUp();
            this.unequipHeadMid();
            return;
         case 5:
            this.unequipHeadUp();
            this.unequipHeadDown();
            return;
         case 6:
            this.unequipHeadUp();
            this.unequipHeadMid();
            this.unequipHeadDown();
            return;
         case 7:
            this.unequipHeadMid();
            this.unequipHeadDown();
            return;
         case 8:
            this.bodySlot = 0;
            releaseItem(this.bodyItem);
            this.bodyItem = null;
            return;
         case 9:
            this.leftArmSlot = 0;
            releaseItem(this.leftArmItem);
            this.leftArmItem = null;
            this.rightHandSlot = 0;
            releaseItem(this.rightHandItem);
            this.rightHandItem = null;
            return;
         case 11:
            this.legSlot = 0;
            releaseItem(this.legItem);
            this.legItem = null;
            return;
         case 12:
            this.footSlot = 0;
            releaseItem(this.footItem);
            this.footItem = null;
            return;
         case 13:
            this.backSlot = 0;
            releaseItem(this.backItem);
            this.backItem = null;
            return;
         case 14:
            return;
         case 15:
         case 16:
            this.handSlot = 0;
            releaseItem(this.handItem);
            this.handItem = null;
            break;
         default:
            break;
         }
         return;
      }

      if (changed) {
         // Built to compute the id; if the loader already holds a part with that id, this new
         // object is dropped and the cached one is used.
         AvatarPart part = new AvatarPart(false);
         switch(slotType) {
         case 14:
            break;
         case 15:
         case 16:
            part.buildId(15, value, 0, this.subIndex);
            break;
         case 17:
            part.buildId(slotType, value, this.variant, 0);
            break;
         default:
            part.buildId(slotType, value, 0, 0);
            break;
         }

         // reuse a cached part with the same id, otherwise register the new one
         AvatarPart cached;
         AvatarPart shared;
         if ((cached = ResourceLoader.getInstance().findItem(part.getId())) == null) {
            ResourceLoader.getInstance().addItem(part);
            shared = part;
         } else {
            // A cached hit takes one count for the field about to hold it.
            cached.refCount++;
            shared = cached;
         }

         // Every head, body, leg, foot and back field holds one counted reference of its own, so a
         // combined case takes one more count for each further field it sets; the part a field
         // held before gives its count back.
         switch(slotType) {
         case 1:
            // The lookup has already taken a count, so releasing a previous part that is the same
            // object cannot bring it to zero here.
            releaseItem(this.headUpItem);
            this.headUpItem = shared;
            return;
         case 2:
            releaseItem(this.headMidItem);
            this.headMidItem = shared;
            return;
         case 3:
            releaseItem(this.headDownItem);
            this.headDownItem = shared;
            return;
         case 4:
            releaseItem(this.headUpItem);
            releaseItem(this.headMidItem);
            this.headUpItem = shared;
            this.headMidItem = shared;
            // Example: type 4 with a cached part at count 1 raises it to 2 at the lookup and 3
            // here; unequipping both head fields later calls releaseItem twice, bringing it back
            // to 1.
            shared.refCount++;
            return;
         case 5:
            releaseItem(this.headUpItem);
            releaseItem(this.headDownItem);
            this.headUpItem = shared;
            this.headDownItem = shared;
            shared.refCount++;
            return;
         case 6:
            releaseItem(this.headUpItem);
            releaseItem(this.headMidItem);
            releaseItem(this.headDownItem);
            this.headUpItem = shared;
            this.headMidItem = shared;
            this.headDownItem = shared;
            shared.refCount += 2;
            return;
         case 7:
            releaseItem(this.headMidItem);
            releaseItem(this.headDownItem);
            this.headMidItem = shared;
            this.headDownItem = shared;
            shared.refCount++;
            return;
         case 8:
            releaseItem(this.bodyItem);
            this.bodyItem = shared;
            return;
         case 9:
            releaseItem(this.leftArmItem);
            this.leftArmItem = shared;
            return;
         case 10:
            releaseItem(this.rightHandItem);
            this.rightHandItem = shared;
            return;
         case 11:
            releaseItem(this.legItem);
            this.legItem = shared;
            return;
         case 12:
            releaseItem(this.footItem);
            this.footItem = shared;
            return;
         case 13:
            releaseItem(this.backItem);
            this.backItem = shared;
            return;
         case 14:
            return;
         case 15:
            releaseItem(this.handItem);
            this.handItem = shared;
            return;
         case 16:
            releaseItem(this.handItem);
            this.handItem = shared;
            break;
         case 17:
            releaseItem(this.hairItem);
            this.hairItem = shared;
            return;
         default:
            break;
         }
      }
   }

   /**
    * Clears the up-head slot to 0 and gives back one count; each head unequip releases its field
    * once, matching the one count per field taken in setSlot.
    */
   private void unequipHeadUp() {
      this.headUpSlot = 0;
      releaseItem(this.headUpItem);
      this.headUpItem = null;
   }

   private void unequipHeadMid() {
      this.headMidSlot = 0;
      releaseItem(this.headMidItem);
      this.headMidItem = null;
   }

   private void unequipHeadDown() {
      this.headDownSlot = 0;
      releaseItem(this.headDownItem);
      this.headDownItem = null;
   }

   /**
    * Gives back one holder's count. A part whose image is still null is removed from the loader if
    * present, whatever its count and without release(). A loaded part is removed and released when
    * the loader's copy has count 1; otherwise that count drops by one.
    */
   private static void releaseItem(AvatarPart part) {
      if (part != null) {
         if (part.getImage() == null) {
            if (ResourceLoader.getInstance().containsItem(part.getId())) {
               ResourceLoader.getInstance().removeItem(part.getId());
               return;
            }
         } else {
            AvatarPart cached;
            if ((cached = ResourceLoader.getInstance().findItem(part.getId())).refCount == 1) {
               ResourceLoader.getInstance().removeItem(part.getId()).release();
               return;
            }
            --cached.refCount;
         }
      }
   }

   /**
    * Maps action to a frameTable row, with a second set of rows when variant is 2: action 0 gives
    * 3 or 7, 1 gives 0 or 8, 3 gives 1 or 9, 5 gives 6 or 11, 6 gives 4 or 2, 7 gives 5 or 10.
    * Other actions keep actionIndex, and frameIndex is untouched, so it must stay within the new
    * row.
    */
   public final void updateFrame() {
      switch(this.action) {
      case 0:
         if (this.variant == 2) {
            this.actionIndex = 7;
         } else {
            this.actionIndex = 3;
         }

         return;
      case 1:
         if (this.variant == 2) {
            this.actionIndex = 8;
         } else {
            this.actionIndex = 0;
         }

         return;
      case 2:
      case 4:
      default:
         return;
      case 3:
         if (this.variant == 2) {
            this.actionIndex = 9;
         } else {
            this.actionIndex = 1;
         }

         return;
      case 5:
         if (this.variant == 2) {
            this.actionIndex = 11;
         } else {
            this.actionIndex = 6;
         }

         return;
      case 6:
         if (this.variant == 2) {
            this.actionIndex = 2;
         } else {
            this.actionIndex = 4;
         }

         return;
      case 7:
         if (this.variant == 2) {
            this.actionIndex = 10;
         } else {
            this.actionIndex = 5;
         }
      }
   }

   /**
    * Turning resets actionIndex and frameIndex to 0, so the avatar shows frameTable row 0 until
    * updateFrame picks its row again; repeating the same direction changes nothing.
    */
   private void setDirection(byte newDirection) {
      if (this.direction != newDirection) {
         this.direction = newDirection;
         this.actionIndex = 0;
         this.frameIndex = 0;
      }

   }

   
   /**
    * Draws the avatar at its world position shifted by the camera scroll. Layers go from back to
    * front: left arm, body, foot, pants, leg and foot items, body item, back, right arm and hand
    * items, then the head with hair and the three head parts. Game flag 5 gates the base layers,
    * flag 6 the equipment and flag 7 the name tag; afterwards it steps any pending effect and
    * draws at most one icon or the stall bubble.
    */
   public final void paint(Graphics graphics) {
      // Directions other than 0 and 1 keep the previous facing.
      if (this.direction == 0) {
         this.facingLeft = true;
      } else if (this.direction == 1) {
         this.facingLeft = false;
      }

   	   int screenX;
   	   int screenY;
       screenX = this.posX - Camera.getInstance().scrollX;
       screenY = this.posY - Camera.getInstance().scrollY;
       if (this.deadPose) {
           // Anchor 33 is Graphics.HCENTER | BOTTOM, so the icon is centred horizontally on the
           // avatar's point with its bottom edge there.
           graphics.drawImage(GameHud.getInstance().deadIcon, screenX, screenY, 33);
        } else {
           boolean showBase = Game.instance.getFlag(5);
           boolean showItems = Game.instance.getFlag(6);
           // One frame number drives every layer, so all frame-data arrays and part frames arrays
           // need an entry for it.
           short frame = this.frameTable[this.actionIndex][this.frameIndex];
           if (showBase) {
              DrawUtils.drawSpriteList(this.baseLeftArmImage, graphics, this.baseLeftArmFrameData[frame], this.baseLeftArmOffsets, screenX, screenY, this.facingLeft);
           }

           // The slot test keeps -1 and 0 from drawing, and the image test skips a part that is
           // registered but not yet loaded.
           if (showItems && this.leftArmSlot != 0 && this.leftArmSlot != -1 && this.leftArmItem != null && this.leftArmItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.leftArmItem.getImage(), graphics, this.leftArmItem.frames[frame], this.leftArmItem.data, screenX, screenY, this.facingLeft);
           }

           if (showBase) {
              DrawUtils.drawSpriteList(this.baseBodyImage, graphics, this.baseBodyFrameData[frame], this.baseBodyOffsets, screenX, screenY, this.facingLeft);
           }

           // The body item is drawn at one of two depths: under action 6 it sits behind the base foot
           // and pants layers, otherwise it goes after legs and feet.
           if (showItems && this.bodySlot != 0 && this.bodySlot != -1 && this.action == 6 && this.bodyItem != null && this.bodyItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.bodyItem.getImage(), graphics, this.bodyItem.frames[frame], this.bodyItem.data, screenX, screenY, this.facingLeft);
           }

           if (showBase) {
              DrawUtils.drawSpriteList(this.baseFootImage, graphics, this.baseFootFrameData[frame], this.baseFootOffsets, screenX, screenY, this.facingLeft);
           }

           // Base pants sit above the base foot layer and below the leg and foot items.
           if (showBase) {
            DrawUtils.drawSpriteList(this.basePantsImage, graphics, this.basePantsFrameData[frame], this.basePantsOffsets, screenX, screenY, this.facingLeft);
         }
           if (showItems && this.legSlot != 0 && this.legSlot != -1 && this.legItem != null && this.legItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.legItem.getImage(), graphics, this.legItem.frames[frame], this.legItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.footSlot != 0 && this.footSlot != -1 && this.footItem != null && this.footItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.footItem.getImage(), graphics, this.footItem.frames[frame], this.footItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.bodySlot != 0 && this.bodySlot != -1 && this.action != 6 && this.bodyItem != null && this.bodyItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.bodyItem.getImage(), graphics, this.bodyItem.frames[frame], this.bodyItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.backSlot != 0 && this.backSlot != -1 && this.backItem != null && this.backItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.backItem.getImage(), graphics, this.backItem.frames[frame], this.backItem.data, screenX, screenY, this.facingLeft);
           }

           // The right arm comes after the body, back and leg layers so it overlaps them.
           if (showBase) {
              DrawUtils.drawSpriteList(this.baseRightArmImage, graphics, this.baseRightArmFrameData[frame], this.baseRightArmOffsets, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.rightHandSlot != 0 && this.rightHandSlot != -1 && this.rightHandItem != null && this.rightHandItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.rightHandItem.getImage(), graphics, this.rightHandItem.frames[frame], this.rightHandItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.handSlot != 0 && this.handSlot != -1 && this.handItem != null && this.handItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.handItem.getImage(), graphics, this.handItem.frames[frame], this.handItem.data, screenX, screenY, this.facingLeft);
           }

           // The head and all head parts come last so they overlap everything below.
           if (showBase) {
              DrawUtils.drawSpriteList(this.baseHeadImage, graphics, this.baseHeadFrameData[frame], this.baseHeadOffsets, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.hairSlot != 0 && this.hairSlot != -1 && this.hairItem != null && this.hairItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.hairItem.getImage(), graphics, this.hairItem.frames[frame], this.hairItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.headUpSlot != 0 && this.headUpSlot != -1 && this.headUpItem != null && this.headUpItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.headUpItem.getImage(), graphics, this.headUpItem.frames[frame], this.headUpItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.headMidSlot != 0 && this.headMidSlot != -1 && this.headMidItem != null && this.headMidItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.headMidItem.getImage(), graphics, this.headMidItem.frames[frame], this.headMidItem.data, screenX, screenY, this.facingLeft);
           }

           if (showItems && this.headDownSlot != 0 && this.headDownSlot != -1 && this.headDownItem != null && this.headDownItem.getImage() != null) {
              DrawUtils.drawSpriteList(this.headDownItem.getImage(), graphics, this.headDownItem.frames[frame], this.headDownItem.data, screenX, screenY, this.facingLeft);
           }
         }

         if (Game.instance.getFlag(7)) {
            // Drawn 76 pixels above the anchor point with anchor 17 (Graphics.HCENTER | TOP);
            // unlike the layers, it is also drawn in the dead pose.
            DrawUtils.drawShadowedString(graphics, this.nameTag, screenX, screenY - 48 - 28, 14143727, 0, 17);
         }

         // The MP effect steps once per paint with frameCounter as its frame; when drawMpEffect
         // returns true it has finished and the counter and pendingAction reset. Until then the
         // mask 65503, all bits but 32, clears bit 5 from flags.
         if (this.pendingAction == 2) {
        	 if(GameHud.getInstance().drawMpEffect(graphics, screenX, screenY, this.frameCounter)) {
        		 this.frameCounter = 0;
        		 this.pendingAction = 0;
        	 }else{
        		 this.flags &= 65503;
        		 ++this.frameCounter;
        	 }
         }

         // Same pattern for the HP effect, with 65519 clearing bit 4 (value 16). If applyFlags saw
         // both bits 4 and 5, bit 5 came later in its loop, so pendingAction is 2 and only the MP
         // effect plays.
         if (this.pendingAction == 1) {
        	 if(GameHud.getInstance().drawHpEffect(graphics, screenX, screenY, this.frameCounter)) {
        		 this.frameCounter = 0;
        		 this.pendingAction = 0;
        	 }else {
        		 this.flags &= 65519;
        		 ++this.frameCounter;
        	 }
         }

         // Same pattern with effectTimer; 65279 clears bit 8 (value 256).
         if (this.effectActive) {
        	 GameHud.getInstance();
        	 if(GameHud.drawLevelEffect(graphics, screenX, screenY, this.effectTimer)) {
        		 this.effectTimer = 0;
        		 this.effectActive = false;
        	 }else{
        		 this.flags &= 65279;
        		 ++this.effectTimer;
        	 }
         }

         // Only one marker is drawn, in the order talk, attack, store, stall bubble; icons are
         // bottom-centred 50 pixels above the anchor.
         if (this.showTalkIcon) {
            graphics.drawImage(GameHud.getInstance().talkIcon, screenX, screenY - 50, 33);
         } else if (this.showAttackIcon) {
            graphics.drawImage(GameHud.getInstance().attackIcon, screenX, screenY - 50, 33);
         } else if (this.showStoreIcon) {
            graphics.drawImage(GameHud.getInstance().storeIcon, screenX, screenY - 50, 33);
         } else if (this.bubbleType > 0) {
            // The bubble box is 85 by 20 pixels, with its top-left corner 50 pixels left of and 65
            // pixels above the anchor; the label starts 2 pixels in, anchored TOP | LEFT (20).
            DrawUtils.drawFramedBox(graphics, screenX - 20 - 30, screenY - 55 - 10, 85, 20, 0, 11642765);
            graphics.setColor(0);
            graphics.drawString(this.stallLabel, screenX - 20 - 30 + 2, screenY - 55 - 10, 20);
            // bubbleType 2 adds the deal menu image; types 1 and 3 show only the box and label.
            switch(this.bubbleType) {
            case 2:
               graphics.drawImage(GameHud.getInstance().dealMenuImage, screenX - 20 - 35 - 2, screenY - 50 + 3, 33);
            case 1:
            default:
               break;
            }
         }

      }

   /**
    * Draws the same layer stack at screen position x, y with no camera offset and no Game flags,
    * using the first frame of frameTable row frameRow. Facing comes from facingLeft as the last
    * paint left it, and the body item's depth still follows the current action. There is no dead
    * pose, name, effect or icon.
    */
   public final void paintPreview(Graphics graphics, int x, int y, int frameRow) {
      short frame;
      frame = this.frameTable[frameRow][0];
      DrawUtils.drawSpriteList(this.baseLeftArmImage, graphics, this.baseLeftArmFrameData[frame], this.baseLeftArmOffsets, x, y, this.facingLeft);
      if (this.leftArmSlot != 0 && this.leftArmSlot != -1 && this.leftArmItem != null && this.leftArmItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.leftArmItem.getImage(), graphics, this.leftArmItem.frames[frame], this.leftArmItem.data, x, y, this.facingLeft);
      }

      DrawUtils.drawSpriteList(this.baseBodyImage, graphics, this.baseBodyFrameData[frame], this.baseBodyOffsets, x, y, this.facingLeft);
      if (this.bodySlot != 0 && this.bodySlot != -1 && this.action == 6 && this.bodyItem != null && this.bodyItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.bodyItem.getImage(), graphics, this.bodyItem.frames[frame], this.bodyItem.data, x, y, this.facingLeft);
      }

      DrawUtils.drawSpriteList(this.baseFootImage, graphics, this.baseFootFrameData[frame], this.baseFootOffsets, x, y, this.facingLeft);
      
      DrawUtils.drawSpriteList(this.basePantsImage, graphics, this.basePantsFrameData[frame], this.basePantsOffsets, x, y, this.facingLeft);
    
      if (this.legSlot != 0 && this.legSlot != -1 && this.legItem != null && this.legItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.legItem.getImage(), graphics, this.legItem.frames[frame], this.legItem.data, x, y, this.facingLeft);
      }

      if (this.footSlot != 0 && this.footSlot != -1 && this.footItem != null && this.footItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.footItem.getImage(), graphics, this.footItem.frames[frame], this.footItem.data, x, y, this.facingLeft);
      }

      if (this.bodySlot != 0 && this.bodySlot != -1 && this.action != 6 && this.bodyItem != null && this.bodyItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.bodyItem.getImage(), graphics, this.bodyItem.frames[frame], this.bodyItem.data, x, y, this.facingLeft);
      }

      if (this.backSlot != 0 && this.backSlot != -1 && this.backItem != null && this.backItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.backItem.getImage(), graphics, this.backItem.frames[frame], this.backItem.data, x, y, this.facingLeft);
      }

      DrawUtils.drawSpriteList(this.baseRightArmImage, graphics, this.baseRightArmFrameData[frame], this.baseRightArmOffsets, x, y, this.facingLeft);
      if (this.rightHandSlot != 0 && this.rightHandSlot != -1 && this.rightHandItem != null && this.rightHandItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.rightHandItem.getImage(), graphics, this.rightHandItem.frames[frame], this.rightHandItem.data, x, y, this.facingLeft);
      }

      if (this.handSlot != 0 && this.handSlot != -1 && this.handItem != null && this.handItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.handItem.getImage(), graphics, this.handItem.frames[frame], this.handItem.data, x, y, this.facingLeft);
      }
      
      DrawUtils.drawSpriteList(this.baseHeadImage, graphics, this.baseHeadFrameData[frame], this.baseHeadOffsets, x, y, this.facingLeft);
      if (this.hairSlot != 0 && this.hairSlot != -1 && this.hairItem != null && this.hairItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.hairItem.getImage(), graphics, this.hairItem.frames[frame], this.hairItem.data, x, y, this.facingLeft);
      }

      if (this.headUpSlot != 0 && this.headUpSlot != -1 && this.headUpItem != null && this.headUpItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.headUpItem.getImage(), graphics, this.headUpItem.frames[frame], this.headUpItem.data, x, y, this.facingLeft);
      }

      if (this.headMidSlot != 0 && this.headMidSlot != -1 && this.headMidItem != null && this.headMidItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.headMidItem.getImage(), graphics, this.headMidItem.frames[frame], this.headMidItem.data, x, y, this.facingLeft);
      }

      if (this.headDownSlot != 0 && this.headDownSlot != -1 && this.headDownItem != null && this.headDownItem.getImage() != null) {
         DrawUtils.drawSpriteList(this.headDownItem.getImage(), graphics, this.headDownItem.frames[frame], this.headDownItem.data, x, y, this.facingLeft);
      }

   }

   public final void dumpSlots() {
      (new StringBuffer()).append("Hair:").append(this.hairSlot).toString();
      (new StringBuffer()).append("HeadUp:").append(this.headUpSlot).toString();
      (new StringBuffer()).append("HeadMid:").append(this.headMidSlot).toString();
      (new StringBuffer()).append("HeadDown:").append(this.headDownSlot).toString();
      (new StringBuffer()).append("Body:").append(this.bodySlot).toString();
      (new StringBuffer()).append("LeftArm:").append(this.leftArmSlot).toString();
      (new StringBuffer()).append("Leg:").append(this.legSlot).toString();
      (new StringBuffer()).append("Foot:").append(this.footSlot).toString();
      (new StringBuffer()).append("Back:").append(this.backSlot).toString();
      (new StringBuffer()).append("RightHand:").append(this.handSlot).toString();
      (new StringBuffer()).append("LeftHand:").append(this.spareSlot).toString();
   }

   /**
    * Only records the target; update uses it for the final horizontal snap and for the row a fall
    * lands on.
    */
   public final void setTarget(int x, int y) {
      this.targetX = x;
      this.targetY = y;
   }

   /**
    * Stores the word and walks bits 0 to 10. Set bits 0, 1, 3, 6 and 7 turn their booleans on and
    * clear bits turn them off; bits 4, 5 and 8 only start effects, which paint ends itself, and
    * bit 2 is ignored. Example: 1033 (bits 0, 3 and 10) sets wantsWave with action 6, the dead
    * pose and bubbleType 2.
    */
   public final void applyFlags(short newFlags) {
      this.flags = newFlags;
      short current = this.flags;

      // bits 0-8 toggle states, bits 9-10 hold the bubble type
      for(int bit = 0; bit < 16 && bit <= 10; ++bit) {
         if ((current >> bit & 1) == 1) {
            switch(bit) {
            case 0:
               this.wantsWave = true;
               this.setAction((byte)6);
               break;
            case 1:
               this.showAttackIcon = true;
               break;
            case 3:
               this.deadPose = true;
               break;
            case 4:
               this.pendingAction = 1;
               break;
            case 5:
               this.pendingAction = 2;
               break;
            case 6:
               this.showTalkIcon = true;
               break;
            case 7:
               this.showStoreIcon = true;
               break;
            case 8:
               this.effectActive = true;
               break;
            default:
               break;
            }
         } else {
            switch(bit) {
            case 0:
               this.wantsWave = false;
               break;
            case 1:
               this.showAttackIcon = false;
               break;
            case 3:
               this.deadPose = false;
               break;
            case 6:
               this.showTalkIcon = false;
               break;
            case 7:
               this.showStoreIcon = false;
               break;
            default:
               break;
            }
         }
      }

      // Masking with 3 keeps just two bits, so bubbleType stays 0 to 3 even when bit 15 makes the
      // short negative.
      this.bubbleType = (byte)(current >> 9 & 3);
   }

   /**
    * Switches to action 0, 1, 3, 5, 6 or 7 and restarts at frame 0; any other value, or the
    * current action, changes nothing, so repeated calls let an animation continue. actionIndex is
    * left to updateFrame.
    */
   public final void setAction(byte newAction) {
      if (this.action != newAction) {
         switch(newAction) {
         case 0:
            this.action = newAction;
            this.frameIndex = 0;
            return;
         case 1:
            this.action = newAction;
            this.frameIndex = 0;
            return;
         case 3:
            this.action = newAction;
            this.frameIndex = 0;
            return;
         case 5:
            this.action = newAction;
            this.frameIndex = 0;
            break;
         case 6:
            this.action = newAction;
            this.frameIndex = 0;
            return;
         case 7:
            this.action = newAction;
            this.frameIndex = 0;
            return;
         default:
            break;
         }

      }
   }

   /**
    * One movement tick. The first switch checks the current action for lost ground, a side flag,
    * the end of a jump or a landing; only when it leaves moving true does the second part pick a
    * new action from the offset to destX, destY. The last switch then moves posX and posY for
    * walking, jumping and falling.
    */
   public final void update(int destX, int destY) {
      // Stays true for actions 2, 4 and any other value, so those go straight to choosing a new
      // action.
      boolean moving = true;
      switch(this.action) {
      case 0:
      case 6:
         // Idle with nothing blocked one pixel below starts a fall from fall step 0.
         if (!Camera.isBlocked(this.posX, this.posY + 1)) {
            this.setAction((byte)7);
            this.walkStep = 0;
            moving = false;
         }
         break;
      case 1:
         if (!Camera.isBlocked(this.posX, this.posY + 1)) {
            this.setAction((byte)7);
            this.walkStep = 0;
            moving = false;
            break;
         }
         // Support is tested first, so a walker over a gap falls even when a side flag would start
         // a jump.
         if (Camera.getInstance().checkSideFlag(this.direction, this.posX, this.posY)) {
            this.setAction((byte)3);
            this.walkStep = 0;
            moving = false;
         }
         break;
      case 3:
         // Example with four jump steps: the tick that starts the jump applies jumpSteps[0], the
         // next three raise walkStep to 1, 2 and 3 and apply those steps, and the tick after that
         // resets it and starts falling.
         if (this.walkStep < ClientConfig.jumpSteps.length - 1) {
            ++this.walkStep;
            moving = false;
            break;
         }
         this.walkStep = 0;
         this.setAction((byte)7);
         moving = false;
         break;
      case 5:
         // A landing stays action 5 for one paint; this turns it idle and leaves moving true, so
         // the destination picks the next action in the same call.
         this.setAction((byte)0);
         moving = true;
         break;
      case 7:
         // The probe looks one fall step below the feet. Example: posY 30 with a step of 4 probes
         // 35, and on a hit the snap gives 35 / 16 = 2, shifted left by 4 to 32.
         if (Camera.isBlocked(this.posX, this.posY + 1 + ClientConfig.fallSteps[this.walkStep])) {
            // snap to the 16-pixel tile grid
            this.posY = (this.posY + 1 + ClientConfig.fallSteps[this.walkStep]) / 16 << 4;
            this.setAction((byte)5);
            moving = false;
         }
         break;
      default:
         break;
      }

      if (moving) {
         int dx = destX - this.posX;
         int dy;
         // At the destination: settle into the wave pose or idle.
         if ((dy = destY - this.posY) == 0 && dx == 0) {
            this.walkStep = 0;
            this.setAction(this.wantsWave ? (byte)6 : (byte)0);
         } else if (DrawUtils.abs(dx) <= 60 && 0 > dy) {
            if (dx > 0) {
               this.setDirection((byte)1);
            } else {
               this.setDirection((byte)0);
            }

            if (dy <= -51) {
               this.walkStep = 0;
               this.posX = destX;
               this.posY = destY;
               this.setAction((byte)0);
            } else {
               this.walkStep = 0;
               this.setAction((byte)3);
            }
         } else {
            if (dx > 0) {
               this.setDirection((byte)1);
            } else {
               this.setDirection((byte)0);
            }
            this.walkStep = 0;
            this.setAction((byte)1);
         }
      }

      // Horizontal steps below move left for direction 0 and right for any other value.
      byte currentDirection = this.direction;
      if (this.direction != currentDirection) {
         this.setDirection(currentDirection);
      }

      switch(this.action) {
      case 1:
         // Walking moves 8 pixels per tick in the facing direction and snaps to targetX once
         // within 8. Example: posX 95 with targetX 100 lands on 100. The step follows direction,
         // not the sign of targetX - posX.
         if (DrawUtils.abs(this.targetX - this.posX) > 8) {
            this.posX += currentDirection == 0 ? -8 : 8;
            return;
         }
         this.posX = this.targetX;
         return;
      case 3:
         // A jump tick moves 4 pixels sideways and adds the current jumpSteps entry to posY.
         this.posX += currentDirection == 0 ? -4 : 4;
         this.posY += ClientConfig.jumpSteps[this.walkStep];
         return;
      case 7:
         // Falling drifts 4 pixels per tick toward the facing side, snapping to targetX when
         // within 4.
         if (DrawUtils.abs(this.targetX - this.posX) > 4) {
            this.posX += currentDirection == 0 ? -4 : 4;
         } else {
            this.posX = this.targetX;
         }

         // Lands exactly on targetY when it is less than one fall step away and the ground just
         // below targetY is blocked. Otherwise the avatar drops by the step, and the next tick's
         // first switch checks for ground.
         if (DrawUtils.abs(this.targetY - this.posY) < ClientConfig.fallSteps[this.walkStep] && Camera.isBlocked(this.posX, this.targetY + 1 + ClientConfig.fallSteps[this.walkStep])) {
            this.posY = this.targetY;
            return;
         }
         this.posY += ClientConfig.fallSteps[this.walkStep];
         break;
      default:
    	  break;
      }

   }

   }
