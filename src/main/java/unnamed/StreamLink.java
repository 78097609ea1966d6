/*
 * Reads a session's stream as UTF-8 characters. Bytes come from the socket into one buffer, and
 * after compress is called they pass through the zlib inflater first. readByte refills the buffer
 * only once it is used up, and read decodes exactly one character per call. shutdown clears alive
 * and closes the streams.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.StreamConnection;

/**
 * The socket of a session. Read as characters, one at a time so that the parser never reads
 * past a stanza; bytes wait in the buffer, inflated first when the stream is compressed.
 */
final class StreamLink extends Reader {
    StreamConnection stream;
    InputStream input;
    OutputStream output;
    boolean alive;
    boolean uncounted;
    int bufferPos;
    int bufferLength;
    InflateStream inflater;
    private final byte[] buffer = new byte[4096];

    void shutdown() {
        // Cleared before the closes, so it is false even when a close throws.
        alive = false;
        try {
            input.close();
            output.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    // starts inflating what arrives from now on
    void compress() {
        inflater = new InflateStream();
        inflater.inflater = new ZlibInflater();
        inflater.inflater.reset(inflater);
        inflater.input = new byte[1024];
        // Inflated bytes are written straight into the read buffer, so readByte hands them out
        // without a copy.
        inflater.output = buffer;
    }

    private int readByte() throws IOException {
        // Loops because a read or an inflate step can yield zero bytes; only a negative length
        // ends the stream.
        while (bufferPos >= bufferLength) {
            InflateStream s = inflater;
            bufferPos = 0;
            if (null == s) {
                bufferLength = input.read(buffer);
            } else {
                // New compressed input is read only when the old input is used up and the last
                // inflate did not fill the whole buffer; a full buffer means the inflater may
                // still hold output from input it already has, and a socket read could block
                // waiting for data not yet sent.
                if (0 == s.availableInput && s.outputIndex < buffer.length) {
                    s.inputIndex = 0;
                    s.availableInput = input.read(s.input);
                }
                s.outputIndex = 0;
                // Output restarts at index 0 of the buffer; a negative read count or an inflate
                // result of -3 is taken as end of stream.
                bufferLength = (0 > s.availableInput || -3 == ZlibInflater.inflate(s, 0)) ? -1 : s.outputIndex;
            }
            if (0 > bufferLength) {
                throw new EOFException();
            }
        }
        // Masked to 0..255 because Java bytes are signed.
        return buffer[bufferPos++] & 255;
    }

    // one UTF-8 character
    public int read(char[] chars, int offset, int length) throws IOException {
        int c = readByte();
        if (0x80 <= c) {
            // The lead byte gives the number of continuation bytes: 0xC0 to 0xDF one, 0xE0 to 0xEF
            // two, 0xF0 and up three.
            int more = (0xe0 <= c) ? ((0xf0 <= c) ? 3 : 2) : 1;
            // Keeps the lead byte's payload bits. E.g. lead 0xC3 with one more byte: 0x3f >> 1 =
            // 0x1f leaves 0x03, then 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            c &= 0x3f >> more;
            while (0 < more--) {
                c = (c << 6) | (readByte() & 0x3f);
            }
        }
        chars[offset] = (char) c;
        // length is not consulted; one char is stored at offset and 1 is returned.
        return 1;
    }

    public void close() {
        shutdown();
    }
}
