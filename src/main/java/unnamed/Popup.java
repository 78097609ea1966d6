/*
 * Anything that puts itself on screen through one start call.
 */
package unnamed;

interface Popup {
    void start();
}
