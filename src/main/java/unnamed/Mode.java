/*
 * Holds no data; DEFAULT is the single shared instance that new NodeItems start with.
 */
package unnamed;

// presence state of a node or member
final class Mode {
    static Mode DEFAULT = new Mode();
}
