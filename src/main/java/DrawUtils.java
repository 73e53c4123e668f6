/*
 * Static drawing and resource helpers for an MIDP game. They load images and binary tables from
 * resources or byte arrays, draw digit strips, framed boxes, shadowed text and sprite lists, wrap
 * text into lines, and run small geometry tests. For sprites, loadFrameTable yields entries of
 * four values that drawSpriteList walks; each entry's first value picks a four-value source
 * rectangle in a flat table, and drawTransformedRegion draws that rectangle. The clip-based
 * drawing methods reset the clip to the full Game.screenWidth by Game.screenHeight area when done,
 * so a clip set by the caller is not kept. Loaders swallow exceptions and return empty tables,
 * null or partly filled arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Declared abstract with only static members, so it is used through the class name and never
 * instantiated.
 */
public abstract class DrawUtils 
{
    /**
     * Shared generator behind randomBelow.
     */
    private static Random random = new Random();

    /**
     * These values are the MIDP Sprite transform codes that Graphics.drawRegion accepts;
     * drawSpriteList maps its decoded orientation 0 to 7 onto them.
     */
    private static int TRANS_MIRROR_ROT270 = 4;
    private static int TRANS_MIRROR_ROT90 = 7;
    private static int TRANS_ROT270 = 6;
    private static int TRANS_ROT90 = 5;
    private static int TRANS_ROT180 = 3;
    private static int TRANS_NONE = 0;
    private static int TRANS_MIRROR_ROT180 = 1;
    public static int TRANS_MIRROR = 2;

    /**
     * Decompresses with a single read into a 32768-byte buffer and returns a copy trimmed to the
     * count that read reported, so at most 32768 bytes come back. An IOException leaves count at 0
     * and yields an empty array.
     */
    public static byte[] inflate(byte[] compressed)
    {      
        int count = 0;
        InflaterStream inflaterstream = null;
        ByteArrayInputStream bytearrayinputstream = null;
        byte buffer[] = new byte[32768];
        try
        {
            bytearrayinputstream = new ByteArrayInputStream(compressed);
            inflaterstream = new InflaterStream(bytearrayinputstream, compressed.length);
            count = inflaterstream.read(buffer);
        }
        catch(IOException exception)
        {
        }
        finally
        {
            // Both streams are closed whether or not the read succeeded, and errors from close are
            // ignored.
            if(inflaterstream != null)
            {
                try
                {
                    inflaterstream.close();
                }
                catch(Exception ex)
				{}
            }
            if(bytearrayinputstream != null)
            {
                try
                {
                    bytearrayinputstream.close();
                }
                catch(Exception ex)
				{}
            }
        }
        // count is what the read returned, so a read of -1 would make this array allocation
        // fail.
        byte result[] = new byte[count];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }

	/**
	 * Draws the decimal value of num centred horizontally on x from a strip image whose glyphs are
	 * 4 pixels wide, placed 5 pixels apart. The source column is digit times 4, so the strip holds
	 * 0 to 9 from the left. A negative num is drawn by its magnitude with no sign glyph.
	 */
	public static void drawDigits(Graphics g, Image image, int unused, int x, int y, int num, int k, boolean flag, int l)
	{
	    int h = image.getHeight();
	    int len = 1;

	    // Count the decimal digits without changing num
	    int temp = Math.abs(num);
	    // For example num 305 gives temp 305, 30, 3 and len 3; a single digit, or zero, keeps len
	    // 1.
	    while(temp > 9) {
	    	temp /= 10;
	        len++;
	    }

	    // Centers the number on x: each digit advances 5 pixels, so 3 digits start 8 pixels left
	    // of x (-15 >> 1 = -8 with arithmetic shift).
	    int xOffset = -len * 5 >> 1;

	    // Digits come off the least significant end, so the first pass draws the rightmost slot,
	    // len - 1.
	    for(int i2 = 0; i2 < len; i2++)
	    {
	        // The abs is needed because Java's remainder keeps the dividend's sign, e.g. -7 % 10
	        // is -7, which would give a negative source column.
	        int digit = Math.abs(num % 10);
	        num /= 10;

	        // Each digit glyph is 4 pixels wide in the strip
	        int srcX = digit << 2;
	        // With x 100 and len 3, the first pass (units digit) lands at 100 - 8 + 2 * 5 = 102,
	        // and the hundreds digit at 92.
	        drawClippedImage(g, image, xOffset + x + (len - 1 - i2) * 5, y, srcX, 0, 4, h, 20);
	    }
	}

