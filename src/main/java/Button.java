import javax.microedition.lcdui.Graphics;

/**
 * On-canvas text field of the account and role screens. Digit keys type like a phone keypad: the
 * same key again within a second changes the last character, another key or a pause adds a new
 * one. Mode 0 takes letters and digits, mode 1 the same shown as '*', mode 2 digits only.
 */
public final class Button extends MenuNode {

    private static final String[] KEY_CHARS = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    private int maxLength;
    private byte mode;
    private String text;
    private int lastKey = -1;
    private int tapIndex;
    private long lastTime;

    public Button(int x, int y, int width, int height, int maxLength, byte mode, String text) {
        super(x, y, width, height);
        this.maxLength = maxLength;
        this.mode = mode;
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    /** Types the characters of digit key 0-9. */
    public final void typeKey(int key) {
        long now = System.currentTimeMillis();
        if (mode != 2 && key == lastKey && now - lastTime < 1000 && text.length() > 0) {
            tapIndex = (tapIndex + 1) % KEY_CHARS[key].length();
            text = text.substring(0, text.length() - 1) + KEY_CHARS[key].charAt(tapIndex);
        } else if (text.length() < maxLength) {
            tapIndex = 0;
            text = text + (mode == 2 ? (char) ('0' + key) : KEY_CHARS[key].charAt(0));
        } else {
            return;
        }
        lastKey = key;
        lastTime = now;
    }

    /** The clear key: removes the last character. */
    public final void deleteLast() {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        lastKey = -1;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void paint(Graphics g) {
        DrawUtils.drawFramedBox(g, x, y, width, height, selected ? 0xC38E04 : 0xA58D63, 0xEAE0C4);
        String shown = text;
        if (mode == 1) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        drawText(g, shown, x + 4, y + ((height - MenuNode.lineHeight) >> 1), Graphics.TOP | Graphics.LEFT, 0x000000);
    }
}
