/**
 * Keeps a growable byte array and one cursor that both writes and reads advance, so a buffer is
 * normally either filled and then taken with toByteArray, or built around received bytes and read
 * from the start. Integers are stored big-endian, highest byte first. Strings are a two-byte
 * length followed by a UTF-8-style encoding in which the character 0 takes two bytes. Writes grow
 * the array through ensureCapacity. Reads do no bounds checks, so reading past the end throws
 * ArrayIndexOutOfBoundsException, except readBytes, which clamps. toByteArray trims the result to
 * the cursor.
 */
public final class DataBuffer
{


    /**
     * 游标。
     */
    private int position = 0;

    /**
     * 缓冲区。
     */
    private byte[] buffer;

    public DataBuffer()
    {
        // The private constructor ignores the value passed and always allocates 16 bytes.
        this(16);
    }

    public DataBuffer(byte[] paramArrayOfByte)
    {
        // The caller's array is used directly, not copied, so reads see its contents from index 0
        // and later writes overwrite it from the start.
        this.buffer = paramArrayOfByte;
        this.position = 0;
    }

    private DataBuffer(int paramInt)
    {
        this.buffer = new byte[16];
        this.position = 0;
    }

    public final int getPosition()
    {
        return this.position;
    }

    public final void writeBoolean(boolean paramBoolean)
    {
        ensureCapacity(1);
        // true is stored as 1 and false as 0. readBoolean treats any nonzero byte as true.
        this.buffer[(this.position++)] = ((byte)(paramBoolean ? 1 : 0));
    }

    public final void writeByte(byte paramByte)
    {
        ensureCapacity(1);
        this.buffer[(this.position++)] = paramByte;
    }

    public final void writeByte(int paramInt)
    {
        writeByte((byte)paramInt);
    }

    public final void writeShort(short paramShort)
    {
        ensureCapacity(2);
        // The high byte goes first: 0x1234 puts 0x12 at position and 0x34 at position+1.
        this.buffer[(this.position + 1)] = ((byte)paramShort);
        this.buffer[this.position] = ((byte)(paramShort >>> 8));
        this.position += 2;
    }

    public final void writeShort(int paramInt)
    {
        writeShort((short)paramInt);
    }

    public final void writeInt(int paramInt)
    {
        ensureCapacity(4);
        this.buffer[(this.position + 3)] = ((byte)paramInt);
        this.buffer[(this.position + 2)] = ((byte)(paramInt >>> 8));
        this.buffer[(this.position + 1)] = ((byte)(paramInt >>> 16));
        // Arithmetic and logical shift give the same byte here because the cast keeps only the low
        // 8 bits.
        this.buffer[this.position] = ((byte)(paramInt >> 24));
        this.position += 4;
    }

    public final void writeLong(long paramLong)
    {
        ensureCapacity(8);
        this.buffer[(this.position + 7)] = ((byte)paramLong);
        this.buffer[(this.position + 6)] = ((byte)(paramLong >>> 8));
        this.buffer[(this.position + 5)] = ((byte)(paramLong >>> 16));
        this.buffer[(this.position + 4)] = ((byte)(paramLong >>> 24));
        this.buffer[(this.position + 3)] = ((byte)(paramLong >>> 32));
        this.buffer[(this.position + 2)] = ((byte)(paramLong >>> 40));
        this.buffer[(this.position + 1)] = ((byte)(paramLong >>> 48));
        this.buffer[this.position] = ((byte)(paramLong >>> 56));
        this.position += 8;
    }

    public final void writeBytes(byte[] paramArrayOfByte)
    {
        // A null array writes nothing and leaves the cursor where it is.
        if (paramArrayOfByte == null)
            return;
        ensureCapacity(paramArrayOfByte.length);
        System.arraycopy(paramArrayOfByte, 0, this.buffer, this.position, paramArrayOfByte.length);
        this.position += paramArrayOfByte.length;
    }