    /**
     * Shows a w by h window of the image at (dstX, dstY). It clips to the destination rectangle
     * and draws the whole image shifted left by srcX, so only source columns srcX to srcX + w - 1
     * appear. The image is always drawn with anchor 20 (TOP | LEFT), so the window's top row is
     * the image's top row.
     */
    public static void drawClippedImage(Graphics g, Image image, int dstX, int dstY, int srcX, int srcY, int w, int h, int anchor)
    {
        g.setClip(dstX, dstY, w, h);
        // Draw the dest minus the source. If the source is 0, then this
        // will still draw correctly (for the same dest)
        g.drawImage(image, dstX - srcX, dstY, 20);
        // Restores the full-screen clip, discarding any clip the caller had set.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Integer.MIN_VALUE comes back unchanged and negative, because its negation overflows.
     */
    public static int abs(int x)
    {
        return x >= 0 ? x : -x;
    }

    /**
     * Appends text to lines as prefixed lines no wider than 220 pixels in Game.fonts[1], also
     * breaking at each newline. Each loop pass cuts one line off the front of text; the pass that
     * finds no break appends the rest and returns. The list keeps at most 20 lines, dropping the
     * oldest first. Empty text still adds one line holding only prefix.
     */
    public static void addWrappedText(Vector lines, String text, String prefix, int textColor)
    {
        String addedString = null;

        while(true) {
            Font font = Game.fonts[1];
            int maxLineWidth = 220;
            int indexNextWrapSearch = 0;
            int lineWidth = 0;

            int charsUntilMaxWidth = 0;

            // indexNextWrapSearch ends each pass as the index of the last character that fitted,
            // which is always i - 1 when the loop breaks at i > 0.
            for(int i = 0; i < text.length(); i++)
            {
                if(text.charAt(i) == '\n')
                {
                    if(i == 0)
                    {
                        // A leading newline gives charsUntilMaxWidth 1, which the step below turns
                        // into an empty line, and the newline is consumed.
                        charsUntilMaxWidth = indexNextWrapSearch + 1;
                        break;
                    }

                    // Here this equals i + 1, so the cut includes the newline, which is then left
                    // out of the stored line.
                    charsUntilMaxWidth = indexNextWrapSearch + 2;
                    break;
                }

                lineWidth += font.charWidth(text.charAt(i));

                if(lineWidth > maxLineWidth)
                {
                    // Cuts before the overflowing character. When even the first character is too
                    // wide, this still cuts one character, so each pass makes progress.
                    charsUntilMaxWidth = indexNextWrapSearch + 1;
                    break;
                }

                indexNextWrapSearch = i;
            }

            if (charsUntilMaxWidth != 0)
            {
                // For example "ab\ncd" breaks at index 2 with charsUntilMaxWidth 3, storing "ab"
                // and continuing with "cd".
                if (text.charAt(charsUntilMaxWidth - 1) == '\n')
                    addedString = text.substring(0, charsUntilMaxWidth - 1);
                else
                    addedString = text.substring(0, charsUntilMaxWidth);

                // Holds the list at 20 entries by removing the oldest before appending.
                if(lines.size() < 20)
                {
                    lines.addElement(prefix + addedString);
                }
                else
                {
                    lines.removeElementAt(0);
                    lines.addElement(prefix + addedString);
                }

                text = text.substring(charsUntilMaxWidth, text.length());
            }
            else
            {
                if(lines.size() < 20)
                {
                    lines.addElement(prefix + text);
                }
                else
                {
                    lines.removeElementAt(0);
                    lines.addElement(prefix + text);
                }
                return;
            }
        }
    }

    /**
     * Breaks s into lines whose pixel width fits clipWidth. A line ends at a newline or at the
     * character that would push it past clipWidth, with no search back for a word boundary. A
     * clipWidth of 0 returns s as the only line.
     */
    public static String[] wrapText(String s, int clipWidth, Font font)
    {
        if (clipWidth == 0) {
            String singleLineText[] = new String[1];
            singleLineText[0] = s;
            return singleLineText;
        }

        String wrappedLines[] = null;
        // Pad with two spaces so the final line is emitted.
        s = new String(s + "  ");
        int line_width = 0, wordStart = 0, i = 0;
        char c;
        int lineLength = s.length();
        Vector words = null;
        // Only the initial capacity is the width-based line estimate, growing by 4, so an estimate
        // of 0 is still valid.
        words = new Vector(font.stringWidth(s) / clipWidth, 4);
        int leftover_width = 0;

        while (i < lineLength) {
            // Advance until the line is full or a newline is found
            for (; i < lineLength && (c = s.charAt(i)) != '\n'; i++) {
                leftover_width = font.charWidth(c);

                // The test is strict, so a character that brings the width exactly to clipWidth
                // still fits.
                if ((line_width + leftover_width) > clipWidth) {
                    break;
                } else {
                    line_width += leftover_width;
                }

            }
            boolean breakAtChar = false;
            char charBreakAtChar = '\0';
            // A space or newline at the break is consumed and dropped. Any other character starts
            // the next line instead.
            if (i < lineLength) switch(s.charAt(i)) {
                case '\n':
                case ' ':
                    break;

                default:
                    breakAtChar = true;
                    charBreakAtChar = s.charAt(i);
                    break;
            }

            // An empty string is stored when nothing precedes the break, such as a newline right
            // after another break, which gives a blank line. The final line keeps the padding
            // spaces when they fit.
            words.addElement((i > wordStart) ? s.substring(wordStart, i) : "");
            i++;
            wordStart = i;
            // Steps wordStart back onto the carried character and seeds line_width with its width,
            // because i has already moved past it.
            if (breakAtChar) {
                wordStart--;
                line_width = font.charWidth(charBreakAtChar);
            } else {
                line_width = 0;
            }
        }

        wrappedLines = new String[words.size()];
        for (int j = 0; j < wrappedLines.length; j++) {
            wrappedLines[j] = (String) words.elementAt(j);
        }
        return wrappedLines;
    }

    /**
     * Returns a value from 0 up to i - 1 for positive i. The shift left and then logical shift
     * right clears the sign bit, so the dividend is 0 to 2^31 - 1. A zero divisor returns 0
     * instead of dividing. For negative i the remainder keeps the dividend's sign, giving 0 to |i|
     * - 1.
     */
    public static int randomBelow(int i)
    {
        if(i == 0)
        {
            return 0;
        }
        else
        {
            return ((random.nextInt() << 1) >>> 1) % i;
        }
    }

    /**
     * Returns null when Image.createImage throws IOException, for example when the resource is
     * missing.
     */
    public static Image loadImage(String path)
    {
        Image image = null;

        try
        {
            image = Image.createImage(path);
        }
        catch (IOException exception)
        {
        }

        return image;
    }

    /**
     * Reads from the resource at path, or from data when it is non-null. The layout is three ints,
     * a short count N, then 4N bytes, which come back as unsigned values 0 to 255. A missing
     * resource makes the first read fail, leaving the empty table. A short stream leaves the
     * values read so far, with zeros after them.
     */
    public static short[] loadShortTable(String path, byte[] data)
    {
        short table[] = new short[0];

        try
        {
            DataInputStream dataInputStream = null;

            if(data == null)
            {
                InputStream inputStream = DrawUtils.class.getResourceAsStream(path);
                dataInputStream = new DataInputStream(inputStream);
            }
            else
            {
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(byteInputStream);
            }

            // The three header ints are read only to move past them; their values are discarded.
            int i = dataInputStream.readInt();
            i = dataInputStream.readInt();
            i = dataInputStream.readInt();
            
            short tableSize = dataInputStream.readShort();
            // The count is a signed short, so a negative value makes this allocation throw, and
            // the catch returns the empty table.
            table = new short[tableSize << 2];

            for(int j = 0; j < tableSize << 2; j++)
            {
                // Masking with 0xFF turns each signed byte into 0 to 255.
                table[j] = (short)(dataInputStream.readByte() & 0xFF);
            }
        }
        catch(Exception exception)
        {
        }

        return table;
    }

    /**
     * Parses three ints, skips the number of bytes given by the second, then reads a short count
     * of tables. Each table has an unsigned byte entry count followed by four bytes per entry. The
     * first byte is unsigned and the other three are signed. drawSpriteList reads these as frame
     * index, flag bits, x offset and y offset.
     */
    public static short[][] loadFrameTable(String path, byte[] data)
    {
        short frameTable[][] = new short[0][0];

        try
        {
            DataInputStream dataInputStream = null;

            if(data == null)
            {
                InputStream inputStream = DrawUtils.class.getResourceAsStream(path);
                dataInputStream = new DataInputStream(inputStream);
            }
            else
            {
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(byteInputStream);
            }

            // The second header value is the size of the section to skip
            int k = dataInputStream.readInt();
            int skipSize = dataInputStream.readInt();
            int i1 = dataInputStream.readInt();
            dataInputStream.skip(skipSize);
            short num_frame_tables;
            frameTable = new short[num_frame_tables = dataInputStream.readShort()][];

            for(int j1 = 0; j1 < num_frame_tables; j1++)
            {
                // The entry count is unsigned, so a table holds at most 255 entries, which is 1020
                // shorts.
                frameTable[j1] = new short[(dataInputStream.readByte() & 0xFF) << 2];

                for(int j = 0; j < frameTable[j1].length; j += 4)
                {
                    frameTable[j1][j] = (short)(dataInputStream.readByte() & 0xFF);
                    // These three bytes keep their sign, so flags and offsets range from -128 to
                    // 127.
                    frameTable[j1][j + 1] = dataInputStream.readByte();
                    frameTable[j1][j + 2] = dataInputStream.readByte();
                    frameTable[j1][j + 3] = dataInputStream.readByte();
                }
            }
        }
        catch(Exception exception) { }

        return frameTable;
    }

    /**
     * Unlike loadFrameTable, the skip length here is the third header int, read right before the
     * skip. Each table that follows is an unsigned byte length and that many unsigned bytes.
     * Errors return whatever was built, starting from an empty array.
     */
    public static short[][] loadIndexTable(String path, byte[] data)
    {
        short indexTable[][] = new short[0][0];
        try{
            DataInputStream dataInputStream = null;
            if(data == null){
                dataInputStream = new DataInputStream(DrawUtils.class.getResourceAsStream(path));
            } else {
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
                dataInputStream = new DataInputStream(byteInputStream);
            }

            int num_tables = dataInputStream.readInt();
            num_tables = dataInputStream.readInt();
            dataInputStream.skip(dataInputStream.readInt());

            indexTable = new short[num_tables = dataInputStream.readShort()][];
            for(int j1 = 0; j1 < num_tables; j1++){
                indexTable[j1] = new short[dataInputStream.readByte() & 0xFF];
                for(int table_index=0; table_index < indexTable[j1].length; table_index++){
                    indexTable[j1][table_index] = (short)(dataInputStream.readByte() & 0xFF);
                }
            }
        }catch(Exception exception){}

        return indexTable;
    }

    public static void logArrayLength(short array[])
    {
        String debug = "" + array.length;
    }

    public static void logImageSize(Image image)
    {
        String debug = "image width" + image.getWidth();
        debug = "image height" + image.getHeight();
    }

    /**
     * Draws each four-short entry of spriteList, namely frame index, flags, x offset and y offset,
     * relative to (i_destX, i_destY). The source rectangle is read from frameTable at index times
     * 4 as x, y, width and height. When mirrored is true the whole list is flipped horizontally
     * about i_destX.
     */
    public static void drawSpriteList(Image image, Graphics graphics, short[] spriteList, short frameTable[], int i_destX, int i_destY, boolean mirrored)
    {

        int transformation = TRANS_NONE;

        int frame_x = 0, frame_y = 0;

        for(int i = 0; i < spriteList.length ; i+=4) {
            // Entries whose frame index is above 127 are skipped, as are entries with flag bit 0
            // set.
            if(spriteList[i] > 127)
                continue;

            if((spriteList[i + 1] & 1) != 0) {
                continue;
            }

            // Flag bit 3 is the mirror bit and bits 1 and 2 are a rotation code from 0 to 3. A set
            // mirror bit adds (1 + 1) << 1 = 4, so trans ranges from 0 to 7.
            int mirrorBit = (spriteList[i + 1] & 8) >> 3;
            int rotation = (spriteList[i + 1] & 6) >> 1;
            int trans = rotation;
            trans += (mirrorBit == 0 ? 0 : (mirrorBit + 1) << 1);

            trans = (trans == 8) ? 4 : trans;
            trans = (trans == 9) ? 5 : trans;

            // A horizontal flip maps 0 and 4 onto each other and each other code to 8 minus
            // itself. For example 1 (ROT270) becomes 7 (MIRROR_ROT90), and 2 becomes 6.
            if(mirrored) {
                if ((trans == 0) || (trans == 4)) {
                    trans = 4 - trans;
                } else {
                    trans = 8 - trans;
                }
            }

            // The frame index times 4 is where this entry's four rectangle values start in
            // frameTable; with index at most 127 the largest start is 508.
            int spriteSheetX = (spriteList[i] << 2); 
            int spriteSheetY = spriteSheetX+1;
            int sheetWidth = spriteSheetX+2;
            int sheetHeight = spriteSheetX+3;
            spriteSheetX = (short)spriteSheetX;
            spriteSheetY = (short)spriteSheetY;
            sheetWidth = (short)sheetWidth;
            sheetHeight = (short)sheetHeight;

            frame_x = frameTable[spriteSheetX];
            frame_y = frameTable[spriteSheetY];

            // Map the packed orientation to a drawing transform; rotated ones
            // occupy the frame height horizontally
            short flipWidth = frameTable[sheetWidth];
            switch(trans) {
                case 0:
                    transformation = TRANS_NONE;
                    flipWidth = frameTable[sheetWidth];
                    break;
                case 1:
                    transformation = TRANS_ROT270;
                    flipWidth = frameTable[sheetHeight];
                    break;
                case 2:
                    transformation = TRANS_ROT180;
                    flipWidth = frameTable[sheetWidth];
                    break;
                case 3:
                    transformation = TRANS_ROT90;
                    flipWidth = frameTable[sheetHeight];
                    break;
                case 4:
                    transformation = TRANS_MIRROR;
                    flipWidth = frameTable[sheetWidth];
                    break;
                case 5:
                    transformation = TRANS_MIRROR_ROT270;
                    flipWidth = frameTable[sheetHeight];
                    break;
                case 6:
                    transformation = TRANS_MIRROR_ROT180;
                    flipWidth = frameTable[sheetWidth];
                    break;
                case 7:
                    transformation = TRANS_MIRROR_ROT90;
                    flipWidth = frameTable[sheetHeight];
                    break;
                default:
                    break;
            }

            int destX, destY;
            if (mirrored) {
                // Mirrors the offset and shifts left by the drawn width so the right edge lands at
                // i_destX - dx. With dx 10, width 16 and i_destX 100, the unmirrored span 110 to
                // 126 becomes 74 to 90.
                destX = i_destX - (spriteList[i + 2] + flipWidth);
            } else {
                destX = i_destX + spriteList[i + 2];
            }

            destY = i_destY + spriteList[i + 3];

            // The unrotated width and height are passed on; drawTransformedRegion swaps them for
            // the clip when the transform is a quarter turn.
            drawTransformedRegion(graphics, image, frame_x, frame_y, frameTable[sheetWidth], frameTable[sheetHeight], destX, destY, transformation);
        }

        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

    }

    /**
     * Clips to the destination area and draws the source rectangle there with the given transform.
     * For the four quarter-turn transforms the clip is srcH wide and srcW tall, matching the
     * rotated result. TRANS_NONE draws the whole image offset by (-srcX, -srcY) and lets the clip
     * show only the region; every other transform goes through drawRegion.
     */
    public static void drawTransformedRegion(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int destX, int destY, int transform)
    {
        if (transform != TRANS_NONE &&
            transform != TRANS_MIRROR &&
            transform != TRANS_MIRROR_ROT180 &&
            transform != TRANS_ROT180) {

            if (transform == TRANS_ROT270 ||
                transform == TRANS_ROT90 ||
                transform == TRANS_MIRROR_ROT90 ||
                transform == TRANS_MIRROR_ROT270) {
                graphics.setClip(destX, destY, srcH, srcW);
            }
        } else {
            graphics.setClip(destX, destY, srcW, srcH);
        }

        if (transform == TRANS_NONE) {
            graphics.drawImage(image, destX - srcX, destY - srcY, 20);
        } else {
            graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, destX, destY, 20);
        }

        // Restores the full-screen clip for the caller.
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }


