/*
 * Holds one avatar piece: a short table, a frame table and an image, named by a six-digit id that
 * buildId builds from kind, index, variant and style. load turns that id back into numbers, reads
 * the matching packed archive entries through DrawUtils, and then marks the part loaded.
 * ResourceLoader's worker thread calls load on parts it finds unloaded, and releaseItem uses
 * refCount to decide whether to remove a part.
 */
import javax.microedition.lcdui.Image;

public final class AvatarPart {
	/**
	 * Short table read from the part's .dat entry by load, and set to null again by release.
	 */
	public short[] data;
	/**
	 * Frame table parsed from the same .dat bytes as data; load logs the length of frames[0].
	 */
	public short[][] frames;
	/**
	 * 0 until load has finished every read, then 1; isLoaded tests for 1.
	 */
	private int loadState;
	private Image image;
	public int refCount;
	private String id;

	public AvatarPart() {}

	/**
	 * Starts the part with one user (refCount 1) and not yet loaded.
	 */
	public AvatarPart(boolean flag) {
		this.refCount += 1;
		this.loadState = 0;
	}

	public final Image getImage() {
		return this.image;
	}
	
	/** id: 两位类型, 两位编号, 一位变体, 一位样式 */
	public final void load() {
		 // Each two-digit field is read from one character when its first digit is '0', otherwise
		 // from both. A null id, an id under six characters or a non-digit throws before loadState
		 // is set, so the part stays unloaded.
		 String token = "";
		    String s = this.id.substring(0, 1);
		    if (s.equals("0")) {
		      token = this.id.substring(1, 2);
		    }
		    else {
		      token = this.id.substring(0, 2);
		    }
		    int kind = Integer.parseInt(token);
		    s = this.id.substring(2, 3);
		    token = "";
		    if (s.equals("0")) {
		      token = this.id.substring(3, 4);
		    }
		    else {
		      token = this.id.substring(2, 4);
		    }
		    int index = Integer.parseInt(token);
		    token = this.id.substring(4, 5);
		    int variant = Integer.parseInt(token);
		    token = this.id.substring(5, 6);
		    int style = Integer.parseInt(token);
		    String fileName;
			// Example: id "170310" gives kind 17, index 3, variant 1 and style 0, so the hair
			// branch reads archive /fashion/hair_3_0.ddt and entries hair_17_3_0_1.dat and .png.
			switch (kind)
		    {
		    case 17:
		      token = "/fashion/hair_" + index + "_0.ddt";
		      fileName = "hair_" + kind + "_" + index + "_0_" + variant;
		      this.data = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(token, fileName + ".dat"));
		      this.frames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(token, fileName + ".dat"));
		      this.image = DrawUtils.createImage(DrawUtils.readPackedEntry(token, fileName + ".png"));
		      new StringBuffer().append("init Hair=====").append(this.id).toString();
		      DrawUtils.logImageSize(this.image);
		      DrawUtils.logArrayLength(this.data);
		      DrawUtils.logArrayLength(this.frames[0]);
		      break;
		    // Kinds 15 and 16 put style into both the archive name and the entry name; variant is
		    // not read here.
		    case 15:
		    case 16:
		      fileName = "/fashion/avatar_" + kind + "_" + index + "_" + style + ".ddt";
		      String avatarEntry = "avatar_" + kind + "_" + index + "_0_" + style;
		      this.data = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(fileName, avatarEntry + ".dat"));
		      this.frames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(fileName, avatarEntry + ".dat"));
		      this.image = DrawUtils.createImage(DrawUtils.readPackedEntry(fileName, avatarEntry + ".png"));
		      new StringBuffer().append("init Weapon=====").append(this.id).toString();
		      DrawUtils.logImageSize(this.image);
		      DrawUtils.logArrayLength(this.data);
		      DrawUtils.logArrayLength(this.frames[0]);
		      break;
		    // For any other kind, variant and style are not used, and the entry is always
		    // avatar_<kind>_<index>_0_0.
		    default:
		      fileName = "/fashion/avatar_" + kind + "_" + index + "_0.ddt";
		      String defaultEntry = "avatar_" + kind + "_" + index + "_0_0";
		      this.data = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(fileName, defaultEntry + ".dat"));
		      this.frames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(fileName, defaultEntry + ".dat"));
		      this.image = DrawUtils.createImage(DrawUtils.readPackedEntry(fileName, defaultEntry + ".png"));
		      new StringBuffer().append("init Avatar=====").append(this.id).toString();
		      DrawUtils.logImageSize(this.image);
		      DrawUtils.logArrayLength(this.data);
		      DrawUtils.logArrayLength(this.frames[0]);
		      break;
		    }
		    // Set only after all three reads return, so ResourceLoader does not treat a part as
		    // loaded while a read is still failing.
		    this.loadState = 1;
	}

	public final void release() {
		this.image = null;
		this.data = null;
		this.frames = null;
	}

	public final String getId() {
		return this.id;
	}

	/**
	 * Pads kind and index to two digits, so load finds each field at fixed positions. Example: (5,
	 * 12, 0, 3) gives "051203". Values over 99, or variant and style over 9, would shift those
	 * positions.
	 */
	public final void buildId(int kind, int index, int variant, int style) {
		StringBuffer buffer = new StringBuffer();
		if (kind < 10) {
			buffer.append("0");
		}
		buffer.append(kind);
		if (index < 10) {
			buffer.append("0");
		}
		buffer.append(index);
		buffer.append(variant);
		buffer.append(style);
		this.id = buffer.toString();
	}

	public final boolean isLoaded() {
		return this.loadState == 1;
	}
}
