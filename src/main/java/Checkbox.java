/*
 * Draws a checkbox menu item as a framed square, with a check image inside when the flag is set;
 * the flag is changed only through setChecked and read through isChecked.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Checkbox extends MenuNode {
   private Image checkImage;
   private boolean checked;
   private byte state;

   public Checkbox(int x, int y, int width, int height, boolean checked, byte style) {
      super(x, y, width, height);
      this.checked = checked;
      this.state = 0;
      // Each instance decodes its own copy of the check image from the UI archive.
      this.checkImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "checkbox.png"));
   }

   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         // An outer white frame, then an inner frame inset by 2 pixels on each side.
         DrawUtils.drawFramedBox(graphics, this.x, this.y, this.width, this.height, 16777215, 16777215);
         DrawUtils.drawFramedBox(graphics, this.x + 2, this.y + 2, this.width - 4, this.height - 4, 10849635, 13809284);
         if(this.checked) {
            // Anchor 20 is TOP|LEFT, so the image's corner sits 3 pixels right and 4 down from the
            // box corner, inside the inner frame.
            graphics.drawImage(this.checkImage, this.x + 4 - 1, this.y + 4, 20);
         }
      default:
      }
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
   }

   public final boolean isChecked() {
      return this.checked;
   }

   /**
    * Drops the check image reference so it can be reclaimed.
    */
   public final void clearNeighbors() {
      this.checkImage = null;
   }
}