    /**
     * Draws the shadow first, one pixel right and down, so the foreground text covers it. Leaves
     * the Graphics colour set to foreground, and does nothing for null text.
     */
    public static void drawShadowedString(Graphics graphics, String text, int x, int y, int foreground, int shadow, int anchor)
    {
        if(text == null)
        {
            return;
        }

        graphics.setColor(shadow);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(foreground);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Decodes encoded image bytes. Any exception, including one from null data, returns null.
     */
    public static Image createImage(byte[] imageData)
    {
        Image image = null;

        try
        {
            image = Image.createImage(imageData, 0, imageData.length);
        }
        catch(Exception exception) { }

        return image;
    }

    /**
     * Computes a Cohen–Sutherland-style region code: 1 for below maxY, 2 for above minY, 4 for
     * right of maxX and 8 for left of minX. A result of 0 means the point lies inside the bounds,
     * edges included. For example (5, -3) against 0 to 10 on both axes gives 2.
     */
    public static int computeOutcode(int x, int y, int minX, int minY, int maxX, int maxY)
    {
        int outcode = 0;

        if(y > maxY)
        {
            outcode = 1;
        }

        if(y < minY)
        {
            outcode |= 2;
        }

        if(x > maxX)
        {
            outcode |= 4;
        }

        if(x < minX)
        {
            outcode |= 8;
        }

        return outcode;
    }

    public static boolean rectsIntersect(int rect1_x, int rect1_y, int rect1_width, int rect1_height, int rect2_x, int rect2_y, int rect2_width, int rect2_height)
    {
        // The comparisons are strict, so rectangles that only touch edges count as intersecting.
        // For example (0, 0, 10, 10) and (10, 0, 5, 5) returns true.
        if(rect1_x > rect2_x + rect2_width || rect1_x + rect1_width < rect2_x || rect1_y > rect2_y + rect2_height || rect1_y + rect1_height < rect2_y)
        {
            return false;
        }

        // Didn't pass test, assume they intersect
        else {
            return true;
        }
    }

    /**
     * Splits base_s into lines of at most maxGlyphCount positions. A position is one character
     * plus the next one when that one is ASCII, so "abcd" with maxGlyphCount 1 gives "ab" and
     * "cd". A backslash is never copied into the output. A two-character "\n" sequence ends a line
     * early. maxGlyphCount must be non-zero because it divides maxStrWidth. Empty input returns an
     * empty array.
     */
    public static String[] splitEscapedText(int maxGlyphCount, String base_s, int maxStrWidth)
    {
        // Treat a null string as empty
        if(base_s == null) {
            base_s = "";
        }

        char[] arrChars = base_s.toCharArray();

        Vector arrSplitStrings = null;

        // Width available per glyph
        int glyphStrWidth = (maxStrWidth / maxGlyphCount);


        arrSplitStrings = new Vector(3, 1);

        String finalString = "";
        int my_pos = 0;
        int i;
        for (i = 0; i < arrChars.length; i++) {
            boolean flush = false;
            if (arrChars[i] != '\\') {
                finalString += arrChars[i];
                // The pairing consumes the second character; if it is a backslash it is not
                // copied, but it stays at i so the escape check below can see it.
                if (i < arrChars.length - 1 && arrChars[i + 1] < 128) {
                    i++;
                    if (arrChars[i] != '\\') {
                        finalString += arrChars[i];
                    }
                }
            }

            my_pos++;

            // Reaching the last character flushes the partial line so it is not lost.
            if (i == arrChars.length - 1) {
                flush = true;
            }

            if (my_pos >= maxGlyphCount) {
                flush = true;
            }

            // An escaped "\n" sequence ends the current line
            if (i < arrChars.length - 2 && arrChars[i ] == '\\' && arrChars[i + 1] == 'n')
            {
                flush = true;
                i++;
            }

            if(flush)
            {
                arrSplitStrings.addElement(finalString);
                finalString = "";
                my_pos = 0;
            }
            
        }

        String returnSplitText[] = new String[arrSplitStrings.size()];
        for (i = 0; i < returnSplitText.length; i++) {
            returnSplitText[i] = (String) arrSplitStrings.elementAt(i);
        }

        return returnSplitText;
    }

    /**
     * The comparisons are strict, so points on any edge are outside. For example (0, 5) against a
     * rectangle at (0, 0) of size 10 by 10 returns false.
     */
    public static boolean pointInRect(int pointX, int pointY, int rectX, int rectY, int width, int height) {
        if(pointX > rectX && pointX < rectX + width &&
                pointY > rectY && pointY < rectY + height) {
            return true;
        } else {
            return false;
        }
    }

    
    // Draws a box with clipped corners; when both colors match it is drawn solid.
    public static void drawFramedBox(Graphics g, int rectX, int rectY, int width, int height, int frameColor, int fillColor) {
        g.setColor(frameColor);

        // When the colours differ, the frame is drawn as lines that leave out the four outer
        // corner pixels, and the fill goes in between. The side lines are drawn after the fill so
        // the border stays in frameColor. For the fill rectangle to have positive height, height
        // must be over 4.
        if(fillColor != frameColor) {
            // Top
            g.drawLine(rectX + 1, rectY, rectX + width - 2, rectY);
            // Top left corner
            g.drawLine(rectX, rectY + 1, rectX + 1, rectY + 1);
            // Top right corner
            g.drawLine(rectX + width - 1, rectY + 1, rectX + width - 2, rectY + 1);

            g.setColor(fillColor);
            // Top fill
            g.drawLine(rectX + 2, rectY + 1, rectX + width - 3, rectY + 1);
            // Bottom fill
            g.drawLine(rectX + 2, rectY + height - 2, rectX + width - 3, rectY + height - 2);
            // Full fill
            g.fillRect(rectX + 1, rectY + 2, width - 2, height - 4);

            g.setColor(frameColor);
            // Left
            g.drawLine(rectX, rectY + 1, rectX, rectY + height - 2);
            // Right
            g.drawLine(rectX + width - 1, rectY + 1, rectX + width - 1, rectY + height - 2);
            // Bottom left corner
            g.drawLine(rectX, rectY + height - 2, rectX + 1, rectY + height - 2);
            // Bottom right corner
            g.drawLine(rectX + width - 1, rectY + height - 2, rectX + width - 2, rectY + height - 2);
            // Bottom
            g.drawLine(rectX + 1, rectY + height - 1, rectX + width - 2, rectY + height - 1);
        } else {
            // Center
            g.fillRect(rectX + 1, rectY, width - 2, height);
            // Left
            g.drawLine(rectX, rectY + 1, rectX, rectY + height - 2);
            // Right
            g.drawLine(rectX + width - 1, rectY + 1, rectX + width - 1, rectY + height - 2);
        }
    }
    
    /**
     * Reads one entry from a packed resource. Its layout is a UTF signature, an int entry count,
     * then a UTF name and int size for each entry, followed by the entries' data back to back in
     * directory order. Returns null on a wrong signature or an unknown name. For entries a(10),
     * b(20) and c(5), asking for b gives offset 10 and length 20. A failure after allocation
     * returns the array as read so far.
     */
    public static byte[] readPackedEntry(String filename, String entryName)
    {
        int fileOffset = 0;
        int fileLength = -1;

        byte result[] = null;
        
        try
        {
            InputStream inputStream = DrawUtils.class.getResourceAsStream(filename);
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            String fileSignature = null;
            fileSignature = dataInputStream.readUTF();

            if(fileSignature.compareTo("ddt1") != 0)
            {
                return null;
            }

            int entries = dataInputStream.readInt();

            for(int i = 0; i < entries; i++)
            {
                String fileName = dataInputStream.readUTF();
                int fileSize = dataInputStream.readInt();

                // With duplicate names, the offset stops growing at the first match, but
                // fileLength takes the size of the last match.
                if(entryName.compareTo(fileName) == 0)
                    fileLength = fileSize;

                if(fileLength == -1) {
                    fileOffset += fileSize;
                }
            }

            if(fileLength == -1)
            {
                return null;
            }

            result = new byte[fileLength];
            // The skip starts from the end of the directory, so offset 0 is the first byte after
            // it.
            dataInputStream.skip(fileOffset);
            dataInputStream.readFully(result);
            dataInputStream.close();
        }
        catch(Exception exception) { }
        return result;
    }

    /**
     * Tests against the view rectangle at the camera scroll position with screen size; a rectangle
     * that only touches the view's edge counts as on screen.
     */
    public static boolean isOnScreen(int particleX, int particleY, int particleWidth, int particleHeight)
    {
        return rectsIntersect(particleX, particleY, particleWidth, particleHeight, Camera.getInstance().scrollX, Camera.getInstance().scrollY, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Reads num_index_entries rows of 4 bytes each from dataReader. Any failure, including a
     * negative count, returns null rather than a partial matrix.
     */
    public static byte[][] readByteMatrixFromReader(DataBuffer dataReader, int num_index_entries, int num_columns)
    {
        byte matrix[][] = null;
        try
        {
            matrix = new byte[num_index_entries][4];
            for(int i = 0; i < num_index_entries; i++)
            {
                for(int j = 0; j < 4; j++)
                {
                    matrix[i][j] = dataReader.readByte();
                }
            }
        }
        catch(Exception e)
        {
            matrix = null;
        }
        return matrix;
    }

    /**
     * Same as readByteMatrixFromReader but reads from a DataInputStream; any failure returns null.
     */
    public static byte[][] readByteMatrix(DataInputStream dataInput, int num_index_entries, int num_columns)
    {
        byte matrix[][] = null;
        try
        {
            matrix = new byte[num_index_entries][4];
            for(int i = 0; i < num_index_entries; i++)
            {
                for(int j = 0; j < 4; j++)
                {
                    matrix[i][j] = dataInput.readByte();
                }
            }
        }
        catch(Exception e)
        {
            matrix = null;
        }
        return matrix;
    }

    /**
     * Reads num bytes from dataReader; any failure, including a negative num, returns null, so
     * callers get all values or none.
     */
    public static byte[] readBytesFromReader(DataBuffer dataReader, int num)
    {
        byte list[] = null;
        try
        {
            list = new byte[num];
            for(int i = 0; i < num; i++)
            {
                list[i] = dataReader.readByte();
            }
        }
        catch(Exception e)
        {
            list = null;
        }
        return list;
    }

    /**
     * Reads num shorts from dataReader; any failure returns null instead of a partial array.
     */
    public static short[] readShortsFromReader(DataBuffer dataReader, int num)
    {
        short list[] = null;
        try
        {
            list = new short[num];
            for(int i = 0; i < num; i++)
            {
                list[i] = dataReader.readShort();
            }
        }
        catch(Exception e)
        {
            list = null;
        }
        return list;
    }

    /**
     * Reads num signed bytes from the stream; any failure, including a negative num or an early
     * end, returns null.
     */
    public static byte[] readBytes(DataInputStream dataInput, int num)
    {
        byte list[] = null;
        try
        {
            list = new byte[num];
            for(int i = 0; i < num; i++)
            {
                list[i] = dataInput.readByte();
            }
        }
        catch(Exception e)
        {
            list = null;
        }
        return list;
    }

    /**
     * Reads num shorts, each big-endian over two bytes as DataInputStream defines; any failure
     * returns null.
     */
    public static short[] readShorts(DataInputStream dataInput, int num)
    {
        short list[] = null;
        try
        {
            list = new short[num];
            for(int i = 0; i < num; i++)
            {
                list[i] = dataInput.readShort();
            }
        }
        catch(Exception e)
        {
            list = null;
        }
        return list;
    }

    /**
     * Widens each signed byte into a short, keeping its sign; any failure returns null.
     */
    public static short[] readSignedBytesAsShorts(DataInputStream dataInput, int num)
    {
        short list[] = null;
        try
        {
            list = new short[num];
            for(int i = 0; i < num; i++)
            {
                // Bytes keep their sign, so they read as -128..127, unlike the masked loaders
                // above.
                list[i] = dataInput.readByte();
            }
        }
        catch(Exception e)
        {
            list = null;
        }
        return list;
    }

    /**
     * Same widening as readSignedBytesAsShorts, reading from dataReader; values keep their sign
     * and any failure returns null.
     */
    public static short[] readSignedBytesAsShortsFromReader(DataBuffer dataReader, int num)
    {
        short list[] = null;
        try
        {
            list = new short[num];
            for(int i = 0; i < num; i++)
            {
                list[i] = dataReader.readByte();
            }
        }
        catch(Exception e)
        {
            list = null;
        }
        return list;
    }

}
