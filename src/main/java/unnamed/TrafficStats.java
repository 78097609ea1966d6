/*
 * Counts bytes sent in one static total shared by the whole program.
 */
package unnamed;

final class TrafficStats {
    static long sent;

    static void addSent(int bytes) {
        sent += bytes;
    }
}
