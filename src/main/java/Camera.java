/*
 * Keeps the single tile-map view. It reads a map's tile grid, collision grid and moving platforms
 * into static arrays, from a resource file or from a byte array. It draws the visible tiles either
 * through two alternating off-screen buffers or cell by cell, and it answers collision queries in
 * map pixels, with 16 pixels to a cell. getInstance builds the one Camera and links it to the
 * current player; loadMap or loadMapData must fill the grids before paint, paintArea or the
 * collision checks use them. update moves the platforms each tick and drags the player with the
 * platform chosen by findPlatformAt. release drops all static state, so the next getInstance
 * starts fresh.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Camera {
    public static Camera instance = null;
    /**
     * Set from the first boolean of the map data; it picks drawCompactTile's bit layout over
     * drawTile's.
     */
    private static boolean compactTiles = false;
    /**
     * Holds whichever of bufferA and bufferB was drawn last; null makes the next buffered paint
     * start from bufferA with no source buffer.
     */
    private static DoubleBuffer frontBuffer;
    private static DoubleBuffer bufferA;
    private static DoubleBuffer bufferB;
    /**
     * Written only by findPlatformAt on a hit; a miss leaves the previous selection in place.
     */
    public static int selectedPlatformIndex;
    public static MapTile selectedPlatform;
    /**
     * Indexed [row][column], with one packed short per 16-pixel cell; the bit layout depends on
     * compactTiles.
     */
    private static short[][] tiles;
    /**
     * Same shape as tiles; a negative byte marks a solid cell, and bit 3 is the flag read by
     * getTileFlag.
     */
    private static byte[][] collision;
    private static boolean buffered;
    public static int rows;
    public static int columns;
    public static Image tileImage;
    public static Image overlayImage;
    private static MapTile[] platforms;
    private int screenX;
    private int screenY;
    /**
     * Map pixel at the view's left edge, kept inside the map by setCamera.
     */
    public int scrollX;
    public int scrollY;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * View size in pixels, equal to the buffer size; paint and setCamera both read it.
     */
    private int viewWidth;
    private int viewHeight;
    private int mapWidth;
    private int mapHeight;

    /**
     * Private, so getInstance is the only way in. resetLayers runs first to drop any front buffer,
     * and then buffering is switched back on. The buffers are screen-wide and 72 pixels shorter
     * than the screen; existing buffers are kept, since only release nulls them.
     */
    private Camera() {
        resetLayers();
        buffered = true;
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = Game.screenWidth;
        this.clipHeight = Game.screenHeight;
        this.bufferWidth = Game.screenWidth;
        this.bufferHeight = Game.screenHeight - 72;
        this.viewWidth = this.bufferWidth;
        this.viewHeight = this.bufferHeight;
        this.screenX = 0;
        this.screenY = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        if (bufferA == null) {
            bufferA = DoubleBuffer.create(this, this.bufferWidth, this.bufferHeight);
        }
        if (bufferB == null) {
            bufferB = DoubleBuffer.create(this, this.bufferWidth, this.bufferHeight);
        }
        // The player holds this reference, so each Camera built after release relinks itself here.
        Game.instance.currentPlayer.camera = this;
    }

    /**
     * Creates the shared camera lazily; release sets instance back to null, so the next call
     * builds a new one.
     */
    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final int getMapWidth() {
        return this.mapWidth;
    }

    /**
     * Game flag 20 gates the tile layer and flag 21 the platforms, which are drawn after the tiles
     * so they appear on top.
     */
    public final void paint(Graphics graphics) {
        if (Game.instance.getFlag(20)) {
            // A buffer bound to a different Camera is rebound and redrawn with no source buffer,
            // so it shows this camera's view.
            if (bufferA != null && bufferA.getCamera() != this) {
                bufferA.setCamera(this);
                bufferA.drawScrolled(null, this.scrollX, this.scrollY);
            }
            if (bufferB != null && bufferB.getCamera() != this) {
                bufferB.setCamera(this);
                bufferB.drawScrolled(null, this.scrollX, this.scrollY);
            }
            if (buffered) {
                if (tileImage != null && tiles != null) {
                    // Alternate between the two buffers, each drawn from the previous one
                    if (frontBuffer == null) {
                        // With no front buffer yet, bufferA is drawn without a source buffer.
                        bufferA.drawScrolled(null, this.scrollX, this.scrollY);
                        frontBuffer = bufferA;
                    } else if (frontBuffer == bufferA) {
                        bufferB.drawScrolled(bufferA, this.scrollX, this.scrollY);
                        frontBuffer = bufferB;
                    } else {
                        bufferA.drawScrolled(bufferB, this.scrollX, this.scrollY);
                        frontBuffer = bufferA;
                    }
                    // The clip limits the copy to the clip rectangle and is put back to the full
                    // screen afterwards, so later drawing is not cut; anchor 20 is TOP|LEFT.
                    graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                    graphics.drawImage(frontBuffer.getImage(), this.screenX, this.screenY, 20);
                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                }
            } else {
                // The unbuffered path draws each visible cell straight to graphics. Example:
                // scrollX 40 and viewWidth 240 give columns 2 to 17 (lastColumn 18 is exclusive),
                // and the first tile starts at x = 32 - 40 = -8, half hidden on the left.
                int left = this.scrollX;
                int top = this.scrollY;
                int width = this.viewWidth;
                int height = this.viewHeight;
                int firstColumn = left / 16;
                int lastColumn = ((left + width) / 16) + 1;
                int firstRow = top / 16;
                int lastRow = ((top + height) / 16) + 1;
                // Clamping keeps both loops inside the tiles array when the view runs past a map
                // edge.
                if (firstColumn < 0) {
                    firstColumn = 0;
                }
                if (lastColumn > columns) {
                    lastColumn = columns;
                }
                if (firstRow < 0) {
                    firstRow = 0;
                }
                if (lastRow > rows) {
                    lastRow = rows;
                }
                // Turns the first row's map y into screen y by removing the scroll and adding the
                // view's screen offset.
                int drawY = (firstRow << 4) - this.scrollY + this.screenY;
                for (int row = firstRow; row < lastRow; row++) {
                    int drawX = (firstColumn << 4) - this.scrollX + this.screenX;
                    for (int column = firstColumn; column < lastColumn; column++) {
                        short tile = tiles[row][column];
                        if (compactTiles) {
                            drawCompactTile(graphics, tile, drawX, drawY, false);
                        } else {
                            drawTile(graphics, tile, drawX, drawY, false);
                        }
                        drawX += 16;
                    }
                    drawY += 16;
                }
            }
        }
        if (Game.instance.getFlag(21)) {
            if (platforms != null) {
                for (int i = 0; i < platforms.length; i++) {
                    platforms[i].draw(graphics);
                }
            }
        }
    }

    /**
     * Draws the cells covering a map-space rectangle, with the same clamping as paint. Positions
     * ignore screenX and screenY, so tiles land relative to the graphics origin; tiles must
     * already be loaded.
     */
    public final void paintArea(Graphics graphics, int x, int y, int width, int height) {
        int firstColumn = x / 16;
        int lastColumn = ((x + width) / 16) + 1;
        int firstRow = y / 16;
        int lastRow = ((y + height) / 16) + 1;
        if (firstColumn < 0) {
            firstColumn = 0;
        }
        if (lastColumn > columns) {
            lastColumn = columns;
        }
        if (firstRow < 0) {
            firstRow = 0;
        }
        if (lastRow > rows) {
            lastRow = rows;
        }
        int drawY = (firstRow << 4) - this.scrollY;
        for (int row = firstRow; row < lastRow; row++) {
            int drawX = (firstColumn << 4) - this.scrollX;
            for (int column = firstColumn; column < lastColumn; column++) {
                short tile = tiles[row][column];
                if (compactTiles) {
                    drawCompactTile(graphics, tile, drawX, drawY, false);
                } else {
                    drawTile(graphics, tile, drawX, drawY, false);
                }
                drawX += 16;
            }
            drawY += 16;
        }
    }

    /**
     * The selected platform moves the player by its current speed before the platforms move, so
     * the player shifts by the same step the platform is about to take.
     */
    public final void update() {
        // Carry the player along with the platform it stands on
        if (selectedPlatform != null) {
            MapTile platform = selectedPlatform;
            switch (platform.moveType) {
                case 0:
                    // The player is carried only when inWater is 1; moveType 0 moves along y, 1
                    // along x, and any other type does not move.
                    if (Game.instance.currentPlayer.inWater == 1) {
                        Game.instance.currentPlayer.movePosY(platform.speedY);
                    }
                    break;
                case 1:
                    if (Game.instance.currentPlayer.inWater == 1) {
                        Game.instance.currentPlayer.movePosX(platform.speedX);
                    }
                    break;
                default:
                    break;
            }
        }
        if (platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                MapTile platform = platforms[i];
                switch (platform.moveType) {
                    case 0:
                        // Bounce rule: after each step, the speed reverses if the next step would
                        // leave [minY, maxY]. Example: minY 0, maxY 32, speedY 8 goes 8, 16, 24,
                        // 32; 40 would then exceed 32, so the speed becomes -8 and the platform
                        // turns back from 32.
                        platform.y += platform.speedY;
                        if (platform.y + platform.speedY >= platform.minY && platform.y + platform.speedY <= platform.maxY) {
                            break;
                        }
                        platform.speedY = (byte) (-platform.speedY);
                        break;
                    case 1:
                        // Same bounce rule on x, between minX and maxX.
                        platform.x += platform.speedX;
                        if (platform.x + platform.speedX >= platform.minX && platform.x + platform.speedX <= platform.maxX) {
                            break;
                        }
                        platform.speedX = (byte) (-platform.speedX);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Scans the platforms in order and selects the first whose box gives a zero outcode for the
     * point. Example: a platform at (100, 200) with widthTiles 3 and heightTiles 2 tests the box
     * from (100, 216) to (148, 232). It returns false, leaving the earlier selection as it was,
     * when nothing matches.
     */
    public static boolean findPlatformAt(int x, int y) {
        if (platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                MapTile platform = platforms[i];
                // Only the top row of the platform counts
                if (DrawUtils.computeOutcode(x, y, platform.x, platform.y + ((platform.heightTiles - 1) << 4),
                        platform.x + (platform.widthTiles << 4), platform.y + (platform.heightTiles << 4)) == 0) {
                    selectedPlatformIndex = i;
                    selectedPlatform = platforms[i];
                    return true;
                }
            }
        }
        return false;
    }

    // Tile bits: 10-15 base tile, 8-9 base transform, 2-7 overlay tile, 0-1 overlay transform
    private void drawTile(Graphics graphics, int tile, int x, int y, boolean reserved) {
        // Worked example: tile 5628 gives base 5, transform 1 and overlay 63. A 128-pixel-wide
        // tileImage holds 8 tiles per row, so base 5 is cut from source (80, 0), and overlay 63 is
        // skipped. Negative shorts are sign-extended, but the masks keep only the listed bits.
        int baseIndex = (tile >> 10) & 63;
        int baseTransform = (tile >> 8) & 3;
        int overlayIndex = (tile >> 2) & 63;
        int overlayTransform = tile & 3;
        // The sheet index becomes a column and a row through the number of 16-pixel tiles across
        // the image.
        int baseColumn = baseIndex % (tileImage.getWidth() / 16);
        int baseRow = baseIndex / (tileImage.getWidth() / 16);
        DrawUtils.drawTransformedRegion(graphics, tileImage, baseColumn << 4, baseRow << 4, 16, 16, x, y, baseTransform);
        // Overlay index 63 means this cell has no overlay.
        if (overlayIndex < 63) {
            int overlayColumn = overlayIndex % (overlayImage.getWidth() / 16);
            int overlayRow = overlayIndex / (overlayImage.getWidth() / 16);
            DrawUtils.drawTransformedRegion(graphics, overlayImage, overlayColumn << 4, overlayRow << 4, 16, 16, x, y, overlayTransform);
        }
    }

    // Tile bits: 15 base present, 10-14 base tile, 8-9 base transform,
    // 7 overlay present, 2-6 overlay tile, 0-1 overlay transform
    private void drawCompactTile(Graphics graphics, int tile, int x, int y, boolean reserved) {
        // Each layer is drawn only when its presence bit is set; indexes in this layout reach at
        // most 31.
        int hasBase = (tile >> 15) & 1;
        int baseIndex = (tile >> 10) & 31;
        int baseTransform = (tile >> 8) & 3;
        int hasOverlay = (tile >> 7) & 1;
        int overlayIndex = (tile >> 2) & 31;
        int overlayTransform = tile & 3;
        if (hasBase == 1) {
            int baseColumn = baseIndex % (tileImage.getWidth() / 16);
            int baseRow = baseIndex / (tileImage.getWidth() / 16);
            DrawUtils.drawTransformedRegion(graphics, tileImage, baseColumn << 4, baseRow << 4, 16, 16, x, y, baseTransform);
        }
        if (hasOverlay == 1 && overlayIndex < 63) {
            int overlayColumn = overlayIndex % (overlayImage.getWidth() / 16);
            int overlayRow = overlayIndex / (overlayImage.getWidth() / 16);
            DrawUtils.drawTransformedRegion(graphics, overlayImage, overlayColumn << 4, overlayRow << 4, 16, 16, x, y, overlayTransform);
        }
    }

    /**
     * Area, shop and room come from the decimal digits of the player's map id, while file names
     * for ordinary maps use the mapId argument. Example: player map 23400 gives area 2, shop 3 and
     * room 4, so it is a shop and reads shop_3_1.png and /mapdata/shop_3_4.bin.
     */
    public final void loadMap(short mapId) {
        int area = Game.instance.currentPlayer.mapId / 10000;
        int shopId = (Game.instance.currentPlayer.mapId / 1000) % 10;
        int shopRoom = (Game.instance.currentPlayer.mapId / 100) % 10;
        try {
            // The current menu is stopped before any field is replaced.
            if (Game.currentMenu != null) {
                Game.currentMenu.stop();
            }
            tileImage = null;
            overlayImage = null;
            // Areas 2 and above are shops, which load only a tile sheet and leave overlayImage
            // null.
            boolean isShop = area >= 2;
            if (!isShop) {
                tileImage = DrawUtils.createImage(DrawUtils.readPackedEntry(new StringBuffer().append("/mapdata/").append(mapId).append(".ddt").toString(), new StringBuffer().append("img_").append(mapId).append("_1_1.png").toString()));
                overlayImage = DrawUtils.createImage(DrawUtils.readPackedEntry(new StringBuffer().append("/mapdata/").append(mapId).append(".ddt").toString(), new StringBuffer().append("img_").append(mapId).append("_1_2.png").toString()));
            } else {
                tileImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/mapdata/shop.ddt", new StringBuffer().append("shop_").append(shopId).append("_1.png").toString()));
            }
            InputStream resourceStream;
            if (!isShop) {
                resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/mapdata/area_").append(mapId).append("_1.bin").toString());
            } else {
                resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/mapdata/shop_").append(shopId).append("_").append(shopRoom).append(".bin").toString());
            }
            DataInputStream dataInputStream = new DataInputStream(resourceStream);
            // Stream layout: a compact flag, the row and column counts, one short per cell in
            // row-major order, then one collision byte per cell in the same order.
            compactTiles = dataInputStream.readBoolean();
            rows = dataInputStream.readInt();
            columns = dataInputStream.readInt();
            // Map size in pixels, used by setCamera to clamp scrolling.
            this.mapWidth = columns << 4;
            this.mapHeight = rows << 4;
            tiles = null;
            tiles = new short[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    tiles[row][column] = dataInputStream.readShort();
                }
            }
            collision = null;
            collision = new byte[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    collision[row][column] = dataInputStream.readByte();
                }
            }
            // The platform count is a signed byte, so zero or a negative value leaves platforms
            // null.
            byte platformCount = dataInputStream.readByte();
            platforms = null;
            if (platformCount > 0) {
                byte[] imageData = null;
                byte[] frameData = null;
                platforms = new MapTile[platformCount];
                for (int i = 0; i < platformCount; i++) {
                    platforms[i] = new MapTile();
                    // Per platform: minX, minY, maxX and maxY as ints, speedX and speedY as bytes,
                    // then width and height in tiles, move type and sprite id as bytes.
                    platforms[i].minX = dataInputStream.readInt();
                    platforms[i].minY = dataInputStream.readInt();
                    platforms[i].maxX = dataInputStream.readInt();
                    platforms[i].maxY = dataInputStream.readInt();
                    platforms[i].speedX = dataInputStream.readByte();
                    platforms[i].speedY = dataInputStream.readByte();
                    // Each platform starts at the end of its range that it moves away from: maxX
                    // for a negative speed and minX otherwise, and the same on y.
                    if (platforms[i].speedX < 0) {
                        platforms[i].x = platforms[i].maxX;
                    } else {
                        platforms[i].x = platforms[i].minX;
                    }
                    if (platforms[i].speedY < 0) {
                        platforms[i].y = platforms[i].maxY;
                    } else {
                        platforms[i].y = platforms[i].minY;
                    }
                    platforms[i].widthTiles = dataInputStream.readByte();
                    platforms[i].heightTiles = dataInputStream.readByte();
                    platforms[i].moveType = dataInputStream.readByte();
                    byte spriteId = dataInputStream.readByte();
                    // Sprite data is read only for the first platform's sprite id and is shared by
                    // every later platform.
                    if (imageData == null) {
                        imageData = DrawUtils.readPackedEntry("/mapdata/mapmove.ddt", new StringBuffer().append("map_move_").append(spriteId).append(".png").toString());
                    }
                    if (frameData == null) {
                        frameData = DrawUtils.readPackedEntry("/mapdata/mapmove.ddt", new StringBuffer().append("map_move_").append(spriteId).append(".dat").toString());
                    }
                    platforms[i].load(frameData, imageData);
                }
            }
            // After a full read, packet 18 is sent and the scroll is reset. Any exception skips
            // both and is swallowed, leaving whatever fields were already replaced.
            NetworkClient.getInstance().sendPacket(18);
            Game.setScroll(Game.scrollX, 25);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the same grid and platform layout from a byte array, but skips each platform's sprite
     * id byte; setPlatformSprites attaches the sprites afterwards.
     */
    public final void loadMapData(byte[] data) {
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            boolean compact = dataInputStream.readBoolean();
            int rowCount = dataInputStream.readInt();
            int columnCount = dataInputStream.readInt();
            // The header is checked before any field changes, so a rejected header leaves the
            // current map in place. Example: 10 rows by 20 columns need at least 600 remaining
            // bytes; computing the product as a long keeps large counts from overflowing int.
            int remaining = dataInputStream.available();
            // Every cell takes a short tile and a byte of collision data
            if (rowCount < 0 || columnCount < 0 || rowCount > remaining
                    || (long) rowCount * columnCount * 3 > remaining) {
                throw new IOException();
            }
            compactTiles = compact;
            rows = rowCount;
            columns = columnCount;
            this.mapWidth = columns << 4;
            this.mapHeight = rows << 4;
            tiles = null;
            tiles = new short[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    tiles[row][column] = dataInputStream.readShort();
                }
            }
            collision = null;
            collision = new byte[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    collision[row][column] = dataInputStream.readByte();
                }
            }
            byte platformCount = dataInputStream.readByte();
            platforms = null;
            if (platformCount > 0) {
                platforms = new MapTile[platformCount];
                for (int i = 0; i < platformCount; i++) {
                    platforms[i] = new MapTile();
                    platforms[i].minX = dataInputStream.readInt();
                    platforms[i].minY = dataInputStream.readInt();
                    platforms[i].maxX = dataInputStream.readInt();
                    platforms[i].maxY = dataInputStream.readInt();
                    platforms[i].speedX = dataInputStream.readByte();
                    platforms[i].speedY = dataInputStream.readByte();
                    if (platforms[i].speedX < 0) {
                        platforms[i].x = platforms[i].maxX;
                    } else {
                        platforms[i].x = platforms[i].minX;
                    }
                    if (platforms[i].speedY < 0) {
                        platforms[i].y = platforms[i].maxY;
                    } else {
                        platforms[i].y = platforms[i].minY;
                    }
                    platforms[i].widthTiles = dataInputStream.readByte();
                    platforms[i].heightTiles = dataInputStream.readByte();
                    platforms[i].moveType = dataInputStream.readByte();
                    dataInputStream.readByte();
                }
                // Packet 19 is sent only when the data held platforms.
                if (platformCount > 0) {
                    NetworkClient.getInstance().sendPacket(19);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the map, the platforms, the selection and both buffers. With buffered set, resetLayers
     * also clears frontBuffer and turns buffering off until a new Camera is built.
     */
    public static void release() {
        platforms = null;
        selectedPlatform = null;
        MapTile.tilesetImage = null;
        tiles = null;
        collision = null;
        tiles = null;
        collision = null;
        if (buffered) {
            resetLayers();
        }
        bufferA = null;
        bufferB = null;
        instance = null;
    }

    /**
     * Needs platforms to be non-null, that is, a loaded map with at least one platform; every
     * platform gets the same frame and image data.
     */
    public final void setPlatformSprites(byte[] frameData, byte[] imageData) {
        for (int i = 0; i < platforms.length; i++) {
            platforms[i].load(frameData, imageData);
        }
    }

    /**
     * Rebuilds Game's per-entry tables from a byte array. The data holds a count, then for each
     * entry a point list and one byte, then three shorts per entry, three booleans per entry and
     * one UTF string per entry, each group in entry order.
     */
    public static void loadEntries(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        // The tables are nulled first, so a failed read leaves them null or only partly filled;
        // entryListChanged is set either way.
        Game.instance.layerMap = null;
        Game.instance.collision = null;
        GameHud.getInstance().animFrameIndex = null;
        Game.instance.mapData = null;
        Game.instance.flags = null;
        Game.instance.entryListShown = false;
        Game.instance.entrySelected = false;
        Game.instance.entryListChanged = true;
        try {
            byte count = dataInputStream.readByte();
            Game.instance.layerMap = new short[count][][];
            Game.instance.collision = new byte[count];
            GameHud.getInstance().animFrameIndex = new byte[count];
            Game.instance.hints = new String[count];
            for (int i = 0; i < count; i++) {
                byte pointCount = dataInputStream.readByte();
                // Each point holds two shorts.
                Game.instance.layerMap[i] = new short[pointCount][2];
                for (int j = 0; j < pointCount; j++) {
                    Game.instance.layerMap[i][j][0] = dataInputStream.readShort();
                    Game.instance.layerMap[i][j][1] = dataInputStream.readShort();
                }
                // The value is stored one less than read, so a stored 0 becomes -1.
                Game.instance.collision[i] = (byte) (dataInputStream.readByte() - 1);
                GameHud.getInstance().animFrameIndex[i] = 0;
            }
            Game.instance.mapData = new short[count][3];
            for (int i = 0; i < count; i++) {
                Game.instance.mapData[i][0] = dataInputStream.readShort();
                Game.instance.mapData[i][1] = dataInputStream.readShort();
                Game.instance.mapData[i][2] = dataInputStream.readShort();
            }
            Game.instance.flags = new boolean[count][3];
            for (int i = 0; i < count; i++) {
                Game.instance.flags[i][0] = dataInputStream.readBoolean();
                Game.instance.flags[i][1] = dataInputStream.readBoolean();
                Game.instance.flags[i][2] = dataInputStream.readBoolean();
            }
            for (int i = 0; i < count; i++) {
                Game.instance.hints[i] = dataInputStream.readUTF();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Clamps the scroll so the view stays inside the map. Example: mapWidth 320, viewWidth 240 and
     * x 100 give 80. When the map is narrower than the view, the upper clamp runs last and the
     * scroll ends negative; mapWidth 160 gives -80.
     */
    public final void setCamera(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (this.scrollX + this.viewWidth > this.mapWidth) {
            this.scrollX = this.mapWidth - this.viewWidth;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        if (this.scrollY + this.viewHeight > this.mapHeight) {
            this.scrollY = this.mapHeight - this.viewHeight;
        }
    }

    /**
     * With buffering off, paint draws tiles directly until the constructor sets it again.
     */
    private static void resetLayers() {
        frontBuffer = null;
        buffered = false;
    }

    /**
     * Negative positions, a missing collision grid and cells past the grid all count as blocked;
     * inside the grid, a negative collision byte blocks. Example: (35, 20) reads row 1, column 2.
     */
    public static boolean isBlocked(int x, int y) {
        if (x >= 0 && y >= 0 && collision != null) {
            int row = y / 16;
            int column = x / 16;
            if (0 <= row && row < collision.length && column < collision[row].length) {
                if (collision[row][column] < 0) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns bit 3 of the cell's collision byte, or 0 for any point outside the grid; collision
     * must already be loaded.
     */
    public static byte getTileFlag(int x, int y) {
        if (x >= 0 && y >= 0) {
            int row = y / 16;
            int column = x / 16;
            if (row < collision.length && column < collision[row].length) {
                return (byte) ((collision[row][column] >> 3) & 1);
            }
            return 0;
        }
        return 0;
    }

    /**
     * Direction 0 probes 12 pixels left of x and direction 1 probes 12 pixels right, both 2 pixels
     * above y; any other direction gives false.
     */
    public final boolean checkSideFlag(int direction, int x, int y) {
        switch (direction) {
            case 0:
                if (getTileFlag(x - 11 - 1, y - 2) > 0) {
                    return true;
                }
                return false;
            case 1:
                if (getTileFlag(x + 11 + 1, y - 2) > 0) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Works like checkSideFlag, but with the caller's horizontal offset and one tile (16 pixels)
     * above y.
     */
    public final boolean checkSideFlagAt(int direction, int x, int y, int offset) {
        switch (direction) {
            case 0:
                if (getTileFlag(x - offset, y - 16) != 0) {
                    return true;
                }
                return false;
            case 1:
                if (getTileFlag(x + offset, y - 16) != 0) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Probes 12 pixels to either side at y itself, not above it.
     */
    public final boolean checkFootFlag(int direction, int x, int y) {
        switch (direction) {
            case 0:
                if (getTileFlag(x - 11 - 1, y) > 0) {
                    return true;
                }
                return false;
            case 1:
                if (getTileFlag(x + 11 + 1, y) > 0) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Keeps an 11-pixel margin at both map edges; with 20 columns, x must lie between 11 and 309.
     */
    public static boolean isInsideMapX(int x) {
        if (x >= 11 && x <= (columns << 4) - 11) {
            return true;
        }
        return false;
    }

    /**
     * Scales are in 1/128 units: a cell's pixel position is multiplied by 128 and divided by the
     * scale. Example: row 8 with scaleY 1024 gives 8*16*128/1024 = 16 pixels below top. Solid
     * cells get one cell-sized box, and each platform gets a box twice as wide at its own pixel
     * position.
     */
    public static void drawMiniMap(Graphics graphics, int left, int top, int scaleX, int scaleY, int cellWidth, int cellHeight) {
        for (int row = 0; row < rows; row++) {
            int cellY = top + (row << 4 << 7) / scaleY;
            for (int column = 0; column < columns; column++) {
                int cellX = left + (column << 4 << 7) / scaleX;
                if (collision[row][column] < 0) {
                    graphics.setColor(9467987);
                    graphics.fillRect(cellX, cellY, cellWidth, cellHeight);
                }
            }
        }
        graphics.setColor(9467987);
        if (platforms != null && platforms.length > 0) {
            for (int i = 0; i < platforms.length; i++) {
                int offsetX = (platforms[i].x << 7) / scaleX;
                int offsetY = (platforms[i].y << 7) / scaleY;
                if (platforms[i] != null) {
                    graphics.fillRect(left + offsetX, top + offsetY, cellWidth << 1, cellHeight);
                }
            }
        }
    }
}
