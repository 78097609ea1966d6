/*
 * Two calls that every node window answers: set the marked flag and refresh.
 */
package unnamed;

// the window of a node
interface Screen {
    void setState(boolean marked);

    void refreshScreen();
}