    public final void writeString(String paramString)
    {
        // The first pass sizes the encoding: 0x01–0x7F take one byte, 0x00 and 0x80–0x7FF take
        // two, and anything above 0x7FF takes three. "aé€" gives 1+2+3 = 6 bytes, plus the 2-byte
        // length prefix, so 8 bytes in all. A null string throws NullPointerException at length().
        int byteIndex = 0;
        int charCount = paramString.length();
        
        int utfLength = 0;
        char ch;
        for (int i = 0; i < charCount; i++) {
			if (((ch = paramString.charAt(i)) >= 0x1) && (ch <= 0x7f)) {
				utfLength++;
			} else {
				if (ch > 0x7ff) {
					utfLength += 3;
				} else {
					utfLength += 2;
				}
			}
        }

        int charIndex = 0;
        byte[] result = new byte[utfLength + 2];
        result[byteIndex++] = ((byte)(utfLength >>> 8));
        result[byteIndex++] = ((byte)utfLength);
        
        // This loop copies the leading run of one-byte characters. The loop below continues from
        // the first character that needs more than one byte.
        while (charIndex < charCount && (ch = paramString.charAt(charIndex)) >= 0x1 && ch <= 0x7f)
        {
          charIndex++;
          result[(byteIndex++)] = ((byte)ch);
        }

        for (; charIndex < charCount; charIndex++) if (
        (ch = paramString.charAt(charIndex)) >= 0x1 && ch <= 0x7f) {
          result[(byteIndex++)] = ((byte)ch);
        }
        else
        {
          if (ch > 0x7ff)
          {
            // Three-byte form 1110xxxx 10xxxxxx 10xxxxxx: '€' (0x20AC) becomes E2 82 AC.
            result[(byteIndex++)] = ((byte)(0xE0 | (ch >> 12 & 0xF)));
            result[(byteIndex++)] = ((byte)(0x80 | (ch >> 6 & 0x3F)));
            result[(byteIndex++)] = ((byte)(0x80 | ch & 0x3F));
          }
          else {
            // Two-byte form 110xxxxx 10xxxxxx. Character 0 becomes C0 80, so no zero byte appears
            // in the payload.
            result[(byteIndex++)] = ((byte)(0xC0 | (ch >> 6 & 0x1F)));
            result[(byteIndex++)] = ((byte)(0x80 | ch & 0x3F));
          }
        }

        // writeBytes grows the array if needed and advances the cursor by utfLength + 2.
        writeBytes(result);
    }

    public final boolean readBoolean() {
        return this.buffer[(this.position++)] != 0;
    }

    public final byte readByte()
    {
        return this.buffer[(this.position++)];
    }

    public final short readShort()
    {
        // Masking with 0xFF stops sign extension: the bytes 0x12, 0xF4 give 0x12F4, not a value
        // corrupted by 0xF4 read as -12.
        short s = (short)((this.buffer[(this.position + 1)] & 0xFF) + ((this.buffer[this.position] & 0xFF) << 8));
        this.position += 2;
        return s;
    }

    public final int readInt()
    {
        int i = (this.buffer[(this.position + 3)] & 0xFF) + ((this.buffer[(this.position + 2)] & 0xFF) << 8) + ((this.buffer[(this.position + 1)] & 0xFF) << 16) + ((this.buffer[this.position] & 0xFF) << 24);

        this.position += 4;
        return i;
    }

    public final long readLong()
    {
        // The mask is a long so that shifts of 32 to 56 bits do not overflow an int.
        long l = (this.buffer[(this.position + 7)] & 0xFFL) + ((this.buffer[(this.position + 6)] & 0xFFL) << 8) + ((this.buffer[(this.position + 5)] & 0xFFL) << 16) + ((this.buffer[(this.position + 4)] & 0xFFL) << 24) + ((this.buffer[(this.position + 3)] & 0xFFL) << 32) + ((this.buffer[(this.position + 2)] & 0xFFL) << 40) + ((this.buffer[(this.position + 1)] & 0xFFL) << 48) + ((this.buffer[this.position] & 0xFFL) << 56);

        this.position += 8;
        return l;
    }

    public final byte[] readBytes(int paramInt)
    {
        // A count of -1, or one that runs past the end, is clamped to the bytes that remain. With
        // length 10, position 6 and a request for 8, four bytes are returned and the cursor ends
        // at 10.
        if ((paramInt == -1) || (this.position + paramInt > this.buffer.length))
            paramInt = this.buffer.length - this.position;
        byte[] arrayOfByte = new byte[paramInt];
        System.arraycopy(this.buffer, this.position, arrayOfByte, 0, paramInt);
        this.position += paramInt;
        return arrayOfByte;
    }

