package unnamed;

/**
 * The smiley source tried first: the strip named without an extension. Where there is none it
 * counts 0, and SmileyTable falls back to the PNG strip.
 */
final class TextSmileSource extends PngSmileSource {
}
