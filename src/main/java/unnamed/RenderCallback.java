/*
 * One method, insert, which receives the chosen smiley's text.
 */
package unnamed;

// takes the smiley picked in the picker
interface RenderCallback {
    void insert(String text);
}
