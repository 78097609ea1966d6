/*
 * Cursors and counters that InflateBlocks.process reads and advances; output fills from
 * outputIndex up to its end.
 */
package unnamed;

// the state of one zlib stream: compressed input in, inflated output out
final class InflateStream {
    ZlibInflater inflater;
    byte[] input;
    int inputIndex;
    int availableInput;
    long totalIn;
    long totalOut;
    long adler;
    byte[] output;
    int outputIndex;
}
