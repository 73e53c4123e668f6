/*
 * Base for focusable menu widgets linked into a grid. Each node keeps a bounding box and up to
 * four neighbour links. navigate moves the selected flag to the neighbour in the requested
 * direction and returns the node that now has focus, or this node if no neighbour is set.
 * setNeighbor can link two nodes both ways at once, and subclasses supply paint. The first
 * constructor call takes the shared font from Game.fonts[1].
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuNode{

    static Font font = null;
    /**
     * Read once, when the class loads, from the font metrics for the Game.languageIndex in effect
     * at that time.
     */
    static int lineHeight = ClientConfig.fontMetrics[Game.languageIndex][0];

    boolean selected;
    protected boolean[] enabled;

    private MenuNode upNode, downNode, leftNode, rightNode;
    int x, y, width, height;
    private int attributes;

    static final byte DIR_UP = 0;
    static final byte DIR_DOWN = 1;
    static final byte DIR_LEFT = 2;
    static final byte DIR_RIGHT = 3;

    public MenuNode(int x, int y, int width, int height){
    rightNode = null;
    selected = false;
    // One flag per direction, indexed by the DIR constants and all set true; navigate does not
    // consult them.
    enabled = new boolean[4]; //4 directions
    upNode = downNode = leftNode = null;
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

    /**
     * A direction with no neighbour, or an unknown direction value, returns this node with its
     * selection unchanged.
     */
    public final MenuNode navigate(byte dir){
        MenuNode n = this;
        if(dir == DIR_UP){
            if(upNode != null){
                setSelected(false);
                upNode.setSelected(true);
                n = upNode;
            }
        }else if(dir == DIR_DOWN){
            if(downNode != null){
                setSelected(false);
                downNode.setSelected(true);
                n = downNode;
            }
        }else if(dir == DIR_LEFT){
            if(leftNode != null){
                setSelected(false);
                leftNode.setSelected(true);
                n = leftNode;
            }
        }else if(dir == DIR_RIGHT){
            if(rightNode != null){
                setSelected(false);
                rightNode.setSelected(true);
                n = rightNode;
            }
        }
        return n;
    }

  /**
   * With reverse set, also points n back at this node in the opposite direction: on node a,
   * setNeighbor(b, DIR_DOWN, true) sets a.down to b and b.up to a. Passing null clears only this
   * side, so the old neighbour keeps its back link.
   */
  public final void setNeighbor(MenuNode n, byte direction, boolean reverse){
      if(direction == DIR_UP) {
          upNode = n;
          if(reverse && n != null)
              n.downNode = this;
      }
      else if(direction == DIR_DOWN) {
          this.downNode = n;
          if(reverse && n != null)
              n.upNode = this;
      }
      else if(direction == DIR_LEFT) {
          this.leftNode = n;
          if(reverse && n != null)
              n.rightNode = this;
      }
      else if(direction == DIR_RIGHT) {
          this.rightNode = n;
          if(reverse && n != null)
              n.leftNode = this;
      }
  }

  public void clearNeighbors(){
      upNode = downNode = leftNode = rightNode = null;
  }

  public static void drawText(Graphics g, String txt, int x, int y, int alignment, int color){
      g.setColor(color);
      g.drawString(txt, x, y, alignment);
  }
}
