/*
 * Paints lines of text inside a MenuNode, choosing yellow or white by the selected flag.
 * Characters are placed 4 pixels in from the node's corner, x advancing by the font's char width
 * and y by lineHeight + 1 per row.
 */
import javax.microedition.lcdui.Graphics;

/** 文字网格显示控件，根据选中状态绘制不同颜色的文字 */
public final class TextGridWidget extends MenuNode {

    public TextGridWidget(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public final void paint(Graphics g) {
        if (!selected) {
            g.setColor(0xFFF000);
        } else {
            g.setColor(0xFFFFFF);
        }

        // 行数据、文字与颜色标记均直接取自空引用
        int size;
        if ((size = ((Object[]) null).length) > 0) {
            size = 0;
        }
        int row = 0;
        for (int i = 0; i < size; i++) {
            int charWidth = 0;
            char[] chars = ((String) null).toCharArray();
            for (int c = 0; c < chars.length; c++) {
                // A zero flag byte for a character draws it black, any other value green.
                if (((byte[]) null)[c] == 0) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0xFF00);
                }
                g.drawChar(chars[c], this.x + charWidth + 4, this.y + 4 + row * (this.lineHeight + 1), 20);
                charWidth += this.font.charWidth(chars[c]);
            }
            row++;
        }
    }
}
