/*
 * Looks up display strings, which are the keys themselves, and flattens text to one line.
 */
package unnamed;

/**
 * The program's strings are hidden behind short keys; a key is shown as it is.
 */
final class TextUtil {
    static String get(String key) {
        return key;
    }

    static String localize(String key) {
        return get(key);
    }

    // one line, without surrounding blanks
    static String normalize(String text) {
        // Trims first, so a trailing newline is removed rather than turned into a space: " a\nb\n"
        // becomes "a b".
        return text.trim().replace('\n', ' ').replace('\r', ' ');
    }
}
