/*
 * Shares the constant MARGIN, value 2, with every implementing class.
 */
package unnamed;

interface LayoutConstants {
    int MARGIN = 2;
}
