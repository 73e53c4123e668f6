/*
 * Holds one item's stats and counts, and lazily loads its icon from the packed icon archive. The
 * icon stays null until loadIcon has run, so callers must call loadIcon before getIcon.
 */
import javax.microedition.lcdui.Image;

/** 物品数据 */
public final class ItemData {

    
    public String itemName;
    public String description;
    public byte   category = 0;
    public byte   group;
    public byte   quality = 0;
    public byte   slot = 0;
    public byte   tier = 0;
    public byte   rank = 0;
    public byte  frameColor;
    public short  maxCount;
    public short  count;
    public short  attack = 0;
    public short  defense = 0;
    public short  hp = 0;
    public short  speed = 0;
    public short  power = 0;
    public short  cost = 0;
    public short  iconId;
    public byte  stars;
    public long   expireTime;
    private Image icon;

    /**
     * Loads at most once: the archive entry name is iconId followed by ".png" (id 7 reads
     * "7.png"), and later calls return at once while icon is set.
     */
    public final void loadIcon() {
        if (this.icon == null) {
            byte[] imageData = DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(iconId).append(".png").toString());
            this.icon = DrawUtils.createImage(imageData);
        }
    }

    public final Image getIcon() {
        return this.icon;
    }
}
