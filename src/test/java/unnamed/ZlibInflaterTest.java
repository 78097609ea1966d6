/*
 * Tests ZlibInflater on streams made by java.util.zip.Deflater: full inflation when the stream is
 * fed three bytes a call, an error on a broken checksum or header, and the preset-dictionary case.
 * inflate sets up an InflateStream and loops, and the tests assert the return codes it gives.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

import org.junit.Test;

public class ZlibInflaterTest {
    static final byte[] TEXT = "<message><body>hello hello hello, compressed world</body></message>".getBytes();

    static byte[] zlib(byte[] dictionary) {
        Deflater d = new Deflater();
        if (null != dictionary) {
            d.setDictionary(dictionary);
        }
        d.setInput(TEXT);
        d.finish();
        byte[] out = new byte[256];
        // Deflater output is cut to its real length; 256 bytes hold this text's stream.
        return Arrays.copyOf(out, d.deflate(out));
    }

    // feeds the stream three bytes a call, until a call gives something else than progress
    static int inflate(InflateStream s, byte[] data) {
        s.inflater = new ZlibInflater();
        s.inflater.reset(s);
        s.input = data;
        s.output = new byte[256];
        int result = 0;
        // Stops on a result other than 0 or -5, or once all input is consumed; for example, a
        // 40-byte stream takes at most 14 calls if each one uses its three bytes.
        while ((0 == result || -5 == result) && s.inputIndex < data.length) {
            s.availableInput = Math.min(3, data.length - s.inputIndex);
            result = ZlibInflater.inflate(s, 0);
        }
        return result;
    }

    @Test
    public void inflatesAStreamFedInSmallPieces() {
        InflateStream s = new InflateStream();
        assertEquals(1, inflate(s, zlib(null)));
        assertArrayEquals(TEXT, Arrays.copyOf(s.output, s.outputIndex));
    }

    @Test
    public void aWrongChecksumOrHeaderEndsInError() {
        byte[] data = zlib(null);
        // Flipping a bit of the last byte breaks the Adler-32 trailer, so only the final check
        // fails.
        data[data.length - 1] ^= 1;
        assertEquals(-3, inflate(new InflateStream(), data));
        data = zlib(null);
        // 0x79 replaces the first header byte, so the method field is no longer deflate's 8 and
        // the two header bytes no longer divide by 31.
        data[0] = 0x79;
        assertEquals(-3, inflate(new InflateStream(), data));
    }

    @Test
    public void aPresetDictionaryGivesItsId() {
        InflateStream s = new InflateStream();
        // A dictionary sets the header's dictionary flag; the inflater stops with 2 and puts the
        // dictionary's Adler-32 in adler, which the test recomputes.
        assertEquals(2, inflate(s, zlib("hello".getBytes())));
        Adler32 id = new Adler32();
        id.update("hello".getBytes());
        assertEquals(id.getValue(), s.adler);
    }
}
