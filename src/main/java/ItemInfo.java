/*
 * Holds one item's stats, limits and properties, decoded from a DataBuffer in a fixed field order,
 * together with a lazily loaded icon and a usability check based on itemKind. One constructor
 * reads the 8-byte serial from the stream. The other takes the serial from the caller and reads
 * everything after it in the same order. The icon is loaded on demand from a packed resource named
 * by resId and dropped by releaseIcon unless keepIcon is set. The stall fields and bagSlot are not
 * filled by the decoding constructors.
 */
import javax.microedition.lcdui.Image;

public final class ItemInfo {
    public short partTag = 0;
    public long serialNumber;
    public short itemId;
    public String itemName;
    public byte itemCategory;
    public short position;
    public byte sexLimit;
    public byte jobLimit;
    public byte levelLimit;
    public short defense;
    public short attack;
    public short magicAttack;
    public short magicDefense;
    public short stamina;
    public short spirit;
    public short speed;
    public short hpRestore;
    public short mpRestore;
    public short count;
    public String description = "";
    public long partitionTime = 0L;
    public int flags = 0;
    public int extra = 0;
    public short typeId = 0;
    public byte itemKind;
    /**
     * Each row is a pair: [0] is the property id read as one byte, [1] is its 2-byte value.
     */
    public short[][] properties;
    public short version = 1;
    public byte bindType;
    public byte rarity;
    public int stackLimit = 10;
    public boolean bound = false;
    /**
     * The icon stays null until loadIcon is called and goes back to null on releaseIcon unless
     * keepIcon is true.
     */
    private Image iconImage;
    public boolean keepIcon = false;
    /**
     * The constructors set this to speed * 4.
     */
    public short speedScaled;
    public short resId;
    public byte bagSlot;
    // stall listing: stock still on offer (mirrors version), the asking price, the quantity and
    // price of the last purchase request, and 1 while worn as equipment
    public short reserved;
    public int price;
    public int lastPrice;
    public int lastQuantity;
    public byte equipped;
    
    
    public ItemInfo()
    {
	}
    public ItemInfo(DataBuffer buffer)
    {
        // Fields must be read in exactly the sender's order. One wrong width shifts every field
        // read after it.
        this.serialNumber = buffer.readLong();
        this.itemId = buffer.readShort();
        this.itemName = buffer.readString();
        this.itemCategory = buffer.readByte();
        this.position = buffer.readShort();
        // The sex and job limits arrive as length-prefixed text and are parsed with
        // Byte.parseByte. Empty or non-numeric text, or a value outside -128..127, throws
        // NumberFormatException.
        this.sexLimit = Byte.parseByte(buffer.readString());
        this.jobLimit = Byte.parseByte(buffer.readString());
        this.levelLimit = buffer.readByte();
        this.attack = buffer.readShort();
        this.defense = buffer.readShort();
        this.magicAttack = buffer.readShort();
        this.magicDefense = buffer.readShort();
        this.bindType = buffer.readByte();
        this.stamina = buffer.readShort();
        this.rarity = buffer.readByte();
        this.speed = buffer.readShort();
        // speed << 2 turns 25 into 100. The short cast keeps only the low 16 bits.
        this.speedScaled = ((short)(this.speed << 2));
        this.hpRestore = buffer.readShort();
        this.mpRestore = buffer.readShort();
        this.count = buffer.readShort();
        this.spirit = buffer.readShort();
        this.description = buffer.readString();
        this.resId = buffer.readShort();
        this.partitionTime = buffer.readLong();
        // The type id arrives as a 4-byte int, and only its low 16 bits are kept.
        this.typeId = ((short)buffer.readInt());
        this.itemKind = buffer.readByte();
        // readByte is signed, so counts sent as 128–255 come out negative. They are treated as
        // zero, and then no property pairs are read.
        int propertyCount = buffer.readByte();
        if (propertyCount < 0)
            propertyCount = 0;
        this.properties = new short[propertyCount][2];

        for (int j = 0; j < propertyCount; j++)
        {
            this.properties[j][0] = buffer.readByte();
            this.properties[j][1] = buffer.readShort();
        }

        logFields();
    }

