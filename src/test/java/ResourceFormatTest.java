/*
 * Checks the readers in DrawUtils and Sprite against resources on the classpath and against byte
 * arrays built by hand. Each hand-built array is laid out so that one parsing rule shows in the
 * result: signed versus unsigned bytes, sections located through header lengths, an optional
 * trailer, and the inflate size cap. The last test writes its table beside the compiled classes so
 * that it can be loaded by path, then removes it.
 */
import static org.junit.Assert.*;

import java.util.zip.Deflater;
import org.junit.Test;

/** The readers of the JAR's resource formats: ddt1 packs, .dat sprite tables, .pos sprites, zlib blocks. */
public class ResourceFormatTest {

    /**
     * The narrowing cast keeps the low 8 bits, so the tests can write unsigned values such as 200
     * or 0xff, stored as -56 and -1.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void packReaderReturnsTheNamedEntryOrNull() {
        // baseAct.ddt: baseAct.dat 97, baseHead.dat 29, baseHead.png 68, ... baseFoot.png 68
        byte[] dat = DrawUtils.readPackedEntry("/baseAct.ddt", "baseHead.dat");
        assertEquals(29, dat.length);
        // Three 4-byte big-endian header ints come first (0, 6, 13), then the module count 1.
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 13, 0, 1), java.util.Arrays.copyOf(dat, 14));
        byte[] png = DrawUtils.readPackedEntry("/baseAct.ddt", "baseFoot.png");
        assertEquals(68, png.length);
        assertArrayEquals(bytes(0x89, 'P', 'N', 'G'), java.util.Arrays.copyOf(png, 4));
        // Entry names are matched case-sensitively, so "BaseHead.dat" finds nothing.
        assertNull(DrawUtils.readPackedEntry("/baseAct.ddt", "BaseHead.dat"));
        // A pack that does not exist yields null, not an exception.
        assertNull(DrawUtils.readPackedEntry("/nothing.ddt", "baseHead.dat"));
    }

    @Test
    public void spriteTablesReadModulesFramesAndSequences() {
        byte[] act = DrawUtils.readPackedEntry("/baseAct.ddt", "baseAct.dat");
        // A null path makes the loader parse the given bytes instead of a resource.
        short[][] seq = DrawUtils.loadIndexTable(null, act);
        assertEquals(14, seq.length);
        assertEquals(4, seq[13].length);
        byte[] head = DrawUtils.readPackedEntry("/baseAct.ddt", "baseHead.dat");
        assertArrayEquals(new short[] {0, 0, 1, 1}, DrawUtils.loadShortTable(null, head));
        assertEquals(1, DrawUtils.loadFrameTable(null, head).length);

        // 2 modules; 2 frames (1 part, 0 parts); 1 sequence of 2: unsigned module bytes and
        // indices, signed flags/dx/dy, sections found through the header lengths
        byte[] dat = bytes(0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 18,
                0, 2, 200, 1, 2, 3, 4, 5, 6, 255,
                0, 2, 1, 130, 0xfe, 0xfd, 7, 0,
                0, 1, 2, 255, 9);
        // Module bytes read unsigned: 200 and 255 stay positive, 4 shorts per module.
        assertArrayEquals(new short[] {200, 1, 2, 3, 4, 5, 6, 255}, DrawUtils.loadShortTable(null, dat));
        short[][] frames = DrawUtils.loadFrameTable(null, dat);
        // The part's module index 130 is unsigned, while 0xfe and 0xfd read signed as -2 and -3.
        assertArrayEquals(new short[] {130, -2, -3, 7}, frames[0]);
        assertEquals(0, frames[1].length);
        assertArrayEquals(new short[][] {{255, 9}}, DrawUtils.loadIndexTable(null, dat));

        // a missing entry gives empty tables
        assertEquals(0, DrawUtils.loadShortTable(null, null).length);
        assertEquals(0, DrawUtils.loadFrameTable(null, null).length);
        assertEquals(0, DrawUtils.loadIndexTable(null, null).length);
    }

    @Test
    public void posSpriteReadsCellsRegionsTilesAndTrailer() {
        Sprite mcp = Sprite.loadFromResource("/mcp.pos");
        assertEquals(4, mcp.frameCount());
        assertEquals(1, mcp.cellCount(3));

        // 1 frame of 2 cells; 1 region; 2 tile sets, 16-bit x offsets: 1 tile, then none;
        // trailer 24, 32, -5, 6
        byte[] pos = bytes(1, 2, 0, 200, 1, 7,
                1, 0, 0, 16, 16,
                2, 1, 0, 1, 0xff, 0xf0, 3, 0, 2, 0,
                0, 24, 0, 32, 0xff, 0xfb, 0, 6);
        Sprite s = Sprite.fromBytes(pos);
        assertEquals(2, s.cellCount(0));
        assertEquals(200, s.getCellValue(0, 0));
        assertEquals(7, s.getCellValue(0, 1));
        assertEquals(24, s.tileWidth);
        assertEquals(32, s.tileHeight);
        assertEquals(-5, s.originX);
        assertEquals(6, s.originY);

        // without the trailer the defaults stay
        Sprite bare = Sprite.fromBytes(java.util.Arrays.copyOf(pos, 21));
        assertEquals(10, bare.tileWidth);
        assertEquals(0, bare.originX);
    }

    @Test
    public void inflateReturnsTheWholeBlockUpTo32K() {
        // 40000 bytes is more than the 32768 that inflate returns, which lets the test see the
        // cap.
        byte[] plain = new byte[40000];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7 % 251);
        Deflater d = new Deflater();
        d.setInput(plain);
        d.finish();
        byte[] z = new byte[50000];
        int n = d.deflate(z);
        byte[] small = DrawUtils.inflate(java.util.Arrays.copyOf(z, n));
        assertEquals(32768, small.length);
        assertArrayEquals(java.util.Arrays.copyOf(plain, 32768), small);
        // Bytes that are not a zlib stream give an empty array rather than an exception.
        assertEquals(0, DrawUtils.inflate(bytes(1, 2, 3, 4)).length);
    }

    /** A table named by its path (no data given) is read from that resource. */
    @Test
    public void spriteTablesReadFromTheirPathWithoutData() throws Exception {
        // The module section holds 1 module plus 4 zero padding bytes, and its header length 10
        // covers them, so the frames are found only by honouring the header.
        byte[] dat = bytes(0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 17,
                0, 1, 200, 1, 2, 3, 0, 0, 0, 0,
                0, 1, 1, 130, 0xfe, 0xfd, 7,
                0, 1, 2, 255, 9);
        // Resolves the directory of the compiled test classes, so a file written there loads as
        // "/pathTable.dat".
        java.io.File dir = new java.io.File(ResourceFormatTest.class.getResource("/ResourceFormatTest.class").toURI()).getParentFile();
        java.io.File f = new java.io.File(dir, "pathTable.dat");
        java.nio.file.Files.write(f.toPath(), dat);
        try {
            assertArrayEquals(new short[] {200, 1, 2, 3}, DrawUtils.loadShortTable("/pathTable.dat", null));
            assertArrayEquals(new short[][] {{130, -2, -3, 7}}, DrawUtils.loadFrameTable("/pathTable.dat", null));
            assertArrayEquals(new short[][] {{255, 9}}, DrawUtils.loadIndexTable("/pathTable.dat", null));
        } finally {
            // Deletion sits in finally so the file is removed even when an assertion fails.
            f.delete();
        }
    }
}
