/*
 * Text label that stores an offset inside its box, computed at construction from alignment and
 * font metrics. setX and setY add that offset to the position the caller passes in. paint draws
 * white when highlighted and black otherwise, anchored at top-left, either as one line or as
 * wrapped lines.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLabel
{
  public TextLabel() {}

  private boolean highlighted;
  /** 对齐方式 */
  private int alignment;
  private int offsetX;
  private int offsetY;
  private int x;
  private int y;
  /**
   * Horizontal padding used by left and right alignment.
   */
  private int margin = 5;
  private String text = null;
  private int width, height;
  private String[] lines = null;
  private boolean multiLine;

  /**
   * Wraps text to 228 pixels and gives the label a fixed 228 by 60 box with a 4-pixel offset on
   * both axes.
   */
  public TextLabel(String text, int x, int y, int width, int height, boolean highlighted, boolean multiLine)
  {
    this.lines = DrawUtils.wrapText(text, 228, MenuNode.font);
    this.highlighted = false;
    this.alignment = 0;
    this.offsetX = 4;
    this.offsetY = 4;
    this.multiLine = true;
    this.width = 228;
    this.height = 60;
  }

  public TextLabel(String text, int x, int y, int width, int height, boolean highlighted, int alignment)
  {
    this.multiLine = false;
    if (text == null)
      text = "";
    this.text = text;
    this.width = width;
    this.height = height;
    this.highlighted = highlighted;
    this.alignment = alignment;
    // Centres vertically. Example: height 30 and font height 16 give offsetY 7.
    this.offsetY += (height - MenuNode.font.getHeight()) / 2;
    if (this.alignment == 1) {
      // Left alignment pads by margin (5) pixels on top of the base offset.
      this.offsetX += this.margin;
      return;
    }
    // Text width is the sum of character widths in Game.fonts[1]. Example: width 100 and text
    // width 40 give offsetX 30. Alignment 0 leaves offsetX at 0.
    if (this.alignment == 2) {
      int i = 0;
      if (text == null)
        text = "";
      char[] chars = text.toCharArray();
      for (int j = 0; j < chars.length; j++)
        i += Game.fonts[1].charWidth(chars[j]);
      this.offsetX += (width - i) / 2;
      return;
    }
    if (this.alignment == 3) {
      int i = 0;
      if (text == null)
        text = "";
      char[] chars = text.toCharArray();
      for (int j = 0; j < chars.length; j++)
        i += Game.fonts[1].charWidth(chars[j]);
      // Right alignment ends the text margin (5) pixels inside the right edge, as left
      // alignment starts it. Width 100 and text width 40 give offsetX += 55.
      this.offsetX += width - i - this.margin;
    }
  }

  public final void paint(Graphics g)
  {
    if (this.text == null)
      this.text = " ";
    if (this.highlighted)
      g.setColor(16777215);
    else
      g.setColor(0);
    if (this.multiLine) {
      for (int i = 0; i < this.lines.length; i++) {
        // Lines are spaced at font height plus 2. With a 16-pixel font, the third line is drawn at
        // y + 36.
        g.drawString(this.lines[i], this.x, this.y + i * (2 + MenuNode.font.getHeight()), 20);
      }
    }
    else
    {
      g.drawString(this.text, this.x, this.y, 20);
    } 
  }
  
  /**
   * Until setX and setY are called, the label draws at 0,0 without its offset.
   */
  public final void setX(int value) { this.x = value + this.offsetX; }
  
  public final void setY(int value) { 
		this.y = value + this.offsetY;
	  }
  
  public final void setHighlighted(boolean value) { 
		this.highlighted = value;
	  }
  
  public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final boolean isMultiLine() {
		return this.multiLine;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}
}
