/*
 * Holds one avatar's outfit as item ids per slot, loads sprite tables and an image for each
 * drawable slot from packed fashion archives, and paints the avatar as stacked layers. setPart
 * records an item id and loads that slot's assets only when the id is nonzero and differs from
 * what the slot held; combined part ids fill several slots at once. loadBaseAssets must run before
 * draw, because draw reads the shared body data and the pose table that it takes from
 * PlayerCharacter. draw picks one pose per frame and paints body, hair, top, bottom and shoes in
 * that order, skipping any of the last four whose id is zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Avatar {
   public short bodyType = 1;
   public short faceType = 1;
   public short hairType = 1;
   public short colorIndex = 1;
   public long timestamp = 0L;
   public byte state = 0;
   public String label = null;
   public String ownerName = null;
   private boolean dirty = false;
   public boolean visible = false;
   /**
    * Slot item ids; zero means the slot is empty, and draw then paints nothing for hair, top,
    * bottom or shoes.
    */
   private short hairId;
   private short topId;
   private short bottomId;
   private short shoesId;
   private short hat;
   private short glasses;
   private short shirt;
   private short pants;
   private short gloves;
   private short cape;
   private short accessory;
   public byte variant;
   public byte level;
   /**
    * Per-layer frame data indexed by the pose taken from frameTable, so each loaded layer needs an
    * entry for every pose the table can name.
    */
   private short[][] hairFrameData;
   private short[][] topFrameData;
   private short[][] bottomFrameData;
   private short[][] shoeFrameData;
   private short[][] bodyFrameData;
   private Image hairImage;
   private Image topImage;
   private Image bottomImage;
   private Image shoeImage;
   private Image bodyImage;
   /**
    * Rows are indexed by animation frame; column 0 holds the pose index that draw uses for every
    * layer.
    */
   private short[][] frameTable;
   private short[] hairOffsets;
   private short[] topOffsets;
   private short[] bottomOffsets;
   private short[] shoeOffsets;
   private short[] bodyOffsets;

   /**
    * Two passes: the first switch stores the id and notes whether it changed, the second loads
    * assets only for top, bottom, shoes and hair, so other slots just keep the id.
    */
   public final void setPart(short partId, short itemId) {
      // Starts true, so part 10 and unknown ids keep it, but the second switch loads nothing for
      // them.
      boolean changed = true;
      switch(partId) {
      case 1:
         changed = this.topId != itemId;
         this.topId = itemId;
         break;
      case 2:
         changed = this.bottomId != itemId;
         this.bottomId = itemId;
         break;
      case 3:
         changed = this.shoesId != itemId;
         this.shoesId = itemId;
         break;
      case 4:
         // A combined part counts as changed if any covered slot differs; with topId 3 and
         // bottomId 5, setPart(4, 3) is a change and both slots reload item 3.
         changed = this.topId != itemId || this.bottomId != itemId;
         this.topId = itemId;
         this.bottomId = itemId;
         break;
      case 5:
         changed = this.topId != itemId || this.shoesId != itemId;
         this.topId = itemId;
         this.shoesId = itemId;
         break;
      case 6:
         changed = this.topId != itemId || this.bottomId != itemId || this.shoesId != itemId;
         this.topId = itemId;
         this.bottomId = itemId;
         this.shoesId = itemId;
         break;
      case 7:
         changed = this.bottomId != itemId || this.shoesId != itemId;
         this.bottomId = itemId;
         this.shoesId = itemId;
         break;
      case 8:
         changed = this.hat != itemId;
         this.hat = itemId;
         break;
      case 9:
         changed = this.glasses != itemId;
         this.glasses = itemId;
         break;
      case 10:
      default:
         break;
      case 11:
         changed = this.shirt != itemId;
         this.shirt = itemId;
         break;
      case 12:
         changed = this.pants != itemId;
         this.pants = itemId;
         break;
      case 13:
         changed = this.gloves != itemId;
         this.gloves = itemId;
         break;
      case 14:
         changed = false;
         this.accessory = itemId;
         break;
      case 15:
         changed = this.cape != itemId;
         this.cape = itemId;
         break;
      case 16:
         changed = this.accessory != itemId || this.cape != itemId;
         this.cape = itemId;
         break;
      case 17:
         changed = this.hairId != itemId;
         this.hairId = itemId;
      }

      // An id of zero clears the slot without loading, and setting the same id again skips the
      // reload.
      if(itemId != 0 && changed) {
         switch(partId) {
         case 1:
            this.loadTop(partId, itemId);
            break;
         case 2:
            this.loadBottom(partId, itemId);
            break;
         case 3:
            this.loadShoes(partId, itemId);
            break;
         case 4:
            this.loadTop(partId, itemId);
            this.loadBottom(partId, itemId);
            break;
         case 5:
            this.loadTop(partId, itemId);
            this.loadShoes(partId, itemId);
            break;
         // Case 6 loads the top and then falls through into case 7, so top, bottom and shoes all
         // load.
         case 6:
            this.loadTop(partId, itemId);
         case 7:
            this.loadBottom(partId, itemId);
            this.loadShoes(partId, itemId);
            break;
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         default:
            break;
         case 17:
            // For itemId 5 and variant 2 this names archive "/fashion/hair_5_0.ddt" and entry
            // "hair_17_5_0_2", since partId is always 17 here.
            String archivePath = "/fashion/hair_" + itemId + "_0.ddt";
            String entryName = "hair_" + partId + "_" + itemId + "_0_" + this.variant;
            // The offset table and the frame table are both parsed from the same .dat entry, which
            // is read once for each.
            this.hairOffsets = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
            this.hairFrameData = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
            this.hairImage = DrawUtils.createImage(DrawUtils.readPackedEntry(archivePath, entryName + ".png"));
         }
      }

   }

   /**
    * The archive and entry names come from partId and itemId, so partId 4 with itemId 3 reads
    * "/fashion/avatar_4_3_0.ddt" and entry "avatar_4_3_0_0"; a combined part therefore loads the
    * same data into each slot it covers.
    */
   private void loadTop(int partId, int itemId) {
      String archivePath = "/fashion/avatar_" + partId + "_" + itemId + "_0.ddt";
      String entryName = "avatar_" + partId + "_" + itemId + "_0_0";
      this.topOffsets = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
      this.topFrameData = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
      this.topImage = DrawUtils.createImage(DrawUtils.readPackedEntry(archivePath, entryName + ".png"));
   }

   private void loadBottom(int partId, int itemId) {
      String archivePath = "/fashion/avatar_" + partId + "_" + itemId + "_0.ddt";
      String entryName = "avatar_" + partId + "_" + itemId + "_0_0";
      this.bottomOffsets = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
      this.bottomFrameData = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
      this.bottomImage = DrawUtils.createImage(DrawUtils.readPackedEntry(archivePath, entryName + ".png"));
   }

   private void loadShoes(int partId, int itemId) {
      String archivePath = "/fashion/avatar_" + partId + "_" + itemId + "_0.ddt";
      String entryName = "avatar_" + partId + "_" + itemId + "_0_0";
      this.shoeOffsets = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
      this.shoeFrameData = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(archivePath, entryName + ".dat"));
      this.shoeImage = DrawUtils.createImage(DrawUtils.readPackedEntry(archivePath, entryName + ".png"));
   }

   /**
    * Shares the base body tables and image by reference rather than loading per avatar; draw fails
    * on a null frameTable if this has not run.
    */
   public final void loadBaseAssets() {
      this.bodyOffsets = PlayerCharacter.baseBodyData;
      this.bodyFrameData = PlayerCharacter.baseBodyFrames;
      this.frameTable = PlayerCharacter.baseActFrames;
      this.bodyImage = PlayerCharacter.baseBodyImage;
   }

   /**
    * frame must index frameTable, and the pose it yields must index the body frame data and that
    * of every nonzero layer.
    */
   public final void draw(Graphics graphics, int x, int y, int frame) {
      short pose = this.frameTable[frame][0];
      DrawUtils.drawSpriteList(this.bodyImage, graphics, this.bodyFrameData[pose], this.bodyOffsets, x, y, false);
      // Later layers paint over earlier ones, so hair covers body and shoes are drawn last.
      if(this.hairId != 0) {
         DrawUtils.drawSpriteList(this.hairImage, graphics, this.hairFrameData[pose], this.hairOffsets, x, y, false);
      }

      if(this.topId != 0) {
         DrawUtils.drawSpriteList(this.topImage, graphics, this.topFrameData[pose], this.topOffsets, x, y, false);
      }

      if(this.bottomId != 0) {
         DrawUtils.drawSpriteList(this.bottomImage, graphics, this.bottomFrameData[pose], this.bottomOffsets, x, y, false);
      }

      if(this.shoesId != 0) {
         DrawUtils.drawSpriteList(this.shoeImage, graphics, this.shoeFrameData[pose], this.shoeOffsets, x, y, false);
      }

   }
}
