/*
 * Loads a tiled sprite from a resource stream or an in-memory DataBuffer and draws its frames to a
 * MIDP Graphics, optionally mirrored. Each frame is a list of cells; a cell names a tile set, and
 * each tile set lists tiles with an x/y offset, an index into a shared table of source regions,
 * and a drawRegion transform. Both load paths read cells, then regions, then tile sets; only the
 * buffer path goes on to read tile size and origin. Read errors are caught inside each reader, so
 * a bad input leaves the affected tables null instead of throwing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
   /**
    * Each row holds x, y, width and height as unsigned bytes, so a region lies within the first
    * 255 pixels of the image in each direction.
    */
   private byte[][] regions;
   /**
    * frames[frame][cell] is a two-byte pair: the tile set index, then the value returned by
    * getCellValue.
    */
   private byte[][][] frames;
   /**
    * These four arrays are parallel per tile set, each with one entry per tile.
    */
   private short[][] offsetX;
   private short[][] offsetY;
   private byte[][] tileIndexes;
   private byte[][] flags;
   /**
    * These keep their defaults when the trailing size and origin fields are absent, which is
    * always the case for loadFromResource.
    */
   public short tileWidth = 10;
   public short tileHeight = 10;
   public short originX;
   public short originY;

   public final int frameCount() {
      return this.frames.length;
   }

   public final int cellCount(int frame) {
      return this.frames[frame].length;
   }

   /**
    * Masked with 255 so the stored byte reads as 0 to 255 rather than as a signed value.
    */
   public final short getCellValue(int frame, int cell) {
      return (short)(this.frames[frame][cell][1] & 255);
   }

   /**
    * direction 0 mirrors the frame about x; any other value draws it as stored.
    */
   public final void drawFrame(Graphics graphics, Image image, int frame, int cell, int direction, int x, int y) {
      int tileSet = this.frames[frame][cell][0] & 255;
      int flipped = direction == 0?1:0;
      // Tile sets with no tiles are stored as null and draw nothing.
      if(this.tileIndexes[tileSet] != null) {
         int srcX = 0;
         int srcY = 0;
         int srcWidth = 0;
         int srcHeight = 0;
         int count = this.tileIndexes[tileSet].length;

         for(int index = 0; index < count; ++index) {
            // A tile index of -1 (byte 255) marks an empty slot, so usable region indexes run from
            // 0 to 254.
            if(this.tileIndexes[tileSet][index] != -1) {
               int region = this.tileIndexes[tileSet][index] & 255;
               byte transform = this.flags[tileSet][index];
               // Mirroring negates the x offset about the anchor point; the y offset is unchanged.
               int drawX = flipped != 0?x - this.offsetX[tileSet][index]:x + this.offsetX[tileSet][index];
               int drawY = y + this.offsetY[tileSet][index];
               if(flipped != 0) {
                  // mirror the transform horizontally
                  switch(transform) {
                  case 0:
                     transform = 2;
                     break;
                  case 1:
                     transform = 3;
                     break;
                  case 2:
                     transform = 0;
                     break;
                  case 3:
                     transform = 1;
                     break;
                  case 4:
                     transform = 5;
                     break;
                  case 5:
                     transform = 4;
                     break;
                  case 6:
                     transform = 7;
                     break;
                  case 7:
                     transform = 6;
                  }
               }

               srcX = this.regions[region][0] & 255;
               srcY = this.regions[region][1] & 255;
               srcWidth = this.regions[region][2] & 255;
               srcHeight = this.regions[region][3] & 255;
               // Untransformed tiles use a clip instead of drawRegion: for region (10, 20, 8, 8)
               // at (50, 60) the clip is (50, 60, 8, 8) and the whole image is drawn at (40, 40),
               // so source pixel (10, 20) lands on (50, 60). Anchor 0 is treated as TOP|LEFT.
               if(transform == 0) {
                  graphics.setClip(drawX, drawY, srcWidth, srcHeight);
                  graphics.drawImage(image, drawX - srcX, drawY - srcY, 0);
                  graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
               } else {
                  int anchor;
                  // The anchor keeps the transformed region's box at drawX, drawY: 36 is
                  // BOTTOM|LEFT, 24 is TOP|RIGHT and 40 is BOTTOM|RIGHT, chosen by which corner
                  // the rotation or mirror moves to the top-left.
                  switch(transform) {
                  case 0:
                  case 4:
                  default:
                     anchor = 20;
                     break;
                  case 1:
                  case 6:
                     anchor = 36;
                     break;
                  case 2:
                  case 5:
                     anchor = 24;
                     break;
                  case 3:
                  case 7:
                     anchor = 40;
                  }

                  graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, drawX, drawY, anchor);
               }
            }
         }

         // Leaves the clip at full screen after the loop, whichever drawing path the tiles took.
         graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      }

   }

   /**
    * Reads cells, regions and tile sets from a classpath resource; tile size and origin are not
    * read and keep their defaults.
    */
   public static Sprite loadFromResource(String path) {
      Sprite sprite = null;

      try {
         InputStream input = Sprite.class.getResourceAsStream(path);
         DataInputStream stream = new DataInputStream(input);
         sprite = new Sprite();
         sprite.frames = readCellsFromStream(stream);
         sprite.regions = readRegionsFromStream(stream);
         sprite.readTilesFromStream(stream);
      } catch (Exception e) {
         ;
      }

      return sprite;
   }

   /**
    * Wraps the bytes in a DataBuffer and reads the same layout as fromReader.
    */
   public static Sprite fromBytes(byte[] data) {
      DataBuffer buffer = new DataBuffer(data);
      Sprite sprite = null;

      try {
         sprite = new Sprite();
         sprite.readFrom(buffer);
      } catch (Exception e) {
         ;
      }

      return sprite;
   }

   public static Sprite fromReader(DataBuffer buffer) {
      Sprite sprite = null;

      try {
         sprite = new Sprite();
         sprite.readFrom(buffer);
      } catch (Exception e) {
         ;
      }

      return sprite;
   }

   /**
    * The four trailing shorts are optional; if reading stops partway, fields read before the
    * failure keep their new values and the rest keep their defaults.
    */
   private void readFrom(DataBuffer buffer) {
      this.frames = readCells(buffer);
      this.regions = readRegions(buffer);
      this.readTiles(buffer);

      try {
         this.tileWidth = buffer.readShort();
         this.tileHeight = buffer.readShort();
         this.originX = buffer.readShort();
         this.originY = buffer.readShort();
      } catch (Exception e) {
         ;
      }

   }

   private static byte[][] readRegions(DataBuffer buffer) {
      try {
         // The count is read unsigned, followed by that many rows of 4 bytes each.
         byte count = buffer.readByte();
         return DrawUtils.readByteMatrixFromReader(buffer, count & 255, 4);
      } catch (Exception e) {
         return null;
      }
   }

   private static byte[][] readRegionsFromStream(DataInputStream stream) {
      try {
         byte count = stream.readByte();
         return DrawUtils.readByteMatrix(stream, count & 255, 4);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Layout is an unsigned frame count, then for each frame a cell count and two bytes per cell;
    * bytes 02, 01, 03 07, 00 give frame 0 one cell (set 3, value 7) and frame 1 none.
    */
   private static byte[][][] readCells(DataBuffer buffer) {
      try {
         byte count = buffer.readByte();
         byte[][][] cells = new byte[count & 255][][];

         for(int i = 0; i < cells.length; ++i) {
            count = buffer.readByte();
            cells[i] = new byte[count & 255][2];

            for(int j = 0; j < cells[i].length; ++j) {
               cells[i][j][0] = buffer.readByte();
               cells[i][j][1] = buffer.readByte();
            }
         }

         return cells;
      } catch (Exception e) {
         return null;
      }
   }

   private static byte[][][] readCellsFromStream(DataInputStream stream) {
      try {
         byte count = stream.readByte();
         byte[][][] cells = new byte[count & 255][][];

         for(int i = 0; i < cells.length; ++i) {
            count = stream.readByte();
            cells[i] = new byte[count & 255][2];

            for(int j = 0; j < cells[i].length; ++j) {
               cells[i][j][0] = stream.readByte();
               cells[i][j][1] = stream.readByte();
            }
         }

         return cells;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Layout is a set count, two width flags, then for each set a tile count followed by that many
    * x offsets, y offsets, region indexes and transforms.
    */
   private void readTiles(DataBuffer buffer) {
      try {
         byte value = buffer.readByte();
         int setCount = value & 255;
         // A zero count returns before anything is allocated, so all four tile arrays stay null.
         if(setCount <= 0) {
            return;
         }

         // A zero flag means that axis's offsets are stored as one signed byte each; any other
         // value means 16-bit shorts.
         byte wideX = buffer.readByte();
         byte wideY = buffer.readByte();
         this.offsetX = new short[setCount][];
         this.offsetY = new short[setCount][];
         this.tileIndexes = new byte[setCount][];
         this.flags = new byte[setCount][];

         for(int i = 0; i < setCount; ++i) {
            value = buffer.readByte();
            int tileCount = value & 255;
            // Sets with no tiles get null entries, which drawFrame checks and skips.
            if(tileCount <= 0) {
               this.offsetX[i] = null;
               this.offsetY[i] = null;
               this.tileIndexes[i] = null;
               this.flags[i] = null;
            } else {
               if(wideX == 0) {
                  this.offsetX[i] = DrawUtils.readSignedBytesAsShortsFromReader(buffer, tileCount);
               } else {
                  this.offsetX[i] = DrawUtils.readShortsFromReader(buffer, tileCount);
               }

               if(wideY == 0) {
                  this.offsetY[i] = DrawUtils.readSignedBytesAsShortsFromReader(buffer, tileCount);
               } else {
                  this.offsetY[i] = DrawUtils.readShortsFromReader(buffer, tileCount);
               }

               this.tileIndexes[i] = DrawUtils.readBytesFromReader(buffer, tileCount);
               this.flags[i] = DrawUtils.readBytesFromReader(buffer, tileCount);
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Same layout and rules as readTiles, read from a DataInputStream.
    */
   private void readTilesFromStream(DataInputStream stream) {
      try {
         byte value = stream.readByte();
         int setCount = value & 255;
         if(setCount <= 0) {
            return;
         }

         byte wideX = stream.readByte();
         byte wideY = stream.readByte();
         this.offsetX = new short[setCount][];
         this.offsetY = new short[setCount][];
         this.tileIndexes = new byte[setCount][];
         this.flags = new byte[setCount][];

         for(int i = 0; i < setCount; ++i) {
            value = stream.readByte();
            int tileCount = value & 255;
            if(tileCount <= 0) {
               this.offsetX[i] = null;
               this.offsetY[i] = null;
               this.tileIndexes[i] = null;
               this.flags[i] = null;
            } else {
               if(wideX == 0) {
                  this.offsetX[i] = DrawUtils.readSignedBytesAsShorts(stream, tileCount);
               } else {
                  this.offsetX[i] = DrawUtils.readShorts(stream, tileCount);
               }

               if(wideY == 0) {
                  this.offsetY[i] = DrawUtils.readSignedBytesAsShorts(stream, tileCount);
               } else {
                  this.offsetY[i] = DrawUtils.readShorts(stream, tileCount);
               }

               this.tileIndexes[i] = DrawUtils.readBytes(stream, tileCount);
               this.flags[i] = DrawUtils.readBytes(stream, tileCount);
            }
         }

      } catch (Exception e) {
      }
   }
}
