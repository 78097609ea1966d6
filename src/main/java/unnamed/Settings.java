/*
 * Reads options as numbers, returning the caller's default when a value is missing or does not
 * parse.
 */
package unnamed;

// typed look-ups in the option table, with the caller's default
final class Settings {
    static int getInt(String key, int def) {
        try {
            // A null value also makes parseInt throw, so a missing key gives def as well.
            return Integer.parseInt(Features.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    static long getLong(int key, long def) {
        try {
            return Long.parseLong(Features.getString(key));
        } catch (Exception e) {
            return def;
        }
    }
}