    public final String readString()
    {
        int high = readUnsignedByte();
        int low = readUnsignedByte();
        // The length is high*256 + low, so bytes 0x00 0x06 give 6.
        int utfLength = (high | low) < 0 ? -1 : (high << 8) + low;
        if (utfLength == -1)
            return "ERROR";
        // readBytes clamps to what remains, so a cut-off string decodes only the bytes present.
        // The next line uses that real count.
        byte[] arrayOfByte = readBytes(utfLength);
        utfLength = arrayOfByte.length;
        char[] arrayOfChar = new char[utfLength];
        int charCount = 0;int n;
        int byteIndex = 0;
        // This loop copies bytes up to 127 directly. At the first higher byte it steps back one,
        // so the switch below decodes that byte as the lead of a sequence.
        for (; byteIndex < utfLength; arrayOfChar[(charCount++)] = ((char)n))
            if ((n = arrayOfByte[(byteIndex++)] & 0xFF) > 127) {
                byteIndex--;
                break;
            }
        while (byteIndex < utfLength)
        {
            int i;
            // The top four bits of the lead byte pick the form: 0–7 is one byte, 12–13 is two
            // bytes, and 14 is three bytes. Any other lead (8–11 or 15) is skipped one byte at a
            // time.
            switch ((i = arrayOfByte[byteIndex] & 0xFF) >> 4)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                byteIndex++;
                arrayOfChar[(charCount++)] = (char)i;
                break;
            case 12:
            case 13:
            {
                // An incomplete sequence at the end stops decoding instead of reading past the
                // array.
                if (byteIndex + 2 > utfLength) {
                    byteIndex = utfLength;
                    break;
                }
                byteIndex += 2;
                byte b1 = arrayOfByte[(byteIndex - 1)];
                // C3 A9 gives (3 << 6) | 0x29 = 0xE9, which is 'é'.
                arrayOfChar[(charCount++)] = ((char)((i & 0x1F) << 6 | b1 & 0x3F));
                break;
            }
            case 14:
            {
                if (byteIndex + 3 > utfLength) {
                    byteIndex = utfLength;
                    break;
                }
                byteIndex += 3;
                byte b1 = arrayOfByte[(byteIndex - 2)];
                byte b2 = arrayOfByte[(byteIndex - 1)];

                arrayOfChar[(charCount++)] = ((char)((i & 0xF) << 12 | (b1 & 0x3F) << 6 | b2 & 0x3F));
                break;
            }
            default:
                byteIndex++;
                break;
            }
        }
        // charCount can be smaller than the byte length, because multi-byte sequences produce one
        // char each.
        return new String(arrayOfChar, 0, charCount);
    }

    private int readUnsignedByte() {
        // The mask makes the byte 0xFF read as 255 rather than -1.
        return this.buffer[(this.position++)] & 0xFF;
    }

    /**
     * Grows the buffer when the next write would reach its end.
     */
    private void ensureCapacity(int paramInt) {
        // The array grows by twice the requested size. A 16-byte array at position 14 that needs 4
        // bytes (18 >= 16) grows to 24. The cursor does not move, and while it stays within the
        // array one growth always leaves enough room.
        if (this.position + paramInt >= this.buffer.length)
        {
            byte[] tmpBuffer = this.buffer;
            this.buffer = new byte[this.buffer.length + paramInt * 2];
            System.arraycopy(tmpBuffer, 0, this.buffer, 0, tmpBuffer.length);
        }
    }

    public final byte[] toByteArray()
    {
        // When the cursor is short of the array's end, a copy of the first position bytes is
        // returned. After one writeInt into a new buffer, that is 4 bytes out of 16.
        if (this.position < this.buffer.length)
        {
            int length = this.position;
            if (length == -1 || length + 0 > this.buffer.length)
                length = this.buffer.length;
            byte[] arrayOfByte = new byte[length];
            System.arraycopy(this.buffer, 0, arrayOfByte, 0, length);
            return arrayOfByte;
        }
        // When the cursor is at the array's end, the backing array itself is returned, so it is
        // shared with this buffer.
        return this.buffer;
    }
}
