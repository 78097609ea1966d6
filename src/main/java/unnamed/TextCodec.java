/*
 * Small string helpers: an empty test that accepts null, byte decoding, and carriage return
 * removal.
 */
package unnamed;

final class TextCodec {
    static boolean isEmpty(String s) {
        return null == s || 0 == s.length();
    }

    static String fromBytes(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // Reached when the UTF-8 decoding throws; it decodes with the platform's default
            // encoding.
            return new String(data);
        }
    }

    // drops carriage returns, so that CR LF line ends read as LF
    static String unwrap(String text) {
        StringBuffer b = new StringBuffer();
        // E.g. "a\r\nb" becomes "a\nb"; a lone CR is dropped as well.
        for (int i = 0; i < text.length(); i++) {
            if ('\r' != text.charAt(i)) {
                b.append(text.charAt(i));
            }
        }
        return b.toString();
    }
}
