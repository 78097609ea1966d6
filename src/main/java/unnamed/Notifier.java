/*
 * Vibrates for 200 ms on any event unless off; toggle(true) flips off, toggle(false) keeps it.
 */
package unnamed;

final class Notifier {
    private static boolean off;

    static void signal(int event) {
        if (!off) {
            ViewManager.display.vibrate(200);
        }
    }

    static void toggle(boolean flip) {
        off ^= flip;
    }
}
