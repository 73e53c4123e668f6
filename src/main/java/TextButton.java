/*
 * A menu button that paints a framed box with its label centred in it. When selected, it adds a
 * highlight box and draws the label in white over the black one. The label's pixel width is added
 * up character by character with the shared MenuNode font when the button is built. paint draws
 * only for visual state 0.
 */
import javax.microedition.lcdui.Graphics;

public final class TextButton extends MenuNode{

    private String label;
    private int textWidth;
    private byte visualState = 0;

    public TextButton(int x, int y, int width, int height, String label, byte visualState){
        super(x,y,width,height);
        this.textWidth=0;
        this.label=label;
        char[] chars = label.toCharArray();
        for(int i=0; i < chars.length; i++)
            textWidth+=font.charWidth(chars[i]);
    }

    public final void paint(Graphics g){
        switch(this.visualState){
            case 0:
            {
                //paint box
                DrawUtils.drawFramedBox(g, x, y, width, height, 0xA58D63, 0xD2B684);
                if(selected){
                    DrawUtils.drawFramedBox(g, x, y, width, height, 0xFFFFFF, 0xC38E04);
                }

                //paint label
                int offset_x=0;
                // Some labels are nudged 20 px to the left. The one label matched by exact text in
                // both tests ends at -10, because the second test overrides the first.
                if(label.startsWith("眼") || label.startsWith("头") || label.equals("保 存")){
                        offset_x = -20;
                }
                if(label.equals("保 存"))
                    offset_x = -10;
                // Centring: with width 100 and textWidth 40, the text starts at x+30 plus the
                // offset; the vertical position uses the shared lineHeight.
                drawText(g, label, x+((width - this.textWidth) >> 1)+offset_x, y+((height - MenuNode.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT, 0x000000);
               if(selected){
                    drawText(g, label, x+((width - this.textWidth) >> 1)+offset_x, y+((height - MenuNode.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
                }


            }
            break;
        }
    }
}
