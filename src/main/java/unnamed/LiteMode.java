/*
 * Reports lite mode as the boolean stored in Features entry 146.
 */
package unnamed;

final class LiteMode {
    static boolean isEnabled() {
        return Features.getBoolean(146);
    }
}
