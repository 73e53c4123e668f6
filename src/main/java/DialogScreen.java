/*
 * Full-screen dialog container that paints a background chosen by mode, then its child components,
 * then optional confirm and back buttons along the bottom edge. Static show moves the selection
 * shared by all ComponentGroups from one MenuNode to another, and setParent links one dialog to
 * the dialog below it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen extends ComponentGroup
{
  private Image topBackground;
  private Image bottomBackground;
  /**
   * 0 paints a fill colour plus top and bottom images; 1 paints a plain fill over the group
   * bounds. Any other mode paints no background.
   */
  private byte mode;
  private int bgColor;
  private boolean showConfirm;
  private boolean showBack;
  private TextButton2 confirmButton;
  private TextButton2 backButton;
  private DialogScreen parentScreen;

  public DialogScreen(int x, int y, int w, int h, byte mode, boolean showConfirm, boolean showBack)
  {
    super(x, y, w, h);
    this.mode = mode;
    this.showConfirm = showConfirm;
    this.showBack = showBack;
    // Both buttons are 48 by 28, placed 4 pixels above the screen bottom and 6 pixels in from the
    // left and right edges.
    this.confirmButton = new TextButton2(6, Game.screenHeight - 4 - 28, 48, 28, "确 认", 0, (byte)4, TextButton2.ALIGN_CENTER_CENTER, true);
    this.backButton = new TextButton2(Game.screenWidth - 48 - 6, Game.screenHeight - 4 - 28, 48, 28, "返 回", 0, (byte)5, TextButton2.ALIGN_CENTER_CENTER, true);
    if (this.topBackground == null) {
      this.topBackground = DrawUtils.loadImage("/Background_Up.png");
    }
    if (this.bottomBackground == null) {
      this.bottomBackground = DrawUtils.loadImage("/Background_Down.png");
    }
    switch (this.mode){
    case 0:
      bgColor=15723229;
      break;
    case 1:
      bgColor=0x000000;break;
    default:
      break;
    }
  }

  public final void paint(Graphics g)
  {
   switch (this.mode){
   case 0:
   g.setColor(bgColor);
   g.fillRect(0, 0, width, height);
      g.drawImage(this.topBackground, 0, 0, 0);
      g.drawImage(this.bottomBackground, 0, Game.screenHeight - this.bottomBackground.getHeight(), 0);
      break;
   case 1:
      g.setColor(bgColor);
    		  g.fillRect(x, y, width, height);
      break;
    }
    		
    // Children are painted after the background and before the buttons, so the buttons are drawn
    // on top of everything else.
    super.paint(g);
    if (this.showConfirm) {
    	this.confirmButton.paint(g);
    }
    if (this.showBack) {
    	this.backButton.paint(g);
    }
  }

  /**
   * Deselects the previously active node before selecting the new one, so only one node stays
   * selected.
   */
  public static void show(MenuNode node)
  {
    if (ComponentGroup.activeTab != null)
      ComponentGroup.activeTab.setSelected(false);
    ComponentGroup.activeTab = node;
    node.setSelected(true);
  }

  /**
   * Clearing the parent reselects the active tab, giving focus back to the shared selection.
   */
  public final void setParent(DialogScreen parent) {
    if (parent != null) {
      this.parentScreen = parent;
    } else {
      this.parentScreen = null;
      if (ComponentGroup.activeTab != null)
        ComponentGroup.activeTab.setSelected(true);
    }
  }

  public final DialogScreen getParent() {
    return this.parentScreen;
  }

  /**
   * Drops the images, buttons and parent link, then requests garbage collection; paint needs these
   * images and buttons again afterwards.
   */
  public final void clearNeighbors()
  {
    super.clearNeighbors();
    this.topBackground = null;
    this.bottomBackground = null;
    this.confirmButton = null;
    this.backButton = null;
    this.parentScreen = null;
    System.gc(); } 
}
