/*
 * Paints a rectangle at the node's bounds in one of three ways chosen by mode: a framed box with
 * both a border and a fill colour, a framed box with fill only, or a plain filled rectangle.
 */
import javax.microedition.lcdui.Graphics;

/** 带边框的颜色矩形控件 */
public final class ColorRectWidget extends MenuNode {
    private int borderColor = 0x3B376A;
    private int fillColor = 0xEAE0C4;
    private int mode = 0;

    public ColorRectWidget(int x, int y, int width, int height, int border, int fill, int mode) {
        super(x, y, width, height);
        this.mode = 1;
        switch (this.mode) {
            case 1: {
                this.borderColor = border;
                this.fillColor = fill;
                break;
            }
            case 0: {
                this.fillColor = fill;
            }
        }
    }

    /**
     * Mode 1 passes both stored colours to DrawUtils.drawFramedBox, mode 0 passes -1 in the border
     * argument, and mode 2 fills with g.fillRect alone; any other mode draws nothing.
     */
    public final void paint(Graphics g) {
        switch (this.mode) {
            case 1: {
                DrawUtils.drawFramedBox(g, this.x, this.y, this.width, this.height, this.fillColor, this.borderColor);
                break;
            }
            case 0: {
                DrawUtils.drawFramedBox(g, this.x, this.y, this.width, this.height, this.fillColor, -1);
                break;
            }
            case 2: {
                g.setColor(this.fillColor);
                g.fillRect(this.x, this.y, this.width, this.height);
            }
        }
    }

}
