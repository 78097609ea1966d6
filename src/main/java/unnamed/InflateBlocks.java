/*
 * Inflates raw deflate data for an InflateStream: process offers all unread input to one Inflater,
 * writes into the output space left, then advances the stream's indexes and totals by what was
 * used and produced. Every produced byte also feeds an Adler32, which reset reports through
 * checksum[0] before both are cleared for the next stream. release ends the Inflater, so no call
 * may follow it.
 */
package unnamed;

import java.util.zip.Adler32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the deflate blocks of a zlib stream into the stream's output and keeps the Adler-32
 * of that output.
 */
final class InflateBlocks {
    /**
     * true: the data carries no zlib header or trailer.
     */
    private final Inflater inflater = new Inflater(true);
    private final Adler32 check = new Adler32();

    InflateBlocks(InflateStream stream, ZlibInflater owner) {
    }

    void release(InflateStream stream) {
        inflater.end();
    }

    void reset(InflateStream stream, long[] checksum) {
        if (null != checksum) {
            checksum[0] = check.getValue();
        }
        inflater.reset();
        check.reset();
    }

    // 1 after the last block, 0 on progress, result when nothing moved, -3 on bad data
    int process(InflateStream stream, int result) {
        try {
            inflater.setInput(stream.input, stream.inputIndex, stream.availableInput);
            int n = inflater.inflate(stream.output, stream.outputIndex, stream.output.length - stream.outputIndex);
            int used = stream.availableInput - inflater.getRemaining();
            check.update(stream.output, stream.outputIndex, n);
            stream.inputIndex += used;
            stream.availableInput -= used;
            stream.totalIn += used;
            stream.outputIndex += n;
            stream.totalOut += n;
            return inflater.finished() ? 1 : (0 == n && 0 == used) ? result : 0;
        } catch (DataFormatException e) {
            return -3;
        }
    }
}
