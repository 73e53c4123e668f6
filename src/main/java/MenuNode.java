import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuNode{

    static Font font = null;
    static int lineHeight = ClientConfig.fontMetrics[Game.languageIndex][0];

    boolean selected;
    protected boolean[] enabled;

    private MenuNode node0, node1, node2, node3;
    int x, y, width, height;
    private int attributes;

    static final byte DIR_UP = 0;
    static final byte DIR_DOWN = 1;
    static final byte DIR_LEFT = 2;
    static final byte DIR_RIGHT = 3;

    public MenuNode(int x, int y, int width, int height){
    node3 = null;
    selected = false;
    enabled = new boolean[4]; //4 directions
    node0 = node1 = node2 = null;
    if(font == null)
        font = Game.fonts[1];
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.attributes = 0x8000000A;
            enabled[0] = enabled[1] = enabled[2] = enabled[3] = true;
    }

    public void setSelected(boolean b){
        this.selected = b;
    }

    public abstract void paint(Graphics g);

    public final void setAttributes(int v){
        this.attributes=v;
    }

    public final int getAttributes(){
        return attributes;
    }

    public final MenuNode navigate(byte dir){
        MenuNode n = this;
        if(dir == DIR_UP){
            if(node0 != null){
                setSelected(false);
                node0.setSelected(true);
                n = node0;
            }
        }else if(dir == DIR_DOWN){
            if(node1 != null){
                setSelected(false);
                node1.setSelected(true);
                n = node1;
            }
        }else if(dir == DIR_LEFT){
            if(node2 != null){
                setSelected(false);
                node2.setSelected(true);
                n = node2;
            }
        }else if(dir == DIR_RIGHT){
            if(node3 != null){
                setSelected(false);
                node3.setSelected(true);
                n = node3;
            }
        }
        return n;
    }

  public final void setNeighbor(MenuNode n, byte direction, boolean reverse){
      if(direction == DIR_UP) {
          node0 = n;
          if(reverse && n != null)
              n.node1 = this;
      }
      else if(direction == DIR_DOWN) {
          this.node1 = n;
          if(reverse && n != null)
              n.node0 = this;
      }
      else if(direction == DIR_LEFT) {
          this.node2 = n;
          if(reverse && n != null)
              n.node3 = this;
      }
      else if(direction == DIR_RIGHT) {
          this.node3 = n;
          if(reverse && n != null)
              n.node2 = this;
      }
  }

  public void clearNeighbors(){
      node0 = node1 = node2 = node3 = null;
  }

  public static void drawText(Graphics g, String txt, int x, int y, int alignment, int color){
      g.setColor(color);
      g.drawString(txt, x, y, alignment);
  }
}
