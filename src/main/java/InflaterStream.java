import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates a zlib block of size bytes (the whole blob, header included, as the server sends it);
 * read(byte[]) returns the whole inflated block at once.
 */
public final class InflaterStream extends InflaterInputStream {

    public InflaterStream(InputStream in, int size) {
        super(in, new Inflater(), size);
    }

    public final int read(byte[] b) throws IOException {
        int n = 0;
        int r;
        while (n < b.length && (r = read(b, n, b.length - n)) > 0) {
            n += r;
        }
        return n;
    }
}
