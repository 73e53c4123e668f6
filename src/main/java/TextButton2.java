/*
 * Draws a menu button with text in one of several fill styles and alignments. The constructor
 * measures the text's pixel width and wraps it to the given width, or keeps one line and sizes the
 * button to the text. It also prebuilds ColorRectWidget boxes for the two styles that use them.
 * paint fills the style's background, then draws the lines according to the alignment.
 */
import javax.microedition.lcdui.Graphics;

public final class TextButton2 extends MenuNode
{
	public static final byte STYLE_NONE = 0;
	public static final byte STYLE_PLAIN = 1;
	public static final byte STYLE_TRANSPARENT = 2;
	
	public static final byte STYLE_GREY_BOX = 6;
	public static final byte STYLE_GREY_OUTLINE = 7;
	public static final byte STYLE_GREY_GRADIENT = 8;

	public static final byte ALIGN_LEFT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_CENTER_CENTER = 3;

	private byte padding = 7;
	private byte gap = 3;

	private byte style;
	private byte alignment;
	private int textColor= 0xffffff;
	private ColorRectWidget background;
	private ColorRectWidget border;

	private String[] lines=null;
	private int lineCount;
	private int textWidth;

	public TextButton2( int x, int y, int width, int height, String text, int maxwidth, byte style, byte align,boolean selectable)
	{
		super( x, y, width, height);
		
		// A zero height falls back to one font line height.
		if (this.height == 0) {
			this.height = MenuNode.font.getHeight();
		}
		// Overrides the white field default, so every style draws its text in black.
		textColor=0;
		this.style=style;
		this.alignment = align;
		// pixel width of the whole text
		int len=0;
		char s[] = text.toCharArray();
		for (int i=0;i<s.length;i++)
			 len+=MenuNode.font.charWidth(s[i]);
		this.textWidth=len;

		// build lines
		if (this.width!=0) this.lines = DrawUtils.wrapText(text,this.width,MenuNode.font);
		else {
			this.lines = new String[1];
			this.lines[0] = text;
		}
		
		// Runs after the wrap check, so a zero width still yields one unwrapped line; the button
		// then spans the whole text.
		if (this.width == 0)	this.width = MenuNode.font.stringWidth(text);

		lineCount = this.lines.length;

		switch (this.style) {

		case STYLE_NONE:
				background = new ColorRectWidget(x, y, width, height,0xA58D63,0xD2B684,1);
			break;

		case STYLE_GREY_OUTLINE:
			background = new ColorRectWidget(x, y, width, height, 0x9F906D, 0x7E5851,1);
		// Inner box inset 2 px on each side, painted over the background so only a 2 px outline
		// stays visible.
		border = new ColorRectWidget(x+2, y+2, width-4, height-4, 0xC0B59A, 0x7E5851,1);
			break;


		// Other styles fill directly in paint and need no widgets.
		default:
			break;

		}

	}

	public final void paint(Graphics g)
	{

		switch (style) {
			case STYLE_GREY_OUTLINE:
				background.paint(g);
				border.paint(g);
						break;

			case STYLE_PLAIN:
				g.setColor(0x8C8A9F);
				g.fillRect(x+1, y+1, width-2, height-2);

				if (selected) {
					// Selected state adds a 1 px frame at inset 2 and a filled block at inset 3.
					g.setColor(0xE9B107);
					g.drawRect(x+2, y+2, width-4, height-4);
					g.setColor(0xB46802);
					g.fillRect(x+3, y+3, width-6, height-6);

				}



				g.setColor(0xffffff);

			break;
			case STYLE_NONE:
				background.paint(g);
				break;
			case STYLE_GREY_BOX:
				g.setColor(0x726F89);
				g.fillRect(x+1, y+1, width-2, height-2);
				g.setColor(textColor);
				break;
				

			case STYLE_GREY_GRADIENT:
				g.setColor(0xEAE0C4);
				g.fillRect(x, y, width, height);
				g.setColor(0xFFFFFF);

				break;
			case STYLE_TRANSPARENT:
				g.setColor(0x7F7C9A);
				g.fillRect(x+1, y+1, width-1, height-1);
				g.setColor(0xDDDBEE);
			break;
		}
		g.setColor(0x000000);
		// The text color comes from textColor passed to drawText, not from the pen.
		switch (alignment) {
			case ALIGN_LEFT:
				for (int i=0;i<lineCount;i++) {
					MenuNode.drawText(g,lines[i],x,y+((lineHeight+2)*i), Graphics.LEFT|Graphics.TOP, textColor);
				}
				break;
			case ALIGN_CENTER:
				for (int i=0;i<lineCount;i++) {
					// Each line is anchored LEFT at the horizontal midpoint and steps down by
					// lineHeight+4.
					MenuNode.drawText(g,lines[i],x+(width>>1),y+((lineHeight+4)*i), Graphics.LEFT|Graphics.TOP,textColor);
				}
				break;
			case ALIGN_CENTER_CENTER:
				// Centers only the first line using the unwrapped textWidth; width 100 and
				// textWidth 60 give x+20.
				MenuNode.drawText(g,lines[0],x+((width-textWidth)>>1),y+((height-lineHeight)>>1), Graphics.LEFT|Graphics.TOP,textColor);
				break;
		}

	}
	public final void clearNeighbors() {
		// Drops the references to the prebuilt box widgets.
		background= null;
		border=null;
	}
}
