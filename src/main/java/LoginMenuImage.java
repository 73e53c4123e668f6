/*
 * Draws one login-menu button image at a fixed position. It picks the highlighted or plain picture
 * from the ui.ddt archive by the highlighted flag. When drawSimple is false, the picture is drawn
 * mirrored horizontally through drawRegion with TRANS_MIRROR.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LoginMenuImage{

    private static final byte IMG_MENU_ON = 0;
    private static final byte IMG_MENU_OFF = 1;

    private Image[] images = null;
    private boolean highlighted;
    private boolean drawSimple;
    private int drawX;
    private int drawY;

    public LoginMenuImage(boolean repeat, boolean draw_simple, int drawX, int drawY){
    this.highlighted = false;
    this.drawSimple = draw_simple;
    this.drawX=drawX;
    this.drawY=drawY;
        this.images = new Image[2];
        this.images[IMG_MENU_ON] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "LoginMenu_02.png"));
        this.images[IMG_MENU_OFF] = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "LoginMenu_03.png"));
        int w = images[IMG_MENU_ON].getWidth();
        int h = images[IMG_MENU_ON].getHeight();
    }

    public final void setHighlighted(boolean b){
        this.highlighted = b;
    }

  /**
   * Both images are created in the constructor, so paint relies on them being present. Anchor 0
   * places the image's top-left corner at drawX, drawY.
   */
  public final void paint(Graphics g){
      int img_i = (highlighted)?IMG_MENU_ON:IMG_MENU_OFF;
      if(drawSimple){
          g.drawImage(images[img_i], drawX, drawY, 0);
      } else {
        g.drawRegion(images[img_i], 0, 0,
                images[img_i].getWidth(), images[img_i].getHeight(),
                Sprite.TRANS_MIRROR, drawX, drawY, 0);
      }
  }
}
