/*
 * Checks the byte layout DataBuffer writes and reads back, and that XorCipher's decrypt on one
 * instance is undone by encrypt on a second, fresh instance over two packets in a row, so the
 * cipher state carried between calls stays in step on both sides.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The byte rules every packet rests on: DataBuffer's encoding and the send cipher. */
public class WireEncodingTest {

    /**
     * Reads two hex digits per byte; an odd final digit is dropped because the length rounds down.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void dataBufferWritesBigEndianAndModifiedUtf8() {
        DataBuffer out = new DataBuffer();
        out.writeShort(2);
        out.writeInt(-2);
        out.writeLong(1L << 40);
        out.writeBoolean(true);
        // In UTF-8 "a" takes one byte and U+4E2D takes three, so the short length prefix is 4.
        out.writeString("a\u4e2d");
        byte[] bytes = out.toByteArray();
        assertArrayEquals(hex("0002" + "fffffffe" + "0000010000000000" + "01" + "0004" + "61e4b8ad"), bytes);

        DataBuffer in = new DataBuffer(bytes);
        assertEquals(2, in.readShort());
        assertEquals(-2, in.readInt());
        assertEquals(1L << 40, in.readLong());
        assertEquals(true, in.readBoolean());
        assertEquals("a\u4e2d", in.readString());
        // All bytes are consumed, so asking for 5 more yields an empty array.
        assertEquals(0, in.readBytes(5).length);
    }

    @Test
    public void sendCipherChainsBytesAndCountsEveryPacket() {
        XorCipher client = new XorCipher();
        XorCipher server = new XorCipher();
        byte[] login = hex("0002000161000162000000053" + "22e302e30");
        byte[] sent = login.clone();
        client.decrypt(sent);
        assertArrayEquals(hex("0002020362626301010101043618280636"), sent);
        server.encrypt(sent);
        assertArrayEquals(login, sent);

        // the second packet on the connection is keyed by the 17 bytes already sent
        byte[] roles = hex("0003000161000000010000000000013" + "1");
        // The same two instances are reused, so this packet's bytes depend on the 17 already
        // passed through them.
        byte[] sent2 = roles.clone();
        client.decrypt(sent2);
        assertArrayEquals(hex("11031202726372637362736273627252"), sent2);
        server.encrypt(sent2);
        assertArrayEquals(roles, sent2);
    }
}
