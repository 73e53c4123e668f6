/*
 * Slot on the role-selection screen. It shows either an existing PlayerCharacter (preview pose,
 * name, level and profession) or an add icon labelled "创建角色". Being selected or highlighted
 * changes the header colours and text colour, and setHighlighted also switches the preview pose.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoleCreateSlot extends MenuNode
{
  private PlayerCharacter roleInfo = null;
  public boolean hasRole;
  private Image addIcon;
  private boolean highlighted;
  private int frame;

  public RoleCreateSlot(int x, int y, int width, int height, PlayerCharacter role)
  {
    // Only x comes from the caller; y is always 52 and the size is always 97 by 103.
    super(x, 52, 97, 103);
    hasRole = role != null;
    if (this.hasRole) {
      roleInfo = role;
      // Idle pose: hair variant 2 uses frame 2, all others use frame 4. setHighlighted switches to 7
      // or 3 while the slot is highlighted.
      frame = roleInfo.hairVariant == 2 ? 2 : 4;
    }else{
      addIcon = DrawUtils.createImage(DrawUtils.readPackedEntry("/ui.ddt", "gridrole.png"));
    }
    highlighted = false;
  }

  public final void paint(Graphics g)
  {
    // Outer frame, then an inner panel, a 22-pixel header strip and an 18-pixel footer strip, each
    // inset by 2 or 4 pixels.
    DrawUtils.drawFramedBox(g, x, y, width, height, 8280145, 10457197);
    if (this.hasRole) {
      DrawUtils.drawFramedBox(g, x + 2, y + 2, width - 4, height - 4, 8280145, 15392964);
      // The header uses the light colours while the slot is either selected or highlighted.
      if(!(selected || highlighted))
      DrawUtils.drawFramedBox(g, x + 4, y + 4, width - 8, 22, 12629402, 12629402);
      else
      DrawUtils.drawFramedBox(g, x + 4, y + 4, width - 8, 22, 16777215, 12815876);
      DrawUtils.drawFramedBox(g, x + 4, y + height - 4 - 18, width - 8, 18, 13809284, 13809284);
      // Preview is centred one pixel left of the middle, with its base 25 pixels above the bottom
      // edge.
      this.roleInfo.drawPreview(g, x + (width >> 1) - 1, y + height - 25, this.frame);
      g.setColor(0);
      // Anchor 33 (horizontal centre, bottom) puts the name's baseline 3 pixels above the slot
      // bottom.
      g.drawString(this.roleInfo.displayName, x + (width >> 1) - 1, y + height - 7 + 4, 33);
      g.setColor((this.selected) || (this.highlighted) ? 16777215 : 0);
      g.drawString(new StringBuffer().append(this.roleInfo.level).append("级　").append(PlayerCharacter.getProfessionName(this.roleInfo.avatarVariant)).toString(), x + (width >> 1), y + 7, 17);
      return;
    }
    // Only slots without a role reach here, because the role branch returns.
    DrawUtils.drawFramedBox(g, x + 2, y + 2, width - 4, height - 4, 8280145, 12629402);
    if(!(this.selected || this.highlighted))
    DrawUtils.drawFramedBox(g, x + 4, y + 4, width - 8, 22, 15392964, 12629402);
    else
    DrawUtils.drawFramedBox(g, x + 4, y + 4, width - 8, 22, 16777215, 12815876);
    DrawUtils.drawFramedBox(g, x + 4, y + height - 4 - 18, width - 8, 18, 15392964, 12629402);
    // Draws the add icon bottom-centred, 26 pixels above the slot bottom.
    g.drawImage(this.addIcon, x + (width >> 1) - 1, y + height - 26, 33);
    g.setColor(!(this.selected || this.highlighted) ? 0 : 16777215);
    g.drawString("创建角色", x + (this.width >> 1) - 1, y + 7, 17);
  }

  /**
   * Changes the preview pose only when a role is shown; an empty slot only records the flag.
   */
  public final void setHighlighted(boolean value) {
    this.highlighted = value;
    if (this.hasRole)
      if (this.highlighted)
        this.frame = (this.roleInfo.hairVariant == 2 ? 7 : 3);
      else
        this.frame = (this.roleInfo.hairVariant == 2 ? 2 : 4);
  }

  public final void clearNeighbors()
  {
    this.roleInfo = null;
    this.addIcon = null;
  }
}
