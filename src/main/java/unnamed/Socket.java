/*
 * Declares the two operations a link offers: closing with a path, and sending.
 */
package unnamed;

interface Socket {
    void close(String path);

    void send();
}
