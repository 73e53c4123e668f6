/*
 * Map object that draws itself from a sprite table and a tileset image, at its position minus the
 * camera scroll. The tileset image is static and shared by all tiles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapTile
{
	private short[][] tileData;
	private short[] attributes;
	/**
	 * Only the first non-null image passed to any tile's load is kept.
	 */
	protected static Image tilesetImage;
	
	public int minX, minY, maxX, maxY, x, y;
	
	public byte heightTiles, speedX, speedY, widthTiles, moveType;

  public final void load(byte[] data, byte[] imageData)
  {
    // Each table is filled once; later calls do not replace data that is already present.
    if ((data != null) && (this.attributes == null)) {
      this.attributes = DrawUtils.loadShortTable(null, data);
    }
    if ((data != null) && (this.tileData == null)) {
      this.tileData = DrawUtils.loadFrameTable(null, data);
    }
    if ((imageData != null) && (tilesetImage == null)) {
      tilesetImage = DrawUtils.createImage(imageData);
    }
  }

  public final void draw(Graphics g)
  {
    // World position minus camera scroll gives the screen position.
    int screenX = this.x - Camera.getInstance().scrollX;
    int screenY = this.y - Camera.getInstance().scrollY;
    // Any exception while drawing, for example tileData still null before load, is caught so that
    // the rest of the frame still draws.
    try {
      DrawUtils.drawSpriteList(tilesetImage, g, this.tileData[0], this.attributes, screenX, screenY, false);
    }
    catch (Exception e) {
    }
  }
  
  public final int getBottom() {
		// Each heightTiles step is 16 pixels. For example, heightTiles 3 gives y + 32.
		return this.y + (this.heightTiles - 1 << 4);
	}
}