    public ItemInfo(DataBuffer buffer, long serial)
    {
        // The wire layout here matches the other constructor minus the leading 8-byte serial,
        // which the caller supplies.
        this.serialNumber = serial;
        this.itemId = buffer.readShort();
        this.itemName = buffer.readString();
        this.itemCategory = buffer.readByte();
        this.position = buffer.readShort();
        this.sexLimit = Byte.parseByte(buffer.readString());
        this.jobLimit = Byte.parseByte(buffer.readString());
        this.levelLimit = buffer.readByte();
        this.attack = buffer.readShort();
        this.defense = buffer.readShort();
        this.magicAttack = buffer.readShort();
        this.magicDefense = buffer.readShort();
        this.bindType = buffer.readByte();
        this.stamina = buffer.readShort();
        this.rarity = buffer.readByte();
        this.speed = buffer.readShort();
        this.speedScaled = ((short)(this.speed << 2));
        this.hpRestore = buffer.readShort();
        this.mpRestore = buffer.readShort();
        this.count = buffer.readShort();
        this.spirit = buffer.readShort();
        this.description = buffer.readString();
        this.resId = buffer.readShort();
        this.partitionTime = buffer.readLong();
        this.typeId = ((short)buffer.readInt());
        this.itemKind = buffer.readByte();
        int propertyCount = buffer.readByte();
        if (propertyCount < 0)
            propertyCount = 0;
        this.properties = new short[propertyCount][2];

        for (int j = 0; j < propertyCount; j++)
        {
            this.properties[j][0] = buffer.readByte();
            this.properties[j][1] = buffer.readShort();
        }

        logFields();
        new StringBuffer().append("property num:").append(propertyCount).toString();
    }

    private void logFields() {
        new StringBuffer().append("item name:").append(this.itemName).toString();
        new StringBuffer().append("item 序列号：").append(this.serialNumber).toString();
        new StringBuffer().append("item id：").append(this.itemId).toString();
        new StringBuffer().append("item 类型：").append(this.itemCategory).toString();
        new StringBuffer().append("item position:").append(this.position).toString();
        new StringBuffer().append("sex limit:").append(this.sexLimit).toString();
        new StringBuffer().append("job limit:").append(this.jobLimit).toString();
        new StringBuffer().append("level limit:").append(this.levelLimit).toString();
        new StringBuffer().append("skill limit:").append(0).toString();
        new StringBuffer().append("res id:").append(this.resId).toString();
        new StringBuffer().append("lPartitionTime:").append(this.partitionTime).toString();
        new StringBuffer().append("item attack:").append(this.attack).toString();
        new StringBuffer().append("item magicattack:").append(this.magicAttack).toString();
        new StringBuffer().append("item typeID:").append(this.typeId).toString();
        new StringBuffer().append("itemType ：").append(this.itemKind).toString();
    }

    public final void loadIcon()
    {
        // The icon is built at most once while cached. For resId 205, the entry "205.png" is
        // looked up in "/iconIS.ddt" by DrawUtils.readPackedEntry and turned into an image by
        // DrawUtils.createImage.
        if (this.iconImage == null) {
            this.iconImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/iconIS.ddt", new StringBuffer().append(this.resId).append(".png").toString()));
        }
    }

    public final Image getIconImage()
    {
        return this.iconImage;
    }

    public final void releaseIcon()
    {
        // With keepIcon set the image survives a release. Otherwise the next loadIcon builds it
        // again.
        if (!this.keepIcon)
            this.iconImage = null;
    }

    public static boolean isUsable(ItemInfo item)
    {
        // A null item counts as unusable.
        if (item == null)
            return false;
        // Kinds 0, 1, 8, 10, 11, 12 and 13 return false. Every other value, including 2–7, 9 and
        // any kind not listed, falls out of the switch and returns true.
        switch (item.itemKind)
        {
        case 0:
        case 1:
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
            return false;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        }
        return true;
    }
}
