import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Container node that paints its children in insertion order and drives key navigation through the
 * shared static activeTab.
 */
public class ComponentGroup extends MenuNode {

    /**
     * Shared by every group; null disables handleKeys until a tab is set.
     */
    public static MenuNode activeTab = null;

    private Vector children = new Vector(4, 4);


    public ComponentGroup(int posX, int posY, int width, int height) {
        super(posX, posY, width, height);

        selected = false;
    }

    /**
     * Add a Child to this group
     *
     * @param compo The Child to add
     * @return TRUE if its ok and false if the Child is NULL
     */
    public final boolean addChild(MenuNode compo) {
        boolean retVal = false;
        if (compo != null) {
            children.addElement(compo);
            retVal = true;
        }

        return (retVal);
    }

    /**
     * Add some Children to this Element
     *
     * @param compos Childs to add, NULL entries are skipped
     */
    public final void addChildren(MenuNode[] compos) {
        if (compos != null) {
            // Null entries are skipped, so a null array or null slots add nothing.
            for (int i = 0; i < compos.length; i++) {
                if (compos[i] != null) {
                    children.addElement(compos[i]);
                }
            }
        }
    }

    /**
     * Assign consecutive indexes to a list of components, starting at indexOffset.
     * NULL entries are skipped and do not consume an index.
     *
     * @param components List of components
     */
    public static void assignIndexes(MenuNode[] components, int indexOffset) {
        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                if (components[i] != null) {
                    // The post-increment gives consecutive indexes only to non-null entries, e.g.
                    // offset 5 over {a, null, b} yields a=5, b=6.
                    components[i].setAttributes(indexOffset++);
                }
            }
        }
    }

    public void paint(Graphics g) {
        int elemCount = children.size();

        // Children painted later draw over earlier ones.
        for (int i = 0; i < elemCount; ++i) {
            ((MenuNode) children.elementAt(i)).paint(g);
        }
    }


    /**
     * Move the active tab according to the pressed direction key
     */
    public static void handleKeys() {
        if (activeTab != null) {
            // Only one direction is handled per call; keys are tested in the order 10, 12, 13, 11,
            // and a direction moves only if enabled for the current tab.
            if (Game.isKeyDown(10) && activeTab.enabled[DIR_UP]) {
                activeTab = activeTab.navigate(DIR_UP);
            } else
                if (Game.isKeyDown(12) && activeTab.enabled[DIR_DOWN]) {
                    activeTab = activeTab.navigate(DIR_DOWN);
                } else
                    if (Game.isKeyDown(13) && activeTab.enabled[DIR_RIGHT]) {
                        activeTab = activeTab.navigate(DIR_RIGHT);
                    } else
                        if (Game.isKeyDown(11) && activeTab.enabled[DIR_LEFT]) {
                            activeTab = activeTab.navigate(DIR_LEFT);
                        }
        }
    }


    /**
     * Clean up: releases the children and the active tab
     */
    public void clearNeighbors() {
        super.clearNeighbors();
        // The vector is set to null afterwards, so addChild or paint on this group will fail after
        // cleanup.
        children.removeAllElements();
        children = null;

        // Clearing the static tab affects every group, not just this one.
        activeTab = null;
    }
}
